/*
 * Registration step that lets the user attach a photo from the camera or the album, upload it, and
 * save it to the account. startCam opens the context menu registered on the title, and the chosen
 * item launches the camera or a picker. onActivityResult turns the result into a file path and
 * shows the upload button and a preview. Submitting compresses the image into FILE_DIR and hands
 * it to FileManager, whose success callback starts attachmenTask; a saved attachment sets join
 * status "3", may start LoginTask, and closes the screen. The skip button instead rebuilds the
 * user from the "main" preferences and opens MainActivity.
 */
package com.belretra.zqy.things.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.model.UserInfo;
import com.belretra.zqy.things.net.manager.FileManager;
import com.belretra.zqy.things.net.manager.FileManager.FileManagerDelegate;
import com.belretra.zqy.things.net.manager.UserManager;
import com.belretra.zqy.things.net.model.LoginResponse;
import com.belretra.zqy.things.net.model.NetResponse;
import com.belretra.zqy.things.utils.FileUtil;
import com.belretra.zqy.things.utils.ImageUtil;
import com.belretra.zqy.things.utils.ImeUtil;
import com.belretra.zqy.things.utils.StringUtil;
import com.belretra.zqy.things.utils.ToastUtils;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;

public class RegisterFiveActivity extends BaseActivity implements FileManagerDelegate{
	/**
	 * Where the camera was told to write its photo; a Uri returned by the camera replaces it in
	 * onActivityResult.
	 */
	private Uri mCurrentPhotoUri;

	private ImageButton back;
	private TextView title;
	private Button next;
	private Button submit;
	/**
	 * Lets the anonymous click listeners reach the activity as a Context.
	 */
	private Context mContext = this;
	
	/**
	 * Any non-empty value hides the skip button in onCreate.
	 */
	private String isHome;
	private LoginTask mLoginTask;
	/**
	 * Runs the server call that records the uploaded picture against the account; started from
	 * fileUploadSuccess.
	 */
	private attachmenTask mattachmenTask;
	/**
	 * Local path of the picked or captured image, read by the submit handler; set only when
	 * onActivityResult resolves a non-null path.
	 */
	private String imagePath;
	/**
	 * Loaded from the "main" preferences before each use; LoginTask writes the saved credentials
	 * through the instance that login() loaded.
	 */
	SharedPreferences mShared = null; 
	public static final String SHARED_MAIN = "main";
	/**
	 * Keys under which LoginTask saves the login code and password after a successful login.
	 */
	public static final String KEY_PHONE = "phone";
	public static final String KEY_PWD = "pwd";
	
	/**
	 * Upload staging folder on external storage, named with the time this activity was built, so
	 * each screen instance compresses into its own folder.
	 */
	private File FILE_DIR = new File(Environment.getExternalStorageDirectory() + "/wlw/"+ System.currentTimeMillis());;

	/**
	 * Passed to decodeSampledBitmapFromFilePath as the target width and height, and as the third
	 * argument to compressImage, before uploading.
	 */
	private static final int UPLOAD_FILE_WIDTH = 1200;
	private static final int UPLOAD_FILE_HEIGHT = 1200;
	private static final int UPLOAD_FILE_LENGTH = 700;
	
	/**
	 * Set by login() and read again by LoginTask.onPostExecute, which saves them into preferences.
	 */
	private String code;
	private String password;
	/**
	 * Comes from the "from2Activity" extra with a default of 0; only 0 makes a saved attachment
	 * trigger login().
	 */
	private int from2Activity;
	
