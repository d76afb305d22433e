/*
 * Reuses the parent apply screen, changing only its intent extras.
 */
package com.belretra.zqy.things.ui;

import android.os.Bundle;

/**
 * 创业项目申请：沿用 ApplyInfoActivity 的办理表单，按创业项目分类 "70" 提交
 */
public class BusinessBuilderApplyActivity extends ApplyInfoActivity {

	@Override
	public void onCreate(Bundle arg0) {
		// These are set before super.onCreate, so the parent's onCreate already sees them.
		getIntent().putExtra("fenlei", "70");
		getIntent().putExtra("title", "创业项目申请");
		super.onCreate(arg0);
	}
}
