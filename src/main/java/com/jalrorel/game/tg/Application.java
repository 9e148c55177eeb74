/*
 * Activity that creates an AppCtrl in onCreate and forwards each lifecycle callback and activity
 * result to it, always after calling the superclass method.
 */
package com.jalrorel.game.tg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Application extends Activity
{
    /**
     * Stays null until onCreate, so each forward checks for null first.
     */
    private AppCtrl gameStarter = null;

    public Application(){
        super();

        gameStarter = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Constructed after super.onCreate; AppCtrl.onCreate then requests window features before
        // it sets the content view.
        gameStarter = new AppCtrl(this);
        gameStarter.onCreate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(gameStarter != null)
        {
            // AppCtrl.onDestroy ends the process with System.exit, so nothing after it would run.
            gameStarter.onDestroy();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(gameStarter != null)
        {
            gameStarter.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(gameStarter != null)
        {
            gameStarter.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(gameStarter != null)
        {
            gameStarter.onStop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(gameStarter != null)
        {
            gameStarter.onPause();
        }
    }

 @Override
 protected void onActivityResult(int requestCode, int resultCode, Intent data)
 {
   super.onActivityResult(requestCode, resultCode, data);
   // Every result is passed on; AppCtrl ignores request codes other than its own.
   if(gameStarter != null)
        gameStarter.onActivityResult(requestCode, resultCode, data);
 }

}
