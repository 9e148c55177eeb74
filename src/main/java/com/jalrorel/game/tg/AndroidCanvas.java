package com.jalrorel.game.tg;

/* SKELETON: to be replaced */
import java.io.*;
public final class AndroidCanvas {
  static InputStream getSecureResource(String path, boolean xored) throws IOException { return null; }
  static void dfnc_set_ii(ImageItem ii) {}
  static Object dfnc_get_ii() { return null; }
  static byte[] dfnc_get_xorer() { return null; }
}
