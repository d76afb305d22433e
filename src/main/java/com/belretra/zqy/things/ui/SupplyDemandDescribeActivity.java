/*
 * Edits a supply or demand description and hands the text back to the caller as the "content"
 * extra with RESULT_OK. Edits outlive leaving the screen through a draft in preferences under
 * "supply_demand_describe": onPause writes the editor text there and onResume reads it back. A
 * template picked in SupplyDemandTempActivity is appended to the editor text and written to that
 * same draft, which the following onResume shows.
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
import com.belretra.zqy.things.utils.PreferencesUtil;

/**
 * 供应/需求描述编辑界面
 */
public class SupplyDemandDescribeActivity extends BaseActivity implements View.OnClickListener{

	private Button submitBtn;
	private PreferencesUtil mPreferences;
	private TextView mTitle;
	private View mBackBtn;
	private TextView templateTv;
	private Template template;
	private String type;
	/**
	 * Request code for the template picker, checked again in onActivityResult.
	 */
	private static final int SUPPLY_DEMAND_TEMP_REQUEST = 4;
	private String content;
	private EditText describeEt;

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
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.supply_demand_template:
			Intent intent = new Intent(this,SupplyDemandTempActivity.class);
			intent.putExtra("type", type);
			startActivityForResult(intent, SUPPLY_DEMAND_TEMP_REQUEST);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		case R.id.supply_demand_submit:
			Intent resultIntent = new Intent();
			// The text is returned as typed, with line breaks left as "\n" and not turned back
			// into "<br/>".
			resultIntent.putExtra("content", describeEt.getText().toString());
			setResult(RESULT_OK, resultIntent);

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
		type = getIntent().getStringExtra("type");
		// Type "1" titles the screen as supply and any other value as demand; the same type is
		// passed on to the template picker.
		if(type.equals("1")){
			mTitle.setText("供应描述");
		}else{
			mTitle.setText("需求描述");
		}
		content = getIntent().getStringExtra("content");
		mPreferences = new PreferencesUtil(this,PreferencesUtil.TYPE.MESSAGE);
		describeEt = (EditText)findViewById(R.id.supply_demand_content);
		
		templateTv = (TextView)findViewById(R.id.supply_demand_template);
		templateTv.setOnClickListener(this);
		
		submitBtn = (Button) findViewById(R.id.supply_demand_submit);
		submitBtn.setOnClickListener(this);
	}
	@Override
	protected void onPause() {
		// Saving here keeps edits when the template picker opens, so its result is appended to
		// this saved text.
		mPreferences.putString("supply_demand_describe", describeEt.getText().toString());
		super.onPause();
	}
	@Override
	protected void onResume() {
		//接收传过来的值
		String mContent;
		// A non-empty "content" extra fills the editor on the first resume only. Later resumes show
		// the stored draft, which holds the edits and any appended template.
		if(CommonUtil.isNotEmpty(content)){
			mContent = content;
			content = null;
		}else{
			mContent = mPreferences.getString("supply_demand_describe","");
		}
		// Passed or stored text may mark line breaks with "<br/>", shown here as real line breaks.
		describeEt.setText(mContent.replaceAll("<br/>", "\n"));
		
		super.onResume();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 from the template picker is handled; any other result leaves the
		// draft unchanged.
		if(resultCode == 1 && requestCode == SUPPLY_DEMAND_TEMP_REQUEST){
			if(CommonUtil.isNotEmpty(data)){
				//获取模板内容，追加到当前描述后存入偏好设置
				template = (Template) data.getSerializableExtra("template");
				if(CommonUtil.isNotEmpty(template)){
					String content = template.getContent();
					if(CommonUtil.isNotEmpty(content)){
						content = describeEt.getText().toString() + content;
						// The combined text goes to preferences, not the editor, because onResume
						// runs after this callback and fills the editor from that draft.
						mPreferences.putString("supply_demand_describe", content);
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
