/*
 * Shows one record, passed as string extras from the list screen, in read-only fields; company,
 * user name and name come from Constants.userInfo. Each field is made unfocusable so the form
 * cannot be edited, and the next button is hidden. The amount, purpose and term block appears only
 * when "tip" is "1", and the state codes 0, 1 and 2 are mapped to text labels.
 */
package com.belretra.zqy.things.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.utils.CommonUtil;

/**
 * 办理查询详情
 */
public class ApplyCheckDetailActivity extends BaseActivity {

	private ImageButton back;
	private TextView title;
	private TextView applyContent;
	private EditText applyJe;
	private EditText applyYt;
	private EditText applyQx;
	private EditText companyName;
	private EditText name;
	private EditText phone;
	private EditText applyTime;
	private EditText applyState;
	private EditText applyDetil;
	private Button next;
	private LinearLayout lyFinance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_check_detail);
		back = (ImageButton) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		next = (Button) findViewById(R.id.next);
		applyContent = (TextView) findViewById(R.id.apply_content);
		applyContent.setFocusable(false);
		applyJe = (EditText) findViewById(R.id.apply_je);
		applyJe.setFocusable(false);
		applyYt = (EditText) findViewById(R.id.apply_yt);
		applyYt.setFocusable(false);
		applyQx = (EditText) findViewById(R.id.apply_qx);
		applyQx.setFocusable(false);
		companyName = (EditText) findViewById(R.id.company_name);
		companyName.setFocusable(false);
		phone = (EditText) findViewById(R.id.phone);
		phone.setFocusable(false);
		name = (EditText) findViewById(R.id.name);
		name.setFocusable(false);
		lyFinance = (LinearLayout) findViewById(R.id.ly_finace);
		applyTime = (EditText) findViewById(R.id.apply_time);
		applyTime.setFocusable(false);
		applyDetil = (EditText) findViewById(R.id.details);
		applyDetil.setFocusable(false);
		applyState = (EditText) findViewById(R.id.apply_state);
		applyState.setFocusable(false);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		title.setText("办理查询");
		next.setVisibility(View.GONE);
		String myTitle = getIntent().getStringExtra("title");
		String myTime = getIntent().getStringExtra("time");
		String myState = getIntent().getStringExtra("state");
		String myRemark = getIntent().getStringExtra("remark");
		String myJe = getIntent().getStringExtra("je");
		String myQx = getIntent().getStringExtra("qx");
		String myYt = getIntent().getStringExtra("yt");
		String mytip = getIntent().getStringExtra("tip");
		// getStringExtra returns null for a missing extra, so "tip" must always be sent; any value
		// other than "1" hides the finance block.
		if (mytip.equals("1")) {
			lyFinance.setVisibility(View.VISIBLE);
			// An empty finance value leaves its field untouched rather than setting empty text.
			if (CommonUtil.isNotEmpty(myYt)) {
				applyYt.setText(myYt);
			}
			if (CommonUtil.isNotEmpty(myQx)) {
				applyQx.setText(myQx);
			}
			if (CommonUtil.isNotEmpty(myJe)) {
				applyJe.setText(myJe);
			}
		} else {
			lyFinance.setVisibility(View.GONE);
		}

		// Remark, title and time are set without checks, so a missing or empty value shows as
		// empty text.
		applyDetil.setText(myRemark);
		applyContent.setText(myTitle);
		companyName.setText(Constants.userInfo.getCompanyName());
		// The phone field is filled from getUserName(), not from a separate phone value.
		phone.setText(Constants.userInfo.getUserName());
		name.setText(Constants.userInfo.getName());
		applyTime.setText(myTime);
		// "state" must be present for the same reason as "tip"; a code other than 0, 1 or 2 leaves
		// the state field unchanged.
		if (myState.equals("0")) {
			applyState.setText("正在沟通");
		} else if (myState.equals("1")) {
			applyState.setText("订单关闭");
		} else if (myState.equals("2")) {
			applyState.setText("成功受理");
		}
	}

	// 监听返回按钮
	public void onBackPressed(View view) {
		finishActivity();
	}

	/**
	 * Closes with the right-slide animation, the reverse of the left-slide the list screen uses to
	 * open this one.
	 */
	private void finishActivity() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}


	
	private void gotoWebView(String url, String title) {
		String type = "1";
		Intent intent = new Intent(mActivity, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("type", type);
		startActivity(intent);
		mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
