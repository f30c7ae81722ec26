/*
 * Forwards each push notice, broadcast by the push service under the PULLSERVICE extra, to one
 * listener set by the screen that shows message counts.
 */
package com.melrevel.posonline.baidu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melrevel.posonline.baidu.entity.NoticeType;

public class MyBroadcastReceiver extends BroadcastReceiver {
	private OnRefreshMsgCount mOnRefreshMsgCount;

	public interface OnRefreshMsgCount {
		public void refreshMsgCount(NoticeType noticeType);
	}

	public MyBroadcastReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NoticeType pushmsg = intent.getParcelableExtra("PULLSERVICE");
		// With no listener set the notice is dropped; a second setOnRefreshMsgCount replaces the
		// first listener.
		if(mOnRefreshMsgCount!=null){
			mOnRefreshMsgCount.refreshMsgCount(pushmsg);
		}
	}

	public void setOnRefreshMsgCount(OnRefreshMsgCount onRefreshMsgCount) {
		this.mOnRefreshMsgCount = onRefreshMsgCount;
	}

}
