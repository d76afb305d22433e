/*
 * Shows a sign-up form for one event and sends it to the server. The caller passes the event id,
 * name and dates as extras. Company, name and phone are filled in from Constants.userInfo, and the
 * position is matched against a list of options read from the local database. Pressing apply runs
 * verifyData, which checks the fields and copies them into mActionApplyInfo. After the user
 * confirms, ApplyActionTask submits that object, and on success the activity returns RESULT_OK and
 * finishes.
 */
package com.belretra.zqy.things.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.db.CityDBManagerNew;
import com.belretra.zqy.things.model.ActionApplyInfo;
import com.belretra.zqy.things.net.manager.ActionManager;
import com.belretra.zqy.things.net.model.NetResponse;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.StringUtil;
import com.belretra.zqy.things.utils.ToastUtils;
import com.belretra.zqy.things.view.MyListItem;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 活动报名
 */
public class CenterActionApplyActivity extends BaseActivity implements View.OnClickListener {

	private String pageName = "活动申请";
	
	private TextView mPositionSelect;
	private EditText mCompanyEdt;
	private EditText mPersonEdt;
	private EditText mPhoneEdt;
	private EditText mCarNoEdt;
	private EditText mPersonNoEdt;
	private EditText mRemarkEdt;
	private View mApplyBtn;
	private TextView mTitle;
	private View mBackBtn;
	/**
	 * Dialog id shared by showDialog and onCreateDialog.
	 */
	final int List_DIALOG1 = 1;
	private CityDBManagerNew cityDB;
	private ActionManager mActionManager;
	
	/**
	 * Filled only by a successful verifyData and read by ApplyActionTask, so verification must
	 * come before applyAction.
	 */
	private ActionApplyInfo mActionApplyInfo;
	
