/*
 * Confirmation screen that shows the title passed in the launching intent and a fixed hotline.
 * Tapping the hotline asks for confirmation and then opens the dialer with the number filled in.
 * The back button closes the screen with a right-slide animation.
 */
package com.belretra.zqy.things.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.doright.xiac.R;

public class ApplySuccessActivity extends BaseActivity {

	private ImageButton back;
	private TextView titleView;
	private TextView phoneView;

	private String phone = "";
	private String title = "";

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.apply_success);
		// The extras must be read before initView, which puts title into the title view.
		getItentData();
		initView();
	}

	private void getItentData() {
		Intent intent = getIntent();
		// If the intent has no title extra, title becomes null and replaces the empty default.
		if (intent != null) {
			phone = intent.getStringExtra("phone");
			title = intent.getStringExtra("title");

		}
	}

	private void initView() {
		this.back = (ImageButton) findViewById(R.id.back_btn);
		this.titleView = (TextView) findViewById(R.id.title);
		this.titleView.setText(title);
		this.phoneView = (TextView) findViewById(R.id.phone);
		this.phoneView.setText("咨询热线:400-000-1234");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		
		phoneView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						 AlertDialog.Builder builder = new  AlertDialog.Builder(ApplySuccessActivity.this); 
						 builder.setMessage("是否拨打：400-000-1234");
	         		     builder.setTitle("在线咨询"); 
	         		     builder.setPositiveButton("拨打", new android.content.DialogInterface.OnClickListener(){
	         		    	 @Override
	         		     	public void onClick(DialogInterface dialog, int which) {
	         		     		Intent intent = new Intent();
	         		     		// ACTION_DIAL only opens the dialer with the number filled in; the
	         		     		// user still has to start the call.
	         		     		intent. setAction(Intent. ACTION_DIAL);
	         		     		Uri data = Uri. parse("tel:" + "400-000-1234");
	         		     		intent.setData(data);
	         		     		startActivity(intent); 
	         		     	}
	                	});
	         		    
	                	// Cancel is a neutral button that only dismisses the dialog.
	                	builder.setNeutralButton("取消", new android.content.DialogInterface.OnClickListener() {
	        				@Override
	        				public void onClick(DialogInterface dialog, int which) {
	        					dialog.dismiss();
	        				}
	        			});
	                	
	                	 //在按键响应事件中显示此对话框 
	                	AlertDialog dg = builder.create();
	                    dg.show();
					}
				});
		

	}
}
