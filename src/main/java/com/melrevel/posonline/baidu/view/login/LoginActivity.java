/*
 * Handles sign-in: the form is prefilled from SPUtils preferences, checked for length locally, and
 * then MyAsyncTask calls auth/GetUserValidate with the MD5 of the password. On success the task
 * writes the credentials to preferences, the AccountDao table and the MyApplication statics, then
 * opens MainActivity. If the remember box was checked at the last successful login and the
 * "xiaxian" extra allows it, onCreate calls autoLogin, which restores the MyApplication fields and
 * opens MainActivity while validation runs. Saved accounts appear in a PopupWindow under the
 * account field, and the QR screen returns an account string through onActivityResult.
 */
package com.melrevel.posonline.baidu.view.login;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.adapter.PopAdapter;
import com.melrevel.posonline.baidu.application.MyApplication;
import com.melrevel.posonline.baidu.base.BaseActivity;
import com.melrevel.posonline.baidu.custom.MyToast;
import com.melrevel.posonline.baidu.dao.AccountDao;
import com.melrevel.posonline.baidu.dao.PushMsgDao;
import com.melrevel.posonline.baidu.entity.NoticeType;
import com.melrevel.posonline.baidu.entity.OrderResult;
import com.melrevel.posonline.baidu.entity.User;
import com.melrevel.posonline.baidu.util.DensityUtil;
import com.melrevel.posonline.baidu.util.HttpUtil;
import com.melrevel.posonline.baidu.util.Md5Utils;
import com.melrevel.posonline.baidu.util.SPUtils;
import com.melrevel.posonline.baidu.util.Tools;
import com.melrevel.posonline.baidu.view.MainActivity;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class LoginActivity extends BaseActivity{

	private EditText editLoginAcount,editLoginPassword;
	private Button btnLogining;
	private TextView tvNewAcount,tvForgetPassword;
	private TextView tvSaomiaoErweima,tv_verson;
	private ImageView iv_pop;
	private CheckBox cb_remeber;
	private PopupWindow mPopWindow;
	private ListView mLv;
	private AccountDao mAccountDao;
	private MyAsyncTask mTask;
	private HttpUtil http;
	private ArrayList<User> mDatas;
	/**
	 * An intent with no extras keeps this true, but extras that lack the "xiaxian" key set it
	 * false, because getBoolean defaults to false.
	 */
	private boolean isOffLine = true;//默认是下线状态，就需要自动登录
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//设置状态栏透明
		setContentView(R.layout.activity_login);
		mDatas = new ArrayList<>();
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			isOffLine = bundle.getBoolean("xiaxian");
		}
		// autoLogin runs before initView, yet onPostExecute can read cb_remeber: it is posted to
		// the main thread, so it only runs after onCreate has returned.
		if(SPUtils.getBoolean(getApplicationContext(), "ISCHECKED", false)&&isOffLine){
			autoLogin();
		}
		// initData must come before initListener, because initData creates mLv and initListener
		// attaches its item listener.
		initView();
		initData();
		initListener();
		
	}
	
	private void initView() {
		cb_remeber = (CheckBox) findViewById(R.id.checkbox_rember_passoword);
		tvNewAcount = (TextView) findViewById(R.id.tv_new_account);
		tvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);
		tvSaomiaoErweima = (TextView) findViewById(R.id.tv_saomiao_erweima);
		editLoginAcount = (EditText) findViewById(R.id.edit_login_acount);
		editLoginPassword = (EditText) findViewById(R.id.edit_login_password);
		btnLogining = (Button) findViewById(R.id.btn_logining);
		iv_pop = (ImageView)findViewById(R.id.iv_pop);
		tv_verson = (TextView)findViewById(R.id.tv_verson);
		try {
			tv_verson.setText(Tools.getCurrentVersion(this));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The form uses "cn_account", the plain name; "account" holds the URL-encoded form used
		// for requests.
		cb_remeber.setChecked(SPUtils.getBoolean(getApplicationContext(), "ISCHECKED", false));
		String accout = SPUtils.getString(getApplicationContext(), "cn_account", "");
		String password = SPUtils.getString(getApplicationContext(), "password", "");
		if(!TextUtils.isEmpty(accout)){
			editLoginAcount.setText(accout);
			// With a known account, focus goes to the password field, and setSelection puts the
			// cursor after any saved password.
			editLoginPassword.requestFocus();
			if(!TextUtils.isEmpty(password)){
				editLoginPassword.setText(password);
				editLoginPassword.setSelection(editLoginPassword.getText().toString().length());
			}
		}
				
		// Tapping the blank root area hides the soft keyboard.
		findViewById(R.id.rootview).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(LoginActivity.INPUT_METHOD_SERVICE);
		        //隐藏软键盘
		        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
	}
	
	private void initListener() {
		iv_pop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissing also nulls the field, so the next tap makes showPopwindow build a new
				// PopupWindow.
				if ( mPopWindow!=null&&mPopWindow.isShowing() ) {
					mPopWindow.dismiss();
					mPopWindow = null;
				}else{
					showPopwindow();
				}
			}
		});
		
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("dianji");
				// position refers to the list the adapter was built from in initData, so rows
				// match the re-read list only while the table order is unchanged.
				mDatas = mAccountDao.getAllAccount();
				editLoginAcount.setText(mDatas.get(position).getAccount());
				editLoginPassword.setText(mDatas.get(position).getPassword());
				editLoginPassword.setSelection(editLoginPassword.getText().toString().length());
				mPopWindow.dismiss();
				mPopWindow = null;
			}
		});
		
		tvNewAcount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

			}
		});
		tvForgetPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		tvSaomiaoErweima.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 102 is the one onActivityResult checks.
				Intent intent = new Intent(LoginActivity.this,CaptureActivity.class);
				LoginActivity.this.startActivityForResult(intent, 102);
				LoginActivity.this.overridePendingTransition(R.anim.sliding_in,
						R.anim.sliding_out);
			}
		});
		
		btnLogining.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String username = editLoginAcount.getText().toString();
				String password = editLoginPassword.getText().toString();
				
				// Stored terminal values are cleared on every manual login attempt, even one that
				// judgeInlocal rejects.
				SPUtils.putString(LoginActivity.this, "IMEI_NUMBER", "");
				SPUtils.putString(LoginActivity.this, "TER_ID", "");
				SPUtils.putString(LoginActivity.this, "TER_NAME", "");
				MyApplication.isFromLoginActivity = true; //标记从登录页进入
				// The network task starts only if the local checks pass; otherwise judgeInlocal
				// has already shown a toast.
				if(judgeInlocal(username, password)){
					mTask = new MyAsyncTask(username, password);
					mTask.execute();
				}
			}
		});
		
	}
	
	
	private void initData() {
		
		mAccountDao = new AccountDao(this);
		// mDatas is kept so insertUserIntoDB can tell a new account from a saved one.
		mDatas = mAccountDao.getAllAccount();
		
		ArrayList<String> accountList = new ArrayList<String>();
		for (int i = 0; i < mDatas.size(); i++) {
			accountList.add(mDatas.get(i).getAccount());
		}
		
		// The ListView is built in code and reused as the content of every PopupWindow made in
		// showPopwindow.
		mLv = new ListView(this);
		mLv.setDividerHeight(0);
		mLv.setEnabled(true);
		mLv.setAdapter(new PopAdapter(this,accountList));
		
	}
	
	
	
	private void showPopwindow() {
		if ( mPopWindow==null ) {
			// Width is 320dp in pixels; with a background drawable and outside touch enabled, a
			// tap outside dismisses the window, which is kept for reuse.
			mPopWindow = new PopupWindow(mLv, DensityUtil.dip2px(this, 320), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setBackgroundDrawable(new ColorDrawable());
		mPopWindow.showAsDropDown(editLoginAcount);
	}
	

	/**
	 * Adds or updates by plain account name against mDatas from initData: if "ab12" is already
	 * saved its password is updated, otherwise a row is inserted.
	 */
	private void insertUserIntoDB(String username ,String password) {
		ArrayList<String> accountList = new ArrayList<String>();
		for (int i = 0; i < mDatas.size(); i++) {
			accountList.add(mDatas.get(i).getAccount());
		}
		if(!accountList.contains(username)){
			mAccountDao.insert(username, password);
		}else{
			mAccountDao.update(username, password);
		}
	}
	
	
	/**
	 * The first failing rule shows its toast: e.g. account "a" (under 2 chars) or password "12345"
	 * (under 6) returns false; limits are 2–15 and 6–16.
	 */
	protected boolean judgeInlocal(String username, String password) {
		boolean result = false;
		if(TextUtils.isEmpty(username)||TextUtils.isEmpty(password)){
			MyToast.makeText("帐号或密码不能为空");
		}else if(username.length()<2||username.length()>15){
			MyToast.makeText("帐号长度不正确");
		}else if(password.length()<6||password.length()>16){
			MyToast.makeText("密码长度不正确");
		}else {
			result = true;
		}
		return result;
	}

	
	private void autoLogin() {
		// userName gets the encoded "account" value, the same form onPostExecute stores in it.
		MyApplication.userName = SPUtils.getString(getApplicationContext(), "account", null);
		MyApplication.passWord = SPUtils.getString(getApplicationContext(), "password", null);
		MyApplication.userId = SPUtils.getString(getApplicationContext(), "USER_ID_for_push_thread", null);
		getPushMsgFromDB();
		// "account" is stored URL-encoded, so the task gets the plain name that it encodes itself
		mTask = new MyAsyncTask(SPUtils.getString(getApplicationContext(), "cn_account", null), MyApplication.passWord);
		mTask.execute();
		// MainActivity opens at once without waiting for the server. This screen stays open: on
		// success onPostExecute starts MainActivity and finishes it, on failure only a toast
		// appears.
		startActivity(new Intent(LoginActivity.this,MainActivity.class));
		LoginActivity.this.overridePendingTransition(R.anim.sliding_in,
				R.anim.sliding_out);
	}
	
	private void getPushMsgFromDB(){
		PushMsgDao pushMsgDao = new PushMsgDao(LoginActivity.this);
		// Notices are looked up by MyApplication.userName, so both callers set userName before
		// calling this.
		ArrayList<NoticeType> list = pushMsgDao.getAllPushMsgByUserId(MyApplication.userName);
		// Clearing first keeps repeated calls from adding duplicates; only notices with isRead ==
		// 0 are kept.
		MyApplication.noticeList.clear();
		for (int i = 0; i < list.size(); i++) {
			NoticeType notice = list.get(i);
			if(notice.getIsRead() == 0){
				MyApplication.noticeList.add(notice);
			}
		}
	}
	

	/**
	 * username holds the URL-encoded name sent in the query, cn_username the plain name saved for
	 * display and the account table.
	 */
	private class MyAsyncTask extends AsyncTask<String, String, String>{

		private String username;
		private String cn_username;
		private String password;

		public MyAsyncTask(String username, String password) {
			try {
				// UTF-8 is a charset every Java platform must support, so the catch is not
				// expected to run; non-ASCII names become percent-escaped bytes.
				this.username = URLEncoder.encode(username, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			this.cn_username = username;
			this.password = password;
		}
		
		@Override
		protected String doInBackground(String... params) {
			// The HttpUtil is kept in the activity field so onDestroy can cancel its request.
			http = new HttpUtil(MyApplication.context);
			// Only the MD5 digest of the password goes into the query string.
			String url = "auth/GetUserValidate?account="+username+"&password="+Md5Utils.encode(password)+"&loginType=1";
			String result = http.executeVolley("get", url, null);
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			
			// A null response and a response with IsSuccess false both show the same failure
			// toast.
			if(result == null){
				MyToast.makeText("账号验证失败");
			}else{
				Gson gson = new Gson();
				OrderResult loginreturn = gson.fromJson(result,OrderResult.class);
				if(!loginreturn.IsSuccess){
					MyToast.makeText("账号验证失败");
				}else{
					//记录ISCHECKED和自动登录,若勾上记住密码这选项，就保存自动登录
					SPUtils.putString(getApplicationContext(), "account", username);
					// The line above stores the encoded name; this stores the plain name that
					// initView shows next time.
					SPUtils.putString(getApplicationContext(), "cn_account", cn_username);
					// Checked: password, ISCHECKED and the ExtraData user id are saved so the next
					// launch can auto-login. Unchecked: the password is cleared and ISCHECKED is
					// set false, which turns auto-login off.
					if (cb_remeber.isChecked()) {
						SPUtils.putString(getApplicationContext(), "password", password);
						SPUtils.putBoolean(getApplicationContext(), "ISCHECKED", true);
						SPUtils.putString(getApplicationContext(), "USER_ID_for_push_thread", loginreturn.ExtraData);
					} else {
						SPUtils.putString(getApplicationContext(), "password", "");
						SPUtils.putBoolean(getApplicationContext(), "ISCHECKED", false);
					}
					MyApplication.userName = username;
					MyApplication.passWord = password;
					// ExtraData from the response is used as the user id, matching what autoLogin
					// reads from "USER_ID_for_push_thread".
					MyApplication.userId = loginreturn.ExtraData;
					insertUserIntoDB(cn_username,password);
					getPushMsgFromDB();
					startActivity(new Intent(LoginActivity.this,MainActivity.class));
					
					LoginActivity.this.overridePendingTransition(R.anim.sliding_in,
							R.anim.sliding_out);
					
					// Finishing removes the login screen, so back from MainActivity does not
					// return to it.
					LoginActivity.this.finish();
				}
				
			}
		}
		
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// http is only assigned inside doInBackground, so it can still be null when the task
		// exists but has not started.
		if ( mTask!=null ) {
			if ( http!=null ) {
				http.cancleHttpRequest();
			}
			mTask.cancel(true);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back launches the home screen with a new-task intent instead of closing the login screen
		// here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// CaptureActivity must reply with result code 102 and a "RESULT" extra. The account field
		// is filled, the password field is cleared and focused.
		if(requestCode == 102 && resultCode == 102){
			String result = data.getStringExtra("RESULT");
			editLoginAcount.setText(result);
			editLoginPassword.setText("");
			editLoginPassword.setFocusable(true);
			editLoginPassword.setFocusableInTouchMode(true);
			editLoginPassword.requestFocus();
		}
	}
}
