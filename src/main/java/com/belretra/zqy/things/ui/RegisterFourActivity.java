/*
 * Lets the user attach one photo, taken with the camera or picked from the gallery, upload it and
 * record it against their account as part of a registration flow. The title's context menu offers
 * camera or album, and onActivityResult turns the result into a file path in imagePath, shows a
 * preview and reveals the upload button. Submit compresses that image into FILE_DIR and passes it
 * to FileManager, whose callbacks either start attachmenTask or restore the button for another
 * try. When the attachment is saved, isjoin becomes "2" and RegisterFiveActivity opens; the skip
 * button instead builds the user from saved preferences with isjoin "1" and opens MainActivity.
 */
package com.belretra.zqy.things.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.model.UserInfo;
import com.belretra.zqy.things.net.manager.FileManager;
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

public class RegisterFourActivity extends BaseActivity implements FileManager.FileManagerDelegate {
	
	/**
	 * Name of the preferences file read by the skip handler and by fileUploadSuccess.
	 */
	public static final String SHARED_MAIN = "main";
	private TextView title;
	private ImageButton back;
	private Button next,submit;
	/**
	 * Assigned only inside the skip handler and fileUploadSuccess; LoginTask writes through it, so
	 * it depends on one of those having run first.
	 */
	SharedPreferences mShared = null;
	private attachmenTask mattachmenTask;
	private String code;
	private String password;
	private String isHome;
	/**
	 * Defaults to 1 when the launching intent has no extra; forwarded to RegisterFiveActivity only
	 * when isHome is non-empty.
	 */
	private int from2Activity;
	private ImageButton button;

	private Context mContext = this;
	
	  /**
	   * Folder for the compressed upload copies, one per launch of this screen.
	   */
	  private File FILE_DIR = null;
    /**
     * Request codes for startActivityForResult, told apart in onActivityResult.
     */
    private int ACTIVITY_IMAGE_CAPTURE = 0;
    private int ACTIVITY_GET_IMAGE = 1;
    /**
     * Target bounds for the downsampled decode done before compression.
     */
    private static final int UPLOAD_FILE_WIDTH = 1200;

    private static final int UPLOAD_FILE_HEIGHT = 1200;


    private static final int UPLOAD_FILE_LENGTH = 700;  // 压缩后图片大小限制


    /**
     * Set only in onActivityResult once a readable path is found; the submit handler decodes from
     * it.
     */
    private String imagePath;

