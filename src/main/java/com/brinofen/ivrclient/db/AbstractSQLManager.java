/*
 * Shares one SQLite database among all subclasses through static fields. The first constructor
 * builds a DatabaseHelper and opens a writable handle, and later constructors reuse both, so the
 * dbName passed to a later instance has no effect. On first creation the helper builds every table
 * listed in table_col. On upgrade it runs a chain of step methods that brings an older schema up
 * to VERSION 12. Subclasses get the handle through sqliteDB(), which reopens it if it was closed,
 * and call dbChanged to notify their Observers.
 */
package com.brinofen.ivrclient.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brinofen.ivrclient.MyApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

import org.zalvilor.utils.LogUtil;

public abstract class AbstractSQLManager extends Observable {
	private final String TAG = AbstractSQLManager.class.getName();

	/**
	 * Static, so one helper serves every instance; openDatabase creates it once, and destroy
	 * closes it but does not set it back to null.
	 */
	private static DatabaseHelper databaseHelper;
	/**
	 * The handle shared by every instance; destroy and closeDB set it to null, and open fills it
	 * again on the next sqliteDB() call.
	 */
	public static  SQLiteDatabase sqliteDB;
	
	/**
	 * Passed to SQLiteOpenHelper as the schema version; raising it makes onUpgrade run with the
	 * stored version as oldVersion, so each raise needs a matching step in updateTables.
	 */
	public static final int VERSION = 12;
	/**
	 * Maps each table name to its column names; createTables and dropTables work only from this
	 * map, and the map is filled only when the helper is constructed.
	 */
	public static Map<String, String[]> table_col = new HashMap<String, String[]>();

