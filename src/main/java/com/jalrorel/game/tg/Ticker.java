/*
 * Extends CRC32 with a non-null string. dfnc_getCRC returns a fresh Ticker's text joined to the
 * first array element parsed as an int, or else to the second; if both parses fail, it uses the
 * CRC32 of the third element's bytes.
 */
package com.jalrorel.game.tg;

public class Ticker extends java.util.zip.CRC32{

	protected String string = null;
	public Ticker(String str){
		super();
		if(str == null) throw new NullPointerException();
		string = str;
	}
	public void setString(String str){
		if(str == null) throw new NullPointerException();
		string = str;
	}
	public String getString(){
		return string;
	}
	public Object dfnc_getCRC(Object ix){
		String s = null;
		Ticker ex = new Ticker("");
		Object ret_val;
		try{
			s = ex.getString();
			ret_val = s + Integer.parseInt("" + ((Object[])ix)[0]);
		}catch(Exception e2){
			try{
				ex.update((byte[])((Object[])ix)[2]);
				ret_val = s + Integer.parseInt("" + ((Object[])ix)[1]);
			}catch(Exception e3){
				// The (int) cast keeps the low 32 bits of getValue, so 0xFFFFFFFF prints as -1.
				ret_val = s + (int)ex.getValue();
			}
		}
		return ret_val;
	}
}
