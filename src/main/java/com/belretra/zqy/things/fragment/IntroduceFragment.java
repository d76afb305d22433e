/*
 * Shows the park introduction screen inside MainActivity. The text is first filled from the
 * "introduce" preference, and if the network is connected SynDataTask then fetches fresh text in
 * the background; on a non-empty reply it replaces the text and overwrites that preference. Each
 * tappable text goes through gotoWebView to open WebViewActivity with a server path and title. The
 * back button hands control to the host's onActionsButtonClick, and onPause cancels a fetch that
 * is still running.
 */
package com.belretra.zqy.things.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.net.HTTPUtil;
import com.belretra.zqy.things.net.manager.UserManager;
import com.belretra.zqy.things.ui.MainActivity;
import com.belretra.zqy.things.ui.WebViewActivity;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.PreferencesUtil;
import com.belretra.zqy.things.utils.ToastUtils;

public class IntroduceFragment extends Fragment {

	public static final String TAG = IntroduceFragment.class.getSimpleName();
	private TextView title,introduceView;
	private TextView one,two,three,four;
	private ImageButton back, next;

	/**
	 * Set in onCreate by casting getActivity(), so the fragment must sit in a MainActivity or that
	 * cast throws ClassCastException.
	 */
	private MainActivity mActivity;
	/**
	 * The one fetch this fragment starts, created only when the network check in onCreateView
	 * passes; cancelTask sets it back to null.
	 */
	private SynDataTask mSynDataTask;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mActivity == null) {
			mActivity = (MainActivity) getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.register_association, container,
				false);

		title = (TextView) view.findViewById(R.id.title);
		title.setText("掌上园区");
		
		introduceView = (TextView) view.findViewById(R.id.introduce1);
		introduceView.setOnClickListener(mClickListener);
		// Reads the text SynDataTask cached on an earlier successful fetch; an empty value keeps
		// whatever text the layout already holds.
		PreferencesUtil pre = new PreferencesUtil(mActivity);
		String introduce = pre.getString("introduce", "");
		if (CommonUtil.isNotEmpty(introduce)) {
			introduceView.setText(introduce);
		}

		view.findViewById(R.id.getall).setOnClickListener(mClickListener);
		
		back = (ImageButton) view.findViewById(R.id.back);
		next = (ImageButton) view.findViewById(R.id.next);
		// Only the back button is used on this screen, so the right-hand title button is removed
		// from layout.
		next.setVisibility(View.GONE);
		
		one = (TextView) view.findViewById(R.id.ruhuiliucheng);
		one.setOnClickListener(mClickListener);
		two = (TextView) view.findViewById(R.id.xiehuizhangcheng);
		two.setOnClickListener(mClickListener);
		three = (TextView) view.findViewById(R.id.xiehuijigou);
		three.setOnClickListener(mClickListener);
		four = (TextView) view.findViewById(R.id.lingdaoxinxi);
		four.setOnClickListener(mClickListener);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mActivity.onActionsButtonClick(null);
			}
		});

		back.setImageResource(R.drawable.home_title_left);
        // With no connection, only the cached text stays on screen; nothing in this class starts
        // the fetch again later, not even onResume.
        if (!HTTPUtil.isNetWorkConnected(mActivity)) {
        	ToastUtils.show(mActivity, "网络已断开，请检查网络…");
        }else{
        	mSynDataTask = new SynDataTask();
    		mSynDataTask.execute();
        }
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops a fetch still in progress when the screen leaves the foreground, so its result is
		// not applied after that.
		cancelTask();
	}

	private static final String INTRODUCE_SCHEME = "settings";
	private static final String INTRODUCE_AUTHORITY = "yuanqu";
	public static final Uri INTRODUCE_URI = new Uri.Builder().scheme(
			INTRODUCE_SCHEME).authority(INTRODUCE_AUTHORITY).build();
	/**
	 * One listener serves all the tappable texts and dispatches on the view id; introduce1 and
	 * getall open the same page.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.introduce1:
			case R.id.getall:
				gotoWebView("/zhenwuzj/mobile/xiehuiintro.jsp","掌上园区");
				break;

			case R.id.ruhuiliucheng:
				// 园区概览
				gotoWebView("/zhenwuzj/mobile/xiehuirule.jsp", "园区概览");
				break;
			case R.id.xiehuizhangcheng:
				// 园区配套
				gotoWebView("/zhenwuzj/mobile/xiehuiflow.jsp", "园区配套");
				break;
			case R.id.xiehuijigou:
				// 入园指南
				gotoWebView("/zhenwuzj/mobile/xiehuiorgan.jsp", "入园指南");

				break;
			case R.id.lingdaoxinxi:
				// 联系我们
				gotoWebView("/zhenwuzj/mobile/leaderinfo.jsp", "联系我们");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Passes the relative path under "url", the page title and type "1" as extras, then slides the
	 * new screen in from the left.
	 */
	private void gotoWebView(String extraUrl, String title) {
		Intent intent = new Intent(mActivity, WebViewActivity.class);
		intent.putExtra("url", extraUrl);
		intent.putExtra("title", title);
		intent.putExtra("type", "1");
		startActivity(intent);
		mActivity.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	/**
	 * Only a task in the RUNNING state is cancelled and dropped; a finished task keeps its
	 * reference.
	 */
	private void cancelTask() {
		if (mSynDataTask != null
				&& mSynDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSynDataTask.cancel(true);
			mSynDataTask = null;
		}
	}

	/**
	 * The response field is written in doInBackground and read in onPostExecute, and AsyncTask
	 * runs these in that order on the worker and UI threads.
	 */
	class SynDataTask extends AsyncTask<Void, Void, Void> {

		String response = null;

		@Override
		protected Void doInBackground(Void... args) {
			try {
				// Any exception leaves response null, which onPostExecute treats like an empty
				// reply.
				response = new UserManager().introductionInfo2Service();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// An empty reply changes nothing, so both the text already shown and the cache stay as
			// they were.
			if (CommonUtil.isNotEmpty(response)) {
				introduceView.setText(response);
				PreferencesUtil utils = new PreferencesUtil(mActivity);
				utils.putString("introduce", response);

			}
		}
	}


}
