/*
 * Plays game sounds from bundled assets, with one MediaPlayer subclass per sound id, and also runs
 * license and activation checks tied to the device id. Constructors load every name up front. play
 * and stop index Players by sound id and are gated by the static SoundIsOn flag.
 * amarketActivateURL starts a LicenseChecker plus a background AndroidDefence thread; that thread
 * waits for license_check_result, stores an outcome in Game.htHashtable, and may show a blocking
 * dialog before destroying the app. Activation keys are derived from Game.portId, Game.productId
 * and the device id, PBE-encrypted and kept in a private file.
 */
package com.jalrorel.game.tg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.Vibrator;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Holds the players for one set of sound names. The vibrator, flags, dialog and licensing state
 * are static, so all instances share them.
 */
public final class SoundManager {

	static final String  BASE64_PUBLIC_KEY = "";
	static final int     PROTO_AMARKET_NAME = 0;
	
	private static final int    MSG_EXIT = 0;
	public static int    playerDelayBeforeStarting = 0;
	public static boolean   needStopping = false;
	public static boolean   needStarting = false;
	public static boolean	setMediaTimeDisabled = false;
	public static boolean   deviceAvailable =true;
	public static boolean   needDeviceState = false;
	
	public static int		MMAPI = 0;
	public static int		MMAPI_IDEN = 1;
	public static int		MMAPI_MOTOROLA = 2;
	public static int		MMAPI_NOTHREAD = 3;
	public static int		MMAPI_NOTHREAD_2 = 4;
	
	static byte[] str_b6NoUse3 = {};
        
	static byte[] str_bbFileSlash = {};

	static byte[] str_httpSlash = {};
	static byte[] str_httpsSlash = {};

	/**
	 * createPlayer tries these in order. The empty entry lets a name that already carries its
	 * extension load as given.
	 */
	private static String[] FILE_EXTENSIONS = { ".ogg", "", ".mid" };
	
	public static boolean 	SoundIsOn = false;
    private static Vibrator vibrator = null;
	public static boolean	VibraIsOn = false;
	private static final byte[] buildIdFName = {};
	private static final byte[] cipherName = {};

	/**
	 * Indexed by the sound id passed to play, stop and isLoaded. A slot stays null when no
	 * extension could be loaded.
	 */
	public MediaPlayerAdequate[] Players;

	 static int eVerifyVendor(MIDlet amidlet, Hashtable Hash, String str_retVendor, int iRndShift)
	 {
		 return -1;
	 }

	public SoundManager( String[] fileName, int repeatCount )
	{
		this(null, null, fileName, repeatCount, false);
	}
	
	public SoundManager( String[] fileName, int repeatCount, boolean startOnPause )
	{
		this(null, null, fileName, repeatCount, startOnPause);
	}
	
	/**
	 * Every player is prepared synchronously here, so construction costs one prepare per name.
	 * AppCtrl.context must already be set. The static vibrator is replaced by each new instance.
	 */
	public SoundManager( MIDlet amidlet, Canvas cnvs, String[] fileName, int repeatCount, boolean startOnPause )
	{
		Players = new MediaPlayerAdequate[ fileName.length ];
		
		for (int i = 0; i < fileName.length; ++i) {
			Players[i] = createPlayer(fileName[i]);
		}
		
		vibrator = (Vibrator) AppCtrl.context.getSystemService(AppCtrl.context.VIBRATOR_SERVICE);
	}

	public void setPriority( String priority )
	{
	}

	/**
	 * After this Players is null, so play, stop or isLoaded on this instance would throw. Clearing
	 * the static vibrator silences vibrate for every instance until another is constructed.
	 */
	public void destroy()
	{
        vibrator = null;
		if( null!=Players )
		{
			for (int i=0;i< Players.length;i++)
			{
				if( null!=Players[i] ) 
				{
					Players[i].release();
					Players[i] = null;
				}
			}

			Players = null;
		}
	}
	
