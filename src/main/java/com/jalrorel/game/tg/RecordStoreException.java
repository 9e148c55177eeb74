package com.jalrorel.game.tg;

/**
 * Mirror of the MIDP RecordStoreException: a store is missing, not open, or a record id is wrong,
 * or the store's file could not be read or written.
 */
public class RecordStoreException extends Exception {
	public RecordStoreException(String message) {
		super(message);
	}
}
