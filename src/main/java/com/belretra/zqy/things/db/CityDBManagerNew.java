/*
 * Stores and reads rows of the zqyData table through the db handle that BaseDBManager supplies, so
 * every call must come before close(). add writes one row with REPLACE, so a row whose code
 * already exists is overwritten rather than duplicated. del removes rows by fenlei, and the query
 * methods filter by fenlei, optionally narrowed by code, and return either the first name, a list
 * of names, name/code items, or a code. Each query closes its cursor in a finally block.
 */
package com.belretra.zqy.things.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.belretra.zqy.things.model.CityInfo;
import com.belretra.zqy.things.utils.StringUtil;
import com.belretra.zqy.things.view.MyListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市基础数据库管理对象
 */
public class CityDBManagerNew extends BaseDBManager<CityInfo> {
	

	public CityDBManagerNew(Context context) {
		super(context);
	}

	@Override
	public boolean add(CityInfo city) {
		db.beginTransaction();
		try {
			// Because code is the primary key of zqyData, REPLACE deletes any existing row with
			// the same code before inserting this one.
			db.execSQL("REPLACE INTO zqyData(forder, name, pkid, code, ddate , fenlei, idate ) VALUES(?, ?, ?, ?, ?, ?, ?)",
					new Object[] { city.getForder(),
							city.getName(),
							city.getPkid(),
							city.getCode(),
							city.getDdate(),
							city.getFenlei(),
							city.getIdate(),
					});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// A failing execSQL throws out of the method, so reaching this line means the row was
		// written.
		return true;
	}

	@Override
	public boolean del(String id) {
		boolean flag = false;
		// A value such as "a,b" becomes two deletes. A string of only commas splits to no
		// elements, so nothing runs and false is returned.
		String[] ids = id.split(",");
		for (int i = 0; i < ids.length; i++) {
			// Each id gets its own transaction, so a delete that throws does not undo earlier ids
			// that have already been committed.
			db.beginTransaction();
			try {
				// Only one value is bound, so "in (?)" compares fenlei to that single string.
				String sql = "delete from zqyData where fenlei in (?)";
				Log.v("sql",sql);
				db.execSQL(sql, new Object[] { ids[i] });
				db.setTransactionSuccessful();
				flag = true;
			} finally {
				db.endTransaction();
			}
		}
		return flag;
	}

	@Override
	public boolean update(CityInfo city) {
		return false;
	}

	@Override
	public List<CityInfo> query() {
		return null;
	}
	
	/**
	 * 根据类型和code查询列别名称
	 * @param fenlei
	 * @param code
	 * @return
	 */
	public String queryNameByTypeAndCode2(String fenlei, String code) {
		String name = null;
		String querySQL = "select * from zqyData where fenlei=?";
		String[] selectionArgs = new String[] { String.valueOf(fenlei) };
		// With an empty code the query filters on fenlei alone.
		if (StringUtil.isNotEmpty(code)) {
			querySQL += " and code =?";
			selectionArgs = new String[] { String.valueOf(fenlei), code };
		}
		System.out.print(querySQL);
		Cursor cursor = db.rawQuery(querySQL, selectionArgs);
		try {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// Only the first matching row is read; null is returned when there is no match.
				name = cursor.getString(cursor.getColumnIndex("name"));
			}
		} finally {
			// 关闭游标
			cursor.close();
		}
		return name;
	}
	
	/**
	 * 根据类型和code查询名称和代码列表
	 * @param fenlei
	 * @param code
	 * @return
	 */
	public List<MyListItem> queryBaseDataByTypeAndCode(String fenlei, String code) {
		List<MyListItem> names = new ArrayList<MyListItem>();
		String querySQL = "select * from zqyData where fenlei = ?";
		String[] selectionArgs = new String[] { String.valueOf(fenlei) };
		if (StringUtil.isNotEmpty(code)) {
			// This is a prefix match: code "11" matches "11" and "1101".
			querySQL += " and code like ?";
			selectionArgs = new String[] { String.valueOf(fenlei), code + "%" };
		}
		Cursor cursor = db.rawQuery(querySQL, selectionArgs);
		try {
			while (cursor != null && cursor.moveToNext()) {
				MyListItem item = new MyListItem();
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String mcode = cursor.getString(cursor.getColumnIndex("code"));
				item.setCode(mcode);
				item.setName(name);
				names.add(item);
			}
		} finally {
			// 关闭游标
			cursor.close();
		}
		return names;
	}

