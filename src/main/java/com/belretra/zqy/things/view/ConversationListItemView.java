/*
 * Renders one private-message conversation row with an avatar, a name, the last message text, a
 * date and an unread marker. updateView copies a PrivateMessageListInfo into the views and cancels
 * any avatar load still bound to the image view. It then either starts loadBitmap or shows the
 * default photo. loadBitmap fetches the avatar through the shared ImageLoader and, when the load
 * completes, scales it to a friend_head_height square and sets a rounded-corner copy.
 */
package com.belretra.zqy.things.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.net.model.PrivateMessageListInfo;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.ImageUtil;
import com.belretra.zqy.things.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class ConversationListItemView extends RelativeLayout{

	private TextView mTitleView;
	private ImageView mImageView;
	private TextView mTimeView;
	private TextView mDescription;
	private TextView mUnReadCount;  //未读数
	/**
	 * Holds the item from the most recent updateView call that passed the empty check.
	 */
	PrivateMessageListInfo itemInfo;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	String filePath;
	private Context mContext;
	DisplayImageOptions options;
	public ConversationListItemView(Context context) {
		super(context);
		mContext = context;
		initialize();
		options = ImageUtil.getOptions();
	}
	
	@SuppressWarnings("deprecation")
	private void initialize() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.conversation_list_row, null);
		view.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(view);
		mImageView =(ImageView)findViewById(R.id.row_iv_image);
		mTitleView = (TextView) findViewById(R.id.row_tv_title);
		mTimeView = (TextView) findViewById(R.id.row_tv_time);
		mUnReadCount = (TextView) findViewById(R.id.row_unread_count);
		mDescription = (TextView) findViewById(R.id.row_tv_description);
	}
	
	/**
	 * Only a scroll status of 0 fetches the avatar. Any other value shows the default photo
	 * without starting a load. A load still pending for an earlier item is cancelled either way.
	 */
	public void updateView(PrivateMessageListInfo item, int position,int scrollStauts) {
		// When CommonUtil.isEmpty reports the item empty, nothing changes and the row keeps its
		// previous content.
		if(!CommonUtil.isEmpty(item)) {
			itemInfo = item;
			ImageLoader.getInstance().cancelDisplayTask(mImageView);
			if (scrollStauts == 0) {
				loadBitmap(item.getUAvatar());
			} else {
				this.mImageView.setImageResource(R.drawable.default_photo);
			}
			// A missing read flag counts as "1", meaning read. Only 0 swaps the date for the
			// unread marker, and a non-numeric flag makes Integer.parseInt throw.
			String isRead = StringUtil.dealNull(item.getIsRead(), "1");
			if (Integer.parseInt(isRead) == 0) {
				mTimeView.setVisibility(View.GONE);
				mUnReadCount.setVisibility(View.VISIBLE);
			} else {
				mTimeView.setVisibility(View.VISIBLE);
				mUnReadCount.setVisibility(View.GONE);
			}
			String lastTime = StringUtil.dealNull(item.getLastTime(), "");
			// Keeps at most the first 10 characters, so a 19-character timestamp is cut to
			// characters 0 through 9. A shorter or empty value is shown unchanged.
			if (lastTime.length() > 10) {
				lastTime = lastTime.substring(0, 10);
			}
			mTimeView.setText(lastTime);

			mTitleView.setText(item.getUTrueName());
			mDescription.setText(item.getContent());
		}
	}
	/**
	 * Stores the row position it is created with; onClick performs no action.
	 */
	class LayoutOnClickListener implements View.OnClickListener {
		int position = 0;
		public LayoutOnClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
		}
	}
	class ImageViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
		}
	}

	/*
	 * 加载头像并显示为圆角图片
	 */
	private void loadBitmap(String avatarPath) {
		// An empty path sets the default photo directly and starts no network load.
		if(StringUtil.isEmpty(avatarPath)) {
			mImageView.setImageResource(R.drawable.default_photo);
		} else {
			// These local options, not the options field, drive this load. They show the default
			// photo while loading and after a failure, and cache results in memory and on disc.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
        	.showImageOnLoading(R.drawable.default_photo)
    		.showImageOnFail(R.drawable.default_photo)
    		.cacheInMemory(true)
    		.cacheOnDisc(true)
    		.considerExifParams(true)
    		.build();
			String url = StringUtil.getFullUrl(avatarPath);
			ImageLoader.getInstance().displayImage(url, mImageView, options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					// Scales the loaded bitmap to a w-by-w square, with w being friend_head_height
					// in pixels truncated to int, and then shows a rounded-corner version.
					int w = (int)(ConversationListItemView.this.mContext.getResources().getDimension(R.dimen.friend_head_height));
					Bitmap bitmap = ImageUtil.zoomBitmap(loadedImage, w, w);
					ConversationListItemView.this.mImageView.setImageBitmap(ImageUtil.getRoundedCornerBitmap(bitmap));
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}
	}
	/**
	 * Its completion callback sizes the avatar from conversation_head_height rather than
	 * friend_head_height; its other callbacks do nothing.
	 */
	public class MyImageLoadingListener implements ImageLoadingListener{

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			int w = (int)(ConversationListItemView.this.getResources().getDimension(R.dimen.conversation_head_height));
			Bitmap bitmap = ImageUtil.zoomBitmap(loadedImage, w, w);
			Bitmap selfBitmap = ImageUtil.getRoundedCornerBitmap(bitmap);
			ConversationListItemView.this.mImageView.setImageBitmap(selfBitmap);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	}
}
