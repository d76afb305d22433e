/*
 * Collects a service application: the form is prefilled from the logged-in user's profile in
 * Constants.userInfo. The submit button runs add, which checks company name, contact name and
 * phone in that order. When all three pass, a confirmation dialog builds an AcceptedInfo from the
 * fields and intent extras. mApplyTask then sends it through AcceptedManager.acceptedSave off the
 * main thread. On success it opens ApplySuccessActivity and closes this screen; on failure it
 * shows the server's cause or a default message.
 */
package com.belretra.zqy.things.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.model.AcceptedInfo;
import com.belretra.zqy.things.model.UserInfo;
import com.belretra.zqy.things.net.HTTPUtil;
import com.belretra.zqy.things.net.manager.AcceptedManager;
import com.belretra.zqy.things.net.model.NetResponse;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.ImeUtil;
import com.belretra.zqy.things.utils.StringUtil;
import com.belretra.zqy.things.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Pattern;

public class ApplyInfoActivity extends BaseActivity {

	SharedPreferences mShared = null;
	public static final String SHARED_MAIN = "main";
	public static final String USERNAME = "userName";
	public static final String NAME = "name";
	public static final String PASSWORD = "password";
	public static final String TYPE = "type";

	private EditText companyNameEdit;
	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText beizhu;

	private Button next;
	private TextView title;
	private ImageButton back;
	private Button submit;

	/**
	 * Page name reported to MobclickAgent; onResume and onPause pass the same value, so each page
	 * start is paired with its end.
	 */
	private String pageName = "申请办理";

	/**
	 * mTitle and feilei come from the launching intent's title and fenlei extras. The my* fields
	 * start as the prefilled profile values, are overwritten by add with what the user typed, and
	 * are read later by the dialog's confirm listener.
	 */
	String mTitle;
	private String feilei;
	String myPhone;
	String myCompanyName;
	String myName;
	String mbeizhu;
	
	private AcceptedInfo mAcceptedInfo;
	private mApplyTask myApplyTask;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		setContentView(R.layout.apply_info_view);

		title = (TextView) findViewById(R.id.title);
		title.setText("办理申请");
		back = (ImageButton) findViewById(R.id.back);
		next = (Button) findViewById(R.id.next);
		next.setVisibility(View.GONE);
		mTitle = getIntent().getStringExtra("title");
		feilei = getIntent().getStringExtra("fenlei");
		phoneEdit = (EditText) findViewById(R.id.phone);
		companyNameEdit = (EditText) findViewById(R.id.company_name);
		nameEdit = (EditText) findViewById(R.id.name);
		beizhu = (EditText) findViewById(R.id.beizhu);
		submit = (Button) findViewById(R.id.submit);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImeUtil.hideIme(mContext);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		UserInfo userInfo = Constants.userInfo;

