package com.jalrorel.game.tg;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game {
   public static int H;
   public static int H2;
   public static int W;
   public static int W2;
   static boolean hugeScreen;
   static boolean largeScreen;
   static boolean mediumScreen;
   static boolean smallScreen;
   static boolean tinyScreen;

   private static ImageFont currentFont;
   private static ImageManager imLogo;
   static boolean authOk;
   private static int load;

   public static String message;
   private static int messageNextState;
   private static boolean update;
   static boolean forceUpdate;
   private static int frame;
   private static int frame2;

   private static String[] yesNo;

   private static String[] okBack;

   private static String[] nullBack;

   private static String[] okNull;

   private static String[] okExit;

   private static String wantMoneyq;

   private static String addMoneyq;
   private static String needbuym;

   private static String awardSyncq;

   private static String activationMsg;

   private static String moreFreeQuestionq;

   private static String[] gameType;
   private static String[] mainMenu;
   private static String[] settingsMenu;

   private static String paidtryq;

   private static String [] musicOnOff;
   private static String [] soundOnOff;

   private static String loading;

   private static String[] menuText;

   private static boolean menuHide[];

   private static int menuActive;
   private static String inHi;

   private static boolean inHiScore;
   private static boolean timedGame;
   private static boolean continueAllowed;
   private static boolean hideNetwork;

   private static String[] userNormal;

   private static String[] userTimed;
   static boolean WAP_BROWSER_EXITAPP_PATCH = false;
   static boolean BIG_SCRIPT_IN_HELP_PATCH = false;
   static boolean hideYourCraft = false;
   static boolean enabledYourCraft = false;
   public static boolean saveResources = false;

   private static boolean music;
   private static boolean sound;
   private static byte vote;
   public static int price = 15;
   private static byte awardsVar = 1;
   public static volatile byte screenOut = 0;
   private static byte hasHeightCut = 0;
   private static byte freeTryCount = 0;
   private static boolean defaultFont = false;
   private static Image splash;

   private static boolean wapOn = SMSHandler.isSupported();
   private static String tfMessage = null;
   private static String moreGamesLink = null;
   public static boolean multilang = false;

   private static boolean soundOn = true;

   private static boolean musicOn = true;

   private static String smsCredit;

   private static String smsCost;

   static boolean serverAdEnabled = false;

   static String[] smsParams = null;

   static int CRC32AndroidDefenceCrashed = 0;
   private static String aboutText = "";
   public static int nextState = -1;
   private static int state = 0;
   static boolean need_ppDelay = false;

   public static void setState(int s){
      boolean showSAD = true;
      
      // The state is zeroed first so that draw(), whose switch has no case 0, paints nothing while
      // the new screen is being set up. The real value is stored only at the end.
      state = 0;
      // saveResources is a one-shot flag. When it is set, this one transition keeps the current
      // resources, and the flag is cleared so the next transition frees them again.
      if (!saveResources){
         freeUnusedResources(s);
      } else {
         saveResources=false;
      }
      // Numeric-key handling is off by default. Only the cases below that set it back to true get
      // it.
      Keyboard.keyNumInAction = false;
      changeMusic(0, s);
      switch(s){
         case 2:
            setFont(true);
            inHiScore = false;
            menuInit( mainMenu, okExit, false );
            
            menuHide[0] = !continueAllowed;
            menuHide[5] = true;
            if (tfMessage == null || !SMSHandler.isSupported()) {
               menuHide[8] = true;
            }
            // The more-games entry is hidden when there is no link, no WAP support, the network is
            // hidden, or server ads are enabled.
            menuHide[2] = ( moreGamesLink == null || !wapOn || hideNetwork 
            || serverAdEnabled );
            menuHide[10] = true;
            Keyboard.keyNumInAction = true;
            break;
         case 3:
         case 32:
            setFont(true);
            break;
         case 5:
            loading();
            setFont(false);
            selectInit();
            Keyboard.keyNumInAction = true;
            ScreenCanvas.pointerDX = ScreenCanvas.pointerDY = 0;
            break;
         case 6:
            setFont(false);
            showSAD = false;
            Main.showAndroidAds();
            break;
         case 8:
            setFont(true);
            messageInit();
            break;

         case 9:
         case 10:
         case 11:
            setFont(true);
            simpleInit();
            if (s == 11) showSAD = false;
            break;

         case 12:
         case 16:
            Keyboard.keyNumInAction = true;
            break;

         case 13:
            setFont(true);
            vkInit(false, 12, Ugc.localName, null);
            break;

         case 14:
            if (tinyScreen) {
               ImageFont.init(Main.self, "/fonts/min_gr_");
            } else {
               setFont(H > 260 && !largeScreen);
            }
            diaInit();
            showSAD = false;
            break;

         case 15:
            if (!inHiScore) {
               // Outside the high-score view, s is rewritten to 3 (the yes/no question) or 2, and
               // that value is what gets stored as the state. Only s changes here; the setup of
               // the case 2 branch is not run.
               if (nextState == -1 && !hideNetwork && Ugc.SCORES_SEND_URL_REG != null) {
                  s = 3;
                  menuInit(inHi, yesNo);
                  break;
               }
               s = 2;
               break;
            }
            setFont(true);
            menuInit(timedGame ? userTimed : userNormal, nullBack, true);
            Keyboard.keyNumInAction = true;
            break;

         case 17:
            setFont(true);
            Keyboard.keyNumInAction = true;
            break;

         case 20:
            setFont(true);
            menuInit( settingsMenu, okBack, false);
            menuHide[1] = true;
            menuHide[2] = !multilang;
            // This reduces to authOk || checkNullString(Ugc.localName). The second term only
            // matters when authOk is false.
            menuHide[3] = authOk || (!authOk && checkNullString(Ugc.localName));
            Keyboard.keyNumInAction = true;
            menuActive = 0;
            break;

         case 22:
            setFont(true);
            editorInit();
            break;

         case 23:
            setFont(true);
            menuInit( gameType, okBack, false);
            menuHide[2] = menuHide[3] = hideNetwork || !enabledYourCraft;
            Keyboard.keyNumInAction = true;
            break;

         case 24:
            helpInit(aboutText, 1);
            Keyboard.keyNumInAction = true;
            break;
         case 26:
            showSAD = false;
            if ( smallScreen ) {
               setFont(false);
            } else {
               setFont(!largeScreen || hugeScreen);
            }
            // Text from smsParams is used only while the defence code is 0. If smsParams[5] is
            // null the dialog gets the OK/Exit pair; otherwise it gets Yes/No.
            if (smsParams!=null && CRC32AndroidDefenceCrashed == 0){
               menuInit( smsParams[1], smsParams[5] == null ? okExit : yesNo);
            } else if (CRC32AndroidDefenceCrashed == 1) {
               String msg = Main.UTFBytes2String(Main.ANDROID_CRC_DEFENCE_MESSAGES[2], true);
               menuInit( msg, okNull);
            } else if (CRC32AndroidDefenceCrashed == 2) {
               String msg = Main.UTFBytes2String(Main.ANDROID_CRC_DEFENCE_MESSAGES[1], true);
               menuInit( msg, okNull);
            } else {
               helpInit(aboutText, 1);
               Keyboard.keyNumInAction = true;
            }
            break;

         case 27:
            setFont(true);
            Keyboard.keyNumInAction = true;
            break;

         case 28:
            setFont(true);
            simpleInit();
            if ( !enabledYourCraft ) {
               message = howToSubmitRecordsLocally;
               messageNextState = 13;
            } else if (hideNetwork) {
               message = howToSubmitRecordsLocally;
               messageNextState = 13;
            } else {
               message = howToSubmitRecords;
               messageNextState = 31;
            }
            break;

         case 29:
            setFont(true);
            menuInit(null, null);
            awardsInit(awardsVar);
            Keyboard.keyNumInAction = true;
            showSAD = false;
            break;

         case 30:
            setFont(true);
            menuInit(recordCommands, okBack, false);
            menuHide[2] = hideNetwork || !wapOn || checkNullString(Ugc.SCORES_GET_URL_REG);
            Keyboard.keyNumInAction = true;
            break;
         case 31:
            setFont(true);
            menuInit(recordSaving, okBack, true);
            Keyboard.keyNumInAction = true;
            break;

         case 33:
            setFont(true);
            vkInit(false, 12, null, null);
            break;
         case 34:
            setFont(true);
            menuInit(awardSyncq, yesNo);
            break;

         case 35:
         case 43: {
            if ( smallScreen ) {
               setFont(false);
            } else if (BIG_SCRIPT_IN_HELP_PATCH){
               setFont(true);
            } else {
               setFont(!largeScreen || hugeScreen);
            }
            String question = addMoneyq;
            if (s == 43) question = wantMoneyq;
            
            int idxc = getCountryCodeIndex();

            // Each part is appended with its own separator and trailing ". ". The credits line is
            // added only when hideYourCraft is set.
            question+=" " + getSMSValue(idxc, 1, 0) + ". ";
            question+=smsCost+ ": " + getSMSValue(idxc, 2, 0) + ". ";

            if (hideYourCraft){
               question += smsCredit + ": " + creditsForSMS + ".";
            }
            menuInit( question, yesNo);
            break;
         }
         case 36:
            setFont(true);
            menuInit( moreFreeQuestionq, yesNo);
            break;

         case 37:
            message = SmsProcess;
            setFont(true);
            simpleInit();
            break;

         case 38: {
            if(smallScreen){
               setFont(false);
            }  else if (BIG_SCRIPT_IN_HELP_PATCH){
               setFont(true);
            } else if (mediumScreen && hasHeightCut > 0){
               setFont(false);
            } else {
               setFont(!largeScreen || hugeScreen);
            }
            String question = freetryq;
            // The shown try number is one-based. With freeTryCount 0, "%Y%" becomes "1".
            question=StringManager.replaceInMessage(question,"%Y%", ""+(freeTryCount + 1));
            menuInit(question,yesNo);
            break;
         }
         case 39: {
            if(smallScreen){
               setFont(false);
            }  else if (BIG_SCRIPT_IN_HELP_PATCH){
               setFont(true);
            }  else if (mediumScreen && hasHeightCut > 0){
               setFont(false);
            } else {
               setFont(!largeScreen || hugeScreen);
            }
            String q = paidtryq;
            int idxc = getCountryCodeIndex();
            q = StringManager.replaceInMessage(q, "%X%", getSMSValue(idxc, 1, 1));
            q = StringManager.replaceInMessage(q, "%Y%", getSMSValue(idxc, 2, 1));
            menuInit(q, yesNo);
            break;
         }
         case 40:
            setFont(true);
            awardInit();
            showSAD = false;
            break;

         case 41:
         case 42: {
            setFont(true);
            // With the default price of 15, "%X%" becomes "15".
            String qm = StringManager.replaceInMessage(needbuym, "%X%", "" + price);
            menuInit( qm, yesNo);
            break;
         }
         case 44:
            showSAD = false;
            if ( smallScreen ) {
               setFont(false);
            } else {
               setFont(!largeScreen || hugeScreen);
            }
            menuInit( activationMsg, okNull);
            break;

         case 99:
            setFont(true);
            message = "";
            simpleInit();
            break;
      }
      // Server ads run on every state except those that cleared showSAD. Nothing is touched unless
      // serverAdEnabled is set.
      if (serverAdEnabled){
         if (showSAD){
            ServerAd.play();
         } else {
            ServerAd.stop();
         }
      }
      // Platform ads stay visible only on state 6, which called showAndroidAds above. Every other
      // state hides them.
      if (s != 6){
         Main.hideAndroidAds();
      }

      state = s;
      // Setting forceUpdate makes the first draw() of the new state repaint even though update was
      // just cleared.
      update = false;
      forceUpdate = true;
   }

   public static void draw(Graphics g){
      // In mode 2 only the fill and the centred image are drawn, and the method returns before the
      // pointer check and the frame counters.
      if (screenOut == 2){
         g.setColor(4671034);
         g.fillRect(0, 0, W, H);
         Image noflip = ImageManager.load("/images/noflip_1");
         g.drawImage(noflip, W2, H2, 3);
         return;
      }
      checkPointer();
      // A nonzero screenOut always forces one full repaint and is then reset to 0. When it is 0
      // and nothing needs updating, only the frame counters advance, so animations keep time
      // without painting.
      if (screenOut == 0){
         if (!needUpdate()){
            frame++;
            frame2++;
            return;
         }
      } else {
         screenOut = 0;
      }
      // A pending vote screen replaces every state's drawing except state 11.
      if (vote > 0 && state != 11){
         voteDraw(g);
         return;
      }
      switch(state){
         case 1:
            g.setColor(6635524);
            g.fillRect(0, 0, Main.libCanvas.getWidth(), Main.libCanvas.getHeight());
            if (splash != null){
               // Anchor 3 is Graphics.HCENTER | VCENTER, so the image is centred on half the
               // canvas width and height.
               g.drawImage(splash, Main.libCanvas.getWidth() >> 1, Main.libCanvas.getHeight() >> 1, 3);
            }
            drawProgessBar(g, load);
            break;
         case 2:
         case 3:
         case 15:
         case 17:
         case 23:
         case 27:
         case 30:
         case 31:
         case 32:
         case 34:
         case 35:
         case 36:
         case 38:
         case 39:
         case 41:
         case 42:
         case 43:
         case 44:
            menuDraw(g);
            break;
         case 5:
            selectDraw(g);
            break;
         case 6:
            if (!mapTurning) gameDraw(g);
            break;
         case 7:
            g.setColor(0);
            g.fillRect(0, 0, W, H);
            g.drawImage(splash, W2, H2, 3);
            currentFont.drawString(g, loading, W2, H2, 3);
            // A negative load value skips the progress bar and leaves only the splash and the
            // loading text.
            if (load >= 0) drawProgessBar(g, load);
            break;
         case 8:
            messageDraw(g);
            drawBC(g, okBack[0]);
            break;
         case 9:
         case 28:
            simpleDraw(g);
            drawBC(g, okBack[0]);
            break;
         case 10:
         case 11:
         case 37:
            simpleDraw(g);
            break;
         case 12:
            helpDraw(g, 0);
            break;
         case 13:
         case 33:
            vkDraw(g);
            break;
         case 14:
            diaDraw(g);
            // With the default font on a medium screen, the soft-key label is not drawn over the
            // dialogue.
            if (defaultFont && mediumScreen) break;
            drawBC(g, okBack[0]);
            break;
         case 16:
            helpDraw(g, 2);
            break;
         // The first settings entry is relabelled on every frame from the current music and sound
         // flags. Entry 1 is blanked, which matches menuHide[1] being set in setState.
         case 20:
            if (music && musicOn){
               menuText[0] = musicOnOff[0];
            } else if (sound && soundOn){
               menuText[0] = soundOnOff[0];
            } else if (musicOn){
               menuText[0] = musicOnOff[1];
            } else {
               menuText[0] = soundOnOff[1];
            }
            menuText[1] = "";
            menuDraw(g);
            break;
         case 21:
            // 16777215 is 0xFFFFFF, a white background behind the logo animation.
            g.setColor(16777215);
            g.fillRect(0, 0, W, H);
            imLogo.drawAnimation(g, 0, Main.libCanvas.getWidth() >> 1, Main.libCanvas.getHeight() >> 1, 0, frame);
            break;
         case 22:
            editorDraw(g);
            break;
         case 24:
            helpDraw(g, 1);
            break;
         case 25:
            g.setColor(provColor);
            g.fillRect(0, 0, W, H);
            g.drawImage(provLogo, W2, H2, 3);
            break;
         case 26:
            // This matches the branches in setState. A dialog built from smsParams or a defence
            // message uses the menu drawer; otherwise the about text is drawn as help.
            if (smsParams != null || CRC32AndroidDefenceCrashed > 0){
               menuDraw(g);
            } else {
               helpDraw(g, 0);
            }
            break;
         case 29:
            awardsDraw(g);
            break;
         case 40:
            awardDraw(g);
            break;
      }
      // The counters advance once per painted frame, and also in the early return above.
      frame++;
      frame2++;
      if (serverAdEnabled){
         ServerAd.draw(g);
      }
      if (showDefenceTest){
         test(g);
      }
   }

   /**
    * need_ppDelay is set before the request. Exceptions from platformRequest are dropped, so a
    * failed request still resets the keyboard and, with the patch flag, still exits.
    */
   public static void openWapUrl(String url){
      need_ppDelay = true;
      try {
         Main.self.platformRequest(url);
      } catch (Exception e){
      }
      resetKeyboard();
      // With this patch flag the application is destroyed right after handing the URL to the
      // platform.
      if (WAP_BROWSER_EXITAPP_PATCH){
         Main.self.destroyApp(true);
      }
   }

   private static String SmsProcess;
   private static String howToSubmitRecords;
   private static String howToSubmitRecordsLocally;
   private static String[] recordCommands;
   private static String[] recordSaving;
   
   private static String freetryq;
   private static String question;

   private static Image provLogo = null;
   private static int provColor = 0x0ffffff;

   private static int creditsForSMS = 0;

   private static boolean showDefenceTest = false;
   private static boolean mapTurning = false;

}
