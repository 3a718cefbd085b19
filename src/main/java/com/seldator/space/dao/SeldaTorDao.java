/*
 * Stores space records, each an id, name, geohash and priority, in one SQLite table behind a
 * process-wide singleton. getInstance builds the open helper once, with the first caller's
 * context, and every public operation is synchronized on that one instance and opens the database
 * through the helper. Saving is an upsert keyed on the id column. Reads turn rows into SSpace
 * objects: all rows, the rows with one id ordered by priority, or the rows whose geohash shares a
 * prefix with a given one.
 */
package com.seldator.space.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.seldator.space.bean.SSpace;

import java.util.ArrayList;
import java.util.List;

public class SeldaTorDao {

    // 数据表名
    private static final String DATABASE_NAME = "naskwork.db";
    private static final String DATATABLE_NAME_SPACE_LOCATION = "space_location";
    private static final int DATABASE_VERSION = 1;
    private static final String KEY_ID = "_id";
    private static final String KEY_GLOD_ID = "id_column";
    private static final String KEY_GLOD_NAME = "name_column";
    private static final String KEY_PRIORITY = "priortiy_column";
    private static final String KEY_GEOHASH = "geohash_column";
    private static final String KEY_GEOHASH_PART = "geohash_part_column";
    private static final String KEY_LATITUDE = "latitude_column";
    private static final String KEY_LONGITUDE = "longitude_column";
    /**
     * Only the id, name, priority and geohash columns are created; the id column is NOT NULL but
     * carries no unique constraint, so one row per id is kept only by the upsert in
     * saveSpaceRecord.
     */
    private static final String DATABASE_CREATE_SPCE_INFO = "create table "
	    + DATATABLE_NAME_SPACE_LOCATION + " (" + KEY_ID
	    + " integer primary key autoincrement, " + KEY_GLOD_ID
	    + " text  NOT NULL, " +
	      KEY_GLOD_NAME + " text , " + KEY_PRIORITY+ " int , "  +KEY_GEOHASH
	      +" text );";

    private static BookShelfDBHelper dbHelper = null;
    private static SeldaTorDao instance = null;

    private SeldaTorDao(Context cxt){
	// Closes any helper left by an earlier instance before the static reference is replaced.
	closeDatabase();
        dbHelper = new BookShelfDBHelper(cxt, DATABASE_NAME, null,
                DATABASE_VERSION);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context passed to
     * any later call is ignored.
     */
    public synchronized static SeldaTorDao getInstance(Context cxt) {
        if (instance == null) {
            instance = new SeldaTorDao(cxt);
        }
        return instance;
    }

    private static class BookShelfDBHelper extends SQLiteOpenHelper {
        public BookShelfDBHelper(Context cxt, String name,
                SQLiteDatabase.CursorFactory factory, int version) {
            super(cxt, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE_SPCE_INFO);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + DATATABLE_NAME_SPACE_LOCATION);
            onCreate(db);
        }
    }

    public void closeDatabase() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * Returns -1 for an empty id; otherwise the number of rows updated when the id exists, or the
     * new row id from insert, which is -1 if the insert fails. Example: saving id "7" twice
     * inserts once, then updates that row and returns 1.
     */
    public  synchronized long saveSpaceRecord(String space_id,String space_name,String space_geohash,int space_priortiy) {
	long result;
	if(TextUtils.isEmpty(space_id)){
	    return -1;
	}
	ContentValues values = new ContentValues();
	values.put(KEY_GLOD_ID, space_id);
	values.put(KEY_GLOD_NAME, space_name);
	values.put(KEY_GEOHASH, space_geohash);
	values.put(KEY_PRIORITY, space_priortiy);
	SQLiteDatabase db = dbHelper.getWritableDatabase();
	// hasSpaceRecord takes the same monitor; Java locks are reentrant, so calling it here while
	// holding the lock does not block.
	boolean flag = hasSpaceRecord(space_id);
	if (flag) {
	    String whereClause = KEY_GLOD_ID + "= ?";
	    String[] whereArgs = new String[] { space_id };
	    result = db.update(DATATABLE_NAME_SPACE_LOCATION, values, whereClause,
		    whereArgs);
	} else {
	    result = db.insert(DATATABLE_NAME_SPACE_LOCATION, null, values);
	}
	return result;
    }

    public synchronized boolean hasSpaceRecord(String space_id) {
	boolean hasRecord = false;
	if(TextUtils.isEmpty(space_id)){
	    return hasRecord;
	}
	String[] result_columns = new String[] { KEY_GLOD_ID, KEY_GLOD_NAME, KEY_GEOHASH,KEY_PRIORITY};
	String where = KEY_GLOD_ID + "=?";
	String[] whereArgs = new String[] { space_id };
	String groupBy = null;
	String having = null;
	String order = null;
	SQLiteDatabase db = dbHelper.getWritableDatabase();
	Cursor cursor = db.query(DATATABLE_NAME_SPACE_LOCATION, result_columns,
		where, whereArgs, groupBy, having, order);
	if (cursor != null) {
	    // Only the row count matters; the selected columns are never read.
	    if (cursor.getCount() > 0) {
		hasRecord = true;
	    }
	    cursor.close();
	}
	return hasRecord;
    }

