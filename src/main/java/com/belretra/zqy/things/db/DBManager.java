/*
 * Opens or creates the SQLite file "city" in the app's data directory and keeps the handle for
 * getDatabase. openDatabase() must run before getDatabase(), otherwise the handle is null. If the
 * file is missing, a province table p and a city table c are created first, and the file is then
 * opened again with openOrCreateDatabase. Any failure during opening is logged and leaves the
 * returned handle null.
 */
package com.belretra.zqy.things.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public class DBManager {
	/* 包名 */
	public final static String PACKAGE_NAME = "com.belretra.zqy.things"; 
	/* 数据库路径 */
	public final static String DB_PATH = "/data"
			+ Environment.getDataDirectory().getAbsolutePath() + "/" + PACKAGE_NAME;
	/* 数据库名称 */
	public final static String DB_NAME = "city";
	/* 上下文 */
	private Context context;
	/* 数据库 */
	private SQLiteDatabase database;
	/* 输入和输出指定数据流 */
	private final int BUFFER_SIZE = 1024;
	
	/**
	 * Holds the File last checked by openDatabase.
	 */
	private File file = null;

	/**
	 * 通过上下文对象，打开应用数据库，调用此类的方法，获取数据库对象
	 */
	public DBManager(final Context context) {
		Log.e("cc", "DBManager");
		this.context = context;
	}

	public void openDatabase() {
		Log.e("cc", "openDatabase()");
		this.database = this.openDatabase(DB_PATH + "/" + DB_NAME);
	}

	public SQLiteDatabase getDatabase() {
		Log.e("cc", "getDatabase()");
		return database;
	}

	/**
	 * 打开数据库的方法
	 * 
	 * @param dbfile
	 * @return
	 */
	private SQLiteDatabase openDatabase(String dbfile) {
		SQLiteDatabase database = null;
		try {
			Log.e("cc", "open and return");
			file = new File(dbfile);
			if (!file.exists()) {
				Log.e("cc", "file");
				// 创建数据库返回数据库对象
				this.database = SQLiteDatabase.openDatabase("/data/data/com.belretra.zqy.things/city", null, SQLiteDatabase.CREATE_IF_NECESSARY);
				// 操作数据库（创建表）
				try {
					// 创建省表
					String provinceSql = "create table if not exists p(id integer,name varchar(60),code varchar(2) primary key);";
					this.database.execSQL(provinceSql);
					// 创建城市表
					String citySql = "create table if not exists c(id integer,name varchar(60),code varchar(4),pcode varchar(2), foreign key(pcode) references p(code));";
					this.database.execSQL(citySql);
				} catch (Exception e) {
					// A table creation error is only shown as a toast, and the file is still
					// opened afterwards.
					Toast.makeText(this.context, "数据库错误：" + e.toString(), Toast.LENGTH_SHORT).show();
				}
			}
			// 加载数据库并返回
			this.database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
			// The local copy is set only after the open succeeds, so an exception leaves the
			// return value null.
			database = this.database;
		} catch (Exception e) {
			Log.e("cc", "exception " + e.toString());
		}
		return database;
	}

	/**
	 * 关闭数据库
	 */
	public void closeDatabase() {
		Log.e("cc", "closeDatabase()");
		if (this.database != null)
			this.database.close();
	}
}
