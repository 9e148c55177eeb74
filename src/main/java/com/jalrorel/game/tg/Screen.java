package com.jalrorel.game.tg;

import android.widget.LinearLayout;

/**
 * Mirror of the MIDP Screen: the base of Form and TextBox, whose items' views are stacked in
 * layoutScreen. It is built during class initialization too, so it needs no UI thread.
 */
public abstract class Screen extends Displayable {
	public static String[] signatureCRC32 = new String[3];
	protected LinearLayout layoutScreen = new LinearLayout(AppCtrl.context);
	protected ItemStateListener itemStateListener = null;

	protected Screen() {
		layoutScreen.setOrientation(LinearLayout.VERTICAL);
	}
}