    /**
     * File Uri handed to the camera as its output; kept because the camera may return no data of
     * its own.
     */
    private Uri mCurrentPhotoUri;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.register_forth);
		
		
		   // The folder name is the current time in milliseconds, so each launch writes into a
		   // fresh folder.
		   FILE_DIR = new File(Environment.getExternalStorageDirectory() + "/wlw/" + System.currentTimeMillis());
		
		title = (TextView) findViewById(R.id.title);
    	title.setText("加入协会");
    	
    	back = (ImageButton) findViewById(R.id.back);
    	
    	next = (Button) findViewById(R.id.next);
    	next.setText("跳过");
    	next.setBackgroundColor(Color.WHITE);
    	
    	isHome = this.getIntent().getStringExtra("isHome");
    	from2Activity = this.getIntent().getIntExtra("from2Activity", 1);
    	// When opened from home (isHome non-empty) skipping is hidden, so uploading is the only
    	// way forward.
    	if (StringUtil.isNotEmpty(isHome)) {
        	next.setVisibility(View.GONE);
    	}
    	
    	
    	back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImeUtil.hideIme(mContext);
				finish();
	    		overridePendingTransition( R.anim.push_right_in, R.anim.push_right_out);
			}
		});
    	
    	next.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Missing keys read as empty strings, so the new UserInfo may carry empty fields
				// rather than nulls.
				mShared = getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);
				String userName = mShared.getString("userName", "");
				String password = mShared.getString("password", "");
				
				String name = mShared.getString("name", "");
				String province = mShared.getString("province", "");
				String city = mShared.getString("city", "");
				String area = mShared.getString("area", "");
				String street = mShared.getString("street", "");
				String address = mShared.getString("address", "");
				String companyName = mShared.getString("companyName", "");
				
				String post = mShared.getString("post", "");
				String industry = mShared.getString("industry", "");
				String phone = mShared.getString("phone", "");
				String type = mShared.getString("type", "");
				
				String clientId = mShared.getString("clientId", "");
				String userId = mShared.getString("userid", "");
				
				UserInfo info = new UserInfo();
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
				
				// "1" marks a user who skipped the photo; attachmenTask sets "2" after a saved
				// attachment.
				info.setIsjoin("1");
				info.setClientId(clientId);
				info.setUserId(userId);
				
				Constants.userInfo = info;
				Intent intent = new Intent(RegisterFourActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
	            overridePendingTransition( R.anim.push_right_in, R.anim.push_right_out);
			}
		});
    	
    	submit = (Button) findViewById(R.id.submit);
    	submit.setText("上传");
    	// Stays hidden until onActivityResult has found a picture path.
    	submit.setVisibility(View.GONE);
        // The manager reports back through this activity's FileManagerDelegate methods,
        // fileUploadSuccess and fileUploadFail.
        final FileManager manager = new FileManager(this);
    	submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try {
					// The button is disabled during the upload so another tap cannot start a
					// second one; the catch below and the failure callbacks re-enable it.
					submit.setText("图片上传中...");
					submit.setEnabled(false);
					// The file name is the current time in milliseconds, so repeated uploads in
					// one session do not overwrite each other.
					String outPath = FILE_DIR.toString() + "/" + System.currentTimeMillis() + ".jpg";
					FileUtil.isHasFile(outPath);
					Log.i("TAG", outPath);
					
					// The source is decoded downsampled toward 1200 by 1200 and then compressed
					// toward the 700 limit into outPath, so the upload sends this copy, not the
					// original file.
					Bitmap bitmap = ImageUtil.decodeSampledBitmapFromFilePath(imagePath, UPLOAD_FILE_WIDTH, UPLOAD_FILE_HEIGHT);
					ImageUtil.compressImage(bitmap, UPLOAD_FILE_LENGTH, outPath);						
					
    	            // Any exception while decoding, compressing or starting the upload puts the
    	            // button back to its ready state.
    	            manager.fileUpload(outPath, 1);				} catch (Exception e) {
					e.printStackTrace();
    				submit.setVisibility(View.VISIBLE);
    				submit.setText("上传");
    				submit.setEnabled(true);
				}
			}
		});
    	
        // Registering the title lets startCam open the camera/album menu on it.
        registerForContextMenu(title);
    	
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through onBack so the keyboard is hidden and the slide-out animation
		// plays; other keys go to the superclass.
		boolean handled = true;
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			onBack(null);
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}
	 /**
	  * Upload progress is not shown.
	  */
	 @Override
	    public void onProgress(int progress, int total) {
	    }
	    
	    /**
	     * Shows the camera/album menu registered on the title; the View parameter gives it the
	     * shape of a layout click handler.
	     */
	    public void startCam(View view) {
	        title.showContextMenu();
	    
	    }

	    public void onBack(View view) {
	    	ImeUtil.hideIme(mContext);
	    	finish();
	    overridePendingTransition( R.anim.push_right_in, R.anim.push_right_out);
	    }

	    //点击图标-照相或者图库
	    @Override
	    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
	        super.onCreateContextMenu(menu, v, menuInfo);

	        // The items of camera_menu are dispatched in onContextItemSelected.
	        getMenuInflater().inflate(R.menu.camera_menu, menu);
	    }

	    //照相或者图库的响应事件
	    @Override
	    public boolean onContextItemSelected(MenuItem item) {
	        boolean handled = true;
	        switch (item.getItemId()){
	            case R.id.switch_cam:
	                takePhoto();
	                break;
	            case R.id.switch_album:
	                pickAlbum();
	                break;
	            default:
	                handled = super.onContextItemSelected(item);
	        }

	        return handled;
	    }

	    //启动照相功能
	    private void takePhoto(){

	        // The camera writes its photo to a timestamped file in the app's directory from
	        // FileUtil.
	        String outPath = FileUtil.getDirectory(this) +
	                "/zqy_wlw_" + System.currentTimeMillis() + ".jpg";

	        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

	        File out = new File(outPath);

	        FileUtil.isHasFile(outPath);  //如果输出图片的文件不存在,则创建


	        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
	        // Kept as a field so onActivityResult can find the photo when the result intent
	        // carries no Uri.
	        mCurrentPhotoUri = Uri.fromFile(out);
	        startActivityForResult(intent, ACTIVITY_IMAGE_CAPTURE);
	    }

	    //启动图库功能
	    private void pickAlbum(){

	        // GET_CONTENT limited to openable items of any image type.
	        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	        intent.addCategory(Intent.CATEGORY_OPENABLE);
	        intent.setType("image/*");

	        startActivityForResult(intent,ACTIVITY_GET_IMAGE);
	    }

	    //处理启动功能后返回的数据，resultCode等于RESULT_OK表示成功
	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);

	        String filePath = null;


	        // A cancelled or failed result changes nothing, leaving any earlier picture and button
	        // state as they were.
	        if (resultCode == RESULT_OK){
	        	Log.w(TAG, "requestCode ====== " + requestCode + "resultCode ===== " + resultCode);
		        if (requestCode == ACTIVITY_IMAGE_CAPTURE || requestCode == ACTIVITY_GET_IMAGE) {  //判断来源是否是照相获取还是图库获取
		            if (requestCode == ACTIVITY_IMAGE_CAPTURE) {  //照相返回的数据，通过mCurrentPhotoUri来获取返回的照片uri
		                // A Uri returned by the camera takes the place of the one stored by
		                // takePhoto.
		                if (data != null && data.getData() != null){
		                    mCurrentPhotoUri = data.getData();
		                }

		                if (mCurrentPhotoUri != null){
		                    filePath = mCurrentPhotoUri.getPath();
		                }
		            } else {
		            	
		            	if (data != null && data.getData() != null){
		            		Uri originalUri = data.getData();      
	                        this.getContentResolver();  
	                        String[] proj = {MediaStore.Images.Media.DATA};  
	                        // A content URI from the gallery is resolved to a file path through
	                        // its DATA column when it has one.
	                        Cursor cursor = this.managedQuery(originalUri, proj, null, null, null);
	                          
	                        if (cursor != null && cursor.getColumnIndex(MediaStore.Images.Media.DATA) != -1) {  
	                            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
	                              
	                            // Only the first row is read; a single picked image gives one row.
	                            cursor.moveToFirst();  
	                            filePath = cursor.getString(column_index);  
	                        } else {
	                        	filePath = data.getData().toString().replace("file://", "");
	                        }  
	                        // A document from the system picker has no file path, so its picture is copied
	                        // into the app's folder.
	                        if (filePath == null || filePath.startsWith("content:")) {
	                        	filePath = FileUtil.copyToDirectory(this, originalUri);
	                        }
		            		
		                } 
		            }

		            // When no path could be found, imagePath keeps its old value and the button
		            // stays as it was.
		            if (filePath != null){
		            	imagePath = filePath;
		            	
		            	// The upload button appears only after a path has been found.
		            	submit.setVisibility(View.VISIBLE);
	    				submit.setText("上传");
	    				submit.setEnabled(true);
		            	
		                button = (ImageButton) findViewById(R.id.register_photo);
		        		AlertDialog dialog = new AlertDialog.Builder(this).create();
		        		// getView loads the picture into both the new full-screen view and the
		        		// photo button.
		        		ImageView imgView = getView(filePath, button);
		        		button.setOnClickListener(new OnClickListener() {
		        			
		        			@Override
		        			public void onClick(View v) {
		        				// The same dialog is reused, so tapping the button shows the full
		        				// image and tapping the image dismisses it.
		        				dialog.setView(imgView);
		        				dialog.show();
		        			}
		        		});
		        		imgView.setOnClickListener(new OnClickListener() {
		        			
		        			@Override
		        			public void onClick(View v) {
		        				dialog.dismiss();					
		        			}
		        		});
		            }
		        }
	        }
	     }
	    
		/**
		 * Creates a full-screen ImageView and resizes the button to full width and 300 pixels
		 * high, then loads the image at uri into both with BitmapUtils, using memory and disk
		 * caching and a pool of five threads.
		 */
		private ImageView getView(String uri, ImageButton button) {
			ImageView imgView = new ImageView(this);
			imgView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300));
			BitmapUtils bitmapUtil = new BitmapUtils(this);
			bitmapUtil.configMemoryCacheEnabled(true);
			bitmapUtil.configDiskCacheEnabled(true);
			bitmapUtil.configThreadPoolSize(5);
			bitmapUtil.display(imgView, uri);
			bitmapUtil.display(button, uri);
			return imgView;
		
		}

	/**
	 * Logs in in the background with the given UserInfo stamped with Constants.clientId; on
	 * success it stores code and password, sets Constants.userInfo and opens MainActivity,
	 * otherwise it shows the server's cause or a default message.
	 */
	class LoginTask extends AsyncTask<UserInfo, Void, Void> {
		UserInfo info;
		LoginResponse response = null;
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(UserInfo... params) {
			info = params[0];
			info.setClientId(Constants.clientId);
			try {
				// An exception leaves response null, which leads to the default failure message.
				response = new UserManager().login(info);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			String cause="登录失败";
			if (response != null && response.isSuccess()) {
				if (response.isSuccess()) {
					SharedPreferences.Editor editor = mShared.edit();
					editor.putString("userName", code);
					editor.putString("password", password);
					editor.commit();
					Constants.userInfo = response.getUserInfo();
					
				    Intent intent = new Intent(RegisterFourActivity.this, MainActivity.class);
					startActivity(intent);
					
		        	// 退出注册的类activity
					finish();
		            overridePendingTransition( R.anim.push_right_in, R.anim.push_right_out);
				}
			} else {
				if (response!=null) {
					cause = response.getCause();
				}
				// cause is the server's reason when a response arrived, else the default text.
				ToastUtils.show(mActivity, cause);
			}
		}
	}
	

	
	
	@Override
	public void fileUploadSuccess(String path) {
		// An empty path is handled like fileUploadFail: the button is restored and a failure toast
		// is shown.
		if (StringUtil.isEmpty(path)) {
			submit.setVisibility(View.VISIBLE);
			submit.setText("上传");
			submit.setEnabled(true);
			ToastUtils.show(mActivity, "上传照片失败");
		}else {
			mShared = getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);
			// The account code comes from the saved userName, falling back to the current
			// Constants.userInfo when nothing is saved.
			String code = mShared.getString("userName", "");
			if(StringUtil.isEmpty(code)) {
				code = Constants.userInfo.getUserName();
			}
			UserInfo info = new UserInfo();
			info.setCode(code);
			info.setAttachmen(path);
			// The uploaded path is recorded as attachment type "1".
			info.setAttachmenttype("1");

			mattachmenTask = new attachmenTask();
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
	 
	/**
	 * Saves the uploaded file's server path against the account code through
	 * UserManager.saveattachmen, then moves on to RegisterFiveActivity or lets the user retry.
	 */
	class attachmenTask extends AsyncTask<UserInfo, Void, Void> {
		NetResponse response = null;
		UserInfo info = null;
		@Override
		protected Void doInBackground(UserInfo... params) {
			info = params[0];
			try {
				// An exception leaves response null, which falls through to the failure branch.
				response = new UserManager().saveattachmen(info);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			String cause = "附件保存失败";
			if (response != null && response.isSuccess()) {
				if (response.isSuccess()) {
					ToastUtils.show(mActivity, "附件保存成功");
					// The in-memory user is marked as having joined with an attachment, matching
					// the "1" set by the skip path.
					Constants.userInfo.setIsjoin("2");
				    Intent intent = new Intent(RegisterFourActivity.this, RegisterFiveActivity.class);
				    // The home-origin extras are forwarded only when this screen was opened from
				    // home.
				    if (StringUtil.isNotEmpty(isHome)) {
				    	intent.putExtra("isHome", isHome);
				    	intent.putExtra("from2Activity", from2Activity);
				    }
					startActivity(intent);
		            overridePendingTransition( R.anim.push_left_in, R.anim.push_left_out);
		        	// 退出注册的类activity
					finish();
				}
			} else {
				// On failure the button returns so the same picture can be uploaded again.
				submit.setVisibility(View.VISIBLE);
				submit.setText("上传");
				submit.setEnabled(true);
				if (response != null)
					cause = response.getCause();
				ToastUtils.show(mActivity, cause);
			}
		}
	}
	

}
