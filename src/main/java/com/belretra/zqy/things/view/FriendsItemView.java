/*
 * Displays one friend row with an avatar, a name, a sex icon and the account name, and forwards
 * taps to a FriendsItemClickDelegate. The constructor stores the delegate and wires three click
 * listeners once. Each listener reads userId and userName at tap time, so it reports whatever the
 * latest updateView stored. updateView fills the views and either loads the avatar through the
 * shared ImageLoader or shows the default photo. loadBitmap scales a finished image to a
 * friend_head_height square and shows a rounded-corner copy.
 */
package com.belretra.zqy.things.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.model.FriendInfo;
import com.belretra.zqy.things.utils.ImageUtil;
import com.belretra.zqy.things.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class FriendsItemView extends RelativeLayout {

	private TextView mContentView;
	private TextView mNameView;
	private LinearLayout mLeftLayout;
	private LinearLayout mRightLayout;
	private ImageButton mImagePhoto;
	private ImageButton mSexView;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	String filePath;
	private Context mContext;
	/**
	 * Set in updateView from the item's user name, not its true name, and passed to the delegate
	 * as the user id. It stays null until the first updateView.
	 */
	private String userId;
	private String userName;
	DisplayImageOptions options;
	private FriendsItemClickDelegate mDelegate;
	public FriendsItemView(Context context,FriendsItemClickDelegate delegate) {
		super(context);
		mContext = context;
		mDelegate = delegate;
		initialize();
		options = ImageUtil.getOptions();
	}

	/**
	 * 初始化
	 */
	private void initialize() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.friends_row_view, null);
		view.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(view);

		mImagePhoto = (ImageButton) findViewById(R.id.row_iv_image);
		mNameView = (TextView) findViewById(R.id.row_tv_name);
		mSexView = (ImageButton) findViewById(R.id.row_ib_sex);
		mContentView = (TextView) findViewById(R.id.row_tv_description);
		mLeftLayout = (LinearLayout) findViewById(R.id.row_left_layout);
		mRightLayout = (LinearLayout) findViewById(R.id.row_tv_layout);
		// Taps on the left area and on the photo both go to onAvatarListener. Taps on the right
		// text area go to onClickListener with both the id and the display name.
		mLeftLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				FriendsItemView.this.mDelegate.onAvatarListener(userId);
			}
		});
		mRightLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				FriendsItemView.this.mDelegate.onClickListener(userId,userName);
			}
		});
		mImagePhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FriendsItemView.this.mDelegate.onAvatarListener(userId);
			}
		});

	}

	public void updateView(FriendInfo item, int position, int scrollStauts) {
		// Only a scroll status of 0 fetches the avatar. Any other value shows the default photo.
		// A load still pending for an earlier friend is cancelled either way.
		ImageLoader.getInstance().cancelDisplayTask(mImagePhoto);
		if (scrollStauts == 0) {
			loadBitmap(item.getAvatarUrl());
		} else {
			mImagePhoto.setImageResource(R.drawable.default_photo);
		}
		// A null true name shows a fallback label instead.
		mNameView.setText(StringUtil.dealNull(item.getTrueName(), "未知"));
		// A missing sex defaults to "1". The value 1 picks the male icon, 2 picks the female icon,
		// and any other number leaves the sex icon unchanged. A non-numeric value makes
		// Integer.parseInt throw.
		String sex = StringUtil.dealNull(item.getSex(), "1");
		if (Integer.parseInt(sex) == 1) {
			mSexView.setImageResource(R.drawable.ic_friend_male);
		} else if (Integer.parseInt(sex) == 2) {
			mSexView.setImageResource(R.drawable.ic_friend_female);
		}
		userId = item.getUserName();
		userName = item.getTrueName();
		mContentView.setText(StringUtil.dealNull(item.getUserName(), ""));


	}

	/**
	 * Receives row taps; the delegate passed to the constructor must be non-null, because the
	 * listeners call it without a check.
	 */
	public interface FriendsItemClickDelegate {
		abstract void onAvatarListener(String userId);
		abstract void onClickListener(String userId, String userName);
	}
	/*
	 * 加载头像并显示为圆角图片
	 */
	private void loadBitmap(String avatarPath) {
		// An empty path shows the default photo and starts no load.
		if(StringUtil.isEmpty(avatarPath)) {
			mImagePhoto.setImageResource(R.drawable.default_photo);
		} else {
			// Shows the default photo while loading and on failure, and caches results in memory
			// and on disc. These local options take the place of the options field for this call.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
        	.showImageOnLoading(R.drawable.default_photo)
    		.showImageOnFail(R.drawable.default_photo)
    		.cacheInMemory(true)
    		.cacheOnDisc(true)
    		.considerExifParams(true)
    		.build();
			String url = StringUtil.getFullUrl(avatarPath);
			ImageLoader.getInstance().displayImage(url, mImagePhoto, options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					int w = (int)(FriendsItemView.this.mContext.getResources().getDimension(R.dimen.friend_head_height));
					Bitmap bitmap = ImageUtil.zoomBitmap(loadedImage, w, w);
					FriendsItemView.this.mImagePhoto.setImageBitmap(ImageUtil.getRoundedCornerBitmap(bitmap));
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}
	}

}
