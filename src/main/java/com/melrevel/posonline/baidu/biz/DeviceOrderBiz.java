/*
 * Turns a tap on a device command into a server request. addRequestListener chooses a path by
 * type: 100 sends at once, and 101 shows either a confirm dialog or the formatted parameter text.
 * Type 102 shows an edit dialog, using the tracking layout for code 1072 and a text field
 * otherwise. MyAsTask posts the terminal id, order code, NewValue and credentials. It then updates
 * order.OrderValue or the originating widget from the result and records the command through
 * MyApplication.addHomeList. MyTask re-reads the terminal's order list to refresh the parameter
 * text. Both tasks show a LoadingDialog in their constructor, so they are created on the UI
 * thread.
 */
package com.melrevel.posonline.baidu.biz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.application.MyApplication;
import com.melrevel.posonline.baidu.custom.ImageMoreCircle;
import com.melrevel.posonline.baidu.custom.LoadingDialog;
import com.melrevel.posonline.baidu.custom.MyToast;
import com.melrevel.posonline.baidu.entity.DeviceOrder;
import com.melrevel.posonline.baidu.entity.HomeIcon;
import com.melrevel.posonline.baidu.entity.OrderResult;
import com.melrevel.posonline.baidu.util.HttpUtil;
import com.melrevel.posonline.baidu.util.Md5Utils;
import com.melrevel.posonline.baidu.util.NetworkUtil;
import com.melrevel.posonline.baidu.view.device.MainDeviceManagerFragment;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceOrderBiz {
	/**
	 * Used for every dialog, the loading dialogs and the network check.
	 */
	private Context mContext;

	public DeviceOrderBiz(Context context) {
		mContext = context;
	}

	/**
	 * 直接发送请求的设备
	 * @param v
	 * @param order
	 * @param description
	 * @param type 为100直接发，否则为弹窗
	 */
	public void addRequestListener(final View v, final DeviceOrder order, final String description, final int type) {
		// Nothing happens unless description equals order.Description, and a type other than 100,
		// 101 or 102 is ignored.
		if (order.Description.equals(description)) {
			if (type == 100) {
				if (order.Description.equals(description)) {// 二次验证
					// Sends the NewValue already set on the order. The view v lets onPostExecute
					// update a CheckBox or an ImageMoreCircle.
					new MyAsTask(order, type, v).execute();// 发送数据的异步类
				}
			} else if (type == 101) {
				// 弹出对话框
				AlertDialog.Builder ad = new AlertDialog.Builder(mContext);

				// 适配TextMsg
				if (order.OrderValue.length() > 5) {
					// A value longer than five characters is treated as parameter text and shown
					// formatted instead of being confirmed.
					ad.setMessage(tagValueRegu(order.OrderValue));
					ad.setNegativeButton("取消", null).setPositiveButton("再次查询", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// MyTask overwrites order.OrderValue, but this dialog is already
							// closed, so the new text appears only when the dialog is opened
							// again.
							new MyTask(order).execute();// 刷新数据的异步类
						}
					}).show();
				} else {
					ad.setMessage("确认" + order.Description + "吗？");
					ad.setNegativeButton("取消", null).setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// A null view means no widget is updated, but the command is still
							// added to the home list.
							new MyAsTask(order, type, null).execute();// 发送数据的异步类
						}
					}).show();
				}

			} else if (type == 102) {
				if (order.OrderCode.equals("1072")) {
					// 动态载入自定义视图
					View v_dialog = View.inflate(mContext, R.layout.dialog_tracking, null);
					TextView tv_title = (TextView) v_dialog.findViewById(R.id.tv_title);
					tv_title.setText(order.Description);// 设置标题
					// 寻址汇报
					final RadioButton rb_saving = (RadioButton) v_dialog.findViewById(R.id.rb_saving);
					final RadioButton rb_tracking = (RadioButton) v_dialog.findViewById(R.id.rb_tracking);
					final RadioButton rb_continue = (RadioButton) v_dialog.findViewById(R.id.rb_continue);
					final RadioButton rb_deadline = (RadioButton) v_dialog.findViewById(R.id.rb_deadline);
					final EditText et_continue = (EditText) v_dialog.findViewById(R.id.et_continue);
					final EditText et_deadline = (EditText) v_dialog.findViewById(R.id.et_deadline);
					final LinearLayout ll_tracking = (LinearLayout) v_dialog.findViewById(R.id.ll_tracking);

					// 加载数据
					String[] values = order.OrderValue.split(",");
					if (values[0].equals("0")) {// 0,0,20
						rb_saving.setChecked(true);
						ll_tracking.setVisibility(View.GONE);
					} else {
						rb_tracking.setChecked(true);
						ll_tracking.setVisibility(View.VISIBLE);
					}

					// The second field decides which box receives the third field; the other box
					// stays empty.
					if (values[1].equals("0")) {
						rb_continue.setChecked(true);
						rb_deadline.setChecked(false);
						et_continue.setText(values[2]);
						et_continue.setSelection(et_continue.getText().toString().length());
					} else {
						rb_deadline.setChecked(true);
						rb_continue.setChecked(false);
						et_deadline.setText(values[2]);
						et_deadline.setSelection(et_deadline.getText().toString().length());
					}

					rb_saving.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {// 单选按钮改变选中状态时的操作
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								ll_tracking.setVisibility(View.GONE);
							} else {
								ll_tracking.setVisibility(View.VISIBLE);
							}
						}
					});

					// The continue and deadline listeners each uncheck the other and hand focus
					// and touch editing to their own box.
					rb_continue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								rb_deadline.setChecked(false);
								et_continue.setFocusable(true);
								et_continue.requestFocus();
								et_continue.setFocusableInTouchMode(true);
								et_deadline.setFocusable(false);
								et_deadline.setFocusableInTouchMode(false);
							}
						}
					});

					rb_deadline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								rb_continue.setChecked(false);
								et_continue.setFocusable(false);
								et_continue.setFocusableInTouchMode(false);
								et_deadline.setFocusable(true);
								et_deadline.requestFocus();
								et_deadline.setFocusableInTouchMode(true);
							}
						}
					});

					// 单击确定执行的操作
					AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
					ad.setView(v_dialog);
					ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Rebuilds the value as mode, choice and number. For example, tracking
							// with deadline "30" gives "1,1,30".
							String orderValue;
							if (rb_saving.isChecked()) {
								if (rb_continue.isChecked()) {
									orderValue = "0,0," + et_continue.getText().toString();
								} else {
									orderValue = "0,1," + et_deadline.getText().toString();
								}
							} else {
								if (rb_continue.isChecked()) {
									orderValue = "1,0," + et_continue.getText().toString();
								} else {
									orderValue = "1,1," + et_deadline.getText().toString();
								}
							}

							// An unchanged value sends nothing. With rb_saving as the view, a
							// successful reply copies NewValue into OrderValue.
							if (!orderValue.equals(order.OrderValue)) {
								order.NewValue = orderValue;
								new MyAsTask(order, type, rb_saving).execute();// 发送数据的异步类
							}
						}
					}).setNegativeButton("取消", null) // 单击取消执行的操作
							.show();
				} else {
					// 动态载入自定义视图
					View v_dialog = View.inflate(mContext, R.layout.alert_dialog, null);
					final EditText et_msg;
					TextView tv_title;
					TextView tv_help;

					tv_title = (TextView) v_dialog.findViewById(R.id.tv_title);
					tv_help = (TextView) v_dialog.findViewById(R.id.tv_help);
					et_msg = (EditText) v_dialog.findViewById(R.id.et_msg);

					tv_title.setText(order.Description);// 设置标题
					tv_help.setText(order.HelpText);
					// The literal text "null" is shown as an empty field.
					if (order.OrderValue.equals("null")) {
						et_msg.setText("");
					} else {
						et_msg.setText(order.OrderValue);
					}
					et_msg.setSelection(et_msg.getText().toString().length());// 光标置于文本末尾

					// 单击确定执行的操作
					AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
					ad.setView(v_dialog);
					ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String orderValue = et_msg.getText().toString();
							// Same rule as above. With et_msg as the view, a successful reply
							// copies the field text into OrderValue.
							if (!orderValue.equals(order.OrderValue)) {
								order.NewValue = orderValue;
								new MyAsTask(order, type, et_msg).execute();// 发送数据的异步类
							}
						}
					}).setNegativeButton("取消", null) // 单击取消执行的操作
							.show();
				}
			}
		}
	}

	/**
	 * 参数值的格式化方法
	 * @param value
	 * @return
	 */
	public String tagValueRegu(String value) {
		// The commas are dropped. Pieces shorter than 10 characters are followed by three spaces
		// and longer ones by a newline, so "a,bbbbbbbbbbbb" becomes "a   bbbbbbbbbbbb\n".
		String[] tmp = value.split(",");
		String str = "";
		for (int i = 0; i < tmp.length; i++) {
			if (tmp[i].length() < 10) {
				tmp[i] = tmp[i] + "   ";
			} else {
				tmp[i] = tmp[i] + "\n";
			}

			str += tmp[i];
		}
		return str;
	}

	/**
	 * 发送请求的异步类
	 */
	private class MyAsTask extends AsyncTask<String, String, String> {
		private DeviceOrder mOrder;
		private LoadingDialog mDialog;
		private View mV;
		private int mType;
		private String mUrl;

		public MyAsTask(DeviceOrder order, int type, View v) {
			mOrder = order;
			mType = type;
			mV = v;

			// 检测网络状况
			NetworkUtil.checkNetworkState(mContext);
			if (mDialog == null) {
				// Each task creates its own dialog and shows it immediately; onPostExecute
				// dismisses it.
				mDialog = new LoadingDialog(mContext);
			}
			mDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("terId", MyApplication.terId);
				jsonObject.put("orderCode", mOrder.OrderCode);
				jsonObject.put("orderValue", mOrder.NewValue);
				jsonObject.put("account", MyApplication.userName);
				jsonObject.put("password", Md5Utils.encode(MyApplication.passWord));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Codes 1072, 1081 and 1087 go to sendorder/postspec; every other code goes to
			// sendorder/post.
			if (mOrder.OrderCode.equals("1072") || mOrder.OrderCode.equals("1081") || mOrder.OrderCode.equals("1087")) {
				mUrl = "sendorder/postspec";
			} else {
				mUrl = "sendorder/post";
			}

			String result = new HttpUtil(MyApplication.context).executeVolley("post", mUrl, jsonObject);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			mDialog.dismiss();
			// A null reply only shows a toast: the order, the widget and the home list stay
			// unchanged.
			if (result == null) {
				MyToast.makeText("网络异常，请检查网络");
			} else {
				Gson gs = new Gson();
				OrderResult orderResult = gs.fromJson(result, OrderResult.class);
				// The server message is shown whether or not the command succeeded.
				MyToast.makeText(orderResult.Msg);

				if (mV != null) {
					// checkBox指令发送的更新ui
					if (mV instanceof CheckBox) {
						CheckBox cb = (CheckBox) mV;
						if (orderResult.IsSuccess) {
							if (cb.isChecked()) {
								mOrder.OrderValue = "1";
							} else {
								mOrder.OrderValue = "0";
							}
						} else {
							if (cb.isChecked()) {
								cb.setChecked(false);
							} else {
								cb.setChecked(true);
							}
						}
					} else if (mV instanceof EditText) {
						EditText et = (EditText) mV;
						if (orderResult.IsSuccess) {
							mOrder.OrderValue = et.getText().toString();// 失败不操作
						}
					} else if (mV instanceof RadioButton) {// 追踪设置的更新ui
						if (orderResult.IsSuccess) {
							mOrder.OrderValue = mOrder.NewValue;
						}
					} else if (mV instanceof ImageMoreCircle) {// 开关指令的更新ui
						if (orderResult.IsSuccess) {
							if (mOrder.OrderValue.equals("0")) {
								mOrder.OrderValue = "1";
							} else {
								mOrder.OrderValue = "0";
							}
							MainDeviceManagerFragment.refreshListView();
						}
					}
				}

				// 添加到常用指令中
				HomeIcon icon = new HomeIcon();
				icon.setTypeID(mType);
				icon.setOrder(mOrder);
				MyApplication.addHomeList(icon, false);
			}
		}
	}

	/**
	 * Message的刷新发送指令
	 */
	private class MyTask extends AsyncTask<String, String, String> {
		private DeviceOrder mOrder;
		private LoadingDialog mDialog;

		public MyTask(DeviceOrder order) {
			mOrder = order;

			// 检测网络状况
			NetworkUtil.checkNetworkState(mContext);
			if (mDialog == null) {
				mDialog = new LoadingDialog(mContext);
			}
			mDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			String returnStr = null;
			try {
				String url = "order/getlist?terid=" + MyApplication.terId + "&account=" + MyApplication.userName
						+ "&password=" + Md5Utils.encode(MyApplication.passWord);
				String result = new HttpUtil(MyApplication.context).executeVolley("get", url, null);

				// Reads the whole order list for the terminal from the reply.
				JSONArray jarr = new JSONArray(result);
				for (int i = 0; i < jarr.length(); i++) {
					JSONObject obj = jarr.getJSONObject(i);
					DeviceOrder order = new DeviceOrder();
					order.Description = obj.getString("Description");
					order.OrderValue = obj.getString("OrderValue");

					// 获取到查询终端参数
					if (order.Description.equals("查询终端参数")) {
						mOrder.OrderValue = order.OrderValue;
					}
				}
				// "ok" only marks success; any network or JSON exception leaves the result null.
				returnStr = "ok";
			} catch (Exception e) {
				e.printStackTrace();
			}
			return returnStr;
		}

		@Override
		protected void onPostExecute(String result) {
			mDialog.dismiss();
			// Success shows nothing, because the refreshed value is read the next time the dialog
			// opens.
			if (result == null) {
				MyToast.makeText("网络异常，请检查网络");
			}
		}
	}
}
