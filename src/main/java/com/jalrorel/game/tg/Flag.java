/*
 * Draws one cell from paged flag sprite sheets, each a 5 by 5 grid of 25 cells. load turns an
 * index into a sheet page and the cell's source rectangle, and draw copies that rectangle. All
 * state is static and shared, so draw uses whatever the last load set.
 */
package com.jalrorel.game.tg;

public class Flag {
	private static final int W = 5;
	private static final int H = 5;
	private static final int WH = W * H;
	private static Image img;
	
	private static int sx;
	private static int sy;
	private static int sw;
	private static int sh;
	
	private static int prevIndex = -1;
		
	public static void load(int index) {
		// Example: index 37 gives page 1 and, after subtracting 25, cell 12, which is row 2 and
		// column 2.
		final int page = index / WH;
		
		// The sheet is reloaded only when the page changes or after free cleared it.
		if (img == null || prevIndex != page) {
			prevIndex = page;
			img = ImageManager.load("/images/flags/"+page);
		}
		
		// Integer division means leftover pixels at the right or bottom edge of a sheet are never
		// drawn.
		sw = img.getWidth() / W;
		sh = img.getHeight() / H;
		index -= page * WH;
		
		int rows = index / W;
		int column = index - W * rows;
		
		sx = sw * column;
		sy = sh * rows;
	}

	public static void draw(Graphics g, int x, int y, int anchor) {
		System.out.println("x " + x + " y " + y);
		if (img != null) {
			g.drawRegion(img, sx, sy, sw, sh, 0, x, y, anchor);
		}
	}
	
	public static int getWigth() {
		return sw;
	}
	
	/**
	 * With img null, the next load reloads the sheet even for the same page, and draw does nothing
	 * until then.
	 */
	public static void free() {
		img = null;
	}
	static byte[] str_b1Vendor			= {(byte)'M', (byte)'I', (byte)'D', (byte)'l', (byte)'e', (byte)'t', (byte)'-', (byte)'V', (byte)'e', (byte)'n', (byte)'d', (byte)'o', (byte)'r'};
	static byte[] str_bcActivateURL		= {63, 3, 63, 15, 31};
	static byte[] str_bdContentTypeName	= {(byte)'C', (byte)'o', (byte)'n', (byte)'t', (byte)'e', (byte)'n', (byte)'t', (byte)'-', (byte)'T', (byte)'y', (byte)'p', (byte)'e'};
	static byte[] str_beContentTypeValue= {(byte)'a', (byte)'p', (byte)'p', (byte)'l', (byte)'i', (byte)'c', (byte)'a', (byte)'t', (byte)'i', (byte)'o', (byte)'n', (byte)'/', (byte)'o', (byte)'c', (byte)'t', (byte)'e', (byte)'t', (byte)'-', (byte)'s', (byte)'t', (byte)'r', (byte)'e', (byte)'a', (byte)'m'};
}