	private ApplyActionTask mApplyActionTask;
	private String mPkId;
	private String mActionName;
	/**
	 * mCodeName and mCode hold the chosen position's name and code, set by the prefill or by the
	 * dialog.
	 */
	private String mCodeName;
	private String mCode;
	private List<MyListItem> mData;
	private String mFdate;
	private String mDdate;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.center_action_apply);
		// initData must run first because initView reads mData.
		initData();
		initView();
	}

	private void initData(){
		cityDB = new CityDBManagerNew(mContext);
		mActionManager = new ActionManager();
		mActionApplyInfo = new ActionApplyInfo();
		// Position options used both for the prefill and for the selection dialog.
		mData  = cityDB.queryBaseDataByTypeAndCode("zw", "");
		// Missing extras give null; verifyData later replaces a null name or date with "", but
		// mPkId is sent as is.
		Intent it = getIntent();
		mPkId = it.getStringExtra("extra_pkid");
		mActionName = it.getStringExtra("extra_action_name");
		mFdate = it.getStringExtra("extra_fdate");
		mDdate = it.getStringExtra("extra_ddate");
	}
	
	private void initView() {
		mBackBtn = findViewById(R.id.back_btn);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("我要报名");
		mCompanyEdt = (EditText) findViewById(R.id.ed_company);
		mPersonEdt = (EditText) findViewById(R.id.ed_person);
		mPositionSelect = (TextView) findViewById(R.id.ed_position);
		mPhoneEdt = (EditText) findViewById(R.id.ed_phone);
		mPersonNoEdt = (EditText) findViewById(R.id.ed_person_no);
		mCarNoEdt = (EditText) findViewById(R.id.ed_car_no);
		mRemarkEdt = (EditText) findViewById(R.id.ed_remark);
		mApplyBtn = findViewById(R.id.btn_apply);
		mBackBtn.setOnClickListener(this);
		mApplyBtn.setOnClickListener(this);
		mPositionSelect.setOnClickListener(this);		
		if (CommonUtil.isNotEmpty(Constants.userInfo)) {
			String company = Constants.userInfo.getCompanyName();
			mCompanyEdt.setText(StringUtil.dealNull(company, ""));
			
			String userName = Constants.userInfo.getName();
			mPersonEdt.setText(StringUtil.dealNull(userName, ""));
			
			// The phone field is filled from the user name.
			String phone = Constants.userInfo.getUserName();
			mPhoneEdt.setText(StringUtil.dealNull(phone, ""));
			
			
			String post = Constants.userInfo.getPost();
			if(CommonUtil.isNotEmpty(mData)){
				for (int i = 0; i < mData.size(); i++) {
					MyListItem item = mData.get(i);
					// When several options match the user's post code, the last one wins.
					if(item.getCode().equals(post)){
						Log.i(TAG, "post ==== "+post + "name ==== "+item.getName());
						String name = item.getName();
						mPositionSelect.setText(StringUtil.dealNull(name, ""));
						mCode = item.getCode();
						mCodeName = item.getName();
					}
				}
			}
		}
		// Defaults the number of attendees to 1.
		mPersonNoEdt.setText("1");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ed_position:
			showDialog(List_DIALOG1);
			break;
		case R.id.btn_apply:
			if(verifyData()){
				// The request is sent only when the confirm button is pressed; cancelling does
				// nothing.
				new AlertDialog.Builder(mActivity)
				.setTitle(R.string.app_name)
				.setMessage("提交后不可修改, 确定提交?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						applyAction();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    }
				})
				.show();
			}
			break;
		case R.id.back_btn:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}
	
	private void applyAction(){
		// A new task is created only when isRunning reports false for the previous one.
		if(!isRunning(mApplyActionTask)){
			mApplyActionTask = new ApplyActionTask();
			mApplyActionTask.execute();
		}
	}
	
	private class ApplyActionTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Kept as a field so that onPostExecute can read what doInBackground received.
		 */
		NetResponse response = null;
		@Override
		protected Void doInBackground(Void... params) {
			try {
				response = mActionManager.actionApply(mActionApplyInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (null == response || !response.isSuccess()) {
				// The server's cause is shown if there is one, otherwise a default failure text,
				// and the form stays open.
				String cause = StringUtil.dealNull(null == response ? null : response.getCause(), "报名失败");
				ToastUtils.show(mActivity,cause);
			}else if(response.isSuccess()){
				// errorType 0 shows a pending-review message and -1 a success message; any other
				// value shows none, but the activity still finishes.
				int status = response.getErrorType();
				if(status == 0){
					ToastUtils.show(mActivity,"提交成功，请等待审核");
				}else if(status == -1){
					ToastUtils.show(mActivity,"恭喜您, 活动报名成功");
				}
				Intent intent = new Intent(); 
				setResult(RESULT_OK, intent); 
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case List_DIALOG1:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("您的职位");
			List<MyListItem> list = mData;
			int size = list.size();
			// arr and codes are filled in parallel by index, so the tapped index picks both the
			// name and the code.
			final String[] arr = new String[size];
			final String[] codes = new String[size];
			for (int i = 0; i < size; i++) {
				MyListItem item = list.get(i);
				arr[i] = item.getName();
				codes[i] = item.getCode();
			}
			
			builder.setItems(arr, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mPositionSelect.setText(arr[which]);
					mCode = codes[which];
					mCodeName = arr[which];
				}
			});
			dialog = builder.create();
			break;
		}
		return dialog;
	}
	
	/**
	 * 验证录入数据
	 * 如果验证通过,返回true
	 */
	private boolean verifyData() {
		String companyNameStr = mCompanyEdt.getText().toString();
		if (StringUtil.isEmpty(companyNameStr) || companyNameStr.length() < 2) {
			ToastUtils.show(mActivity,"请输入单位名称并保证大于5个字符");
			return false;
		}
		String personName = mPersonEdt.getText().toString();
		if (StringUtil.isEmpty(personName) || personName.length() < 2) {
			ToastUtils.show(mActivity,"请输入报名人并保证大于2个字符");
			return false;
		}
		String position = mPositionSelect.getText().toString();
		if (StringUtil.isEmpty(position)) {
			ToastUtils.show(mActivity,"请选择职位");
			return false;
		}
		String phone = mPhoneEdt.getText().toString();
		if (StringUtil.isEmpty(phone)) {
			ToastUtils.show(mActivity,"请输入联系电话");
			return false;
		}
		String personNoStr = mPersonNoEdt.getText().toString();
		if (StringUtil.isEmpty(personNoStr)) {
			ToastUtils.show(mActivity,"请输入报名人数");
			return false;
		} else {
			int personNo = Integer.valueOf(personNoStr);
			// Example: 0 and 1001 are rejected, while 1 and 1000 pass.
			if(personNo > 0 && personNo<=1000){
				
			} else {
				ToastUtils.show(mActivity,"报名人数只允许1-1000范围内");
				return false;
			}
		}
		String carNoStr = mCarNoEdt.getText().toString();
		// The parking count is optional; an empty field sends 0.
		int carNo = 0;
		if(StringUtil.isNotEmpty(carNoStr)){
			 carNo = Integer.valueOf(carNoStr);
			if(carNo<= 1000){
			} else {
				ToastUtils.show(mActivity,"预留车位数只允许0-1000范围内");
				return false;
			}
		}
		
		// Once every check passes, the form values are copied into the request object.
		mActionApplyInfo.setActionId(mPkId);
		mActionApplyInfo.setActionName(StringUtil.dealNull(mActionName, ""));
		mActionApplyInfo.setCompanyName(companyNameStr);
		mActionApplyInfo.setName(personName);
		mActionApplyInfo.setRemark(mRemarkEdt.getText().toString());
		mActionApplyInfo.setCount(Integer.valueOf(personNoStr));
		mActionApplyInfo.setCarcount(carNo);
		mActionApplyInfo.setfDate(StringUtil.dealNull(mFdate, ""));
		mActionApplyInfo.setdDate(StringUtil.dealNull(mDdate, ""));
		mActionApplyInfo.setCode(mCode);
		mActionApplyInfo.setCodeName(mCodeName);
		mActionApplyInfo.setPhone(phone);
		Log.i(TAG, "mActionApplyInfo ===== "+mActionApplyInfo);
		
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}
	
}
