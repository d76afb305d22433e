/*
 * Shows an application form for one content item and submits it to the server. onCreate looks up
 * the views and prefills contact data from Constants.userInfo in initView, then getIntentData
 * reads the module extra to pick which model object supplies the item's id, title, phone, heading
 * and type code. For the financeService module the form also has loan purpose, amount and term
 * rows whose choices come from CityDBManagerNew lists loaded in onResume. financeApply validates,
 * copies the form into the shared info object, and CommonServiceApplyTask sends it through
 * AcceptedManager.acceptedSave behind a progress dialog, opening ApplySuccessActivity on success.
 */
package com.belretra.zqy.things.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.db.CityDBManagerNew;
import com.belretra.zqy.things.model.AcceptedInfo;
import com.belretra.zqy.things.model.AssistantInfo;
import com.belretra.zqy.things.model.BusinessBulletin;
import com.belretra.zqy.things.model.DynamicInfo;
import com.belretra.zqy.things.model.FinancingInfo;
import com.belretra.zqy.things.model.PolicieInfo;
import com.belretra.zqy.things.model.UserInfo;
import com.belretra.zqy.things.net.HTTPUtil;
import com.belretra.zqy.things.net.manager.AcceptedManager;
import com.belretra.zqy.things.net.model.NetResponse;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.ImeUtil;
import com.belretra.zqy.things.utils.StringUtil;
import com.belretra.zqy.things.utils.ToastUtils;
import com.belretra.zqy.things.widget.CommonDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FinanceServiceApplyActivity extends BaseActivity implements View.OnClickListener {

		
		
		private String  contentId ;   //信息的流水号
		private String  contentTitle ;//标题
		/**
		 * Phone number of the content item taken from the intent data; onPostExecute forwards it
		 * to ApplySuccessActivity, and it is separate from the contact phone the user types.
		 */
		private String  phone ;       //电话
		
		private FinancingInfo mFinancingInfo;//// 普惠金融
		private PolicieInfo mPolicieInfo;//// 政策大厅
		private AssistantInfo mAssistantInfo; //// 企业助手
		private BusinessBulletin mBusinessBulletin;//// 创业项目
		private DynamicInfo dynamicInfo;//通知动态
		
		private CommonDialog dialog;
		private String	module;
		private TextView mTitle;
		
		private View lineView;
		
		private View	mBackBtn;
		private CommonServiceApplyTask 	mApplyTask;
		
		 private  AcceptedManager mAcceptedManager;
		 /**
		  * Single request object created in initView and refilled by financeApply on each submit,
		  * so values set on an earlier attempt stay unless overwritten.
		  */
		 private AcceptedInfo  info;//填写办理的需要提交的信息
		
		private LinearLayout  lyEpurpose;//贷款用途
		private LinearLayout  lyMany;    //贷款金额
		private LinearLayout  lyTime;    //贷款期限
		
		private EditText 	 mCompanyName;	//企业名称
		
		private TextView mAccount;//用户名称
		
		private EditText contactsPerson;
		private EditText contactsPhone;
		
		private TextView  etRemark;
		private TextView finance_tran;
		
		/** 金融办理数据库 */
		private CityDBManagerNew dbm;
		/**贷款用途的内容*/
		private String  epurpose="";
		/**贷款金额的内容*/
		private String  many="";
		/**贷款期限的内容*/
		private String  time="";
		/**
		 * These show the chosen names; epurpose, many and time hold the matching codes from
		 * queryCodeByName.
		 */
		private TextView  financeEpurpose;
		private TextView  financeTime;
		private TextView  financeMany;
		/**用途数组*/
		private  List<String> ytsList = new ArrayList<String>();
		/**金额数组*/
		private  List<String> jesList = new ArrayList<String>();
		/**期限数组*/
		private  List<String> qxsList = new ArrayList<String>();
		/** 页面统计名称 */
		private String pageName = "";
		/**
		 * Code passed beside info to acceptedSave; set per module in getIntentData, from the
		 * fenlei extra for notice_dynamic and slide, and left "" when the item is absent or the
		 * module is unknown.
		 */
		private String type = "";
		
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        setContentView(R.layout.finance_product_apply);
	        super.onCreate(savedInstanceState);
	        // initView must run first: getIntentData uses lineView, the ly_* rows and mTitle that
	        // it looks up.
	        initView();
	        getIntentData();
	    }

	    private void initView() {
	    	
	    	mBackBtn = findViewById(R.id.back_btn);
			mBackBtn.setOnClickListener(this);
			
			finance_tran = (TextView)findViewById(R.id.finance_service_tran_submit);
		   
			mAccount = (TextView) findViewById(R.id.finance_account);
		    mCompanyName = (EditText) findViewById(R.id.finance_comame);
		    
		    contactsPerson = (EditText) findViewById(R.id.finance_person);
			contactsPhone = (EditText) findViewById(R.id.finance_phone1);   
		   
			financeEpurpose = (TextView) findViewById(R.id.finance_epurpose);
			lyEpurpose = (LinearLayout) findViewById(R.id.ly_epurpose);
			ImeUtil.hideIme(this);
			
			lyMany = (LinearLayout) findViewById(R.id.ly_many);
			lyTime = (LinearLayout) findViewById(R.id.ly_time);
			
			lyEpurpose.setOnClickListener(this);
			lyTime.setOnClickListener(this);
			lyMany.setOnClickListener(this);
			
			financeMany = (TextView) findViewById(R.id.finance_many);
			financeTime = (TextView) findViewById(R.id.finance_time);
			
			etRemark = (TextView) findViewById(R.id.remak);
			
			lineView = findViewById(R.id.line);
			dialog =new CommonDialog(this);
			dialog.setLoadText("正在提交申请");
			
			finance_tran.setOnClickListener(this);
			
			
			mTitle = (TextView)findViewById(R.id.title);
			mTitle.setFocusable(true);
	    	mTitle.setFocusableInTouchMode(true);   //获取自动获取焦点
	    	
	    	dbm = new CityDBManagerNew(this);
	    	
	    	mAcceptedManager = new AcceptedManager();					//金融产品办理类
			info = new AcceptedInfo();
			
			mTitle.setText("申请办理");
	    	
			// 获取用户信息
			UserInfo userInfo = Constants.userInfo;	//用户数据
			// Prefill from the cached user: the user name fills both the account label and the
			// contact phone, the company name is placed with the cursor at its end, and the name
			// fills the contact person; empty values leave those fields untouched.
			if(CommonUtil.isNotEmpty(userInfo)){
				String phone = userInfo.getUserName();
				if (CommonUtil.isNotEmpty(phone)) {
					mAccount.setText(phone);
					
					contactsPhone.setText(phone);
				}
				
				String ComName = userInfo.getCompanyName();
				if (CommonUtil.isNotEmpty(ComName)) {
					mCompanyName.setText(ComName);
					mCompanyName.setSelection(ComName.length());
				}
				
				String name = userInfo.getName();
				if (CommonUtil.isNotEmpty(name)) {
					contactsPerson.setText(name);
				}
				
			}//end userInfo
			
	    }//end initView
	    /**
		 * 如果是金融服务办理则填写数据库的数组
		 */
		private void getData(){
			
			// Each list is queried only while it is empty, so repeated onResume calls reuse loaded
			// data, and a type that returned nothing is queried again on the next resume.
			if(ytsList.isEmpty()){
				ytsList=dbm.queryNameByType("yt");
			}
			if(jesList.isEmpty()){
				jesList=dbm.queryNameByType("je");	
			}
			if(qxsList.isEmpty()){
				qxsList=dbm.queryNameByType("qx");
			}
		}

	    private void getIntentData() {
	    	
	    	Intent  intent = getIntent();
	    	if (intent != null) {

	    		String title = "";

	    		module = intent.getStringExtra("module");
	    		// Each branch casts the extra stored under the module name itself and copies
	    		// phone, id, title and button text from it; the loan rows and ly_more_info are
	    		// shown only for financeService. If that extra is absent, the content fields stay
	    		// unset.
	    		if(module.equals("financeService")){
	    			
	    			mFinancingInfo = (FinancingInfo)intent.getSerializableExtra("financeService");
	    			pageName = "金融服务办理";
	    			if (CommonUtil.isNotEmpty(mFinancingInfo)) {
	    				type= "02";
	    				lineView.setVisibility(View.VISIBLE);
	    				lyMany.setVisibility(View.VISIBLE);
						lyEpurpose.setVisibility(View.VISIBLE);
						lyTime.setVisibility(View.VISIBLE);
	    				contentTitle = mFinancingInfo.getTitle();
	    				contentId = mFinancingInfo.getServerId();
	    				phone = mFinancingInfo.getPhone();
	    				title = mFinancingInfo.getButton();

	    				findViewById(R.id.ly_more_info).setVisibility(View.VISIBLE);
	    			}

	    		}else if(module.equals("busAssistan")){
	    			
	    			mAssistantInfo = (AssistantInfo)intent.getSerializableExtra("busAssistan");
	    			pageName = "企业助手办理";
	    			if (CommonUtil.isNotEmpty(mAssistantInfo)) {
	    				type= "03";
	    				phone = mAssistantInfo.getPhone();
	    	    		contentId = mAssistantInfo.getServerId();
	    	    		contentTitle = mAssistantInfo.getTitle();
	    	    		title = mAssistantInfo.getButton();
					}
	    			
	    		}else if(module.equals("policyHall")){
	    			
	    			mPolicieInfo = (PolicieInfo) intent.getSerializableExtra("policyHall");
	    			pageName = "政策大厅办理";
	    			if (CommonUtil.isNotEmpty(mPolicieInfo)) {
	    				type= "01";
	    				phone = mPolicieInfo.getPhone();
	    	    		contentId = mPolicieInfo.getServerId();
	    	    		contentTitle = mPolicieInfo.getTitle();
	    	    		title = mPolicieInfo.getButton();
					}
	    			
	    		}else if(module.equals("businessAdvisory")){
	    			
	    			mBusinessBulletin = (BusinessBulletin) intent.getSerializableExtra("businessAdvisory");
	    			pageName = "创业项目办理";
	    			if (CommonUtil.isNotEmpty(mBusinessBulletin)) {
	    				type= "70";
	    				phone = mBusinessBulletin.getPhone();
	    	    		// This model's id comes from getPkid and is turned into a String by
	    	    		// concatenation.
	    	    		contentId = mBusinessBulletin.getPkid()+"";
	    	    		contentTitle = mBusinessBulletin.getTitle();
	    	    		title = mBusinessBulletin.getButton();
					}
	    			
	    		}else if(module.equals("notice_dynamic")){
	    			dynamicInfo = (DynamicInfo) intent.getSerializableExtra("notice_dynamic");
	    			pageName = "通知动态项目办理";
	    			if (CommonUtil.isNotEmpty(dynamicInfo)) {	
	    				type = intent.getStringExtra("fenlei");
	    				phone = dynamicInfo.getPhone();
	    	    		contentId = dynamicInfo.getServerId();
	    	    		contentTitle = dynamicInfo.getTitle();
	    	    		title = dynamicInfo.getButton();
					}
	    		}else if(module.equals("slide")) {
	    			// slide has no model object: every value comes from separate extras.
	    			type = intent.getStringExtra("fenlei");
	    			phone = intent.getStringExtra("phone");
	    			contentId =  intent.getStringExtra("pkid");
    				contentTitle = intent.getStringExtra("title");
    				title = intent.getStringExtra("button");
	    			
				}
	    		// A non-empty title extra overrides the button text as the heading; e.g. for slide
	    		// it supplies both contentTitle and the heading, and the button text is used only
	    		// when title is empty.
	    		String title2 = getIntent().getStringExtra("title");
	    		if (StringUtil.isNotEmpty(title2)) {
	    			mTitle.setText(title2);
	    		} else {
	    			mTitle.setText(title);
				}
	    	} 
	    	
	    }
	    
	    /** 页面统计 */
		@Override
		protected void onResume() {
			// Reloads the loan option lists only for the finance module, before the page
			// statistics start that onPause ends with the same pageName.
			if(module.equals("financeService")){
				getData();
			}
			MobclickAgent.onPageStart(pageName);
			super.onResume();
		}

		@Override
		protected void onPause() {
			MobclickAgent.onPageEnd(pageName);
			super.onPause();
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn: //返回按钮
				 // finish first, then cancel any running submission so its onPostExecute does not
				 // run after leaving.
				 finish();
				 cancelTask();
				 overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.ly_epurpose:
				setFinanceEpurposeDialog();
				break;
			case R.id.ly_many:
				setFinanceManyDialog();
				break;
			case R.id.ly_time:
				setFinanceTimeDialog();
				break;
			case R.id.finance_service_tran_submit:
				// Submits only when HTTPUtil reports a connection; otherwise a toast is shown and
				// nothing is sent.
				if (HTTPUtil.isNetWorkConnected(mActivity)) {
					financeApply();
				}else {
					ToastUtils.show(mActivity, "网络已断开，请检查网络…");
				}
				break;
			
			default:
				break;
			}
		}
		/** 金融服务办理 */
		private void financeApply(){
			
			String companyName = mCompanyName.getText().toString();
			
			String remake = etRemark.getText().toString();
			// 判断输入是否正确
			if (module.equals("financeService")) {
				if(CommonUtil.isEmpty(epurpose)){
					 ToastUtils.show(FinanceServiceApplyActivity.this,"贷款用途不能为空");
					 return;
				}
				if(CommonUtil.isEmpty(many)){
					 ToastUtils.show(FinanceServiceApplyActivity.this,"贷款金额不能为空");
					 return;
				}
				if(CommonUtil.isEmpty(time)){
					 ToastUtils.show(FinanceServiceApplyActivity.this,"贷款期限不能为空");
					 return;
				}
				if(CommonUtil.isEmpty(companyName)){
					 ToastUtils.show(FinanceServiceApplyActivity.this,"企业名称不能为空");
					 return;
				}
			}
			
			String contanct = contactsPerson.getText().toString();
			// This local phone is the typed contact number and shadows the field of the same name,
			// so info.setPhone gets the user's input.
			String phone = contactsPhone.getText().toString();
			if (module.equals("financeService")) {					// 金融服务
				// Loan codes come from the choice dialogs; fenlei is set only for these two
				// modules, and the others keep whatever info already held.
				info.setFenlei("02");
				info.setDkje(many);
				info.setDkqx(time);
				info.setDkyt(epurpose);
			}else if(module.equals("busAssistan")){		//企业助手
				info.setFenlei("03");
			}
			
			// 设置办理信息
			info.setRemark(remake);
			
			// A non-empty pkid extra overrides the id resolved in getIntentData.
			if (StringUtil.isNotEmpty(getIntent().getStringExtra("pkid"))) {
				contentId = getIntent().getStringExtra("pkid");
			}
			
			info.setContentid(contentId);		// 信息流水号	
			info.setTitle(contentTitle);		// 标题
			info.setPhone(phone);				// 联系电话
			info.setLinkman(contanct);			// 联系人
			info.setEpname(companyName);		//企业名称
			
			// 提交申请任务
			if (mApplyTask == null || mApplyTask.getStatus() != AsyncTask.Status.RUNNING) {
				mApplyTask = new CommonServiceApplyTask();
				// The empty array is ignored; doInBackground reads the info field directly.
				mApplyTask.execute(new AcceptedInfo[] {});
			}
		}
		
		public void cancelTask() {
			if (mApplyTask != null && mApplyTask.getStatus() == AsyncTask.Status.RUNNING) {
				mApplyTask.cancel(true);
				// The reference is cleared after cancelling so the next submit creates a fresh
				// task.
				mApplyTask = null;
			}
		}
		
		/*贷款期限选择框*/
		private void setFinanceTimeDialog() {
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle("贷款期限");
				// Items mirror qxsList; the tapped name is shown and its code from queryCodeByName
				// is stored in time for submission. With an empty list the dialog has no items and
				// time stays empty, so financeApply rejects the form.
				int size = qxsList.size();
				final String[] arr = qxsList.toArray(new String[size]);
				
				b.setItems(arr, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								financeTime.setText(arr[which]);
								time = dbm.queryCodeByName(arr[which]);

							}
						});

				b.create().show();
		}
		/*贷款用途选择框*/
		private void setFinanceEpurposeDialog() {
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle("贷款用途");
				// Same pattern as the term dialog, filling epurpose from ytsList.
				int size = ytsList.size();
				final String[] arr = ytsList.toArray(new String[size]);
				
				b.setItems(arr, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								financeEpurpose.setText(arr[which]);
								epurpose = dbm.queryCodeByName(arr[which]);

							}
						});

				b.create().show();
		}
		/*贷款金额选择框*/
		private void setFinanceManyDialog() {
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle("贷款金额");
				// Same pattern as the term dialog, filling many from jesList.
				int size = jesList.size();
				final String[] arr = jesList.toArray(new String[size]);
				b.setItems(arr, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								financeMany.setText(arr[which]);
								many = dbm.queryCodeByName(arr[which]);

							}
						});

				b.create().show();
		}
				
		/** 通用服务 */
		private class CommonServiceApplyTask  extends AsyncTask<AcceptedInfo, Void, NetResponse>{

			@Override
			protected NetResponse doInBackground(AcceptedInfo... params) {
				// Stays null when acceptedSave throws; onPostExecute then only closes the progress
				// dialog.
				NetResponse response = null;
				
				try {
					response = mAcceptedManager.acceptedSave(info,type);//产品办理
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return response;
			}
			
			@Override
			protected void onPostExecute(NetResponse result) {
				super.onPostExecute(result);
				// Dismissed before the result is checked, so the loading dialog closes even for a
				// null response.
				dialog.dismiss();
				if(CommonUtil.isNotEmpty(result)){
					
					if (result.isSuccess()) {
						
						// On success opens the result page with the content item's phone, then
						// finishes so back does not return to the form.
						Intent intent = new Intent(FinanceServiceApplyActivity.this, ApplySuccessActivity.class);
						intent.putExtra("phone", phone);
						intent.putExtra("title", "办理详情");
						startActivity(intent);
						
						mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						finish();
					}else{
						// A rejected request shows the cause text and keeps the form open for
						// another try.
						ToastUtils.show(FinanceServiceApplyActivity.this, result.getCause());
					}
				}
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Shows the dialog whose text initView set, on the UI thread before the request
				// starts.
				dialog.show();
			}
		}


	}
