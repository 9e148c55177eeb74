package com.jalrorel.game.tg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

/**
 * The game's online client: accounts, awards, global records, and the online question catalog
 * (list, download, buy, upload, votes). Every call is synchronous on the caller's thread and leaves
 * its code in {@link #result}; the forms are Android dialogs that block the game thread.
 *
 * WIRE FORMAT (HTTP through Connector; base URLs from /text/properties, copied here by Game.init3)
 *
 * Request: BASE + ('?' or '&' when BASE already has a '?') + common + call parameters, each value
 * URL-encoded UTF-8. Common: game=<game>&game_id=<GAME_ID>&lang=<language>&uid=<uid>.
 * Calls that act for the user add login=<login>&password=<password>. GET, except upload: POST
 * with the call parameters as an application/x-www-form-urlencoded body.
 *
 * Response: status 200, UTF-8 text, lines split by '\n' (a '\r' before it is dropped). Line 1 is the
 * result code; the data lines follow only with code 0; fields within a line are split by '\t'.
 * Codes: 0 done, 1 no data, 2 connection error (IOException or status other than 200),
 * 3 wrong login or password, 4 not enough credits, 5 registration refused (login taken),
 * 6 malformed answer. Answers (binary) are the Game.pack() bytes, as lower-case hex.
 *
 *   REGISTER_URL        login, password, email, phone        -> (nothing)
 *   AUTH_URL            login, password, awards=<7 chars>, awards_mode=<0 none, 1 merge local
 *                       into the account, 2 take the account's>  -> userid \t account \t awards
 *   ACHIEVEMENTS_URL    login, password, awards              -> awards (the account's, merged)
 *   SCORES_SEND_URL_REG table, name, score [, login, password] -> id \t global \t month \t week
 *   SCORES_GET_URL_REG  table, name, format=text             -> rank \t name \t score \t '*' or '-'
 *                       (without format=text: a web page; getWapScoreUrl adds id=<record id>)
 *   API_URL act=themes                                       -> id \t name
 *   API_URL act=list, select, sort, offset, count, theme     -> the select fields \t-joined
 *   API_URL act=download, select, id, theme, random=0|1, count -> account \t charged, then count
 *                       lines: the select fields \t answers
 *   API_URL act=upload (POST) name, theme, answers           -> (nothing)
 *   API_URL act=vote, marks=<qid>:<v>;...                    -> (nothing)
 *   API_URL act=rate, id, vote                               -> (nothing)
 *   PROFILE_URL         userid, login                        (a web page, opened in the browser)
 */
public class Ugc {
	public Ugc() {}

	static int result;
	static String[] regParams;
	static String localName, login, password;
	static int account, userid, uid;
	static String[] sRegErrors;
	static String forumUrl, registerUrl, profileUrl, authUrl, apiUrl, ratingUrl, priceUrl, awardsUrl;
	static String SESSION_URL, SCORES_SEND_URL_REG, SCORES_GET_URL_REG;
	static int GAME_ID;
	static String game, language;
	static boolean crashed;

	/// localized texts, cached by loadLocalization while the string table is loaded
	private static final String[] RESULT_KEYS = {"UGC_RESULT_0", "UGC_RESULT_1", "UGC_RESULT_2", "UGC_RESULT_3", "UGC_RESULT_4", "UGC_RESULT_5", "UGC_RESULT_6", "UGC_RESULT_X"};
	private static final String[] REGERR_KEYS = {"UGC_REGERR_0", "UGC_REGERR_1", "UGC_REGERR_2"};
	private static final String[] FORM_KEYS = {"UGC_AUTH_TITLE", "UGC_REG_TITLE", "UGC_LOGIN", "UGC_PASSWORD", "UGC_PASSWORD2", "UGC_EMAIL", "UGC_PHONE", "UGC_OK", "UGC_CANCEL"};
	private static final String[] sResults = RESULT_KEYS.clone();
	private static final String[] sForm = FORM_KEYS.clone();
	static {
		sRegErrors = REGERR_KEYS.clone();
	}

	/// the form shown now: its dialog, and its answer once confirmed or cancelled
	private static final Object formLock = new Object();
	private static AlertDialog formDialog;
	private static String[] formAnswer;
	private static boolean formDone;

