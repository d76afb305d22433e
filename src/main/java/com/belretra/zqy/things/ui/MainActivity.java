/*
 * Hosts the app's main screen: a sliding menu (ActionsContentView) beside a content area whose
 * fragment updateContent picks from a URI. onCreate wires the views, registers a receiver for the
 * app's message broadcast, passes two daily service triggers to AlarmUtils, starts a background
 * version check and replays any push payload left in preferences. The receiver and onNewIntent
 * feed the same handlerPushMessage router, which opens one detail screen per push module. Version
 * data lands in the shared Constants.updateVersion, which onResume, the update menu item and the
 * download dialogs read, while login state comes from Constants.userInfo and is redrawn on every
 * onResume.
 */
package com.belretra.zqy.things.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.igexin.sdk.PushManager;
import com.belretra.zqy.things.AbleApplication;
import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.fragment.HomeFragment;
import com.belretra.zqy.things.fragment.IntroduceFragment;
import com.belretra.zqy.things.fragment.SettingFragment;
import com.belretra.zqy.things.fragment.WebViewFragment;
import com.belretra.zqy.things.model.ConversationListInfo;
import com.belretra.zqy.things.model.MessagesInfo;
import com.belretra.zqy.things.model.PushModuleEnum;
import com.belretra.zqy.things.model.SlideInfo;
import com.belretra.zqy.things.model.UserInfo;
import com.belretra.zqy.things.net.manager.UserManager;
import com.belretra.zqy.things.net.model.LoginResponse;
import com.belretra.zqy.things.service.AlarmWeatherService;
import com.belretra.zqy.things.service.PatientService;
import com.belretra.zqy.things.utils.AlarmUtils;
import com.belretra.zqy.things.utils.AppUtil;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.DateUtil;
import com.belretra.zqy.things.utils.FileUtil;
import com.belretra.zqy.things.utils.ImeUtil;
import com.belretra.zqy.things.utils.LogUtil;
import com.belretra.zqy.things.utils.PreferencesUtil;
import com.belretra.zqy.things.utils.StringUtil;
import com.belretra.zqy.things.utils.ToastUtils;
import com.belretra.zqy.things.widget.UpdateAppDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import shared.ui.actionscontentview.ActionsContentView;

/**
 * mActivity and mContext, used below for intents, dialogs and receiver registration, are not
 * declared in this class and come from BaseActivity.
 */
public class MainActivity extends BaseActivity {

	public static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Name of the private SharedPreferences file opened into mShared during onCreate.
	 */
	public static final String SHARED_MAIN = "main";

	/**
	 * Bundle keys that carry currentUri and currentContentFragmentTag across recreation; they are
	 * written in onSaveInstanceState and read at the top of onCreate, before initView shows
	 * content.
	 */
	private static final String STATE_URI = "state:uri";
	private static final String STATE_FRAGMENT_TAG = "state:fragment_tag";

	/**
	 * Holds both the menu and the content; onActionsButtonClick toggles between them, and each
	 * page item in the menu calls showContent after switching pages.
	 */
	public ActionsContentView viewActionsContentView;

	/**
	 * Created and registered in initData and unregistered in onDestroy.
	 */
	private MessagesBroadcastReciver mReciver; // 消息广播
	
	private View mCUnreadView;
	private View mMUnreadView;
	/**
	 * URI of the page in the content area. It starts at the home URI, and updateContent compares
	 * it with the requested URI to decide whether the old fragment must be hidden.
	 */
	private Uri currentUri = HomeFragment.HOME_URI;
	/**
	 * Fragment manager tag of the page currently shown; it is null until the first updateContent
	 * call, so the first hide lookup finds nothing.
	 */
	private String currentContentFragmentTag = null;
	private Button mHomeBtn, yuanquBtn;

	private Button personBtn;

	private Button mUpdateBtn;

	private Button mAboutBtn;

	/**
	 * Kept as one instance for the whole activity; setConversationList refills it in place, so a
	 * reference from getConversationList keeps seeing updates.
	 */
	private List<ConversationListInfo> mConversationList;

	/**
	 * Menu targets from R.array.actions_links, read by index in the menu handler: 0 for home, 1
	 * for person, 4 for about and 5 for yuanqu, so the array needs at least six entries.
	 */
	private String[] mUrls;
	
	private Button mExitBtn;
	private TextView mNameText;
	private LinearLayout update;
	private TextView loginHint;

	SharedPreferences mShared = null;

