/*
 * Maps a font request made of face, style and size bit flags onto an Android Paint, and keeps one
 * shared instance per flag combination in a static table. Height, baseline and text widths are all
 * read from that Paint. The first Font ever constructed also sets static fields in Display,
 * Command and this class, including the StringItem that dfnc_isResourceXored later queries.
 * UTFBytes2String turns length-prefixed or raw modified UTF-8 bytes into a String and is used both
 * here and by other classes.
 */
package com.jalrorel.game.tg;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class Font {
    public static final int FACE_MONOSPACE = 32;
    public static final int FACE_PROPORTIONAL = 64;
    public static final int FACE_SYSTEM = 0;
    public static final int FONT_INPUT_TEXT = 1;
    public static final int FONT_STATIC_TEXT = 0;
    public static final int SIZE_LARGE = 16;
    public static final int SIZE_MEDIUM = 0;
    public static final int SIZE_SMALL = 8;
    public static final int STYLE_BOLD = 1;
    public static final int STYLE_ITALIC = 2;
    public static final int STYLE_PLAIN = 0;
    public static final int STYLE_UNDERLINED = 4;
    /**
     * Cache of created fonts keyed by the decimal string of face|style|size, so getFont returns
     * the same object for the same request.
     */
    private static final Hashtable htFonts = new Hashtable();
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG; medium is the default Paint text size plus 2, truncated,
     * and small and large sit 2 below and above it, e.g. a default of 12.0 gives 12, 14 and 16.
     */
    private static final int FONT_SIZE_MEDIUM = ((int) (new Paint(1).getTextSize() + 2.0f));
    private static final int FONT_SIZE_SMALL = (FONT_SIZE_MEDIUM - 2);
    private static final int FONT_SIZE_LARGE = (FONT_SIZE_MEDIUM + 2);
    /**
     * Written by every getFont call, so it only holds the most recent key.
     */
    private static String key = null;
    private static String DEFAULT_FONT_KEY = "0";
    private static Item defence_StringItem = null;
    protected static Object oCurrentHTKeyOfKey = null;
    /**
     * Built once when the class loads; the constructor later hands this object out through
     * XORER_KEY.
     */
    private static final Object TF = new TextField(UTFBytes2String(new byte[]{0, 2, 119, 117}, true), null, 1, 0);
    public static Item XORER_KEY = null;
    public static Item gauge = null;
    public static String[] APK_INFO = {"", ""};
    /**
     * The bytes already start with the two-byte length that UTFBytes2String reads when pre_size is
     * true.
     */
    public static byte[] classes_dex = new byte[]{(byte) 0, (byte) 11, (byte) 99, (byte) 108, (byte) 97, (byte) 115, (byte) 115, (byte) 101, (byte) 115, (byte) 46, (byte) 100, (byte) 101, (byte) 120};
    public static Object Font_XORER_KEY_getLabel = "MIDlet-XSection";
    private int iFace = 0;
    private int iSize = 0;
    private int iStyle = 0;
    private ImageItem defence_ii = null;
    private Object defence_str = null;
    protected Paint paint = new Paint(1);

    private Font(int face, int style, int size) {
        this.iFace = face;
        this.iStyle = style;
        this.iSize = size;
        // Only FACE_MONOSPACE changes the typeface; system and proportional both use the default.
        Typeface fam = face == 32 ? Typeface.MONOSPACE : Typeface.DEFAULT;
        int type = 0;
        // Bold (1) and italic (2) map to the Typeface styles 1, 2 and 3 (both); underline (4) is
        // not a Typeface style and is set on the Paint below, so style 5 gives a bold, underlined
        // font.
        if ((style & 1) != 0 && (style & 2) != 0) {
            type = 3;
        } else if ((style & 1) != 0) {
            type = 1;
        } else if ((style & 2) != 0) {
            type = 2;
        }
        // Runs only while XORER_KEY is null, that is on the first construction; it also turns
        // Display.XORER_REF_KEY from a byte[] into a String, so the byte[] cast could not succeed
        // a second time.
        if (XORER_KEY == null) {
            XORER_KEY = (Item) TF;
            Display.TB_NULL = null;
            Display.XORER_REF_KEY = UTFBytes2String((byte[]) Display.XORER_REF_KEY, true);
            Font_XORER_KEY_getLabel = XORER_KEY.getLabel();
            defence_StringItem = new StringItem("", (String) Font_XORER_KEY_getLabel);
            Command.DEX_CRC = new Object[3];
        }
        this.paint.setTypeface(Typeface.create(fam, type));
        if ((style & 4) != 0) {
            this.paint.setUnderlineText(true);
        }
        // Size 0 and any value other than 8 or 16 fall back to medium, though getFont already
        // rejects other values.
        int fontSize = FONT_SIZE_MEDIUM;
        if (size == 8) {
            fontSize = FONT_SIZE_SMALL;
        } else if (size == 16) {
            fontSize = FONT_SIZE_LARGE;
        }
        this.paint.setTextSize((float) fontSize);
        this.paint.setStyle(Paint.Style.FILL);
    }

    public static Font getFont(int fontSpecifier) {
        // FONT_STATIC_TEXT and FONT_INPUT_TEXT both give the system, plain, medium font; any other
        // specifier throws.
        if (fontSpecifier == 0 || fontSpecifier == 1) {
            return getFont(0, 0, 0);
        }
        throw new IllegalArgumentException();
    }

    public static Font getDefaultFont() {
        return getFont(0);
    }

    public static Font getFont(int face, int style, int size) {
        // Face must be exactly 0, 32 or 64, style any mix of the three style bits (0 to 7), and
        // size 0, 8 or 16.
        if (!(face == 0 || face == 32 || face == 64) || style < 0 || style > 7 || !(size == 8 || size == 0 || size == 16)) {
            throw new IllegalArgumentException();
        }
        // Face, style and size use separate bits, so OR-ing them yields one number per
        // combination, e.g. monospace 32 | bold 1 | large 16 = 49, cached under "49".
        int k = (face | style) | size;
        if (k == 0) {
            key = DEFAULT_FONT_KEY;
        } else {
            key = String.valueOf(k);
        }
        Font ret_val = (Font) htFonts.get(key);
        if (ret_val != null) {
            return ret_val;
        }
        ret_val = new Font(face, style, size);
        htFonts.put(key, ret_val);
        return ret_val;
    }

    public int getStyle() {
        return this.iStyle;
    }

    public int getSize() {
        return this.iSize;
    }

    public int getFace() {
        return this.iFace;
    }

    public boolean isPlain() {
        return this.iStyle == 0;
    }

    public boolean isBold() {
        return (this.iStyle & 1) != 0;
    }

    public boolean isItalic() {
        return (this.iStyle & 2) != 0;
    }

    public boolean isUnderlined() {
        return (this.iStyle & 4) != 0;
    }

    public int getHeight() {
        // Returns the Paint's text size, not ascent plus descent.
        return (int) this.paint.getTextSize();
    }

    public int getBaselinePosition() {
        // Android reports ascent as a negative offset above the baseline, so negating it gives the
        // pixel distance from the top to the baseline.
        return -((int) this.paint.ascent());
    }

    public int charWidth(char ch) {
        return stringWidth(new String(new char[]{ch}));
    }

    public int charsWidth(char[] ch, int offset, int length) {
        return stringWidth(new String(ch, offset, length));
    }

    public int stringWidth(String str) {
        // measureText returns a float width; the cast truncates it.
        return (int) this.paint.measureText(str);
    }

    public int substringWidth(String str, int offset, int len) {
        // Takes len characters from offset; substring throws if that range leaves the string.
        return stringWidth(str.substring(offset, offset + len));
    }

    /**
     * The property lookup goes through defence_StringItem, and any exception, including a null
     * item before a Font exists, switches to Display.TB_1's result for Displayable.CHG; the
     * ImageItem is built from the first filename and tuman seen and reused by later calls.
     */
    public boolean dfnc_isResourceXored(String filename, String tuman) {
        boolean ret = false;
        try {
            this.defence_str = defence_StringItem.dfnc_getProperty(filename);
        } catch (Exception e) {
            this.defence_str = Display.TB_1.dfnc_getPropertyResult(Displayable.CHG);
        }
        if (this.defence_str != null && filename != null) {
            if (this.defence_ii == null) {
                this.defence_ii = new ImageItem(filename, null, 1, tuman);
            }
            int arrLen;
            // The count passed on is 0 when tuman is null and 1 otherwise.
            if (tuman == null) {
                arrLen = 0;
            } else {
                arrLen = 1;
            }
            ret = this.defence_ii.dfnc_isResourceXored(arrLen, filename, (String[]) this.defence_str);
        }
        return ret;
    }

    public boolean dfnc_putXoredList(Object obj) {
        // An exception leaves the result true
        boolean ret = true;
        try {
            if (StringItem.REF_CONF_XORED_RESOURCES != null) {
                // Each byte[] entry is decoded with pre_size true and the String[] replaces the
                // field, or null if there were no entries; once replaced, the byte[][] cast on a
                // later call throws and the catch returns true.
                Object[] arr = new String[((byte[][]) StringItem.REF_CONF_XORED_RESOURCES).length];
                for (int i = 0; i < arr.length; i++) {
                    ((String[]) arr)[i] = UTFBytes2String(((byte[][]) StringItem.REF_CONF_XORED_RESOURCES)[i], true);
                }
                StringItem.REF_CONF_XORED_RESOURCES = ((String[]) arr).length > 0 ? (String[]) arr : null;
            }
            // Returns true only when the property set from the resource list equals obj; a null
            // list or a mismatch gives false.
            if (StringItem.REF_CONF_XORED_RESOURCES != null && defence_StringItem.dfnc_setProperty(StringItem.REF_CONF_XORED_RESOURCES).equals(obj)) {
                return true;
            }
            ret = false;
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * DataInputStream.readUTF expects a two-byte big-endian length before modified UTF-8 data. A
     * null source gives an empty string, and an IOException gives null.
     */
    public static final String UTFBytes2String(byte[] src, boolean pre_size) {
        String readUTF;
        if (src == null) {
            readUTF = "";
        } else {
            if (!pre_size) {
                // With pre_size false the length is built here, e.g. 300 bytes give 0x01 and 0x2C;
                // only the low 16 bits of the length are kept.
                int uTFCount = src.length;
                byte[] arr = new byte[(src.length + 2)];
                arr[0] = (byte) ((uTFCount >> 8) & 0xff);
                arr[1] = (byte) (uTFCount & 0xff);
                System.arraycopy(src, 0, arr, 2, src.length);
                src = arr;
            }
            readUTF = null;
            try {
                readUTF = new DataInputStream(new ByteArrayInputStream(src)).readUTF();
            } catch (IOException e) {
            }
        }
        return readUTF;
    }
}
