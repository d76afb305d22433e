/*
 * Runs a form for publishing a new supply or demand entry, or editing one, and sends it to the
 * server on a background task. initView reads the intent extras and, in edit mode, fills the form
 * from the passed entry. onClick sends taps to dialogs or to child activities, whose results
 * return through onActivityResult. A picked or captured image is cropped before use. submitData
 * checks the fields, then either uploads the new image through FileManager, whose
 * fileUploadSuccess callback starts the publish task, or publishes at once with the image path
 * already on record. The submit button stays disabled while a request is in flight and is
 * re-enabled on each failure path.
 */
package com.belretra.zqy.things.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.db.CityDBManagerNew;
import com.belretra.zqy.things.model.SupplyDemand;
import com.belretra.zqy.things.model.UserInfo;
import com.belretra.zqy.things.net.manager.FileManager;
import com.belretra.zqy.things.net.manager.SupplyDemandManager;
import com.belretra.zqy.things.net.model.NetResponse;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.FileUtil;
import com.belretra.zqy.things.utils.ImageUtil;
import com.belretra.zqy.things.utils.PreferencesUtil;
import com.belretra.zqy.things.utils.StringUtil;
import com.belretra.zqy.things.utils.ToastUtils;
import com.belretra.zqy.things.widget.OnWheelChangedListener;
import com.belretra.zqy.things.widget.WheelView;
import com.belretra.zqy.things.widget.adapters.ArrayWheelAdapter;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 供应需求发布
 *
 * Publishes a new supply or demand entry, or edits one. The "type" extra "1" means supply and
 * any other value means demand. The "isAdd" extra false means edit mode, with the form
 * pre-filled from the serialized "supplyDemand" extra.
 */
