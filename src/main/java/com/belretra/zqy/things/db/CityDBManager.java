package com.belretra.zqy.things.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.belretra.zqy.things.model.CityInfo;

import java.util.List;

/**
 * Writes CityInfo rows into zqyData through the inherited writable database; the other CRUD
 * methods return false or null. It also manages a second SQLiteDatabase at a fixed file path.
 * openDatabase opens that database, getDatabase returns it, and closeDatabase closes it.
 */
public class CityDBManager extends BaseDBManager<CityInfo> {

	public CityDBManager(Context context) {
		super(context);
	}

	private Context context;
	public static final String PACKAGE_NAME = "cn.doright.zqy.zqy";
	public static final String DB_PATH = "/data"+ Environment.getDataDirectory().getAbsolutePath() + "/" + PACKAGE_NAME + "/databases";
    public static final String DB_NAME = "zqy.db";
    /**
     * Stays null until openDatabase runs, so getDatabase returns null before then.
     */
    private SQLiteDatabase database;

	@Override
	public boolean add(CityInfo city) {
		db.beginTransaction();
		try {
			// REPLACE INTO inserts the row, or first deletes a row it conflicts with on a unique
			// key. The seven values bind in column order.
			db.execSQL("REPLACE INTO zqyData(forder, name, pkid, code, ddate , fenlei, idate )" + " VALUES(?, ?, ?, ?, ?, ?, ?)", new Object[] { city.getForder(), city.getName(), city.getPkid(),
					city.getCode(), city.getDdate(), city.getFenlei(), city.getIdate() });
			db.setTransactionSuccessful(); // 事务标记为成功，在finally语句中，如果事务标记为成功，将会提交事务 否则会回滚事务
			System.out.print("存入数据");
			// Returns true once execSQL succeeds. If it throws, endTransaction rolls back and the
			// exception propagates.
			return true;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public boolean del(String id) {
		return false;
	}

	@Override
	public boolean update(CityInfo t) {
		return false;
	}

	@Override
	public List<CityInfo> query() {
		return null;
	}

	@Override
	public CityInfo queryById(String id) {
		return null;
	}


	 public void openDatabase(){
			Log.e("cc", "openDatabase()");
	    	this.database = this.openDatabase(DB_PATH + "/" + DB_NAME); 
	    }


	    private SQLiteDatabase openDatabase(String dbfile){
	    	
	    	// Creates the file if it does not exist and stores the handle in the field as well as
	    	// returning it.
	    	database =  SQLiteDatabase.openOrCreateDatabase(dbfile, null);
	    	return database;
	    }
	    
	    public void closeDatabase(){
	    	Log.e("cc", "closeDatabase()");
	    		if(this.database != null)
	    		this.database.close();
	    }

		public SQLiteDatabase getDatabase() {
			Log.e("cc", "getDatabase()");
            return database;
		} 


	
	
}
