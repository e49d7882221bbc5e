package galnofen.android.appstate.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeSet;

import galnofen.android.appstate.AppStateException;
import galnofen.android.core.services.Encryptor;
import galnofen.android.util.Logger;

import org.json.JSONObject;

/**
 * The saved app state. Table appstate holds each owner's names and values, journal the changes
 * saved but not yet backed up (a null value is a removal), and checksum the checksum of each
 * owner's data as the server held it after the last backup or restore. Values are stored
 * encrypted.
 */
public class AppStateSQLiteOpenHelper extends SQLiteOpenHelper
{
	private static final Logger log = new Logger(AppStateSQLiteOpenHelper.class);

	private static final String DATABASE_NAME = "galnofen_appstate.db";
	/**
	 * Raising this calls onUpgrade, which does nothing, so the tables stay as first created.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_APPSTATE = "appstate";
	private static final String TABLE_JOURNAL = "journal";
	private static final String TABLE_CHECKSUM = "checksum";
	private static final String WHERE_OWNER = "owner = ?";
	private static final String WHERE_KEY = "owner = ? AND name = ?";

	private final Encryptor encryptor;

	public AppStateSQLiteOpenHelper(Context context, Encryptor encryptor)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.encryptor = encryptor;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// The (owner, name) key makes each CONFLICT_REPLACE insert an upsert of one name.
		db.execSQL("CREATE TABLE " + TABLE_APPSTATE + " (owner TEXT NOT NULL, name TEXT NOT NULL, value TEXT NOT NULL, PRIMARY KEY (owner, name))");
		// Value may be null, meaning a removal; one row per name, so only the latest unsaved
		// change is kept.
		db.execSQL("CREATE TABLE " + TABLE_JOURNAL + " (owner TEXT NOT NULL, name TEXT NOT NULL, value TEXT, PRIMARY KEY (owner, name))");
		// One checksum row per owner, replaced on each update.
		db.execSQL("CREATE TABLE " + TABLE_CHECKSUM + " (owner TEXT PRIMARY KEY, lastBackup TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	/**
	 * The checksum of an owner's data, by the same rule as the server's: the hex SHA-1 of the
	 * UTF-8 text made of each name that has a value, in name order, as name NUL value NUL.
	 */
	static String checksum(JSONObject data)
	{
		try
		{
			StringBuilder text = new StringBuilder();
			// The TreeSet sorts the names, so the checksum does not depend on the order of the
			// JSON keys.
			for (String name : new TreeSet<String>(toSet(data.keys())))
			{
				if (!data.isNull(name))
					text.append(name).append('\0').append(data.getString(name)).append('\0');
			}
			StringBuilder hex = new StringBuilder();
			// SHA-1 gives 20 bytes, so the result is always 40 lowercase hex characters.
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.toString().getBytes("UTF-8")))
				hex.append(String.format("%02x", b));
			return hex.toString();
		}
		catch (Exception e)
		{
			// Every Java platform must support SHA-1 and UTF-8; any failure here is unchecked.
			throw new IllegalStateException(e);
		}
	}

	private static HashSet<String> toSet(Iterator<String> keys)
	{
		HashSet<String> set = new HashSet<String>();
		while (keys.hasNext())
			set.add(keys.next());
		return set;
	}

	/**
	 * Writes the unsaved changes of the owner to appstate and to the journal, in one transaction.
	 */
	public boolean save(String owner, Map<Key, ValueHolder> changes) throws AppStateException
	{
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try
		{
			for (Entry<Key, ValueHolder> entry : changes.entrySet())
			{
				// A null encrypted value means a removal: it deletes from appstate and is
				// journalled as null.
				String value = entry.getValue().getEncryptedValue();
				setValue(db, owner, entry.getKey().name, value);
				ContentValues row = new ContentValues();
				row.put("owner", owner);
				row.put("name", entry.getKey().name);
				row.put("value", value);
				db.insertWithOnConflict(TABLE_JOURNAL, null, row, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
			// Either returns true or throws; never returns false.
			return true;
		}
		catch (Exception e)
		{
			// The transaction was not marked successful, so endTransaction rolls back every row
			// written so far.
			throw new AppStateException(e);
		}
		finally
		{
			db.endTransaction();
		}
	}

	private static void setValue(SQLiteDatabase db, String owner, String name, String encryptedValue)
	{
		if (encryptedValue == null)
		{
			db.delete(TABLE_APPSTATE, WHERE_KEY, new String[] { owner, name });
			return;
		}
		ContentValues row = new ContentValues();
		row.put("owner", owner);
		row.put("name", name);
		row.put("value", encryptedValue);
		db.insertWithOnConflict(TABLE_APPSTATE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * The stored (encrypted) value, or null.
	 */
	public String getAppStateByKey(Key key)
	{
		try
		{
			Cursor cursor = getReadableDatabase().query(TABLE_APPSTATE, new String[] { "value" }, WHERE_KEY,
					new String[] { key.owner, key.name }, null, null, null);
			try
			{
				// Returns the encrypted form. A read error is logged and gives null, the same as
				// an absent name.
				return cursor.moveToFirst() ? cursor.getString(0) : null;
			}
			finally
			{
				cursor.close();
			}
		}
		catch (Exception e)
		{
			log.e(e);
			return null;
		}
	}

	public HashSet<String> getAppStateNames(String owner)
	{
		HashSet<String> names = new HashSet<String>();
		// With values false nothing is decrypted, since only the names are needed. A read error
		// gives an empty set.
		JSONObject state = read(getReadableDatabase(), TABLE_APPSTATE, owner, false);
		if (state != null)
			names.addAll(toSet(state.keys()));
		return names;
	}

	/**
	 * The owner's changes not yet backed up: name to plain value, JSON null for a removal; null
	 * on error.
	 */
	public JSONObject getJournals(String owner)
	{
		return read(getReadableDatabase(), TABLE_JOURNAL, owner, true);
	}

	/**
	 * The owner's saved data, name to plain value; null on error.
	 */
	public JSONObject getAppState(String owner)
	{
		return read(getReadableDatabase(), TABLE_APPSTATE, owner, true);
	}

	private JSONObject read(SQLiteDatabase db, String table, String owner, boolean values)
	{
		try
		{
			JSONObject result = new JSONObject();
			Cursor cursor = db.query(table, new String[] { "name", "value" }, WHERE_OWNER, new String[] { owner },
					null, null, null);
			try
			{
				while (cursor.moveToNext())
				{
					// With values false, or for a journalled removal, the entry is JSON NULL.
					String value = values && !cursor.isNull(1) ? encryptor.decrypt(cursor.getString(1)) : null;
					result.put(cursor.getString(0), value == null ? JSONObject.NULL : value);
				}
			}
			finally
			{
				cursor.close();
			}
			return result;
		}
		catch (Exception e)
		{
			log.e(e);
			return null;
		}
	}

	/**
	 * The checksum of the owner's data as the server held it after the last backup or restore;
	 * that of no data if there was none; null on error.
	 */
	public String getLastBackupChecksum(String owner)
	{
		try
		{
			Cursor cursor = getReadableDatabase().query(TABLE_CHECKSUM, new String[] { "lastBackup" }, WHERE_OWNER,
					new String[] { owner }, null, null, null);
			try
			{
				// No row gives the checksum of empty data, so a device that never synchronised
				// matches a server holding nothing.
				return cursor.moveToFirst() ? cursor.getString(0) : checksum(new JSONObject());
			}
			finally
			{
				cursor.close();
			}
		}
		catch (Exception e)
		{
			log.e(e);
			return null;
		}
	}

	public String getCurrentAppstateChecksum(String owner) throws AppStateException
	{
		JSONObject state = getAppState(owner);
		if (state == null)
			throw new AppStateException("Unable to read appstate");
		return checksum(state);
	}

	/**
	 * Applies the changes the server confirmed and drops their journal rows, except where a
	 * newer change was saved meanwhile; the owners' data is then what the server holds.
	 */
	public boolean removeJournalAndApplyAppState(List<Journal> journals) throws AppStateException
	{
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try
		{
			HashSet<String> owners = new HashSet<String>();
			for (Journal journal : journals)
			{
				String owner = journal.key.owner;
				String[] key = new String[] { owner, journal.key.name };
				owners.add(owner);
				// The journal row as it is now, which may be newer than the one that was sent.
				Cursor cursor = db.query(TABLE_JOURNAL, new String[] { "value" }, WHERE_KEY, key, null, null, null);
				boolean changed;
				try
				{
					changed = false;
					if (cursor.moveToFirst())
					{
						// A saved value that cannot be decrypted also reads as null, the same as a
						// removal.
						String saved = cursor.isNull(0) ? null : new ValueHolder(cursor.getString(0), encryptor, true).getValue();
						String sent = journal.value.getValue();
						// No row counts as unchanged, so the confirmed value is still applied.
						changed = saved == null ? sent != null : !saved.equals(sent);
					}
				}
				finally
				{
					cursor.close();
				}
				if (!changed)
				{
					// Only when unchanged. Otherwise the newer value stays in appstate and its row
					// stays in the journal.
					setValue(db, owner, journal.key.name, journal.value.getEncryptedValue());
					db.delete(TABLE_JOURNAL, WHERE_KEY, key);
				}
			}
			// Checksums are computed after all rows are applied, once per owner, over its final
			// data.
			for (String owner : owners)
				updateChecksum(db, owner);
			db.setTransactionSuccessful();
			return true;
		}
		catch (Exception e)
		{
			throw new AppStateException(e);
		}
		finally
		{
			db.endTransaction();
		}
	}

	private void updateChecksum(SQLiteDatabase db, String owner) throws AppStateException
	{
		// Reads through the same connection, so it sees this transaction's uncommitted writes. The
		// checksum is over the plain values.
		JSONObject state = read(db, TABLE_APPSTATE, owner, true);
		if (state == null)
			throw new AppStateException("Unable to read appstate");
		ContentValues row = new ContentValues();
		row.put("owner", owner);
		row.put("lastBackup", checksum(state));
		db.insertWithOnConflict(TABLE_CHECKSUM, null, row, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Replaces the owner's data and drops its journal: the data is then what the server holds.
	 */
	public boolean replaceAppState(String owner, Map<Key, ValueHolder> state) throws AppStateException
	{
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try
		{
			// Both are cleared first, so any name absent from state ends up removed.
			db.delete(TABLE_APPSTATE, WHERE_OWNER, new String[] { owner });
			db.delete(TABLE_JOURNAL, WHERE_OWNER, new String[] { owner });
			for (Entry<Key, ValueHolder> entry : state.entrySet())
				setValue(db, owner, entry.getKey().name, entry.getValue().getEncryptedValue());
			// Must follow the writes, so the checksum matches the data just stored.
			updateChecksum(db, owner);
			db.setTransactionSuccessful();
			return true;
		}
		catch (Exception e)
		{
			throw new AppStateException(e);
		}
		finally
		{
			db.endTransaction();
		}
	}

	public boolean clearJournal(String owner) throws AppStateException
	{
		try
		{
			// No transaction is needed for one delete; appstate is left untouched.
			getWritableDatabase().delete(TABLE_JOURNAL, WHERE_OWNER, new String[] { owner });
			return true;
		}
		catch (Exception e)
		{
			throw new AppStateException(e);
		}
	}
}
