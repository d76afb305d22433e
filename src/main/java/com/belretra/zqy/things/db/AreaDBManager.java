/*
 * Reads region lookup rows from the areaData table, using a readable database that the constructor
 * opens through AreaDBHelper. Every query first checks with tabbleIsExist that the table exists,
 * and returns null if it does not. The list queries filter on the fenlei type, optionally narrowed
 * by code, and sort by forder descending, then code ascending. close releases the database and the
 * helper, after which no query can run.
 */
package com.belretra.zqy.things.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belretra.zqy.things.utils.StringUtil;
import com.belretra.zqy.things.view.MyListItem;

import java.util.ArrayList;
import java.util.List;

public class AreaDBManager {
	protected AreaDBHelper mDBHelper;
	protected SQLiteDatabase db;

	public AreaDBManager(Context context) {
		mDBHelper = new AreaDBHelper(context);

		// Opened once and shared by every query until close.
		db = mDBHelper.getReadableDatabase();
	}

	/** 根据类型和关联编码查询列表数据 */
	public List<MyListItem> queryBaseDataByTypeAndCode(String type, String code) {
		List<MyListItem> list = null;
		if (tabbleIsExist("areaData")) {
			list = new ArrayList<MyListItem>();
			String sql = "select distinct * from areaData where fenlei = ? ";
			String[] args;
			// The code acts as a prefix through LIKE, so code "11" matches "11" and "1101"; an
			// empty code returns every row of the type.
			if (StringUtil.isNotEmpty(code)) {
				sql += "and code like ?" + " ORDER by forder DESC,code ASC ";
				// String.valueOf on a null type binds the text "null", which is then compared like
				// any other value.
				args = new String[] { String.valueOf(type), code + "%" };
			} else {
				sql += " ORDER by forder DESC,code ASC ";
				args = new String[] { String.valueOf(type) };
			}
			Log.v("sql", sql);
			Cursor c = db.rawQuery(sql, args);
			try {
				while (c != null && c.moveToNext()) {
					MyListItem info = new MyListItem();
					String name = c.getString(c.getColumnIndex("name"));
					String mcode = c.getString(c.getColumnIndex("code"));
					info.setCode(mcode);
					info.setName(name);
					list.add(info);
				}
			} finally {
				// The finally block closes the cursor even when a column lookup throws.
				c.close();
			}
		}

		// Null means the table is missing; an empty list means no row matched.
		return list;
	}

	/** 根据类型和关联编码查询名称列表 */
	public List<String> queryNameByTypeAndCode(String type, String code) {
		List<String> list = null;
		if (tabbleIsExist("areaData")) {
			list = new ArrayList<String>();
			String sql = "select * from areaData where fenlei = ? ";
			String[] args;
			if (StringUtil.isNotEmpty(code)) {
				sql += "and code like ?";
				args = new String[] { String.valueOf(type), code + "%" };
			} else {
				args = new String[] { String.valueOf(type) };
			}
			// The same ordering is appended in both branches, after the optional code filter.
			sql += " ORDER by forder DESC,code ASC ";
			Log.v("sql", sql);
			Cursor c = db.rawQuery(sql, args);

			try {
				while (c != null && c.moveToNext()) {
					String name = c.getString(c.getColumnIndex("name"));
					list.add(name);
				}
			} finally {
				c.close();
			}
		}

		return list;
	}

	/** 根据名称查询编码 */
	public String queryCodeByName(String name) {
		String code = null;

		if (tabbleIsExist("areaData")) {
			// Only the first matching row's code is returned. With no ORDER BY, which row comes
			// first among duplicates is not fixed.
			String sql = "select distinct * from  areaData " + "where name=?";
			Cursor c = db.rawQuery(sql, new String[] { String.valueOf(name) });

			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					code = c.getString(c.getColumnIndex("code"));
				}
			} finally {
				c.close();
			}
		}
		return code;
	}

	/** 根据类型查询名称 */
	public ArrayList<String> queryNameByType(String type) {
		ArrayList<String> list = null;
		if (tabbleIsExist("areaData")) {
			String sql = "select * from areaData " + "where fenlei=?";
			list = new ArrayList<String>();
			Cursor c = db.rawQuery(sql, new String[] { String.valueOf(type) });

			try {
				// The count guard makes moveToFirst land on a row. The loop adds every row but the
				// last, and the lines after it add the last: with 3 rows, the loop adds rows 1 and
				// 2, then row 3 follows.
				if (c.getCount() > 0) {
					c.moveToFirst();
					while (!c.isLast()) {
						String name = c.getString(c.getColumnIndex("name"));
						list.add(name);
						c.moveToNext();
					}
					String name = c.getString(c.getColumnIndex("name"));
					list.add(name);
				}
			} finally {
				c.close();
			}
		}
		return list;

	}

	/** 根据类型和code查询名称 */
	public String queryNameByTypeAndCode2(String type, String code) {
		String name = null;
		if (tabbleIsExist("areaData")) {
			String sql = "select * from areaData " + " where fenlei=? ";
			String[] args;
			if (StringUtil.isNotEmpty(code)) {
				// Matches the code exactly, not as a prefix. With an empty code, the first row of
				// the type is returned.
				sql += "and code =?";
				args = new String[] { String.valueOf(type), code };
			} else {
				args = new String[] { String.valueOf(type) };
			}
			Log.v("sql", sql);
			System.out.print(sql);

			Cursor c = db.rawQuery(sql, args);
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					name = c.getString(c.getColumnIndex("name"));
				}
			} finally {
				c.close();
			}
		}
		return name;

	}

	public void close() {
		Log.e("close ====== ", "关闭数据库.....");
		db.close();
		mDBHelper.close();
	}

	/**
	 * Counts sqlite_master entries of type table with the trimmed name. Any exception, like a null
	 * name, yields false.
	 */
	public boolean tabbleIsExist(String tableName) {
		boolean itExist = false;
		try {
			if (tableName != null) {
				SQLiteDatabase db = mDBHelper.getReadableDatabase();
				String sql = "select count(*) as c from sqlite_master " + "where type ='table' " + "and name =? ";
				Cursor cursor = db.rawQuery(sql, new String[] { tableName.trim() });
				try {
					if (cursor.moveToNext()) {
						int count = cursor.getInt(0);
						if (count > 0) {
							itExist = true;
						}
					}
				} finally {
					cursor.close();
				}
			}
		} catch (Exception e) {
		}
		return itExist;
	}
}
