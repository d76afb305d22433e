/*
 * Opens the SQLite file "wlw.db" at schema version 2. When the file is first created, onCreate
 * builds the user, zqyData, friend-relation, message and conversation tables. onUpgrade does
 * nothing, so a database created at an older version keeps its existing tables unchanged.
 */
package com.belretra.zqy.things.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * sqlite数据库的创建
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "wlw.db";
	private static final int DATABASE_VERSION = 2;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String userSql = "CREATE TABLE IF NOT EXISTS User( userId VARCHAR PRIMARY KEY , userName VARCHAR, password VARCHAR, trueName VARCHAR, sex VARCHAR," +
				" address VARCHAR, departments VARCHAR, hospital VARCHAR, post VARCHAR, professional VARCHAR, education VARCHAR," +
				" email VARCHAR, serverTime VARCHAR, avatarurl VARCHAR, birthday VARCHAR, localTime VARCHAR)";
		db.execSQL(userSql);
		// code is the primary key here, so CityDBManagerNew.add's REPLACE overwrites rows that
		// share a code.
		String zqySql = "CREATE TABLE IF NOT EXISTS zqyData( forder VARCHAR, name VARCHAR, pkid VARCHAR, code VARCHAR, ddate VARCHAR, " +
				"fenlei VARCHAR, idate VARCHAR, primary key (code))";
		db.execSQL(zqySql);
		// fId, like MID in Messages, is filled by SQLite autoincrement, so inserts can leave it
		// out.
		String friendSql  = "CREATE TABLE IF NOT EXISTS FriendRelation( fId INTEGER PRIMARY KEY AUTOINCREMENT, userId VARCHAR, friendId VARCHAR, localTime VARCHAR)";
		db.execSQL(friendSql);
		String sql = "CREATE TABLE IF NOT EXISTS Messages( MID INTEGER PRIMARY KEY AUTOINCREMENT, serverId VARCHAR, title VARCHAR, content VARCHAR, path VARCHAR," +
				" url VARCHAR, type INTEGER, isRead INTEGER, isFavorites INTEGER, userId VARCHAR, localTime VARCHAR, time VARCHAR)";
		db.execSQL(sql);
		String conversationSQL = "CREATE TABLE IF NOT EXISTS ConversationListInfo( serverId VARCHAR PRIMARY KEY , type INTEGER, photoPath VARCHAR, title VARCHAR,"+
				" content VARCHAR, time VARCHAR, unReadCount INTEGER, userId VARCHAR, touserId VARCHAR, updateTime VARCHAR, localTime VARCHAR)";
		db.execSQL(conversationSQL);
		String conversationInfoSQL = "CREATE TABLE IF NOT EXISTS ConversationInfo( serverId VARCHAR PRIMARY KEY , conversationId VARCHAR, type INTEGER, isSelf INTEGER," +
				" photoPath VARCHAR, name VARCHAR, content VARCHAR, time VARCHAR, filePath VARCHAR, isRead INTEGER, userId VARCHAR, localTime VARCHAR )";
		db.execSQL(conversationInfoSQL);
	}

	/**
	 * Empty, so no tables are altered or added on a version change.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
