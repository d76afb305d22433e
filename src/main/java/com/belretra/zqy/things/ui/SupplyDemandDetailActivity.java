/*
 * Loads one supply or demand entry by its int "pkid" extra in DetailTask, then showDetail fills
 * the text fields, the image, related entries and messages. The "type" extra only picks the title
 * and is passed on when a related entry opens in a new copy of this screen. Sending a message
 * needs a logged-in Constants.userInfo and non-empty text. SaveMessageTask then posts it and, on
 * success, clears the box and reloads the whole detail. Both tasks are guarded with isRunning, so
 * a second tap or reload does not start a duplicate.
 */
package com.belretra.zqy.things.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.model.OtherInfo;
import com.belretra.zqy.things.model.SuDeMessage;
import com.belretra.zqy.things.model.SupplyDemand;
import com.belretra.zqy.things.net.manager.SupplyDemandManager;
import com.belretra.zqy.things.net.model.NetModelResponse;
import com.belretra.zqy.things.net.model.NetResponse;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.StringUtil;
import com.belretra.zqy.things.utils.ToastUtils;
import com.lidroid.xutils.BitmapUtils;

/**
 * 供需详情：按"pkid"取一条供应/需求，显示内容、其他信息和留言，登录后可以留言。
 */
public class SupplyDemandDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds 0 when the extra is missing, and that 0 is still sent to the server.
	 */
	private int pkid;
	private String type;//1:供应详情    2:需求
	private TextView loadingTv, titleTv, infoTv, contentTv, companyTv, priceTv, phoneTv;
	private ImageView imgIv;
	private LinearLayout othersLl, messagesLl;
	private EditText messageEt;
	/**
	 * Created with the activity and shared by both tasks.
	 */
	private SupplyDemandManager mDemandManager = new SupplyDemandManager();
	private DetailTask mDetailTask;
	private SaveMessageTask mSaveMessageTask;
	private BitmapUtils bitmapUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.supply_demand_detail);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.sude_message_send).setOnClickListener(this);
		TextView mTitle = (TextView) findViewById(R.id.title);
		loadingTv = (TextView) findViewById(R.id.sude_detail_loading);
		titleTv = (TextView) findViewById(R.id.sude_detail_title);
		infoTv = (TextView) findViewById(R.id.sude_detail_info);
		imgIv = (ImageView) findViewById(R.id.sude_detail_img);
		contentTv = (TextView) findViewById(R.id.sude_detail_content);
		companyTv = (TextView) findViewById(R.id.sude_detail_company);
		priceTv = (TextView) findViewById(R.id.sude_detail_price);
		phoneTv = (TextView) findViewById(R.id.sude_detail_phone);
		othersLl = (LinearLayout) findViewById(R.id.sude_detail_others);
		messagesLl = (LinearLayout) findViewById(R.id.sude_detail_messages);
		messageEt = (EditText) findViewById(R.id.sude_message_edit);
		bitmapUtil = new BitmapUtils(this);
		// The same placeholder shows while loading and after a failure.
		bitmapUtil.configDefaultLoadFailedImage(R.drawable.finance_default);
		bitmapUtil.configDefaultLoadingImage(R.drawable.finance_default);

		// getIntExtra returns the default 0 both when the extra is missing and when it was stored
		// as another type, such as a String.
		pkid = getIntent().getIntExtra("pkid", 0);
		type = getIntent().getStringExtra("type");
		// Any other value, null included, gives the generic title.
		if ("1".equals(type)) {
			mTitle.setText("供应详情");
		} else if ("2".equals(type)) {
			mTitle.setText("需求详情");
		} else {
			mTitle.setText("供需详情");
		}
		loadDetail();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.sude_message_send:
			// When not logged in, this opens LoginActivity and stops; the typed text stays in the
			// box.
			if (Constants.userInfo == null || !StringUtil.isNotEmpty(Constants.userInfo.getUserId())) {
				startActivity(new Intent(this, LoginActivity.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			}
			String message = messageEt.getText().toString().trim();
			// Checked after trim, so text of only spaces counts as empty.
			if (CommonUtil.isEmpty(message)) {
				ToastUtils.show(this, "留言内容不能为空！");
				break;
			}
			// A tap while a send is still running is ignored.
			if (!isRunning(mSaveMessageTask)) {
				mSaveMessageTask = new SaveMessageTask();
				mSaveMessageTask.execute(message);
			}
			break;
		default:
			break;
		}
	}

	private void loadDetail() {
		// If a load is already in progress, this does nothing and the running task's result is
		// shown.
		if (!isRunning(mDetailTask)) {
			mDetailTask = new DetailTask();
			mDetailTask.execute();
		}
	}

	/** 有值才显示这一行 */
	private void setField(TextView tv, String label, String value) {
		// An empty value hides the row. The text is set either way, so label + null gives 价格：null
		// in the hidden view.
		tv.setVisibility(CommonUtil.isNotEmpty(value) ? View.VISIBLE : View.GONE);
		tv.setText(label + value);
	}

	private void showDetail(SupplyDemand supplyDemand) {
		loadingTv.setVisibility(View.GONE);
		titleTv.setText(supplyDemand.getTitle());
		infoTv.setText(supplyDemand.getPtime() + "    浏览" + supplyDemand.getBrowser() + "次");
		// The server text marks line breaks with <br/>, which become newlines here. replaceAll
		// takes a regex, but this pattern has no special characters.
		contentTv.setText(supplyDemand.getContent().replaceAll("<br/>", "\n"));
		setField(companyTv, "发布单位：", supplyDemand.getCompanyName());
		setField(priceTv, "价格：", supplyDemand.getPrice());
		setField(phoneTv, "联系电话：", supplyDemand.getPhone());
		String img = supplyDemand.getSdImg();
		// The image view is hidden when the entry has no image.
		imgIv.setVisibility(StringUtil.isNotEmpty(img) ? View.VISIBLE : View.GONE);
		if (StringUtil.isNotEmpty(img)) {
			bitmapUtil.display(imgIv, StringUtil.getFullUrl(img));
		}

		// Cleared first, so a reload after sending a message does not append the rows a second
		// time.
		othersLl.removeAllViews();
		for (final OtherInfo otherInfo : supplyDemand.getOtherInfo()) {
			TextView otherTv = (TextView) getLayoutInflater().inflate(R.layout.supply_demand_classify_item, othersLl, false);
			otherTv.setText(otherInfo.getOtherTitle());
			otherTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each related entry opens a new instance of this screen and keeps the current
					// type.
					Intent intent = new Intent(mActivity, SupplyDemandDetailActivity.class);
					intent.putExtra("pkid", otherInfo.getOtherPkid());
					intent.putExtra("type", type);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			othersLl.addView(otherTv);
		}

		// Cleared for the same reason as the related entries above.
		messagesLl.removeAllViews();
		for (SuDeMessage message : supplyDemand.getSuDeMessage()) {
			View item = getLayoutInflater().inflate(R.layout.supply_demand_message_item, messagesLl, false);
			((TextView) item.findViewById(R.id.supply_demand_title)).setText(message.getName());
			((TextView) item.findViewById(R.id.supply_demand_my_content)).setText(message.getMessage());
			((TextView) item.findViewById(R.id.supply_demand_time)).setText(message.getMdate());
			String reply = message.getReply();
			// For example, a reply that is null, empty or the literal text "null" counts as no
			// reply and hides both the reply block and its divider.
			boolean hasReply = CommonUtil.isNotEmpty(reply) && !"null".equals(reply);
			item.findViewById(R.id.huifu_rl).setVisibility(hasReply ? View.VISIBLE : View.GONE);
			item.findViewById(R.id.line).setVisibility(hasReply ? View.VISIBLE : View.GONE);
			((TextView) item.findViewById(R.id.supply_demand_huifu_content)).setText(reply);
			messagesLl.addView(item);
		}
	}

	private class DetailTask extends AsyncTask<Void, Void, NetModelResponse<SupplyDemand>> {
		@Override
		protected NetModelResponse<SupplyDemand> doInBackground(Void... params) {
			try {
				// Any exception becomes a null result, which onPostExecute treats as a failure.
				return mDemandManager.querySupplyDemandDatail(pkid);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(NetModelResponse<SupplyDemand> result) {
			// There are three outcomes: no response; a server-side failure, shown with its cause
			// or a default message; or success.
			if (CommonUtil.isEmpty(result)) {
				loadingTv.setText("数据获取失败");
			} else if (!result.isSuccess()) {
				loadingTv.setText(CommonUtil.isNotEmpty(result.getCause()) ? result.getCause() : "获取数据失败");
			} else {
				showDetail(result.getModel());
			}
		}
	}

	private class SaveMessageTask extends AsyncTask<String, Void, NetResponse> {
		@Override
		protected NetResponse doInBackground(String... params) {
			try {
				// pkid is sent as a String here, though the field is an int. Constants.userInfo is
				// read on the worker thread, after the login check in onClick.
				return mDemandManager.saveSupplyDemandMessage("", Constants.userInfo.getUserId(),
						Constants.userInfo.getUserName(), params[0], String.valueOf(pkid));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(NetResponse result) {
			if (CommonUtil.isEmpty(result)) {
				ToastUtils.show(mActivity, "留言失败");
			} else if (result.isSuccess()) {
				ToastUtils.show(mActivity, "留言成功！");
				// The box is cleared and the detail reloaded only on success, so a failed message
				// stays editable.
				messageEt.setText("");
				loadDetail();
			} else {
				// Server-side failures show the cause as given, with no fallback text, unlike
				// DetailTask.
				ToastUtils.show(mActivity, result.getCause());
			}
		}
	}
}