	public AbstractSQLManager(String dbName) {
		Context context = MyApplication.getInstance();
		openDatabase(context, VERSION, dbName);

	}

	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String dbName, CursorFactory factory, int version) {
			super(context, dbName, factory, version);
		}

		public DatabaseHelper(Context context, int version, String dbName) {
			this(context, dbName, null, version);
			// Filled before getWritableDatabase can call onCreate, since createTables iterates
			// this map; TB_PLAYLIST, TB_DOWNLOAD_LIST and TB_RECORD_JP share one column array.
			table_col.put("TB_PLAYLIST",
					DBTableInfo.COL_BUSINESS_DETAIL_RECORD);
			table_col.put("TB_DOWNLOAD_LIST",
					DBTableInfo.COL_BUSINESS_DETAIL_RECORD);
			table_col.put("TB_TEMP", DBTableInfo.COL_TEMP);
			table_col.put("TB_RECORD_JP",
					DBTableInfo.COL_BUSINESS_DETAIL_RECORD);
			table_col.put("TB_RECORD_ZZ",
					DBTableInfo.COL_BUSINESS_DETAIL_CALL);
			table_col.put("TB_BEHAVIOR",
					DBTableInfo.COL_BEHAV);
			
			table_col.put("download_info",
					DBTableInfo.COL_DOWNLOAD_INFO);
			
			table_col.put("TB_USER",
					DBTableInfo.COL_USER_INFO);
			
			table_col.put("TB_FEEDBACK", DBTableInfo.COL_FEEDBACK);	
			table_col.put("TB_SP_INFO", DBTableInfo.COL_SP_INFO);	
			table_col.put("TB_SUBSCRIBE", DBTableInfo.COL_SUBSCRIBE);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTables(db);
			initSetting(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// When the stored version is below VERSION, the step chain runs; in any other case
			// createTables runs, and because it uses CREATE TABLE IF NOT EXISTS it only adds
			// tables that are missing.
			if (oldVersion != newVersion) {
				if (oldVersion < VERSION) {
					updateTables(oldVersion, newVersion, db);
				} else {
					createTables(db);
				}
			}
		}

		/**
		 * Drops every table named in table_col and then creates them again empty, so all rows are
		 * lost while the schema stays the same.
		 */
		public void clearTablesData(SQLiteDatabase db) {
			dropTables(db);
			this.createTables(db);
		}

		// 从旧版本逐级升级到当前版本
		private void updateTables(int oldVersion, int newVersion,
				SQLiteDatabase db) {
			// Each case runs its own step and every later one, always ending with updateTable11;
			// for example, oldVersion 5 runs updateTable5 through updateTable11. A step for a
			// later VERSION has to be appended to every case and given its own case.
			switch (oldVersion) {
			case 1:
				createTable(db, "TB_USER",
						DBTableInfo.COL_USER_INFO);
				alterTable(db, "TB_BEHAVIOR", "user",
						"text", "\"\"");
				updateTable3(db);
				updateTable4(db);
				updateTable5(db);
				updateTable6(db);
				updateTable7(db);
				updateTable8(db);
				updateTable9(db);
				updateTable10(db);
				updateTable11(db);
				break;
			case 2:
				alterTable(db, "TB_BEHAVIOR", "user",
						"text", "\"\"");
				updateTable3(db);
				updateTable4(db);
				updateTable5(db);
				updateTable6(db);
				updateTable7(db);
				updateTable8(db);
				updateTable9(db);
				updateTable10(db);
				updateTable11(db);
				break;
			case 3:
				updateTable3(db);
				updateTable4(db);
				updateTable5(db);
				updateTable6(db);
				updateTable7(db);
				updateTable8(db);
				updateTable9(db);
				updateTable10(db);
				updateTable11(db);
				break;
			case 4:
				updateTable4(db);
				updateTable5(db);
				updateTable6(db);
				updateTable7(db);
				updateTable8(db);
				updateTable9(db);
				updateTable10(db);
				updateTable11(db);
				break;
			case 5:
				updateTable5(db);
				updateTable6(db);
				updateTable7(db);
				updateTable8(db);
				updateTable9(db);
				updateTable10(db);
				updateTable11(db);
				break;
			case 6:
				updateTable6(db);
				updateTable7(db);
				updateTable8(db);
				updateTable9(db);
				updateTable10(db);
				updateTable11(db);
				break;
			case 7:
				updateTable7(db);
				updateTable8(db);
				updateTable9(db);
				updateTable10(db);
				updateTable11(db);
				break;
			case 8:
				updateTable8(db);
				updateTable9(db);
				updateTable10(db);
				updateTable11(db);
				break;
			case 9:
				updateTable9(db);
				updateTable10(db);
				updateTable11(db);
				break;
			case 10:
				updateTable10(db);
				updateTable11(db);
				break;
			case 11:
				updateTable11(db);
				break;
			// oldVersion 0, or any value of 12 or more, leaves the schema unchanged.
			default:
				break;
		}

		}
		
		private void updateTable4(SQLiteDatabase db) {
			createTable(db, "TB_FEEDBACK", DBTableInfo.COL_FEEDBACK);
		}
		private void updateTable5(SQLiteDatabase db) {
			createTable(db, "TB_SUBSCRIBE", DBTableInfo.COL_SUBSCRIBE);
		}
		private void updateTable6(SQLiteDatabase db) {
			createTable(db, "TB_SP_INFO", DBTableInfo.COL_SP_INFO);
		}
		
		/**
		 * Adds the category and originalprice columns to the play list, the download list and
		 * TB_RECORD_JP, so all three keep matching columns.
		 */
		private void updateTable7(SQLiteDatabase db) {
			alterTable(db, "TB_PLAYLIST", "category",//类型
					"text", "\"\"");
			alterTable(db, "TB_PLAYLIST", "originalprice",//原价
					"text", "\"\"");
			alterTable(db, "TB_DOWNLOAD_LIST", "category",//类型
					"text", "\"\"");
			alterTable(db, "TB_DOWNLOAD_LIST", "originalprice",//原价
					"text", "\"\"");
			
			alterTable(db, "TB_RECORD_JP", "category",//播发记录中的类型
					"text", "\"\"");
			alterTable(db, "TB_RECORD_JP", "originalprice",//播发记录中的原价
					"text", "\"\"");
			
		}
		private void updateTable8(SQLiteDatabase db) {
			alterTable(db, "TB_PLAYLIST", "playfree",//是否付费
					"text", "\"\"");
			alterTable(db, "TB_DOWNLOAD_LIST", "playfree",//是否付费
					"text", "\"\"");
			
			alterTable(db, "TB_RECORD_JP", "playfree",//播发记录中是否付费
					"text", "\"\"");
		}
		
		private void updateTable9(SQLiteDatabase db) {
			alterTable(db, "TB_PLAYLIST", "status",//包月状态标识
					"text", "\"\"");
			alterTable(db, "TB_DOWNLOAD_LIST", "status",//包月状态标识
					"text", "\"\"");
			alterTable(db, "TB_RECORD_JP", "status",//播发记录中包月状态标识
					"text", "\"\"");
		}
		
		private void updateTable10(SQLiteDatabase db) {
			alterTable(db, "TB_PLAYLIST", "icon",//Icon地址
					"text", "\"\"");
			alterTable(db, "TB_DOWNLOAD_LIST", "icon",//Icon地址
					"text", "\"\"");
			alterTable(db, "TB_RECORD_JP", "icon",//Icon地址
					"text", "\"\"");
		}
		
		private void updateTable11(SQLiteDatabase db) {
			alterTable(db, "TB_USER", "monthly",
					"text", "\"\"");
		}
		
		private void updateTable3(SQLiteDatabase db) {
			alterTable(db, "TB_DOWNLOAD_LIST", "cpid",
					"text", "\"\"");
			alterTable(db, "TB_DOWNLOAD_LIST", "albumid",
					"text", "\"\"");
			alterTable(db, "TB_DOWNLOAD_LIST", "albumname",
					"text", "\"\"");
			alterTable(db, "TB_DOWNLOAD_LIST", "albumicon",
					"text", "\"\"");
			
			alterTable(db, "TB_PLAYLIST", "cpid",
					"text", "\"\"");
			alterTable(db, "TB_PLAYLIST", "albumid",
					"text", "\"\"");
			alterTable(db, "TB_PLAYLIST", "albumname",
					"text", "\"\""); 
			alterTable(db, "TB_PLAYLIST", "albumicon",
					"text", "\"\"");
		}
		
		/**
		 * 表的字段添加
		 * @param db
		 * @param table 表名
		 * @param text 字段
		 * @param type 字段类型
		 * @param def 默认值
		 */
		public void alterTable(SQLiteDatabase db, String table, String text,
				String type, String def) {
			try {
				String sql;
				// The callers here always pass a quoted pair as def, so every column they add gets
				// a default clause; a null or empty def adds the column with no default.
				if (def != null && !def.equals("")) {
					sql = "alter table " + table + " add " + text + " " + type
							+ " default " + def;
				} else {
					sql = "alter table " + table + " add " + text + " " + type;
				}
				Log.v(TAG, "alterTable" + sql);
				db.execSQL(sql);
			} catch (Exception e) {
				LogUtil.e( e);
			}
		}

		void createTables(SQLiteDatabase db) {
			try {
				// The try wraps the whole loop, so one CREATE that throws skips every table still
				// left in the HashMap's iteration order, which is unspecified.
				Iterator iterator = table_col.keySet().iterator();
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					createTable(db, key, (String[]) table_col.get(key));
				}
			} catch (Exception exception) {
				Log.e(TAG, "" + exception.toString());
			}
		}

		void dropTables(SQLiteDatabase db) {
			dropTableByTableName(db, table_col.keySet());
		}

		void dropTableByTableName(SQLiteDatabase db,
				Set<String> tableNames) {
			StringBuffer sql = new StringBuffer("DROP TABLE IF EXISTS ");
			// The length of the prefix is saved so that finally can cut the buffer back to the
			// bare DROP prefix after each table, even when execSQL throws; otherwise the table
			// names would pile up in one statement.
			int len = sql.length();
			Iterator iterator = tableNames.iterator();
			while (iterator.hasNext()) {

				try {
					sql.append((String) iterator.next());
					Log.v(TAG, sql.toString());
					db.execSQL(sql.toString());
				} catch (Exception e) {
					LogUtil.e(e);
				} finally {
					sql.delete(len, sql.length());
				}

			}

		}

		private void initSetting(SQLiteDatabase db) {
		}

		private void createTable(SQLiteDatabase db, String tableName,
				String[] colName) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("CREATE TABLE IF NOT EXISTS " + tableName
					+ "( _ID INTEGER PRIMARY KEY AUTOINCREMENT");
			int length = colName.length;

			// Column types depend on the table. For example, a table other than TB_PLAYLIST or
			// download_info with columns {a,b} gives "CREATE TABLE IF NOT EXISTS T( _ID INTEGER
			// PRIMARY KEY AUTOINCREMENT,a VARCHAR UNIQUE,b VARCHAR)". TB_PLAYLIST gets no UNIQUE
			// column, while TB_DOWNLOAD_LIST, which uses the same array, does get one.
			if (tableName.equals("TB_PLAYLIST")) {
				for (int i = 0; i < length; i++) {
					buffer.append("," + colName[i] + " VARCHAR");
				}
			} else if (tableName.equals("download_info")) {
				// In download_info every column is INTEGER except the last, which is VARCHAR; an
				// empty column array leaves only the _ID column.
				for (int i = 0; i < length; i++) {
					if (i < length - 1) {
						buffer.append("," + colName[i] + " INTEGER");
					} else {
						buffer.append("," + colName[i] + " VARCHAR");
					}
				}
			} else {
				for (int i = 0; i < length; i++) {
					if (i == 0) {
						buffer.append("," + colName[i] + " VARCHAR UNIQUE");
					} else {
						buffer.append("," + colName[i] + " VARCHAR");
					}
				}
			}
			buffer.append(")");
			db.execSQL(buffer.toString());
		}
	}

	public void dbChanged(Object data) {
		// Observable.notifyObservers does nothing unless setChanged has been called first, so the
		// order of these two calls matters.
		setChanged();
		notifyObservers(data);
	}

	/**
	 * Closes the static handle that every instance shares; because databaseHelper stays set, a
	 * later sqliteDB() call reopens the database through it.
	 */
	public void destroy() {
		try {
			if (databaseHelper != null)
				databaseHelper.close();
			if (sqliteDB != null)
				sqliteDB.close();
			sqliteDB = null;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	private synchronized void openDatabase(Context context, int version,
			String dbName) {
		if (databaseHelper == null) {
			databaseHelper = new DatabaseHelper(context, version, dbName);
		}
		if (sqliteDB == null) {
			sqliteDB = databaseHelper.getWritableDatabase();
		}
	}

	/**
	 * Does nothing while a handle is open; with reopen true it opens a readable handle, and with
	 * false a writable one. Every call in this class passes false.
	 */
	private void open(boolean reopen) {
		if (sqliteDB == null) {
			if (reopen)
				sqliteDB = databaseHelper.getReadableDatabase();
			else
				sqliteDB = databaseHelper.getWritableDatabase();
			return;
		}
	}

	public void clearDBData() {
		// Runs on the current static handle, so it expects the database to be open, as it is after
		// construction or a sqliteDB() call.
		databaseHelper.clearTablesData(sqliteDB);
	}

	public final void reopen() {
		closeDB();
		open(false);
		Log.w(TAG, "[SQLiteManager] reopen this db.");
	}

	private void closeDB() {
		if (sqliteDB != null) {
			sqliteDB.close();
			sqliteDB = null;
		}
	}

	/**
	 * The accessor subclasses use; it opens a writable handle again after destroy or closeDB has
	 * set the static field to null.
	 */
	protected final SQLiteDatabase sqliteDB() {
		open(false);
		return sqliteDB;
	}
}
