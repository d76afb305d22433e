/*
 * Renders a conversation-style list of ProblemInfo messages, each of which is either a member's
 * question or a reply and holds either text or an image. getView normalizes the entry's date and
 * the previous entry's date to minute precision with one shared SimpleDateFormat, and it shows a
 * date header only when that minute changes. It then picks the question or answer layout by rtype
 * and the text or image view by ftype. Image views get a click listener that opens ShowImageDialog
 * with the image path, and that listener casts the context to Activity. Images load through one
 * BitmapUtils instance with memory and disk caching and five threads.
 */
package com.belretra.zqy.things.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.model.ProblemInfo;
import com.belretra.zqy.things.ui.ShowImageDialog;
import com.belretra.zqy.things.utils.CommonUtil;
import com.lidroid.xutils.BitmapUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class ProblemAdapter extends BaseAdapter {
	private BitmapUtils bitmapUtil;
	private LayoutInflater mInflater;
	private ArrayList<ProblemInfo> mDatas = new ArrayList<ProblemInfo>();
	private Context mContext;
	/**
	 * One formatter both parses stored dates and prints them back, which drops anything past the
	 * minute. SimpleDateFormat keeps mutable state, so every call must stay on the thread that
	 * runs getView.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	

	public ProblemAdapter(Context context) {
		
		this.mContext = context;
		this.mInflater = (null == this.mContext) ? null : (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapUtil = new BitmapUtils(mContext);
		bitmapUtil.configMemoryCacheEnabled(true);
		bitmapUtil.configDiskCacheEnabled(true);
		bitmapUtil.configThreadPoolSize(5);
		bitmapUtil.configDefaultLoadFailedImage(R.drawable.finance_default);
		bitmapUtil.configDefaultLoadingImage(R.drawable.finance_default);
	}

	public void setDatas(ArrayList<ProblemInfo> datas) {
		this.mDatas = datas;
	}
	
	@Override
	public int getCount() {
		return (null != mDatas) ? mDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (null != mDatas) ? mDatas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ProblemInfo problemInfo = mDatas.get(position);
		ProbelmItem item = null;
		if(null == convertView){
			convertView = this.mInflater.inflate(R.layout.problem_item, null);
			item = new ProbelmItem();
			item.problemName = (TextView)convertView.findViewById(R.id.problemName);
			item.problemDate = (TextView)convertView.findViewById(R.id.problemDate);
			item.answerText = (TextView)convertView.findViewById(R.id.answerText);
			item.answerImg = (ImageView)convertView.findViewById(R.id.answerImg);
			item.problemText = (TextView)convertView.findViewById(R.id.problemText);
			item.problemImg = (ImageView)convertView.findViewById(R.id.problemImg);
			item.problemView = (RelativeLayout)convertView.findViewById(R.id.problemView);
			item.answerView = (RelativeLayout)convertView.findViewById(R.id.answerView);
			convertView.setTag(item);
		}else{
			item = (ProbelmItem) convertView.getTag();
		}
		final String ftype = problemInfo.getFtype();
		String rtype = problemInfo.getRtype();
		String fdate = "";
					
		try {
			// Parsing reads only the yyyy-MM-dd HH:mm prefix and formatting writes it back, so two
			// stamps in the same minute compare equal. If parsing fails, fdate stays "".
			fdate = sdf.format(sdf.parse(problemInfo.getFdate()));
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		
		final String content = problemInfo.getContent();
		String lastItemDate = "";
		// The first row has no predecessor, so lastItemDate stays "" and its date header is shown.
		if(position > 0){
			String date = mDatas.get(position - 1).getFdate();
			try {
				lastItemDate =sdf.format(sdf.parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
			} 
		}
		
		
		// The header is shown when there is no usable previous date or when that date differs from
		// this row's minute, and hidden when both rows fall in the same minute. For example, two
		// consecutive rows stamped in the same minute but with different seconds show one header,
		// above the first row.
		if(lastItemDate == null || "".equals(lastItemDate)){
			item.problemDate.setText(fdate);
			item.problemDate.setVisibility(View.VISIBLE);
		}else{
			if(!lastItemDate.equals(fdate)){
				item.problemDate.setText(fdate);
				item.problemDate.setVisibility(View.VISIBLE);
			}else{
				item.problemDate.setVisibility(View.GONE);
			}
		}
				
		
		// An rtype of "1" is a member question: the question block is shown and the name and
		// answer block are hidden, while any other rtype uses the answer layout. Both blocks are
		// toggled every time because the row may have been recycled from the other kind.
		if(rtype.equals("1")){ //会员问题
			item.problemName.setVisibility(View.GONE);
			item.problemView.setVisibility(View.VISIBLE);
			item.answerView.setVisibility(View.GONE);
			// An ftype of "1" means the content is text, and any other value treats the content as
			// an image path.
			if(ftype.equals("1")){// 文字
				item.problemImg.setVisibility(View.GONE);
				item.problemText.setVisibility(View.VISIBLE);
				item.problemText.setText(content);
			}else{
				item.problemText.setVisibility(View.GONE);
				item.problemImg.setVisibility(View.VISIBLE);
				// The listener is reset on each bind so a reused row opens this entry's image. It
				// captures problemInfo and content as finals.
				item.problemImg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,ShowImageDialog.class);
						String url =null;
						// A local file path, when present, wins over Constants.domain plus
						// content.
						if(CommonUtil.isNotEmpty(problemInfo.getLocalFile())){
							url = problemInfo.getLocalFile();
						}else{
							url = Constants.domain+content;
						}
						
						intent.putExtra("path",url);
						// The transition override that follows casts mContext to Activity, so taps
						// only work when the adapter was built with an Activity.
						mContext.startActivity(intent);
						((Activity)mContext).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					}
				});
				String url =null;
				
				// This makes the same choice as the click handler, so the image shown and the one
				// opened on tap come from the same path.
				if(CommonUtil.isNotEmpty(problemInfo.getLocalFile())){
					url = problemInfo.getLocalFile();
				}else{
					url = Constants.domain + content;
				}
				
				bitmapUtil.display(item.problemImg, url);
				Log.i("ProblemAdapter", "会员诉求列表-图片地址："+Constants.domain+content);
			}
		}else{
			// Reply rows show the name and the answer block and hide the question block.
			item.problemName.setVisibility(View.VISIBLE);
			item.answerView.setVisibility(View.VISIBLE);
			item.problemView.setVisibility(View.GONE);
			
			
			if(ftype.equals("1")){//文字文件
				item.answerImg.setVisibility(View.GONE);
				item.answerText.setVisibility(View.VISIBLE);
				item.answerText.setText(content);
			}else{
				item.answerText.setVisibility(View.GONE);
				item.answerImg.setVisibility(View.VISIBLE);
				// Reply images always open Constants.domain plus content; no local file is
				// consulted here.
				item.answerImg.setOnClickListener(new View.OnClickListener() {
					
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,ShowImageDialog.class);
						intent.putExtra("path", Constants.domain+content);
						mContext.startActivity(intent);
						((Activity)mContext).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					}
				});
				bitmapUtil.display(item.answerImg, Constants.domain + content);
				
				Log.i("ProblemAdapter", "会员诉求列表-图片地址："+Constants.domain+content);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Holds all eight views of a row so both layouts can be toggled on reuse without further
	 * lookups.
	 */
	class ProbelmItem{
		TextView problemName;
		TextView problemDate;
		TextView answerText;
		ImageView answerImg;
		TextView problemText;
		ImageView problemImg;
		RelativeLayout problemView;//会员问题布局
		RelativeLayout answerView;
	}
}
