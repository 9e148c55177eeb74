/*
 * Wraps an Android EditText as a MIDP-style text field. The constructor builds the EditText on the
 * UI thread, and each edit method checks ranges and the maximum size before it changes the
 * EditText's Editable. setInputFilters turns iMaxSize and iConstraints into a length filter, an
 * Android input type and an enabled flag. For phone numbers, when contact permission is granted,
 * it places the EditText in a row with a picker button. Internals reports text changes through
 * notifyStateChanged and runs the contact pick off the UI thread, while the dfnc_ methods pass APK
 * and CRC values through Font, StringItem and Command state.
 */
package com.jalrorel.game.tg;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.Contacts;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Hashtable;
import java.util.Vector;

public class TextField extends Item {
	public static final int ANY = 0;
	/**
	 * The low 16 bits hold one input kind, ANY through DECIMAL, and the higher constants are flags
	 * ORed on top; for example, NUMERIC|PASSWORD is 0x10002.
	 */
	public static final int CONSTRAINT_MASK = 0xffff;
	public static final int DECIMAL = 5;
	public static final int EMAILADDR = 1;
	public static final int INITIAL_CAPS_SENTENCE = 0x200000;
	public static final int INITIAL_CAPS_WORD = 0x100000;
	public static final int NON_PREDICTIVE = 0x80000;
	public static final int NUMERIC = 2;
	public static final int PASSWORD = 0x10000;
	public static final int PHONENUMBER = 3;
	public static final int SENSITIVE = 0x40000;
	public static final int UNEDITABLE = 0x20000;
	public static final int URL = 4;
	protected Button btnPhoneBook = null;
	protected int iConstraints = 0;
	protected int iMaxSize = 0;
	protected EditText txtEdit = null;
	/**
	 * One object serves both as the TextWatcher and as the click handler for the phone-book
	 * button.
	 */
	protected Internals internals = new Internals();

	/**
	 * Bad sizes are rejected before any view is built. init must run first because every later
	 * step uses txtEdit, and both fields must be set before setInputFilters reads them.
	 */
	public TextField(String label, String text, int iMaxSize, int iConstraints) {
		if (iMaxSize < 1 || text != null && text.length() > iMaxSize)
			throw new IllegalArgumentException();
		init();
		setLabel(label);
		txtEdit.setText(text);
		// The listener is added after setText, so the initial text does not fire
		// notifyStateChanged.
		txtEdit.addTextChangedListener(internals);
		this.iMaxSize = iMaxSize;
		this.iConstraints = iConstraints;
		setInputFilters();
	}

	public String getString() {
		return txtEdit.getText().toString();
	}

	public void setString(String str) {
		if (str != null && str.length() > iMaxSize)
			throw new IllegalArgumentException();
		txtEdit.setText(str);
	}

	/**
	 * Copies the text into the start of data and leaves the rest of the array untouched; for
	 * example, "abc" into a char[5] fills indices 0 to 2 and returns 3.
	 */
	public int getChars(char data[]) {
		if (data == null)
			throw new NullPointerException();
		String str = getString();
		if (data.length < str.length())
			throw new ArrayIndexOutOfBoundsException();
		int i = 0;

		for (;;) {
			if (i < str.length()) {
				data[i] = str.charAt(i);
				i++;
				continue;
			}

			return i;
		}
	}

	/**
	 * A null array sets a null string instead of throwing; otherwise the range from offset to
	 * offset+length must lie inside data.
	 */
	public void setChars(char[] data, int offset, int length) {
		String str = null;
		if (data == null) {
			setString(null);
			return;
		}
		if (offset < 0 || offset > data.length || length < 0 || offset + length > data.length)
			throw new ArrayIndexOutOfBoundsException();
		str = String.valueOf(data, offset, length);
		if (str.length() > iMaxSize)
			throw new IllegalArgumentException();
		else
			setString(str);
	}

