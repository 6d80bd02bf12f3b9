/*
 * Serves a location hierarchy from a bundled SQLite file. openDatabase() unpacks the gzipped asset
 * into app storage, guarded by a shared-preferences flag, and opens it. loadAll() reads
 * tbl_new_location once into pairNames and into two in-memory indexes. The loadChildren methods
 * query tbl_location by parent id and attach display names from those indexes. getInstance calls
 * loadAll every time, but loadAll does nothing until openDatabase has run and loads only once
 * after that.
 */
package app.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class LocationDb {

	private static LocationDb instance;

	public static LocationDb getInstance(Context context) {
		if (LocationDb.instance == null) {
			instance = new LocationDb(context);
		}
		instance.loadAll();
		return instance;
	}

	/**
	 * Equality and hash use only name, so entries with the same name but different codes count as
	 * the same in List.contains.
	 */
	public static class LocationEntry {
		public final String name;
		public final String codes;
		public final String extra;
		public String displayName = null;

		public LocationEntry(long id, String name, String codes, String extra) {
			this.name = name;
			this.codes = codes;
			this.extra = extra;
		}

		/**
		 * Returns the fourth comma field of codes, e.g. "a,b,c,d" gives "d", or "" when there are
		 * fewer than four fields. codes must not be null, yet entries from loadChildren carry null
		 * codes.
		 */
		public String getCityCode() {
			if (codes.isEmpty()) return "";

			String[] parts = codes.split(",");
			if (parts.length >= 4)
				return parts[3];
			else return "";
		}

		/**
		 * Uses the same split as getCityCode but returns the third field, e.g. "a,b,c,d" gives
		 * "c".
		 */
		public String getRegionCode() {
			if (codes.isEmpty()) return "";

			String[] parts = codes.split(",");
			if (parts.length >= 4)
				return parts[2];
			else return "";

		}


		@Override
			public boolean equals(Object o) {
				if (o instanceof LocationEntry)
					return ((LocationEntry) o).name.equals(name);
				return false;
			}

		@Override
			public int hashCode() {
				return name.hashCode();
			}

		@Override
			public String toString() {
				return displayName == null ? name : displayName;
			}
	}

	private static String locationTable = "tbl_location";
	private static String newLocationTable = "tbl_new_location";
	private static String dbFileName = "location_db.db";

	SQLiteDatabase db;
	Map<String, Pair<String, String>> pairNames = null;
	Context context;

	Map<String, List<LocationEntry>> locationsByKey = new HashMap<String, List<LocationEntry>>();
	Map<String, List<LocationEntry>> locationsByParent = new HashMap<String, List<LocationEntry>>();

	private static int maxId = 51978;

	private LocationDb(Context context) {
		this.context = context;
	}

	/**
	 * Only keys with exactly four comma fields are indexed; field 0 is not used. When fields 1 and
	 * 2 differ, xiang is added under locationsByParent[field 1], skipping a name already present.
	 * cun is always added under locationsByKey["field1,xiang"], with no duplicate check. Example:
	 * key "x,P,C,T" with xiang X and cun Y puts X under P and Y under "P,X".
	 */
	private void addEntry(String key, String xiang, String cun) {
		String[] parts = key.split(",");
		if (parts.length == 4) {
			String province = parts[1];
			String city = parts[2];
			String zheng = parts[3];
			if (!city.equals(province)) {
				List<LocationEntry> entries = locationsByParent.get(province);
				if (entries == null)
					entries = new ArrayList<LocationEntry>();
				LocationEntry e = new LocationEntry(++maxId, xiang, key, null);
				if (!entries.contains(e)) {
					entries.add(e);
				}
				locationsByParent.put(province, entries);
			}

			String entryKey = province + "," + xiang;
			LocationEntry e = new LocationEntry(++maxId, cun, key, null);
			List<LocationEntry> entries = locationsByKey.get(entryKey);
			if (entries == null)
				entries = new ArrayList<LocationEntry>();
			entries.add(e);
			locationsByKey.put(entryKey, entries);
		}
	}

	/**
	 * Returns the text between the first "(" and the first ")", e.g. "Foo(Bar)" gives "Bar".
	 * Without both brackets the input comes back unchanged, and null gives "". If ")" comes before
	 * "(", substring throws.
	 */
	public static String stripParens(String pair) {
		if (pair == null)
			return "";

		int s = pair.indexOf("(");
		int e = pair.indexOf(")");
		if (s != -1 && e != -1) {
			pair = pair.substring(s + 1, e);
		}
		return pair;
	}

	/**
	 * The 51978 fallback applies only when there is no row. max() over an empty table yields one
	 * NULL row, which getInt reads as 0.
	 */
	private int queryMaxId() {
		String sql = String.format("select max(distinct _id) as MaxId from %s;", locationTable);
		Cursor cursor = db.rawQuery(sql,null);
		try {
			int maxColumn = cursor.getColumnIndex("MaxId");
			if (cursor.moveToFirst()){
				return cursor.getInt(maxColumn);
			}else{
				return 51978;
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Example: key K with pair (X, Y) gives "K(X,Y)". Unknown keys, or a call before loadAll,
	 * return the key unchanged.
	 */
	public String getDisplayName(String origin) {
		if (pairNames != null && pairNames.containsKey(origin)) {
			Pair<String, String> pair = pairNames.get(origin);
			return String.format("%1$s(%2$s,%3$s)", origin, pair.first, pair.second);
		}
		return origin;
	}

	public Map<Long, LocationEntry> loadChildren(Long pid) {
		Map<Long, LocationEntry> ret = new HashMap<Long, LocationEntry>();
		String sql = String.format("select _id, name from %s where pid=%d", locationTable, pid);
		Cursor cursor = db.rawQuery(sql, null);
		int idIndex = cursor.getColumnIndex("_id");
		int nameIndex = cursor.getColumnIndex("name");
		if (cursor.moveToFirst()) {
			do {
				long id = cursor.getLong(idIndex);
				String name = cursor.getString(nameIndex);
				ret.put(id, new LocationEntry(id, name, null, null));
			} while(cursor.moveToNext());
		}
		cursor.close();
		return ret;
	}

	/**
	 * Each child takes the name of the first parent-index entry whose third key field equals the
	 * child's name. Unmatched children, or an unknown parentKey, leave displayName null.
	 */
	public Map<Long, LocationEntry> loadChildrenWithParent(Long pid, String parentKey) {
		List<LocationEntry> parents = locationsByParent.get(parentKey);
		Map<Long, LocationEntry> entries = loadChildren(pid);
		if (parents == null) {
			parents = new ArrayList<LocationEntry>();
		}
		for (Map.Entry<Long, LocationEntry> pe : entries.entrySet()) {
			LocationEntry le = pe.getValue();
			for (LocationEntry e : parents) {
				if (e.getRegionCode().equals(le.name)) {
					le.displayName = e.name;
					break;
				}
			}
		}
		return entries;
	}

	/**
	 * Example: province "P" and city "Foo(X)" give key "P,X". A child whose name equals the fourth
	 * key field of an entry under that key is shown as "cun(childName)", e.g. "Y(T)".
	 */
	public Map<Long, LocationEntry> loadChildrenByCity(Long pid, String city, String province) {
		String key = province + "," + stripParens(city);
		List<LocationEntry> entries = locationsByKey.get(key);
		Map<Long, LocationEntry> ret = loadChildren(pid);
		if (entries == null) {
			entries = new ArrayList<LocationEntry>();
		}
		if (ret == null) {
			ret = new HashMap<Long, LocationEntry>();
		}
		for (Map.Entry<Long, LocationEntry> pe : ret.entrySet()) {
			LocationEntry le = pe.getValue();
			for (LocationEntry e : entries) {
				if (e.getCityCode().equals(le.name)) {
					le.displayName = String.format("%1$s(%2$s)", e.name, le.name);
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * The flag is set only after a complete copy, so until then every call deletes any partial
	 * file and unpacks again. After an IOException the flag stays false, and openOrCreateDatabase
	 * opens whatever file exists, or creates an empty one.
	 */
	public void openDatabase() {
		SharedPreferences sp = context.getSharedPreferences("SP_NAME", Context.MODE_PRIVATE);
		boolean dbUnzipped = sp.getBoolean("DB_UNZIPED_0", false);
		File dbFile = new File(context.getFilesDir(), dbFileName);
		if (!dbUnzipped) {
			dbFile.delete();

			if (!dbFile.exists()) {
				try (InputStream is = context.getAssets().open(dbFileName);
						GZIPInputStream gzipInputStream = new GZIPInputStream(is);
						FileOutputStream fos = new FileOutputStream(dbFile)) {
					byte[] buf = new byte[10 * 1024];
					int count = 0;
					// The first pass writes zero bytes; after that, each chunk read is written
					// until read returns -1.
					do {
						fos.write(buf, 0, count);
						count = gzipInputStream.read(buf);
					} while (count != -1);
					fos.close();

					sp.edit().putBoolean("DB_UNZIPED_0", true).commit();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		db = SQLiteDatabase.openOrCreateDatabase(dbFile.getAbsolutePath(), null);
	}

	/**
	 * Returns early until openDatabase has set db, and again after the first load because
	 * pairNames is then non-null. A key repeated in the table overwrites its earlier pair.
	 */
	public void loadAll() {
		if (db == null) {
			return;
		}
		if (pairNames != null) return;

		pairNames = new HashMap<String, Pair<String, String>>();
		maxId = queryMaxId();
		String sql = String.format("select key, xiang, cun from %s", newLocationTable);
		Cursor cursor = db.rawQuery(sql, null);
		int keyIndex = cursor.getColumnIndex("key");
		int xiangIndex = cursor.getColumnIndex("xiang");
		int cunIndex = cursor.getColumnIndex("cun");
		if (cursor.moveToFirst()) {
			do {
				String key = cursor.getString(keyIndex);
				String xiang = cursor.getString(xiangIndex);
				String cun = cursor.getString(cunIndex);
				pairNames.put(key, new Pair<String, String>(xiang, cun));
				addEntry(key, xiang, cun);
			} while(cursor.moveToNext());
		}
		cursor.close();
	}
}
