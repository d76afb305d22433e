/*
 * Handles the phone-verification step of registration: shows the phone number, locks the resend
 * button for a 60-second countdown from the moment the screen opens, and checks the typed code.
 * The phone comes from "userName" in the "main" shared preferences, falling back to
 * Constants.userInfo, and only in that fallback a code is requested at once with type "0". Submit
 * sends phone and trimmed code with regtype "1" to UserManager.VVCode; on success it stores type
 * "2" in the same preferences and opens RegisterThreeActivity with this screen's extras.
 */
package com.belretra.zqy.things.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.model.UserInfo;
import com.belretra.zqy.things.net.manager.UserManager;
import com.belretra.zqy.things.net.model.NetResponse;
import com.belretra.zqy.things.utils.ImeUtil;
import com.belretra.zqy.things.utils.StringUtil;
import com.belretra.zqy.things.utils.ToastUtils;

@SuppressLint("HandlerLeak")
public class RegisterTwoActivity extends BaseActivity {
	private RegisterTask mRegisterTask;
	private TextView title;
	private ImageButton back;
	private Button next;
	private Button submit;
	private Button getYZM;
	private UserInfo mUserInfo;
	private RegisterCode mRegisterCode;
	String Myphone;
	SharedPreferences mShared = null;
	public static final String SHARED_MAIN = "main";
	String remark;
	private EditText yanzhengma;
	private TextView phone;
	
	
	
	private int mReSendTime = 60;
	/**
	 * Same countdown as the resend lock: from 60 each tick decrements and reposts after 1000 ms
	 * until the count reaches 1, then the button is re-enabled, the count reset to 60 and a resend
	 * listener installed.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mReSendTime > 1) {
				mReSendTime--;
				getYZM.setEnabled(false);
				getYZM.setText("(" + mReSendTime + ")秒重发验证码");
				handler.sendEmptyMessageDelayed(0, 1000);
			} else {
				mReSendTime = 60;
				getYZM.setEnabled(true);
				getYZM.setText("重发验证码");

				// On click the countdown is restarted first, locking the button again, and then
				// sendCode requests a new code for the stored phone.
				getYZM.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						//重新发送验证码
						handler.sendEmptyMessage(0);
						sendCode(v);
					}
				});
			}
			;
		};
	};
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.register_second);
		// The message is handled only after onCreate returns, by which time getYZM has been bound
		// below, so the first tick can update it.
		handler.sendEmptyMessage(0);
		
		title = (TextView) findViewById(R.id.title);
		title.setText("手机号码验证");
		back = (ImageButton) findViewById(R.id.back);
		next = (Button) findViewById(R.id.next);
		next.setVisibility(View.INVISIBLE);
	
		
		
		phone = (TextView) findViewById(R.id.phone);
		yanzhengma = (EditText) findViewById(R.id.yanzhengma);
		submit = (Button) findViewById(R.id.submit);
		getYZM = (Button) findViewById(R.id.send_SMS);
		getYZM.setEnabled(false);
		getYZM.setText("(60)秒重发验证码");
		mShared = getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);
		Myphone = mShared.getString("userName", "");
		// A code is sent automatically only when no phone was stored in preferences; otherwise the
		// user must wait for the countdown to resend.
		if(StringUtil.isEmpty(Myphone)){
			Myphone = Constants.userInfo.getPhone();
			sendCode(null);
		}
		phone.setText(Myphone);
		
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					remark = yanzhengma.getText().toString().trim();
					verifyCode(v);
			}
		});

		
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImeUtil.hideIme(mContext);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
	}
	
	
/**
 * Requests a code for Myphone with type "0"; nothing is sent while a previous RegisterTask is
 * still running.
 */
public void sendCode(View view) {
		
		UserInfo params = new UserInfo();
		params.setCode(Myphone);
		params.setType("0");
		mUserInfo = params;
		if (!isRunning(mRegisterTask)) {
			mRegisterTask = new RegisterTask();
			mRegisterTask.execute(mUserInfo);
		}

	}

/**
 * Uses the remark captured by the submit listener, already trimmed there.
 */
public void verifyCode(View view) {
	
UserInfo params = new UserInfo();
params.setCode(Myphone);
params.setRemark(remark);
params.setRegtype("1");
mUserInfo = params;
if (!isRunning(mRegisterCode)) {
	mRegisterCode = new RegisterCode();
	mRegisterCode.execute(mUserInfo);
}

}

/**
 * Only toasts the result; the countdown runs from the handler whether or not the send succeeded.
 */
class RegisterTask extends AsyncTask<UserInfo, Void, Void> {
	NetResponse response = null;
	UserInfo info = null;

	@Override
	protected Void doInBackground(UserInfo... params) {
		info = params[0];
		try {
			response = new UserManager()
					.VerificationCode(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 在主线程执行，可以弹出对话框或通知，告诉用户结果
	@Override
	protected void onPostExecute(Void result) {
		if(response == null ||  !response.isSuccess()){
			String msg = response==null ? "发送验证码失败":response.getCause();
			ToastUtils.show(mActivity, msg);
			return;
		}
		if(response.isSuccess()){				
			ToastUtils.show(mActivity, "验证码已发送");
		}

	}
}

class RegisterCode extends AsyncTask<UserInfo, Void, Void>{
	NetResponse response = null;
	UserInfo info = null;
	@Override
	protected Void doInBackground(UserInfo... params) {
		info = params[0];
		try {
			response = new UserManager()
					.VVCode(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 在主线程执行，可以弹出对话框或通知，告诉用户结果
	@Override
	protected void onPostExecute(Void result) {
		if(response == null ||  !response.isSuccess()){
			String msg = response==null ? "验证失败":response.getCause();
			ToastUtils.show(mActivity, msg);
			return;
		}
		if(response.isSuccess()){				
			ToastUtils.show(mActivity, "验证成功");
			//保存通过验证的类型
			mShared = getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);
			SharedPreferences.Editor editor = mShared.edit();
			editor.putString("type", "2");
			editor.commit();
			
			Intent intent = new Intent(RegisterTwoActivity.this, RegisterThreeActivity.class);
			// Copies this activity's intent extras into the next intent so data passed to this
			// screen reaches RegisterThreeActivity.
			intent.putExtras(getIntent());
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		}

	}
}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterForContextMenu(title);
	}

	/**
	 * The hardware back key is consumed and handled like the back button, closing the screen with
	 * a right-slide transition.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Opens the context menu of the title view, the same view onDestroy unregisters.
	 */
	public void startCam(View view) {
		this.title.showContextMenu();
	}

	public void onBack(View view) {
		ImeUtil.hideIme(mContext);
		finish();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

}
