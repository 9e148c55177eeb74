/*
 * Holds integer constants for cells, selectors, frames, icons, positions and keys, plus two static
 * helpers that share no state with each other. parseSmsParams turns an encoded string into bytes,
 * reads one UTF string from them, splits it on '|' and fills a six-slot array, choosing a number,
 * text and price by the SMS centre's country prefix when there are exactly ten fields. qVerifyURL
 * compares the host of the application's JAR URL with a '$'-separated list taken from
 * Game.$dprops. It writes a signed result into the given table and records pass or fail in
 * Game.$dcodes[3].
 */
package com.jalrorel.game.tg;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

public final class Id
{
	public static final int CELLS = 3;  
	

	/**
	 * CELL_1 to CELL_9 run consecutively from 26 to 34, so a cell constant is 25 plus its digit.
	 */
	public static final int CELL_1 = 26;
	public static final int CELL_2 = 27;
	public static final int CELL_3 = 28;
	public static final int CELL_4 = 29;
	public static final int CELL_5 = 30;
	public static final int CELL_6 = 31;
	public static final int CELL_7 = 32;
	public static final int CELL_8 = 33;
	public static final int CELL_9 = 34;


	public static final int RTD_0 = 476933;
	public static final int RTD_1 = 538544;
	public static final int RTD_2 = 430597;
	public static final int RTD_3 = 300523;
	public static final int RTD_4 = 373307;
	public static final int RTD_5 = 385360;
	public static final int RTD_6 = 416383;
	public static final int RTD_7 = 344418;
	public static final int RTD_8 = 386597;
	public static final int RTD_9 = 327329;

	public static final int SELECTOR = 0;
	public static final int SELECTOR_NO = 1;
	public static final int SELECTOR_YES = 2;
	public static final int SELECTOR_LEFT = 3;
	public static final int SELECTOR_MED = 4;
	public static final int SELECTOR_RIGHT = 5;
	
	public static final int COMPASS = 4;
	public static final int ARROW_B = 0;
	public static final int ARROW_L = 1;
	public static final int ARROW_R = 2;
	public static final int ARROW_T = 3;
	
	/**
	 * STAR and PAUSE_FOR_COMPASS share the value 3, and several other groups reuse values too (for
	 * example ARROW_T2 and ARROW_TOURS_R are both 27), so a value cannot be mapped back to one
	 * unique name.
	 */
	public static final int STAR = 3;
	public static final int PAUSE_FOR_COMPASS=3;
	
	public static final int CURSOR_U_R=4;
	public static final int CURSOR_D_R=5;
	public static final int CURSOR_D_L=6;
	public static final int CURSOR_U_L=7;	
	
	public static final int MENU =8;
	public static final int MENU_ICON =8;
	public static final int MENU_SEL =9;
	
	public static final int PAUSE=5;


	public static final int BACK_L = 0x0;
	public static final int BACK_C = 0x1;
	public static final int BACK_R = 0x2;
	
	public static final int TITLE_MENU_LEFT=0;
	public static final int TITLE_MENU_MED=1;
	public static final int TITLE_MENU_RIGHT=2;		

	
	public static final int LRIGHT__BORDER = 2;
	public static final int LEFT__BORDER = 1;
	public static final int BOTTOM_BORDER = 4;
	public static final int TOP_BORDER = 15;
	public static final int LEFT_CORNER = 7;
	public static final int CLOCK = 22;

    public static final int BUTTON_1 = 5;
	public static final int BUTTON_2 = 6;

	public static final int CORNER = 23;

	public static final int RIGHT_CORNER = 10;


	public static final int FRAMECONER_UP_LEFT = 6;
	public static final int FRAMECONER_UP_RIGHT = 7;
	public static final int FRAMECONER_DOWN_LEFT = 8;
	public static final int FRAMECONER_DOWN_RIGHT = 9;
	public static final int FRAME_LEFT = 10;
	public static final int FRAME_RIGHT = 11;
	public static final int FRAME_UP = 12;
	public static final int FRAME_DOWN = 13;
	
