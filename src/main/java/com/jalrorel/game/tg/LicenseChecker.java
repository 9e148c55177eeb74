package com.jalrorel.game.tg;

/* SKELETON: to be replaced */
public class LicenseChecker { public LicenseChecker(android.content.Context c, Policy p, String key) {} public void checkAccess(LicenseCheckerCallback cb) {} public void onDestroy() {} }
