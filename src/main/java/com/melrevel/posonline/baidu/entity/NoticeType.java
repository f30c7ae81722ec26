/*
 * Holds one pushed message (id, user, title, content, type, time and a read flag) as a plain bean,
 * and writes it to and rebuilds it from a Parcel so it can be passed between Android components.
 */
package com.melrevel.posonline.baidu.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A pushed message, one row of PushMsg_table; type "4" is an alarm, "5" an online notice.
 */
public class NoticeType implements Parcelable {
	private String _id;
	private String userid;
	private String title;
	private String cotent;
	private String type;
	private String time;
	/**
	 * isRead is the only int field; the string fields may be null, which Parcel.writeString and
	 * readString carry through.
	 */
	private int isRead;

	public NoticeType() {
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCotent() {
		return cotent;
	}

	public void setCotent(String cotent) {
		this.cotent = cotent;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of writes must match the reads in createFromParcel field by field: swapping
		// two strings would silently mix up fields, and moving the int would misalign every later
		// read.
		dest.writeString(_id);
		dest.writeString(userid);
		dest.writeString(title);
		dest.writeString(cotent);
		dest.writeString(type);
		dest.writeString(time);
		dest.writeInt(isRead);
	}

	public static final Parcelable.Creator<NoticeType> CREATOR = new Parcelable.Creator<NoticeType>() {
		@Override
		public NoticeType createFromParcel(Parcel source) {
			// Fills the private fields directly, in the same order writeToParcel wrote them.
			NoticeType notice = new NoticeType();
			notice._id = source.readString();
			notice.userid = source.readString();
			notice.title = source.readString();
			notice.cotent = source.readString();
			notice.type = source.readString();
			notice.time = source.readString();
			notice.isRead = source.readInt();
			return notice;
		}

		@Override
		public NoticeType[] newArray(int size) {
			return new NoticeType[size];
		}
	};
}
