/*
 * Android SQLite helper for the file "push.db" at schema version 1, holding one table
 * PushMsg_table of per-user messages with title, content, time, type and an isRead flag.
 */
package com.melrevel.posonline.baidu.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PushMsgDB extends SQLiteOpenHelper {
	
	public PushMsgDB(Context context) {
		super(context, "push.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table IF NOT EXISTS PushMsg_table " +
				" (_id varchar(20) unique not null," +
				"userid varchar(20) not null," +
				"title varchar(100) not null," +
				"content varchar(255) not null, " +
				"time varchar(100) not null, "+
				"type varchar(20)  not null," +
				"isRead integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Raising the version discards every stored row, because the table is dropped and rebuilt
		// empty.
		db.execSQL("drop table IF EXISTS PushMsg_table");
		onCreate(db);
	}

}
