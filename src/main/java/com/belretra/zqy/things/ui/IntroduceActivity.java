/*
 * Introduction screen that at once shows the introduction text cached in preferences, then, when a
 * network is available, fetches fresh text in a background task that both displays and caches it.
 * Tapping the introduction, the "get all" button or any of four topic rows opens WebViewActivity
 * with a server page path and a title. onPause cancels the fetch if it is still running, so a late
 * result does not reach the view once the screen is left.
 */
package com.belretra.zqy.things.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.fragment.IntroduceFragment;
import com.belretra.zqy.things.net.HTTPUtil;
import com.belretra.zqy.things.net.manager.UserManager;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.PreferencesUtil;
import com.belretra.zqy.things.utils.ToastUtils;

public class IntroduceActivity extends BaseActivity {
	public static final String TAG = IntroduceFragment.class.getSimpleName();
	private TextView title;
	private TextView one;
	private TextView two;
	private TextView three;
	private TextView four;
	private TextView five;
	private ImageButton next;
	private ImageButton back;
	private static final String INTRODUCE_SCHEME = "settings";
	private static final String INTRODUCE_AUTHORITY = "introduce";
	public static final Uri INTRODUCE_URI = new Uri.Builder()
			.scheme(INTRODUCE_SCHEME).authority(INTRODUCE_AUTHORITY).build();
	private TextView introduceView;
	/**
	 * Holds the fetch so cancelTask can stop it; it stays null when there is no network and is
	 * reset to null after cancellation.
	 */
	private SynDataTask mSynDataTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_association);
		title = (TextView) findViewById(R.id.title);
		title.setText("掌上园区");
		introduceView = (TextView) findViewById(R.id.introduce1);
		introduceView.setOnClickListener(mClickListener);
		PreferencesUtil utils = new PreferencesUtil(this);
		// The "introduce" key is written by SynDataTask.onPostExecute, so this shows the text from
		// the last successful fetch until a new one arrives.
		String introduce = utils.getString("introduce","");
		if(CommonUtil.isNotEmpty(introduce)){
			introduceView.setText(introduce);
		}
		TextView allBtn = (TextView) findViewById(R.id.getall);
		allBtn.setOnClickListener(mClickListener);
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		next = (ImageButton) findViewById(R.id.next);
		next.setVisibility(View.GONE);
		one = (TextView) findViewById(R.id.ruhuiliucheng);
		one.setOnClickListener(mClickListener);
		two = (TextView) findViewById(R.id.xiehuizhangcheng);
		two.setOnClickListener(mClickListener);
		three = (TextView) findViewById(R.id.xiehuijigou);
		three.setOnClickListener(mClickListener);
		four = (TextView) findViewById(R.id.lingdaoxinxi);
		four.setOnClickListener(mClickListener);
		back.setImageResource(R.drawable.register_back_button);
		// With no network only a toast appears and the cached text stays; mSynDataTask is then
		// never created, so cancelTask has nothing to stop.
		if (!HTTPUtil.isNetWorkConnected(this)) {
			ToastUtils.show(this, "网络已断开，请检查网络…");
		} else {
			mSynDataTask = new SynDataTask();
			mSynDataTask.execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		cancelTask();
	}

	/**
	 * Maps each clickable view to a server page path and a title for gotoWebView. The last case
	 * has no break and falls into default, which only breaks.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.getall:
			case R.id.introduce1:
				gotoWebView("/zhenwuzj/mobile/xiehuiintro.jsp", "掌上园区");
				break;
			case R.id.ruhuiliucheng:
				gotoWebView("/zhenwuzj/mobile/xiehuirule.jsp", "园区概览");
				break;
			case R.id.xiehuizhangcheng:
				gotoWebView("/zhenwuzj/mobile/xiehuiflow.jsp", "园区配套");
				break;
			case R.id.xiehuijigou:
				gotoWebView("/zhenwuzj/mobile/xiehuiorgan.jsp", "入园指南");
				break;
			case R.id.lingdaoxinxi:
				gotoWebView("/zhenwuzj/mobile/leaderinfo.jsp", "联系我们");
			default:
				break;
			}
		}
	};

	private void gotoWebView(String url, String title) {
		// Each page opened from here gets the extras "url", "title" and a type of "1"; the url is
		// a relative path, not a full address.
		String type = "1";
		Intent intent = new Intent(IntroduceActivity.this, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("type", type);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Only a RUNNING task is cancelled. cancel(true) may interrupt the worker thread, and a
	 * cancelled AsyncTask calls onCancelled instead of onPostExecute, so neither the view nor the
	 * cache is updated.
	 */
	private void cancelTask() {
		if (mSynDataTask != null
				&& mSynDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSynDataTask.cancel(true);
			mSynDataTask = null;
		}
	}

	class SynDataTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Stays null if the request throws, because the exception is only printed, and
		 * onPostExecute then skips the update.
		 */
		String response = null;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				UserManager userManager = new UserManager();
				// Runs on the background thread; the view is touched only later, in onPostExecute
				// on the UI thread.
				response = userManager.introductionInfo2Service();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A null or empty response leaves both the shown text and the cached value unchanged.
			if (CommonUtil.isNotEmpty(response)) {
				introduceView.setText(response);
				PreferencesUtil utils = new PreferencesUtil(IntroduceActivity.this);
				utils.putString("introduce", response);
			}
		}
	}
}
