package com.melrevel.posonline.baidu.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melrevel.posonline.baidu.entity.HomeIcon;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Keeps the home screen's recent operations (MyApplication.homeList) across starts, as one
 * serialized row of table last_operation.
 */
public class LastOperationSql extends SQLiteOpenHelper {

	public LastOperationSql(Context context) {
		super(context, "last_operation.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table IF NOT EXISTS last_operation (_id integer primary key, data blob)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void saveObject(ArrayList<HomeIcon> list) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(list);
			out.close();
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("_id", 1);
			cv.put("data", bytes.toByteArray());
			db.replace("last_operation", null, cv);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public ArrayList<HomeIcon> getObject() {
		ArrayList<HomeIcon> list = new ArrayList<HomeIcon>();
		try {
			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = db.rawQuery("select data from last_operation where _id = ?", new String[]{"1"});
			if (cursor.moveToFirst()) {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0)));
				list = (ArrayList<HomeIcon>) in.readObject();
				in.close();
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
