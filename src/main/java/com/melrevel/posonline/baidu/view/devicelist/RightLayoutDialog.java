/*
 * Shows a panel that slides in from the right and lists agents from DaiLiShangUtil.getDaiLiList as
 * a tree the user can drill into. The constructor starts the fetch at once, and show builds the
 * dialog only when it is first needed. The fetch's onPostExecute uses views made by initDialog, so
 * the dialog must exist before the fetch finishes. listResult is the level on screen and
 * listResultCache is a stack of levels: tapping a row with children pushes its list, and the left
 * button pops back one level. Each row's read button closes the panel and sends the handler a
 * message whose obj is {agentID, agentName}.
 */
package com.melrevel.posonline.baidu.view.devicelist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.application.MyApplication;
import com.melrevel.posonline.baidu.custom.LoadingDialog;
import com.melrevel.posonline.baidu.custom.SlideinDialog;
import com.melrevel.posonline.baidu.entity.DaiLiShangEntity;
import com.melrevel.posonline.baidu.util.DaiLiShangUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class RightLayoutDialog {

	private Context context;
	private View view;
	private SlideinDialog dialog;

	private LayoutInflater mInflater;
	private RelativeLayout rl_dailishang_head;
	private ImageButton leftBtn;

	private SharedPreferences loginInfoConfig;
	private String userName;
	private String passWord;
	private Node root;
	private Handler handler;

	/**
	 * Credentials come from MyApplication at construction; the same values are used for every
	 * later refresh.
	 */
	public RightLayoutDialog(Context context,Handler handler) {
		this.context = context;
		loginInfoConfig = context.getSharedPreferences("loginInfo",
				Context.MODE_PRIVATE);

		userName = MyApplication.userName;
		passWord = MyApplication.passWord;
		mInflater = LayoutInflater.from(context);
		this.handler = handler;
		//异步请求网络，获取代理商列表
		new MyAsyncTask().execute();
	}

	/**
	 * The dialog is built once, with the first width and height; later sizes are ignored until
	 * destroy clears it.
	 */
	public void show(int width, int height) {
		if (dialog == null) {
			initDialog(width, height);
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void hide() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Drops the dialog but keeps listResultCache, so the next show rebuilds the views and
	 * initDialog restores the top level.
	 */
	public void destroy() {
		hide();
		dialog = null;
	}

	private ListView childAccountLayout;

	private void initDialog(int width, int height) {
		dialog = new SlideinDialog(context, R.style.DefaultDialog);
		dialog.setCanceledOnTouchOutside(true);
		view = LayoutInflater.from(context).inflate(
				R.layout.user_right_layout, null);
		dialog.setContentView(view);
		dialog.setWidth(width);
		dialog.setHeight(height);
		dialog.setGravity(Gravity.RIGHT);
		dialog.setWindowAnimations(R.style.AnimationSlideinRightToLeft);

		rl_dailishang_head = (RelativeLayout) view
				.findViewById(R.id.rl_dailishang_head);

		ViewGroup.LayoutParams layoutParams = rl_dailishang_head
				.getLayoutParams();
		int headHeight = context.getResources().getDimensionPixelSize(
				R.dimen.head_height);
		int statusBarHeight = 0;
		int resourceId = context.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = context.getResources()
					.getDimensionPixelSize(resourceId);
		}
		// The header is shortened by the system status bar height; with a head_height of 150px and
		// a 75px status bar it becomes 75px. If that resource is not found, nothing is subtracted.
		layoutParams.height = headHeight - statusBarHeight;

		leftBtn = (ImageButton) view.findViewById(R.id.left_btn);
		leftBtn.setImageResource(R.drawable.return_dailishang);
		ImageButton rightBtn = (ImageButton) view.findViewById(R.id.right_btn);
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refresh empties the shown level and the stack, then fetches again; the new
				// result becomes the only stack entry.
				if (listResult != null) {
					listResult.clear();
				}
				if (listResultCache != null) {
					listResultCache.clear();
				}
				new MyAsyncTask().execute();
			}
		});
		childAccountLayout = (ListView) view.findViewById(R.id.id_tree);
		nothing = (TextView) view.findViewById(R.id.nothing);
		childAccountLayout.setVisibility(View.GONE);
		// Rebuilt after destroy with the agents already loaded: show them again from the top level.
		if (listResultCache.size() > 0) {
			// For example, a stack of [top, A] becomes an empty stack with listResult set to top,
			// and initListView pushes it back, giving [top].
			listResult = listResultCache.get(0);
			listResultCache.clear();
			childAccountLayout.setVisibility(View.VISIBLE);
			initListView();
		}
	}

	

	public void initListView() {
		Log.e("list.size()", list.size() + "");
		Log.e("listResult.size()", listResult.size() + "");
		mlistView = (ListView) view.findViewById(R.id.id_tree);
		// Pushes the current level as the bottom of the stack; the callers clear the stack first,
		// so it holds one entry here.
		listResultCache.add(listResult);
		// The adapter reads the listResult field live, so assigning a new level and calling
		// notifyDataSetChanged switches what is shown.
		final MyAdapter adapter = new MyAdapter();
		mlistView.setAdapter(adapter);
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DaiLiShangEntity node = listResult.get(position);
				// Leaf rows ignore taps; a row with children becomes the shown level and is pushed
				// onto the stack.
				if (node.getLists().size() == 0) {
					return;
				} else {
					listResult = node.getLists();
					listResultCache.add(listResult);
					adapter.notifyDataSetChanged();
				}
			}
		});

		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The bottom level is never popped. For example, [top, A, A1] becomes [top, A]
					// and shows A, while a single-entry stack stays unchanged.
					if (listResultCache.size() > 1) {
						listResultCache.remove(listResultCache.size() - 1);

						listResult = listResultCache
								.get(listResultCache.size() - 1);

						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listResult.size();
		}

		@Override
		public Object getItem(int position) {
			return listResult.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getConvertView(final DaiLiShangEntity node, int position,
				View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.child_list_item,
						parent, false);
				viewHolder = new ViewHolder();
				viewHolder.icon = (TextView) convertView
						.findViewById(R.id.id_treenode_icon);
				viewHolder.label = (TextView) convertView
						.findViewById(R.id.id_treenode_label);
				viewHolder.btn_read = (ImageButton) convertView
						.findViewById(R.id.btn_treenode_read);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.label.setText(node.getAgentName());
			// The listener is rebound on every bind so that node always matches the row now shown.
			viewHolder.btn_read.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
					// The message keeps what at its default and carries the id converted to a
					// string plus the name.
					Message message=handler.obtainMessage();
					String[] strings = { node.getAgentID() + "", node.getAgentName() };
					message.obj=strings;
					handler.sendMessage(message);
				}
			});
			viewHolder.icon.setVisibility(View.VISIBLE);
			// Leaf agents and agents with children get different icon-font glyphs.
			if (node.getLists().size() == 0) {
				viewHolder.icon.setText("\ue825");
			} else {
				viewHolder.icon.setText("\ue826");
			}
			return convertView;
		}

		private final class ViewHolder {
			TextView icon;
			TextView label;
			ImageButton btn_read;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 根据position得到树节点，通过树节点构造item
			DaiLiShangEntity node = listResult.get(position);
			View view = getConvertView(node, position, convertView, parent);

			// Padding in pixels: 5 on the left and 3 on the other sides.
			view.setPadding(5, 3,
					3 , 3);
			return view;
		}
	}
	
	//获取第一层代理商的数据
	List<Node> list = new ArrayList<Node>();
	public List<DaiLiShangEntity> listResult;
	private ListView mlistView;

	DaiLiShangUtil mDaiLiShangUtil = new DaiLiShangUtil();
	public LoadingDialog mDialog;
	/**
	 * Stack of levels: index 0 is the top-level list and the last entry is the level on screen.
	 */
	public List<List<DaiLiShangEntity>> listResultCache = new ArrayList<List<DaiLiShangEntity>>();
	public final int LOAD_USERACCOUNT_SUCCESS = 115;
	public final int LOAD_USERACCOUNT_FAILED = 116;
	TextView nothing;
	
	public class MyAsyncTask extends AsyncTask<Object, String, Object> {

		public MyAsyncTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// One LoadingDialog is created lazily and reused for every fetch.
			if (mDialog == null) {
				mDialog = new LoadingDialog(context);
			}
			if (childAccountLayout != null) {
				childAccountLayout.setVisibility(View.GONE);
			}
			mDialog.show();
		}

		@Override
		protected Object doInBackground(Object... params) {

			// Runs off the main thread with the credentials captured in the constructor.
			return mDaiLiShangUtil.getDaiLiList(userName, passWord);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			listResult = (List<DaiLiShangEntity>) result;
			mDialog.dismiss();
			// A null or empty result hides the list and shows a fixed message in nothing;
			// otherwise initListView builds the top level.
			if (listResult == null || listResult.size() == 0) {
				childAccountLayout.setVisibility(View.GONE);
				nothing.setVisibility(View.VISIBLE);
				nothing.setText("失败");
			}else {
				childAccountLayout.setVisibility(View.VISIBLE);
				nothing.setVisibility(View.GONE);
				initListView();
			}

		}

	}


}
