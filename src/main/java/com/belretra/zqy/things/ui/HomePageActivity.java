/*
 * Splash screen that starts BaseDataService, waits two seconds, then opens either the guide page
 * or the main screen and finishes itself. The guide page is chosen on the first launch after
 * install, or when the stored "versionCode" is not "2". In that case "DBVersionCode" is reset to
 * "0" and "versionCode" is set to "2", so later launches go straight to MainActivity. The back key
 * is consumed, so the splash cannot be left during the wait.
 */
package com.belretra.zqy.things.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import cn.doright.xiac.R;

import com.belretra.zqy.things.AbleApplication;
import com.belretra.zqy.things.model.UserInfo;
import com.belretra.zqy.things.service.BaseDataService;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.PreferencesUtil;

/**
 * @TODO app启动页面 ,此页面不继承baseactivty
 */
public class HomePageActivity extends Activity {
	public static final String SHARED_MAIN = "main";
	public static final String DBVersionCode = "DBVersionCode";
	/**
	 * Private "main" preferences that hold the version marker and DBVersionCode; they are opened
	 * in onCreate before the delayed task reads them.
	 */
	private SharedPreferences mShared = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_hage);
		mShared = this.getSharedPreferences(SHARED_MAIN, Context.MODE_PRIVATE);
		startService(new Intent(this, BaseDataService.class));

		UserInfo userInfo = AbleApplication.getInstance().userInfoByShare();
		Log.i("TAG",userInfo.getUserId()+">>>>>>>>>");
		new PreferencesUtil(this).getBoolean("action_exit", false);

		new Handler().postDelayed(new Runnable() {
			public void run() {
				// The call clears the first-start flag as a side effect, so any later call returns
				// false; it is made once per launch decision, before the version check.
				boolean isFirst = isFirstStartWhenInstalled(HomePageActivity.this);
				// An absent key yields "", which never equals "2", so a missing marker also leads
				// to the guide page.
				String versionCode = mShared.getString("versionCode", "");
				Log.i("TAG",versionCode+">>>>>>>>>>2");
				Intent intent;
				if (isFirst || !versionCode.equals("2")) {
					// 首次启动或版本标记不符时进入引导页
					SharedPreferences.Editor editor = mShared.edit();
					editor.putString(DBVersionCode, "0");
					editor.putString("versionCode", "2");
					// commit() writes synchronously, so both markers are stored before the next
					// activity starts.
					editor.commit();
					intent = new Intent(HomePageActivity.this, GuidePageActivity.class);
				} else {
					intent = new Intent(HomePageActivity.this, MainActivity.class);
				}

				startActivity(intent);
				HomePageActivity.this.finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			}
		}, 2000);
	}

	/**
	 * @Description: 验证用户信息是否有效
	 */

	private Boolean validateUserInfo(UserInfo userInfo) {
		// Returns true only when both the id and the name are non-empty and neither is the literal
		// text "null"; an empty userInfo gives false.
		if (CommonUtil.isNotEmpty(userInfo)) {
			String userId = userInfo.getUserId();
			String userName = userInfo.getUserName();
			return CommonUtil.isNotEmpty(userId) && !"null".equals(userId) && CommonUtil.isNotEmpty(userName) && !"null".equals(userName);
		} else {
			return false;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning true consumes the back key, so the splash cannot be closed before the
			// delayed task runs.
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	private static final String SP_STORAGE = "csm_storage";
	private static final String SP_STORAGE_KEY_FIRST_START = "first_start";

	/**
	 * Reads "first_start" from "csm_storage", which defaults to true when absent. On that true
	 * result it immediately stores false, so only the first call after install, or after the app
	 * data is cleared, returns true.
	 */
	private static boolean isFirstStartWhenInstalled(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_STORAGE, Context.MODE_PRIVATE);
		boolean ret = sp.getBoolean(SP_STORAGE_KEY_FIRST_START, true);
		if (ret) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(SP_STORAGE_KEY_FIRST_START, false);
			editor.commit();
		}
		return ret;
	}
}
