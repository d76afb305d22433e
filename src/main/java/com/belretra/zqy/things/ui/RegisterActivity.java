/*
 * Registers a new user from a phone number, password, name and company name, then logs that user
 * in right away. Input is checked field by field, confirmed in a dialog, and sent by RegisterTask
 * through UserManager. On success RegisterTask starts LoginTask with the same credentials.
 * LoginTask stores the returned profile in Constants.userInfo and in preferences, then routes by
 * the loginToModule extra. While either task runs, updateThread animates the submit button text,
 * and the submit button's tag records whether a click registers (1) or moves on to the next step
 * (2).
 */
package com.belretra.zqy.things.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.model.UserInfo;
import com.belretra.zqy.things.net.manager.UserManager;
import com.belretra.zqy.things.net.model.LoginResponse;
import com.belretra.zqy.things.net.model.NetResponse;
import com.belretra.zqy.things.utils.ImeUtil;
import com.belretra.zqy.things.utils.PreferencesUtil;
import com.belretra.zqy.things.utils.StringUtil;
import com.belretra.zqy.things.utils.ToastUtils;
import com.belretra.zqy.things.utils.ValidateUtil;
import com.belretra.zqy.things.widget.MyEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity {
	private EditText password;
	private EditText companyName;
	private TextView title;
	private ImageButton back;
	/**
	 * Preferences file "main" in private mode; LoginTask writes the logged-in profile here under
	 * the keys listed in its onPostExecute.
	 */
	SharedPreferences mShared = null;
	public static final String SHARED_MAIN = "main";
	private EditText name;
	private Button next;
	private Button submit;
	private UserInfo mUserInfo;
	public static final String NAME = "name";
	public static final String TYPE = "type";
	private RegisterTask mRegisterTask;

	/**
	 * Read from the "loginToModule" intent extra, default 0. After login, 1 opens
	 * PersonCenterActivity, 2 opens MainActivity, 3 keeps this screen for a next step, and any
	 * other value just finishes.
	 */
	private int loginToModule;

	private LoginTask mLoginTask;

	private MyEditText phone;


	private String pageName = "注册页面";
	/**
	 * Created with the activity on the main thread, so updateThread runs there and may touch
	 * views.
	 */
	Handler handler = new Handler();
	/**
	 * Animation step counter read by updateThread; it is never reset, so a new animation picks up
	 * at whatever phase the last one stopped.
	 */
	int count = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.register_first);
		title = (TextView) findViewById(R.id.title);
		title.setText("注册");
		back = (ImageButton) findViewById(R.id.back);
		next = (Button) findViewById(R.id.next);
		next.setVisibility(View.INVISIBLE);
		mShared = getSharedPreferences(SHARED_MAIN, Context.MODE_PRIVATE);

		phone = (MyEditText) findViewById(R.id.phone);
		phone.showType = true;
		phone.showMobileType = true;
		password = (EditText) findViewById(R.id.password);
		name = (EditText) findViewById(R.id.name);

		companyName = (EditText) findViewById(R.id.company_name);
		submit = (Button) findViewById(R.id.submit);
		// Tag 1 puts the button in register mode; LoginTask switches it to 2 when loginToModule is
		// 3.
		submit.setTag(1);

		Intent intent = getIntent();
		// Without an intent, loginToModule stays 0 and a successful login simply finishes the
		// screen.
		if (intent != null)
			loginToModule = intent.getIntExtra("loginToModule", 0);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImeUtil.hideIme(mContext);
				RegisterActivity.this.finish();
				RegisterActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

			}
		});
		// The title acts as the anchor for the context menu that startCam shows; onDestroy
		// unregisters it.
		registerForContextMenu(title);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is unboxed as Integer, so it must always hold an Integer, as set in
				// onCreate and LoginTask.
				if ((Integer) submit.getTag() == 1) {
					registerForUser(v);
				} else {
					// Only reached with tag 2, which LoginTask sets after storing
					// Constants.userInfo, so getType and getIsjoin have a user to read. The extras
					// pass "data" as "2", the join flag and loginToModule, and finish removes this
					// screen from the back stack.
					if (loginToModule == 3) {
						if (!Constants.userInfo.getType().equals("3")) {
							Intent intent = new Intent(mActivity, RegisterThreeActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("data", "2");
							bundle.putString("join", Constants.userInfo.getIsjoin());
							intent.putExtra("loginToModule", loginToModule);
							intent.putExtras(bundle);
							startActivity(intent);
							mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							finish();
						} else {
							Intent intent = new Intent(mActivity, RegisterThreeActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("data", "2");
							bundle.putString("join", Constants.userInfo.getIsjoin());
							intent.putExtra("loginToModule", loginToModule);
							intent.putExtras(bundle);
							startActivity(intent);
							mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							finish();
						}

					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterForContextMenu(title);

	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to onBack so the keyboard is hidden and the right-slide exit animation is
        // used; other keys keep default handling.
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBack(null);
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

	/**
	 * Opens the title's context menu, whose items are inflated from camera_menu in
	 * onCreateContextMenu.
	 */
	public void startCam(View view) {
		title.showContextMenu();
	}

	/**
	 * The view argument is unused, so onKeyDown can pass null.
	 */
	public void onBack(View view) {
		ImeUtil.hideIme(mContext);
		finish();
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Kept as fields because the dialog callback and RegisterTask.onPostExecute read them after
	 * registerForUser returns.
	 */
	String Mypassword;
	String Myphone;

	public void registerForUser(View view) {
		ImeUtil.hideIme(mContext);
		// Spaces are stripped before the mobile check, so input typed in groups with spaces
		// between the digits is checked as one run of digits.
		Myphone = phone.getText().toString().replaceAll(" ", "");
		if(!ValidateUtil.isMobile(Myphone)){
			phone.setError("输入的手机号码有误！");
			return; 
		}
		Mypassword = password.getText().toString();

		// Requires 6 to 16 characters with no whitespace: "abc12" fails for length, "abc 1234"
		// fails for the space.
		Pattern pattern = Pattern.compile("^[^\\s]{6,16}$");
		Matcher matcher = pattern.matcher(Mypassword);
		if (!matcher.matches() || StringUtil.isEmptyAfterTrim(Mypassword)) {
			password.setError("请输入6-16位密码！");
			return;
		}
		// Checks stop at the first bad field, which gets an inline error; later fields are not
		// checked until it is fixed.
		String Myname = name.getText().toString();
		if (StringUtil.isEmpty(Myname)) {
			name.setError("姓名不能为空！");
			return;
		} else if (Myname.length() < 2 || Myname.length() > 10) {
			name.setError("请输入真实姓名2-10字！");
			return;
		}
		String mCompanyName = companyName.getText().toString();
		if (StringUtil.isEmpty(mCompanyName)) {
			companyName.setError("单位名称不能为空！");
			return;
		} else if (mCompanyName.length() < 2 || mCompanyName.length() > 30) {
			companyName.setError("请输入单位名称2-30字！");
			return;
		}

		// Nothing is sent until the user confirms the phone number; the negative button only
		// closes the dialog.
		new AlertDialog.Builder(mActivity).setTitle(getString(R.string.app_name)).setMessage("确认手机号码是否正确, \n错误将不能办理相关业务")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UserInfo info = new UserInfo();
						info.setPassword(Mypassword);
						info.setCode(Myphone);
						info.setName(Myname);
						info.setCompanyName(mCompanyName);
						mUserInfo = info;

						// isRunning blocks a second registration while one is in flight; the
						// button stays disabled until RegisterTask finishes.
						if (!isRunning(mRegisterTask)) {
							submit.setEnabled(false);// 禁用按钮
							handler.post(updateThread);
							mRegisterTask = new RegisterTask();
							mRegisterTask.execute(mUserInfo);
						}

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		this.getMenuInflater().inflate(R.menu.camera_menu, menu);
	}

	/**
	 * Runs the registration request off the main thread; response remains null when the call
	 * throws.
	 */
	class RegisterTask extends AsyncTask<UserInfo, Void, Void> {
		NetResponse response = null;
		UserInfo info = null;

		@Override
		protected void onPreExecute() {
			handler.post(updateThread);
		}

		@Override
		protected Void doInBackground(UserInfo... params) {
			info = params[0];
			try {
				// Exceptions are only printed, leaving response null so onPostExecute takes the
				// failure branch with the default cause.
				response = new UserManager().resister(info);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			title.setText("注 册");
			submit.setEnabled(true);
			if (response != null && response.isSuccess()) {
				if (response.isSuccess()) {
					// The login profile re-reads name with spaces removed and company name from
					// the fields, and reuses the phone and password from registerForUser.
					String Myname = name.getText().toString().replaceAll(" ", "");
					String mCompanyName = companyName.getText().toString();
					UserInfo info = new UserInfo();
					info.setUserName(Myphone);
					info.setCode(Myphone);
					info.setPassword(Mypassword);
					info.setName(Myname);
					info.setCompanyName(mCompanyName);
					// Type "1" plus the phone as both user name and code form the login request.
					info.setType("1");
					// Stops the animation; LoginTask.onPreExecute posts it again for the login
					// phase.
					handler.removeCallbacks(updateThread);
					if (loginToModule != 3) {
						ToastUtils.show(RegisterActivity.this, "注册成功");
					}
					mLoginTask = new LoginTask();
					mLoginTask.execute(info);

				}
			} else {
				handler.removeCallbacks(updateThread);
				String cause = "注册失败";
				if (response != null)
					cause = response.getCause();
				ToastUtils.show(mActivity, cause);
				submit.setText("注 册");
				submit.setEnabled(true);
			}

		}

	}

	class LoginTask extends AsyncTask<UserInfo, Void, Void> {
		LoginResponse response = null;
		UserInfo info;

		@Override
		protected void onPreExecute() {
			handler.post(updateThread);
		}

		@Override
		protected Void doInBackground(UserInfo... params) {

			info = params[0];
			// Fills Constants.clientId from stored preferences only when it is empty, so later
			// logins reuse the cached value.
			if (StringUtil.isEmpty(Constants.clientId)) {
				Constants.clientId = new PreferencesUtil(mContext).getString("clientId", "");
			}
			info.setClientId(Constants.clientId);
			info.setMobiletype("1");
			try {
				response = new UserManager().login(info);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {

			if (response != null && response.isSuccess()) {
				if (response.isSuccess()) {
					// Published globally; the submit listener reads it again when the tag is 2.
					Constants.userInfo = response.getUserInfo();
					// 将个人信息保存到本地
					PreferencesUtil sf = new PreferencesUtil(RegisterActivity.this);
					sf.putBoolean("action_exit", false);
					sf.putString(Constants.KEY_USERID, response.getUserInfo().getUserId()); // 提醒服务读取
					sf.putString("local_sync_city", response.getUserInfo().getCity());
					SharedPreferences.Editor editor = mShared.edit();
					editor.putString("userName", response.getUserInfo().getUserName());
					editor.putString("password", response.getUserInfo().getPassword());
					editor.putString(NAME, response.getUserInfo().getName());
					editor.putString("province", response.getUserInfo().getProvince());
					editor.putString("city", response.getUserInfo().getCity());
					editor.putString("area", response.getUserInfo().getArea());
					editor.putString("address", response.getUserInfo().getAddress());
					editor.putString("companyName", response.getUserInfo().getCompanyName());
					editor.putString("post", response.getUserInfo().getPost());
					editor.putString("industry", response.getUserInfo().getIndustry());
					editor.putString("phone", response.getUserInfo().getPhone());
					editor.putString("logintime", response.getUserInfo().getLogintime());
					editor.putString(TYPE, response.getUserInfo().getType());
					editor.putString("isjoin", response.getUserInfo().getIsjoin());
					editor.putString("clientId", response.getUserInfo().getClientId());
					editor.putString("userid", response.getUserInfo().getUserId());
					editor.putString("email", response.getUserInfo().getEmail());
					editor.putString("qygm", response.getUserInfo().getQygm());
					editor.putString("yuanqu", response.getUserInfo().getYuanqu());
					editor.putString("street", response.getUserInfo().getStreet());
					editor.putString("isbackbone", response.getUserInfo().getIsbackbone());
					editor.putString("iskeypoint", response.getUserInfo().getIskeypoint());
					String keyPoints = response.getUserInfo().getKeypoints();
					editor.putString("keypoints", keyPoints);
					editor.commit();
					handler.removeCallbacks(updateThread);
					// Routing on loginToModule mirrors the field's contract; only case 3 leaves
					// this activity open.
					if (loginToModule == 1) {
						ToastUtils.show(RegisterActivity.this, "登录成功");
						Intent intentCenter = new Intent(RegisterActivity.this, PersonCenterActivity.class);
						startActivity(intentCenter);
						mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						RegisterActivity.this.finish();
					} else if (loginToModule == 2) {
						ToastUtils.show(RegisterActivity.this, "登录成功");
						Intent intentCenter = new Intent(RegisterActivity.this, MainActivity.class);
						startActivity(intentCenter);
						mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						RegisterActivity.this.finish();
					} else if (loginToModule == 3) {// 跳转到下一步提交
						ToastUtils.show(RegisterActivity.this, "注册成功");
						// The screen stays open for a second step: the button is re-enabled,
						// relabelled, and tagged 2 so the next click opens RegisterThreeActivity.
						submit.setText("下一步");
						submit.setEnabled(true);
						submit.setTag(2);// 下一步提交

					} else {
						mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						RegisterActivity.this.finish();
					}
				} else {
					ToastUtils.showShort(RegisterActivity.this, "系统数据异常...");
				}
			} else {
				handler.removeCallbacks(updateThread);
				// Shows the server's cause when a response arrived, otherwise a default
				// login-failure text.
				String cause = "登录失败";
				if (response != null)
					cause = response.getCause();
				ToastUtils.show(RegisterActivity.this, cause);
			}

		}
	}

	/**
	 * Rebuilds the button label each tick from count modulo 4: 0 adds no dots, and 1 to 3 add that
	 * many, so count 5 shows one dot and count 8 none. It reposts itself every 600 ms until
	 * handler.removeCallbacks stops it.
	 */
	Runnable updateThread = new Runnable() {

		@Override
		public void run() {
			StringBuffer text = new StringBuffer("注册中");
			count++;
			if (count % 4 != 0) {
				if (count % 4 == 1) {
					text.append(".");
				} else if (count % 4 == 2) {
					text.append("..");
				} else if (count % 4 == 3) {
					text.append("...");
				}
			}
			submit.setText(text);
			handler.postDelayed(updateThread, 600);
		}
	};

	@Override
	protected void onResume() {
		// Page timing for analytics starts here and ends in onPause under the same pageName, so
		// each visible period is counted once.
		MobclickAgent.onPageStart(pageName);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(pageName);
		super.onPause();
	}

}
