package com.jalrorel.game.tg;

/* SKELETON: to be replaced */
public class RecordStore {
  public static RecordStore openRecordStore(String n, boolean create) throws RecordStoreException { return null; }
  public static void deleteRecordStore(String n) throws RecordStoreException {}
  public void closeRecordStore() throws RecordStoreException {}
  public int getNumRecords() throws RecordStoreException { return 0; }
  public byte[] getRecord(int id) throws RecordStoreException { return null; }
  public int addRecord(byte[] d,int off,int len) throws RecordStoreException { return 0; }
  public void setRecord(int id, byte[] d,int off,int len) throws RecordStoreException {}
}
