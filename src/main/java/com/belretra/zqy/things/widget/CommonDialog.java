/*
 * A centered, fully opaque dialog in the dialog style that shows the commom_dialog layout.
 * setLoadText changes the message in that layout's loading_text view.
 */
package com.belretra.zqy.things.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.doright.xiac.R;

public class CommonDialog extends Dialog {
	private TextView loadtext;
	private WindowManager.LayoutParams lp;
	private LayoutInflater inflater;
	private Context mContext;

	public CommonDialog(Context context) {
		super(context, R.style.dialog);
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.commom_dialog, null);
		loadtext = (TextView) view.findViewById(R.id.loading_text);
		setContentView(view);
		// The window attributes are read, changed and written back with setAttributes, so the
		// centered gravity and the full alpha take effect.
		lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.alpha = 1.0f;
		getWindow().setAttributes(lp);
	}

	public void setLoadText(String msg) {
		loadtext.setText(msg);
	}
}