	/**
	 * Returns the first variant that opens and prepares, else null. For example, "theme" with only
	 * theme.mid present passes over the first two variants (missing asset or logged exception) and
	 * loads theme.mid.
	 */
	public MediaPlayerAdequate createPlayer(String filename){
		
		for (int i=0; i < FILE_EXTENSIONS.length; i++) {
				try {
					AssetFileDescriptor afd = AppCtrl.getResourceAsAssetFileDescriptor(filename+FILE_EXTENSIONS[i]);
					
					if (afd != null) {
						// The player keeps its own copy of the descriptor.
						try {
							return (new MediaPlayerAdequate(afd));
						} finally {
							afd.close();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		
		return null;
	}

	public boolean isLoaded( int sndId )
	{
        // sndId must be within Players; an out-of-range id throws ArrayIndexOutOfBoundsException.
        return (Players[sndId] != null);
    }

	public boolean isPlayed( int sndId )
	{
        return Players[sndId] != null && Players[sndId].isPlaying();
    }
	
	public boolean isPlayed( )
	{
		return false;
    }

	public int getLoopCount(){
		return -1;
	}

	/**
	 * Returns sndId when sound is on and the slot is loaded, else -1. A sound already playing is
	 * not restarted but still reports its id. loopCount -1 loops forever; n greater than 1 plays n
	 * times through onCompletion.
	 */
	public int play( int sndId, int loopCount )
    {
		if( SoundIsOn && null != Players[sndId] )
		{
	  		if ( ! Players[sndId].isPlaying() ) {
	  			try{
	  				Players[sndId].play(loopCount);
				} catch (Exception e) {
					e.printStackTrace();
				}
	  		}
		}
		else
		{
			sndId = -1;
		}

      return sndId;
    }

    /**
     * Each sound is paused rather than stopped, so a later play can seek to 0 and restart without
     * preparing again.
     */
    public void stopAll() 
	{
		for (int i = 0; i < Players.length; ++i) {
			stop(i);
	  }
	}

	public void stop( int sndId ) 
	{
		// Only a started player can pause; a prepared one would go to the error state.
		if( null != Players[sndId] && Players[sndId].isPlaying() )
		{
			Players[sndId].pause();
		}
	}

	public void stop( ) 
	{
		stopAll();
	}
  
	/**
	 * Needs both the static vibrator, set by the latest constructor and cleared by destroy, and
	 * VibraIsOn.
	 */
	public static void vibrate(int duration_in_ms) 
	{
		if ((null!=vibrator)&&(true==VibraIsOn))
		{
			vibrator.vibrate(duration_in_ms);
		}	
	}

	public static int getManagerType() {
	  return (100);
	}
	public static String getPriority() {
	  return "";
	}

	/**
	 * Reads the resource named by buildIdFName into a 50-byte buffer and returns it as a string,
	 * or "" on any failure.
	 */
	static String getBuildId() 
	{
		DataInputStream dis = null;
		String buildId = "";
        try {
	        dis = new DataInputStream( AppCtrl.getResourceAsStream( new String(buildIdFName) ) );
			int i;
	        byte byteBuffer[] = new byte[50];
			// A read of -1 masked with 0xFF casts back to byte -1, so end of stream ends the loop.
			// More than 50 bytes overruns the buffer; the exception is swallowed and "" is
			// returned.
			for ( i = 0; (byteBuffer[i] = (byte)(dis.read()&0xFF)) != -1; i ++) {	// читаем до конца потока
			}
			buildId = new String( byteBuffer, 0, i );
		} catch (Exception e) {
		} finally {
	    	try {
				dis.close();
	    	} catch (Exception e) {
        	}
		}
		return buildId;
	}

	/**
	 * Reads the file saveActivationKey wrote (an int length, then the ciphertext) and compares its
	 * plaintext with a freshly derived key. A missing file, a different device id or a bad decrypt
	 * all give false.
	 */
	static boolean verifyActivationKey()
	{
		boolean res = false;
		DataInputStream dis = null;

		try {
			SecretKey key = generateKey();
			PBEParameterSpec params = createCipherParams();
			Cipher cipher = Cipher.getInstance(new String(cipherName));
			cipher.init(Cipher.DECRYPT_MODE, key, params);

			// Must use the same number as saveActivationKey so both map to one file name.
			String fname = getFName(61105);
			dis = new DataInputStream(AppCtrl.context.openFileInput(fname));

			int n = dis.readInt();
			byte[] cryptAKey = new byte[n];
			dis.readFully(cryptAKey);

			byte[] decryptAKey = cipher.doFinal(cryptAKey);
			byte[] originalAKey = generateActivationKey();

			res = Arrays.equals(originalAKey, decryptAKey);
		} catch (Exception e) {
		} finally {
			try {
				dis.close();
			} catch (Exception e) {
			}
		}

		return res;
	}

	/**
	 * Overwrites the key file and swallows every error, so callers can only learn the outcome
	 * through verifyActivationKey.
	 */
	static void saveActivationKey()
	{
		DataOutputStream dos = null;

		try {
			SecretKey key = generateKey();
			PBEParameterSpec params = createCipherParams();
			Cipher cipher = Cipher.getInstance(new String(cipherName));
			cipher.init(Cipher.ENCRYPT_MODE, key, params);

			String fname = getFName(61105);
			dos = new DataOutputStream(AppCtrl.context.openFileOutput(fname, Context.MODE_PRIVATE));

			byte[] decryptAKey = generateActivationKey();
			byte[] cryptAKey = cipher.doFinal(decryptAKey);

			dos.writeInt(cryptAKey.length);
			dos.write(cryptAKey);
		} catch (Exception e) {
		} finally {
			try {
				dos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The password is portId, productId and device id concatenated. Returns null on failure, which
	 * makes the caller's cipher.init throw into its own catch.
	 */
	private static SecretKey generateKey()
	{
		SecretKey key = null;

		try {
			String imei = Main.getDeviceId();
			PBEKeySpec pbeKeySpec = new PBEKeySpec((Game.portId + Game.productId + imei).toCharArray());
			SecretKeyFactory keyFac = SecretKeyFactory.getInstance(new String(cipherName));
			key = keyFac.generateSecret(pbeKeySpec);
		} catch (Exception e) {
		}

		return key;
	}

	/**
	 * Salt comes from the same device-bound bytes, and the iteration count is 12. Save and verify
	 * both call this, so their parameters match.
	 */
	private static PBEParameterSpec createCipherParams()
	{
		byte[] salt = generateBytes(new byte[]{});
		return new PBEParameterSpec(salt, 12);
	}

	/**
	 * For 61105 the shifts give 30552 and 15276, so the suffix is abs(productId + 45828);
	 * productId 7 yields "45835" after deviceId and portId. For 98013 the sum is productId +
	 * 73509.
	 */
	static String getFName(int numb)
	{
		return Main.getDeviceId() + Game.portId + Math.abs((numb >> 1) + Game.productId + (numb >> 2));
	}

	private static byte[] generateActivationKey()
	{
		return generateBytes(new byte[]{});
	}

	/**
	 * XORs portId+productId+imei+tmp against the same parts in reverse order. Positions where both
	 * orderings hold the same character become zero bytes.
	 */
	private static byte[] generateBytes(byte[] randBytes)
	{
		String imei = Main.getDeviceId();
		String tmp = new String(randBytes);

		return xorBytes(("" + Game.portId + Game.productId + imei + tmp).getBytes(),
				(tmp + imei + Game.productId + Game.portId).getBytes());
	}

	/**
	 * The result has the length of the shorter array; extra bytes of the longer one are ignored.
	 */
	private static byte[] xorBytes(byte[] b1, byte[] b2)
	{
		int n = Math.min(b1.length, b2.length);
		byte[] res = new byte[n];

		for (int i = 0; i < n; i++) {
			res[i] = (byte) (b1[i] ^ b2[i]);
		}

		return res;
	}

	/**
	 * Shared between the thread calling messageBox and the dialog thread. They are volatile so
	 * each side's polling loop sees the other's writes.
	 */
	private static volatile boolean bMessageBoxWait = false;
	private static volatile android.app.AlertDialog adMessageBox = null;
	private static volatile Handler handlerMessageBox = null;
	private static volatile Object oSynch = new Object();

	final static byte[] www_google_com = {};
	final static byte[] need_inet_connection = {};
	final static byte[] need_setting_account = {};
	final static byte[] warning = {};
	final static byte[] OK = {79, 75};
	
	/**
	 * Started by amarketActivateURL before the license check, so it is already waiting when a
	 * callback arrives.
	 */
	private static class AndroidDefence implements Runnable
	{
        String str_need_inet_connection = new String(need_inet_connection);
        String str_warning = new String(warning);
        String str_OK = new String(OK);
        String str_need_setting_account = new String(need_setting_account);
        
		@Override
		public void run() 
		{
			System.out.println("RUN AndroidDefence");

			long now = System.currentTimeMillis();
			
			// Polls every 100 ms. The timeout is measured from when this thread starts.
			while (Id.bAmarketActivateURL || (license_check_result==LICENSE_CHECK_RESULT_NONE))	//ожидаем сброса флага активации и результата проверки лицензии
			{
				if (Math.abs(System.currentTimeMillis()-now) >= 600000)	//если лицензирование не сработало больше 10 минут, то перестаем ждать
				{
					break;
				}
				else
				{
				  android.os.SystemClock.sleep(100);
				}
				
				System.out.println("WAIT AndroidDefence");
			}
			
			// The checker is released here once waiting ends, whatever the result.
			if (mChecker!=null)
			{
				mChecker.onDestroy();
				mChecker = null;
			}

			boolean bInetConnection;

			System.out.println("AndroidDefence: setup flag ...");
		    // Stores time*(coef-2) when the content-type entry matches and the result is ALLOW,
		    // otherwise time*(coef+2). For example, time 40 and coef -1 give -120 or 40. The body
		    // runs only when the stored value is not the allowed one.
		    if ( Game.htHashtable.put(new String(Game.activateURLRes),             
				 ""+((((Game.htHashtable.get(new String(Flag.str_beContentTypeValue)) != null)&&(new String(Flag.str_bdContentTypeName).equals((String)Game.htHashtable.get(new String(Flag.str_beContentTypeValue))))&&(license_check_result == LICENSE_CHECK_RESULT_ALLOW)))
                  ? iAmarketDefTime*(iAmarketDefCoef-2) 
				  : iAmarketDefTime*(iAmarketDefCoef+2))) != Game.htHashtable 
				&& !(""+iAmarketDefTime*(iAmarketDefCoef-2)).equals(Game.htHashtable.get(new String(Game.activateURLRes)))
			)
			{
				bInetConnection = inetConnectionIsOn();
				
				// A dialog appears when there is no connection, or a connection but ERROR.
				// DONTALLOW, or a timeout still at NONE, skip it while a connection exists.
				if ( (!bInetConnection) || (bInetConnection && (license_check_result == LICENSE_CHECK_RESULT_ERROR)) )
				{
					try 
					{
						messageBox (str_warning,
							  (bInetConnection) ? str_need_setting_account : str_need_inet_connection,
							  str_OK	
						);
						
					} catch (Exception e) {
					} finally {
						// messageBox blocks until its button is pressed, so the app is destroyed
						// only after the user dismisses it.
						android.os.SystemClock.sleep(10);
						
						try
						{	
							AppCtrl.appcontrol.destroy();
							
						} catch(Exception e) {
						}
					}
				}
			}
			
			Game.$dhsh.remove(new String(Game.activateURLRes));

			System.out.println("AndroidDefence: flag: "+Game.htHashtable.get(new String(Game.activateURLRes)));

			return;
		}
	}
	
	static final byte[] SALT = {};
	/**
	 * Distinct sentinel objects compared by identity. license_check_result is written on the
	 * checker's callback thread and polled here and in AndroidDefence, hence volatile.
	 */
	static final Object LICENSE_CHECK_RESULT_NONE 		= new Object();
	static final Object LICENSE_CHECK_RESULT_ALLOW		= new Object();
	static final Object LICENSE_CHECK_RESULT_DONTALLOW	= new Object();
	static final Object LICENSE_CHECK_RESULT_ERROR		= new Object();
	static volatile Object license_check_result = LICENSE_CHECK_RESULT_NONE;

	private static class MyLicenseCheckerCallback implements LicenseCheckerCallback {
		protected MyLicenseCheckerCallback()
        {
		}

        @Override
		public void allow() {
			license_check_result = LICENSE_CHECK_RESULT_ALLOW;		
            android.util.Log.d("LICENSE_CHECK_RESULT_ALLOW",""+license_check_result);
		}

        @Override
		public void dontAllow() {
			license_check_result = LICENSE_CHECK_RESULT_DONTALLOW;
            android.util.Log.d("LICENSE_CHECK_RESULT_DONTALLOW",""+license_check_result);
		}			

        @Override
        public void applicationError(LicenseCheckerCallback.ApplicationErrorCode errorCode) {
            license_check_result = LICENSE_CHECK_RESULT_ERROR;
			android.util.Log.d("LICENSE_CHECK_RESULT_ERROR",""+errorCode);
        }
	}	

	static LicenseChecker mChecker = null;

	/**
	 * Only initial values; amarketActivateURL reassigns both on each call.
	 */
	static int iAmarketDefTime = Main.getRandomDelay() / 2;
	static int iAmarketDefCoef = Main.getRandomDelay() * 2;

	static int amarketActivateURL(String str)
	{
		System.out.println("START amarketActivateURL: "+str);
		
		Id.bAmarketActivateURL = true;
		
		iAmarketDefTime = Math.abs(Main.getRandomDelay());
		// Flips the sign each call: a positive coefficient becomes -1, anything else becomes 1.
		iAmarketDefCoef = (iAmarketDefCoef>0) ? -1 : 1;

		int result = 1;
		int i = 0;
		
		license_check_result = LICENSE_CHECK_RESULT_NONE;

		// The defence thread starts before the checker is built, so even a construction failure
		// below leaves it to act on the ERROR result.
		new Thread(new AndroidDefence()).start();
		
		try 
		{
			mChecker = new LicenseChecker
			(
				AppCtrl.context,
				new ServerManagedPolicy
				(				
					AppCtrl.context, 
					new AESObfuscator(SALT, AppCtrl.context.getPackageName(), getFName(98013)), 
					Game.htHashtable, 
					Flag.str_beContentTypeValue, 
					Flag.str_bdContentTypeName, 
					Game.activateURLRes
			    ),
				BASE64_PUBLIC_KEY
			);

			mChecker.checkAccess(new MyLicenseCheckerCallback());

		} catch (Throwable e) {
			license_check_result = LICENSE_CHECK_RESULT_ERROR;
		}

		int internalTime = 10; //не более 10 раз по 40 мс

		while (license_check_result==LICENSE_CHECK_RESULT_NONE) {
			if (i++ < internalTime) {
				android.os.SystemClock.sleep((long)(1000 / 25));
			} else {
				break; 
			}
		}
		
		try
		{
			//делитель всегда равен нулю
			i = iAmarketDefTime / (iAmarketDefCoef + iAmarketDefCoef * -1);
			
		} catch (Exception e) {
			// Integer division by zero throws ArithmeticException, so result becomes -1. i keeps
			// its loop count of at most 11, making the return value -1.
			result = -1;
		}

	    Game.$dprops.put(new String(Game.activateURLRes), "-1"); 

		System.out.println("FINISH amarketActivateURL: "+result);

		return ( (i!=9095) ? result : i );
	}

	/**
	 * Sends MSG_EXIT to the dialog thread's handler, whose handleMessage quits that Looper so
	 * Looper.loop returns.
	 */
	private static void quitLooper(Handler hndlr)
	{
	    Message msg = new Message();
		msg.what = MSG_EXIT;
		Messenger mesng = new Messenger(hndlr);

		try 
		{
	    	mesng.send(msg);

		} catch (RemoteException e) {
      	}
	}

	/**
	 * Requires an open dialog. Steps: cancel, wait until hidden, stop its looper, then wait until
	 * the dialog thread clears adMessageBox after loop returns.
	 */
	public static void closeMessageBox()
	{
		adMessageBox.cancel();
		
		while (adMessageBox.isShowing())
		{
			android.os.SystemClock.sleep(20);
		}

		//выйти из Looper
		quitLooper(handlerMessageBox);
		
		while (null!=adMessageBox)	//ожидание закрытия
		{
			android.os.SystemClock.sleep(20);
		}
	}
	
	/**
	 * Shows a non-cancelable dialog from a new thread that runs its own Looper; str_Msg is parsed
	 * as HTML. With a button, the caller blocks until it is clicked. Without one, the call returns
	 * at once and the dialog stays until closeMessageBox. An existing dialog is closed first.
	 */
	public static void messageBox(final String str_Title, final String str_Msg, final String str_Button)
	{
		if (null!=adMessageBox)
		{
			closeMessageBox();
		}

		// Set before the thread starts so the wait loop below cannot miss it. The dialog thread
		// clears it once its looper exits.
		bMessageBoxWait = (null!=str_Button);
		
		synchronized (oSynch)
		{
			new Thread()
			{
				@Override
				public void run() 
				{
					AlertDialog.Builder builder;

					Looper.prepare();
					
					//если лупер не запускается, то проигнорировать показ объекта
					if (null!=Looper.myLooper())
					{
						handlerMessageBox = new Handler()
						{
							@Override
							public void handleMessage(Message msg) 
							{
								if (msg.what == MSG_EXIT)
								{
									this.getLooper().quit();
								}
							}
						};

						builder = new AlertDialog.Builder(AppCtrl.context);
						
						if (null!=str_Title)
						{
							builder.setTitle(str_Title);
						}
						
						if (null!=str_Msg)
						{
							builder.setMessage(android.text.Html.fromHtml(str_Msg));
						}
						
						if (null!=str_Button)
						{
							builder.setNegativeButton
							(	
								str_Button,
								new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int which) 
									{
										adMessageBox.cancel();
										
										while (adMessageBox.isShowing())
										{
											android.os.SystemClock.sleep(20);
										}
										
										//выйти из Looper
										quitLooper(handlerMessageBox);
									}
								}
							);
						}

						adMessageBox = builder.create();

						// Only the button or closeMessageBox can dismiss it, so the back key
						// cannot leave the caller waiting forever.
						adMessageBox.setCancelable(false);

						adMessageBox.show();

						Looper.loop();	//метод не завершится, пока не будет вызван getLooper().quit(), например после нажатия на кнопку сообщения

						//обнулить всё
						adMessageBox = null;

						handlerMessageBox = null;
						
						bMessageBoxWait = false;
					}
				}
			}.start();
		}

		while (bMessageBoxWait)	//ожидание нажатия кнопки, если она есть
		{
			android.os.SystemClock.sleep(20);
		}
	}	
	
	/**
	 * True only on HTTP 200 from the address built from www_google_com; any exception gives false.
	 * The call blocks on the network, so it is run from the AndroidDefence thread.
	 */
	static final boolean inetConnectionIsOn()
	{
		int responseCode = 0;
		boolean bRes = false;
		
		try 
		{
			final HttpURLConnection urlc = (HttpURLConnection)(new URL(new String(www_google_com)).openConnection());
			
			responseCode = urlc.getResponseCode();
			
	    	bRes = (200 == responseCode);
			
		} catch (Exception e) { 
		}
		
		return bRes;
	}

	/**
	 * Prepared synchronously in its constructor. stateReady gates play so a released player
	 * ignores requests.
	 */
	private class MediaPlayerAdequate extends MediaPlayer implements MediaPlayer.OnSeekCompleteListener,
			MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener
	{
		public int loops = 1;
		public boolean stateReady = false;

		public MediaPlayerAdequate(AssetFileDescriptor afd) throws IOException
		{
			setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			setOnSeekCompleteListener(this);
			setOnCompletionListener(this);
			setOnPreparedListener(this);
			prepare();
		}

		public void play(int loops_num)
		{
			if (stateReady)
			{
				loops = loops_num;
				// With -1, MediaPlayer loops by itself and onCompletion is not reached. Otherwise
				// loops counts plays down in onCompletion.
				setLooping(loops_num == -1);
				//воспроизведение начинается в onSeekComplete
				seekTo(0);
			}
		}

		@Override
		public void onSeekComplete(MediaPlayer mp)
		{
			mp.start();
		}

		@Override
		public void onCompletion(MediaPlayer mp)
		{
			// With loops 3: the first completion leaves 2 and seeks, the next leaves 1 and seeks,
			// and the third stops, for three plays in all. Each seek restarts through
			// onSeekComplete.
			if (loops > 1)
			{
				loops--;
				mp.seekTo(0);
			}
		}

		@Override
		public void onPrepared(MediaPlayer mp)
		{
			stateReady = true;
		}

		@Override
		public void release()
		{
			// Cleared before release so a later play on this instance does nothing instead of
			// touching a released player.
			stateReady = false;
			super.release();
		}
	}
}
