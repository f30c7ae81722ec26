/*
 * Shows the details of one terminal, which are fetched by a background task started in onCreate.
 * The task calls HttpUtil with MyApplication.terId, parses the reply into a DeviceDetails object,
 * and fills seven text views on the UI thread while a loading dialog covers the screen. onPause
 * cancels the HTTP request and records whether the task was still unfinished. In that case
 * onResume starts a fresh task. The return button finishes the screen with the reverse slide
 * animation.
 */
package com.melrevel.posonline.baidu.view.main;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.application.MyApplication;
import com.melrevel.posonline.baidu.base.BaseActivity;
import com.melrevel.posonline.baidu.custom.LoadingDialog;
import com.melrevel.posonline.baidu.custom.MyToast;
import com.melrevel.posonline.baidu.entity.DeviceDetails;
import com.melrevel.posonline.baidu.parse.DeviceInfoParse;
import com.melrevel.posonline.baidu.util.DensityUtil;
import com.melrevel.posonline.baidu.util.HttpUtil;

/**
 * 其他信息
 */
public class DeviceInfoActivity extends BaseActivity {
    /**
     * Built in onCreate from the application context and shared by the task's background request
     * and the cancellations in onPause and onDestroy.
     */
    private HttpUtil http;
    private TextView device_name_content;
    private TextView device_imei_content;
    private TextView device_type_content;
    private TextView device_kaitong_time_content;
    private TextView device_daoqi_time_content;
    private TextView device_jianhuren_number_content;
    private TextView device_liuliangka_content;
    /**
     * Created lazily by the first onPreExecute and reused by every later task, so the screen only
     * ever has one dialog instance.
     */
    private LoadingDialog load;
    /**
     * Always the most recently started task; onPause reads its status to decide whether onResume
     * reloads.
     */
    private AsyncTask<String, String, Object> task;
    /** The detail request was cut short by onPause, so onResume loads it again. */
    private boolean reload;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_msg);
        http=new HttpUtil(getApplicationContext());
        initView();
        initListen();
        // reload starts false, so onResume only starts another task after a pause has interrupted
        // this one.
        task = new MyAsyncTask().execute();
    }
    /**
     * 初始化控件
     */
    private void initView() {
        RelativeLayout rl_head = (RelativeLayout) findViewById(R.id.head);
        // On KITKAT and later the header keeps its layout height; older versions force it to 40dp,
        // and the cast assumes the header sits in a LinearLayout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

        } else {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rl_head.getLayoutParams();//取标题栏当前的布局参数 线性布局参数
            lp.height = DensityUtil.dip2px(this,40);// 控件的高强制设成40dp
            rl_head.setLayoutParams(lp);//使设置好的布局参数应用到标题栏上
        }
        device_name_content = (TextView) findViewById(R.id.device_name_content);
        device_imei_content = (TextView) findViewById(R.id.device_imei_content);
        device_type_content = (TextView) findViewById(R.id.device_type_content);
        device_kaitong_time_content = (TextView) findViewById(R.id.device_kaitong_time_content);
        device_daoqi_time_content = (TextView) findViewById(R.id.device_daoqi_time_content);
        device_jianhuren_number_content = (TextView) findViewById(R.id.device_jianhuren_number_content);
        device_liuliangka_content = (TextView) findViewById(R.id.device_liuliangka_content);
    }
    /**
     * 初始化监听
     */
    private void initListen() {
        // 左上角返回
        findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceInfoActivity.this.finish();
                DeviceInfoActivity.this.overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (reload) {
            reload = false;
            task = new MyAsyncTask().execute();
        }
    }
    @Override
    protected void onPause() {
        // Cancelling on pause stops the detail request when the screen is left, and onResume
        // starts it again; onDestroy cancels again.
        if(http!=null){
            http.cancleHttpRequest();
        }
        // A task that is PENDING or RUNNING sets reload. For example, pausing while the request is
        // in flight gives RUNNING, so reload is true and onResume starts a new task. A FINISHED
        // task leaves the views as filled and nothing reloads.
        reload = task.getStatus() != AsyncTask.Status.FINISHED;
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        http.cancleHttpRequest();
        super.onDestroy();
    }
    class MyAsyncTask extends AsyncTask<String,String,Object>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(load == null) {
                load = new LoadingDialog(DeviceInfoActivity.this);
            }
            load.show();
        }

        @Override
        protected Object doInBackground(String... params) {
            // Runs off the UI thread and requests the GET path "ter/GetDetail?id=" plus terId; the
            // reply string goes straight to the parser.
            String result=http.executeVolley("get","ter/GetDetail?id="+ MyApplication.terId+"&key=YOUR_API_KEY",null);
            DeviceDetails obj=DeviceInfoParse.parseDeviceInfo(result);

            return obj;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The dialog is dismissed first so it closes even when filling the views fails.
            load.dismiss();
            // A null parse result makes the first getter throw, which shows the network-error
            // toast and leaves every field with its previous text.
            try {
                DeviceDetails obj=(DeviceDetails) result;
                device_name_content.setText(obj.getTerName());
                device_imei_content.setText(obj.getImeiNo());
                device_type_content.setText(obj.getTerTypeId());
                device_kaitong_time_content.setText(obj.getRegDt());
                device_daoqi_time_content.setText(obj.getExpirationDt());
                device_jianhuren_number_content.setText(obj.getGuardianNo());
                device_liuliangka_content.setText(obj.getSimNo());
            }catch (Exception e){
                MyToast.makeText("网络异常");
            }
        }
    }
}