	/**
	 * The check covers the resulting total length, so 8 chars plus 3 more with iMaxSize 10 throws.
	 * position goes to Editable.insert without a range check of its own.
	 */
	public void insert(String str, int position) {
		if (str == null)
			throw new NullPointerException();
		if (size() + str.length() > iMaxSize)
			throw new IllegalArgumentException();
		txtEdit.getText().insert(position, str);
	}

	public void insert(char[] data, int offset, int length, int position) {
		if (data == null)
			throw new NullPointerException();
		if (offset < 0 || offset > data.length || length < 0 || offset + length > data.length)
			throw new ArrayIndexOutOfBoundsException();
		String str = String.valueOf(data, offset, length);
		if (size() + str.length() > iMaxSize)
			throw new IllegalArgumentException();
		txtEdit.getText().insert(position, str);
	}

	/**
	 * A zero-length range inside the text is accepted and changes nothing.
	 */
	public void delete(int offset, int length) {
		int len = size();
		if (offset < 0 || offset > len || length < 0 || offset + length > len)
			throw new ArrayIndexOutOfBoundsException();
		if (length > 0) {
			txtEdit.getText().delete(offset, offset + length);
		}
	}

	public int getMaxSize() {
		return iMaxSize;
	}

	/**
	 * The filters are reapplied so the new LengthFilter takes effect; this method does not trim
	 * existing text that is longer than maxSize.
	 */
	public int setMaxSize(int maxSize) {
		if (maxSize < 1)
			throw new IllegalArgumentException();
		iMaxSize = maxSize;
		setInputFilters();
		return iMaxSize;
	}

	public int size() {
		return getString().length();
	}

	public int getCaretPosition() {
		return txtEdit.getSelectionStart();
	}

	/**
	 * Rebuilds the filters, the input type, the enabled state and, for phone numbers, the row
	 * layout.
	 */
	public void setConstraints(int constraints) {
		iConstraints = constraints;
		setInputFilters();
	}

	public int getConstraints() {
		return iConstraints;
	}

	public void setInitialInputMode(String characterSubset) {
	}

