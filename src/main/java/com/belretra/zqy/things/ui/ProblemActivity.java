/*
 * Shows a bottom-anchored list of suggestion items fetched page by page from a server, and lets
 * the user send a new text message or a photo. ProblemTask loads page pageNo through
 * ProblemManager, reverses it, and puts each older page in front of what is already shown; a pull
 * gesture asks for the next page until totalPage is reached. Sending goes through setProInfo,
 * which builds newItem and shows it at once, after which SubmitTask saves it. A photo is first
 * scaled and compressed into a new file and uploaded by FileManager, and only in fileUploadSuccess
 * is its item given the server path and submitted.
 */
package com.belretra.zqy.things.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.doright.xiac.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belretra.zqy.things.adapter.ProblemAdapter;
import com.belretra.zqy.things.model.ProblemInfo;
import com.belretra.zqy.things.net.HTTPUtil;
import com.belretra.zqy.things.net.manager.FileManager;
import com.belretra.zqy.things.net.manager.ProblemManager;
import com.belretra.zqy.things.net.model.NetListResponse;
import com.belretra.zqy.things.net.model.NetResponse;
import com.belretra.zqy.things.utils.AppUtil;
import com.belretra.zqy.things.utils.FileUtil;
import com.belretra.zqy.things.utils.ImageUtil;
import com.belretra.zqy.things.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Acts as the FileManager delegate, so the upload started in onActivityResult reports back through
 * fileUploadSuccess, fileUploadFail and onProgress.
 */
public class ProblemActivity extends BaseActivity implements FileManager.FileManagerDelegate{
	/**
	 * Items in display order, oldest at the top; a page load replaces this with a new list object,
	 * so it must be handed to the adapter again.
	 */
	private ArrayList<ProblemInfo> mDatas = new ArrayList<ProblemInfo>();
	@ViewInject(R.id.problem_pull_refresh_list)
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView ;
	private ProblemTask mProblemTask;
	private ProblemAdapter mProblemAdapter;
	private ProblemManager mProblemManager;

