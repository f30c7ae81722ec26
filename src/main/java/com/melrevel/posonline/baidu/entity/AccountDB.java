/*
 * Opens the SQLite file account.db at version 1, whose single table accountdb keeps saved logins
 * as account and password text.
 */
package com.melrevel.posonline.baidu.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the saved logins: table accountdb (_id, account, password).
 */
public class AccountDB extends SQLiteOpenHelper {

	public AccountDB(Context context) {
		super(context, "account.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS keeps this from failing when the file already holds the table.
		db.execSQL("create table IF NOT EXISTS accountdb "
				+ "(_id integer primary key autoincrement, account varchar(50), password varchar(50))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
