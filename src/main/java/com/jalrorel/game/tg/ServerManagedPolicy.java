package com.jalrorel.game.tg;

/* SKELETON: to be replaced */
public class ServerManagedPolicy implements Policy {
  public ServerManagedPolicy(android.content.Context c, AESObfuscator o, java.util.Hashtable h, byte[] a, byte[] b, byte[] d) {}
  public void processServerResponse(LicenseResponse response, ResponseData rawData) {}
  public boolean allowAccess() { return false; }
}
