/*
 * Reuses PolicyDeclaratoryAdapter unchanged under another name; all binding comes from the parent.
 */
package com.belretra.zqy.things.adapter;

import android.content.Context;

/**
 * 企业助手分类宫格适配器: 与申报入口适配器同为 ClassifyInfo 的图标 + 名称, 默认图也相同
 */
public class BusinessAssistanModuelAdapter extends PolicyDeclaratoryAdapter {

	public BusinessAssistanModuelAdapter(Context context) {
		super(context);
	}
}