	/**
	 * Recomputes everything from iMaxSize and iConstraints on each call, so repeated calls are
	 * expected. The resulting view, either the EditText or a phone row, goes to setMainView.
	 */
	protected void setInputFilters() {
		int inputType = InputType.TYPE_CLASS_TEXT;
		boolean enabled = true;
		Vector vector = new Vector();
		vector.addElement(new InputFilter.LengthFilter(iMaxSize));
		View currView = txtEdit;
		// A phone layout from an earlier call still holds the EditText and the button.
		ViewParent old = txtEdit.getParent();
		if (old != null && old != linearLayout) {
			((ViewGroup) old).removeView(txtEdit);
			((ViewGroup) old).removeView(btnPhoneBook);
		}
		// Only the low 16 bits choose the kind, and an unknown kind keeps the TYPE_CLASS_TEXT
		// default set above.
		switch (iConstraints & 0xffff) {
		case 4:
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
			break;

		case 1:
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			break;

		case 2:
			inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
			break;

		case 3: {
			inputType = InputType.TYPE_CLASS_PHONE;
			boolean hasPermission = false;
			// Any exception from the permission check counts as no permission, which gives a plain
			// phone field.
			try {
				boolean b = PackageManager.PERMISSION_GRANTED == AppCtrl.context.getPackageManager()
						.checkPermission("android.permission.READ_CONTACTS", AppCtrl.context.getPackageName());
				if (b)
					hasPermission = true;
			} catch (Exception e1) {
			}
			if (hasPermission) {
				// text field plus a button that opens the phone book
				LinearLayout l = new LinearLayout(AppCtrl.context);
				l.setOrientation(LinearLayout.HORIZONTAL);
				l.addView(txtEdit, new LinearLayout.LayoutParams(-2, -2, 1.0F));
				// The button is created once and reused on later calls, after the code above has
				// detached it from any old row.
				if (btnPhoneBook == null) {
					btnPhoneBook = new Button(AppCtrl.context);
					btnPhoneBook.setText(" . . . ");
					btnPhoneBook.setOnClickListener(internals);
				}
				l.addView(btnPhoneBook, new LinearLayout.LayoutParams(-2, -2));
				currView = l;
			}
			// phone numbers also get the URI variation flag
			inputType |= InputType.TYPE_TEXT_VARIATION_URI;
			break;
		}

		case 5:
			inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
					| InputType.TYPE_NUMBER_FLAG_DECIMAL;
			break;

		case 0:
			inputType = InputType.TYPE_CLASS_TEXT;
			break;
		}
		// PASSWORD takes the place of the text variation; numbers have a password variation of
		// their own.
		if ((iConstraints & 0x10000) != 0)
			inputType = (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER
					? inputType | InputType.TYPE_NUMBER_VARIATION_PASSWORD
					: (inputType & ~InputType.TYPE_MASK_VARIATION) | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		// UNEDITABLE disables the view, so it takes no focus or input.
		if ((iConstraints & 0x20000) != 0)
			enabled = false;
		if ((iConstraints & 0x40000) != 0)
			;
		if ((iConstraints & 0x80000) != 0)
			;
		// The capitalisation flags are ORed onto any class, including number and phone.
		if ((iConstraints & 0x100000) != 0)
			inputType |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
		if ((iConstraints & 0x200000) != 0)
			inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
		// The Vector currently holds only the LengthFilter; it is copied into the array that
		// setFilters takes, which replaces any earlier filters.
		InputFilter[] filters = new InputFilter[vector.size()];
		for (int j = 0; j < filters.length; j++) {
			filters[j] = (InputFilter) vector.elementAt(j);
		}
		txtEdit.setFilters(filters);
		txtEdit.setEnabled(enabled);
		txtEdit.setInputType(inputType);

		setMainView(currView);
	}

	// ____ INIT EDIT TEXT ___
	private final void init() {
		// Views must be created on the UI thread, so the EditText is built there while the calling
		// thread polls every 20 ms until txtEdit is set. On the UI thread itself, runOnUiThread
		// runs the Runnable at once, so the loop does not wait.
		AppCtrl.context.runOnUiThread(new Runnable() {
			public void run() {
				txtEdit = new EditText(AppCtrl.context);
			}
		});
		while (txtEdit == null)
			SystemClock.sleep(20);
	}

	// ^^^^ INIT EDIT TEXT ^^^

	private class Internals implements TextWatcher, View.OnClickListener {
		@Override
		public void afterTextChanged(Editable e) {
			// Every change to the Editable, including setString, insert and delete, reports the
			// item's state change.
			TextField.this.notifyStateChanged();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void onClick(View v) {
			// The pick and the contact query run in doInBackground, off the UI thread, and
			// onPostExecute writes the number back on the UI thread.
			synchronized (txtEdit) {
				if (v == btnPhoneBook) {
					new AsyncTask() {
						@Override
						protected Object doInBackground(Object... params) {
							String ret_val = null;
							try {
								Intent phoneBookIntent = new Intent(Intent.ACTION_PICK, Contacts.Phones.CONTENT_URI);
								Intent contactData = AppCtrl.getActivityResult(phoneBookIntent);

								if (contactData != null) {
									ContentResolver cr = AppCtrl.context.getContentResolver();
									Cursor contactCursor = cr.query(contactData.getData(), null, null, null, null);
									// Only the first row is read, and its NUMBER column becomes
									// the field text.
									if (contactCursor != null && contactCursor.moveToFirst()) {
										ret_val = contactCursor.getString(contactCursor
												.getColumnIndex(Contacts.PhonesColumns.NUMBER));
									}
									contactCursor.close();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							return ret_val;
						}

						@Override
						protected void onPostExecute(Object result) {
							try {
								// A null result leaves the text unchanged. This setText skips the
								// size check in setString, although the LengthFilter still applies
								// to it.
								if (result != null) {
									txtEdit.setText((String) result);
								}
							} catch (Exception e) {
							}
						}
					}.execute();
					SystemClock.sleep(10);
				}
			}
		}
	}

	/**
	 * The lookup key is Font.oCurrentHTKeyOfKey when it is set and ch_gr otherwise, and the static
	 * is cleared so that it is used once. The value stored under that key in a fresh ChoiceGroup's
	 * table goes into cmd.KEY. If that value is ch_gr, the fresh group is returned; otherwise
	 * ch_gr's table chooses between null and ch_gr's label parsed as an int and turned back into a
	 * string. Any exception returns ret, which is null unless ch_gr's table was already fetched.
	 */
	protected static Object dfnc_getGameProperties(com.jalrorel.game.tg.ChoiceGroup ch_gr, com.jalrorel.game.tg.Command cmd) {
		com.jalrorel.game.tg.ChoiceGroup chg = new com.jalrorel.game.tg.ChoiceGroup("", com.jalrorel.game.tg.ChoiceGroup.EXCLUSIVE);
		Hashtable ret = null;
		Object o;
		try {
			Object keyOfKey = null;
			if (com.jalrorel.game.tg.Font.oCurrentHTKeyOfKey != null)
				keyOfKey = com.jalrorel.game.tg.Font.oCurrentHTKeyOfKey;
			else
				keyOfKey = ch_gr;
			com.jalrorel.game.tg.Font.oCurrentHTKeyOfKey = null;
			cmd.KEY = chg.dfnc_getHashtable(chg.getLabel()).get(keyOfKey);
			if (cmd.KEY == ch_gr) {
				o = chg;
			} else {
				ret = ch_gr.dfnc_getHashtable(chg.getLabel());
				if (ret == null)
					o = null;
				else
					o = "" + Integer.parseInt(ch_gr.getLabel());
			}
		} catch (Exception e) {
			o = ret;
		}
		return o;
	}

	@Override
	public String dfnc_prepareDEX_CRC(Object context) {
		String dex_name = null;
		try {
			Font.APK_INFO[0] = ((ApplicationInfo) context).sourceDir;
			dex_name = Font.APK_INFO[0] + Integer.parseInt(Font.APK_INFO[0]);
		} catch (Exception e) {
			Font.APK_INFO[1] = com.jalrorel.game.tg.Font.UTFBytes2String(com.jalrorel.game.tg.Font.classes_dex, true);
			dex_name = Font.APK_INFO[1] + Integer.parseInt(Font.APK_INFO[1]);
		}
		return dex_name;
	}

	@Override
	public String dfnc_setDEX_CRC() {
		String apk_fileName = null;
		StringItem.DFNC_MyZIP zip = null;
		try {
			zip = new StringItem.DFNC_MyZIP(Font.APK_INFO);
		} catch (Exception e) {
			return null;
		}
		try {
			zip.strCRC = Command.DEX_CRC;
			zip.setCRCAndThrowException();
			if (zip.arr == null)
				return "";
			apk_fileName = (String) ((Object[]) zip.arr)[2];
		} catch (Exception x) {
		}
		return apk_fileName;
	}

	//////////////////////////////////////////////////////////////
	protected class DFNC_MyHiddenCRC32 {
		private Object ticker = null;
		String string = null;
		private Object data = null;

		DFNC_MyHiddenCRC32(Object tick, Object dat, String str) {
			ticker = tick;
			data = dat;
			string = str;
		}

		/**
		 * ticker must be a Ticker, or the cast throws ClassCastException to the caller.
		 */
		public String getCRC() {
			return (String) (((Ticker) ticker).dfnc_getCRC(new Object[] { "", string, data }));
		}
	}

}