	/**
	 * Draws the update row's pressed state by hand, because the listener sits on mUpdateBtn while
	 * the colors belong to the surrounding layout and the version label. Returning false leaves
	 * the event to the button's normal handling.
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int code = event.getAction();
			Log.i("TAG", code + "");
			switch (code) {
			// Finger down: red row background, with white text on both labels.
			case MotionEvent.ACTION_DOWN:
				update.setBackgroundResource(R.drawable.action_cd3e33);
				mUpdateBtn.setTextColor(Color.WHITE);
				version.setTextColor(Color.WHITE);

				break;
			// Finger lifted: the idle colors come back and the update check runs. This is the only
			// path into updateLogic, so a touch that ends in ACTION_CANCEL never starts it.
			case MotionEvent.ACTION_UP:
				update.setBackgroundResource(R.drawable.action_dddddd);
				mUpdateBtn.setTextColor(Color.parseColor("#5f5f5f"));
				version.setTextColor(Color.parseColor("#9D9B9B"));
				updateLogic();
				break;
			// Any other action, including ACTION_MOVE while still pressed and ACTION_CANCEL,
			// restores the idle look, so a dragging finger drops the highlight even before
			// release.
			default:
				update.setBackgroundResource(R.drawable.action_dddddd);
				mUpdateBtn.setTextColor(Color.parseColor("#5f5f5f"));
				version.setTextColor(Color.parseColor("#9D9B9B"));
				break;
			}
			return false;
		}
	};

	long waitTime = 2000;
	long touchTime = 0;

	private TextView version;

	private PreferencesUtil pUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initData must come first, because it registers the message receiver and loads mUrls,
		// which the menu handlers reached from initView and onResume index into.
		initData();

		// Restored values replace the defaults before initView, whose updateContent(currentUri)
		// then rebuilds the saved page; afterwards, onResume's home click switches to the first
		// menu link anyway.
		if (savedInstanceState != null) {
			currentUri = Uri.parse(savedInstanceState.getString(STATE_URI));
			currentContentFragmentTag = savedInstanceState
					.getString(STATE_FRAGMENT_TAG);
		}

		mShared = getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);

		// initView also creates pUtil, so every preference read below depends on this call having
		// run.
		initView();

		// Paired with setFinish(true) in onDestroy.
		AbleApplication.getInstance().setFinish(false);
		// 个推初始化
		PushManager.getInstance().initialize(getApplicationContext());
		// 每日提醒: 8点天气 (AlarmWeatherService), 22点作息 (PatientService)
		Calendar morning = Calendar.getInstance();
		// Only hour and minute are set, so date, seconds and milliseconds keep their current
		// values. Started at 09:15:37, morning becomes today 08:00:37 and night becomes today
		// 22:00:37.
		morning.set(Calendar.HOUR_OF_DAY, 8);
		morning.set(Calendar.MINUTE, 0);
		Calendar night = (Calendar) morning.clone();
		night.set(Calendar.HOUR_OF_DAY, 22);
		// Both PendingIntents use request code 0 but target different service classes, so the
		// system keeps them as two distinct PendingIntents and neither replaces the other.
		AlarmUtils.setTiming(PendingIntent.getService(this, 0, new Intent(this, AlarmWeatherService.class), PendingIntent.FLAG_IMMUTABLE), morning, this);
		AlarmUtils.setTiming(PendingIntent.getService(this, 0, new Intent(this, PatientService.class), PendingIntent.FLAG_IMMUTABLE), night, this);

		// Push payload stored in preferences under these keys, where the defaults mean nothing is
		// pending. handlerPushMessage clears all nine keys before it acts, so a stored payload is
		// replayed at most once.
		String module = pUtil.getString("module", "");
		int isApply = pUtil.getInt("isApply", 0);
		String pkid = pUtil.getString("pushPkid", "");
		String phone = pUtil.getString("pushPhone", "");
		String foot = pUtil.getString("pushFoot", "");
		String title = pUtil.getString("title", "");
		String url = pUtil.getString("url", "");

		String forwardType = pUtil.getString("forwardType", "");
		String fenlei = pUtil.getString("fenlei", "");

		Log.i("TAG", module + " " + isApply + "  " + pkid + "  " + phone + " "
				+ foot + " " + title + " " + url);

		// With nothing stored, module is empty, so only the preference reset and the notification
		// cancel run.
		handlerPushMessage(module, isApply, pkid, phone, foot, title, url, forwardType,fenlei);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the update badge when the server version is numerically newer than the installed
		// version code, for example installed 5 and server "6". The version task started in
		// initView delivers its result through the main thread's queue, so the first onResume
		// typically runs before it and the badge appears on a later resume.
		if (CommonUtil.isNotEmpty(Constants.updateVersion)) {
			String version = Constants.updateVersion.getVersionno();
			if (CommonUtil.isNotEmpty(version) && !"null".equals(version)) {
				int mver = Integer.parseInt(version);
				if (AppUtil.getVersionCode(MainActivity.this) < mver) {
					unUpdate.setVisibility(View.VISIBLE);
				}
			}
		}

		// Every resume reselects the home item, which resets the menu highlights, loads mUrls[0]
		// and closes the menu, so returning to this screen always lands on the first page.
		mHomeBtn.performClick();
		// A user counts as logged in only with a non-empty user id; the name text then greets them
		// and becomes a shortcut for continuing registration.
		if (Constants.userInfo != null
				&& StringUtil.isNotEmpty(Constants.userInfo.getUserId())) {
			String mName = Constants.userInfo.getName();
			mExitBtn.setVisibility(View.VISIBLE);
			actionsExitLine.setVisibility(View.VISIBLE);
			if (StringUtil.isNotEmpty(mName)) {
				mNameText.setText(mName + ", 您好！");
				loginHint.setVisibility(View.GONE);
				mNameText.setTextColor(Color.parseColor("#b74848"));
				mNameText.setTextSize(22);
			}
			/** 注册第三步 **/
			mNameText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Type "3" opens step three and keeps this screen open; any other type goes to
					// step two and finishes this screen. getType must not be null here, since
					// equals is called on it.
					if (Constants.userInfo.getType().equals("3")) {
						Intent mIntent = new Intent(mActivity,
								RegisterThreeActivity.class);
						Bundle b = new Bundle();
						b.putString("data", "2");
						b.putString("join", Constants.userInfo.getIsjoin());
						mIntent.putExtra("loginToModule", 2);
						mIntent.putExtras(b);
						startActivity(mIntent);
						mActivity.overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else { // 未完成注册: 先验证手机号
						Intent mIntent = new Intent(mActivity,
								RegisterTwoActivity.class);
						Bundle b = new Bundle();
						b.putString("data", "2");
						b.putString("join", Constants.userInfo.getIsjoin());
						mIntent.putExtra("loginToModule", 2);
						mIntent.putExtras(b);
						startActivity(mIntent);
						mActivity.overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
						finish();
					}
				}
			});
		} else {
			// Logged out: the name text becomes a login link, and the exit button and its divider
			// are hidden.
			mNameText.setText("点击登陆");
			mNameText.setTextColor(Color.parseColor("#405AE8"));
			mNameText.setTextSize(16);
			mExitBtn.setVisibility(View.GONE);
			actionsExitLine.setVisibility(View.GONE);
			loginHint.setVisibility(View.VISIBLE);

			mNameText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(MainActivity.this,
							LoginActivity.class);
					mIntent.putExtra("loginToModule", 2);
					startActivity(mIntent);
					mActivity.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);

				}
			});
		}

	}

	@Override
	public void onNewIntent(Intent intent) {
		// Relays a notification tap that reaches this running instance. When the extras carry
		// sleep_notifacation == 1, all extras are rebroadcast on the message action with push=1,
		// so mReciver routes them through handlerPushMessage like any other push. Other intents
		// are ignored, and setIntent is not called.
		Bundle b = intent.getExtras();
		if (b != null) {
			int type = b.getInt("sleep_notifacation", 0);
			Log.i(TAG, "onNewIntent sleep_notifacation ===== " + type);
			if (type == 1) {
				Intent mintent = new Intent();
				mintent.setAction("com.belretra.zqy.things.message");
				mintent.putExtra("push", 1);
				mintent.putExtras(b);
				sendBroadcast(mintent);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that initData registered, so it does not outlive this activity.
		if (mReciver != null)
			unregisterReceiver(mReciver);
		AbleApplication.getInstance().setFinish(true);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Builds the state that needs no views: the conversation list, the menu URLs and the message
	 * receiver, which is registered here and removed in onDestroy.
	 */
	private void initData() {
		mConversationList = new ArrayList<ConversationListInfo>();
		mUrls = getResources().getStringArray(R.array.actions_links);
		mReciver = new MessagesBroadcastReciver();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.belretra.zqy.things.message");
		// 只收本应用 (推送接收器和 onNewIntent) 发来的消息: 发送方须持有本应用的签名级权限 (各版本皆然), 带标志的注册自 Android 8.0 起才有
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The overload that takes a flags argument exists only from API 26, hence the split;
			// both branches use the same filter and permission.
			mActivity.registerReceiver(mReciver, intentFilter, "com.belretra.zqy.things.permission.MESSAGE", null, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(mReciver, intentFilter, "com.belretra.zqy.things.permission.MESSAGE", null);
		}
		
	}

	/**
	 * 移除所有通知
	 */
	private void removeNotificationAll() {
		// cancelAll removes every notification this app has posted, not only the one that led
		// here, and handlerPushMessage calls it for every payload it handles.
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
	}

	/**
	 * setContentView must run before any findViewById. Order matters further down as well: pUtil
	 * and the menu buttons must exist before updateContent runs and before onCreate reads
	 * preferences.
	 */
	private void initView() {

		setContentView(R.layout.main);
		viewActionsContentView = (ActionsContentView) findViewById(R.id.actionsContentView);
		viewActionsContentView.setSwipingType(1 << 0 | 1 << 1 | 1 << 2 | 1 << 3);
		viewActionsContentView.setSpacingType(1 << 0);

		// The server call runs off the main thread; its result is applied in onPostExecute on the
		// main thread.
		checkVersionTask task = new checkVersionTask();
		task.execute(new UserInfo[] {});

		viewActionsContentView.setActionsSpacingWidth(0);

		version = (TextView) findViewById(R.id.version);
		pUtil = new PreferencesUtil(this);

		// Shows the version name with a V prefix, so 2.3.1 becomes V2.3.1. The update row's touch
		// listener recolors this label.
		version.setText("V"+AppUtil.getVersionName(this));

		mMUnreadView = findViewById(R.id.actions_home_unread);
		mCUnreadView = findViewById(R.id.actions_person_unread);
		// Both unread markers start hidden, and nothing in this class shows them again.
		mCUnreadView.setVisibility(View.GONE);
		mMUnreadView.setVisibility(View.GONE);

		createMenuView();

		updateContent(currentUri);
		
	}

	/**
	 * 加载菜单栏
	 **/
	private void createMenuView() {

		mHomeBtn = (Button) findViewById(R.id.actions_home);
		yuanquBtn = (Button) findViewById(R.id.actions_yuanqu);
		mUpdateBtn = (Button) findViewById(R.id.actions_update);
		update = (LinearLayout) findViewById(R.id.ly_update);
		mAboutBtn = (Button) findViewById(R.id.actions_about);
		mExitBtn = (Button) findViewById(R.id.actions_exit);
		mNameText = (TextView) findViewById(R.id.home_name);
		loginHint = (TextView) findViewById(R.id.user_login_hint);

		unUpdate = (ImageButton) findViewById(R.id.actions_meeting_unread);

		mHomeBtn.setOnClickListener(mOnClickListener);
		yuanquBtn.setOnClickListener(mOnClickListener);
		mAboutBtn.setOnClickListener(mOnClickListener);
		mExitBtn.setOnClickListener(mOnClickListener);

		mUpdateBtn.setOnTouchListener(onTouchListener);
		personBtn = (Button) findViewById(R.id.actions_person);
		personBtn.setOnClickListener(mOnClickListener);

		actionsExitLine = findViewById(R.id.actions_exit_line);
	}
	/**
	 * Assigned in createMenuView; onResume shows or hides this divider together with the exit
	 * button.
	 */
	private View actionsExitLine;
	/**
	 * Update badge, made visible in onResume when a newer server version is known.
	 */
	private ImageButton unUpdate;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved so onCreate can rebuild the same page. currentUri is never null here, because
		// updateContent returns before assigning when it gets null.
		outState.putString(STATE_URI, currentUri.toString());
		outState.putString(STATE_FRAGMENT_TAG, currentContentFragmentTag);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Switches the content area to the page for uri in one transaction. The previous page's
	 * fragment is hidden when the URI changes; the target fragment is then looked up by tag,
	 * reused or created, and either shown if already added or placed in R.id.content. Home,
	 * setting and introduce URIs each map to their own fragment, and any other non-null URI loads
	 * into the single WebViewFragment. Example: moving from home to INTRODUCE_URI hides the
	 * HomeFragment.TAG fragment and, if IntroduceFragment was never added, puts a new one under
	 * IntroduceFragment.TAG.
	 */
	public void updateContent(Uri uri) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tr = fm.beginTransaction();

		// 隐藏上一次的Fragment
		if (!currentUri.equals(uri)) {
			Fragment currentFragment = fm
					.findFragmentByTag(currentContentFragmentTag);
			if (currentFragment != null) {
				tr.hide(currentFragment);
			}
		}

		String tag;
		Fragment fragment;
		Fragment f;

		if (HomeFragment.HOME_URI.equals(uri)) {
			tag = HomeFragment.TAG;
			f = fm.findFragmentByTag(tag);
			if (f != null) {
				fragment = f;
			} else {
				fragment = new HomeFragment();
			}
		} else if (SettingFragment.SETTING_URI.equals(uri)) {
			tag = SettingFragment.TAG;
			f = fm.findFragmentByTag(tag);
			if (f != null) {
				fragment = f;
			} else {
				fragment = new SettingFragment();
			}
		} else if (IntroduceFragment.INTRODUCE_URI.equals(uri)) {
			tag = IntroduceFragment.TAG;
			f = fm.findFragmentByTag(tag);
			if (f != null) {
				fragment = f;
			} else {
				fragment = new IntroduceFragment();
			}
		} else {
			// A null URI ends here without a commit, so the hide queued above is discarded and the
			// current page stays.
			if (uri == null) {
				return;
			}
			tag = WebViewFragment.TAG;
			f = fm.findFragmentByTag(tag);

			WebViewFragment webViewFragment;
			if (f != null) {
				fragment = f;
				webViewFragment = (WebViewFragment) fragment;
			} else {
				webViewFragment = new WebViewFragment();
				fragment = webViewFragment;
			}

			// One WebViewFragment serves all web URIs; moving between two web menu items only
			// changes its URL.
			webViewFragment.setUrl(uri.toString());
			
		}

		if (fragment.isAdded()) { // 已添加则直接显示
			tr.show(fragment);
		} else {
			// replace removes every fragment in R.id.content, hidden ones included, so switching
			// back later finds no fragment under the old tag and creates a new one.
			tr.replace(R.id.content, fragment, tag);
		}
		// commitAllowingStateLoss allows this to run after the state is saved, for example from
		// the broadcast receiver while the screen is in the background, without an
		// IllegalStateException; a switch made then may be lost on recreation.
		tr.commitAllowingStateLoss();

		// Recorded here so the next call hides this page.
		currentUri = uri;
		currentContentFragmentTag = tag;
	}

	/**
	 * Toggles between the menu and the content, closing the soft keyboard first so it does not
	 * stay over the menu.
	 */
	public void onActionsButtonClick(View v) {
		if (ImeUtil.isImeShow(mContext)) {
			ImeUtil.hideIme(mContext);
		}

		if (viewActionsContentView.isActionsShown()) {
			viewActionsContentView.showContent();
		} else {
			viewActionsContentView.showActions();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mHomeIntent = new Intent(Intent.ACTION_MAIN, null);
			mHomeIntent.addCategory(Intent.CATEGORY_HOME);
			mHomeIntent
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(mHomeIntent);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	/**
	 * Copies the elements of list into the existing list instead of swapping references, so list
	 * must not be null. Passing the list returned by getConversationList clears it first and
	 * leaves it empty.
	 */
	public void setConversationList(List<ConversationListInfo> list) {
		mConversationList.clear();
		mConversationList.addAll(list);
	}

	public List<ConversationListInfo> getConversationList() {
		return mConversationList;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == MessagesInfo.TYPE.Alarm.value()
				|| requestCode == MessagesInfo.TYPE.News.value()
				|| requestCode == MessagesInfo.TYPE.Alarm.value()
				|| requestCode == MessagesInfo.TYPE.Friends.value()) {

		}
	}

	/**
	 * Each page item resets the backgrounds of the menu entries, switches the content to its link
	 * in mUrls and closes the menu; exit clears the session and opens login instead.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.actions_home:
				CommonUtil.updateBackgroundResourceWithRetainedPadding(
						mHomeBtn, R.drawable.action_item_background);
				CommonUtil.updateBackgroundResourceWithRetainedPadding(update,
						R.drawable.action_item_background);
				CommonUtil.updateBackgroundResourceWithRetainedPadding(
						mAboutBtn, R.drawable.action_item_background);
				CommonUtil.updateBackgroundResourceWithRetainedPadding(
						personBtn, R.drawable.action_item_background);
				CommonUtil.updateBackgroundResourceWithRetainedPadding(
						yuanquBtn, R.drawable.action_item_background);
				updateContent(Uri.parse(mUrls[0]));
				viewActionsContentView.showContent();
				break;
			case R.id.actions_person:
				if (Constants.userInfo == null) { // 未登录: 登录后进入个人中心
					// The login screen gets loginToModule 1 here, while the name text and exit
					// pass 2.
					Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
					loginIntent.putExtra("loginToModule", 1);
					startActivity(loginIntent);
					break;
				}
				CommonUtil.updateBackgroundResourceWithRetainedPadding(
						mHomeBtn, R.drawable.action_item_background);
				CommonUtil.updateBackgroundResourceWithRetainedPadding(update,
						R.drawable.action_item_background);
				CommonUtil.updateBackgroundResourceWithRetainedPadding(
						mAboutBtn, R.drawable.action_item_background);
				CommonUtil.updateBackgroundResourceWithRetainedPadding(
						personBtn, R.drawable.action_item_background);
				CommonUtil.updateBackgroundResourceWithRetainedPadding(
						yuanquBtn, R.drawable.action_item_background);
				updateContent(Uri.parse(mUrls[1]));
				viewActionsContentView.showContent();
				break;
			case R.id.actions_yuanqu:
				CommonUtil.updateBackgroundResourceWithRetainedPadding(
						mHomeBtn, R.drawable.action_item_background);
				CommonUtil.updateBackgroundResourceWithRetainedPadding(update,
						R.drawable.action_item_background);
				CommonUtil.updateBackgroundResourceWithRetainedPadding(
						mAboutBtn, R.drawable.action_item_background);
				CommonUtil.updateBackgroundResourceWithRetainedPadding(
						personBtn, R.drawable.action_item_background);
				CommonUtil.updateBackgroundResourceWithRetainedPadding(
						yuanquBtn, R.drawable.action_item_background);
				// yuanqu uses index 5 and about uses index 4; no item here uses indices 2 and 3.
				updateContent(Uri.parse(mUrls[5]));
				viewActionsContentView.showContent();
				break;
			case R.id.actions_about:
				CommonUtil.updateBackgroundResourceWithRetainedPadding(
						mHomeBtn, R.drawable.action_item_background);
				CommonUtil.updateBackgroundResourceWithRetainedPadding(update,
						R.drawable.action_item_background);
				CommonUtil.updateBackgroundResourceWithRetainedPadding(
						mAboutBtn, R.drawable.action_item_background);
				CommonUtil.updateBackgroundResourceWithRetainedPadding(
						personBtn, R.drawable.action_item_background);
				CommonUtil.updateBackgroundResourceWithRetainedPadding(
						yuanquBtn, R.drawable.action_item_background);
				updateContent(Uri.parse(mUrls[4]));
				viewActionsContentView.showContent();
				break;
			case R.id.actions_exit:
				// Clearing Constants.userInfo logs the user out for every reader of that field,
				// including onResume's greeting.
				Constants.userInfo = null;
				Intent mIntent = new Intent(MainActivity.this,
						LoginActivity.class);
				mIntent.putExtra("loginToModule", 2);
				pUtil.putBoolean("action_exit", true);
				startActivity(mIntent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);

				// Both third-party authorizations are removed, and MySocializeClientListener only
				// logs each result. This screen is not finished, so it stays under the login
				// screen.
				UMServiceFactory.getUMSocialService("com.umeng.share")
						.deleteOauth(MainActivity.this, SHARE_MEDIA.SINA,
								new MySocializeClientListener());
				UMServiceFactory.getUMSocialService("com.umeng.share")
						.deleteOauth(MainActivity.this, SHARE_MEDIA.QQ,
								new MySocializeClientListener());
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Status 200 is logged as a successful removal, and any other status as a failure.
	 */
	private class MySocializeClientListener implements SocializeListeners.SocializeClientListener {
		@Override
		public void onStart() {

		}

		@Override
		public void onComplete(int status, SocializeEntity entity) {
			if (status == 200) {
				Log.d(MainActivity.this.getClass().getName(), "删除成功");

			} else {
				Log.d(MainActivity.this.getClass().getName(), "删除失败");
			}
		}
	}

	/**
	 * Receives the message action registered in initData, sent by push delivery or by onNewIntent,
	 * and hands the extras to handlerPushMessage. Missing string extras arrive as null, and
	 * isApply defaults to 0.
	 */
	private class MessagesBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.belretra.zqy.things.message")) {
				/** 推送跳转 */
				String module = intent.getStringExtra("module");
				String pkid = intent.getStringExtra("pushPkid");
				String phone = intent.getStringExtra("pushPhone");
				String foot = intent.getStringExtra("pushFoot");
				int isapply = intent.getIntExtra("isApply", 0);
				String title = intent.getStringExtra("title");
				String url = intent.getStringExtra("url");

				String forwardType = intent.getStringExtra("forwardType");
				String fenlei = intent.getStringExtra("fenlei");
				Log.i("TAG", module + " " + isapply + "  " + pkid + "  "
						+ phone + " " + foot);
				handlerPushMessage(module, isapply, pkid, phone, foot, title,
						url, forwardType,fenlei);
			}
		}
	}

	/**
	 * Routes one push payload to its screen. The stored payload is wiped first so neither onCreate
	 * nor a later push replays it; a non-empty module then switches to home and opens the detail
	 * activity for its PushModuleEnum value. Unknown or empty modules open nothing, and in every
	 * case all notifications are cancelled at the end.
	 */
	private void handlerPushMessage(final String module, int isapply,
			String pkid, String phone, String foot, String title, String url,
			final String forwardType,final String fenlei) {
		
		pUtil.putString("module", "");
		pUtil.putInt("isApply", 0);
		pUtil.putString("pushPkid", "");
		pUtil.putString("pushPhone", "");
		pUtil.putString("pushFoot", "");
		pUtil.putString("title", "");
		pUtil.putString("url", "");

		pUtil.putString("forwardType", "");
		pUtil.putString("fenlei", "");

		if (CommonUtil.isNotEmpty(module)) {

			// Going through home first means leaving the detail screen returns to the home page.
			mHomeBtn.performClick();
			//>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>点击推送跳转逻辑判断<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
			
			PushModuleEnum pushModuleEnum = PushModuleEnum.getType(module);
			if(pushModuleEnum!=null){
				switch (pushModuleEnum) {
				
				case SLIDE: {
					
					/** 轮播图 **/
					SlideInfo slideInfo = new SlideInfo();
					slideInfo.setFenlei(fenlei);
					slideInfo.setForwardurl(url);
					slideInfo.setTitle(title);
					slideInfo.setForward(forwardType);
					slideInfo.setContentid(pkid);
					Intent intent = setSlideWithFenlei(slideInfo);
					if(intent!=null){
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					}
				}
					break;
				case FINANCESERVICE:
					/** 金融服务 **/
					Intent jrfwIntent = new Intent(mActivity,
							CommonDetailActivity.class);
					jrfwIntent.putExtra("title", "金融服务详情");
					jrfwIntent.putExtra("url",
							"/zhenwuzj/mobile/wapcontent_qiye.cw?operate=viewfuwu&model.pkid="
									+ pkid);
					jrfwIntent.putExtra("phone", StringUtil.dealNull(phone, ""));
					jrfwIntent.putExtra("pkid", StringUtil.dealNull(pkid, ""));
					jrfwIntent.putExtra("foot", StringUtil.dealNull(foot, ""));
					jrfwIntent.putExtra("push", "push");
					jrfwIntent.putExtra("fenlei", "02");
					startActivity(jrfwIntent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);

					break;
				case MARKETSERVICE:
					/** 市场服务 **/
					Intent sCIntent = new Intent(mActivity,
							CommonDetailActivity.class);
					sCIntent.putExtra("title", "企业助手详情");
					sCIntent.putExtra("url",
							"/zhenwuzj/mobile/wapcontent_zhenwu.cw?operate=viewrongzi&model.pkid="
									+ pkid);
					sCIntent.putExtra("phone", StringUtil.dealNull(phone, ""));
					sCIntent.putExtra("pkid", StringUtil.dealNull(pkid, ""));
					sCIntent.putExtra("foot", StringUtil.dealNull(foot, ""));
					sCIntent.putExtra("push", "push");
					sCIntent.putExtra("fenlei", "03");
					startActivity(sCIntent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);

					break;
				case WEBSITE:
					/** 进入网页 **/
					Intent webIntent = new Intent(mContext,
							CommonDetailActivity.class);
					webIntent.putExtra("url", url);
					webIntent.putExtra("push", "push");
					webIntent.putExtra("title", title);
					startActivity(webIntent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);

					break;
				case REGISTRATION:
					/*** 活动报名 */
					Intent applyIntent = new Intent(mContext,
							CommonDetailActivity.class);
					applyIntent.putExtra("url",
							"/zhenwuzj/mobile/wapcontent_zhenwu.cw?operate=viewhuodong&model.pkid="
									+ pkid);
					applyIntent.putExtra("title", "活动详情");
					applyIntent.putExtra("pkid", StringUtil.dealNull(pkid, ""));
					// isapply travels as text, so 1 becomes "1".
					applyIntent.putExtra("isapply", isapply + "");
					applyIntent.putExtra("push", "push");
					applyIntent.putExtra("fenlei", "52");
					startActivity(applyIntent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);

					break;
				case POLICY:
					/** 惠企政策 **/
					Intent hqIntent = new Intent(mActivity,
							CommonDetailActivity.class);
					hqIntent.putExtra("title", "政策详情");
					hqIntent.putExtra("url",
							"/zhenwuzj/mobile/wapcontent_zhenwu.cw?operate=viewzhenche&model.pkid="
									+ pkid);
					hqIntent.putExtra("phone", StringUtil.dealNull(phone, ""));
					hqIntent.putExtra("pkid", StringUtil.dealNull(pkid, ""));
					hqIntent.putExtra("foot", StringUtil.dealNull(foot, ""));
					hqIntent.putExtra("push", "push");
					hqIntent.putExtra("fenlei", "01");
					startActivity(hqIntent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);

					break;
				case NOTICE:
					/** 公告 **/
					Intent ggIntent = new Intent(mActivity,
							CommonDetailActivity.class);
					ggIntent.putExtra("title", "公告详情");
					ggIntent.putExtra("url",
							"/zhenwuzj/mobile/wapcontent_zhenwu.cw?operate=viewgonggao&model.pkid="
									+ pkid);
					ggIntent.putExtra("phone", StringUtil.dealNull(phone, ""));
					ggIntent.putExtra("pkid", StringUtil.dealNull(pkid, ""));
					ggIntent.putExtra("foot", StringUtil.dealNull(foot, ""));
					ggIntent.putExtra("push", "push");
					ggIntent.putExtra("fenlei", "1101");
					startActivity(ggIntent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);

					break;
				case NEWS:
					/** 新闻动态 **/
					Intent mIntent = new Intent(mActivity,
							CommonDetailActivity.class);
					mIntent.putExtra("title", "动态详情");
					mIntent.putExtra("url",
							"/zhenwuzj/mobile/wapcontent_zhenwu.cw?operate=viewdongtai&model.pkid="
									+ pkid);
					mIntent.putExtra("phone", StringUtil.dealNull(phone, ""));
					mIntent.putExtra("pkid", StringUtil.dealNull(pkid, ""));
					mIntent.putExtra("foot", StringUtil.dealNull(foot, ""));
					mIntent.putExtra("push", "push");
					mIntent.putExtra("fenlei", "1401");
					startActivity(mIntent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);

					break;
				case SUPPLYDEMAND:
					/** 进入供需详情 **/
					Intent supplyDemandIntent = new Intent(mActivity,
							SupplyDemandDetailActivity.class);
					// The supply-demand screen takes pkid as an int, so pkid must be a decimal
					// number here.
					supplyDemandIntent.putExtra("pkid", Integer.parseInt(pkid));
					startActivity(supplyDemandIntent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					break;
				case MYACTIVITY:
					// The my-activity and appeal screens ignore the payload fields and open
					// without a pkid.
					Intent myActionIntent = new Intent(mContext,
							CenterMyActionActivity.class);
					startActivity(myActionIntent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					break;
				case MEMBERAPPEAL:
					Intent problemIntent = new Intent(mContext,
							ProblemActivity.class);
					problemIntent.putExtra("title", "意见建议");
					problemIntent.putExtra("isFindData", true);
					startActivity(problemIntent);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					break;
				default:
					break;
				}
			}
			
		}
		// Runs even when module is empty, so every call clears the notification area.
		removeNotificationAll();
	}

	/**
	 * Fetches version info off the main thread, then decides on the main thread whether to force
	 * an update, offer one or skip. A failed request or an exception leaves response null and ends
	 * in a toast.
	 */
	class checkVersionTask extends AsyncTask<UserInfo, Void, Void> {
		LoginResponse response = null;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(UserInfo... params) {
			UserManager mUserManager;
			try {
				mUserManager = new UserManager();
				// Any exception is caught here, so onPostExecute sees a null response and shows
				// the default failure text.
				response = mUserManager.checkVersion();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (response != null && response.isSuccess()) {
				boolean isSuccess = response.isSuccess();
				if (isSuccess) {
					// Published globally for onResume's badge and for updateLogic.
					Constants.updateVersion = response;
					String formatDate = DateUtil.formatDate(
							System.currentTimeMillis(), "yyyy-MM-dd");
					String versionWhitDate = pUtil.getString(
							"versionWhitDate", "");
					int localVersion = AppUtil.getVersionCode(MainActivity.this);
					LogUtil.i("TAG", formatDate + "    " + versionWhitDate);

					// A version of "null" or empty stays 0, so a missing lowest version never
					// forces an update. Example: local 5 and lowest 6 force the update; local 5,
					// lowest 3 and latest 7 lead to the optional prompt.
					int currentVersion = 0; // 最新版本号
					int lowVersion = 0; // 最低版本号
					String mVersion = response.getVersionno();
					if (!"null".equals(mVersion)
							&& StringUtil.isNotEmpty(mVersion)) {
						currentVersion = Integer.parseInt(response.getVersionno());
					}

					String mLowestVersion = response.getLowestversionno();
					if (!"null".equals(mLowestVersion)
							&& StringUtil.isNotEmpty(mLowestVersion)) {
						lowVersion = Integer.parseInt(response
								.getLowestversionno());
					}
					// Forced path: the dialog cannot be cancelled and its key listener swallows
					// Back, leaving only the confirm button, which starts the download.
					if (lowVersion > localVersion) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MainActivity.this);
						builder.setTitle("版本升级").setMessage("你的客户端版本已太旧，需要更新？");
						builder.setCancelable(false);
						builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface arg0, int arg1,
									KeyEvent arg2) {
								if (arg1 == KeyEvent.KEYCODE_BACK) {
									return true;
								} else
									return false;
							}
						});

						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										// The file name carries the current time in milliseconds,
										// so each download writes to its own APK file.
										String filePath = FileUtil.getDirectory(MainActivity.this)+ "/zqy_gsq_" + System.currentTimeMillis()+ ".apk";
										FileUtil.isHasFile(filePath);
										HttpUtils httpClient=new HttpUtils();
										// Each download gets a new callback, which owns its own
										// progress dialog.
										httpClient.download(response.getUrl(),filePath, false, true, new AsyncHttpResponseCallback());
									}
								});
						builder.create().show();
					} else {
						// The optional prompt appears at most once per calendar day.
						// versionWhitDate holds the yyyy-MM-dd date it was last shown and is
						// written before the dialog shows, so dismissing with cancel still counts;
						// the prompt returns only when the date string changes.
						if (!formatDate.equals(versionWhitDate)) {
							// lowVersion <= localVersion always holds on this branch, so the
							// prompt depends only on the server's latest version being above the
							// installed one.
							if (lowVersion <= localVersion && localVersion<currentVersion) {
									AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
									pUtil.putString("versionWhitDate",formatDate);
									builder.setTitle("版本升级").setMessage("检测到新版本, 立即更新？");
									builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface arg0,int arg1) {
															String filePath = FileUtil.getDirectory(MainActivity.this)
																	+ "/zqy_gsq_"+ System.currentTimeMillis()+ ".apk";
															FileUtil.isHasFile(filePath);
															HttpUtils httpClient=new HttpUtils();
															httpClient.download(response.getUrl(),filePath, false, true, new AsyncHttpResponseCallback());
														}
													});
									builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface arg0,int arg1) {
															arg0.dismiss();
														}
													});
									builder.create().show();
								}
						}
					}
				}
			} else {
				// A response that is not successful shows the server's cause; a null response
				// shows the fixed failure text.
				String cause = "获取版本信息失败";
				if (response != null) {
					cause = response.getCause();
				}
				ToastUtils.show(mActivity, cause);
			}
		}
	}
	
	/**
	 * Drives the download progress dialog. onStart creates and shows it and caches its percent
	 * label and bar, onLoading updates them, and both success and failure close it. On success,
	 * the downloaded file goes to AppUtil.installApp only if it exists.
	 */
	class AsyncHttpResponseCallback extends RequestCallBack<File> {

		private UpdateAppDialog builder;
		private TextView update_prs;
		private ProgressBar update_progress;

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			 close();
				File filePathFile = responseInfo.result;
				if (filePathFile != null && filePathFile.exists()) {
					AppUtil.installApp(MainActivity.this,filePathFile);
				}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			close();	
		}

		@Override
		public void onStart() {
			// builder is null after close, so a restarted download builds a fresh dialog.
			if(builder==null){
				builder=new UpdateAppDialog(MainActivity.this);
			}
			builder.getImg().setImageResource(R.drawable.app_icon_zqy);
			builder.setCancelable(false);// 点击对话框外无法取消
			update_prs = (TextView)builder .findViewById(R.id.update_view_prs);
			update_progress= (ProgressBar)builder.findViewById(R.id.update_view_progress);
			builder.show();
		}

		/**
		 * builder is dropped only after a showing dialog is dismissed, which lets onStart create a
		 * new one; a dialog that is already hidden is kept.
		 */
		private void close() {
			if (builder != null && builder.isShowing()) {
				builder.dismiss();
				builder = null;
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// The percent is computed in floating point to avoid integer division: total 2,000,000
			// and current 500,000 give 25. A zero or negative total gives a value outside 0..100
			// that the check filters out, except when total and current are both 0, where NaN
			// casts to 0 and shows 0%.
			int fraction = (int) (current / (total * 1.0) * 100);
			if (fraction >= 0 && fraction <= 100) {
				update_prs.setText("(" + fraction + "%)");
				update_progress.setProgress(fraction);
			}
		}

	}
	
	/**
	 * Manual update check from the menu. It uses the version already fetched by checkVersionTask
	 * instead of asking the server again, and shows nothing while no version has been fetched. A
	 * newer server version offers the download; otherwise a dialog says the app is up to date.
	 */
	private void updateLogic() {
		CommonUtil.updateBackgroundResourceWithRetainedPadding(mHomeBtn,
				R.drawable.action_item_background);
		CommonUtil.updateBackgroundResourceWithRetainedPadding(update,
				R.drawable.action_item_background);
		CommonUtil.updateBackgroundResourceWithRetainedPadding(mAboutBtn,
				R.drawable.action_item_background);

		/** 版本号 */
		if (Constants.updateVersion != null) {
			String mVersion = Constants.updateVersion.getVersionno();
			// "null" or empty counts as 0: installed 5 with server "7" leads to the prompt, while
			// server "null" becomes 0 and leads to the up-to-date dialog.
			int updateVersion = !"null".equals(mVersion) && StringUtil.isNotEmpty(mVersion) ? Integer.parseInt(mVersion) : 0;
			if (AppUtil.getVersionCode(this) < updateVersion && updateVersion != 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);

					builder.setTitle("版本升级").setMessage("检测到新版本, 立即更新？");

					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									String filePath = FileUtil
											.getDirectory(MainActivity.this)
											+ "/zqy_gsq_"
											+ System.currentTimeMillis() + ".apk";
									FileUtil.isHasFile(filePath);
									HttpUtils httpClient=new HttpUtils();
									httpClient.download(Constants.updateVersion
											.getUrl(),filePath, false, true, new AsyncHttpResponseCallback());
								}
							});

					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									arg0.dismiss();
								}
							});
					builder.create().show();
			} else {
				new AlertDialog.Builder(mActivity)
						.setTitle("温馨提示")
						.setMessage("已经是最新版本了，不需要更新！")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										arg0.dismiss();
									}
								}).show();
			}
		}
	}
	/**
	 * Builds the CommonDetailActivity intent shared by all slide forwards. type goes into isRemote
	 * ("1" or "2"), fenlei carries the category code, and the SlideInfo itself travels as an
	 * extra.
	 */
	private Intent setForward(SlideInfo slideInfo, String type, String fenlei) {
		Intent intent = new Intent(this, CommonDetailActivity.class);
		intent.putExtra("module", "slide");
		intent.putExtra("isRemote", type);
		intent.putExtra("fenlei", fenlei);
		intent.putExtra("slide", slideInfo);
		return intent;
	}

	/***
	 * Slide 分类处理
	 */
	private Intent setSlideWithFenlei(SlideInfo slideInfo) {
		String forwardType = "";
		String fenlei = "";
		Intent intent = null;
		forwardType = slideInfo.getForward().trim();
		if ("1".equals(forwardType)) {
			intent = setForward(slideInfo, "1", "0");

		} else if ("2".equals(forwardType)) {
			fenlei = slideInfo.getFenlei().trim();
			// Blank or literal "null" categories stop here, before any code comparison.
			if (!CommonUtil.isNotEmpty(fenlei) || "null".equals(fenlei)) {
				return null;
			}
			if ("01".equals(fenlei)) {
				intent = setForward(slideInfo, "2", fenlei);
	
			} else if ("02".equals(fenlei)) {
				intent = setForward(slideInfo, "2", fenlei);

			} else if ("03".equals(fenlei)) {
				intent = setForward(slideInfo, "2", fenlei);
	
			} else if ("1101".equals(fenlei)) {
				intent = setForward(slideInfo, "2", fenlei);

			} else if ("1401".equals(fenlei)) {
				intent = setForward(slideInfo, "2", fenlei);

			} else if ("52".equals(fenlei)) {
				intent = setForward(slideInfo, "2", fenlei);

			} else if ("70".equals(fenlei)) {
				intent = setForward(slideInfo, "2", fenlei);

			} else if ("80".equals(fenlei)) {
				intent = setForward(slideInfo, "2", fenlei);

			} else if ("8888".equals(fenlei)
					&& !slideInfo.getContentid().equals("null")) {
				/*** 供需详情 ***/
				intent = new Intent(mActivity,SupplyDemandDetailActivity.class);
				intent.putExtra("type", "0");
				// The content id must be a decimal number to be parsed into the int pkid.
				intent.putExtra("pkid", Integer.parseInt(slideInfo.getContentid()));
			}
		}
		return intent;
	}

}
