/*
 * A centered, fully opaque dialog in the update_soft style that shows the update_app_progress
 * layout. getImg exposes that layout's update_view_image view so callers can change it. setImg
 * only replaces the stored reference and does not put the new view into the dialog.
 */
package com.belretra.zqy.things.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.doright.xiac.R;

public class UpdateAppDialog extends Dialog {
	private WindowManager.LayoutParams lp;
	private LayoutInflater inflater;
	private Context mContext;
	private ImageView img;

	public UpdateAppDialog(Context context) {
		super(context, R.style.update_soft);
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.update_app_progress, null);
		img = (ImageView) view.findViewById(R.id.update_view_image);
		
		setContentView(view);
		lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.alpha = 1.0f;
		getWindow().setAttributes(lp);
	}
	
	public ImageView getImg() {
		return img;
	}
	public void setImg(ImageView img) {
		this.img = img;
	}
}