    public synchronized long delSpaceRecord(String spcae_id) {
	long result;
	if (TextUtils.isEmpty(spcae_id)) {
	    return -1;
	}
	String whereClause = KEY_GLOD_ID + "=?";
	String[] whereArgs = new String[] { spcae_id};
	SQLiteDatabase db = dbHelper.getWritableDatabase();
	// Returns how many rows had this id, 0 when none matched.
	result = db.delete(DATATABLE_NAME_SPACE_LOCATION, whereClause, whereArgs);
	return result;
    }

    /**
     * The int id is matched as its decimal string, so 7 finds rows stored as "7"; results are
     * sorted by priority, lowest first.
     */
    public synchronized List<SSpace> queryCitys(int spcae_id) {
	SQLiteDatabase sqlitedb = dbHelper.getWritableDatabase();
	List<SSpace> pList = new ArrayList<SSpace>();
	Cursor pCursor = sqlitedb.query(DATATABLE_NAME_SPACE_LOCATION, null,
		 KEY_GLOD_ID + "=?", new String[]{spcae_id+""}, null, null,
		KEY_PRIORITY+" asc");
	while (pCursor.moveToNext()) {
	    SSpace sspace = new SSpace();
	    String pId = pCursor.getString(pCursor
		    .getColumnIndex(KEY_GLOD_ID));
	    // Stored ids must be decimal integers, or parseInt throws NumberFormatException and the
	    // whole query fails.
	    sspace.setSpaceId(Integer.parseInt(pId));
	    String pName = pCursor.getString(pCursor
		    .getColumnIndex(KEY_GLOD_NAME));
	    sspace.setSpaceName(pName);
	    String pHash = pCursor.getString(pCursor
		    .getColumnIndex(KEY_GEOHASH));
	    sspace.setGeoHash(pHash);

	    int pPriority = pCursor.getInt(pCursor
		    .getColumnIndex(KEY_PRIORITY));
	    sspace.setPriority(pPriority);
	    pList.add(sspace);
	}
	pCursor.close();
	return pList;
    }

    /**
     * Returns null for an empty geohash or when the table is empty. Otherwise it returns a list,
     * possibly empty, of rows whose stored geohash agrees with the given one, ignoring case, over
     * the length of the shorter. Example: stored "wx4g" and given "WX4G0E" compare "wx4g" with
     * "WX4G" and match, while stored "wx5" fails against "wx4g0". Rows with an empty stored
     * geohash never match.
     */
    public synchronized List<SSpace> querySpaces(String geohash) {
	List<SSpace> itemlist = null;
	if(TextUtils.isEmpty(geohash)){
	 return itemlist;
	}
	List<SSpace> spaceList = querySpaces();
	if (spaceList != null && spaceList.size() > 0) {
	    itemlist = new ArrayList<SSpace>();
	    for (SSpace item : spaceList) {
	        String dbhash =   item.getGeoHash();
	        if(!TextUtils.isEmpty(dbhash)){
	        // Cutting both strings to the shorter length keeps both substring calls in range.
	        int length ;
	        if(dbhash.length()>geohash.length()){
	            length = geohash.length();
	        }else{
	            length = dbhash.length();
	        }
	        String dbIHash =   dbhash.substring(0, length);
	        String geoIHash = geohash.substring(0, length);
	        if(dbIHash.equalsIgnoreCase(geoIHash)){
	            itemlist.add(item);
	        }
	      }
	    }
	}
	return itemlist;
    }
    /**
     * Reads every row in database order, without sorting.
     */
    public synchronized List<SSpace> querySpaces() {
	SQLiteDatabase sqlitedb = dbHelper.getWritableDatabase();
	List<SSpace> pList = new ArrayList<SSpace>();
	Cursor pCursor = sqlitedb.query(DATATABLE_NAME_SPACE_LOCATION, null,
		null, null, null, null, null);
	while (pCursor.moveToNext()) {
	    SSpace sspace = new SSpace();
	    String pId = pCursor.getString(pCursor
		    .getColumnIndex(KEY_GLOD_ID));
	    sspace.setSpaceId(Integer.parseInt(pId));
	    String pName = pCursor.getString(pCursor
		    .getColumnIndex(KEY_GLOD_NAME));
	    sspace.setSpaceName(pName);
	    String pHash = pCursor.getString(pCursor
		    .getColumnIndex(KEY_GEOHASH));
	    sspace.setGeoHash(pHash);
	    int pPriority = pCursor.getInt(pCursor
		    .getColumnIndex(KEY_PRIORITY));
	    sspace.setPriority(pPriority);
	    pList.add(sspace);
	}
	pCursor.close();
	return pList;
    }

    public synchronized int saveSpaces(List<SSpace> spaces) {
	int count = 0;
	if (spaces == null || spaces.size() <= 0) {
	    return count;
	}
	for (SSpace space : spaces) {
	    // Spaces with an id of 0 or below are skipped. The count is of the spaces saved.
	    if (space.getSpaceId() > 0) {
		count += saveSpaceRecord(space.getSpaceId()+"", space.getSpaceName(),
			space.getGeoHash(),space.getPriority()) > 0 ? 1 : 0;
	    }
	}
	return count;
    }
}
