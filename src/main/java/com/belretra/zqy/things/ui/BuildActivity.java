/*
 * Shows a status page whose title, prompt text and optional follow-up lines all come from intent
 * extras. The prompt block is filled only when the prompt is non-empty. The image is picked by
 * matching the prompt against two exact messages. The second follow-up line opens xiehuiintro.jsp
 * in WebViewActivity.
 */
package com.belretra.zqy.things.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.utils.StringUtil;

public class BuildActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.build_view);
		
		String title = StringUtil.dealNull(getIntent().getStringExtra("title"), "");
		
		getActionBar();
		
		TextView titleView = (TextView) findViewById(R.id.common_title);
		titleView.setText(title);
		
		
		String prompt = StringUtil.dealNull(getIntent().getStringExtra("prompt"), "");
		
		// An empty or missing prompt leaves the content views, the extra lines and the image as
		// the layout defines them.
		if(prompt.length() > 0) {
			TextView contentView = (TextView) findViewById(R.id.build_content);
			contentView.setText(prompt);
			
			String success1 = StringUtil.dealNull(getIntent().getStringExtra("success1"), "");
			String success2 = StringUtil.dealNull(getIntent().getStringExtra("success2"), "");
			
			// success2 and its click handler are set only when success1 is non-empty, so success2
			// is never shown on its own.
			if(success1.length() > 0) {
				TextView contentView1 = (TextView) findViewById(R.id.build_content1);
				contentView1.setText(success1);
				TextView contentView2 = (TextView) findViewById(R.id.build_content2);
				contentView2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String url = "/zhenwuzj/mobile/xiehuiintro.jsp";
						String title = "协会介绍";
						gotoWebView(url, title);	
					}
				});
				contentView2.setText(success2);
			}
			
			ImageView imageView = (ImageView) findViewById(R.id.build_image);
			// Matching uses exact string equality, so any other prompt, even one with different
			// spacing or punctuation, keeps the layout's default image.
			if(prompt.equals("您已提交入会申请, 正在审核中.")) {
				imageView.setImageResource(R.drawable.build_audit);
			} else if(prompt.equals("恭喜, 您已成功加入协会")) {
				imageView.setImageResource(R.drawable.build_success);
			}
		}
	}
	
	public void onBackPressed(View view) {
		finishActivity();
	}
	
	/**
	 * 退出Activity
	 */
	private void finishActivity() {
		this.finish();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}
	/**
	 * 进入WebView页面
	 * 
	 * @param url
	 *            需求加载的地址
	 * @param title
	 *            标题
	 */
	private void gotoWebView(String url, String title) {
		// Type is fixed at "1" for every page opened from here.
		String type = "1";
		Intent intent = new Intent(mActivity, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("type", type);
		startActivity(intent);
		mActivity.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}
}
