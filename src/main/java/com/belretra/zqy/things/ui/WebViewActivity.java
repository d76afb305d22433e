/*
 * Shows a web page in a WebView with a back/forward/refresh toolbar and a JavaScript bridge for
 * dialing. onCreate reads the "type", "title" and "url" extras. It hides the toolbar when type is
 * set and turns a non-empty url into an address under PORTAL_URL. The page is first loaded by
 * onResume, which calls reload() on every resume. onPageStarted stores currentPageUrl, which the
 * NativeInterfaceNew bridge checks through isPortalPage before it dials. While resetHistory is
 * true, the first page to reach 100% progress clears the history; setUrl sets the flag again. For
 * one fixed title a right button is shown, and onRightButton sends the user to login or to a
 * registration step according to their join status.
 */
package com.belretra.zqy.things.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.fragment.WebViewFragment;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.StringUtil;

/**
 * WebView界面
 */
public class WebViewActivity extends BaseActivity {

	private static final String TAG = WebViewFragment.class.getSimpleName();

	/**
	 * Prefix for relative url extras, and the only host that isPortalPage accepts.
	 */
	private static final String PORTAL_URL = "http://portal.example";

	private WebView viewContentWebView;
	/**
	 * onPageStarted writes this on the UI thread and JSObject.call reads it, and WebView runs
	 * bridge methods on a background thread, hence volatile.
	 */
	private volatile String currentPageUrl;
	/**
	 * Address that reload() loads; when it is empty, nothing is loaded.
	 */
	private String url;
	private String type;
	/**
	 * Starts true so the history left by the first completed load is cleared and the back key
	 * cannot return past that page.
	 */
	private boolean resetHistory = true;
	private ImageButton webViewRetreat;
	private ImageButton webViewAdvance;
	private ImageButton webViewRefresh;
	/**
	 * Passed through StringUtil.dealNull before the equals checks below.
	 */
	private String mTitle;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.ToolBar);
		webViewRetreat = (ImageButton) findViewById(R.id.webview_retreat);
		webViewAdvance = (ImageButton) findViewById(R.id.webview_advance);
		webViewRefresh = (ImageButton) findViewById(R.id.webview_refresh);
		type = getIntent().getStringExtra("type");
		if (StringUtil.isNotEmpty(type)) {
			toolbar.setVisibility(View.GONE);
		} else {
			toolbar.setVisibility(View.VISIBLE);
		}

		TextView titleView = (TextView) findViewById(R.id.common_title);
		final ProgressBar viewContentProgress = (ProgressBar) findViewById(R.id.progress);
		viewContentWebView = (WebView) findViewById(R.id.webview);
		viewContentWebView.getSettings().setJavaScriptEnabled(true);
		viewContentWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning super's result keeps link clicks loading inside this WebView instead
				// of handing them to another app.
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Set at each navigation start, including redirects, so the bridge checks the page
				// now loading rather than the one that finished last.
				currentPageUrl = url;
				super.onPageStarted(view, url, favicon);
			}

		});
		viewContentWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				viewContentProgress.setProgress(newProgress);
				viewContentProgress.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
				// Clearing at 100% drops the entries from before this load; resetting the flag
				// keeps the history of later pages until setUrl sets it again.
				if (newProgress == 100 && resetHistory) {
					viewContentWebView.clearHistory();
					resetHistory = false;
				}
			}

		});
		// Long-press is consumed, so the WebView's default text-selection and context menu never
		// appear.
		viewContentWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		// Registered before the first load in onResume, so scripts on that page can reach it.
		viewContentWebView.addJavascriptInterface(new JSObject(), "NativeInterfaceNew");

		webViewRetreat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no earlier page only the icon changes; the activity stays open, unlike with
				// the back key.
				if (viewContentWebView.canGoBack()) {
					viewContentWebView.goBack();
				}else {
					webViewRetreat.setImageDrawable(getResources().getDrawable(R.drawable.webview_back));
				}
			}
		});
		webViewAdvance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				viewContentWebView.goForward();
			}
		});
		webViewRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				viewContentWebView.reload();
			}
		});
		mTitle = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		url = StringUtil.dealNull(url, "");
		mTitle = StringUtil.dealNull(mTitle, "");
		// A non-empty url is a path under the portal, so "/a.html" becomes PORTAL_URL +
		// "/xc/a.html".
		if (url.length() > 0 ){
			url = PORTAL_URL + "/xc" + url;
		}

		if (StringUtil.isNotEmpty(mTitle)) {
			titleView.setText(mTitle);
		}
		// For this title the right button is shown when there is no user info, or when isjoin is 1
		// or 2; a null isjoin counts as "0" here and the button is not shown.
		if (mTitle.equals("入会流程")) {
			if (CommonUtil.isNotEmpty(Constants.userInfo)){
				String isJoin = StringUtil.dealNull(Constants.userInfo.getIsjoin(), "0");
				if ((Integer.parseInt(isJoin) == 1) || (Integer.parseInt(isJoin) == 2)){
					findViewById(R.id.right_button).setVisibility(View.VISIBLE);
				}
			}else{
				findViewById(R.id.right_button).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads url on every resume, so returning to this screen restarts at url rather than at
		// the last page viewed.
		reload();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (CommonUtil.isNotEmpty(viewContentWebView)) {
			viewContentWebView.stopLoading();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		viewContentWebView.stopLoading();
	}

	/**
	 * Stores the address without loading it and without adding the PORTAL_URL prefix. The next
	 * reload(), such as from onResume, loads it, and resetHistory makes that load clear the
	 * history.
	 */
	public void setUrl(String url) {
		this.url = url;
		if (viewContentWebView != null) {
			viewContentWebView.stopLoading();
		}
		resetHistory = true;
	}

	public void reload() {
		if (!TextUtils.isEmpty(url)) {
			viewContentWebView.loadUrl(url);
		}
	}

	/**
	 * Back walks the WebView history first and closes the activity only when none is left; the
	 * back key is always reported as handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (viewContentWebView.canGoBack()) {
				viewContentWebView.goBack();
			} else {
				onBackPressed(null);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Closes the screen with a slide-right transition; the back key uses this when the WebView
	 * cannot go back.
	 */
	public void onBackPressed(View v) {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Acts only for the fixed title. With no user info, a dialog offers going to HomePageActivity
	 * with FLAG_ACTIVITY_CLEAR_TOP and finishing this screen. Otherwise isjoin 1 or 5 opens
	 * RegisterFourActivity and 2 opens RegisterFiveActivity, both with isHome "1". Other values do
	 * nothing, and a null isjoin counts as "1" here.
	 */
	public void onRightButton(View v) {

		if (mTitle.equals("入会流程")) {
			if (CommonUtil.isEmpty(Constants.userInfo)) {
				new AlertDialog.Builder(mActivity).setTitle(getString(R.string.app_name)).setMessage("检测到您还未登录,请先登录")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.setClass(mContext, HomePageActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
								overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			} else {
				int isJoin = Integer.parseInt(StringUtil.dealNull(Constants.userInfo.getIsjoin(), "1"));
				if (isJoin == 1 || isJoin == 5){
					Intent intent = new Intent(mActivity, RegisterFourActivity.class);
					intent.putExtra("isHome","1");
					startActivity(intent);
					mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else if (isJoin == 2){
					Intent intent = new Intent(mActivity, RegisterFiveActivity.class);
					intent.putExtra("isHome","1");
					startActivity(intent);
					mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		}
	}


	/**
	 * True only for http or https pages whose host matches PORTAL_URL's host, ignoring case, so an
	 * upper-case scheme or host still matches. A file: URL has no host and fails, and empty input
	 * fails.
	 */
	private static boolean isPortalPage(String pageUrl) {
		if (TextUtils.isEmpty(pageUrl)) {
			return false;
		}
		Uri page = Uri.parse(pageUrl);
		String scheme = page.getScheme();
		String host = page.getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(PORTAL_URL).getHost())
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
	}

	class JSObject {
		@JavascriptInterface
		public void call(String phone){
			Log.i(TAG, "phone ===== "+phone);
			if (StringUtil.isNotEmpty(phone) && isPortalPage(currentPageUrl)) {
				CommonUtil.callPhone(phone, mContext);
			}
		}
	}
}
