package com.jalrorel.game.tg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Mirror of the MIDP Image class, holding an Android Bitmap. Every factory sets bitmap and
 * filename, then calls init(), the hook ImageOGL builds its texture record in.
 */
public class Image {
	protected Bitmap bitmap = null;
	protected String filename = null;
	private boolean mutable = false;

	protected Image() {
	}

	protected void init() {
	}

	private static Image make(Bitmap b, String name, boolean mutable) {
		Image img = new Image();
		img.bitmap = b;
		img.filename = name;
		img.mutable = mutable;
		img.init();
		return img;
	}

	/**
	 * Reads the resource through AppCtrl.getResourceAsStream, which returns null for a missing
	 * file: that, like an undecodable file, throws IOException.
	 */
	public static Image createImage(String name) throws IOException {
		InputStream in = AppCtrl.getResourceAsStream(name);
		if (in == null) {
			throw new IOException(name);
		}
		Bitmap b;
		try {
			b = BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
		if (b == null) {
			throw new IOException(name);
		}
		return make(b, name, false);
	}

	/**
	 * A mutable image, opaque white as in MIDP. Throws IllegalArgumentException for a size below 1.
	 */
	public static Image createImage(int width, int height) {
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException(width + "x" + height);
		}
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFFFFFFFF);
		return make(b, null, true);
	}

	public static Image createImage(byte[] imageData, int imageOffset, int imageLength) {
		Bitmap b = BitmapFactory.decodeByteArray(imageData, imageOffset, imageLength);
		if (b == null) {
			throw new IllegalArgumentException();
		}
		return make(b, null, false);
	}

	/**
	 * Only a mutable image can be drawn into.
	 */
	public Graphics getGraphics() {
		if (!mutable) {
			throw new IllegalStateException();
		}
		return new Graphics(new android.graphics.Canvas(bitmap));
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}
}
