/*
 * Draws text either from bitmap glyph strips loaded from resources or with a platform system font,
 * chosen by defaultFont. init builds the bitmap form: each strip is a png image plus a data
 * resource listing its glyphs and their widths, and running sums of the widths give each glyph's x
 * offset in the image. drawSubstring first shifts x and y for the anchor using substringWidth and
 * getHeight. It then either draws through the platform font, with an optional outline, or finds
 * each character in the strips in order and copies that glyph region to the screen. Both paths
 * advance by glyph width plus tracing.
 */
package com.jalrorel.game.tg;

import java.io.DataInputStream;
import java.io.IOException;

public final class ImageFont {

    static byte[] str_b3NoUse2={77,105,99,114,111,69,100,105,116,105,111,110,46,83,68,75};
	private Image[] pImageFont;
	private String[] sFont;
	private int[][] fontLetterOffsetX;
	private byte[][] fontLetterWidth;
	/**
	 * Glyph spacing in pixels added after every character; each strip that loads overwrites it, so
	 * the last strip read sets it for all strips.
	 */
	public int tracing;
	/**
	 * Number of strips loaded so far; it is also the slot the next strip goes into, and glyph
	 * lookups scan only the slots below it.
	 */
	private int fontArrayLength;
	private boolean simple = true;
	
	private Font font = null;
	/**
	 * True selects the platform-font path in drawing and measuring; false selects the bitmap
	 * strips.
	 */
	public boolean defaultFont = false;
	
	private ImageFont() {
	    defaultFont = false;
	}
	
	/**
	 * Builds a platform-font instance of the given size; passing simple as false makes drawing add
	 * a four-way outline.
	 */
	public ImageFont (boolean simple, int size) {
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
		this.simple = simple;
		defaultFont = true;
	}
	
	public static ImageFont init(MIDlet midlet, String path) {
		return init(midlet, path, "ru");
	}

	/**
	 * Strips load in lookup order: path+"0", path+"1", then path+langID unless langID is "en".
	 * Each goes to the next free slot, so a strip that fails to load leaves no gap.
	 */
	public static ImageFont init(MIDlet midlet, String path, String langID) {
		ImageFont font = new ImageFont();
		
		int count = 3;
		font.fontArrayLength = 0;
		font.sFont = new String[count];
		font.pImageFont = new Image[count];
		font.fontLetterOffsetX = new int[count][];
		font.fontLetterWidth = new byte[count][];
		
		font.initFont(0, path + "0");
		font.initFont(font.fontArrayLength, path +"1");
		if (langID.compareTo("en") != 0)
			font.initFont(font.fontArrayLength, path + langID);
		
		return font;
	}

	/**
	 * Reads the png strip, then a data resource: a glyph count byte, a tracing byte, then for each
	 * glyph a UTF string and a width byte. Offsets are running sums, so widths 5 and 7 give
	 * offsets 0, 5 and 12. The index that indexOf finds for a character matches its width slot
	 * only when each entry is one character.
	 */
	private void initFont(int index, String path) {
		try {
			pImageFont[index] = Image.createImage(path + ".png");
			StringBuffer stringBuffer = new StringBuffer();
			DataInputStream r = new DataInputStream(Main.getResourceAsStream(path));
			String line;
			try {
				int length = r.readByte();
				tracing = r.readByte();
				fontLetterOffsetX[index] = new int[length + 1];
				fontLetterWidth[index] = new byte[length + 1];
				for (int j = 0; j < length; j += 1) {
					line = r.readUTF();
					stringBuffer.append(line);
					fontLetterWidth[index][j] = r.readByte();
					fontLetterOffsetX[index][j + 1] = fontLetterOffsetX[index][j] + fontLetterWidth[index][j];
				}
				// Counted only after the whole table is read, so a read error stops the count even
				// though the partial text is still stored in the slot.
				fontArrayLength++;
			} catch (IOException e) {}
			r.close();
			sFont[index] = stringBuffer.toString();
		} catch (IOException e) { }
	}

	public void drawString(Graphics g,String s,int x,int y,int anchor){
		drawSubstring(g, s, 0, s.length(), x, y, anchor);
	}

