/*
 * A list row view that inflates the patient row layout once, then fills its name, case id, alias
 * and sex icon from a PatientInfo each time updateView is called. updateView also stores the bound
 * item, its case id and the row position in fields. loadBitmap fills the photo button separately:
 * it shows the default photo for an empty url, or loads the image remotely, scales it to a square
 * and rounds its corners before setting it.
 */
package com.belretra.zqy.things.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.model.PatientInfo;
import com.belretra.zqy.things.utils.ImageUtil;
import com.belretra.zqy.things.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class PatientItemView extends RelativeLayout {

	private ImageButton mPhotoView;
	private TextView mNameView;
	private TextView mContentView;
	private TextView mAliasView;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	PatientInfo info;
	String caseId;
	DisplayImageOptions options;

	String filePath;
	int row;
	private Context mContext;

	public PatientItemView(Context context) {
		super(context);
		mContext = context;
		initialize();
		options = ImageUtil.getOptions();
	}

	private void initialize() {
		// The layout is inflated with no parent, so it gets no layout params of its own;
		// MATCH_PARENT params are set explicitly before addView. The findViewById calls that
		// follow search this added child.
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.patient_row_view, null);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(view);
		mPhotoView = (ImageButton) findViewById(R.id.patient_photo);
		mNameView = (TextView) findViewById(R.id.patient_name);
		mContentView = (TextView) findViewById(R.id.patient_caseid);
		mAliasView = (TextView) findViewById(R.id.patient_alias);

	}

	public void updateView(PatientInfo pi, int pos, int scrowStatus) {
		info = pi;
		caseId = pi.getCaseId();
		row = pos;

		// The second argument of dealNull is the text shown when the patient has no name.
		mNameView.setText(StringUtil.dealNull(pi.getpName(),
				"\u672a\u77e5"));

		// sex: 1 = man, 2 = woman
		String sexStr = StringUtil
				.dealNull(pi.getSex(), "1");
		// A missing sex defaults to "1", so the man icon is shown. A value other than 1 or 2
		// leaves whatever icon the button already had, and a non-numeric value makes parseInt
		// throw NumberFormatException.
		if (Integer.parseInt(sexStr) == 1) {
			mPhotoView.setImageResource(R.drawable.ic_followup_man);
		} else if (Integer.parseInt(sexStr) == 2) {
			mPhotoView.setImageResource(R.drawable.ic_followup_women);
		}
		mContentView.setText(StringUtil.dealNull(pi.getCaseId(), ""));
		mAliasView.setText(StringUtil.dealNull(pi.getAlias(), ""));

	}

	void loadBitmap(String url) {

		// An empty url shows the default photo without starting a load. A load still pending for
		// an earlier url is cancelled.
		if (StringUtil.isEmpty(url)) {
			ImageLoader.getInstance().cancelDisplayTask(mPhotoView);
			mPhotoView.setImageResource(R.drawable.default_photo);
		} else {
			// The default photo is shown both while loading and on failure, and the result is
			// cached in memory and on disc for later rows.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_photo)
					.showImageOnFail(R.drawable.default_photo)
					.cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true).build();
			url = StringUtil.getFullUrl(url);
			ImageLoader.getInstance().displayImage(url, mPhotoView, options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

							// getDimension returns pixels as a float, truncated here. The loaded
							// image is scaled to a size-by-size square, rounded, and then replaces
							// the loading placeholder.
							int size = (int) mContext.getResources()
									.getDimension(R.dimen.friend_head_height);
							Bitmap bm = ImageUtil.zoomBitmap(loadedImage, size,
									size);
							bm = ImageUtil.getRoundedCornerBitmap(bm);
							mPhotoView.setImageBitmap(bm);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
		}

	}

}
