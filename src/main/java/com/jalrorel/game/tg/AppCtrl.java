/*
 * Connects an Android Activity to a MIDlet-style game through static fields that hold the one live
 * controller, activity, game object and view. onCreate picks the resource folders from the screen
 * width, sets up the window, and installs a MidletViewCanvas plus a hidden overlay layout. It then
 * starts a thread that waits for the view, loads the game class "Main" from this package by
 * reflection, and raises bStateReady. The lifecycle methods turn into setState and listener calls
 * only after that point. getActivityResult, showActivationForm and messageBox block their caller,
 * polling volatile flags with short sleeps until the UI side answers.
 */
package com.jalrorel.game.tg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class AppCtrl implements Runnable
{

    /**
     * Log tag used by destroy and run.
     */
    private final String DEBUG_TAG                     = "STARTER_CLS";

    /**
     * Message code that quitLooper sends; the activation form and message box handlers quit their
     * Looper when they receive it.
     */
    private static final int MSG_EXIT = 0;


    public static final int         PROTO_AMARKET_NAME = 0;

    /**
     * Request code passed to startActivityForResult; onActivityResult ignores results that carry
     * any other code.
     */
    private static final int        ACTIVITY_RESULT_REQ_CODE = 113;

    /** Global lifecycle flag */
    public static boolean           bStatePause               = false;
    /** Global lifecycle flag */
    public static boolean           bStateReady               = false;

    /**
     * Simple class name that run appends to this package to find the game class.
     */
    private static final String     MIDLET_NAME               = "Main";

    /**
     * Both are set by onCreate from the display width; they stay null until then.
     */
    public static String            ANDROID_CURRENT_GRAPHICS_DIR;
    public static String            ANDROID_CURRENT_BACKS_DIR;
    /**
     * Each constructor overwrites these statics and clear resets them, so only the most recently
     * built controller is reachable.
     */
    public static AppCtrl           appcontrol                = null;
    public static Activity          context                   = null;
    public static MIDlet            midlet                    = null;
    public static MidletView        midletview                = null;
    public static Displayable       currentDisplayable        = null;
    /**
     * Notified by onStart and onPause; every access synchronizes on the Vector itself.
     */
    private static Vector           applicationStatusListeners = new Vector();
    public static Canvas            currentCanvas             = null;

    public static int               iAndroidmarketActivationCounter = 3;

    public static final Canvas                  getCurrentCanvas() { return currentCanvas; }

    /**
     * Assigned in onCreate; getResourceAsStream calls through it, so resources can only be loaded
     * after onCreate.
     */
    private static Font             defenceFont;

    /**
     * Rejects a null activity and resets all shared state, so a new activity starts from a
     * not-ready, not-paused state.
     */
    public AppCtrl(Activity activity)
    {
        if(activity == null)
        {
            throw new RuntimeException("activity == null");
        }
        bStateReady = false;
        bStatePause = false;
        appcontrol = this;
        context = activity;
        midlet = null;
        midletview = null;
        currentDisplayable = null;
        currentCanvas = null;
    }

//###===   BLOCK for resources loading
    public static InputStream getResourceAsStream(String name)
    {
      String realPath;

      // Asset paths are relative, so a leading slash is dropped, e.g. "/img/a.png" becomes
      // "img/a.png"; an empty name throws here, before the try block.
      if (name.charAt(0) == '/') {
        realPath = name.substring(1);
      } else {
        realPath = name;
      }
      InputStream res = null;
      // The check receives the name as given, with any slash, while loading uses the stripped
      // path.
      boolean bResourceXsored = defenceFont.dfnc_isResourceXored(name, null);
      // Any loading failure is printed and swallowed, so callers get null for a missing resource.
      try{
        if (bResourceXsored)
          res = AndroidCanvas.getSecureResource(realPath, bResourceXsored);
        else
            res = context.getAssets().open(realPath);
      }catch(Exception e){
        e.printStackTrace();
      }

      return res;
    }


    public static AssetFileDescriptor getResourceAsAssetFileDescriptor(String name) {
        AssetFileDescriptor res = null;
        try{
            // Same slash stripping as above; openFd fails for compressed assets, and any failure
            // returns null with nothing logged.
            String s = name.charAt(0) == '/' ? name.substring(1) : name;
            res = context.getAssets().openFd(s);
        }catch(Exception e){
        }
        return res;
    }
//###===

    public void destroy()
    {
        // Clears shared state, then finishes the activity with RESULT_OK; context is nulled only
        // at the end because finish needs it. Unlike onDestroy, this does not call destroyApp on
        // the game.
        Log.i(DEBUG_TAG, "destroy()");
        clear();

        context.setResult(Activity.RESULT_OK);
        context.finish();

        context = null;
    }

    /**
     * Leaves context set, so destroy can still use it after this call; the view is destroyed
     * before its reference is dropped.
     */
    private void clear()
    {
        bStateReady = false;
        appcontrol = null;
        midlet = null;
        if(midletview != null)
        {
            midletview.destroy();
            midletview = null;
        }
        currentDisplayable = null;
        currentCanvas = null;
    }

    /**
     * Hidden overlay built by initAddLayout; the getter synchronizes on the AppCtrl class.
     */
    private static LinearLayout addLayout = null;

    public static final synchronized  LinearLayout                getAddLayout() { return addLayout; }
    private void                                            initAddLayout()
    {
        // Added with addContentView after setContentView, so it stacks over the game view while
        // remaining GONE.
        addLayout = new LinearLayout(AppCtrl.context);
        addLayout.setVisibility(View.GONE);
        context.addContentView(addLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,  RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    public void onCreate()
    {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Widths below 320 use the first pair, 320 to 479 the second, and 480 or more the third;
        // e.g. a 320-pixel-wide screen gets "res_4big" and "_320x".
        if (dm.widthPixels < 320)
        {
            ANDROID_CURRENT_GRAPHICS_DIR = "res_3medium";
            ANDROID_CURRENT_BACKS_DIR = "_240x";
        } else
        {
            if (dm.widthPixels < 480)
            {
                ANDROID_CURRENT_GRAPHICS_DIR = "res_4big";
                ANDROID_CURRENT_BACKS_DIR = "_320x";
            } else
            {
                ANDROID_CURRENT_GRAPHICS_DIR = "res_6nokia5800";
                ANDROID_CURRENT_BACKS_DIR = "_480x";
            }
        }

        // requestWindowFeature must come before setContentView, or Android throws.
        context.requestWindowFeature(Window.FEATURE_NO_TITLE);
        context.requestWindowFeature(Window.FEATURE_PROGRESS);

        defenceFont = Font.getDefaultFont();

        int window_flags = 0;
        window_flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window_flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        if (window_flags != 0) {
            // Passing the same value as mask and flags turns on exactly fullscreen and
            // keep-screen-on.
            context.getWindow().setFlags(window_flags, window_flags);
        }
        // The view must exist before the thread starts, because run reads midletview.bStateReady
        // right away.
        midletview = new MidletViewCanvas(context);
        context.setContentView(midletview);

        initAddLayout();

        //  sms setup
        try {
            // Stores the network operator code as a system property; any exception is ignored, so
            // startup goes on without it.
            TelephonyManager m = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if (m!=null)
            {
                System.setProperty("wireless.messaging.sms.smsc", m.getNetworkOperator());

            }
        } catch (Exception e)
        {
        }

        // Runs run on a separate thread so loading the game does not hold up onCreate.
        Thread thread = new Thread(this);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    /**
     * destroyApp is called before clear, because clear drops the midlet reference; System.exit
     * then ends the whole process.
     */
    public void onDestroy()
    {
        bStateReady = false;
        if(midlet != null)
        {
            midlet.destroyApp(true);
        }

        clear();
        System.exit(0);
    }

    public void onStart()
    {
        // Calls that come before run has finished loading are dropped; run sets state 1 itself
        // when loading completes.
        if(bStateReady && midlet != null)
        {
            midlet.setState(1);
            bStatePause = false;
             callApplicationStatusListeners(true);
        }
    }

    public void onResume()
    {
        // A start followed by a resume therefore calls setState(1) and notifies listeners twice.
        onStart();
    }


    public void onStop()
    {
        // A pause followed by a stop therefore sends onStop to listeners twice.
        onPause();
    }

    public void onPause()
    {
        if(bStateReady && midlet != null)
        {
            midlet.setState(2);
            bStatePause = true;
            callApplicationStatusListeners(false);
        }
    }

    /**
     * The lock makes getActivityResult callers wait in turn; the volatile fields carry the result
     * from onActivityResult to the waiting thread.
     */
    private static final Object ACTIVITY_RESULT_SYNCH = new Object();
    private static volatile Intent intentActivityResult = null;
    private static volatile boolean bActivityResultWait = false;

    /**
     * Stores a result only while a request is waiting and the code matches; a non-OK result gives
     * null. The wait flag is cleared last, so the waiter reads the result only after it is
     * written.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      if(bActivityResultWait)
        if(requestCode == ACTIVITY_RESULT_REQ_CODE) {
          if(resultCode == context.RESULT_OK) {
            intentActivityResult = data;
          } else {
            intentActivityResult = null;
          }
          bActivityResultWait = false;
        }
    }

    
    /** Public interface to control recreate Starter
     */
    private boolean bDemoVersionEqualsCalled = false;
    /**
     * The first call with an empty Hashtable returns the identity comparison, which is false
     * because obj is not this, and sets the flag. Every other call, including a null or
     * non-Hashtable argument whose exception is caught, polls every 40 ms until midlet is set and
     * then returns midlet.equals(obj).
     */
    @Override
    public boolean equals(Object obj) {
        try {
            boolean bDemoEquali = ((Hashtable) obj).size() == 0;
            if (!bDemoVersionEqualsCalled && bDemoEquali) {
                bDemoVersionEqualsCalled = true;
                return super.equals(obj);
            }
        } catch (Exception ex) {

        }
        while (midlet == null) {
            SystemClock.sleep(40);
        }
        return midlet.equals(obj);
    }

    /** Waits for the view, then creates and activates the main MIDlet */
    @Override
    public void run() {
        // Polls every 200 ms until the view reports ready.
        while (!midletview.bStateReady) {
            try {
                Thread.sleep(200);
            } catch (Exception ex) {
            }
        }
        gc();
        // Locking on this keeps two run calls from both creating a game object; a second call
        // reuses the existing midlet.
        synchronized (this) {
            if (midlet == null) {
                MIDlet mdl;
                try {
                    // The class name is built from this package, e.g.
                    // "com.jalrorel.game.tg.Main". That class needs a public no-arg constructor.
                    String strFullMidletName = AppCtrl.class.getPackage().getName() + "." + MIDLET_NAME;
                    Log.i(DEBUG_TAG, "Starting " + strFullMidletName + "...");
                    Class<?> m = Class.forName(strFullMidletName);
                    mdl = (MIDlet) m.newInstance();
                    StringItem.REF_CONF_XORED_RESOURCES = midlet;
                    // The MIDlet-Vendor property must equal a fixed string. A mismatch, a missing
                    // property (NullPointerException) or a failed load all reach the catch, which
                    // returns with bStateReady still false, so the lifecycle methods stay no-ops.
                    if (mdl == null || !mdl.getAppProperty("MIDlet-Vendor").equals("Example Studio"))
                    {
                        throw (new Exception("mdl i n"));
                    }
                } catch (Exception e)
                {
                    Log.e(DEBUG_TAG, "main MIDlet is not found!");
                    e.printStackTrace();
                    return;
                }
                // mdl.equals is called only if AppCtrl.equals already took its first-call branch;
                // its result only decides a 1 ms sleep.
                if (bDemoVersionEqualsCalled && mdl.equals(new Hashtable()))
                    SystemClock.sleep(1);

                midlet = mdl;
            }
            // The ready flag is raised only after midlet is set, so onStart and onPause see both
            // together.
            midlet.setState(1);
            bStateReady = true;
        }
    }

    /**
     * Calls the garbage collector and waits briefly
     */
    public static final void gc()
    {
        // Requests a collection, then sleeps 50 ms.
        System.gc();
        try {
            Thread.sleep(50);
        } catch (Exception e) {
        }
    }


  public static Intent getActivityResult(Intent i)
  {
    // Blocks the calling thread until onActivityResult clears the wait flag; Android delivers
    // results on the main thread, so a call from the main thread would never return.
    synchronized(ACTIVITY_RESULT_SYNCH) {
      try {
        intentActivityResult = null;
        bActivityResultWait = true;
        context.startActivityForResult(i, ACTIVITY_RESULT_REQ_CODE);
        while(bActivityResultWait) {
          SystemClock.sleep(50);
        }
      } catch(Exception ex) {
        ex.printStackTrace();
        // A failed launch returns null. The wait flag stays set in that case, so onActivityResult
        // would still take a later result carrying this request code.
        return null;
      }
      return intentActivityResult;
    }
  }


  /**
   * Implemented by code that wants onStart and onStop calls when the activity starts or pauses
   * after the game is ready.
   */
  public interface  ApplicationStatusListener
  {
      public abstract void       onStart();
      public abstract void       onStop();
  }

  private static void       callApplicationStatusListeners(boolean bStart)
  {
        // Elements are read by index under the lock, and null entries are skipped.
        synchronized (applicationStatusListeners) {
            int size = applicationStatusListeners.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    Object o = applicationStatusListeners.get(i);
                    if (o != null) {
                      if (bStart) {
                        ((ApplicationStatusListener)o).onStart();
                      } else {
                        ((ApplicationStatusListener)o).onStop();
                      }
                    }
                }
            }
        }
  }

  public static void       addApplicationStatusListener(ApplicationStatusListener asl)
  {
        synchronized (applicationStatusListeners) {
          // Vector allows duplicates, so a listener added twice is called twice.
          applicationStatusListeners.addElement(asl);
        }
  }

  public static void       removeApplicationStatusListener(ApplicationStatusListener asl)
  {
        synchronized (applicationStatusListeners) {
          // Removes only the first matching entry.
          applicationStatusListeners.removeElement(asl);
        }
  }

    /**
     * params must hold at least four strings: title, description, field label and button text.
     * Blocks until the button is pressed and returns the text as typed; only the enable check
     * trims it.
     */
    public static String showActivationForm(String[] params) {
        ActivationForm activationForm = new ActivationForm(params);
        activationForm.showForm();
        return activationForm.strEditText;
    }

    /**
     * Posts MSG_EXIT to the handler's Looper through a Messenger; a RemoteException is ignored.
     */
    private static void quitLooper(Handler h) {
        Message m = new Message();
        m.what = MSG_EXIT;
        Messenger msg = new Messenger(h);
        try {
            msg.send(m);
        } catch (RemoteException ex) { }
    }

    /**
     * Builds the form's views on the calling thread; a separate Looper thread shows them in a
     * dialog while showForm polls isShow.
     */
    private static class ActivationForm {
    public ScrollView scrollView;
    public LinearLayout linearLayout;
    public TextView description;
    public TextView labelEditText;
    public EditText editText;
    public String strEditText = "";
    public Button button;
    public Dialog dialog;
    private LooperActivationForm looper;
    public String dialogTitle;
    public volatile boolean isShow;

        public ActivationForm(String[] params) {
            this.dialogTitle = params[0];
            initForm(params);

            // The looper is created after initForm so the dialog can use the finished scroll view.
            looper =new LooperActivationForm(this);
        }
        private void initForm(String[] params) {
            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);

            // E.g. a 700-pixel-wide screen gives a border of 100 and a minimum layout width of
            // 600.
            int borderWidth = dm.widthPixels / 7;
            linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setMinimumWidth(dm.widthPixels - borderWidth);

            description = new TextView(context);
            description.setText(params[1]);
            linearLayout.addView(description);

            labelEditText = new TextView(context);
            labelEditText.setText(params[2]);
            linearLayout.addView(labelEditText);
            editText = new EditText(context);
            editText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) { }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                  // The button is enabled only while the trimmed text is non-empty, e.g. "  "
                  // keeps it disabled.
                  button.setEnabled(editText.getText().toString().trim().length() > 0);
                }
            });
            linearLayout.addView(editText);

            button = new Button(context);
            button.setText(params[3]);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if(view == button) {
                        {
                            // Cancels the dialog and stops the dialog thread's Looper before
                            // clearing isShow, so showForm reads the text only after both are
                            // done.
                            dialog.cancel();
                            quitLooper(looper.handler);
                            isShow = false;
                        }
                    }
                }
            });
            // Starts disabled, matching the empty field.
            button.setEnabled(false);
            linearLayout.addView(button);

            scrollView = new ScrollView(context);
            scrollView.addView(linearLayout);
        }

        /**
         * Blocks the calling thread, polling every 20 ms, until the button handler clears isShow.
         */
        public void showForm() {
            Thread t = new Thread(looper);
            t.setPriority(Thread.MAX_PRIORITY);
            t.start();

            isShow = true;
            while(isShow) { SystemClock.sleep(20); }
            strEditText = editText.getText().toString();
        }
    }

    /**
     * Gives the dialog its own thread and Looper, so its events are handled there while the caller
     * polls.
     */
    private static class LooperActivationForm implements Runnable {
    private ActivationForm activationForm;
    public Handler handler;

        public LooperActivationForm(ActivationForm af) {
            super();
            activationForm = af;
        }
        public void run() {
            Looper.prepare();
            if(Looper.myLooper() != null) {

                activationForm.dialog =new Dialog(context);
                // fullscreen | blur behind
                int flags =1028;
                activationForm.dialog.setTitle(activationForm.dialogTitle);
                activationForm.dialog.getWindow().setFlags(flags, flags);

                // Not cancelable, so only the button can close the dialog and end the loop.
                activationForm.dialog.setCancelable(false);
                activationForm.dialog.setContentView(activationForm.scrollView);
                activationForm.dialog.show();

                // Bound to this thread's Looper; it is set before loop starts, and the button only
                // becomes usable once the loop runs.
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if(msg.what == MSG_EXIT) {
                            Looper.myLooper().quit();
                        }
                    }
                };
                // Runs until MSG_EXIT quits this Looper, then the thread ends.
                Looper.loop();
            }
        }
    }

    /**
     * Static state, so these fields describe one message box at a time.
     */
    private static volatile boolean bMessageBoxWait =false;
    private static volatile AlertDialog adMessageBox =null;
    private static volatile Handler handlerMessageBox =null;
    /**
     * Shows an alert with one button on a new Looper thread and blocks the caller until that
     * button is pressed.
     */
    public static void messageBox(final String message, final String button) {
        AppCtrl.bMessageBoxWait =true;

        Thread t =new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                if(Looper.myLooper() != null) {

                   // The handler is created before the dialog, so the button callback always has a
                   // handler to stop.
                   AppCtrl.handlerMessageBox =new Handler() {
                       @Override
                        public void handleMessage(Message msg) {
                            if(msg.what == MSG_EXIT) {
                                getLooper().quit();
                            }
                        }
                    };
                    adMessageBox =new AlertDialog.Builder(context)
                            .setMessage(message)

                            .setNegativeButton(button, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Runs on this Looper thread: it cancels the dialog, waits in
                                    // 20 ms steps while it still reports showing, then quits the
                                    // loop.
                                    AppCtrl.adMessageBox.cancel();
                                    while(AppCtrl.adMessageBox.isShowing()) {
                                        SystemClock.sleep(20);
                                    }
                                    AppCtrl.quitLooper(AppCtrl.handlerMessageBox);
                                }
                            }).create();

                    adMessageBox.show();

                    Looper.loop();

                    // Resets shared state after the loop ends; the wait flag is cleared last to
                    // release the caller.
                    AppCtrl.adMessageBox =null;
                    AppCtrl.handlerMessageBox =null;
                    AppCtrl.bMessageBoxWait = false;
                }
            }
        };
        t.start();

        // Polls every 20 ms until the dialog thread finishes.
        while(AppCtrl.bMessageBoxWait) {
            SystemClock.sleep(20);
        }
    }
}
