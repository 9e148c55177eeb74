/*
 * Image that records a pending OpenGL texture for its bitmap. init registers a texture record with
 * id -1 in the shared active list under that list's lock. finalize queues an assigned texture for
 * deletion, unregisters the record and recycles the bitmap.
 */
package com.jalrorel.game.tg;

public class ImageOGL extends Image {
	private static final String DEBUG_TAG = "IMAGE_OGL";
	protected int width = 0, height = 0;
	protected int texWidth = 0, texHeight = 0;
	protected GraphicsOGL.TextureInfo textureInfo = null;

	@Override
    protected final void init() {
		super.init();
	    textureInfo = new GraphicsOGL.TextureInfo(-1, bitmap);
	    // Sizes are cached so the getters still return them after the bitmap is recycled.
	    width = bitmap.getWidth();
	    height = bitmap.getHeight();
	    synchronized (GraphicsOGL.activeTextures) {
	    	GraphicsOGL.activeTextures.addElement(textureInfo);
		}
	}
	@Override
	protected void finalize() {
		if (textureInfo != null) {
			if (textureInfo.textureID > -1) {
				GraphicsOGL.queueTextureToDelete(textureInfo.textureID);
			}
			
			synchronized (GraphicsOGL.activeTextures) {
		    	GraphicsOGL.activeTextures.removeElement(textureInfo);
			}
		}

		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	public String toString() {
		return ((textureInfo == null) ? "null" : "'" + filename + "': texID=" + textureInfo.textureID + " bitmap=" + textureInfo.textureBitmap);
	}
	
    @Override
	public int getHeight() {
		return height;
	}
	@Override
	public int getWidth() {
		return width;
	}

}
