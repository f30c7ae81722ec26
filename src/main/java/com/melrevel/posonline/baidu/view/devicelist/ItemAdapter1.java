/*
 * Shows a list of Device rows with a button on each row that follows or unfollows that device on
 * the server. Each row shows address, name (or IMEI when the name is empty), locate type, battery
 * and a status icon. A tap on the follow button starts MyAsyncTask, which posts to userattent/post
 * or userattent/delete. On success its onPostExecute adds the terId to terIdQueue and sends
 * DEVICE_FLLOW_SUCCESS to the handler. The handler takes the oldest queued terId, sets the new
 * follow value on every matching device and redraws the list. The running flag makes the handler
 * show the follow or unfollow toast once for each request that reached the server.
 */
package com.melrevel.posonline.baidu.view.devicelist;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.application.MyApplication;
import com.melrevel.posonline.baidu.entity.Device;
import com.melrevel.posonline.baidu.util.HttpUtil;
import com.melrevel.posonline.baidu.util.Md5Utils;
import com.melrevel.posonline.baidu.util.TimeUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class ItemAdapter1 extends BaseAdapter {
	
	public final static int LISTDATA_INSERT_SUCCESS = 111;
	
	/**
	 * Message codes sent by MyAsyncTask.onPostExecute and handled by the handler below.
	 */
	public static final int DEVICE_FLLOW_SUCCESS = 112;
	public static final int DEVICE_FLLOW_FAILED = 113;
	
	private Activity context;
	private List<Device> data;
	
	private TimeUtil timeUtil;
	private Device currentDevice;
	
	private LinearLayout proLayout;
	private MyDialog dialog;
	private LinearLayout dialogText;
	
	private LinearLayout listBtnLayout;
	private ImageButton favBtnn;

	private ProgressBar loadFollowBar;
	
	private SharedPreferences loginInfoConfig;
	public String username, pwd;
	/**
	 * Stays -1 until a follow button is first tapped, and then holds the last tapped terId; the
	 * handler updates the list only when it is not -1.
	 */
	private int currentTID = -1;
	/**
	 * doInBackground sets this false before a request; the handler shows a toast only while it is
	 * false, then sets it back to true.
	 */
	private boolean running = true;
	
	/**
	 * terIds of successful requests, in completion order; each success message removes the head,
	 * so adds and removes stay paired one to one.
	 */
	LinkedList<Integer> terIdQueue = new LinkedList<Integer>();
	
	private Handler handler = new Handler() {  
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DEVICE_FLLOW_SUCCESS:
					// The follow state that was requested: 1 means followed, 0 means unfollowed.
					int fvalue = msg.getData().getInt("value");
					Log.i("yuan","fvalue = " + fvalue);
					if (running == false) {
						if (fvalue == 1) {
							initToast(context.getResources().getString(R.string.guanzhu_success_weilan));
							running = true;
						} else if (fvalue == 0) {
							initToast(context.getResources().getString(R.string.quguan_success_weilan));
							running = true;
						}
					}

					if (currentTID != -1) {
						// The head of the queue is the terId added in onPostExecute just before
						// this message was sent.
						int terId = terIdQueue.removeFirst();
						// Updates every device with that terId, including duplicates, so all their
						// rows change together.
						for (int i = 0; i < data.size(); i++) {
							if (data.get(i).getTerId() == terId) {
								data.get(i).setFollow(fvalue);
							}
						}
							
					}
					notifyDataSetChanged();
					break;
				case DEVICE_FLLOW_FAILED:
					initToast(context.getResources().getString(R.string.guanzhu_error_weilan));
					break;
				default:
					break;
			}
			super.handleMessage(msg); 
        }
	};
	
	//构造函数
	public ItemAdapter1() {
	}
	
	public ItemAdapter1(Activity cx, List<Device> data) {
		this.context = cx;
		this.data = data;
		this.timeUtil = new TimeUtil();
	}
	
	//刷新数据
	public void setData(ArrayList<Device> data) {
		if (data != null) {
			// Shallow clone: the adapter gets its own list, but the Device objects are still
			// shared with the caller. Null input keeps the old list and skips the refresh.
			this.data = (ArrayList<Device>) data.clone();
			ItemAdapter1.this.notifyDataSetChanged();
		}
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Overwritten on every bind, so it only means the row being bound during this call.
		currentDevice = data.get(position);
		ViewHolder holder = null;
		
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_device_style, null);
			convertView.getBackground().setAlpha(40);
			holder.address = (TextView)convertView.findViewById(R.id.list_address);
			holder.terStatuse = (ImageView) convertView.findViewById(R.id.list_terStatuse);
			holder.createTime = (TextView) convertView.findViewById(R.id.list_createTime);
			
			holder.deviceName = (TextView) convertView.findViewById(R.id.list_deviceName);
			holder.imeiNo = (TextView) convertView.findViewById(R.id.list_imei);
			holder.locateType = (TextView) convertView.findViewById(R.id.list_locateType);
			holder.powerRate = (TextView) convertView.findViewById(R.id.list_powerRate);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}	
		
		// Looked up on every bind rather than cached in the holder, so favBtnn always ends up
		// pointing at the most recently bound row's button.
		favBtnn = (ImageButton) convertView.findViewById(R.id.fav_btn);
		
		//定义对话框
		dialog = new MyDialog(context, R.style.dialog);
		dialog.initView();
		proLayout = (LinearLayout) dialog.findViewById(R.id.pro_layout);
		dialogText = (LinearLayout) dialog.findViewById(R.id.dialog_text_layout);
		dialogText.setVisibility(ViewGroup.VISIBLE);
		
		listBtnLayout = (LinearLayout) dialog.findViewById(R.id.list_btn_layout);
		listBtnLayout.setVisibility(ViewGroup.VISIBLE);
		
		// Follow values other than 0 or 1 keep whatever image the recycled row already had.
		if( currentDevice.getFollow() == 0) {
			favBtnn.setImageDrawable(context.getResources().getDrawable(R.drawable.favorite_btn1));
		}else if ( currentDevice.getFollow() == 1) {
			favBtnn.setImageDrawable(context.getResources().getDrawable(R.drawable.favorite_btn2));
		}
		
		favBtnn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is replaced on every bind, so position matches the row and data is
				// read at tap time. The value is toggled: follow 1 gives a request value of 0
				// (delete), and follow 0 gives 1 (post).
				currentTID = data.get(position).getTerId();
				new MyAsyncTask(data.get(position).getTerId(), (data.get(position).getFollow() == 0 ? 1 : 0) ).execute();
			}
		});				
		
		loadFollowBar = (ProgressBar) dialog.findViewById(R.id.load_follow_bar);
		loadFollowBar.setVisibility(View.GONE);
		
		holder.address.setText(context.getResources().getString(R.string.address_text) + currentDevice.getAddress());
		if (currentDevice.getTerName() != null && currentDevice.getTerName().length() > 0) {
			holder.deviceName.setText(currentDevice.getTerName());
		}else {
			holder.deviceName.setText(currentDevice.getImeiNo());
		}
		
		holder.imeiNo.setText(currentDevice.getImeiNo());
		// An empty locate type shows blank brackets instead of "[]".
		if (currentDevice.getLocateType().length() < 1) {
			holder.locateType.setText("[   ]");
		}else {
			holder.locateType.setText("[" + currentDevice.getLocateType() + "]");
		}
		// With a powerRate of 85 the text is "," plus the battery label plus " (85%)".
		holder.powerRate.setText("," + context.getResources().getString(R.string.battery_power) + " (" + currentDevice.getPowerRate() + "%)");
	
		// Statuses 1 and 2 share the same image; values outside 0 to 3 leave the recycled icon
		// unchanged.
		if(currentDevice.getTerUseStatuse() == 0){
			holder.terStatuse.setImageDrawable(context.getResources().getDrawable(R.drawable.status_scroll0));
		}else if (currentDevice.getTerUseStatuse() == 1) {
			holder.terStatuse.setImageDrawable(context.getResources().getDrawable(R.drawable.status_scroll2));
		}else if (currentDevice.getTerUseStatuse() == 2) {
			holder.terStatuse.setImageDrawable(context.getResources().getDrawable(R.drawable.status_scroll2));
		}else if (currentDevice.getTerUseStatuse() == 3) {
			holder.terStatuse.setImageDrawable(context.getResources().getDrawable(R.drawable.status_scroll4));
		}
		
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids are not stable after setData replaces the list.
		return position;
	}
	
	//自定义toast
	public void initToast(String text){
		
		// Uses Activity.getLayoutInflater, which is why context is typed as Activity.
		View toastRoot = context.getLayoutInflater().inflate(R.layout.toast, null);  
        TextView message = (TextView) toastRoot.findViewById(R.id.message);  
        message.setText(text);  
        Toast toastStart = new Toast(context);  
        // Bottom-centred, raised 10 pixels from the bottom edge.
        toastStart.setGravity(Gravity.BOTTOM, 0, 10);  
        toastStart.setDuration(Toast.LENGTH_SHORT);
        toastStart.setView(toastRoot);  
        toastStart.show();
		
	}
	
	/**
	 * One instance is created per tap; params passed to execute are ignored.
	 */
	public class MyAsyncTask extends AsyncTask<String, String, String> {
			
		/**
		 * value is the follow state to set (0 or 1); terid is the device it applies to.
		 */
		int value = -1;
		int terid = -1;

		public MyAsyncTask(int terid, int value) {
			this.value = value;
			this.terid = terid;
			
			loginInfoConfig = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
			// Credentials are read from MyApplication when the task is built and stored in the
			// adapter's shared public fields.
			username = MyApplication.userName;
			pwd = MyApplication.passWord;
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject args = new JSONObject();
			try {
				args.put("account", username);
				// The password is sent encoded by Md5Utils, never as plain text.
				args.put("password", Md5Utils.encode(pwd));
				args.put("terId", terid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String result = "";
			// A fast repeat tap returns an empty string, which onPostExecute ignores: no toast, no
			// queue entry, no state change.
			if (Utils.isFastDoubleClick()) {
				return result;
			} else {
				// value 0 calls the delete endpoint and value 1 calls the post endpoint; any other
				// value returns an empty result with no request.
				if (value == 0) {
					running = false;
					result = new HttpUtil(MyApplication.context).executeVolley("post", "userattent/delete", args);
					return result;
				} else if (value == 1) {
					running = false;
					result = new HttpUtil(MyApplication.context).executeVolley("post", "userattent/post", args);					
				}

			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Empty or null results are dropped silently; unparsable JSON or a missing IsSuccess
			// field shows the failure toast.
			if (result != null && result.length() > 0) {
				JSONObject response;
				try {
					response = new JSONObject(result);
					boolean status = response.getBoolean("IsSuccess");
					if (status) {
						Message msg = new Message();
						msg.what = DEVICE_FLLOW_SUCCESS;
						Bundle bundle = new Bundle();
						Log.i("yuan","value = " + value);
						bundle.putInt("value", value);
						msg.setData(bundle);
						// Queued before sending so the handler's removeFirst always finds this
						// entry.
						terIdQueue.add(terid);
						handler.sendMessage(msg);
					}else {
						if( !result.equals("")) {
							handler.sendEmptyMessage(DEVICE_FLLOW_FAILED);
						}
					}

				} catch (Exception e) {
					handler.sendEmptyMessage(DEVICE_FLLOW_FAILED);
				}
			} 
		}
	}
	
	/**
	 * Row views cached in each convertView's tag, which saves repeated findViewById calls when
	 * rows are recycled.
	 */
	public final class ViewHolder {
		public TextView createTime;
		public TextView address;
		public TextView deviceName;
		public TextView imeiNo;
		public TextView locateType;
		public TextView powerRate;
		public ImageView terStatuse;
	}
	
}
