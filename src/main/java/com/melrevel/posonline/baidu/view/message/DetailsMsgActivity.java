/*
 * Lists the stored push messages of one category, online (type "5") or alarm (type "4"), chosen by
 * the "name" extra. MyTask loads the current user's messages from PushMsgDao off the UI thread,
 * splits them by type into two lists, binds the chosen list and then releases the latch. Leaving
 * by the return button or the back key first drops that category from the shared
 * MyApplication.noticeList. It then finishes and starts a thread that waits on the latch before
 * marking the unread entries as read in the database. The clear button deletes the category from
 * the database after a confirmation dialog.
 */
package com.melrevel.posonline.baidu.view.message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.adapter.DetailsAdapter;
import com.melrevel.posonline.baidu.application.MyApplication;
import com.melrevel.posonline.baidu.base.BaseActivity;
import com.melrevel.posonline.baidu.custom.MyToast;
import com.melrevel.posonline.baidu.dao.PushMsgDao;
import com.melrevel.posonline.baidu.entity.NoticeType;
import com.melrevel.posonline.baidu.util.DensityUtil;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * 在线消息和报警消息模块
 */
public class DetailsMsgActivity extends BaseActivity {
	private TextView tv_return;
	private TextView tv_clear;
	private TextView tv_title;
	private ListView mLv;
	private ArrayList<NoticeType> onlineList = new ArrayList<NoticeType>();
	private ArrayList<NoticeType> alarmList = new ArrayList<NoticeType>();
	private DetailsAdapter mAdapter;
	/**
	 * Several methods call equals on this directly, so the "name" extra must be present; any value
	 * other than "online" takes the alarm branch in initTitle and updataIsRead.
	 */
	private String type;
	/** Counted down once MyTask has filled the lists, which updataIsRead waits for. */
	private CountDownLatch loaded = new CountDownLatch(1);
	private PushMsgDao mPmDao = new PushMsgDao(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailmsg);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			type = extras.getString("name");
		}

		// initView must come first, because the task's onPostExecute sets the adapter on mLv.
		initView();
		initData();
		initListen();

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		RelativeLayout rl_head = (RelativeLayout) findViewById(R.id.head);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

		} else {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rl_head.getLayoutParams();//取标题栏当前的布局参数 线性布局参数
			lp.height = DensityUtil.dip2px(this, 40);// 控件的高强制设成40dp
			rl_head.setLayoutParams(lp);//使设置好的布局参数应用到标题栏上
		}
		tv_return = (TextView) findViewById(R.id.tv_return);
		tv_clear = (TextView) findViewById(R.id.tv_clear);
		tv_title = (TextView) findViewById(R.id.tv_title);
		mLv = (ListView) findViewById(R.id.lv_details);
		initTitle();
	}

	/**
	 * 初始化标题文字
	 */
	private void initTitle() {
		// Any type other than "online" gets the rail-message title.
		if (type.equals("online")) {
			tv_title.setText(getResources().getString(R.string.onlinemsg));
		} else {
			tv_title.setText(getResources().getString(R.string.railmsg));
		}
	}

	private void initData() {
		new MyTask().execute();
	}

	/**
	 * 初始化监听
	 */
	private void initListen() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.tv_return:
						// The shared unread list is trimmed on the UI thread before finishing. The
						// read-marking runs on its own thread because it may block on the latch
						// and writes to the database.
						updataNotice();
						DetailsMsgActivity.this.finish();
						DetailsMsgActivity.this.overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
						new Thread(new Runnable() {
							@Override
							public void run() {
								updataIsRead();
							}
						}).start();
						break;
					case R.id.tv_clear:
						// Only the list of the current type is checked. An empty list shows a
						// toast and opens no dialog.
						if ((DetailsMsgActivity.this.type.equals("online") && DetailsMsgActivity.this.onlineList.size() == 0)
								|| (DetailsMsgActivity.this.type.equals("alarm") && DetailsMsgActivity.this.alarmList.size() == 0)) {
							MyToast.makeText("消息已经为空！");
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(DetailsMsgActivity.this);
							builder.setMessage("确定清空所有消息吗");
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (DetailsMsgActivity.this.type.equals("online")) {
										// The type codes match the split in MyTask. Clearing the
										// in-memory list and notifying the adapter empties the
										// ListView without a reload.
										mPmDao.deleteByUserIdAndType(MyApplication.userName, "5");
										DetailsMsgActivity.this.onlineList.clear();
									} else {
										mPmDao.deleteByUserIdAndType(MyApplication.userName, "4");
										DetailsMsgActivity.this.alarmList.clear();
									}
									mAdapter.notifyDataSetChanged();
								}
							}).setNegativeButton("取消", null).show();
						}
						break;
				}
			}
		};
		tv_return.setOnClickListener(listener);
		tv_clear.setOnClickListener(listener);
	}

	/**
	 * 返回时更改消息未读数量
	 */
	protected void updataNotice() {
		// The loop walks backward so that remove(i) only shifts entries already visited. For
		// example, with three entries where indexes 1 and 2 match, it removes 2 and then 1 and
		// keeps 0. A forward loop would skip the entry that slides into a removed slot.
		for (int i = MyApplication.noticeList.size() - 1; i >= 0; i--) {
			NoticeType notice = MyApplication.noticeList.get(i);
			if (type.equals("online") && notice.getType().equals("5")) {
				MyApplication.noticeList.remove(i);
			} else if (type.equals("alarm") && notice.getType().equals("4")) {
				MyApplication.noticeList.remove(i);
			}
		}
	}

	protected void updataIsRead() {
		try {
			// The latch starts at 1, so this returns only after MyTask's onPostExecute has counted
			// down; an interrupt returns without marking anything.
			loaded.await();
		} catch (InterruptedException e) {
			return;
		}
		if (type.equals("online")) {
			// 在线消息更改为已读
			for (int i = 0; i < onlineList.size(); i++) {
				NoticeType noticeType = onlineList.get(i);
				// Only entries whose isRead is 0 are written, so messages already read cost no
				// database update.
				if (noticeType.getIsRead() == 0) {
					mPmDao.updataIsread(noticeType.get_id());
				}
			}
		} else {
			// 报警消息更改为已读
			for (int i = 0; i < alarmList.size(); i++) {
				NoticeType noticeType = alarmList.get(i);
				if (noticeType.getIsRead() == 0) {
					mPmDao.updataIsread(noticeType.get_id());
				}
			}
		}
	}

	/**
	 * 返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same path as the return button. Returning false reports the key
		// as not consumed, for back and every other key alike.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			updataNotice();
			DetailsMsgActivity.this.finish();
			DetailsMsgActivity.this.overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
			new Thread(new Runnable() {
				@Override
				public void run() {
					updataIsRead();
				}
			}).start();
		}
		return false;
	}

	private class MyTask extends AsyncTask<String, String, ArrayList<NoticeType>> {
		@Override
		protected ArrayList<NoticeType> doInBackground(String... params) {
			ArrayList<NoticeType> noticeList = mPmDao.getAllPushMsgByUserId(MyApplication.userName);
			return noticeList;
		}

		@Override
		protected void onPostExecute(ArrayList<NoticeType> result) {
			NoticeType notice;
			// The result is walked from last to first, so each list holds its messages in the
			// reverse of the DAO's order. Messages of any other type are dropped.
			for (int i = result.size() - 1; i >= 0; i--) {
				notice = result.get(i);
				if (notice.getType().equals("4")) {
					alarmList.add(notice);
				} else if (notice.getType().equals("5")) {
					onlineList.add(notice);
				}
			}
			if (type.equals("online")) {
				mAdapter = new DetailsAdapter(DetailsMsgActivity.this, onlineList);
				mLv.setAdapter(mAdapter);
			} else if (type.equals("alarm")) {
				mAdapter = new DetailsAdapter(DetailsMsgActivity.this, alarmList);
				mLv.setAdapter(mAdapter);
			}
			// Counted down only after both lists are filled, which releases any updataIsRead
			// thread that is waiting to read them.
			loaded.countDown();
		}
	}
}