	/**
	 * phonedata is built once in onCreate; content and ftype are set just before setProInfo reads
	 * them, with ftype "1" for text and "2" for a photo; imagePath stays empty until a picture is
	 * chosen.
	 */
	private String phonedata,imagePath="",content,ftype;
	private Uri mCurrentPhotoUri;
	@ViewInject(R.id.problemEdit)
	private EditText problemEdit;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private int ACTIVITY_IMAGE_CAPTURE = 0;
	private int ACTIVITY_GET_IMAGE = 1;
	/**
	 * Pictures are decoded to fit within 1200 by 1200 and then passed to ImageUtil.compressImage
	 * with 700 as its limit.
	 */
	private static final int UPLOAD_FILE_LENGTH = 700;
	private static final int UPLOAD_FILE_WIDTH = 1200;
	private static final int UPLOAD_FILE_HEIGHT = 1200;
	@ViewInject(R.id.problemPhoto)
	private ImageButton problemPhoto;
	private SubmitTask mSubmitTask;
	@ViewInject(R.id.back)
	private ImageButton back;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.next)
	private Button next;
	@ViewInject(R.id.problemButtom)
	private Button problemButtom;
	private ProblemInfo newItem;
	/** 正在上传的照片那一条; 上传期间提交的文字会换掉 newItem */
	private ProblemInfo photoItem;
	/**
	 * Set once the user pulls for an older page; from then on the list stops stacking from the
	 * bottom and stops auto-scrolling, so rows put in front do not throw the view to the end.
	 */
	private boolean isButtom=false;
	private boolean flag;
	/**
	 * One folder per activity instance, named by its creation time under external storage, holding
	 * every compressed copy made for upload.
	 */
	private File FILE_DIR =new File(Environment.getExternalStorageDirectory()+"/wlw/"+System.currentTimeMillis());
	/**
	 * totalPage stays 0 until the first successful load, so a pull before then only shows the
	 * no-more-data toast.
	 */
	private int pageNo=1,pageSize=10,totalPage=0;  //初始化参数
	/**
	 * Holds the list already shown while a newly loaded page is placed in front of it.
	 */
	private ArrayList<ProblemInfo> tempDatas;      //临时容器
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.problem_view);
		ViewUtils.inject(this);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed(v);
			}
		});
		title.setText("意见建议");
		next.setVisibility(View.GONE);
		ApplicationInfo appInfo = null;
		try {
			appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The manifest meta-data value becomes the last segment of phonedata.
		String channel = appInfo.metaData.getString("UMENG_CHANNEL");
		String netName = "";
		// Wi-Fi gives "Wifi", mobile "2G/3G". Any other value leaves the network segment empty, as
		// in "…/model//version/…".
		int type = HTTPUtil.getNetType(this);
		if (type == ConnectivityManager.TYPE_WIFI) {
			netName = "Wifi";
		} else if (type == ConnectivityManager.TYPE_MOBILE) {
			netName = "2G/3G";
		}
		// Example: Android 9 on model ModelX over Wi-Fi, version 1.0, channel ch gives
		// "9/ModelX/Wifi/1.0/ch".
		phonedata = Build.VERSION.RELEASE+"/"+Build.MODEL + "/" + netName
				+ "/" + AppUtil.getVersionName(this) + "/" + channel;
		Log.i("TAG", phonedata);
		mProblemAdapter = new ProblemAdapter(this);
		mProblemManager = new ProblemManager();
		listView = mPullRefreshListView.getRefreshableView();
		// Newest items sit at the bottom and the list opens scrolled to its end.
		listView.setStackFromBottom(true);
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// With totalPage 3, pulls load page 2 and then page 3; at pageNo 3 a
						// further pull only toasts and closes the header.
						if(pageNo<totalPage){
							isButtom = true;  
							pageNo++;
							mProblemTask = new ProblemTask();
							mProblemTask.execute();
						}else{
							Toast.makeText(ProblemActivity.this.mActivity, "没有更多数据了！", Toast.LENGTH_SHORT).show();
							// The header is closed from CloseTask's onPostExecute, a later
							// main-thread step, not inside this refresh callback.
							CloseTask closeTask =new CloseTask();
							closeTask.execute();
						}
					}
				});
		problemButtom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// A tap is ignored while the previous SubmitTask is still reported as running.
				if(!isRunning(mSubmitTask)){
					content=problemEdit.getText().toString();
					// Length counts chars, inclusive: 4 characters gets the toast and the text
					// stays in the box, 5 is sent.
					if(content.length()>=5&&content.length()<=1000){
						ftype="1";
						// The item is shown and the box cleared before the server answers; a
						// failed save only toasts and the item stays in the list.
						setProInfo();
						problemEdit.setText("");
						mSubmitTask = new SubmitTask();
						mSubmitTask.execute();
					}else{
						ToastUtils.show(mActivity, "请输入5-1000字的诉求内容！");
					}
				}
			}
		});
		listView.setAdapter(mProblemAdapter);
		mProblemTask = new ProblemTask();
		mProblemTask.execute();
		// The camera/album menu hangs on the title view, so startCam opens it by showing the
		// title's context menu.
		registerForContextMenu(title);
	}
	public void onBackPressed(View v) {
		finishActivity();
	}
	protected void onResume() {
		super.onResume();
	}
	private void finishActivity(){
		finish();
		// 定义finsh的动画
		this.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.camera_menu, menu);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean rs = true;
		switch (item.getItemId()) {
		case R.id.switch_cam:
			takePhoto();
			break;
		case R.id.switch_album:
			pickAlbum();
			break;
		default:
			rs = super.onContextItemSelected(item);
			break;
		}
		return rs;
	}
	/**
	 * The target file is created first and its Uri kept in mCurrentPhotoUri, so onActivityResult
	 * can find the picture when the camera returns no data Uri.
	 */
	private void takePhoto(){
		String path = FileUtil.getDirectory(ProblemActivity.this);//得到保存的文件夹
		String name = System.currentTimeMillis() + ".jpg";//根据时间戳，创建文件名
		String filePath = path + "/zqy_wlw_" + name;//全路径名
		Intent intent=new Intent("android.media.action.IMAGE_CAPTURE");
		File f=new File(filePath);
		FileUtil.isHasFile(filePath);//判断该文件是否存在，若不存在则创建
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		mCurrentPhotoUri=Uri.fromFile(f);
		startActivityForResult(intent, ACTIVITY_IMAGE_CAPTURE);
	}
	private void pickAlbum() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, ACTIVITY_GET_IMAGE);
	}
	
	
	/**
	 * Lets the user choose between camera and album through the menu registered in onCreate.
	 */
	public void startCam(View view) {
		title.showContextMenu();
	}

	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Log.w(TAG,"requestCode ====== "+requestCode+ "resultCode ===== "+resultCode);

			if (requestCode == ACTIVITY_IMAGE_CAPTURE ||requestCode == ACTIVITY_GET_IMAGE) {
				String filePath = null;
				if (requestCode == ACTIVITY_IMAGE_CAPTURE) {
					// A Uri returned by the camera takes the place of the stored one.
					if (data!=null&&data.getData()!=null) {
						mCurrentPhotoUri=data.getData();
					}
					if(mCurrentPhotoUri != null)
						filePath = mCurrentPhotoUri.getPath();
				} else {
					if(data != null && data.getData() != null){

						Uri originalUri = data.getData();
						this.getContentResolver();
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor =this.managedQuery(originalUri, proj, null, null, null);
						if (cursor!=null && cursor.getColumnIndex(MediaStore.Images.Media.DATA) != -1) {
							int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();

							filePath = cursor.getString(column_index);
						}
						else{
							filePath=data.getData().toString().replace("file://", "");
						}
						// A document from the system picker has no file path, so its picture is copied
						// into the app's folder.
						if (filePath == null || filePath.startsWith("content:")) {
							filePath = FileUtil.copyToDirectory(this, originalUri);
						}
					}
				}
				// imagePath keeps the source picture, while filePath is reused for the compressed
				// copy that gets uploaded.
				if(filePath != null){
					imagePath=filePath;
					FileManager mFileManager=new FileManager(this);

					try{
						// The copy is named FILE_DIR/<current millis>.jpg.
						filePath= FILE_DIR.toString()+"/"+System.currentTimeMillis() + ".jpg";
						FileUtil.isHasFile(filePath);
						Log.i("TAG", filePath);
						ftype="2";
						setProInfo();
						photoItem = newItem;
						Bitmap bitmap = ImageUtil.decodeSampledBitmapFromFilePath(imagePath,UPLOAD_FILE_WIDTH,UPLOAD_FILE_HEIGHT);
						ImageUtil.compressImage(bitmap,UPLOAD_FILE_LENGTH,filePath);
						mFileManager.fileUpload(filePath,1);	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
		
	@Override
	public void fileUploadSuccess(String path) {
		// Example: a returned path "img/a.jpg" becomes content "/img/a.jpg".
		content = "/"+path;
		// The photo's item is restored into newItem before SubmitTask is created, because
		// SubmitTask captures newItem at construction.
		newItem = photoItem;
		newItem.setContent(content);
		mSubmitTask = new SubmitTask();
		mSubmitTask.execute();
	}
	@Override
	public void fileUploadFail() {
		ToastUtils.show(mActivity, "上传照片失败");
	}
	@Override
	public void onProgress(int bytesWritten, int totalSize) {
		
	}
	/**
	 * doInBackground always returns null. The result travels in the response field, which
	 * onPostExecute reads. It sends the newItem of the moment it is made.
	 */
	class SubmitTask extends AsyncTask<Void, Void, NetResponse> {
		NetResponse response = null;
		ProblemInfo item = newItem;
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected NetResponse doInBackground(Void... params) {
			try {
				response = mProblemManager.problemSave(item);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(NetResponse result) {
			if (response == null || !response.isSuccess()) {
				Log.e(TAG, "提交会员诉求失败！");
				ToastUtils.showShort(ProblemActivity.this, "提交意见建议失败！请稍后再试！");
				return;
			}
			if (response.isSuccess()) { // 成功
				ToastUtils.showShort(ProblemActivity.this, "提交意见建议成功！");
				mPullRefreshListView.onRefreshComplete();
			} else {
				ToastUtils.showShort(mActivity, "系统数据异常...");
			}
		}
	}
	/**
	 * Like SubmitTask, doInBackground returns null and onPostExecute reads the response field; the
	 * page fetched is pageNo as it stands when the task runs.
	 */
	class ProblemTask extends AsyncTask<Void, Void, NetListResponse<ProblemInfo>> {
		NetListResponse<ProblemInfo> response = null;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected NetListResponse<ProblemInfo> doInBackground(Void... params) {
			try {
				response = mProblemManager.queryProblemList(pageNo,pageSize);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(NetListResponse<ProblemInfo> result) {
			if (response == null || !response.isSuccess()) {
				Log.e(TAG, "获取会员诉求列表失败！");
				// 取较早一页失败: 页码退回, 收起刷新头
				if (pageNo > 1) {
					pageNo--;
				}
				mPullRefreshListView.onRefreshComplete();
				return;
			}
			if (response.isSuccess()) { // 成功
				Log.i(TAG, "获取会员诉求列表成功！");
				// The response's getPageSize value is taken as the page count that onRefresh
				// compares with pageNo.
				totalPage = response.getPageSize();
				if(flag){
					mDatas.clear();
				}
				if(pageNo==1){
					mDatas=(ArrayList<ProblemInfo>) response.getList();
					Collections.reverse(mDatas);
				}else{
					// Example: shown [c,d], a page arriving as [b,a] is reversed to [a,b] and the
					// old list appended, giving [a,b,c,d].
					tempDatas=mDatas;
					mDatas=(ArrayList<ProblemInfo>) response.getList();
					Collections.reverse(mDatas);
					mDatas.addAll(tempDatas);
				}
				Log.i(TAG, "Task取到的列表条数"+mDatas.size());
				if(isButtom){
					listView.setStackFromBottom(false);
					listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
				}else{
					listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}
				// setDatas is needed because mDatas now refers to a different list object than the
				// adapter holds.
				mProblemAdapter.setDatas(mDatas);

				mProblemAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			} else {
				ToastUtils.showShort(mActivity, "系统数据异常...");
			}
		}
	}
	/**
	 * Does no background work; its only purpose is to call onRefreshComplete from onPostExecute.
	 */
	class CloseTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mPullRefreshListView.onRefreshComplete();
		}

	}
	/**
	 * Builds the outgoing item from the current content, ftype, imagePath and phonedata with rtype
	 * "1" and a minute-precision timestamp, then appends it and redraws the list.
	 */
	private void setProInfo(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			newItem = new ProblemInfo();
			newItem.setRtype("1");
			newItem.setFtype(ftype);
			newItem.setLocalFile(imagePath);
			newItem.setContent(content);
			newItem.setPhonedata(phonedata);
			newItem.setFdate(sdf.format(new Date()));
		mDatas.add(newItem);
		mProblemAdapter.setDatas(mDatas);
		mProblemAdapter.notifyDataSetChanged();
	}
}
