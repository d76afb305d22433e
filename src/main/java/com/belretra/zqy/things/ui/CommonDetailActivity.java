/*
 * Shows one item as a web page, with optional call and apply or sign-up buttons. getIntentData
 * runs first and fills the fields either straight from extras or, when an item object is stored
 * under the key named by "module", from that object through setItem. The view setup then reads
 * those fields: phone decides the call button, isSignUp or foot decides the apply button, and url
 * decides what is loaded. On apply, a sign-up opens CenterActionApplyActivity with the activity's
 * id, name and dates. Otherwise FinanceServiceApplyActivity gets a copy of all incoming extras
 * plus fenlei.
 */
package com.belretra.zqy.things.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.model.ActionInfo;
import com.belretra.zqy.things.model.AssistantInfo;
import com.belretra.zqy.things.model.BusinessBulletin;
import com.belretra.zqy.things.model.BusinessPoject;
import com.belretra.zqy.things.model.DynamicInfo;
import com.belretra.zqy.things.model.FinancingInfo;
import com.belretra.zqy.things.model.SlideInfo;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.StringUtil;

import java.io.Serializable;

/**
 * 通用详情页: 列表条目 (extra "module" 及同名的条目对象) 或推送 (url/title/pkid/phone/foot/fenlei)
 * 的网页内容, 底部按条目提供电话咨询、申请办理或活动报名.
 */
public class CommonDetailActivity extends BaseActivity implements View.OnClickListener {

	/** 与 WebViewActivity 相同: 相对地址放在门户的 /xc 下 */
	private static final String PORTAL_URL = "http://portal.example";