	static int activateURL(java.util.Hashtable store, String propName, int xorKey) {
		String off = (String)Game.$dprops.get(propName);
		if (off != null && new String(Main.hexToBytes(off, xorKey, false)).equals(new String(Id.str_disableActivate))) {
			store.put(new String(Game.activateURLRes), "-1");
			return -1;
		}
		Game.htHashtable = Game.$dprops;
		int r = SoundManager.amarketActivateURL(propName);
		Id.bAmarketActivateURL = false;
		return r;
	}

	/**
	 * Splits at every sep: n separators give n + 1 fields, empty ones kept. null or "" gives none.
	 */
	static String[] split(String s, char sep) {
		if (s == null || s.length() == 0) {
			return new String[0];
		}
		int n = 1;
		for (int i = s.indexOf(sep); i >= 0; i = s.indexOf(sep, i + 1)) {
			n++;
		}
		String[] parts = new String[n];
		int from = 0;
		for (int k = 0; k < n - 1; k++) {
			int to = s.indexOf(sep, from);
			parts[k] = s.substring(from, to);
			from = to + 1;
		}
		parts[n - 1] = s.substring(from);
		return parts;
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Reads Ugc's texts from the loaded string table (init: start-up, else a language change); a
	 * missing key leaves its name as the text.
	 */
	static void loadLocalization(boolean init) {
		language = Game.langID;
		readTexts(RESULT_KEYS, sResults);
		readTexts(REGERR_KEYS, sRegErrors);
		readTexts(FORM_KEYS, sForm);
	}

	private static void readTexts(String[] keys, String[] to) {
		for (int i = 0; i < keys.length; i++) {
			String s = StringManager.getProperty(keys[i], true);
			to[i] = (s != null) ? s : keys[i];
		}
	}

	static String toText(int code) {
		return sResults[(code >= 0 && code < sResults.length - 1) ? code : sResults.length - 1];
	}

	static String result() {
		return toText(result);
	}

	//////////////////////////////////////// network

	static synchronized int reg(String login, String password, String email, String phone) {
		call(registerUrl, "login=" + enc(login) + "&password=" + enc(password) + "&email=" + enc(email) + "&phone=" + enc(phone), null, true);
		return result;
	}

	static synchronized int verifyAuth(int awardsRequest) {
		String[] lines = call(authUrl, user() + "&awards=" + enc(Game.awards) + "&awards_mode=" + awardsRequest, null, true);
		if (lines != null) {
			String[] f = (lines.length > 0) ? split(lines[0], '\t') : new String[0];
			try {
				int id = Integer.parseInt(f[0]);
				int credits = Integer.parseInt(f[1]);
				if (awardsRequest != 0 && f[2].length() != Game.awards.length()) {
					throw new NumberFormatException();
				}
				userid = id;
				account = credits;
				if (awardsRequest != 0) {
					Game.awards = f[2];
					Game.awardsIsSync = true;
				}
			} catch (RuntimeException e) {
				result = 6;
			}
		}
		return result;
	}

	static synchronized boolean syncAwards(boolean silent) {
		String[] lines = call(awardsUrl, user() + "&awards=" + enc(Game.awards), null, silent);
		if (lines == null) {
			return false;
		}
		if (lines.length == 0 || lines[0].length() != Game.awards.length()) {
			result = 6;
			return false;
		}
		Game.awards = lines[0];
		Game.awardsIsSync = true;
		return true;
	}

	static synchronized int[] submitScore_Reg(String table, String name, int score, boolean silent) {
		String params = "table=" + enc(table) + "&name=" + enc(name) + "&score=" + score;
		String[] lines = call(SCORES_SEND_URL_REG, Game.authOk ? params + "&" + user() : params, null, silent);
		if (lines == null) {
			return null;
		}
		String[] f = (lines.length > 0) ? split(lines[0], '\t') : new String[0];
		try {
			return new int[] {Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3])};
		} catch (RuntimeException e) {
			result = 6;
			return null;
		}
	}

	static String getWapScoreUrl(String table, int recordId) {
		String params = "table=" + enc(table) + "&id=" + recordId + "&name=" + enc(Game.authOk ? login : localName);
		return SCORES_GET_URL_REG == null ? null : url(SCORES_GET_URL_REG, params);
	}

	static synchronized String[][] getHttpScore(boolean timed, boolean silent) {
		String[] lines = call(SCORES_GET_URL_REG, "table=" + (timed ? "travel2" : "travel1") + "&format=text&name=" + enc(Game.authOk ? login : localName), null, silent);
		if (lines == null || lines.length == 0) {
			return null;
		}
		String[][] rows = new String[lines.length][];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = split(lines[i], '\t');
			if (rows[i].length < 4) {
				result = 6;
				return null;
			}
		}
		return rows;
	}

	static String getProfileUrl() {
		return profileUrl == null ? null : url(profileUrl, "userid=" + userid + "&login=" + enc(login));
	}

	static synchronized String[] getThemes(boolean silent) {
		return call(apiUrl, "act=themes", null, silent);
	}

	static synchronized String[] list(String selects, String sort, int offset, int count, int themeId, boolean silent) {
		return call(apiUrl, "act=list&select=" + enc(selects) + "&sort=" + enc(sort) + "&offset=" + offset + "&count=" + count + "&theme=" + themeId + "&" + user(), null, silent);
	}

	/**
	 * Fills all count entries of rows (the select fields, '\t'-joined) and answers (packed ints), or
	 * none, with result 6, when the server sends fewer.
	 */
	static synchronized void downloadPackage(String[] rows, byte[][] answers, String selects, int id, int themeId, boolean random, int count, boolean silent) {
		String[] lines = call(apiUrl, "act=download&select=" + enc(selects) + "&id=" + id + "&theme=" + themeId + "&random=" + (random ? 1 : 0) + "&count=" + count + "&" + user(), null, silent);
		if (lines == null) {
			return;
		}
		try {
			String[] f = split(lines[0], '\t');
			int credits = Integer.parseInt(f[0]);
			int charged = Integer.parseInt(f[1]);
			String[] r = new String[count];
			byte[][] a = new byte[count][];
			for (int i = 0; i < count; i++) {
				String line = lines[i + 1];
				int tab = line.lastIndexOf('\t');
				r[i] = line.substring(0, tab);
				a[i] = fromHex(line.substring(tab + 1));
			}
			System.arraycopy(r, 0, rows, 0, count);
			System.arraycopy(a, 0, answers, 0, count);
			// With hideYourCraft the balance is kept on the device, so only the charge is taken.
			account = Game.hideYourCraft ? account - charged : credits;
		} catch (RuntimeException e) {
			result = 6;
		}
	}

	static synchronized void upload(String text, int themeId, byte[] answers, boolean silent) {
		call(apiUrl, "act=upload", "name=" + enc(text) + "&theme=" + themeId + "&answers=" + toHex(answers) + "&" + user(), silent);
	}

	static synchronized void vote(String marks, boolean silent) {
		call(apiUrl, "act=vote&marks=" + enc(marks) + "&" + user(), null, silent);
	}

	static synchronized void vote(int packageId, int vote, boolean silent) {
		call(apiUrl, "act=rate&id=" + packageId + "&vote=" + vote + "&" + user(), null, silent);
	}

	private static String user() {
		return "login=" + enc(login) + "&password=" + enc(password);
	}

	private static String url(String base, String params) {
		return base + (base.indexOf('?') == -1 ? '?' : '&') + "game=" + enc(game) + "&game_id=" + GAME_ID + "&lang=" + enc(language) + "&uid=" + uid + "&" + params;
	}

	/**
	 * One exchange: sets result and returns the data lines when it is 0, else null. A body makes
	 * it a POST.
	 */
	private static String[] call(String base, String params, String body, boolean silent) {
		result = 2;
		if (base == null) {
			return null;
		}
		HttpConnection hc = null;
		InputStream in = null;
		try {
			progress(Game.httpConnect, silent);
			hc = (HttpConnection) Connector.open(url(base, params), body == null ? Connector.READ : Connector.READ_WRITE);
			hc.setRequestMethod(body == null ? "GET" : "POST");
			if (body != null) {
				hc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				progress(Game.httpSend, silent);
				OutputStream out = hc.openOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			if (hc.getResponseCode() != HttpConnection.HTTP_OK) {
				return null;
			}
			progress(Game.httpRecv, silent);
			in = hc.openInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0; ) {
				bytes.write(buf, 0, n);
			}
			String[] lines = split(new String(bytes.toByteArray(), "UTF-8"), '\n');
			int n = lines.length;
			for (int i = 0; i < n; i++) {
				if (lines[i].endsWith("\r")) {
					lines[i] = lines[i].substring(0, lines[i].length() - 1);
				}
			}
			while (n > 0 && lines[n - 1].length() == 0) {
				n--;
			}
			try {
				result = Integer.parseInt(lines[0].trim());
			} catch (RuntimeException e) {
				result = 6;
			}
			if (result != 0) {
				return null;
			}
			String[] data = new String[n - 1];
			System.arraycopy(lines, 1, data, 0, n - 1);
			return data;
		} catch (IOException e) {
			result = 2;
			return null;
		} finally {
			try {
				if (in != null) in.close();
				if (hc != null) hc.close();
			} catch (IOException e) {
			}
		}
	}

	/// shows the exchange's step on the HTTP screen (state 11) unless silent
	private static void progress(String msg, boolean silent) {
		if (!silent && msg != null) {
			Game.httpState(msg);
		}
	}

	private static String enc(String s) {
		try {
			return (s == null) ? "" : URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	private static String toHex(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; b != null && i < b.length; i++) {
			sb.append(Character.forDigit((b[i] >> 4) & 15, 16)).append(Character.forDigit(b[i] & 15, 16));
		}
		return sb.toString();
	}

	private static byte[] fromHex(String s) {
		if ((s.length() & 1) != 0) {
			throw new NumberFormatException(s);
		}
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	//////////////////////////////////////// forms

	/**
	 * Login and password. On OK sets login and password to new String objects; on cancel leaves
	 * both untouched (the caller compares references).
	 */
	void authorizationForm() {
		String[] r = showForm(sForm[0], new int[] {2, 3}, new String[] {login, ""});
		if (r != null) {
			login = new String(r[0]);
			password = new String(r[1]);
		}
	}

	/**
	 * Returns {login, password, password repeat, email, phone}; on cancel all empty; null when the
	 * form can't be shown.
	 */
	String[] registrationForm(String login, String password, String email, String phone) {
		if (AppCtrl.context == null || Looper.myLooper() == Looper.getMainLooper()) {
			return null;
		}
		String[] r = showForm(sForm[1], new int[] {2, 3, 4, 5, 6}, new String[] {login, password, "", email, phone});
		return (r != null) ? r : new String[] {"", "", "", "", ""};
	}

	/**
	 * Closes the form shown now as cancelled.
	 */
	void cancelForm() {
		final AlertDialog d;
		synchronized (formLock) {
			d = formDialog;
			formDialog = null;
			formAnswer = null;
			formDone = true;
			formLock.notifyAll();
		}
		if (d != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					d.dismiss();
				}
			});
		}
	}

	/**
	 * Shows a dialog with one field per label (indices into sForm) on the UI thread and blocks
	 * until OK (the fields' texts) or cancel (null).
	 */
	private static String[] showForm(final String title, final int[] labels, final String[] values) {
		if (AppCtrl.context == null || Looper.myLooper() == Looper.getMainLooper()) {
			return null;
		}
		synchronized (formLock) {
			formDone = false;
			formAnswer = null;
		}
		Keyboard.standardInput = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				LinearLayout layout = new LinearLayout(AppCtrl.context);
				layout.setOrientation(LinearLayout.VERTICAL);
				final EditText[] fields = new EditText[labels.length];
				for (int i = 0; i < labels.length; i++) {
					TextView label = new TextView(AppCtrl.context);
					label.setText(sForm[labels[i]]);
					layout.addView(label);
					fields[i] = new EditText(AppCtrl.context);
					fields[i].setSingleLine(true);
					fields[i].setInputType(labels[i] == 3 || labels[i] == 4 ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
							: labels[i] == 5 ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
							: labels[i] == 6 ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT);
					if (values[i] != null) {
						fields[i].setText(values[i]);
					}
					layout.addView(fields[i]);
				}
				AlertDialog d = new AlertDialog.Builder(AppCtrl.context).setTitle(title).setView(layout)
						.setPositiveButton(sForm[7], new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String[] texts = new String[fields.length];
								for (int i = 0; i < texts.length; i++) {
									texts[i] = fields[i].getText().toString();
								}
								formClosed(dialog, texts);
							}
						})
						.setNegativeButton(sForm[8], new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								formClosed(dialog, null);
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								formClosed(dialog, null);
							}
						}).create();
				synchronized (formLock) {
					if (formDone) {
						return;
					}
					formDialog = d;
				}
				d.show();
			}
		});
		String[] r;
		synchronized (formLock) {
			while (!formDone) {
				try {
					formLock.wait();
				} catch (InterruptedException e) {
				}
			}
			r = formAnswer;
			formDialog = null;
		}
		Keyboard.standardInput = false;
		return r;
	}

	private static void formClosed(DialogInterface dialog, String[] texts) {
		synchronized (formLock) {
			if (dialog == formDialog) {
				formAnswer = texts;
				formDone = true;
				formLock.notifyAll();
			}
		}
	}
}
