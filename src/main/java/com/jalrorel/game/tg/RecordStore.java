package com.jalrorel.game.tg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Mirror of the MIDP RecordStore, kept in the app's private files so records survive a restart.
 * Each store is the file rms/HEX in AppCtrl.context's files dir, HEX being the UTF-8 bytes of its
 * name in hex, holding int count, then count x (int length, length bytes); record ids are 1, 2, ...
 * in order. Opening a store that is already open returns the same instance, which stays open until
 * it has been closed as often as it was opened.
 */
public class RecordStore {
	private static final Hashtable openStores = new Hashtable();

	private final String name;
	private final File file;
	private final Vector records = new Vector();
	private volatile int openCount = 0;

	private RecordStore(String name, File file) {
		this.name = name;
		this.file = file;
	}

	private static File fileOf(String name) {
		StringBuffer hex = new StringBuffer();
		try {
			byte[] b = name.getBytes("UTF-8");
			for (int i = 0; i < b.length; i++) {
				hex.append(Character.forDigit((b[i] >> 4) & 15, 16)).append(Character.forDigit(b[i] & 15, 16));
			}
		} catch (IOException e) {
		}
		return new File(new File(AppCtrl.context.getFilesDir(), "rms"), hex.toString());
	}

	public static synchronized RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary) throws RecordStoreException {
		RecordStore rs = (RecordStore) openStores.get(recordStoreName);
		if (rs == null) {
			rs = new RecordStore(recordStoreName, fileOf(recordStoreName));
			if (rs.file.exists()) {
				rs.read();
			} else if (createIfNecessary) {
				rs.write();
			} else {
				throw new RecordStoreException("not found: " + recordStoreName);
			}
			openStores.put(recordStoreName, rs);
		}
		rs.openCount++;
		return rs;
	}

	/**
	 * A store still open cannot be deleted, nor can a missing one.
	 */
	public static synchronized void deleteRecordStore(String recordStoreName) throws RecordStoreException {
		if (openStores.get(recordStoreName) != null) {
			throw new RecordStoreException("open: " + recordStoreName);
		}
		if (!fileOf(recordStoreName).delete()) {
			throw new RecordStoreException("not found: " + recordStoreName);
		}
	}

	public void closeRecordStore() throws RecordStoreException {
		synchronized (RecordStore.class) {
			checkOpen();
			if (--openCount == 0) {
				openStores.remove(name);
			}
		}
	}

	public synchronized int getNumRecords() throws RecordStoreException {
		checkOpen();
		return records.size();
	}

	/**
	 * Returns a copy of the record.
	 */
	public synchronized byte[] getRecord(int recordId) throws RecordStoreException {
		checkId(recordId);
		return ((byte[]) records.elementAt(recordId - 1)).clone();
	}

	public synchronized int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
		checkOpen();
		records.addElement(copy(data, offset, numBytes));
		write();
		return records.size();
	}

	public synchronized void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws RecordStoreException {
		checkId(recordId);
		records.setElementAt(copy(newData, offset, numBytes), recordId - 1);
		write();
	}

	private static byte[] copy(byte[] data, int offset, int numBytes) {
		byte[] r = new byte[numBytes];
		if (numBytes > 0) {
			System.arraycopy(data, offset, r, 0, numBytes);
		}
		return r;
	}

	private void checkOpen() throws RecordStoreException {
		if (openCount == 0) {
			throw new RecordStoreException("not open: " + name);
		}
	}

	private void checkId(int recordId) throws RecordStoreException {
		checkOpen();
		if (recordId < 1 || recordId > records.size()) {
			throw new RecordStoreException("invalid record id " + recordId);
		}
	}

	private void read() throws RecordStoreException {
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				int n = in.readInt();
				for (int i = 0; i < n; i++) {
					byte[] r = new byte[in.readInt()];
					in.readFully(r);
					records.addElement(r);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}

	/**
	 * Writes a temporary file and renames it over the store, so a failed write leaves the old one.
	 */
	private void write() throws RecordStoreException {
		File tmp = new File(file.getPath() + ".tmp");
		try {
			file.getParentFile().mkdirs();
			DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp));
			try {
				out.writeInt(records.size());
				for (int i = 0; i < records.size(); i++) {
					byte[] r = (byte[]) records.elementAt(i);
					out.writeInt(r.length);
					out.write(r);
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
		if (!tmp.renameTo(file)) {
			throw new RecordStoreException("cannot write " + name);
		}
	}
}
