/*
 * Connection that can open its stream either raw or as a DataInputStream; both may throw
 * IOException.
 */
package com.jalrorel.game.tg;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public interface InputConnection extends Connection {
    public DataInputStream openDataInputStream()throws IOException;
    public InputStream openInputStream()throws IOException;
}
