/*
 * Provides a single shared access point to the SQLite database "ivrclient.db", using the sqliteDB
 * handle and the table_col column registry inherited from AbstractSQLManager. Rows are written
 * from BaseInfo key maps using the columns registered for each table, and read back as BaseInfo
 * objects holding _ID from the first column plus the requested columns as strings. Most writes
 * then pass an EvtInfo with code 201 and the table name to dbChanged. Download progress flows
 * through updateLoadingNum, which updates TB_DOWNLOAD_LIST, marks finished rows and serializes the
 * finished record to a file. Public data methods are synchronized on the one instance, so their
 * calls run one at a time.
 */
package com.brinofen.ivrclient.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.brinofen.ivrclient.data.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.zalvilor.bean.EvtInfo;
import org.zalvilor.utils.AES;
import org.zalvilor.utils.FileUtils;
import org.zalvilor.utils.LogUtil;

public class SQLiteManager extends AbstractSQLManager {

	private static SQLiteManager instance = null;

	public final String LOGTAG = "SQLiteManager";
	
	private SQLiteManager() {
		// dbName is a compile-time constant, so it is usable here although it is declared further
		// down.
		super(dbName);
	}

	/**
	 * Static synchronized locks the class, so concurrent first calls cannot create two instances.
	 */
	public synchronized static SQLiteManager getInstance() {
		if (instance == null) {
			instance = new SQLiteManager();
		}
		return instance;
	}
	
	public static final String dbName = "ivrclient.db";
	/** 保存后触发内容变更事件 */
	public synchronized long saveDate(String table, BaseInfo baseInfo) {

		ContentValues cv = new ContentValues();
		// The table must have an entry in table_col; with no entry cols is null and the loop
		// throws.
		String[] cols = AbstractSQLManager.table_col.get(table);
		Map<String, String> map = baseInfo.getInfoMap();
		for (String str : cols) {
			// Columns missing from the map are put as null and stored as SQL NULL.
			cv.put(str, map.get(str));// 存储数据
		}
		
		// A row conflicting on a unique constraint is replaced; on failure this throws, so no
		// change event is sent.
		long index = sqliteDB.replaceOrThrow(table, null, cv);
		/** 触发内容变更事件 */
		EvtInfo evt = new EvtInfo();
		evt.mEvt = 201;
		evt.mExtra = table;
		dbChanged(evt);
		return index;
	}
	/** 保存后触发内容变更事件 */
	public synchronized long saveDate(String table, List<BaseInfo> baseInfos) {
		// A null list returns -1; an empty list also returns -1 but still sends the event.
		long index = -1;
		if (baseInfos != null) {
			// Each nested save sends its own 201 event, so a list of 3 rows produces 4 events in
			// total.
			sqliteDB.beginTransaction();
			try {
			for (int i = 0; i < baseInfos.size(); i++) {
				index = saveDate(table, baseInfos.get(i));
			}
			sqliteDB.setTransactionSuccessful();
			} finally {
			// If any insert threw before setTransactionSuccessful, ending the transaction rolls
			// back every insert in the batch.
			sqliteDB.endTransaction();
			}
			/** 触发内容变更事件 */
			EvtInfo evt = new EvtInfo();
			evt.mEvt = 201;
			evt.mExtra = table;
			dbChanged(evt);
			return index;
		}
		return index;
	}
	/**
	 * 获取所有数据
	 * */
	public synchronized List<BaseInfo> getBaseInfoList(String table, String[] cols) {
		List<BaseInfo> baseInfoList = new ArrayList<BaseInfo>();
		Cursor cursor = null;
		try {
			// Null columns select every column in table order, and getInt(0) relies on _ID being
			// the first column.
			cursor = sqliteDB.query(table, null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				BaseInfo baseInfo = new BaseInfo();
				baseInfo.saveInfo("_ID", cursor.getInt(0));
				for (int i = 0; i < cols.length; i++) {
					// A name in cols that is not a column gives index -1, getString then throws,
					// and the catch returns null.
					String str = cursor.getString(cursor.getColumnIndex(cols[i]));
					baseInfo.saveInfo(cols[i], str);
				}
				baseInfoList.add(baseInfo);
			}
		} catch (Exception e) {
			LogUtil.e(e);
			// Any error returns null rather than a partial list, so callers must check for null.
			baseInfoList = null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return baseInfoList;
	}
	/**下载队列数*/
	public synchronized int getDownloadListCount(){
		int count = 0;
		// The ordering has no effect on the count, which covers all download rows.
		Cursor cursor = sqliteDB
				.query("TB_DOWNLOAD_LIST", null, null, null, null,
						null, "DL_STATE" + " desc ,"
								+ "_ID" + " asc");
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		
		return count;					
	}
	
	public synchronized int getDownloadListCount(String downstate){
		
		int count = 0;

		// The state is bound as an argument instead of being concatenated into the SQL.
		Cursor cursor = sqliteDB.query(
				"TB_DOWNLOAD_LIST", null,
				"DL_STATE" + "=?", new String[] { downstate },

				null, null, null);

		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}

		return count;	
	}
		
