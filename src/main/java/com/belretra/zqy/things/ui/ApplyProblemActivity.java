/*
 * Lets the user send a free-text request of 5 to 1000 characters, along with a device summary
 * string, through UserManager.applyProblem on a background SubmitTask. The summary is built once
 * in onCreate. On success the screen shows a toast and closes; on failure it shows the server's
 * cause or a default message.
 */
package com.belretra.zqy.things.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.net.HTTPUtil;
import com.belretra.zqy.things.net.manager.UserManager;
import com.belretra.zqy.things.net.model.LoginResponse;
import com.belretra.zqy.things.utils.AppUtil;
import com.belretra.zqy.things.utils.ToastUtils;

public class ApplyProblemActivity extends BaseActivity {
	ImageButton back;
	TextView title;
	Button next;
	
	EditText problem;
	Button submit;
	SubmitTask mSubmitTask;
	String content;
	String phonedata = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_problem);
		
		back=(ImageButton) findViewById(R.id.back) ;
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed(v);
				
			}
		});
		
		title = (TextView) findViewById(R.id.title);
		title.setText("企业诉求");
		next = (Button) findViewById(R.id.next);
		next.setVisibility(View.GONE);
		
		ApplicationInfo appInfo = null;
		try {
			appInfo = getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// The channel is read from the UMENG_CHANNEL meta-data entry of this application's package
		// info.
		String channel = appInfo.metaData.getString("UMENG_CHANNEL");				
        String netName = "";
        // netName stays empty for network types other than Wi-Fi and mobile, which leaves an empty
        // segment between two slashes in phonedata.
        int type = HTTPUtil.getNetType(this);
        if(type == ConnectivityManager.TYPE_WIFI) netName = "Wifi";
        else if(type == ConnectivityManager.TYPE_MOBILE) netName = "2G/3G";
       
        
		// The format is OS release/model/network/app version name/channel, for example
		// "release/model/Wifi/version/channel".
		phonedata = android.os.Build.VERSION.RELEASE+"/"+android.os.Build.MODEL+"/"+netName+"/"+AppUtil.getVersionName(this)+"/"+channel;
		Log.i("TAG", phonedata);
		problem = (EditText) findViewById(R.id.problem);
		submit = (Button) findViewById(R.id.submit);	
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps are ignored while isRunning reports the previous task as still running.
				if(!isRunning(mSubmitTask)){
					content = problem.getText().toString();
					// Both bounds are inclusive: 4 characters is rejected, 5 and 1000 are
					// accepted, and 1001 is rejected.
					if(content.length()<5 || content.length()>1000){
						ToastUtils.show(mActivity, "请输入5-1000字的诉求内容！");
					} else {
						mSubmitTask = new SubmitTask();
						mSubmitTask.execute();
					}					
				}
				
			}
		});
	}

	public void onBackPressed(View view) {
		finishActivity();
	}
	
	/**
	 * 退出Activity
	 */
	private void finishActivity() {
		this.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**
	 * 进入WebView页面
	 * 
	 * @param url
	 *            需求加载的地址
	 * @param title
	 *            标题
	 */
	private void gotoWebView(String url, String title) {
		String type = "1";
		Intent intent = new Intent(mActivity, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("type", type);
		startActivity(intent);
		mActivity.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}
	
	class SubmitTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Null until doInBackground assigns it, and still null if applyProblem throws;
		 * onPostExecute then falls back to the default failure message.
		 */
		LoginResponse response = null;
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				Log.v("ashdkl", content);
				response = new UserManager().applyProblem(content,phonedata);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (response != null && response.isSuccess()) {
				ToastUtils.show(mActivity, "提交诉求成功！");
				// On success the activity finishes directly, without the right-slide animation
				// that finishActivity adds.
				finish();
			 } else {
					String cause = "提交诉求失败!";
					if (response != null) {
						cause = response.getCause();
					}
					ToastUtils.show(mActivity, cause);
				}
		}
	}
}