public class PublishSupplyDemandActivity extends BaseActivity implements
		View.OnClickListener, FileManager.FileManagerDelegate {
	private TextView mTitle;
	private View mBackBtn;
	/**
	 * classifyTv shows the chosen category, contentTv holds text returned by the describe
	 * activity, selectImg opens the image-source menu, and ytimeTv shows the validity label that
	 * submitData turns back into a code.
	 */
	private TextView classifyTv,contentTv,selectImg,ytimeTv;
	private EditText sTitleEt,priceEt,phoneEt;
	private Button submitBtn;
	private ImageView imgIv;
	
	/**
	 * filePath stays null until a crop returns a local file. pkid stays empty for a new entry and
	 * holds the edited entry's key in edit mode. The publish call receives it together with type.
	 */
	private String type="",filePath=null,fl1Code="",fl1Name="",fl2Code="",fl2Name="",
			pkid="";

	/**
	 * These request codes differ from the camera, album and crop codes 0, 1 and 105, so
	 * onActivityResult can tell every result apart.
	 */
	private static final int SUPPLY_DEMAND_REQUEST = 100;
	private static final int SUPPLY_DEMAND_PHONE = 101;
	private PreferencesUtil mPreferences;
	private SupplyDemandManager mDemandManager;
	/**
	 * In edit mode this first holds the entry from the intent. Each submitData call replaces it
	 * with a fresh object, which the task and fileUploadSuccess then read and fill.
	 */
	private SupplyDemand supplyDemand;
	/**
	 * Holds the current publish request, so loadDemandService can refuse to start a second one
	 * while it runs.
	 */
	private PublishSupplyDemandTask mSupplyDemandTask;
	private boolean isAdd;
	/**
	 * yidatas holds first-level category names and is loaded in onResume. erdatas holds the
	 * second-level names for one first-level code and is used only by the wheel picker.
	 */
	private List<String> yidatas=new ArrayList<String>(),erdatas=new ArrayList<String>();
	private CityDBManagerNew dbm;
    private BitmapUtils bitmapUtil;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.publish_supply_demand);
		initView();
		super.onCreate(savedInstanceState);
	}

	private void initView(){
		mBackBtn = findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		type=getIntent().getStringExtra("type");
		dbm=new CityDBManagerNew(PublishSupplyDemandActivity.this);
		// Defaults to true, so a launch without the extra is treated as a new entry.
		isAdd=getIntent().getBooleanExtra("isAdd", true);
		
		classifyTv=(TextView) findViewById(R.id.sude_classify);
		sTitleEt=(EditText) findViewById(R.id.sude_title);
		contentTv=(TextView) findViewById(R.id.sude_content);
		selectImg=(TextView) findViewById(R.id.sude_select_img);
		priceEt=(EditText) findViewById(R.id.sude_price);
		
		phoneEt=(EditText) findViewById(R.id.sude_phone);
		// Because the field cannot take focus, the keyboard never opens for it. A tap opens the
		// phone history activity, and the chosen number comes back under SUPPLY_DEMAND_PHONE.
		phoneEt.setOnClickListener(this);
		phoneEt.setFocusable(false);
		
		ytimeTv=(TextView) findViewById(R.id.sude_ytime);
		imgIv=(ImageView) findViewById(R.id.sude_img);
		
		submitBtn=(Button) findViewById(R.id.supply_demand_submit);
		submitBtn.setOnClickListener(this);

		mPreferences=new PreferencesUtil(PublishSupplyDemandActivity.this, PreferencesUtil.TYPE.MESSAGE);
		mDemandManager = new SupplyDemandManager();
		UserInfo userInfo=Constants.userInfo;
		
		mTitle.setFocusable(true);  
		         
		// One BitmapUtils instance with memory and disk caching and five threads displays both the
		// remote image in edit mode and the local cropped file.
		bitmapUtil=new BitmapUtils(PublishSupplyDemandActivity.this);
		
		bitmapUtil.configMemoryCacheEnabled(true);
        bitmapUtil.configDiskCacheEnabled(true);
        bitmapUtil.configThreadPoolSize(5);
        mTitle.setFocusableInTouchMode(true); 
		imgIv.setOnClickListener(this);
		classifyTv.setOnClickListener(this);
		contentTv.setOnClickListener(this);
		selectImg.setOnClickListener(this);
		ytimeTv.setOnClickListener(this);
		
		if(type.equals("1")){
			mTitle.setText("发布供应");
			sTitleEt.setHint("一句话描述供应");
		}else{
			mTitle.setText("发布需求");
			sTitleEt.setHint("一句话描述需求");
		}
		// Edit mode overrides only the title set above. The hint chosen from type stays.
		if(!isAdd){
			if(type.equals("1")){
				mTitle.setText("编辑供应");
			}else{
				mTitle.setText("编辑需求");
			}
			supplyDemand=(SupplyDemand) getIntent().getSerializableExtra("supplyDemand");
			if(CommonUtil.isNotEmpty(supplyDemand)){
				// The display text is the first-level name, then a space and the second-level
				// name, e.g. "A" and "B" give "A B". The codes are looked up from the names in the
				// local database because only names are read from the entry.
				String fenlei="";
				String fl1=supplyDemand.getFl1Name();
				if(CommonUtil.isNotEmpty(fl1)){
					fl1Name=fl1;
					fenlei=fenlei+fl1;
					fl1Code=dbm.queryCodeByName(fl1Name);
				}
				String fl2=supplyDemand.getFl2Name();
				if(CommonUtil.isNotEmpty(fl2)){
					fl2Name=fl2;
					fl2Code=dbm.queryCodeByName(fl2Name);
					fenlei=fenlei+" "+fl2;
				}
				classifyTv.setText(fenlei);
				String title=supplyDemand.getTitle();
				if(CommonUtil.isNotEmpty(title)){
					sTitleEt.setText(title);
				}
				String content=supplyDemand.getContent();
				if(CommonUtil.isNotEmpty(content)){
					contentTv.setText(content);
				}
				// filePathUrl keeps the server-side image path. Submit reuses it as sdImg unless a
				// new image has been cropped. For display it is turned into a full URL.
				filePathUrl=supplyDemand.getSdImg();
				if(CommonUtil.isNotEmpty(filePathUrl)){
					imgIv.setVisibility(View.VISIBLE);
					String fullUrl=StringUtil.getFullUrl(filePathUrl);
					bitmapUtil.display(imgIv, fullUrl);
				}
				String price=supplyDemand.getPrice();
				if(CommonUtil.isNotEmpty(price)){
					priceEt.setText(price);
				}
				// Codes "1" to "6" map to the six labels, and submitData maps the same labels
				// back, so the two tables must match. An unknown code leaves ytimeTv untouched.
				String time=supplyDemand.getValidtime();
				String timeString="";
				if(time.equals("1")){
					timeString="一周";
				}else if(time.equals("2")){
					timeString="半个月";
				}else if(time.equals("3")){
					timeString="一个月";
				}else if(time.equals("4")){
					timeString="三个月";
				}else if(time.equals("5")){
					timeString="半年";
				}else if(time.equals("6")){
					timeString="长期";
				}
				if(CommonUtil.isNotEmpty(timeString)){
					ytimeTv.setText(timeString);
				}
				pkid=new StringBuilder().append(supplyDemand.getPkid()).toString();
			}
		}
		
		// ytimeTv's own tap opens the validity dialog, but its context menu holds the image-source
		// choices. The selectImg tap opens that menu through ytimeTv.showContextMenu.
		registerForContextMenu(ytimeTv);
		
		// The phone field is filled from the logged-in user's name in both modes. The edited
		// entry's phone is not read.
		if(CommonUtil.isNotEmpty(userInfo)){
			String phone=userInfo.getUserName();
			if(CommonUtil.isNotEmpty(phone)){
				phoneEt.setText(phone);
			}
		}
		
	}
	@Override
	protected void onResume() {
		// First-level categories of type "gx" are queried only while the list is empty, so
		// returning to the activity does not query them again.
		if(yidatas.isEmpty()){
			yidatas=dbm.queryNameByTypeAndLenStrings("gx");
		}
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.sude_classify:
			// Until the categories are loaded, a tap on the category field does nothing.
			if(CommonUtil.isNotEmpty(yidatas)&&!yidatas.isEmpty()){
				setFeileiDialog();
			}
			
			break;
		case R.id.sude_content:
			Intent describeIntent = new Intent(this,
					SupplyDemandDescribeActivity.class);
			describeIntent.putExtra("type", type);
			// The current description is passed so it can be edited, and the new text comes back
			// under SUPPLY_DEMAND_REQUEST.
			describeIntent.putExtra("content", contentTv.getText().toString());
			startActivityForResult(describeIntent, SUPPLY_DEMAND_REQUEST);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.sude_img:
			Intent showImageIntent = new Intent(this,
					ShowImageDialog.class);
			// The preview shows the new local crop if there is one, otherwise the full URL of the
			// existing image.
			showImageIntent.putExtra("path", filePath != null ? filePath : StringUtil.getFullUrl(filePathUrl));
			startActivity(showImageIntent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.sude_select_img:
			ytimeTv.showContextMenu();
			break;
		case R.id.sude_phone:
			Intent phoneIntent = new Intent(this,
					HistoryPhoneActivity.class);
			startActivityForResult(phoneIntent, SUPPLY_DEMAND_PHONE);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.sude_ytime:
			setYtimeDialog();
			break;
		case R.id.supply_demand_submit:
			submitData();
			break;
		default:
			break;
		}

	}
	/**
	 * Chooses only the first-level category. Picking another first level drops fl2Name and fl2Code,
	 * which belong to the old one.
	 */
	private void setFeileiDialog(){
		AlertDialog.Builder b = new AlertDialog.Builder(this); 
		b.setTitle("分类"); 
		// The array is a snapshot of the names, so the index passed to the callback always matches
		// the name shown.
		final String[] arr=yidatas.toArray(new String[yidatas.size()]);
		b.setItems(arr, new DialogInterface.OnClickListener() { 
		                @Override
		                public void onClick(DialogInterface dialog, int which) { 
		                	if (!arr[which].equals(fl1Name)) {
		                		fl2Name = "";
		                		fl2Code = "";
		                	}
		                	classifyTv.setText(arr[which]);
		                	 fl1Name=arr[which];
		                	fl1Code=dbm.queryCodeByName(fl1Name);
		                	dialog.dismiss();
		                } 

		            }); 

		b.create().show();
	}
	/**
	 * Builds a two-wheel category picker. The first wheel starts in the middle, and its name and
	 * code are stored at once, which also loads the second wheel. Turning the first wheel reloads
	 * and re-centres the second, and turning the second sets fl2Name and fl2Code. The button
	 * labelled confirm writes only fl1Name plus a space to classifyTv.
	 */
	private void setFeileiDialog1(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this); 
		LinearLayout ll=new LinearLayout(PublishSupplyDemandActivity.this);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		final WheelView category1 = new WheelView(this);
		category1.setVisibleItems(5);
		
		final WheelView category2 = new WheelView(this);
		category2.setVisibleItems(5);
		LinearLayout.LayoutParams lp1=new LinearLayout.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
		lp1.gravity=Gravity.CENTER;
		LinearLayout.LayoutParams lp2=new LinearLayout.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
		lp2.weight=0.5f;
		lp2.gravity=Gravity.RIGHT;
		lp2.leftMargin=5;
		ArrayWheelAdapter<Object> adapter =  new ArrayWheelAdapter<Object>(this, yidatas.toArray());
		category1.setViewAdapter(adapter);
		// The middle item is chosen by integer division, e.g. seven names give index 3.
		category1.setCurrentItem(yidatas.size()/2);
		
		fl1Name=yidatas.get(category1.getCurrentItem());
		fl1Code=dbm.queryCodeByName(fl1Name);
		getErJieClassify(fl1Code);
		ArrayWheelAdapter<Object> adapter1 =  new ArrayWheelAdapter<Object>(this, erdatas.toArray());
		category2.setViewAdapter(adapter1);
		category2.setCurrentItem(erdatas.size()/2);
		
		ll.addView(category1,lp1);
		category1.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			  
				fl1Name=yidatas.get(newValue);
				fl1Code=dbm.queryCodeByName(fl1Name);
				Log.i("TAG", fl1Name+">>>>> "+" "+fl1Code);
				getErJieClassify(fl1Code);
				ArrayWheelAdapter<Object> adapter1 =  new ArrayWheelAdapter<Object>(PublishSupplyDemandActivity.this, erdatas.toArray());
				category2.setViewAdapter(adapter1);
				category2.setCurrentItem(erdatas.size()/2);
			}
			});
		category2.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			  
				fl2Name=erdatas.get(newValue);
				Log.i("TAG", fl2Name);
				fl2Code=dbm.queryCodeByName(fl2Name);
				Log.i("TAG", fl1Name+">>>>>>>>"+fl2Code);
			}
			});
		 	dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			      @Override
			      public void onClick(DialogInterface arg0, int arg1) {
			        
			        classifyTv.setText(fl1Name+" ");
			        
			        arg0.dismiss();
			      }
			    });
			    dialog.setPositiveButton("取消",
			      new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface arg0, int arg1) {
			          arg0.dismiss();
			        }
			      });
			    dialog.setView(ll);
			    dialog.create();
			    dialog.show();

		
	}
	private void getErJieClassify(String fl1Code){
		// Replaces erdatas with the "gx" names stored under the given first-level code.
		erdatas=dbm.queryNameByTypeAndCode("gx", fl1Code);
	}
	private void setYtimeDialog(){
		AlertDialog.Builder b = new AlertDialog.Builder(this); 
		b.setTitle("有效时间"); 
		// These labels come from a resource array. Only labels that equal the strings in
		// submitData get a numeric code.
		final String[] arr=getResources().getStringArray(R.array.supply_demand_time);
		b.setItems(arr, new DialogInterface.OnClickListener() { 
		                @Override
		                public void onClick(DialogInterface dialog, int which) { 
		                	ytimeTv.setText(arr[which]);
		                } 

		            }); 

		b.create().show();
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The menu items switch_cam and switch_album are handled in onContextItemSelected. Any
		// other item goes to the superclass.
		getMenuInflater().inflate(R.menu.camera_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.switch_cam:
			takePhoto();
			break;
		case R.id.switch_album:
			pickAlbum();
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	private Uri mCurrentPhotoUri;
	private void takePhoto() {
		// The file name carries a millisecond timestamp, so each capture gets a new file in the
		// app's directory.
		String path = FileUtil
				.getDirectory(PublishSupplyDemandActivity.this)
				+ "/zqy_wlw_" + System.currentTimeMillis() + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File imgFile = new File(path);
		FileUtil.isHasFile(path);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));
		// The target URI is kept because the camera may return no data. onActivityResult then
		// falls back to this URI's path.
		mCurrentPhotoUri = Uri.fromFile(imgFile);
		startActivityForResult(intent, ACTIVITY_IMAGE_CAPTURE);
	}

	/**
	 * These request codes are instance fields, unlike the static constants above.
	 */
	private int ACTIVITY_IMAGE_CAPTURE = 0, ACTIVITY_GET_IMAGE = 1;

	private void pickAlbum() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, ACTIVITY_GET_IMAGE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result is ignored for every request, so, for example, a cancelled
		// crop leaves filePath and the preview as they were.
		if (resultCode == RESULT_OK) {
			String imgPath="";
			if (requestCode == ACTIVITY_IMAGE_CAPTURE
					|| requestCode == ACTIVITY_GET_IMAGE) {
				if (requestCode == ACTIVITY_IMAGE_CAPTURE) {
					// If the camera returns its own URI, that URI replaces the one saved before
					// launch.
					if (null != data && null != data.getData()) {
						mCurrentPhotoUri = data.getData();
					}
					if (mCurrentPhotoUri != null) {
						imgPath = mCurrentPhotoUri.getPath();
					}
				} else {
					if (null == data || null == data.getData()) {
						return;
					}
					Uri originalUri = data.getData();
					String[] proj = { Media.DATA };
					Cursor cursor = managedQuery(originalUri, proj, null,
							null, null);
					if (null != cursor && cursor.getColumnIndex(Media.DATA) != -1) {
						int column_index = cursor
								.getColumnIndexOrThrow(Media.DATA);
						cursor.moveToFirst();
						imgPath = cursor.getString(column_index);
					} else {
						imgPath = data.getData().toString()
								.replace("file://", "");
					}
					// A document from the system picker has no file path, so its picture is copied
					// into the app's folder.
					if (imgPath == null || imgPath.startsWith("content:")) {
						imgPath = FileUtil.copyToDirectory(this, originalUri);
					}
				}
				// Every picked or captured image goes through ImageCroperActivity. Only the
				// cropped path returned under IMAGE_CROPER becomes filePath.
				if (CommonUtil.isNotEmpty(imgPath)) {
					Intent intent = new Intent(this,
							ImageCroperActivity.class);
					intent.putExtra("path", imgPath);
					startActivityForResult(intent, IMAGE_CROPER);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}
			// Each request code matches at most one of these separate checks.
			if(requestCode==SUPPLY_DEMAND_REQUEST){
				if(null!=data){
					contentTv.setText(data.getStringExtra("content"));
				}
			}
			if(requestCode==SUPPLY_DEMAND_PHONE){
				if(null!=data){
					phoneEt.setText(data.getStringExtra("phone"));
				}
			}
			if(requestCode==IMAGE_CROPER){
				if(null!=data){
					// Setting filePath is what makes submitData upload an image instead of reusing
					// filePathUrl.
					filePath=data.getStringExtra("path");
					imgIv.setVisibility(View.VISIBLE);
					
					bitmapUtil.display(imgIv, filePath);
				}else{
					ToastUtils.show(PublishSupplyDemandActivity.this, "图片处理失败！");
				}
			}
		}
	}
	private static final int IMAGE_CROPER=105;
	/**
	 * The image is decoded with sampling for a 640 by 360 target, and the value 700 is passed to
	 * compressImage as the length limit.
	 */
	private static final int UPLOAD_FILE_HEIGHT=360,UPLOAD_FILE_WIDTH=640,UPLOAD_FILE_LENGTH=700;
	/**
	 * The timestamp is taken when the activity is created, so every upload from one instance
	 * shares one directory.
	 */
	private File FILE_DIR=new File(Environment.getExternalStorageDirectory() + "/zqy/"+System.currentTimeMillis());
	/**
	 * Writes a downsampled, compressed copy of filePath and uploads that copy, with this activity
	 * as the delegate for the result callbacks. If preparing the copy throws, the button is
	 * restored without a toast.
	 */
	private void uploadFile(){
		FileManager manager = new FileManager(this);
		try {
				String newPath=FILE_DIR.toString()+"/"+System.currentTimeMillis()+".jpg";
				FileUtil.isHasFile(newPath);
				Log.i("TAG", newPath);
				Bitmap bitmap=ImageUtil.decodeSampledBitmapFromFilePath(filePath,UPLOAD_FILE_WIDTH,UPLOAD_FILE_HEIGHT);
				ImageUtil.compressImage(bitmap, UPLOAD_FILE_LENGTH, newPath);
				manager.fileUpload(newPath, 1);
			
		} catch (Exception e) {
			e.printStackTrace();
			submitBtn.setVisibility(View.VISIBLE);
			submitBtn.setText("提交");
			submitBtn.setEnabled(true);
		}
	}
	
	/**
	 * Fields are checked in order: first-level category, title, description, description length,
	 * phone. The first failure shows a toast and returns with the button still enabled.
	 */
	private void submitData() {
		supplyDemand=new SupplyDemand();
		supplyDemand.setFl1Code(fl1Code);
		supplyDemand.setFl2Code(fl2Code);
		if(CommonUtil.isEmpty(fl1Name)){
			ToastUtils.show(PublishSupplyDemandActivity.this, "一级分类不能为空！");
			return;
		}
		supplyDemand.setFl1Name(fl1Name);
		supplyDemand.setFl2Name(fl2Name);
		String title=sTitleEt.getText().toString();
		if(CommonUtil.isEmpty(title)){
			ToastUtils.show(PublishSupplyDemandActivity.this, "标题不能为空！");
			return;
		}
		supplyDemand.setTitle(title);
		String content=contentTv.getText().toString();
		if(CommonUtil.isEmpty(content)){
			ToastUtils.show(PublishSupplyDemandActivity.this, "描述信息不能为空！");
			return;
		}
		// Length 4 is rejected, while 5 and 1000 are both accepted.
		if(content.length()<5||content.length()>1000){
			ToastUtils.show(PublishSupplyDemandActivity.this, "描述信息长度在5-1000！");
			return;
		}
		supplyDemand.setContent(content);
		supplyDemand.setPrice(priceEt.getText().toString());
		String phone=phoneEt.getText().toString().trim();
		if (CommonUtil.isEmpty(phone)) {
			ToastUtils.show(this, "电话号码不能为空！");
			return;
		}
		// matches() needs the whole trimmed string to fit: either exactly eleven digits, or "+"
		// followed by at least three digits, such as "+123".
		Pattern p = Pattern.compile("(\\d{11})|(\\+\\d{3,})");
		if (!p.matcher(phone).matches()||StringUtil.isEmptyAfterTrim(phone)) {
			ToastUtils.show(this, "输入的手机号码有误！");
			return;
		}
		supplyDemand.setPhone(phone);
		
		// A label outside the six, such as unchosen text, is sent as the code unchanged.
		String timeCode=new StringBuilder().append(ytimeTv.getText().toString()).toString();
		if(timeCode.equals("一周")){
			timeCode="1";
		}else if(timeCode.equals("半个月")){
			timeCode="2";
		}else if(timeCode.equals("一个月")){
			timeCode="3";
		}else if(timeCode.equals("三个月")){
			timeCode="4";
		}else if(timeCode.equals("半年")){
			timeCode="5";
		}else if(timeCode.equals("长期")){
			timeCode="6";
		}
		supplyDemand.setValidtime(timeCode);
		supplyDemand.setCompanyName(new StringBuilder().append(Constants.userInfo.getCompanyName()).toString());
		// Disabling the button blocks a second submit until the success path finishes the activity
		// or a failure path re-enables it.
		submitBtn.setText("信息提交中,请稍等...");
		submitBtn.setEnabled(false);
		// A new local image is uploaded first, and publishing waits for the upload callback.
		// Otherwise the existing filePathUrl is sent, which is empty for a new entry without an
		// image.
		if(CommonUtil.isNotEmpty(filePath)&&filePath.length()>0){
			uploadFile();
		}else{
			supplyDemand.setSdImg(this.filePathUrl);
			loadDemandService();
		}
	}

	/**
	 * Only a running task is cancelled and dropped. A finished or pending one is left alone.
	 */
	public void cancelTask() {
		if (mSupplyDemandTask != null
				&& mSupplyDemandTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSupplyDemandTask.cancel(true);
			mSupplyDemandTask = null;
		}
	}

	private class PublishSupplyDemandTask extends
			AsyncTask<SupplyDemand, Void, NetResponse> {

		@Override
		protected NetResponse doInBackground(SupplyDemand... params) {
			NetResponse response = null;
			try {
				response = mDemandManager.publishSupplyDemand(supplyDemand,type,pkid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(NetResponse result) {
			super.onPostExecute(result);
			if (CommonUtil.isNotEmpty(result)) {
				// On success the saved description draft in preferences is cleared. The success
				// screen receives type plus the pkid and label returned by the server, and then
				// the form closes.
				if (result.isSuccess()) {
					ToastUtils.show(PublishSupplyDemandActivity.this, "信息提交成功！");
					Intent intent=new Intent(PublishSupplyDemandActivity.this,PublishSuccessActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("pkid", result.getPkid());
					intent.putExtra("label", result.getLabel());
					mPreferences.putString("supply_demand_describe", "");
					startActivity(intent);
					Log.i("TAG", "result.getPkid()>>>>>"+result.getPkid()+"    "+type+">>>>>>>>>"+type);
					mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();
				}else{
					// A server refusal re-enables the button and shows the cause the server sent.
					submitBtn.setText("提交");
					submitBtn.setEnabled(true);
					ToastUtils.show(PublishSupplyDemandActivity.this, result.getCause());
				}
			} else { // 请求出错 (如网络异常): 同上传失败, 恢复按钮并提示
				fileUploadFail();
			}
		}
	}

	@Override
	public void fileUploadSuccess(String filehttpName) {
		// The returned server file name becomes sdImg on the object built by the submitData call
		// that started the upload, and publishing then starts.
		supplyDemand.setSdImg(filehttpName);
		loadDemandService();
		
	}

	@Override
	public void onProgress(int bytesWritten, int totalSize) {
		
	}
	private void loadDemandService() {
		// A new task starts only if none is running. It gets an empty array because doInBackground
		// reads fields instead of parameters.
		if (mSupplyDemandTask == null
				|| mSupplyDemandTask.getStatus() != AsyncTask.Status.RUNNING) {
			mSupplyDemandTask = new PublishSupplyDemandTask();
			mSupplyDemandTask.execute(new SupplyDemand[0]);
		}
	}
	/**
	 * Stays empty unless an edited entry carries an image, so a new entry with no image sends an
	 * empty sdImg.
	 */
	private String filePathUrl="";
	
	@Override
	public void fileUploadFail() {
		// This path also runs when the publish request returns null, so both failures restore the
		// button and show one message.
		submitBtn.setText("提交");
		submitBtn.setEnabled(true);
		ToastUtils.show(mActivity, "信息提交失败");
	}

}
