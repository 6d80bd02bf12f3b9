/*
 * Gives shared access to one SQLite file of city details. The single instance opens the file once,
 * when the class is loaded, and query() runs raw SQL against it, returning a cursor that the
 * caller must close.
 */
package app.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

//获取城市详细信息的数据库
public class CityDatabase {
	private static CityDatabase instance = new CityDatabase();
	private SQLiteDatabase database;

	private CityDatabase() {
		database = SQLiteDatabase.openOrCreateDatabase("/data/data/com.dallerio.badboy.android/databases/weathercity.db", null);
	}


	/**
	 * 以单例模式得到一个CityDatabase对象
	 */
	public static CityDatabase getInstance() {
		return instance;
	}


	/**
	 * FIXME consider using asyncQuery instead.
	 */
	public Cursor query(String sql) {
		return database.rawQuery(sql, null);
	}


	public void close() {
		// intentionally does nothing
	}
}
