/*
 * Keeps push notices as NoticeType objects in PushMsg_table through a PushMsgDB helper, with
 * methods to insert, list, look up, count, mark read and delete them. Each method opens its own
 * database handle and closes it before returning, so calls can come in any order. The full readers
 * map columns by name into fresh NoticeType objects, using the same seven columns that insertTable
 * writes.
 */
package com.melrevel.posonline.baidu.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrevel.posonline.baidu.entity.NoticeType;
import com.melrevel.posonline.baidu.entity.PushMsgDB;

import java.util.ArrayList;

public class PushMsgDao {
	private PushMsgDB mPushMsgDB;
	
	public PushMsgDao(Context context) {
		 mPushMsgDB= new PushMsgDB(context);
	}
	
	public void delete() {
		SQLiteDatabase db = mPushMsgDB.getWritableDatabase();
		// Clears every row but keeps the table, unlike deletetable.
		String sql = "delete from PushMsg_table;";
		db.execSQL(sql);
		db.close();
	}
	
	public void deleteByUserId(String userid) {
		SQLiteDatabase db = mPushMsgDB.getWritableDatabase();
		// An empty userid skips the delete but still closes the database; a null one passes this
		// check, and String.valueOf then binds the text "null".
		if(!"".equals(userid)){
			String sql = "delete from PushMsg_table where userid=?;";
			db.execSQL(sql, new Object[]{String.valueOf(userid)});
		}
		db.close();
	}
	
	public void deleteByUserIdAndType(String userid,String type) {
		SQLiteDatabase db = mPushMsgDB.getWritableDatabase();
		if(!"".equals(userid)){
			String sql = "delete from PushMsg_table where userid=? and type=?;";
			// Both values are bound as parameters, so only rows matching that user and that type
			// are removed.
			db.execSQL(sql, new Object[]{String.valueOf(userid), String.valueOf(type)});
		}
		db.close();
	}
	
	public void deletetable() {
		SQLiteDatabase db = mPushMsgDB.getWritableDatabase();
		// Drops the table itself, so later queries against PushMsg_table fail unless it is created
		// again.
		String sql = "DROP TABLE PushMsg_table;";
		db.execSQL(sql);
		db.close();
	}
	
	public long insertTable(NoticeType notice){
		SQLiteDatabase db = mPushMsgDB.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("userid", notice.getUserid());
		// _id is copied from the notice rather than left for the database to assign.
		cv.put("_id", notice.get_id());
		cv.put("title", notice.getTitle());
		cv.put("content", notice.getCotent());
		cv.put("type", notice.getType());
		cv.put("time", notice.getTime());
		cv.put("isRead", notice.getIsRead());
		Log.e("cv",cv.toString());
		// The result is the new row id, or -1 when SQLite rejects the insert, for example on a
		// constraint violation.
		long row = db.insert("PushMsg_table", null, cv);
		db.close();
		return row;
	}
	
	public ArrayList<NoticeType> getAllPushMsg() {
		ArrayList<NoticeType> data = new ArrayList<NoticeType>();
		SQLiteDatabase db = mPushMsgDB.getWritableDatabase();
		Cursor cursor = db.query("PushMsg_table", null, null, null, null, null, null);
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			NoticeType notice = new NoticeType();
			notice.set_id(cursor.getString(cursor.getColumnIndex("_id")));
			notice.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
			notice.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			notice.setCotent(cursor.getString(cursor.getColumnIndex("content")));
			notice.setType(cursor.getString(cursor.getColumnIndex("type")));
			notice.setTime(cursor.getString(cursor.getColumnIndex("time")));
			// isRead is read as an int; updataIsread sets it to 1.
			notice.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
			data.add(notice);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return data;
	}
	
	public ArrayList<NoticeType> getAllPushMsgByUserId(String userid) {
		ArrayList<NoticeType> data = new ArrayList<NoticeType>();
		SQLiteDatabase db = mPushMsgDB.getReadableDatabase();
		Log.e("查询的userid",userid);
		// userid is bound as a parameter, so only that user's notices come back.
		Cursor cursor = db.rawQuery("select * from PushMsg_table where userid=?", new String[]{userid});
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			NoticeType notice = new NoticeType();
			notice.set_id(cursor.getString(cursor.getColumnIndex("_id")));
			notice.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
			notice.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			notice.setCotent(cursor.getString(cursor.getColumnIndex("content")));
			notice.setType(cursor.getString(cursor.getColumnIndex("type")));
			notice.setTime(cursor.getString(cursor.getColumnIndex("time")));
			notice.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
			data.add(notice);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return data;
	}
	
	public NoticeType getPushMsgById(String _id ) { 
		SQLiteDatabase db = mPushMsgDB.getWritableDatabase();
		String sql = "select * from PushMsg_table  where _id = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(_id)});
		NoticeType notice = new NoticeType();
		// Only _id and userid are filled; with no match the method returns a new NoticeType with
		// default fields, never null.
		if (cursor != null&&cursor.getCount()>0) {
			cursor.moveToFirst();
			notice.set_id(cursor.getString(cursor.getColumnIndex("_id")));
			notice.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
			}
		cursor.close();
		db.close();
		return notice;
	}
	
	public int getPushMsgNum() {
		SQLiteDatabase db = mPushMsgDB.getWritableDatabase();
		// count(*) always yields one row, so num is normally replaced by the counted value; the
		// "0" default only covers an empty cursor.
		String sql = "select count(*) as num from PushMsg_table";
		Cursor cursor = db.rawQuery(sql, null);
		String num = "0";
		if (cursor != null&&cursor.getCount()>0) {
			cursor.moveToFirst();
			num = cursor.getString(cursor.getColumnIndex("num"));
			}
		cursor.close();
		db.close();
		// Example: three stored notices give num "3", parsed to 3.
		return Integer.parseInt(num);
	}
	
	public boolean isPushMsgIdExist(String _id) {
		SQLiteDatabase db = mPushMsgDB.getWritableDatabase();
		boolean result = false;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"SELECT * FROM PushMsg_table where _id = ?", new String[]{String.valueOf(_id)});
			if (cursor != null && cursor.getCount() >= 1) {
				result = true;
			}else{
				result = false;
			}
		} catch (Exception e) {
			// If the query throws, result is still false because it is only assigned after
			// getCount succeeds, so a failure reads as not found; the finally block still runs
			// after this return.
			if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
			db.close();
			return result;
		}finally{
			if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
		}
       
        // Reached only when no exception occurred; the catch path closes the database itself
        // before returning.
        db.close();
 
        return result;
    }
	
	public void updataIsread(String id) {
		SQLiteDatabase db = mPushMsgDB.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// Marks rows whose _id equals id as read; no matching row leaves the table unchanged.
		cv.put("isRead", 1);
		db.update("PushMsg_table", cv, "_id=?", new String[]{id});
		db.close();
	}
}