	public static final int SCORE_PANEL=0;
	public static final int PANEL_FOR_TOURS=0;
	public static final int PAUSE_FOR_TOURS=29;
	

	public static final int ARROW_T2 = 27;
	public static final int ARROW_B2 = 28;
	public static final int ARROW_TOURS_L = 28;
	public static final int ARROW_TOURS_R = 27;
	
	public static final int AWCURSORDL = 25;
	public static final int AWCURSORDR = 24;
	public static final int AWCURSORUL = 26;
	public static final int AWCURSORUR = 23;

	public static final int SYMBOL = 2;

	public static final int G_OBJECTS1 = 6;
	public static final int G_OBJECTS5 = 10;
	public static final int G_OBJECTS8 = 13;
	public static final int G_OBJECTS11 = 16;
	
	public static final int H_G_ANCIENT14 = 19;
	public static final int H_G_ANCIENT18 = 23;
	public static final int H_G_WAR6 = 11;
	public static final int H_G_WAR19 = 24;
	public static final int H_G_INVENTION20 = 25;
	
	public static final int K_G_SIGHTS4 = 9;
	public static final int K_G_SIGHTS10 = 15;
	public static final int K_G_SIGHTS17 = 22;
	
	public static final int DECOR = 14;
	
	public static final int P_G_FLAGS3=8;
	public static final int P_G_CAPITALS7=12;
	public static final int P_G_CAPITALS13=18;
	public static final int P_G_FLAGS16=21;
	public static final int P_G_FLAGS12=17;
	public static final int P_G_FLAGS9=14;
	public static final int P_G_CAPITALS2=7;
	
	
	
	public static final int K_G_PEOPLE21=26;
	
	public static final int STAR_POZITIV=33;
	public static final int STAR_NEGATIV=34;
	
	//iconset
	public static final int ICON_DELETE_LETTER = 0;
	public static final int ICON_OK_LETTER = 1;
	public static final int ICON_RED_X = 5;
	public static final int ICON_V=31;
	public static final int ICON_GOLD=29;
	public static final int ICON_GREEN_X=30;
	public static final int ICON_GOLD_V=32;
	
	public static final int ICON_COMMENT=19;
	public static final int ICON_BED=20;
	public static final int ICON_ADD=21;
	public static final int ICON_FORUM=22;
	public static final int ICON_EDIT=23;
	public static final int ICON_PLAY=24;
	public static final int ICON_DELETE=25;
	public static final int ICON_NEW_GAME=26;

	public static final int FLAJEK=37;
	public static final int GALOCHKA=38;
	public static final int KRUJOK=39;
	public static final int KRESTIG=40;
	
	public static final int ANIM_INFO_PANEL=35;
	public static final int LUPA=30;
	
	public static final int SIGN_OVER=41;
	public static final int SIGN_COMPLETE=42;
	
	public static final int STAR_LEFT=15;
	public static final int STAR_RIGHT=16;
	public static final int STAR_VOTE=17;
	
	public static final int SCRL=11;
	public static final int SCRL_B=12;
	public static final int SCRL_BACK=13;
	public static final int SCRL_T=14;
	
	/**
	 * Each POSITION_k equals 6 plus k/2; for example POSITION_10 is 6 + 5 = 11 and POSITION_30 is
	 * 21.
	 */
	public static final int POSITION_0=6;
	public static final int POSITION_2=7;
	public static final int POSITION_4=8;
	public static final int POSITION_6=9;
	public static final int POSITION_8=10;
	public static final int POSITION_10=11;
	public static final int POSITION_12=12;
	public static final int POSITION_14=13;
	public static final int POSITION_16=14;
	public static final int POSITION_18=15;
	public static final int POSITION_20=16;
	public static final int POSITION_22=17;
	public static final int POSITION_24=18;
	public static final int POSITION_26=19;
	public static final int POSITION_28=20;
	public static final int POSITION_30=21;
	
	public static final int ARROW_DOWN=36;
	
	public static final int G_OBJECTS15=20;
	public static final int STICKER1=1;
	
	public static final int GAME_BOTTOM_BORDER=25;
	
