/*
 * Shows one template, passed in as a serializable extra, as read-only text and returns it to the
 * caller when the use button is pressed. That button sets result code 1 with the template under
 * "template". Back finishes without a result, so the caller receives no data.
 */
package com.belretra.zqy.things.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.model.Template;
import com.belretra.zqy.things.utils.CommonUtil;

public class SupplyDemandTempDetailActivity extends BaseActivity implements View.OnClickListener{
	private static final int SUPPLY_DEMAND_TEMP_REQUEST = 102;
	private View mBackBtn;
	private TextView mTitle;
	private String type;//1:供应详情    2:需求
	private Template template;
	private EditText describeEt;
	private TextView templateTv;
	private Button submitBtn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.supply_demand_describe);
		initView();
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.supply_demand_submit://使用
			Intent intent = new Intent();
			intent.putExtra("template", template);
			setResult(1, intent);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}
	
	private void initView() {
		mBackBtn = findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setFocusable(true);
		mTitle.setFocusableInTouchMode(true);
		mTitle.setText("模板");
		
		describeEt = (EditText) findViewById(R.id.supply_demand_content);
		// Being unfocusable lets the template text be read but not edited.
		describeEt.setFocusable(false);
		templateTv = (TextView) findViewById(R.id.supply_demand_template);
		templateTv.setVisibility(View.GONE);
		submitBtn = (Button) findViewById(R.id.supply_demand_submit);
		submitBtn.setText("使用");
		submitBtn.setOnClickListener(this);
		Intent intent = getIntent();
		// The title and text keep their defaults when the intent, the template or its fields are
		// empty.
		if (CommonUtil.isNotEmpty(intent)) {
			type = intent.getStringExtra("type");
			template = (Template)intent.getSerializableExtra("template");
			if (CommonUtil.isNotEmpty(template)) {
				String title = template.getTitle();
				if (CommonUtil.isNotEmpty(title)) {
					mTitle.setText(title);
				}
				String content = template.getContent();
				if (CommonUtil.isNotEmpty(content)) {
					// Each "<br/>" in the content becomes a newline for display.
					describeEt.setText(content.replaceAll("<br/>", "\n"));
				}
			}
		}
	}
	

}
