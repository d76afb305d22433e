/*
 * Renders one message-list row with a type icon, an unread marker, a date and the content text.
 * updateView stores the item and position, then maps the item's state and read flag onto the icon
 * and the marker. It shows the insert time cut to 10 characters.
 */
package com.belretra.zqy.things.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.model.MessageListInfo;
import com.belretra.zqy.things.utils.ImageUtil;
import com.belretra.zqy.things.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MessageItemView extends RelativeLayout {

	private TextView mContentView;
	private TextView mTimeView;
	private ImageButton mUnreadCount;
	private ImageButton mPhotoView;
	int row;
	MessageListInfo info;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	View.OnClickListener mOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
		}
	};
	private Context mContext;
	DisplayImageOptions options;
	public MessageItemView(Context context) {
		super(context);
		mContext = context;
		initialize();
		options = ImageUtil.getOptions();
	}

	/**
	 * 初始化
	 */
	private void initialize() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.message_row_view, null);
		view.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(view);
		
		mContentView = (TextView) findViewById(R.id.message_content);
		mTimeView = (TextView) findViewById(R.id.message_time);
		mUnreadCount =(ImageButton) findViewById(R.id.message_unread_view);
		mPhotoView = (ImageButton) findViewById(R.id.message_friend_photo);

	}

	public void updateView(MessageListInfo item, int position,int scrollStauts) {
			info = item;
			row = position;
			// A missing state counts as 1. State 1 selects the message icon, 2 selects the forum
			// icon, and any other number keeps the icon set earlier. Non-numeric text makes
			// Integer.parseInt throw.
			String state  = StringUtil.dealNull(item.getState(),"1");
			if (Integer.parseInt(state) == 1) {
				mPhotoView.setImageResource(R.drawable.ic_message_photo);
			} else if(Integer.parseInt(state) == 2) {
				mPhotoView.setImageResource(R.drawable.ic_message_forum);				
			}
			// A missing read flag counts as read; only 0 shows the unread marker.
			String isRead = StringUtil.dealNull(item.getIsRead(), "1");
			if (Integer.parseInt(isRead) == 0) {
				mUnreadCount.setVisibility(View.VISIBLE);
			} else {
				mUnreadCount.setVisibility(View.GONE);
			}
			String time = StringUtil.dealNull(item.getInsertTime(), "");
			// Keeps the first 10 characters, so a 19-character timestamp becomes characters 0
			// through 9; shorter values pass through unchanged.
			if (time.length() > 10) {
				time = time.substring(0, 10);
			}
			mTimeView.setText(time);
			mContentView.setText(StringUtil.dealNull(item.getContent(), ""));

	}
}
