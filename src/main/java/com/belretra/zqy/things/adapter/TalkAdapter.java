/*
 * Renders conversation rows in a SwipeListView. Each row has a front view and call, talk and
 * delete buttons, and every click is forwarded to a TalkDelegate with the row's position. QUESTION
 * and SESSION rows differ in icon and in which actions are visible. An unread badge replaces the
 * time when there are unread messages. Session photos load through the shared ImageLoader, and
 * ChatImageLoadingListener replaces each loaded bitmap with a scaled, rounded copy. The data list
 * is held by reference, so changes to it need notifyDataSetChanged.
 */
package com.belretra.zqy.things.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.belretra.zqy.things.interfaces.TalkDelegate;
import com.belretra.zqy.things.model.ConversationListInfo;
import com.belretra.zqy.things.utils.DateUtil;
import com.belretra.zqy.things.utils.ImageUtil;
import com.belretra.zqy.things.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class TalkAdapter extends BaseAdapter {
	private Context context;
	private List<ConversationListInfo> data;
	/**
	 * Receives every button and front-view click, keyed by row position.
	 */
	private TalkDelegate delegate;

	public TalkAdapter(Context context, List<ConversationListInfo> data, TalkDelegate delegate) {
		this.context = context;
		this.data = data;
		this.delegate = delegate;
	}

	@Override
	public int getCount() {
		// The list must be non-null, since its size is used directly.
		return data.size();
	}

	@Override
	public ConversationListInfo getItem(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ConversationListInfo item = getItem(position);

		if (convertView == null) {
			// Inflating with the parent but without attaching gives the row the parent's layout
			// params while leaving adding it to the list view.
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.talk_row, parent, false);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.backgroundView = convertView.findViewById(R.id.front_bg);
			viewHolder.ivImage = (ImageView) convertView.findViewById(R.id.row_iv_image);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.row_tv_title);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.row_tv_time);
			viewHolder.unRead = (TextView) convertView.findViewById(R.id.row_unread_count);
			viewHolder.tvDescription = (TextView) convertView.findViewById(R.id.row_tv_description);

			viewHolder.bActionCall = (ImageButton) convertView.findViewById(R.id.row_b_action_call);
			viewHolder.bActionTalk = (ImageButton) convertView.findViewById(R.id.row_b_action_talk);
			viewHolder.bActionDel = (ImageButton) convertView.findViewById(R.id.row_b_action_del);
			convertView.setTag(viewHolder);
		}
		// The tag is always set when the view is inflated above, so every view handed back for
		// reuse carries a ViewHolder.
		ViewHolder holder = (ViewHolder) convertView.getTag();

		((SwipeListView) parent).recycle(convertView, position);

		// Question rows get a fixed icon and no swipe actions. Session rows show all three actions
		// and load the friend's photo when one is set. A photo still loading for the row's earlier
		// item is cancelled first.
		ImageLoader.getInstance().cancelDisplayTask(holder.ivImage);
		if (item.getType() == ConversationListInfo.ETYPE.QUESTION) {
			Log.i("getView ====== ", "医患问题 ====== " + position + item.getTitle());
			holder.ivImage.setImageResource(R.drawable.ic_talk_answers);
			holder.bActionDel.setVisibility(View.GONE);
			holder.bActionTalk.setVisibility(View.GONE);
			holder.bActionCall.setVisibility(View.GONE);
		} else if (item.getType() == ConversationListInfo.ETYPE.SESSION) {
			holder.bActionDel.setVisibility(View.VISIBLE);
			holder.bActionTalk.setVisibility(View.VISIBLE);
			holder.bActionCall.setVisibility(View.VISIBLE);
			// A session without a photo path gets the default drawable; otherwise the image would
			// keep the previous row's picture.
			if (StringUtil.isEmpty(item.getPhotoPath())) {
				Log.i("getView ====== ", "好友会话 ====== 无图片" + position + item.getTitle() + ", item.getUnReadCount() === " + item.getUnReadCount());
				holder.ivImage.setImageResource(R.drawable.default_photo);
			} else {
				Log.i("getView ====== ", "好友会话 ====== 有图片" + position + item.getTitle() + ", item.getUnReadCount() === " + item.getUnReadCount());
				String fullUrl = StringUtil.getFullUrl(item.getPhotoPath());
				// displayImage ties the load to the row's ImageView, so a result that comes after the
				// row was rebound is dropped. The listener then redraws the photo rounded.
				ImageLoader.getInstance().displayImage(fullUrl, holder.ivImage, new ChatImageLoadingListener(holder.ivImage));
			}
		}

		// The badge and the time swap visibility in both branches so a recycled row switches
		// cleanly. For example, 5 unread shows "5" and 150 shows "99+".
		int count = item.getUnReadCount();
		if (count > 0) {
			holder.tvTime.setVisibility(View.GONE);
			holder.unRead.setVisibility(View.VISIBLE);

			if (count > 99) {
				holder.unRead.setText("99+");
			} else {
				holder.unRead.setText(String.valueOf(count));
			}
		} else {
			holder.tvTime.setVisibility(View.VISIBLE);
			holder.unRead.setVisibility(View.GONE);

			// With no unread messages, the update time is shown, formatted by
			// DateUtil.getShortTime.
			holder.tvTime.setText(DateUtil.getShortTime(item.getUpdateTime()));
		}

		holder.tvTitle.setText(item.getTitle());
		holder.tvDescription.setText(item.getContent());

		// The front-view click listener is attached only above API level GINGERBREAD_MR1.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			holder.backgroundView.setOnClickListener(new FrontOnClickListener(position));
		}

		// Listeners are recreated on every bind so they capture this row's position; the old ones
		// would report the row the view showed before.
		holder.bActionCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				delegate.call(position);
			}
		});
		holder.bActionTalk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				delegate.talk(position);
			}
		});
		holder.bActionDel.setOnClickListener(new View.OnClickListener() {
			// @TargetApi only silences lint; it does not gate the call at runtime.
			@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			@Override
			public void onClick(View arg0) {
				delegate.dismiss(position);
			}
		});

		return convertView;
	}

	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	static class ViewHolder {
		View backgroundView;
		ImageView ivImage;
		TextView tvTitle;
		TextView tvTime;
		TextView unRead;
		TextView tvDescription;

		ImageButton bActionCall;
		ImageButton bActionTalk;
		ImageButton bActionDel;
	}

	ImageLoadingListener listener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	/**
	 * Keeps the target ImageView. When a load completes, it replaces the displayed bitmap with a
	 * square, rounded copy; its other callbacks do nothing.
	 */
	class ChatImageLoadingListener implements ImageLoadingListener {
		ImageView imageView = null;

		ChatImageLoadingListener(ImageView image) {
			this.imageView = image;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// One dimension resource sets both the width and the height, so the result is always
			// square.
			int width = (int) context.getResources().getDimension(R.dimen.conversation_head_height);
			Bitmap zoomBitmap = ImageUtil.zoomBitmap(loadedImage, width, width);
			Bitmap selfBitmap = ImageUtil.getRoundedCornerBitmap(zoomBitmap);
			imageView.setImageBitmap(selfBitmap);
		}
	}

	/**
	 * Captures the position at bind time and passes it to onClickFrontView.
	 */
	class FrontOnClickListener implements View.OnClickListener {
		int position;

		public FrontOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View arg0) {
			delegate.onClickFrontView(position);
		}
	}

}
