package com.jalrorel.game.tg;

import android.graphics.Bitmap;

import java.util.Vector;

/**
 * Texture bookkeeping of the OpenGL drawing path, as ImageOGL uses it: the live textures, and the
 * ids of textures whose images are gone, to be deleted on the GL thread.
 */
public class GraphicsOGL {
	public static final Vector activeTextures = new Vector();
	static final Vector texturesToDelete = new Vector();

	public static void queueTextureToDelete(int textureID) {
		texturesToDelete.addElement(Integer.valueOf(textureID));
	}

	/**
	 * A texture id of -1 means the bitmap is not uploaded yet.
	 */
	public static class TextureInfo {
		public int textureID;
		public Bitmap textureBitmap;

		public TextureInfo(int textureID, Bitmap bitmap) {
			this.textureID = textureID;
			this.textureBitmap = bitmap;
		}
	}
}