	/**
	 * 获取所有数据
	 */

	public synchronized List<BaseInfo> getBaseInfoList(String table, String[] cols,
			String where, String order_by) {
		List<BaseInfo> baseInfoList = new ArrayList<BaseInfo>();
		Cursor cursor = null;
		try {
			cursor = sqliteDB
					.query(table, null, where, null, null, null, order_by);
			while (cursor.moveToNext()) {
				BaseInfo baseInfo = new BaseInfo();
				baseInfo.saveInfo("_ID", cursor.getInt(0));
				for (int i = 0; i < cols.length; i++) {
					String str = cursor.getString(cursor
							.getColumnIndex(cols[i]));
					baseInfo.saveInfo(cols[i], str);
				}
				baseInfoList.add(baseInfo);
			}
		} catch (Exception e) {
			LogUtil.e(e);
			baseInfoList = null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return baseInfoList;
	}
	
	/**
	 * Returns a two-element array: the list, or null on error, and the Integer position of the
	 * last row whose "id" equals id, or 0 if none does; for row ids a, b, c and id "b" this gives
	 * 1.
	 */
	public synchronized Object[] getBaseInfoList(String table, String[] cols,
			String where, String order_by, String id) {
		List<BaseInfo> baseInfoList = new ArrayList<BaseInfo>();
		Object [] args = new Object[2];
		Cursor cursor = null;
		int currIdex = 0;
		try {  
			cursor = sqliteDB
					.query(table, null, where, null, null, null, order_by);
			while (cursor.moveToNext()) {
				BaseInfo baseInfo = new BaseInfo();
				baseInfo.saveInfo("_ID", cursor.getInt(0));
				for (int i = 0; i < cols.length; i++) {
					String str = cursor.getString(cursor
							.getColumnIndex(cols[i]));
					baseInfo.saveInfo(cols[i], str);
				}
				baseInfoList.add(baseInfo);
				if (baseInfo.getInfo("id").equals(
						id))			
				currIdex = baseInfoList.indexOf(baseInfo);
			}
		} catch (Exception e) {
			LogUtil.e(e);
			baseInfoList = null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		args[0] = baseInfoList;
		args[1] = currIdex;
		return args;
	}

	/**
	 * 获取一条数据
	 */
	public synchronized BaseInfo getBaseInfo(String table, String[] cols, String where) {
		Cursor cursor = null;
		BaseInfo baseInfo = null;
		try {
			// Sorting by _ID descending makes this return the newest matching row, or null when
			// none matches or the query fails.
			cursor = sqliteDB.query(table, null, where, null, null, null,
					"_ID" + " desc");
			if (cursor.moveToNext()) {
				baseInfo = new BaseInfo();
				baseInfo.saveInfo("_ID", cursor.getInt(0));
				for (int i = 0; i < cols.length; i++) {
					baseInfo.saveInfo(cols[i], cursor.getString(cursor
							.getColumnIndex(cols[i])));
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return baseInfo;
	}
	
	public synchronized long updateBaseInfo(String table, BaseInfo baseInfo,
			String where) {
		ContentValues cv = new ContentValues();
		String[] cols = AbstractSQLManager.table_col.get(table);
		Map<String, String> map = baseInfo.getInfoMap();
		for (String str : cols) {
			cv.put(str, map.get(str));
		}
		// The where text is used as is, with no bound arguments; the result is the number of rows
		// changed, and the event is sent even when that number is 0.
		long index = sqliteDB.update(table, cv, where, null);
		/** 触发内容变更事件 */
		EvtInfo evt = new EvtInfo();
		evt.mEvt = 201;
		evt.mExtra = table;
		dbChanged(evt);
		return index;
	}
	
	
	public synchronized long updateBaseInfo(String table, ContentValues cv,
			String where) {
		long index = sqliteDB.update(table, cv, where, null);
		/** 触发内容变更事件 */
		EvtInfo evt = new EvtInfo();
		evt.mEvt = 201;
		evt.mExtra = table;
		dbChanged(evt);
		return index;
	}

	public synchronized long deteleBaseInfo(String table, String where) {
		// Returns the number of deleted rows; a null where removes every row of the table.
		long index = sqliteDB.delete(table, where, null);
		/** 触发内容变更事件 */
		EvtInfo evt = new EvtInfo();
		evt.mEvt = 201;
		evt.mExtra = table;
		dbChanged(evt);
		return index;
	}

	public synchronized String getMax(String table, String column) {
		String max = "-1";
		Cursor cursor = null;
		try {
			// On an empty table MAX still returns one row whose value is null, so null is
			// returned; "-1" remains only when the query fails.
			String sql = "SELECT max(" + column + ") FROM " + table;
			cursor = sqliteDB.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				max = cursor.getString(0);
			}

		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return max;
	}

	public synchronized boolean isHasInfors(String tbName, String urlstr) {
		String sql = "select count(*)  from " + tbName +" where voiceurl=?";
		Cursor cursor = null;
		boolean result = false;
		int count = 0;
		try {
			cursor = sqliteDB.rawQuery(sql, new String[]{urlstr});
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			// True when at least one row has this voiceurl; errors fall through to false.
			return count == 0 ? false : true;
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * 更新下载进度
	 */
	public synchronized  void updateLoadingNum(String voiceurl, int completeSize) {

		boolean finishy = false;
		// A size of 0 skips the update, the file save and the event.
		if (completeSize != 0) {
		
			// The read and the update form one transaction; updateBaseInfo uses the same
			// connection and sends its event before this commit.
			sqliteDB.beginTransaction();
			try {
			BaseInfo base = getBaseInfo("TB_DOWNLOAD_LIST",
					new String[] { "DL_CNUM",
							"downfilesize"}, "voiceurl" + "=" + DatabaseUtils.sqlEscapeString(voiceurl));
			
			if(base!=null){
				
				int allSize=0;
				
				Object obj=base.getInfo("downfilesize");
				
				 // Without a stored downfilesize the total is taken as completeSize, so the row is
				 // marked finished at once; with "1000" stored, 400 only sets DL_CNUM to "400",
				 // while 1000 also sets DL_STATE to "2".
				 allSize=obj==null?completeSize:Integer
							.valueOf((String) obj);
				
				ContentValues cv = new ContentValues();
					if (completeSize >= allSize) {
						cv.put("DL_STATE",
								"2");
						finishy = true;
					}
					cv.put("DL_CNUM", completeSize + "");
					// This is the same instance, and synchronized is reentrant, so the nested call
					// does not block.
					SQLiteManager.getInstance().updateBaseInfo(
							"TB_DOWNLOAD_LIST", cv,
							"voiceurl" + "=" + DatabaseUtils.sqlEscapeString(voiceurl));
					
		}

			sqliteDB.setTransactionSuccessful();
			} finally {
			sqliteDB.endTransaction();
			}
		
		// After the commit the full detail record is read again, and its "id" names the saved
		// file; this event carries completeSize in mArg and no table name.
		if (finishy) {

				BaseInfo downRecord = SQLiteManager.getInstance().getBaseInfo(
						"TB_DOWNLOAD_LIST",
						DBTableInfo.COL_BUSINESS_DETAIL_RECORD,
						"voiceurl" + "=" + DatabaseUtils.sqlEscapeString(voiceurl));

				String patientId = (String) downRecord
						.getInfo("id");

				/* 保存到sd卡 */

				if (FileUtils.isHaveSDCard())
					saveToSDCard(patientId, downRecord);

				/** 触发内容变更事件 */
				EvtInfo evt = new EvtInfo();
				evt.mEvt = 201;
				evt.mArg = completeSize;
				dbChanged(evt);
			}
		}	
	}
	
	
	/**
	 * 保存内容到sd卡
	 */

	public void saveToSDCard(String patientId, BaseInfo baseInof) {

		FileOutputStream os = null;

		ObjectOutputStream oos = null;

		String fileName = getFileName(patientId);

		// Returns without writing when there is no id or the encrypted name is empty.
		if (patientId == null || fileName.equals("")) {

			return;
		}

		// The file is the encrypted id plus ".pdat" under sdata in Constant.PAHT_ROOT, and an
		// existing file with that name is overwritten.
		File mFile = new File(Constant.PAHT_ROOT + "/sdata", fileName
				+ ".pdat");

		try {
			os = new FileOutputStream(mFile);
			oos = new ObjectOutputStream(os);
			// writeObject needs a serializable BaseInfo; otherwise the exception is caught and
			// logged.
			oos.writeObject(baseInof);// 写入文件
			oos.flush();

		} catch (Exception e) {

			LogUtil.e(e);
		} finally {
			if (os != null)
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (oos != null)
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

	}

	
	public String getFileName(String musicID) {
		String fileName = null;
		try {
			// Encryption failure leaves the name null.
			fileName = AES.encrypt(musicID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileName;
	}
	
	public int getFileSize(String voiceurl) {
		// Returns -1 when there is no row or no stored size; non-numeric text makes
		// Integer.valueOf throw NumberFormatException.
		int fileSize = -1;
		BaseInfo base = getBaseInfo("TB_DOWNLOAD_LIST",
				new String[] { "DL_CNUM",
						"downfilesize"}, "voiceurl" + "=" + DatabaseUtils.sqlEscapeString(voiceurl));
		if(base !=null){
			Object obj=base.getInfo("downfilesize");
			if(obj!=null)
			fileSize=Integer.valueOf((String) obj);
		}	
				
		return fileSize;
	}
	
	public synchronized long deteleDownRecordInfos(String table, ArrayList<String> wheres) {
		// All deletes share one transaction, but only the last delete's count is returned:
		// deleting 2 rows and then 0 rows returns 0.
		long index = -1;
		if (wheres != null) {
			sqliteDB.beginTransaction();
			try {
			for (int i = 0; i < wheres.size(); i++) {
				index = sqliteDB.delete(table, wheres.get(i), null);
			}
			sqliteDB.setTransactionSuccessful();
			} finally {
			sqliteDB.endTransaction();
			}
			/** 触发内容变更事件 */
			EvtInfo evt = new EvtInfo();
			evt.mEvt = 201;
			evt.mExtra = table;
			dbChanged(evt);
			return index;

		} 
		return -1L;
	}
	
	 public synchronized void deleteAll(String table) { 
		  
		  // Clears the table without sending a change event.
		  sqliteDB.delete(table, null, null); 
		  
	 } 
	 
	 public synchronized void deletes(ArrayList<String> ids) {
			// Deletes download_info rows by url in one transaction; a null list does nothing and
			// no event is sent.
			if (ids != null) {
				sqliteDB.beginTransaction();
				try {
				for (int i = 0; i < ids.size(); i++) {
						sqliteDB
								.delete(
										"download_info",
										"url"
												+ "=?",
										new String[] { ids.get(i) });
					
				}
				sqliteDB.setTransactionSuccessful();
				} finally {
				sqliteDB.endTransaction();
				}
			}
		}

}
