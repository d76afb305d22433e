/*
 * Opens area.db at version 1 through SQLiteOpenHelper without creating or migrating any table, so
 * the schema comes entirely from the file placed in the database directory.
 */
package com.belretra.zqy.things.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 地区数据库 area.db (表 areaData). 文件由 BaseDataService 从服务器下载到应用的数据库目录,
 * 这里不建表; 文件还没有时打开的是空库, AreaDBManager 的查询返回 null.
 */
public class AreaDBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "area.db";
	private static final int DATABASE_VERSION = 1;

	public AreaDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
