/*
 * Shows a URL in a WebView inside MainActivity, with the toolbar hidden and the title button
 * opening MainActivity's side menu. The url can be set before or after the view exists.
 * onCreateView loads any url that is already pending, and later setUrl calls stop the current load
 * and load the new address.
 */
package com.belretra.zqy.things.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import cn.doright.xiac.R;

import com.belretra.zqy.things.ui.MainActivity;

/**
 * MainActivity 内的网页内容, WebViewActivity 是它的界面版本
 */
public class WebViewFragment extends Fragment {

	public static final String TAG = WebViewFragment.class.getSimpleName();

	private WebView viewContentWebView;
	private String url;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.webview, container, false);
		// Hides the layout's toolbar, leaving the title button as the only navigation control.
		view.findViewById(R.id.ToolBar).setVisibility(View.GONE);
		// The title-bar button opens the side menu here, as in the other MainActivity pages.
		ImageButton back = (ImageButton) view.findViewById(R.id.back);
		back.setImageResource(R.drawable.home_title_left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).onActionsButtonClick(v);
			}
		});
		viewContentWebView = (WebView) view.findViewById(R.id.webview);
		viewContentWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps clicked links loading inside this WebView instead of handing
		// them to an outside browser.
		viewContentWebView.setWebViewClient(new WebViewClient());
		reload();
		return view;
	}

	/**
	 * Loads at once when the view exists, since MainActivity only shows an added fragment again.
	 */
	public void setUrl(String url) {
		this.url = url;
		if (viewContentWebView != null) {
			viewContentWebView.stopLoading();
			reload();
		}
	}

	/**
	 * Ignores a null or empty url. It uses viewContentWebView directly, so it may only be called
	 * after onCreateView has run.
	 */
	public void reload() {
		if (!TextUtils.isEmpty(url)) {
			viewContentWebView.loadUrl(url);
		}
	}
}