	public static final int GAME_TOP_BORDER=24;
	
	static byte[] str_b2NoUse1 = 
	new byte[] { (byte) 77, (byte) 105, (byte) 99, (byte) 114, 
			(byte) 111, (byte) 69, (byte) 100, (byte) 105, (byte) 116, (byte) 105, (byte) 111, (byte) 110, 
			(byte) 46, (byte) 86, (byte) 101, (byte) 114, (byte) 115, (byte) 105, (byte) 111, (byte) 110}; 
	
	
	static byte[] str_disableActivate = 
	new byte[] { (byte) 115, (byte) 107, (byte) 105, (byte) 112, (byte) 112, (byte) 101, (byte) 100 };
	
	static boolean bAmarketActivateURL = false;
	

	public static final int STICKER2 = 2;

	public static final int STICKER3 = 3;

	public static final int STICKER4 = 4;

	public static final int STICKER5 = 5;
	
	
	public static final int VK_LEFT = 3;
	public static final int VK_RIGHT = 4;
	
	// Decodes the SMS parameters and picks the number matching the SMS centre's country code
	static String[] parseSmsParams(String tresh, int treshLen, boolean amarket)
	{
		if(tresh == null)
		{
			return null;
		}
		
		// The encoded text is turned into bytes first, and readUTF then expects a two-byte length
		// prefix followed by modified UTF-8; a short or malformed buffer throws and the method
		// returns null.
		byte[] bts = Main.hexToBytes(tresh, treshLen, true);
		
		ByteArrayInputStream bais = new ByteArrayInputStream(bts);
		DataInputStream dis = new DataInputStream(bais);
		String rts = null;
		try {
			rts = dis.readUTF();
		} catch (Exception e) {
			return null;
		} finally {
			// Both streams are closed on success and failure alike, and any error from closing is
			// ignored.
			try {
				dis.close();
				bais.close();
			} catch(Exception e) {}
		}
		
		String[] temp = Ugc.split(rts, '|');
		String[] apnds = null;
		// Seven or fewer fields leave apnds null, so the records below are cleared and null is
		// returned.
		if(temp.length > 7)
		{
			apnds = new String[6];
			
			apnds[0] = temp[0];
			apnds[1] = temp[1];
			// Slot 4 takes field 5 and slot 5 takes field 6 in the amarket case; otherwise slot 4
			// takes field 7 and slot 5 stays null.
			if(amarket)
			{
				apnds[4] = temp[5];
				apnds[5] = temp[6];
			}
			else
			{
				apnds[4] = temp[7];
			}
			
			if(temp.length == 10)
			{
				// With exactly ten fields, a missing SMS centre number gives null, and only this
				// branch needs it.
				String smsCC = Main.getSmsc();
				
				if(smsCC == null)
				{
					return null;
				}
				
				// The leading '+' is dropped so that the centre number can be matched against bare
				// country codes.
				if(smsCC.startsWith("+"))
				{
					smsCC = smsCC.substring(1);
				}
				// Fields 3, 4, 8 and 9 are parallel ';'-separated lists indexed by country, so
				// numbers, sms and prices must have at least as many entries as countries, or
				// indexing throws.
				String[] numbers = Ugc.split(temp[3], ';');
				String[] sms     = Ugc.split(temp[4], ';');
				String[] countries = Ugc.split(temp[8], ';');
				String[] prices    = Ugc.split(temp[9], ';');
				
				// The first country whose code starts the centre number wins. For example, with
				// countries "7;38", prices "1;2", numbers "111;222" and centre "+38050", "7" fails
				// and "38" matches, so "222 (2)." is appended to slot 1.
				for(int ii=0; ii< countries.length; ii++)
				{
					if(smsCC.startsWith(countries[ii]))
					{
						apnds[1] += numbers[ii] + " (" + prices[ii] + ").";
						
						if(amarket)
							apnds[1] += " " + temp[2];
						
						apnds[2] = numbers[ii];
						apnds[3] = sms    [ii];
						// A country match returns at once, so this ten-field path never reaches
						// the record clearing below.
						return apnds; 
					}
				}
				// No matching country gives null.
				return null;
			}
			else if(amarket)
			{
				apnds[1] += " " + temp[2];
				apnds[2] = temp[3];
				apnds[3] = temp[4];
			}
		}
		
		// These six record stores are cleared whenever the method reaches this point, whether
		// apnds was filled or is null.
		Main.clearRecords("c");
		Main.clearRecords("t");
		Main.clearRecords("n");
		Main.clearRecords("g");
		Main.clearRecords("q");
		Main.clearRecords("f");
		
		return apnds;
	}
	
