/*
 * Lets the user pick or type a contact phone number and returns it to the caller as the "phone"
 * extra with RESULT_OK. Past numbers are kept in one preference string per user id, joined with
 * "/" and newest first. initView splits that string, lists at most five entries, and copies a
 * tapped row into the edit box. On submit the number is checked, prepended to the stored history
 * unless it matches a listed entry, and the screen finishes.
 */
package com.belretra.zqy.things.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.PreferencesUtil;
import com.belretra.zqy.things.utils.StringUtil;
import com.belretra.zqy.things.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HistoryPhoneActivity extends BaseActivity implements
		View.OnClickListener {
	private View mBackBtn;
	private TextView mTitle;
	private ListView mListView;
	private TextView submit;
	private EditText phoneEt;
	private String pageName = "联系号码";
	private PreferencesUtil mPreferences;
	/**
	 * Starts as five nulls, and initView replaces it with the split history when one exists, so
	 * its length runs from 0 to 5.
	 */
	private String[] phones = new String[5];
	/**
	 * Raw "/"-joined history read once in initView; submit prepends the new number to the value
	 * read here.
	 */
	private String historyPhone = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.supply_demand_phone);
		initView();

	}

	private void initView() {
		mBackBtn = this.findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mListView = (ListView) findViewById(R.id.history_phone);
		submit = (TextView) findViewById(R.id.submit);
		submit.setEnabled(true);
		submit.setVisibility(View.VISIBLE);
		submit.setOnClickListener(this);
		submit.setTextColor(Color.RED);
		mPreferences = new PreferencesUtil(mActivity, PreferencesUtil.TYPE.MESSAGE);
		historyPhone = mPreferences.getString(Constants.userInfo.getUserId(),
				"");
		if (CommonUtil.isNotEmpty(historyPhone)) {
			String mPhones[] = historyPhone.split("/");
			// A history of up to five entries is used as is, and a longer one keeps only the first
			// five, the newest; for example, 7 stored numbers show the first 5.
			if (mPhones.length < 6) {
				phones = mPhones;
			} else {
				System.arraycopy(mPhones, 0, phones, 0, 5);
			}
			// split returns an empty array when the stored text holds only "/" characters, so the
			// adapter is set only when there is something to list.
			if (phones.length > 0) {
				ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this,
						R.layout.supply_demand_phone_item,
						R.id.supply_demand_phone_name, phones);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
		}
		phoneEt = (EditText) findViewById(R.id.contants_phone);
		mTitle.setText("联系电话");
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The bounds check keeps a tap from indexing past the end of phones.
				if (position >= 0 && position < phones.length) {
					phoneEt.setText(phones[position]);
				}

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back_btn:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;

		case R.id.submit:
			String phone = phoneEt.getText().toString();
			if (CommonUtil.isEmpty(phone)) {
				ToastUtils.show(this, "电话号码不能为空！");
			} else {
				// Accepts either exactly 11 digits, such as "13800000000", or a "+" followed by
				// three or more digits. matches() requires the whole text to fit, so spaces or
				// dashes are rejected.
				Pattern pattern = Pattern.compile("(\\d{11})|(\\+\\d{3,})");
				Matcher matcher = pattern.matcher(phone);
				if (!matcher.matches() || StringUtil.isEmptyAfterTrim(phone)) {
					ToastUtils.show(this, "输入的手机号码有误！");
				} else {
					// A number equal to any listed entry leaves storage unchanged. Otherwise the
					// last iteration stores it in front of the old history: number N with history
					// "A/B" becomes "N/A/B". With no history, phones holds five nulls, so equals
					// never matches and N alone is stored.
					for (int i = 0; i < phones.length; i++) {
						if (phone.equals(phones[i])) {
							break;
						}
						if (i == phones.length - 1) {
							if (CommonUtil.isNotEmpty(historyPhone)) {
								phone = phone + "/" + historyPhone;
							} else {
								historyPhone = phone;
							}
							mPreferences.putString(
									Constants.userInfo.getUserId(), phone);
							break;
						}
					}
					// The typed text is returned whether or not it was newly saved.
					Intent intent = new Intent();
					intent.putExtra("phone", phoneEt.getText().toString());
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		// The page start is recorded before super.onResume, and the page end before super.onPause,
		// which pairs Umeng page tracking with the visible lifecycle.
		MobclickAgent.onPageStart(pageName); // 统计页面
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(pageName); // 保证 onPageEnd 在onPause 之前调用
		super.onPause();
	}
}
