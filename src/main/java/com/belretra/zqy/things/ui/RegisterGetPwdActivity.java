/*
 * Drives a password-reset screen in three network steps, each run as an AsyncTask. The get-code
 * button sends the phone number with type "1" to UserManager.VerificationCode. Submit sends the
 * phone and typed code with regtype "2" to UserManager.VVCode. A successful check reads the new
 * password and sends it with the phone to UserManager.getpwd, then opens LoginActivity. Each step
 * builds a fresh UserInfo and stores it in mUserInfo before executing, and a Handler locks the
 * get-code button for a 60-second countdown once a send succeeds.
 */
package com.belretra.zqy.things.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.model.UserInfo;
import com.belretra.zqy.things.net.manager.UserManager;
import com.belretra.zqy.things.net.model.NetResponse;
import com.belretra.zqy.things.utils.ImeUtil;
import com.belretra.zqy.things.utils.StringUtil;
import com.belretra.zqy.things.utils.ToastUtils;

import java.util.regex.Pattern;

public class RegisterGetPwdActivity extends BaseActivity{
	
	RegisterTask mRegisterTask;
	private TextView title;
	private ImageButton back;
	private Button next;
	private Button submit;
	private Button getyzm;
	String remark;
	String myPhone;
	UserInfo mUserInfo;
	private EditText yzm;
	private EditText phone;
	private EditText password;
	String pwd;
	GetyzmTask mGetyzmTask;
	YzmCode mYzmCode;
	
	/**
	 * Seconds left on the resend lock; it starts at 60 and is put back to 60 when the countdown
	 * ends.
	 */
	private int mReSendTime = 60;
	/**
	 * Each message is one tick: while mReSendTime is above 1 it decrements, keeps the button
	 * disabled and reposts itself after 1000 ms, so from 60 the label runs 59 down to 1 over about
	 * 59 seconds; at 1 it re-enables the button and resets the count.
	 */
	Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mReSendTime > 1) {
				mReSendTime--;
				getyzm.setEnabled(false);
				getyzm.setText("(" + mReSendTime + ")秒后获取");
				handler.sendEmptyMessageDelayed(0, 1000);
			} else {
				mReSendTime = 60;
				getyzm.setEnabled(true);
				getyzm.setText("获取验证码");
				
				// Replaces the listener set in onCreate with one that resends type "1" for
				// whatever text the phone field holds at click time.
				getyzm.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 重新发送验证码
						myPhone = phone.getText().toString();
						UserInfo params = new UserInfo();
						params.setCode(myPhone);
						params.setType("1");
						mUserInfo = params;
						// Skips the request while isRunning still reports the previous GetyzmTask,
						// so repeated taps do not stack requests.
						if (!isRunning(mGetyzmTask)) {
							mGetyzmTask = new GetyzmTask();
							mGetyzmTask.execute(mUserInfo);
						}
					}
				});
			}
		};
	};
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_getpwd);
		
		title = (TextView) findViewById(R.id.title);
		title.setText("找回密码");
		back = (ImageButton) findViewById(R.id.back);
		next = (Button) findViewById(R.id.next);
		next.setVisibility(View.INVISIBLE);
		
		yzm = (EditText) findViewById(R.id.yzm);
		
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImeUtil.hideIme(mContext);
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		});
		
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String Myphone = phone.getText().toString();
				String remark = yzm.getText().toString();
				// Accepts exactly 11 digits, or a plus sign followed by at least 3 digits: "+123"
				// passes, "+12" and a 10-digit number fail; the code field must also be non-blank
				// after trimming.
				if(!Pattern.compile("(\\d{11})|(\\+\\d{3,})").matcher(Myphone).matches()
						|| StringUtil.isEmptyAfterTrim(Myphone)
						|| StringUtil.isEmptyAfterTrim(remark)) {
					ToastUtils.show(RegisterGetPwdActivity.this, "手机号码有误或者验证码为空，请重新输入");
					return;
				}
				UserInfo params = new UserInfo();
				params.setCode(Myphone);
				params.setRemark(remark);
				params.setPost("post");
				params.setRegtype("2");
				mUserInfo = params;
				// A new check starts only when the previous YzmCode is not running.
				if (!isRunning(mYzmCode)) {
					mYzmCode = new YzmCode();
					mYzmCode.execute(mUserInfo);
				}
			}
		});
			
			
		phone = (EditText) findViewById(R.id.phone);
		password = (EditText) findViewById(R.id.password);
		getyzm = (Button) findViewById(R.id.getyzm);
		
		getyzm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myPhone = phone.getText().toString();
				if(!Pattern.compile("(\\d{11})|(\\+\\d{3,})").matcher(myPhone).matches()
						|| StringUtil.isEmptyAfterTrim(myPhone)) {
					ToastUtils.show(RegisterGetPwdActivity.this, "手机号码有误，请重新输入");
					return;
				}
				UserInfo register = new UserInfo();
				register.setCode(myPhone);
				register.setType("1");
				mUserInfo = register;
				if (!isRunning(mGetyzmTask)) {
					mGetyzmTask = new GetyzmTask();
					mGetyzmTask.execute(mUserInfo);
				}
			}
		});
	}