	/**
	 * Kept as an empty string rather than null when absent, so it can serve as an extra key and be
	 * compared in onClick.
	 */
	private String module;
	private String title;
	private String url;
	private String phone;
	private String pkid;
	private String foot;
	private String button;
	private String fenlei;
	private ActionInfo mActionInfo;
	/** 活动 (分类 52) 未报名时底部按钮为报名 */
	private boolean isSignUp;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_detail);
		// Must run before the views are set up, since title, phone, foot and isSignUp all come
		// from it.
		getIntentData();

		findViewById(R.id.back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(StringUtil.dealNull(title, ""));
		TextView phoneBtn = (TextView) findViewById(R.id.detail_phone);
		TextView applyBtn = (TextView) findViewById(R.id.detail_apply);
		phoneBtn.setOnClickListener(this);
		applyBtn.setOnClickListener(this);
		// The call button is hidden when phone is null or empty.
		phoneBtn.setVisibility(StringUtil.isNotEmpty(phone) ? View.VISIBLE : View.GONE);
		// Sign-up takes priority: an activity that is not yet signed up shows 我要报名 whatever foot
		// holds.
		if (isSignUp) {
			applyBtn.setText("我要报名");
		} else if ("1".equals(foot)) {
			// The label comes from the item's button field, with 申请办理 as the fallback value.
			applyBtn.setText(StringUtil.dealNull(button, "申请办理"));
		} else {
			applyBtn.setVisibility(View.GONE);
		}

		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		url = StringUtil.dealNull(url, "");
		// Nothing is loaded when url is null or empty.
		if (url.length() > 0) {
			// For example, url "/news/1.html" loads PORTAL_URL + "/xc/news/1.html", while anything
			// starting with "http", https included, is used as is.
			webView.loadUrl(url.startsWith("http") ? url : PORTAL_URL + "/xc" + url);
		}
	}

	private void getIntentData() {
		Intent intent = getIntent();
		module = StringUtil.dealNull(intent.getStringExtra("module"), "");
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		phone = intent.getStringExtra("phone");
		pkid = intent.getStringExtra("pkid");
		foot = intent.getStringExtra("foot");
		fenlei = intent.getStringExtra("fenlei");
		String isapply = intent.getStringExtra("isapply");

		// When no object is stored under the module key, item is null and none of the branches
		// below match. The plain extras read above then stay in effect.
		Serializable item = intent.getSerializableExtra(module);
		if (item instanceof DynamicInfo) {// policyHall, notice_dynamic
			DynamicInfo info = (DynamicInfo) item;
			setItem(info.getTitle(), info.getUrl(), info.getPhone(), info.getServerId(), info.getFoot(), info.getButton());
		} else if (item instanceof FinancingInfo) {
			FinancingInfo info = (FinancingInfo) item;
			setItem(info.getTitle(), info.getUrl(), info.getPhone(), info.getServerId(), info.getFoot(), info.getButton());
		} else if (item instanceof AssistantInfo) {
			AssistantInfo info = (AssistantInfo) item;
			setItem(info.getTitle(), info.getUrl(), info.getPhone(), info.getServerId(), info.getFoot(), info.getButton());
		} else if (item instanceof BusinessBulletin) {
			BusinessBulletin info = (BusinessBulletin) item;
			// Appending "" turns getPkid's value into the String that setItem takes.
			setItem(info.getTitle(), info.getUrl(), info.getPhone(), info.getPkid() + "", info.getFoot(), info.getButton());
		} else if (item instanceof BusinessPoject) {
			BusinessPoject info = (BusinessPoject) item;
			// phone and foot are passed as null, so the call button is hidden and the apply button
			// shows only if isSignUp holds.
			setItem(info.getTitle(), info.getUrl(), null, info.getPkid() + "", null, null);
		} else if (item instanceof ActionInfo) {
			mActionInfo = (ActionInfo) item;
			setItem(mActionInfo.getTitle(), mActionInfo.getUrl(), mActionInfo.getPhone(), mActionInfo.getPkId(), null, null);
			// The item's own flag replaces the isapply extra, and fenlei is forced to "52", so an
			// ActionInfo always goes through the sign-up check.
			isapply = mActionInfo.getIsapply() + "";
			fenlei = "52";
		} else if (item instanceof SlideInfo) {
			// 轮播图: isRemote "1" 为网页, "2" 为本地内容 (按 fenlei 办理)
			SlideInfo info = (SlideInfo) item;
			// foot becomes "1" only when the isRemote extra is "2", so the apply button shows for
			// local slides and not for web ones.
			setItem(info.getTitle(), info.getForwardurl(), null, info.getContentid(), "2".equals(intent.getStringExtra("isRemote")) ? "1" : null, null);
		}
		// For example, fenlei "52" with isapply "0" or null gives true, while isapply "1" gives
		// false, as does any other fenlei.
		isSignUp = "52".equals(fenlei) && !"1".equals(isapply);
	}

	/**
	 * The title extra wins over the item's title. Every other field is overwritten, even with
	 * null, so extras such as phone or foot are discarded once an item is found.
	 */
	private void setItem(String itemTitle, String itemUrl, String itemPhone, String itemPkid, String itemFoot, String itemButton) {
		if (StringUtil.isEmpty(title)) {
			title = itemTitle;
		}
		url = itemUrl;
		phone = itemPhone;
		pkid = itemPkid;
		foot = itemFoot;
		button = itemButton;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.detail_phone:
			CommonUtil.callPhone(phone, mContext);
			break;
		case R.id.detail_apply:
			Intent intent;
			if (isSignUp) {
				intent = new Intent(mActivity, CenterActionApplyActivity.class);
				// Dates are added only when the page came from an ActionInfo; a sign-up reached
				// from extras alone sends just pkid and title.
				intent.putExtra("extra_pkid", pkid);
				intent.putExtra("extra_action_name", title);
				if (mActionInfo != null) {
					intent.putExtra("extra_fdate", mActionInfo.getStartTime());
					intent.putExtra("extra_ddate", mActionInfo.getEndTime());
				}
			} else {
				// 办理页按 module 读同名条目; 推送和轮播图没有条目, 走 "slide" 分支从 extras 读取
				intent = new Intent(mActivity, FinanceServiceApplyActivity.class);
				// Copies every extra of the incoming intent, including the item object under the
				// module key. fenlei is then overwritten with the value worked out here.
				intent.putExtras(getIntent());
				intent.putExtra("fenlei", fenlei);
				if (module.length() == 0 || module.equals("slide")) {
					intent.putExtra("module", "slide");
					intent.putExtra("title", title);
					intent.putExtra("pkid", pkid);
					intent.putExtra("phone", phone);
					intent.putExtra("button", button);
				}
			}
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
}
