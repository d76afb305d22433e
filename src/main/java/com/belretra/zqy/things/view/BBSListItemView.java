/*
 * Fills one row of a topic list from a TopicListInfo and picks which badges appear from the
 * section id given at construction. The constructor stores that id, inflates the row layout and
 * caches its text views. updateView then writes the title, time and author, and switches the
 * favorite marker, the answered status or the unread count according to the section.
 */
package com.belretra.zqy.things.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.model.TopicListInfo;
import com.belretra.zqy.things.utils.StringUtil;

public class BBSListItemView extends RelativeLayout {

	private TextView mTitleView;
	private TextView mNameView;
	private TextView mTimeView;
	private TextView mFavorites;
	private TextView mStatusView;
	private TextView mUnReadCount;  //未读数
	/**
	 * Must hold a decimal integer string, because updateView runs Integer.parseInt on it for every
	 * row and a non-numeric value throws NumberFormatException.
	 */
	String sectionId = "0";

	public BBSListItemView(Context context, BBSListItemViewClickDelegate delegate,String sectionId) {
		super(context);
		this.sectionId = sectionId;
		initialize();
	}

	/**
	 * 初始化
	 */
	private void initialize() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.bbs_list_row_view, null);
		view.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(view);

		mTitleView = (TextView) findViewById(R.id.bbs_topic_title);
		mStatusView = (TextView) findViewById(R.id.bbs_topic_status);
		mNameView = (TextView) findViewById(R.id.bbs_topic_name);
		mTimeView = (TextView) findViewById(R.id.bbs_topic_time);
		mUnReadCount = (TextView) findViewById(R.id.bbs_topic_unread_count);
		mFavorites = (TextView) findViewById(R.id.bbs_topic_favorites);
	}

	public void updateView(TopicListInfo item, int position) {
		String answerName = StringUtil.dealNull(item.getAnswerName(), "");
		
		mTitleView.setText(StringUtil.dealNull(item.getTitle(), ""));
		
		// Sections 1 and 2 show the favorite marker only when isFavorite equals "1". Section 3
		// shows the answer status or the unread count. Any other section leaves those three views
		// as the layout or an earlier call set them.
		if (Integer.parseInt(sectionId) == 1 || Integer.parseInt(sectionId) == 2) {
			mStatusView.setVisibility(View.GONE);
			String isFavorite =  item.getIsFavorite();
			if ("1".equals(isFavorite)) {
				mFavorites.setVisibility(View.VISIBLE);
			} else {
				mFavorites.setVisibility(View.GONE);
			}
		} else if (Integer.parseInt(sectionId) == 3) {
			mFavorites.setVisibility(View.GONE);
			mStatusView.setVisibility(View.VISIBLE);
			mStatusView.setText(answerName.length() > 0 ? "已回答" : "未回答");
			int count = item.getUnReadCount();
			// A positive unread count replaces the status label with the count, capped for
			// display: 5 shows "5", and 150 shows "99+".
			if (count > 0) {
				mStatusView.setVisibility(View.GONE);
				mUnReadCount.setVisibility(View.VISIBLE);
				if(count > 99) {
					mUnReadCount.setText("99+");
				} else {
					mUnReadCount.setText(String.valueOf(count));
				}
			} else {
				mStatusView.setVisibility(View.VISIBLE);
				mUnReadCount.setVisibility(View.GONE);
			}
		}
		mTimeView.setText(StringUtil.dealNull(item.getTime(), ""));
		mNameView.setText(StringUtil.dealNull(item.getAuthorName(), ""));
	}

	public interface BBSListItemViewClickDelegate {
		abstract void onAvatarListener(String userId);
		abstract void onClickListener(String userId, String userName);
	}
}