		// Prefill runs only when a user profile is present, and dealNull is given "" as the
		// fallback for each profile value.
		if (CommonUtil.isNotEmpty(userInfo)) {
			myPhone = StringUtil.dealNull(userInfo.getUserName(), "");
			myCompanyName = StringUtil.dealNull(userInfo.getCompanyName(), "");
			myName = StringUtil.dealNull(userInfo.getName(), "");

			phoneEdit.setText(myPhone);
			companyNameEdit.setText(myCompanyName);
			nameEdit.setText(myName);
		}

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				add(v);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterForContextMenu(title);
	}

	/**
	 * The back key goes through onBack, so it hides the keyboard and plays the same exit animation
	 * as the back button. Returning true keeps the default back handling from also running.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			onBack(null);

			return true;

		} else

		{
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Asks the title view to show a context menu; onCreateContextMenu supplies the camera_menu
	 * items.
	 */
	public void startCam(View view) {
		title.showContextMenu();
	}

	public void onBack(View view) {
		ImeUtil.hideIme(mContext);
		finish();
		this.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	/**
	 * Each check runs only after the previous one passes, so only the first invalid field gets an
	 * error. For example, with company name and name both empty, only the company name field is
	 * marked.
	 */
	public void add(View view) {
		ImeUtil.hideIme(mContext);
		
		myCompanyName = companyNameEdit.getText().toString();
		if (StringUtil.isEmpty(myCompanyName)) {
			companyNameEdit.setError("企业名称不能为空");
		} else {
			
			myName = nameEdit.getText().toString();
			if (StringUtil.isEmpty(myName)) {
				nameEdit.setError("姓名不能为空！");
			} else {
				
				myPhone = phoneEdit.getText().toString();
				// The phone must be exactly 11 digits, or a plus sign followed by at least 3
				// digits. "13800138000" passes, a 10-digit number fails, and "+861" passes.
				if (!Pattern.compile("(\\d{11})|(\\+\\d{3,})").matcher(myPhone)
						.matches() || StringUtil.isEmptyAfterTrim(myPhone)) {
					phoneEdit.setError("输入的手机号码有误！");
				} else {
					mbeizhu = beizhu.getText().toString();
					new AlertDialog.Builder(mActivity)
							.setTitle(R.string.app_name)
							.setMessage("提交后不可修改, 确定提交?")
							.setPositiveButton("确定",new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {


											// The pkid extra is read only when the user confirms.
											// The fenlei field is fixed at "1101", while the
											// fenlei extra goes to acceptedSave separately.
											String contentid = getIntent()
													.getStringExtra("pkid");
											
											AcceptedInfo info = new AcceptedInfo();
											info.setFenlei("1101");
											info.setContentid(contentid);
											info.setTitle(mTitle);
											info.setRemark(mbeizhu);
											info.setLinkman(myName);
											info.setEpname(myCompanyName);
											info.setPhone(myPhone);

											mAcceptedInfo = info;
											myApplyTask = new mApplyTask();
											myApplyTask.execute(mAcceptedInfo);

										}
									})
							.setNegativeButton("取消",new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog,int which) {
									
								}
								
							})
							.show();

					// The network check runs right after the dialog is shown and only adds a
					// warning toast; it does not stop the dialog or a later submission.
					if (!HTTPUtil.isNetWorkConnected(mContext))
						ToastUtils.show(mActivity, "网络已断开，请检查网络…");
				}
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.camera_menu, menu);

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
	
	/**
	 * Runs the save request on a background thread and reports the outcome on the UI thread. Each
	 * instance handles the single AcceptedInfo it is executed with.
	 */
	class mApplyTask extends AsyncTask<AcceptedInfo, Void, Void> {

		/**
		 * Stays null if acceptedSave throws, and onPostExecute treats that as a failure with the
		 * default message.
		 */
		NetResponse response = null;
		AcceptedInfo info = null;

		@Override
		protected void onPreExecute() {
			submit.setEnabled(false); // 提交中不可再点, onPostExecute 恢复
		}

		@Override
		protected Void doInBackground(AcceptedInfo... params) {
			info = params[0];
			try {
				response = new AcceptedManager().acceptedSave(info, feilei);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

				// Submit is re-enabled before either branch, so a failed attempt can be retried.
				submit.setEnabled(true);

				if (response == null || !response.isSuccess()) {
					String cause = "提交失败";
					if (response != null)
						cause = response.getCause();
					
					submit.setText("提交");
					ToastUtils.show(mActivity, cause);
				} else if (response.isSuccess()) {
					submit.setText("提  交");
					ToastUtils.show(mActivity, "提交成功！");
					// On success the screen hands over to ApplySuccessActivity with a fixed title
					// and message. finish then removes this form, so back does not return to it.
					Intent intent = new Intent(ApplyInfoActivity.this,ApplySuccessActivity.class);
					intent.putExtra("title", "通知公告");
					intent.putExtra("text", "   您的需求服务提交成功，我们将在第一时间和您联系，祝您工作愉快！");
					startActivity(intent);
					mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();
				
				}

			
		}
	}

}