/**
 * Sends the code request off the UI thread; any exception is printed and leaves response null,
 * which onPostExecute reports with the generic failure toast.
 */
class GetyzmTask extends AsyncTask<UserInfo, Void, Void>{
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
			ToastUtils.show(RegisterGetPwdActivity.this, msg);
			return;
		}
		if(response.isSuccess()){				
			ToastUtils.show(RegisterGetPwdActivity.this, "验证码已发送");
			// The countdown starts only after the server confirms the send, so a failed send
			// leaves the button usable.
			handler.sendEmptyMessage(0);
		}

	}
}

/**
 * Final step: posts phone and new password to UserManager.getpwd and, on success, opens
 * LoginActivity with a left-slide transition.
 */
class RegisterTask extends AsyncTask<UserInfo, Void, Void> {

	@Override
	protected void onPreExecute() {
	}

	NetResponse response = null;
	UserInfo info = null;

	@Override
	protected Void doInBackground(UserInfo... params) {
		info = params[0];
		try {
			response = new UserManager()
					.getpwd(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 在主线程执行，可以弹出对话框或通知，告诉用户结果
	@Override
	protected void onPostExecute(Void result) {
		if(response == null ||  !response.isSuccess()){
			String msg = response==null ? "重置密码失败":response.getCause();
			ToastUtils.show(RegisterGetPwdActivity.this, msg);
			return;
		}
		if(response.isSuccess()){				
			ToastUtils.show(RegisterGetPwdActivity.this, "重置密码成功！");
		Intent intent = new Intent(RegisterGetPwdActivity.this,
				LoginActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		}

	}
}

	
/**
 * Checks phone and code through UserManager.VVCode; only a successful response leads on to reading
 * the password and starting RegisterTask.
 */
class YzmCode extends AsyncTask<UserInfo, Void, Void>{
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
			UserInfo params = new UserInfo();
			// The password and phone are read from the fields here, after the server replied, not
			// at the moment submit was tapped.
			pwd = password.getText().toString();
			myPhone = phone.getText().toString();
			// Password must be 6 to 16 non-whitespace characters: "abc123" passes, "abc12" and
			// "abc 12" fail.
			if (!Pattern.compile("^[^\\s]{6,16}$").matcher(pwd).matches()
			|| StringUtil.isEmptyAfterTrim(pwd)) {
				ToastUtils.show(mActivity, "密码输入有误");
				return;
			}
			
			params.setPassword(pwd);
			params.setCode(myPhone);
			mUserInfo = params;
			// This start has no isRunning guard, so each successful check launches its own reset
			// request.
			mRegisterTask = new RegisterTask();
			mRegisterTask.execute(mUserInfo);
		}

	}
}
}
