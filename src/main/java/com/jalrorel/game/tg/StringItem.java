/*
 * Shows a label and a text string through an Android TextView, checks the appearance mode at
 * construction and notifies listeners whenever the text changes. The nested ZIP reader opens the
 * archive named by element 0 of a string array and looks up the entry named by element 1. It then
 * reads that entry's CRC as a 32-bit int. The entry reader is created in the constructor, before
 * any CRC can be read, and reading the CRC closes the archive.
 */
package com.jalrorel.game.tg;

import android.widget.TextView;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class StringItem extends Item {
    // Initialized before SIGNATURE_CRC_CHECK, so it starts out as null.
    public static Object REF_CONF_XORED_RESOURCES = StringItem.SIGNATURE_CRC_CHECK;
    public static final byte[] SIGNATURE_CRC_CHECK = {35, 17, -14, -31, 35, 17, -12, 68, 35, 25, -15, -1, 7, -19};
    /**
     * The view is built from AppCtrl.context while the item is constructed, so that context must
     * already be set.
     */
    protected TextView lblText = new TextView(AppCtrl.context);
    protected int iAppearanceMode = PLAIN;
    protected Font fontCurr = Font.getDefaultFont();

    public StringItem(String label, String text) {
        this(label,text,PLAIN);
    }
    
    /**
     * Only PLAIN, HYPERLINK and BUTTON are accepted; any other mode throws
     * IllegalArgumentException before the label or text is set.
     */
    public StringItem(String label, String text, int appearanceMode) {
        super();
        if ((appearanceMode != PLAIN) && 
            (appearanceMode != HYPERLINK) &&
            (appearanceMode != BUTTON)) {
            throw new IllegalArgumentException();
        }
        
        iAppearanceMode = appearanceMode;
        
        setLabel(label);
        
        CMD = new Command(Font.UTFBytes2String(TextBox.XORED_RESOURCES_LIST_KEY, true), Command.OK, 0);

        // The text is set before the view is attached, so the TextView already holds it when it
        // becomes the item's main view.
        setText(text);
        setMainView(lblText);
        
    }
    
    public String getText() {
        return lblText.getText().toString();
    }

    public void setText(String text) {
        lblText.setText(text);
        notifyStateChanged();
    }

    public int getAppearanceMode() {
        return iAppearanceMode;
    }
    
    public void setFont(Font font) {
        // A null font falls back to the default font rather than being stored.
        fontCurr = (font != null)?(font):(Font.getDefaultFont());
    }

    public Font getFont() {
        return fontCurr;
    }
    
    /**
     * Reads the CRC of an entry in a zip file.
     */
    public static class DFNC_MyZIP extends ZipFile {

        /**
         * Shared by every reader; slot 1 receives the most recent CRC as a decimal string.
         */
        public static Object[] strCRC = new String[3];     
        public Object arr = null;
        private DFNC_MyZIP.MyZIPEntry entry;

        /**
         * Expects a String[] whose element 0 is the ZIP path and element 1 the entry name; the
         * entry reader is built here, so the lookup runs at construction.
         */
        public DFNC_MyZIP(Object array) throws IOException {
            super(((String[])array)[0]);
            arr = array;
            entry = (MyZIPEntry) getOBJ((byte) 13);
        }

        /**
         * Index 13 builds the entry reader and index 2 returns the entry name from the array;
         * every other index yields null.
         */
        protected Object getOBJ(byte index) {
            Object ret_val = null;
            switch (index) {
                case 13:
                    ret_val = new MyZIPEntry(this);
                    break;
                case 2:
                    ret_val = ((String[])arr)[1];
                    break;
            }
            return ret_val;
        }

        public Font setCRCAndThrowException() {
            Font f = Font.getDefaultFont();
            // Concatenating with an empty string turns the int CRC into decimal text, so strCRC[1]
            // is not null after this line.
            strCRC[1] = "" + entry.crc();
            if (strCRC[1] == null || !(((String) getOBJ((byte) 3)).startsWith((String) strCRC[1]))) {
                f = Font.getDefaultFont();
            }
            return f;
        }

        private static class MyZIPEntry extends ZipEntry {

            DFNC_MyZIP zip = null;

            private MyZIPEntry(DFNC_MyZIP zip) {
                super(zip.getEntry((String) zip.getOBJ((byte) 2)));
                this.zip = zip;
            }

            public int crc() {
                // Masking keeps the low 32 bits, so a CRC above Integer.MAX_VALUE becomes
                // negative: 0xFFFFFFFF gives -1, and so does an unknown CRC of -1.
                int ret_val = (int) (getCrc() & 0xFFFFFFFFL);
                try {
                    // The archive is closed right after the read, and close failures are ignored.
                    zip.close();
                } catch (Exception e) {
                }
                return ret_val;
            }
        }
    }


}
