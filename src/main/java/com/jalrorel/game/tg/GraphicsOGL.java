package com.jalrorel.game.tg;

/* SKELETON: to be replaced */
import android.graphics.Bitmap;
public class GraphicsOGL {
  public static final java.util.Vector activeTextures = new java.util.Vector();
  public static void queueTextureToDelete(int id) {}
  public static class TextureInfo { public int textureID; public Bitmap textureBitmap; public TextureInfo(int id, Bitmap b) { textureID = id; textureBitmap = b; } }
}
