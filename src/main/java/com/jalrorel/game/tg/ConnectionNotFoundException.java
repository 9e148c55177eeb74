package com.jalrorel.game.tg;

import java.io.IOException;

/**
 * Thrown when the connection target cannot be resolved.
 */
public class ConnectionNotFoundException extends IOException {
}
