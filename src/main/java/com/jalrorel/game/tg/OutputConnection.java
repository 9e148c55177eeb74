package com.jalrorel.game.tg;

/* SKELETON: to be replaced */
import java.io.*;
public interface OutputConnection extends Connection {
  DataOutputStream openDataOutputStream() throws IOException; OutputStream openOutputStream() throws IOException; }