	public void drawSubstring(Graphics g, String s, int off,int len, int x, int y, int anchor) {
		int height = getHeight();		
		// Alignment uses the same width the bitmap loop advances by; a 40-pixel string centered at
		// x=100 starts at 80.
		if ((anchor & Graphics.HCENTER) != 0) x -= substringWidth(s, off, len) >> 1;
		if ((anchor & Graphics.RIGHT) != 0) x -= substringWidth(s, off, len);
		if ((anchor & Graphics.VCENTER) != 0) y -= height >> 1;
		if ((anchor & Graphics.BOTTOM) != 0) y -= height;
		
		if(defaultFont) {
		    if(font != null){
		        g.setFont(font);
		    }else{
		        g.setFont(Font.getDefaultFont());
		    }
			// Text is drawn with anchor 0 at y plus the line height minus a quarter of the font
			// height. A 16-pixel font gives height 20 and an offset of 16, or two less on screens
			// narrower than 320.
			int font_center_off = y+height-(font.getHeight()>>2);
			if(Game.W<320)
				font_center_off -= 2;
			
			// Newlines and tabs become spaces before drawing.
			if(!"".equals(s)){
				s=s.replace('\n', ' ');
				s=s.replace('\t', ' ');
			}
			
			// Four copies offset diagonally by one pixel go down first in the outline color, and
			// the main color is drawn over them last.
			if (!simple){
				g.setColor(0xFDDD9E);
			    g.drawSubstring(s, off, len, x + 1, font_center_off+1, 0);				    
			    g.drawSubstring(s, off, len, x - 1, font_center_off - 1, 0);
			    g.drawSubstring(s, off, len, x - 1, font_center_off + 1, 0);
			    g.drawSubstring(s, off, len, x + 1, font_center_off - 1, 0);
			}
			g.setColor(0x351008);
            g.drawSubstring(s, off, len, x, font_center_off, 0);
		} else {			
			int strLen = off + len;
			int inc_x = x;
			int num;
			
			// Each character is looked up in the strips in load order, and the first match is
			// drawn at that strip's full height; a character found in no strip is skipped with no
			// advance.
			for (int i = off; i < strLen; i++){
				if (s.charAt(i) != ' ') {
					for (int j = 0; j < fontArrayLength; j++)
						if ((num = sFont[j].indexOf(s.charAt(i))) >= 0){
							g.drawRegion(pImageFont[j], fontLetterOffsetX[j][num],
									0, fontLetterWidth[j][num],
									pImageFont[j].getHeight(),
									0, inc_x, y, 0);
							inc_x += fontLetterWidth[j][num];
							inc_x += tracing;
							break;
						}					
				} else {
					// A space advances by the width of the first glyph of strip 0 plus tracing.
					inc_x += fontLetterWidth[0][0];
					inc_x += tracing;
				}
			}
		}
	}

	/**
	 * Platform font: its height plus a quarter, so 16 gives 20. Bitmap: the height of strip 0.
	 */
	public int getHeight() {
		return (defaultFont)? 
					((font != null)? font.getHeight()+(font.getHeight()>>2) : Font.getDefaultFont().getHeight())
					: pImageFont[0].getHeight();
	}
	
	public int stringWidth(String s) {
		return substringWidth(s, 0, s.length());
	}
	
	/**
	 * Mirrors the drawing advance, including tracing after the last character, so widths 5 and 7
	 * with tracing 1 give 14.
	 */
	public int substringWidth(String s, int off, int len){
		int width;
		
		if(defaultFont) {
			width = (font != null)? font.substringWidth(s, off, len) : Font.getDefaultFont().substringWidth(s, off, len) ;
		} else {			
			int num;
			width = 0;
			int strLen = off + len;
			
			for (int i = off; i < strLen; i++) {
				if (s.charAt(i) != ' ') {
					for (int j = 0; j < fontArrayLength; j++)
						if ((num = sFont[j].indexOf(s.charAt(i))) != -1){
							width += fontLetterWidth[j][num];
							width += tracing;
							break;
						}
				} else {
					width += fontLetterWidth[0][0];
					width += tracing;
				}
			}
		}
		
		return width;
	}

}