	/**
	 * 根据类型和code查询列别名称
	 * @param fenlei
	 * @param code
	 * @return
	 */
	public List<String> queryNameByTypeAndCode(String fenlei, String code) {
		List<String> names = new ArrayList<String>();
		String querySQL = "select * from zqyData where fenlei = ?";
		String[] selectionArgs = new String[] { String.valueOf(fenlei) };
		if (StringUtil.isNotEmpty(code)) {
			querySQL += " and code like ?";
			selectionArgs = new String[] { String.valueOf(fenlei), code + "%" };
		}
		Cursor cursor = db.rawQuery(querySQL, selectionArgs);
		try {
			while (cursor != null && cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				names.add(name);
			}
		} finally {
			// 关闭游标
			cursor.close();
		}
		return names;
	}
	
	public List<String> queryNameByTypeAndLenStrings(String fenlei){
		List<String> names = new ArrayList<String>();
		// Only rows whose code is exactly two characters are returned. SQLite column names ignore
		// case, so CODE is the code column.
		String querySQL = "select * from zqyData where fenlei = ? and LENGTH(CODE)=2";
		Log.i("TAG", querySQL);
		Cursor cursor = db.rawQuery(querySQL, new String[] { String.valueOf(fenlei) });
			try {
				while (cursor != null && cursor.moveToNext()) {
					String name = cursor.getString(cursor.getColumnIndex("name"));
					names.add(name);
				}
			} finally {
				// 关闭游标
				cursor.close();
			}
			return names;
	}
	
	/**
	 * 根据名称查询代码
	 * @param name
	 * @return
	 */
	public String queryCodeByName (String name) {
		// Starts as "" so a name with no match returns an empty string, not null.
		String code ="";
		String querySQL = "select * from zqyData where name=?";
		Cursor cursor = db.rawQuery(querySQL, new String[] { String.valueOf(name) });
		try {
			if (cursor.moveToNext()) {
				cursor.moveToFirst();
				code = cursor.getString(cursor.getColumnIndex("code"));
			}
		} finally {
			// 关闭游标
			cursor.close();
		}
		return code;		
	}

	/**
	 * 根据类型查询列别名称
	 * @param fenlei
	 * @return
	 */
	public ArrayList<String> queryNameByType(String fenlei) {
		String querySQL = "select * from zqyData where fenlei=?";
		ArrayList<String> results = new ArrayList<String>();
		Cursor cursor = db.rawQuery(querySQL, new String[] { String.valueOf(fenlei) });
		int count = cursor.getCount();
		// An empty result returns an empty list.
		if (count > 0 && cursor != null) {
			try {
				cursor.moveToFirst();
				// The loop stops on the last row without reading it, and the last row is read
				// after the loop. With a single row the loop body never runs.
				while (!cursor.isLast()) {
					String name = cursor.getString(cursor.getColumnIndex("name"));
					results.add(name);
					cursor.moveToNext();
				}
				// 最后一行单独读取
				String name = cursor.getString(cursor.getColumnIndex("name"));
				results.add(name);
			} finally {
				// 关闭游标
				cursor.close();
			}
		}
		return results;
	}

	@Override
	public CityInfo queryById(String pid) {
		return null;
	}

	/**
	 * 关闭数据库
	 */
	public void close(){
		// Closes both the database handle and its helper.
		Log.e("close ====== ", "关闭数据库.....");
		db.close();
		mDBHelper.close();
	}

}