	// Checks the JAR URL against the hosts stored in the given property; a match gives a non-positive result
	static int qVerifyURL(MIDlet m, Hashtable store, String tkn, int treshLen) 
    {
        int rt = Main.getRandomDelay();  // returned as is when the check fails with an exception
        try
        {
            // The reference host list is looked up under tkn and then decoded with the false flag,
            // unlike the parse above.
            String etalonURL = (String)Game.$dprops.get(tkn);
            try
            {
	            // The same string serves three purposes: the application property key for the JAR
	            // URL, the cycling mask in the loop below, and the key under which the result is
	            // stored.
	            String num = new String( CRC32.str_b8JarURL ); 
	            String actualURL = m.getAppProperty(num);
	
	            String etl = new String(Main.hexToBytes(etalonURL, treshLen, false));
	            // A reference equal to the SoundManager.str_bbFileSlash string passes without any
	            // host check.
	            boolean equ = etl.equals(new String(SoundManager.str_bbFileSlash));
	
	        	if (!equ) 
	        		if ((actualURL.startsWith(new String(SoundManager.str_httpSlash))) || 
	        			(actualURL.startsWith(new String(SoundManager.str_httpSlash))))
	        		{
	        			if (actualURL.startsWith(new String(SoundManager.str_httpSlash)))
	        				actualURL = actualURL.substring(SoundManager.str_httpSlash.length);
	        			if (actualURL.startsWith(new String(SoundManager.str_httpsSlash)))
	        				actualURL = actualURL.substring(SoundManager.str_httpsSlash.length);
	        			// The first '/'-separated segment is the host part, and a reference entry
	        			// passes if it occurs anywhere inside it. For example, the list
	        			// "a.com$b.org" against "cdn.b.org/x.jar" matches "b.org".
	        			String arr[] = Ugc.split(actualURL, '/');
	        			String et[] = Ugc.split(etl, '$');
	        			for(int ii=0; ii< et.length; ii++) 
	        			{
	        				int ref_ind = arr[0].indexOf(et[ii]);
	        				if (ref_ind >= 0) 
	        				{
	        					equ = true;
	        					break;
	        				}
	        			}
	        		}
	            // Each URL character is ANDed with the mask character at the same position, and
	            // the mask index wraps to 0 at its end. With a mask of length 3 and a URL of
	            // length 7, j runs 0,1,2,0,1,2,0, and every zero result is counted.
	            byte[] xtra = new byte[actualURL.length()];
	            int j = 0;
	            int zeroCount = 0;
	            for(int i=0; i< xtra.length;)
	            {
	                if(j >= num.length())
	                {
	                    j = 0;
	                }
	                xtra[i] = (byte)(num.charAt(j) & actualURL.charAt(i));
	                if(xtra[i] == 0) zeroCount++;
	                i++;
	                j++;
	            }
        		// On a match the result becomes -(zeroCount*maskLength) minus the starting value.
        		// With a start of 5, zero zeros and a mask of length 3 this gives -5, so it is
        		// non-positive whenever the start is not negative.
        		if (equ) 
	            	rt = -(zeroCount*num.length()) - rt;
	            // The result is stored whether or not the host matched, but not when an exception
	            // occurs earlier, such as a missing JAR URL property.
	            store.put(num, rt+"");
            } catch (Exception e)
            {
            }
        } finally
        {
        	// This runs even after a swallowed exception, so slot 3 is '1' exactly when the
        	// returned value is positive.
        	Game.$dcodes[3] = (rt > 0)?'1':'0';
        }
        return rt;
    }
}
