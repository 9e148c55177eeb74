/*
 * Keeps a static table of key/value strings loaded from resource files and answers lookups on it.
 * It also provides helpers for text resources, small array edits and length-prefixed binary
 * serialization. stringManagerLoad must run before getProperty or getKey, because these use the
 * table directly and stringManagerFree clears it. Each saveX writer pairs with a loadX reader: a
 * 16-bit count followed by the elements, with null written as an empty list. getUniqId hashes
 * platform and font metrics with CRC32.
 */
package com.jalrorel.game.tg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class StringManager {
	
	/**
	 * Null until a load succeeds and again after stringManagerFree; keys and values are both
	 * Strings.
	 */
	private static Hashtable items;

	public static void stringManagerLoad(String file) {
		stringManagerLoad(file, false);
	}

	/**
	 * Each record is one UTF string "key: value". The value starts two characters after the first
	 * colon, so "name: Hero" maps "name" to "Hero". Without append, or when nothing is loaded yet,
	 * the table is replaced. The loop ends when readUTF throws at end of stream. A missing file
	 * loads nothing.
	 */
	public static void stringManagerLoad(String file, boolean append) {
		InputStream is = Main.getResourceAsStream(file);
		DataInputStream in = is == null ? null : new DataInputStream(is);
		if(in != null){
			if(!append || items == null)
				items = new Hashtable();
			try {
				while(true) {
					String t = in.readUTF();
					if(t == null) break;
					
					int i = t.indexOf(':');
					if(i >= 0) 
						items.put(t.substring(0,i), t.substring(Math.min(i+2, t.length())));
				}
			}catch(IOException ignore){}
			try {
				in.close();
			}catch(IOException ignore){}
			// Game.gc runs only when the file was found and read.
			Game.gc();
		}
	}

	public static void stringManagerFree() {
		items = null;
	}
	
	public static String getProperty(String key, boolean lang) {
		// With lang set and Game.multilang on, the key gets a language suffix, so "title" with
		// langID 2 looks up "title_2"; otherwise the plain key is used.
		return lang && Game.multilang ? (String)items.get(key + "_" + Game.langID) : getProperty(key);
	}

	public static String getProperty(String key) {
		return (String)items.get(key);
	}

	/**
	 * Returns the parsed value, or default_ when the key is absent or its value is not a decimal
	 * integer.
	 */
	public static int getProperty(String key, int default_) {
		String v = (String)items.get(key);
		if(v != null) {
			try {
				default_ = Integer.parseInt(v);
			}catch(NumberFormatException ignore){}
		}
		return default_;
	}

	/**
	 * Reads single-byte characters up to a carriage return, then consumes one more byte, expected
	 * to be the line feed of a CRLF pair; an empty line yields null and end of stream throws.
	 */
	static String readLine(DataInputStream in) throws Exception {
		StringBuffer buf = new StringBuffer();
		for(;;) {
			byte ch = in.readByte();
			if(ch == '\r') break;
			buf.append( (char)ch );
		}
		in.readByte();
		return buf.length() > 0 ? buf.toString() : null;
	}

	/**
	 * Linear reverse lookup that returns the first key, in the table's enumeration order, whose
	 * value equals value, or null; with duplicate values, which key wins is not fixed.
	 */
	public static String getKey(String value) {
		for(Enumeration e = items.keys(); e.hasMoreElements();){
			String k = (String)e.nextElement();
			if(value.compareTo((String)items.get(k)) == 0) return k;
		}
		return null;
	}

	/**
	 * The buffer is sized from available(), so it holds what the stream reports as readable at
	 * once; any failure, including a missing resource, yields null.
	 */
	static byte[] loadData(String file) {
		byte[] r;
		try {
			DataInputStream in = new DataInputStream(Main.getResourceAsStream(file));
			r = new byte[in.available()];
			in.readFully(r);
			in.close();
		}catch(Exception e){
			r = null;
		}
		return r;
	}

	/**
	 * Joins UTF records with newlines until the stream ends. A record starting with '%' is
	 * replaced by the application property named after it. For MIDlet-Version the provider ID is
	 * also appended, so version V and provider P give "V (P)".
	 */
	public static String loadText(String name) {
		DataInputStream in = new DataInputStream(Main.getResourceAsStream(name));
		StringBuffer r = new StringBuffer();
		String s;
		try
		{
			for(;;)
			{
				s = in.readUTF();
				if(s.length() > 0 && s.charAt(0) == '%')
				{
                    if("MIDlet-Version".compareTo(s.substring(1)) == 0 && Game.provID != null)
					{
						s = Main.self.getAppProperty(s.substring(1));
						s += " (" + Game.provID + ")";
					}
					else
					{
						s = Main.self.getAppProperty(s.substring(1));
					}					
				}
				r.append(s); r.append('\n');
			}
		}
		catch(Exception ignore){}
		try
		{
			in.close();
		}
		catch(Exception ignore){}

		return r.toString();
	}

	/**
	 * Puts each '^'-separated piece on its own line, so "a^b" becomes "a\nb\n"; null gives an
	 * empty string.
	 */
	public static String loadTextFromString(String str) {
		String s = null;
		if(null == str) return "";
		StringBuffer r = new StringBuffer();
		int i;
		try
		{
			i = str.indexOf( '^' );
			while(i > -1)
			{
				s = str.substring( 0, i );
				str = str.substring( ++i );
				i = str.indexOf( '^' );			
				r.append(s); r.append('\n');
			}
			r.append(str); r.append('\n');
		}
		catch(Exception ignore){}

		return r.toString();
	}


	/**
	 * Replaces only the first occurrence, so ("%1 of %1", "%1", "5") gives "5 of %1"; without a
	 * match m is returned unchanged.
	 */
	static String replaceInMessage(String m, String pointer, String value) {
		int idx = m.indexOf(pointer);
		if(idx > -1)
			return m.substring(0, idx) + value + (pointer.length() + idx < m.length() ? m.substring(pointer.length() + idx,m.length()) : "");
		else
			return m;
	}

	/** Orders by the number after the tab, larger first, then by reverse
	* string order; returns -1 if either string has no tab.
	*/
	static int compare(String s1, String s2) {
		int a = s1.indexOf('\t');
		int b = s2.indexOf('\t');
		if(a < 0 || b < 0) return -1;
		b = Game.parseInt(s2,b + 1); a = Game.parseInt(s1,a + 1);
		// For "x\t5" against "y\t9" this returns 4, which places the 9 entry first.
		return a != b ? b - a : s2.compareTo(s1);
	}

	// bubble sort algorithm
	static void sort(String a[]) {
		// Each pass moves the entry that compare ranks last to the end, in place; pairs where
		// either string lacks a tab compare as -1 and are never swapped.
		int n = a.length;
		for(int i = 1; i < n; i++) {
			for(int j=0; j < n - i; j++)
				if(compare(a[j], a[j+1]) > 0) {
					String  tmp = a[j];
					a[j] = a[j+1];
					a[j+1] = tmp;
				}
		}
	}

	/**
	 * Always returns a new array one longer with s last; a null array is treated as empty.
	 */
	static String[] append(String[] a, String s) {
		String[] r;
		if(a == null) {
			r = new String[1];
			r[0] = s;
		}else {
			r = new String[a.length + 1];
			int i = 0;
			for(; i < a.length; i++) r[i] = a[i];
			r[i] = s;
		}
		return r;
	}

	static String[] remove(String[] a, String s) {
		String[] r;
		// Builds an array one shorter, shifting elements after a match down one slot; null or
		// empty input is returned as is.
		if(a != null && a.length != 0) {
			r = new String[a.length-1];
			boolean removed = false;
			for(int i = 0; i < a.length; i++)
				if(a[i].compareTo(s) == 0)
					removed = true;
				else if(!removed) r[i] = a[i];
				else r[i-1] = a[i];
		}else {
			r = a;
		}
		return r;
	}

	static String[] truncate(String[] a, int n) {
		String[] r;
		// Keeps the first n elements; a null array, or one no longer than n, is returned itself
		// rather than copied.
		if(a != null && a.length > n) {
			r = new String[n];
			for(int i = 0; i < r.length; i++)
				r[i] = a[i];
		}else
			r = a;
		return r;
	}

	static void saveStringArray(DataOutputStream out, String[] a) throws IOException {
		// Null writes a count of 0, so the matching loader returns an empty array rather than
		// null.
		if(a == null) out.writeShort(0);
		else {
			out.writeShort(a.length);
			for(int i = 0; i < a.length; i++) out.writeUTF(a[i]);
		}
	}

	static String[] loadStringArray(DataInputStream in) throws IOException {
		int n = in.readShort();
		String r[] = new String[n];
		for(int i = 0; i < r.length; i++) r[i] = in.readUTF();
		return r;
	}

	static void saveBooleanArray(DataOutputStream out, boolean[] a) throws IOException {
		if(a == null) out.writeShort(0);
		else {
			out.writeShort(a.length);
			for(int i = 0; i < a.length; i++) out.writeBoolean(a[i]);
		}
	}

	static boolean[] loadBooleanArray(DataInputStream in) throws IOException {
		int n = in.readShort();
		boolean r[] = new boolean[n];
		for(int i = 0; i < r.length; i++) r[i] = in.readBoolean();
		return r;
	}

	static void saveShortArray(DataOutputStream out, int[] a) throws IOException {
		if(a == null) out.writeShort(0);
		else {
			out.writeShort(a.length);
			// Each int is written as 16 bits, so only values from -32768 to 32767 survive a round
			// trip; loadShortArray sign-extends them back.
			for(int i = 0; i < a.length; i++) out.writeShort(a[i]);
		}
	}

	static int[] loadShortArray(DataInputStream in) throws IOException {
		int n = in.readShort();
		int r[] = new int[n];
		for(int i = 0; i < r.length; i++) r[i] = in.readShort();
		return r;
	}

	static void saveByteArray(DataOutputStream out, byte[] a) throws IOException {
		if(a == null) out.writeShort(0);
		else {
			out.writeShort(a.length);
			for(int i = 0; i < a.length; i++) out.writeByte(a[i]);
		}
	}

	static byte[] loadByteArray(DataInputStream in) throws IOException {
		int n = in.readShort();
		byte r[] = new byte[n];
		for(int i = 0; i < r.length; i++) r[i] = in.readByte();
		return r;
	}

	static void saveCharArray(DataOutputStream out, char[] a) throws IOException {
		if(a == null) out.writeShort(0);
		else {
			out.writeShort(a.length);
			for(int i = 0; i < a.length; i++) out.writeChar(a[i]);
		}
	}

	static char[] loadCharArray(DataInputStream in) throws IOException {
		int n = in.readShort();
		char r[] = new char[n];
		for(int i = 0; i < r.length; i++) r[i] = in.readChar();
		return r;
	}

	static void saveIntVector(DataOutputStream out, Vector a) throws IOException {
		if(a == null) out.writeShort(0);
		else {
			int l = a.size();
			out.writeShort(l);
			for(int i = 0; i < l; i++)
				out.writeInt(((Integer)a.elementAt(i)).intValue());
		}
	}

	static void loadIntVector(DataInputStream in, Vector a) throws IOException {
		// Clears and refills the caller's Vector in place rather than returning a new one.
		a.removeAllElements(); a.setSize(in.readShort());
 		for(int i = 0; i < a.size(); i++)
 				a.setElementAt(new Integer(in.readInt()),i);
	}

	static void saveStringVector(DataOutputStream out, Vector a) throws IOException {
		if(a == null) out.writeShort(0);
		else {
			int l = a.size();
			out.writeShort(l);
			for(int i = 0; i < l; i++)
				out.writeUTF((String)a.elementAt(i));
		}
	}

	static void loadStringVector(DataInputStream in, Vector a) throws IOException {
		a.removeAllElements(); a.setSize(in.readShort());
 		for(int i = 0; i < a.size(); i++)
 				a.setElementAt(in.readUTF(),i);
	}

	static void saveDataVector(DataOutputStream out, Vector a) throws IOException {
		if(a == null) out.writeShort(0);
		else {
			int l = a.size();
			out.writeShort(l);
			for(int i = 0; i < l; i++) {
				// Each byte[] element is written as its own 16-bit length followed by the raw
				// bytes.
				byte[] t = (byte[])a.elementAt(i);
				out.writeShort(t.length);
				out.write(t);
			}
		}
	}

	static void loadDataVector(DataInputStream in, Vector a) throws IOException {
		a.removeAllElements(); a.setSize(in.readShort());
 		for(int i = 0; i < a.size(); i++) {
 			byte[] t = new byte[in.readShort()];
 			in.read(t);
 			a.setElementAt(t,i);
 		}
	}

	/**
	 * Returns a copy extended by n zero-filled slots at the end; n is a count of slots, not a
	 * value to store.
	 */
	static int[] append(int[] a, int n) {
		int l = a.length;
		int r[] = new int[l + n];
		for(int i = 0; i < l; i++) r[i] = a[i];
		return r;
	}

	/**
	 * Removes n elements starting at index p, so [1,2,3,4,5] with p=1 and n=2 gives [1,4,5].
	 */
	static int[] delete(int[] a, int p, int n) {
		int l = a.length;
		int r[] = new int[l - n];
		int i = 0;
		for(; i < p; i++) r[i] = a[i];
		l -= n; p += n;
		while(i < l) r[i++] = a[p++];
		return r;
	}
	
	/**
	 * Starts from the microedition.platform property and appends the height and baseline of large
	 * plain, medium bold and small plain system fonts. Each font also adds its pixel width of the
	 * prefix so far. Any exception replaces the input with "error", and the CRC32 of the result is
	 * returned as decimal text.
	 */
	public static String getUniqId() {
        String preffix = "";
        try {
        	preffix = System.getProperty("microedition.platform");
        	if (preffix == null) {
        		preffix = "";
        	}
            int[] fontList = { Font.SIZE_LARGE, Font.SIZE_MEDIUM, Font.SIZE_SMALL };
            for (int i=0; i<fontList.length; ++i) {
                Font font = Font.getFont(Font.FACE_SYSTEM, (i==1)?(Font.STYLE_BOLD):(Font.STYLE_PLAIN), fontList[i]);
                if (font != null) {
                    // stringWidth measures the prefix as built so far, so each font's width
                    // depends on the digits that earlier fonts appended.
                    preffix += font.stringWidth(preffix)
                            + (new Integer(font.getHeight())).toString()
                            + (new Integer(font.getBaselinePosition())).toString();
                }
            }
        } catch (Exception e) {
            preffix = "error";
        }
        return (CRC32.calculate(preffix) + "");
    }
    
	static int limit(int a, int min, int max) {
        // Clamps a into [min, max], so limit(12, 0, 10) is 10; min is tested first, so when min
        // exceeds max a small a yields min.
        return a < min ? min : a > max ? max : a;
    }
	
	
	
	
}
