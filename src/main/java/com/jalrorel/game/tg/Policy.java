package com.jalrorel.game.tg;

/* SKELETON: to be replaced */
public interface Policy {
  enum LicenseResponse { LICENSED, NOT_LICENSED, RETRY }
  void processServerResponse(LicenseResponse response, ResponseData rawData);
  boolean allowAccess();
}
