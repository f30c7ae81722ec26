/*
 * Stores account and password pairs in the accountdb table through an AccountDB helper. Each
 * method opens the database, does one insert, delete, update or full read, and closes it before
 * returning, so no connection is held between calls.
 */
package com.melrevel.posonline.baidu.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melrevel.posonline.baidu.entity.AccountDB;
import com.melrevel.posonline.baidu.entity.User;

import java.util.ArrayList;

public class AccountDao {
	private AccountDB accountDB;
	
	public AccountDao(Context context) {
		accountDB = new AccountDB(context);
	}
	
	public void insert(String account, String password) {
		SQLiteDatabase db = accountDB.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("account", account);
		cv.put("password", password);
		db.insert("accountdb", null, cv);
		db.close();
	}
	
	public void delete(String account) {
		SQLiteDatabase db = accountDB.getWritableDatabase();
		// Every row whose account equals the argument is removed, so duplicate entries for one
		// account all go at once.
		db.delete("accountdb", "account=?", new String[]{account});
		db.close();
	}
	
	public void update(String account, String password) {
		SQLiteDatabase db = accountDB.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("password", password);
		// Rows with no matching account are left unchanged, and nothing is inserted in their
		// place.
		db.update("accountdb", cv, "account=?", new String[]{account});
		db.close();
	}
	
	public ArrayList<User> getAllAccount() {
		ArrayList<User> datas = new ArrayList<User>();
		SQLiteDatabase db = accountDB.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from accountdb", null);
		while (cursor.moveToNext()) {
			User user = new User();
			// Columns are read by position, so this depends on select * yielding account second
			// and password third; a reordered schema would misread them.
			user.setAccount(cursor.getString(1));
			user.setPassword(cursor.getString(2));
			datas.add(user);
		}
		cursor.close();
		db.close();
		return datas;
	}
}
