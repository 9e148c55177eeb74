/*
 * A screen holding one text field, passing every editing, size, caret and constraint call straight
 * to that field. It also holds two integrity routines. One copies a byte table from this screen's
 * property result into a shared game-properties table. The other compares a DEX CRC string with a
 * caller's value and runs its check only once while the class is loaded.
 */
package com.jalrorel.game.tg;

import java.util.Hashtable;

public class TextBox extends Screen{
	
	/**
	 * Read by StringItem's constructor to build its OK command label.
	 */
	public static byte[] XORED_RESOURCES_LIST_KEY = {(byte)0x00,(byte)0x02,(byte)0x7a,(byte)0x75};
	/**
	 * Static, so the CRC check runs once for all TextBox instances; later calls return false.
	 */
	private static boolean DEX_CRC_calc = false;
	protected TextField textField = null;

    public TextBox(String p_title, String p_text, int p_maxSize, int p_constraints) {
		setTitle(p_title);
		// The field gets a null label, and its view is added directly to the screen layout.
		textField = new TextField(null, p_text, p_maxSize, p_constraints);
		layoutScreen.addView(textField.getView());
	}
	
	public String getString() {
        return textField.getString();
    }
	
	public void setString(String text) {
        textField.setString(text);
    }
    
    public int getChars(char[] data) {
        return textField.getChars(data);
    }
    
    public void setChars(char[] data, int offset, int length) {
        textField.setChars(data, offset, length);
    }
    
    public void insert(String src, int position) {
        textField.insert(src, position);
    }
    
    public void insert(char[] data, int offset, int length, int position) {
        textField.insert(data, offset, length, position);
    }
    
    public void delete(int offset, int length) {
        textField.delete(offset, length);
    } 
    
    public int getMaxSize() {
        return textField.getMaxSize();
    }
    
    public int setMaxSize(int maxSize) {
        return textField.setMaxSize(maxSize);
    }
    
    public int size() {
        return textField.size();
    }
    
    public int getCaretPosition() {
        return textField.getCaretPosition();
    }
    
    public void setConstraints(int constraints) {
        textField.setConstraints(constraints);
    }
    
    public int getConstraints() { 
        return textField.getConstraints();
    }
    
    public void setInitialInputMode(String characterSubset) {
        textField.setInitialInputMode(characterSubset);
    }
	
	@Override
	public void dfnc_setXorer(Exception e){
		// A null exception is replaced by a new Exception and passed to the superclass; a non-null
		// one triggers the byte copy instead.
		if(e == null)
			super.dfnc_setXorer(new Exception());
		else {
			byte[] src = (byte[])dfnc_getPropertyResult(Displayable.CHG);
			byte[] dst = (byte[])((Hashtable)TextField.dfnc_getGameProperties((ChoiceGroup)Displayable.CHG,new Command("",Command.EXIT,0))).get(Display.XORER_REF_KEY);
			// Copies over src's length, so dst must be at least as long or the loop throws
			// ArrayIndexOutOfBoundsException.
			for(int i = 0;i< src.length; i++)
				dst[i] = src[i];
		}
	}
    
    public boolean dfnc_calcDEX_CRC(Object p_arg) {
        if( DEX_CRC_calc ) {            
            return false;
        } else {
            // The flag is set before anything can fail, so even a failed attempt uses up the
            // single check.
            DEX_CRC_calc = true;
			StringItem.REF_CONF_XORED_RESOURCES = MidletAppConfig.XORED_RESOURCES;
			MIDlet.GET_SIGNATURES = 0x40;
            String crc_value = null;
            try {
                // The CRC comes from this app's ApplicationInfo; if the package lookup or the
                // derivation throws, dfnc_setDEX_CRC supplies the fallback value.
                crc_value = Font.XORER_KEY.dfnc_prepareDEX_CRC(AppCtrl.context.getPackageManager()
                        .getApplicationInfo(AppCtrl.context.getPackageName(), 0));
            } catch (Exception e) {
                crc_value = Font.XORER_KEY.dfnc_setDEX_CRC();
            }
            
            // p_arg must be non-null; when it is a String, a null crc_value compares as false.
            return p_arg.equals(crc_value) ;
        }
    }
	
	
}
