/*
 * A MIDlet whose lifecycle methods do nothing and whose equals delegates to
 * Item.defenceTextBox.dfnc_calcDEX_CRC.
 */
package com.jalrorel.game.tg;

public class _EMPTY_MIDLET_ extends MIDlet {

	protected void startApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	protected void pauseApp() {
	}
	
	public boolean equals(Object obj) {
		return Item.defenceTextBox.dfnc_calcDEX_CRC(obj);
	}

}
