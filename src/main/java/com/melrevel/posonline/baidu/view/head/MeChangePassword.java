/*
 * Runs a two-step password change screen. On the first tap of the button, the first field is
 * compared with the password cached in MyApplication; on a match the confirm field appears, the
 * button text changes and the field is cleared for the new password. On later taps, the new and
 * confirm values must be non-empty, equal and 6 to 16 characters long, and then MyAsyncTask posts
 * them as JSON to "userinfo/putpassword" and parses the reply into HttpResult with Gson. On
 * success the screen closes and a switch-user click is sent to MainMainFragment; on failure the
 * server message is shown. The loading dialog and HttpUtil are created on the first submit, and
 * any request is cancelled in onDestroy.
 */
package com.melrevel.posonline.baidu.view.head;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.application.MyApplication;
import com.melrevel.posonline.baidu.base.BaseActivity;
import com.melrevel.posonline.baidu.custom.ImageMoreCircle;
import com.melrevel.posonline.baidu.custom.LoadingDialog;
import com.melrevel.posonline.baidu.custom.MyToast;
import com.melrevel.posonline.baidu.entity.HomeIcon;
import com.melrevel.posonline.baidu.entity.HttpResult;
import com.melrevel.posonline.baidu.util.DensityUtil;
import com.melrevel.posonline.baidu.util.HttpUtil;
import com.melrevel.posonline.baidu.view.main.MainMainFragment;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class MeChangePassword extends BaseActivity implements View.OnClickListener {
    private Button nextBu;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_me_changepassword);
        initView();
        initListen();
    }

    private RelativeLayout FanHui;
    private TextView tv_title;
    private void initView() {
        RelativeLayout rl_head = (RelativeLayout)findViewById(R.id.me_head);
        // Below KitKat the header is forced to 40dp; the cast requires me_head to sit inside a
        // LinearLayout.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){// 4.4以下
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)rl_head.getLayoutParams();
            lp.height = DensityUtil.dip2px(this, 40);
            rl_head.setLayoutParams(lp);
        }
        nextBu=(Button)findViewById(R.id.next_bu);
        FanHui=(RelativeLayout)findViewById(R.id.rl_regist_return);
        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.modify_pwd_text));
        et_old_and_new_pwd_input = (EditText)findViewById(R.id.et_old_and_new_pwd_input);
        et_confirm_pwd_input = (EditText)findViewById(R.id.et_confirm_pwd_input);
    }

    private void initListen() {
        FanHui.setOnClickListener(this);
        nextBu.setOnClickListener(this);
    }

    private EditText et_old_and_new_pwd_input,et_confirm_pwd_input;
    private String old_and_new_pwd,confirm_pwd;
    /**
     * Step counter: 1 means verifying the old password; it becomes 2 once, and no shown code sets
     * it back, so later taps always run the second branch.
     */
    private int buShu=1;

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.next_bu:
                // Both fields are read on every tap, but in step 1 only the first is used.
                old_and_new_pwd = et_old_and_new_pwd_input.getText().toString();
                confirm_pwd = et_confirm_pwd_input.getText().toString();
                if (buShu==1){
                    // A wrong entry clears the field and stays in step 1, so the user can retry
                    // without limit.
                    if(old_and_new_pwd.equals(MyApplication.passWord)){
                        et_confirm_pwd_input.setVisibility(View.VISIBLE);
                        buShu+=1;
                        nextBu.setText(R.string.commitpwd_text);
                        et_old_and_new_pwd_input.setText("");
                        et_old_and_new_pwd_input.setHint(R.string.please_enter_newpwd);
                    }else{
                        MyToast.makeText("密码不正确");
                        et_old_and_new_pwd_input.setText("");
                    }
                }else{
                    // Checks run in order: empty, mismatch, then length, e.g. "abc" typed twice
                    // passes equality but fails judgeInlocal because 3 < 6.
                    if (old_and_new_pwd.equals("")) {
                        MyToast.makeText("不能为空");
                    } else {
                        if (!old_and_new_pwd.equals(confirm_pwd)) {
                            MyToast.makeText("两次密码输入不一致");
                        } else {
                            if (judgeInlocal(confirm_pwd)) {
                                new MyAsyncTask().execute();
                            }
                        }
                    }
                }
                break;
            case R.id.rl_regist_return:
                finish();
                overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
                break;
            default:
                break;
        }
    }
    private HttpUtil http;
    private LoadingDialog dialog;

    @Override
    protected void onDestroy() {
        // http exists only after a submit has run, hence the null check.
        if (http != null) {
            http.cancleHttpRequest();
        }
        super.onDestroy();
    }

    protected boolean judgeInlocal(String password) {
        if (TextUtils.isEmpty(password)) {// 判断是否为空
            MyToast.makeText( "帐号或密码不能为空");
            return false;
        }
        // Accepts 6 to 16 characters inclusive, e.g. 16 passes and 17 fails.
        if (password.length() < 6 || password.length() > 16) {
            MyToast.makeText( "密码长度不正确");
            return false;
        }
        return true;
    }
    private class MyAsyncTask extends AsyncTask<String, String, Object> {
        @Override
        protected void onPreExecute() {
            // Created on the first submit and reused by later ones.
            if (dialog == null) {
                dialog = new LoadingDialog(MeChangePassword.this);
            }
            if (http == null) {
                http = new HttpUtil(getApplicationContext());
            }
            dialog.show();
        }

        @Override
        protected Object doInBackground(String... params) {
            JSONObject obj = new JSONObject();
            try {
                // Account and old password come from the values cached in MyApplication, not from
                // the fields; a JSONException is only printed, and the request is still sent.
                obj.put("Account", MyApplication.userName);
                obj.put("OldPassword", MyApplication.passWord);
                obj.put("NewPassword", old_and_new_pwd);
                obj.put("ConfirmPassword", confirm_pwd);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs on the background thread, and the string reply is parsed there so only the
            // HttpResult reaches the UI thread.
            String res = http.executeVolley("post", "userinfo/putpassword",obj);
            Gson gson = new Gson();
            HttpResult hr = gson.fromJson(res, HttpResult.class);

            return hr;
        }

        @Override
        protected void onPostExecute(Object hrObj) {
            HttpResult hr = (HttpResult)hrObj;
            // No answer (network failure, cancelled request or empty body) gives null from Gson.
            if (hr == null) {
                MyToast.makeText("网络异常，请检查网络");
            } else if (hr.getIsSuccess()) {// 修改成功

                Toast.makeText(MeChangePassword.this, "修改成功！请重新登陆", Toast.LENGTH_LONG).show();
                MeChangePassword.this.finish();
                MeChangePassword.this.overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);

                // A throwaway tile carries the same "exit_account" identifier as the header's
                // switch-user tile, so doClick handles it the same way.
                HomeIcon hi = new HomeIcon();
                ImageMoreCircle imc = new ImageMoreCircle(MeChangePassword.this);
                hi.setIdentifier("exit_account");
                imc.setData(hi);
                MainMainFragment.doClick(imc);//修改密码后切换用户以便重新登陆
            } else {// 修改失败
                Toast.makeText(MeChangePassword.this, hr.getMsg(), Toast.LENGTH_LONG).show();

            }
            // Dismissed on every outcome, including after finish() on success.
            dialog.dismiss();
        }
    }

}