	/**
	 * Request codes that onActivityResult uses to tell a camera result from an album result.
	 */
	private int ACTIVITY_IMAGE_CAPTURE=0;
	private int ACTIVITY_GET_IMAGE=1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_fifth);
		title = (TextView) findViewById(R.id.title);
		title.setText("加入协会");

		back = (ImageButton) findViewById(R.id.back);
		next = (Button) findViewById(R.id.next);
		next.setText("跳过");
		next.setBackgroundColor(Color.WHITE);
		isHome = getIntent().getStringExtra("isHome");
		from2Activity = getIntent().getIntExtra("from2Activity", 0);
		// Coming with an isHome value hides the skip option.
		if(StringUtil.isNotEmpty(isHome)){
			next.setVisibility(View.GONE);
		}
		
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ImeUtil.hideIme(mContext);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		next.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Skipping the photo builds the global user from the values stored in "main", with
				// empty strings for any missing key.
				mShared =getSharedPreferences("main", MODE_PRIVATE);
				String userName =mShared.getString("userName", "");
				String password =mShared.getString("password", "");
				String name =mShared.getString("name", "");
				String province =mShared.getString("province", "");
				String city =mShared.getString("city", "");
				String area =mShared.getString("area", "");
				String street =mShared.getString("street", "");
				String address =mShared.getString("address", "");
				String companyName =mShared.getString("companyName", "");
				String post =mShared.getString("post", "");
				String industry =mShared.getString("industry", "");
				String phone =mShared.getString("phone", "");
				String type =mShared.getString("type", "");
				String clientId =mShared.getString("clientId", "");
				String userId=mShared.getString("userid", "");
				
				UserInfo info=new UserInfo();
				info.setUserName(userName);
				info.setPassword(password);
				info.setName(name);
				info.setProvince(province);
				info.setCity(city);
				info.setArea(area);
				info.setStreet(street);
				info.setAddress(address);
				info.setCompanyName(companyName);
				info.setPost(post);
				info.setIndustry(industry);
				info.setPhone(phone);
				info.setType(type);
				// Join status "2" marks a user who skipped; a saved attachment later sets "3"
				// instead.
				info.setIsjoin("2");
				info.setUserId(userId);
				info.setClientId(clientId);
				Constants.userInfo=info;
				Intent intent = new Intent(RegisterFiveActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		// The upload button stays hidden until onActivityResult has a usable image path.
		submit = (Button) findViewById(R.id.submit);
		submit.setVisibility(View.GONE);
		submit.setText("上传");
		submit.setEnabled(true);
		final FileManager manager = new FileManager(this);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled while the upload runs so it cannot be pressed twice; the
				// upload callbacks re-enable it.
				try {
					submit.setVisibility(View.VISIBLE);
					submit.setText("图片上传中...");
					submit.setEnabled(false);
					// 记录文件路径及文件名
					String tempPath = FILE_DIR.toString()
							+ "/" + System.currentTimeMillis() + ".jpg";
					// 判断sd卡文件路径存在否
					FileUtil.isHasFile(tempPath);
					Log.i("TAG",tempPath);
					// The image is decoded at reduced size and recompressed into the staging
					// folder, and the copy is uploaded, not the original file.
					ImageUtil.compressImage(ImageUtil.decodeSampledBitmapFromFilePath(imagePath,UPLOAD_FILE_WIDTH,UPLOAD_FILE_HEIGHT),UPLOAD_FILE_LENGTH,tempPath);
					manager.fileUpload(tempPath, 1);
				} catch (Exception e) {
					submit.setVisibility(View.VISIBLE);
					submit.setText("上传");
					submit.setEnabled(true);
				}

			}
		});
		// The title's context menu holds the camera and album choices that startCam shows.
		this.registerForContextMenu(title);
	}

	private void login(){
		mShared =getSharedPreferences("main", MODE_PRIVATE);
		code =mShared.getString("userName", "");
		password =mShared.getString("password", "");
		// With no stored user name or password there is nothing to log in with, so no task is
		// started.
		if (StringUtil.isEmptyAfterTrim(code) || StringUtil.isEmptyAfterTrim(password)) {
			return;
		}
		UserInfo info = new UserInfo();
		info.setCode(code);
		info.setPassword(password);
		// A new LoginTask starts only when isRunning does not report the previous one, so repeated
		// calls do not log in twice.
		if(!isRunning(mLoginTask)){
			mLoginTask = new LoginTask();
			mLoginTask.execute(info);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The hardware back key is consumed and closes the screen the same way as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handled = true;
			onBack(null);
		}else{
			handled=super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	public void startCam(View view) {
		title.showContextMenu();
	}

	public void onBack(View view) {
		ImeUtil.hideIme(mContext);
		finish();
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.camera_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.switch_cam:
			takePhoto();
			break;
		case R.id.switch_album:
			pickAlbum();
			break;
		default:
			result = super.onContextItemSelected(item);
			break;
		}
		return result;
	}

	// 新拍照片
	private void takePhoto() {
		// 记录文件路径及文件名
		String tempPath = FileUtil.getDirectory(this) + "/zqy_gsq_"
				+ System.currentTimeMillis() + ".jpg";
		// The camera writes its full-size photo to a new time-stamped file in the app directory
		// instead of returning a thumbnail.
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File orignal = new File(tempPath);
		// 判断sd卡文件路径存在否
		FileUtil.isHasFile(tempPath);
		camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(orignal));
		mCurrentPhotoUri = Uri.fromFile(orignal);
		startActivityForResult(camera, ACTIVITY_IMAGE_CAPTURE);
	}

	// 从相册中选取照片
	private void pickAlbum() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, ACTIVITY_GET_IMAGE);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or picker leaves the current image and button state unchanged.
		if (resultCode != RESULT_OK)
			return;
		Log.w(TAG, "requestCode ====== " + requestCode +"resultCode ===== "+ resultCode);
		if (requestCode == ACTIVITY_IMAGE_CAPTURE || requestCode == ACTIVITY_GET_IMAGE){
			// Shadows the field so a failed lookup does not clear an image that was picked
			// earlier; the field is set only once a path is found.
			String imagePath = null;
			if (requestCode == ACTIVITY_IMAGE_CAPTURE){
				// Some camera apps return a Uri of their own, which then takes precedence over the
				// requested output file.
				if (data != null && data.getData() != null)
					mCurrentPhotoUri = data.getData();

				if (mCurrentPhotoUri != null)
					imagePath = mCurrentPhotoUri.getPath();
			}else if (data != null && data.getData() != null){
				Uri originalUri = data.getData();
				String[] proj = { MediaColumns.DATA };
				// The media store's DATA column gives a real file path for gallery items.
				Cursor cursor = managedQuery(originalUri, proj, null, null, null);
				if (cursor != null && cursor.getColumnIndex(MediaColumns.DATA) != -1) {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaColumns.DATA);
					cursor.moveToFirst();
					imagePath = cursor.getString(column_index);
				} else {
					// Without that column the Uri is treated as a file Uri and its scheme prefix
					// is stripped.
					imagePath = data.getData()
							.toString().replace("file://", "");
				}
				// A document from the system picker has no file path, so its picture is copied
				// into the app's folder.
				if (imagePath == null || imagePath.startsWith("content:")) {
					imagePath = FileUtil.copyToDirectory(this, originalUri);
				}
			}
			if (imagePath != null) {
				this.imagePath = imagePath;
				submit.setVisibility(View.VISIBLE);
				submit.setText("上传");
				submit.setEnabled(true);
				ImageButton photo = (ImageButton) findViewById(R.id.register_photo);
				// Tapping the photo button opens the full-size image in a dialog, and tapping that
				// image closes it.
				final AlertDialog dlg = new AlertDialog.Builder(this).create();
				final ImageView imgView = getView(imagePath, photo);
				photo.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dlg.setView(imgView);
						dlg.show();
					}
				});
				imgView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
			}
		}
			
			
	}

	/**
	 * Loads the same image into a new full-screen ImageView for the dialog and into the photo
	 * button, after resizing the button to full width and 300 pixels high.
	 */
	private ImageView getView(String tempPath, ImageButton view) {
		ImageView imgView = new ImageView(this);
		imgView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 300));
		BitmapUtils bitmapUtil = new BitmapUtils(this);
		bitmapUtil.configMemoryCacheEnabled(true);// 设置可以缓存
		bitmapUtil.configDiskCacheEnabled(true);
		bitmapUtil.configThreadPoolSize(5);
		bitmapUtil.display(imgView, tempPath);
		bitmapUtil.display(view, tempPath);
		return imgView;
	}
	
	@Override
	public void onProgress(int bytesWritten, int totalSize) {
	}

	@Override
	public void fileUploadSuccess(String serverPath) {
		// An empty server path counts as a failed upload.
		if(StringUtil.isEmpty(serverPath)){
			submit.setVisibility(View.VISIBLE);
			submit.setText("上传");
			submit.setEnabled(true);
			ToastUtils.show(mActivity, "上传照片失败");
		}else{
			mShared =getSharedPreferences("main", MODE_PRIVATE);
			String code =mShared.getString("userName", "");
			if(StringUtil.isEmpty(code)){
				// Falls back to the global user's name when no user name is stored in preferences.
				code= Constants.userInfo.getUserName();
			}
			UserInfo info = new UserInfo();
			info.setCode(code);
			info.setAttachmen(serverPath);
			// Attachment type "2" and the server path go to saveattachmen through attachmenTask.
			info.setAttachmenttype("2");
			mattachmenTask =new attachmenTask();
			mattachmenTask.execute(info);
		}
	}

	@Override
	public void fileUploadFail() {
		submit.setVisibility(View.VISIBLE);
		submit.setText("上传");
		submit.setEnabled(true);
		ToastUtils.show(mActivity, "上传照片失败");
	}
	
	class LoginTask extends
			AsyncTask<UserInfo, Void, Void> {
		UserInfo info;
		LoginResponse response = null;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(UserInfo... params) {
			info = params[0];
			// The global client id is added before logging in.
			info.setClientId(Constants.clientId);
			try {
				// Any exception leaves response null, which onPostExecute reports with the default
				// message.
				response = new UserManager().login(info);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (null == response || !response.isSuccess()) {
				String cause="登录失败";
				if (null != response) {
					cause = response.getCause();
				}
				ToastUtils.show(mActivity, cause);
				return;
			}
			// On success the credentials are saved, the server's user replaces the global one, and
			// MainActivity is opened.
			if(response.isSuccess()){
				Editor editor = mShared.edit();
				editor.putString(KEY_PHONE, code);
				editor.putString(KEY_PWD, password);
				editor.commit();
				
				Constants.userInfo = response.getUserInfo();
				Intent intent = new Intent(RegisterFiveActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		} 
	}
	class attachmenTask extends AsyncTask<UserInfo , Void, Void> {
		NetResponse response=null;
		UserInfo info=null;
		@Override
		protected Void doInBackground(UserInfo... params) {
			info=params[0];
			try {
				// An exception leaves response null, and onPostExecute shows the default
				// save-failed message.
				response=new UserManager().saveattachmen(info);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A missing or unsuccessful response restores the upload button and shows the server's
			// cause when one exists.
			if(null == response || !response.isSuccess()){
				String cause ="附件保存失败";
				submit.setVisibility(View.VISIBLE);
				submit.setText("上传");
				submit.setEnabled(true);
				if(null != response){
					cause = response.getCause();
				}
				ToastUtils.show(mActivity,cause);
				return;
			}
			if(response.isSuccess()){
				ToastUtils.show(mActivity, "资料提交成功，请等待审核");
				// Marks the global user's join status as "3" once the attachment is saved.
				Constants.userInfo.setIsjoin("3");
				// Only when from2Activity is 0 does a saved attachment go on to log in with the
				// stored credentials.
				if(from2Activity==0){
					login();
				}
				finish();
			}
		}
		
	}
}
