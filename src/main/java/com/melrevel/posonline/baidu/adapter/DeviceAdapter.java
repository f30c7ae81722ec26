/*
 * Shows tracked devices as sliding list rows, each with a front layout and a right-side back view.
 * Device fields become a status label, battery and signal icons, coordinates and a last-command
 * time. Two row buttons each start an AttentionAsyncTask: one follows or unfollows the device on
 * the server, and the other asks a geocoder for an address and writes it into the row. Each task
 * shows a LoadingDialog while it runs, then updates the Device object and the row on the main
 * thread. An optional OnIsClickListen is told about each of these clicks.
 */
package com.melrevel.posonline.baidu.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.application.MyApplication;
import com.melrevel.posonline.baidu.custom.LoadingDialog;
import com.melrevel.posonline.baidu.custom.MyToast;
import com.melrevel.posonline.baidu.custom.slidelistview.SlideBaseAdapter;
import com.melrevel.posonline.baidu.entity.Device;
import com.melrevel.posonline.baidu.entity.HttpResult;
import com.melrevel.posonline.baidu.util.HttpUtil;
import com.melrevel.posonline.baidu.util.Md5Utils;
import com.melrevel.posonline.baidu.util.NetworkUtil;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAdapter extends SlideBaseAdapter {

    private Context mContext;
    private List<Device> mDatas = new ArrayList<Device>();

    public DeviceAdapter(Context context, List<Device> datas) {
        super(context);
        mContext = context;
        // The list is kept by reference, so the follow flag that AttentionAsyncTask changes lands
        // in these same Device objects and shows on the next bind.
        mDatas = datas;
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public int getFrontViewId(int position) {
        return R.layout.item_device;
    }

    @Override
    public int getLeftBackViewId(int position) {
        return 0;
    }

    @Override
    public int getRightBackViewId(int position) {
        return R.layout.row_right_back_view;
    }

    private class ViewHolder {
        TextView tv_type;
        TextView tv_tername;
        ImageView iv_alarm;
        TextView tv_address;
        ImageView iv_power;
        TextView tv_power;
        TextView tv_sitellite;
        TextView tv_beidou;
        ImageView iv_signal;
        TextView tv_signal;
        TextView tv_time;
        TextView tv_attention;
        TextView tv_parseaddr;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // The row comes from SlideBaseAdapter's createConvertView for this position rather
            // than from a direct inflate. The child lookups then run once per new row and are
            // cached in the tag.
            convertView = createConvertView(position);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.iv_alarm = (ImageView) convertView.findViewById(R.id.iv_alarm);
            holder.tv_tername = (TextView) convertView.findViewById(R.id.tv_tername);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.iv_power = (ImageView) convertView.findViewById(R.id.iv_power);
            holder.tv_power = (TextView) convertView.findViewById(R.id.tv_power);
            holder.tv_sitellite = (TextView) convertView.findViewById(R.id.tv_sitellite);
            holder.tv_beidou = (TextView) convertView.findViewById(R.id.tv_beidou);
            holder.iv_signal = (ImageView) convertView.findViewById(R.id.iv_signal);
            holder.tv_signal = (TextView) convertView.findViewById(R.id.tv_signal);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_attention = (TextView) convertView.findViewById(R.id.tv_attention);
            holder.tv_parseaddr = (TextView) convertView.findViewById(R.id.tv_parseaddr);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Device device = mDatas.get(position);
        // Status codes 0 to 4 map to a label and a background, and 2 and 4 share the same
        // background. Any other code sets neither, so a recycled row keeps its earlier text.
        if (device.getTerUseStatuse() == 0) {
            holder.tv_type.setText("行驶");
            holder.tv_type.setBackgroundResource(R.drawable.device_driver);
        } else if (device.getTerUseStatuse() == 1) {
            holder.tv_type.setText("静止");
            holder.tv_type.setBackgroundResource(R.drawable.device_stop);
        } else if (device.getTerUseStatuse() == 2) {
            holder.tv_type.setText("在线");
            holder.tv_type.setBackgroundResource(R.drawable.device_alarm);
        } else if (device.getTerUseStatuse() == 3) {
            holder.tv_type.setText("离线");
            holder.tv_type.setBackgroundResource(R.drawable.device_offline);
        } else if (device.getTerUseStatuse() == 4) {
            holder.tv_type.setText("未使用");
            holder.tv_type.setBackgroundResource(R.drawable.device_alarm);
        }
        holder.tv_tername.setText(device.getTerName());
        if (!device.isAlarm()) {
            holder.iv_alarm.setVisibility(View.GONE);
        } else {
            holder.iv_alarm.setVisibility(View.VISIBLE);
        }
        // This line shows getLon and getgLat, while the geocoder request below uses getLatGps and
        // getLonGps.
        holder.tv_address.setText("经度:" + device.getLon() + "   " + "纬度:" + device.getgLat());
        // Battery buckets by percent: under 20, 20-39, 40-59, 60-79, 80-98 and 99-100 map to
        // power0, 1, 2, 4, 5 and 6. For example, 85 picks device_power5 and 99 picks
        // device_power6. A value above 100 sets no image.
        if (device.getPowerRate() < 20) {
            holder.iv_power.setImageResource(R.drawable.device_power0);
        } else if (device.getPowerRate() < 40) {
            holder.iv_power.setImageResource(R.drawable.device_power1);
        } else if (device.getPowerRate() < 60) {
            holder.iv_power.setImageResource(R.drawable.device_power2);
        } else if (device.getPowerRate() < 80) {
            holder.iv_power.setImageResource(R.drawable.device_power4);
        } else if (device.getPowerRate() < 99) {
            holder.iv_power.setImageResource(R.drawable.device_power5);
        } else if (device.getPowerRate() <= 100) {
            holder.iv_power.setImageResource(R.drawable.device_power6);
        }
        holder.tv_power.setText(device.getPowerRate() + "%");
        holder.tv_sitellite.setText(device.getGpsRate() + "");
        holder.tv_beidou.setText(device.getDipperRate() + "");
        // gsm信号强度（1-0，3-1，6-2，13-3，20-4，30-5）
        if (Integer.parseInt(device.getGsmRate()) < 1) {
            // getGsmRate is a string that is parsed again for each test. For example, "15" fails
            // the < 13 test and passes < 20, giving device_signal4. A non-numeric string makes
            // Integer.parseInt throw NumberFormatException.
            holder.iv_signal.setImageResource(R.drawable.device_signal0);
        } else if (Integer.parseInt(device.getGsmRate()) < 3) {
            holder.iv_signal.setImageResource(R.drawable.device_signal1);
        } else if (Integer.parseInt(device.getGsmRate()) < 6) {
            holder.iv_signal.setImageResource(R.drawable.device_signal2);
        } else if (Integer.parseInt(device.getGsmRate()) < 13) {
            holder.iv_signal.setImageResource(R.drawable.device_signal3);
        } else if (Integer.parseInt(device.getGsmRate()) < 20) {
            holder.iv_signal.setImageResource(R.drawable.device_signal4);
        } else if (Integer.parseInt(device.getGsmRate()) <= 30) {
            holder.iv_signal.setImageResource(R.drawable.device_signal5);
        } else { // 超出范围（如99：未知）
            holder.iv_signal.setImageResource(R.drawable.device_signal0);
        }
        holder.tv_signal.setText(device.getGsmRate() + "");
        // getLastCmdDt goes to Date(long), so it is read as milliseconds since the epoch and
        // printed in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        holder.tv_time.setText(sdf.format(new Date(device.getLastCmdDt())));
        // A follow value of 0 means not followed, so the button offers to follow; any other value
        // offers to unfollow.
        if (device.getFollow() == 0) {
            holder.tv_attention.setText("关注");
        } else {
            holder.tv_attention.setText("取消关注");
        }
        // Listeners are set again on every bind because the row may have been recycled. The final
        // copies let the callbacks reach this row's device and holder.
        final ViewHolder hold = holder;
        holder.tv_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears about the click right after the task starts, before any
                // server reply arrives.
                new AttentionAsyncTask(device, hold.tv_attention, 0).execute();
                if (mListener != null) {
                    mListener.isClick(true);
                }
            }
        });
        holder.tv_parseaddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 passes tv_address, so the resolved address replaces the coordinate text
                // in the same row.
                new AttentionAsyncTask(device, hold.tv_address, 1).execute();
                if (mListener != null) {
                    mListener.isClick(true);
                }
            }
        });
        return convertView;
    }

    /**
     * Runs one of two requests off the main thread and applies the result in onPostExecute: mType
     * 0 toggles following and mType 1 resolves an address. A new instance is created per click
     * because an AsyncTask can execute only once.
     */
    private class AttentionAsyncTask extends AsyncTask<String, String, String> {
        private Device mDevice;
        private TextView mTv;
        // 代表两种操作，关注/取消关注 与 终端点击地址 解析
        private int mType;
        private LoadingDialog mDialog;

        public AttentionAsyncTask(Device device, TextView tv, int type) {
            this.mDevice = device;
            this.mTv = tv;
            this.mType = type;
        }

        @Override
        protected void onPreExecute() {
            // 网络状态监听
            NetworkUtil.checkNetworkState(mContext);
            // 加载提示框显示
            if (mDialog == null) {
                mDialog = new LoadingDialog(mContext);
            }
            mDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // result stays null when mType is neither 0 nor 1 or when executeVolley returns null,
            // and onPostExecute reports both cases as a network error.
            String result = null;
            HttpUtil http = new HttpUtil(mContext);
            if (mType == 0) {
                // The body carries the device id, the account and the Md5Utils-encoded password. A
                // JSONException while building it is only printed, so the request still goes out
                // with whatever fields were set.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("terId", mDevice.getTerId());
                    obj.put("account", MyApplication.userName);
                    obj.put("password", Md5Utils.encode(MyApplication.passWord));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The current follow flag picks the endpoint: 1 goes to userattent/delete and
                // anything else goes to userattent/post. The flag itself flips only after a
                // successful reply.
                if (mDevice.getFollow() == 1) {
                    result = http.executeVolley("post", "userattent/delete", obj);
                } else {
                    result = http.executeVolley("post", "userattent/post", obj);
                }
            } else if (mType == 1) {
                // The GPS latitude and longitude go into the query string together with
                // poiCount=2.
                result = http.executeVolley("get",
                        "geocoder/getaddress?lat=" + mDevice.getLatGps() +
                                "&lng=" + mDevice.getLonGps() +
                                "&poiCount=2&key=YOUR_GEOCODER_KEY", null);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed first, so it closes on both success and failure.
            mDialog.dismiss();
            if (result == null) {
                MyToast.makeText("网络异常，请检查网络");
            } else {
                if (mType == 0) {
                    Gson gson = new Gson();
                    // A malformed reply makes Gson throw JsonSyntaxException. Otherwise
                    // getIsSuccess decides whether the flag and the label flip.
                    HttpResult json = gson.fromJson(result, HttpResult.class);
                    if (json.getIsSuccess()) {
                        // On success the flag and the label flip together: 0 becomes 1 with 取消关注,
                        // and 1 becomes 0 with 关注. This matches what getView shows on the next
                        // bind.
                        if (mDevice.getFollow() == 0) {
                            mTv.setText("取消关注");
                            mDevice.setFollow(1);
                        } else {
                            mTv.setText("关注");
                            mDevice.setFollow(0);
                        }
                        MyToast.makeText("操作成功");
                    } else {
                        MyToast.makeText("操作失败");
                    }
                } else if (mType == 1) {
                    // The first and last characters of the reply are cut off, so a 10-character
                    // reply shows its characters 1 to 8. A reply shorter than 2 characters makes
                    // substring throw.
                    mTv.setText("地址:" + result.substring(1, result.length() - 1));
                }
            }
        }
    }

    /**
     * Callback for the hosting screen. It is called with true each time a follow or address button
     * is tapped.
     */
    public interface OnIsClickListen {
        public void isClick(boolean b);
    }

    /**
     * This stays null until setOnIsClickListener is called, and clicks skip the callback while it
     * is null.
     */
    private OnIsClickListen mListener;

    public void setOnIsClickListener(OnIsClickListen listener) {
        this.mListener = listener;
    }
}
