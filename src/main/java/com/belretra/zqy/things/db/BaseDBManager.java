/*
 * Base for managers of one entity type T. The constructor opens a writable database through
 * DBHelper, and subclasses implement add, del, update, query and queryById against the protected
 * db.
 */
package com.belretra.zqy.things.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public abstract class BaseDBManager<T> {
	protected DBHelper mDBHelper;
	/**
	 * This manager's own database, opened by its helper.
	 */
	protected SQLiteDatabase db;

	public BaseDBManager(Context context) {
		mDBHelper = new DBHelper(context);
		db = mDBHelper.getWritableDatabase();
	}

	public abstract boolean add(T t);

	public abstract boolean del(String id);

	public abstract boolean update(T t);
	
	public abstract List<T> query();
	
	public abstract T queryById(String id);

}
