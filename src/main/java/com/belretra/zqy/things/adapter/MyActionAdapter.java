/*
 * Inherits all list behaviour from CenterActionAdapter and adds only a constructor.
 */
package com.belretra.zqy.things.adapter;

import android.content.Context;

/**
 * 我的活动列表：与活动列表同样的行（标题、报名截止时间）
 */
public class MyActionAdapter extends CenterActionAdapter {

    public MyActionAdapter(Context context) {
        super(context);
    }
}
