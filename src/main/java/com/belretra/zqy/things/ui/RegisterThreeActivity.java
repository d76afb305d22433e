/*
 * Shows the user's profile form and saves it to the server. Values come from the "main"
 * SharedPreferences, falling back to Constants.userInfo. Stored codes are turned into display
 * names through CityDBManagerNew and AreaDBManager. The user can change values through list
 * dialogs and two child activities: the address picker (request 1) and the keypoint editor
 * (request 2). On submit, the entered names are checked, turned back into codes and sent by
 * DetailDataTask off the UI thread. On success the new values are written back to preferences and
 * Constants.userInfo is replaced; on failure the handler re-enables the submit button.
 */
package com.belretra.zqy.things.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.db.AreaDBManager;
import com.belretra.zqy.things.db.CityDBManagerNew;
import com.belretra.zqy.things.model.UserInfo;
import com.belretra.zqy.things.net.manager.UserManager;
import com.belretra.zqy.things.net.model.NetResponse;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.ImeUtil;
import com.belretra.zqy.things.utils.StringUtil;
import com.belretra.zqy.things.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class RegisterThreeActivity extends BaseActivity {
	private ImageButton back;
	private EditText yuanqu;
	private EditText youxiang;
	private ImageView ivMore;
	private EditText xiangxidizhi;
	private EditText address;
	private EditText hangye;
	private EditText jiedao;
	private Button next;
	private EditText guimo;
	private EditText zhiwei;
	private TextView title;
	private EditText name;
	private EditText qiyename;
	private Button submit;
	private TextView phone;
	private TextView tvBackbone;
	private TextView tvKeypoint;
	private TextView setting;

	private CityDBManagerNew dbm;
	private AreaDBManager areaDbm;
	/**
	 * SharedPreferences文件名
	 */
	public final static String SHARED_MAIN = "main";
	private SQLiteDatabase db;
	/**
	 * Background submit task. A new one is created for each accepted submit.
	 */
	private DetailDataTask mDataTask;
	SharedPreferences mShared = null;
	/**
	 * Province, city and area codes. They start from the stored "province", "city" and "area"
	 * preferences, and submit replaces them with codes looked up from the current province, city
	 * and district names.
	 */
	private String pcode;
	private String Ccode;
	private String Bcode;
	private String mname;
	private String mqiye;
	private String mqygm;
	private String myuanqu;
	private String myouxiang;
	private String maddress;
	private String zhiweicode;
	private String mhangye;
	private String mjiedao;
	private String mzhiwei;
	/**
	 * Read from the "loginToModule" extra and 0 when absent. The value 3 swaps the back button for
	 * a "跳过" button that simply finishes the activity.
	 */
	private int loginToModule;
	private LinearLayout lydetailInfo;
	private LinearLayout tvMoreInfo;
	private String pageName = "个人信息";

	/**
	 * Ids passed to showDialog and matched in onCreateDialog: position, industry, company size and
	 * park.
	 */
	final int List_DIALOG1 = 1;
	final int List_DIALOG2 = 2;
	final int List_DIALOG3 = 3;
	final int List_DIALOG4 = 4;

	/**
	 * Space-separated province, city and district names built while prefilling, for example "P C D
	 * " with a trailing space.
	 */
	private String areaText = "";

	/**
	 * Holds "1" (是), "0" (不是) or "" when not yet chosen, and is sent as-is in UserInfo.
	 */
	private String isbackbone = "";
	private String iskeypoint = "";

	/**
	 * Keypoint names joined with "/". onActivityResult turns the list ["A","B","C"] into "A/B/C".
	 */
	private String keypoints = "";
	/**
	 * Taken from the "join" extra and copied into the rebuilt Constants.userInfo through setIsjoin
	 * after a successful save.
	 */
	private String join = "";

	private String mDizhi = "";
	/**
	 * City and district names, not codes. They are set while prefilling or from the address
	 * picker, and turned into codes on submit; district must be non-empty before streets can be
	 * listed.
	 */
	private String city;
	private String district;
	private String codeString;

	/**
	 * Message code sent to handler when the request throws or the server rejects it.
	 */
	private static final int SUBMIT_FAIL = 2;

	/**
	 * Created on the UI thread, so it runs there. DetailDataTask can post SUBMIT_FAIL from
	 * doInBackground and the button is still changed on the UI thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (CommonUtil.isNotEmpty(msg)) {
				if (msg.what == SUBMIT_FAIL) {
					submit.setText("提交");
					submit.setEnabled(true);
				}
			}
		}
	};
	private String province;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_data);
		// The soft keyboard stays hidden on entry even though the first field is an EditText.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		title = (TextView) findViewById(R.id.title);
		title.setText("个人资料");
		setting = (TextView) findViewById(R.id.tv_setting);
		youxiang = (EditText) findViewById(R.id.youxiang);
		xiangxidizhi = (EditText) findViewById(R.id.xiangxidizhi);
		jiedao = (EditText) findViewById(R.id.jiedao);
		back = (ImageButton) findViewById(R.id.back);
		next = (Button) findViewById(R.id.next);
		next.setVisibility(View.INVISIBLE);
		yuanqu = (EditText) findViewById(R.id.yuanqu);

		phone = (TextView) findViewById(R.id.phone);
		dbm = new CityDBManagerNew(mContext);
		areaDbm = new AreaDBManager(mContext);
		mShared = getSharedPreferences(SHARED_MAIN, Activity.MODE_PRIVATE);
		lydetailInfo = (LinearLayout) findViewById(R.id.detail_info);
		tvMoreInfo = (LinearLayout) findViewById(R.id.more_info);
		// The phone label shows the stored "userName", falling back to the phone in
		// Constants.userInfo when that is empty. Name and company follow the same fallback pattern
		// below.
		String code = mShared.getString("userName", "");
		if (StringUtil.isEmpty(code)) {
			code = Constants.userInfo.getPhone();
		}

		Intent intent = getIntent();
		if (intent != null) {
			loginToModule = intent.getIntExtra("loginToModule",0);
		}
		if(loginToModule == 3){
			back.setVisibility(View.GONE);
			Button nextBtn = (Button) findViewById(R.id.next);
			nextBtn.setText("跳过");
			nextBtn.setTextColor(Color.parseColor("#E53939"));
			nextBtn.setVisibility(View.VISIBLE);
			nextBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}else{
			back.setVisibility(View.VISIBLE);			
		}

		phone.setText(code);
		name = (EditText) findViewById(R.id.name);
		String mName = mShared.getString("name", "");
		if (StringUtil.isEmpty(mName)) {
			mName = Constants.userInfo.getName();
		}
		name.setText(mName);

		qiyename = (EditText) findViewById(R.id.comapny_name1);
		String mCompanyName = mShared.getString("companyName", "");
		if (StringUtil.isEmpty(mCompanyName)) {
			mCompanyName = Constants.userInfo.getCompanyName();
		}

		tvBackbone = (TextView) findViewById(R.id.backbone);
		tvKeypoint = (TextView)findViewById(R.id.keypoint);
		// Opens a yes/no dialog. The neutral button stores "1" and the positive button stores "0",
		// and the label mirrors the choice.
		tvBackbone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new Builder(RegisterThreeActivity.this);
				builder.setTitle("温馨提示");
				builder.setMessage("是否是骨干企业?");
				builder.setNeutralButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						isbackbone = "1";
						tvBackbone.setText("是");
						dialog.dismiss();
					}
				});
				builder.setPositiveButton("不是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isbackbone = "0";
						tvBackbone.setText("不是");
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});

		// Toggles the extra-details block and flips the arrow icon. ivMore is assigned further
		// down in onCreate, before any click can arrive.
		tvMoreInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lydetailInfo.getVisibility() == View.GONE) {
					lydetailInfo.setVisibility(View.VISIBLE);
					ivMore.setImageResource(R.drawable.more_up);
					setting.setText("更多设置");
				} else {
					lydetailInfo.setVisibility(View.GONE);
					ivMore.setImageResource(R.drawable.more_down);
					setting.setText("更多设置");
				}
			}
		});

		// Passes the current joined keypoints and flag so the editor opens with them. Its result
		// comes back through onActivityResult with request code 2.
		tvKeypoint.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterThreeActivity.this, KeyPointsActivity.class);
				intent.putExtra("keypoint", keypoints);
				intent.putExtra("iskeypoint", iskeypoint);
				startActivityForResult(intent, 2);
			}
		});

		qiyename.setText(mCompanyName);
		zhiwei = (EditText) findViewById(R.id.zhiwei);
		hangye = (EditText) findViewById(R.id.hangye);
		address = (EditText) findViewById(R.id.diqu);
		address.setHint("请选择省市区");
		
		// Most picker fields are made non-focusable so a tap fires their click listener, which
		// opens a list or activity, instead of bringing up the keyboard.
		address.setFocusable(false);
 		 
		guimo = (EditText) findViewById(R.id.guimo);

		zhiwei = (EditText) findViewById(R.id.zhiwei);
		zhiwei.setFocusable(false);

		hangye = (EditText) findViewById(R.id.hangye);
		hangye.setFocusable(false);

		jiedao = (EditText) findViewById(R.id.jiedao);
		jiedao.setFocusable(false);

		guimo = (EditText) findViewById(R.id.guimo);
		guimo.setFocusable(false);

		yuanqu = (EditText) findViewById(R.id.yuanqu);

		ivMore = (ImageView) findViewById(R.id.more);
		yuanqu.setFocusable(false);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ImeUtil.hideIme(mContext);
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);	
			}
		});
		// getExtras and the "data" extra are used without a null check, so callers must supply
		// both. The value "2" is what turns on the prefill, the submit handler and the picker
		// listeners below.
		Bundle bundle = getIntent().getExtras();
		join = bundle.getString("join");
		String info = bundle.getString("data");
		if (info.equals("2")) {
			String mZhiWei = mShared.getString("post", "");
			String szhiwei = "";
			if (!"".equals(mZhiWei)) {
				// The stored value is a code of type "zw". The field shows its name, which submit
				// later turns back into a code through queryCodeByName.
				szhiwei = dbm.queryNameByTypeAndCode2("zw", mZhiWei);
			}
			zhiwei.setText(szhiwei);
			
			pcode = mShared.getString("province", "");
			Ccode = mShared.getString("city", "");
			Bcode = mShared.getString("area", "");
			String mP = "";
			String mC = "";
			String mS = "";
			// Each area name is looked up from its stored code by type: "p" for province, "s" for
			// the area code and "c" for the city code.
			if(!"".equals(pcode))
			mP = areaDbm.queryNameByTypeAndCode2("p",pcode);
			if(!"".equals(pcode))
			mS = areaDbm.queryNameByTypeAndCode2("s",Bcode);
			if(!"".equals(pcode))
			mC = areaDbm.queryNameByTypeAndCode2("c",Ccode);
			// Names found here also fill province, city and district, which are the inputs submit
			// uses to look the codes up again.
			if(CommonUtil.isNotEmpty(mP)){
				areaText+=mP+" ";
				province = mP;
			}
			if(CommonUtil.isNotEmpty(mC)){
				areaText+=mC+" ";
				city = mC;
			}
			if(CommonUtil.isNotEmpty(mS)){
				areaText+=mS+" ";
				district = mS;
			}
			Log.i("TAG", areaText+"");
			// areaText ends with a trailing space, e.g. "P C D ". The field shows it as it is, while
			// maddress drops the spaces ("PCD"). maddress is checked only for emptiness before
			// submit.
			if(StringUtil.isNotEmpty(areaText.replaceAll(" ", ""))){
				maddress = areaText.replace(" ", "");
				address.setText(areaText);
			}

			mDizhi = mShared.getString("address", "");
			myouxiang = mShared.getString("email", "");
			youxiang.setText(myouxiang);
			mhangye = mShared.getString("industry", "");
			if (!"".equals(mhangye)) {
				String shangye = dbm.queryNameByTypeAndCode2("hy", mhangye);
				hangye.setText(shangye);
			}
			mqygm = mShared.getString("qygm", "");
			if (!"".equals(mqygm)) {
				String qygm = dbm.queryNameByTypeAndCode2("gm", mqygm);
				guimo.setText(qygm);
			}
			myuanqu = mShared.getString("yuanqu", "");
			if (!"".equals(myuanqu)) {
				String syuanqu = dbm.queryNameByTypeAndCode2("yq", myuanqu);
				yuanqu.setText(syuanqu);
			}

			// Any stored value other than "1" or "0" leaves the label blank. The keypoint flag
			// below works the same way, except that "1" shows the joined keypoint list.
			isbackbone = mShared.getString("isbackbone", "");
			if(isbackbone.equals("1")){
				tvBackbone.setText("是");
			}else if(isbackbone.equals("0")){
				tvBackbone.setText("不是");
			}else{
				tvBackbone.setText("");
			}
			iskeypoint = mShared.getString("iskeypoint", "");
			keypoints = mShared.getString("keypoints", "");
			if(iskeypoint.equals("1")){
				tvKeypoint.setText(keypoints);
			}else if(iskeypoint.equals("0")){
				tvKeypoint.setText("不是");
			}else{
				tvKeypoint.setText("");
			}

			mjiedao = mShared.getString("street", "");
			if (!"".equals(mjiedao)) {
				// Street codes are resolved with type "b", the same type getStreet uses to list
				// streets under a district.
				String jiedaos = areaDbm.queryNameByTypeAndCode2("b",mjiedao);
				jiedao.setText(jiedaos);
			}

			xiangxidizhi.setText(mDizhi);

			submit = (Button) findViewById(R.id.submit);
			// Reads every field and checks them in a fixed order, showing only the first failing
			// rule as a toast. Only when all checks pass does it turn the names into codes, build
			// a UserInfo and start DetailDataTask.
			submit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					mqiye = qiyename.getText().toString();
					mzhiwei = zhiwei.getText().toString();
					String shangye = hangye.getText().toString() + "";
					mDizhi = xiangxidizhi.getText().toString();
					String smqygm = guimo.getText().toString();
					mname = name.getText().toString();
					// Preferences are read again here so the account name reflects any change made
					// since onCreate.
					mShared = getSharedPreferences(SHARED_MAIN,Activity.MODE_PRIVATE);
					String codeString1 = mShared.getString("userName", "");
					String jiedao1 = jiedao.getText().toString();

					if (StringUtil.isEmpty(codeString1)) {
						codeString1 = Constants.userInfo.getUserName();
					}
					// Spaces are stripped from the account name, so "138 0000 0000" becomes
					// "13800000000".
					codeString = codeString1.replaceAll(" ", "");


					// Length is checked on the untrimmed text: a one-character name such as "张"
					// fails the 2–10 rule, while an 11-character name also fails.
					if (StringUtil.isEmptyAfterTrim(mname)) {
						ToastUtils.show(RegisterThreeActivity.this, "姓名不能为空！");
					} else if (mname.length() < 2 || mname.length() > 10) {
						ToastUtils.show(RegisterThreeActivity.this, "请输入真实姓名2-10字！");
					} else if (StringUtil.isEmptyAfterTrim(mqiye)) {
						ToastUtils.show(RegisterThreeActivity.this, "单位名称不能为空");
					} else if (mqiye.length() < 2 || mqiye.length() > 30) {
						ToastUtils.show(RegisterThreeActivity.this, "请输入单位名称2-30字！");
					} else if (StringUtil.isEmptyAfterTrim(mzhiwei)) {
						ToastUtils.show(RegisterThreeActivity.this, "职位不能为空！");
					}else {
						myouxiang = youxiang.getText().toString();
						if(StringUtil.isEmptyAfterTrim(myouxiang)){
							ToastUtils.show(RegisterThreeActivity.this, "邮箱不能为空！");
						}else if(StringUtil.isNotEmpty(myouxiang)
								&& !Pattern.compile("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")
									.matcher(myouxiang).matches()){
							ToastUtils.show(RegisterThreeActivity.this, "邮箱输入有误！");
						}else if (StringUtil.isEmpty(maddress)) {
							ToastUtils.show(RegisterThreeActivity.this, "所在地区不能为空！");
						} else {
							Log.i("ceshi====", mzhiwei);
							// Each name is turned back into a code only when its field has text.
							// An empty field keeps the code already held, for example the stored
							// "industry" value in mhangye.
							if (CommonUtil.isNotEmpty(mzhiwei)) {
								zhiweicode = dbm.queryCodeByName(mzhiwei);
							}
							if (CommonUtil.isNotEmpty(jiedao1)) {
								mjiedao = areaDbm.queryCodeByName(jiedao1);
							}
							String yuanqu1 = yuanqu.getText().toString();
							if (CommonUtil.isNotEmpty(yuanqu1)) {
								myuanqu = dbm.queryCodeByName(yuanqu1);
							}

							if(CommonUtil.isNotEmpty(shangye)){
								mhangye = dbm.queryCodeByName(shangye);
							}
							if(CommonUtil.isNotEmpty(smqygm)){
								mqygm = dbm.queryCodeByName(smqygm);
							}
							if(CommonUtil.isNotEmpty(province)){
								pcode = areaDbm.queryCodeByName(province);
							}
							if(CommonUtil.isNotEmpty(city)){
								Ccode = areaDbm.queryCodeByName(city);
							}
							if(CommonUtil.isNotEmpty(district)){
								Bcode = areaDbm.queryCodeByName(district);
							}

							UserInfo info = new UserInfo();
							info.setCode(codeString);
							info.setCompanyName(mqiye);
							info.setPost(zhiweicode);
							info.setIndustry(mhangye);
							info.setProvince(pcode);
							// City and area are set only when a code exists, while province is
							// always set, even to an empty or null code.
							if (StringUtil.isNotEmpty(Ccode)) {
								info.setCity(Ccode);
							}
							if (StringUtil.isNotEmpty(Bcode)) {
								info.setArea(Bcode);
							}
							info.setAddress(mDizhi);
							info.setEmail(myouxiang);
							info.setYuanqu(myuanqu);
							info.setName(mname);
							info.setStreet(mjiedao);
							info.setIsbackbone(isbackbone);
							info.setIskeypoint(iskeypoint);
							info.setKeypoints(keypoints.toString());
							info.setEmail(myouxiang);
							info.setQygm(mqygm);
							info.setName(mname);
							// The button is disabled and relabelled before the task starts, so a
							// second tap cannot start another request. handler.SUBMIT_FAIL
							// restores it on failure, and success finishes the activity.
							submit.setText("提交中...");
							submit.setEnabled(false);
							mDataTask = new DetailDataTask();
							mDataTask.execute(info);
						}
					}
				}
			});

			zhiwei.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showDialog(List_DIALOG1);
				}
			});

			hangye.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showDialog(List_DIALOG2);
				}
			});

			address.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(RegisterThreeActivity.this, AddressSelectlistPrivice.class);
					startActivityForResult(intent,1);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					
				}
			});

			guimo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showDialog(List_DIALOG3);
				}
			});

			yuanqu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showDialog(List_DIALOG4);
				}
			});

			jiedao.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Streets need both a filled address field and a district name. Otherwise a
					// toast explains which one is missing and no list is shown.
					String str = address.getText().toString();
					if (StringUtil.isEmpty(str)) {
						ToastUtils.show(mActivity, "请选择所在地区");
					}else if(StringUtil.isEmpty(district)){
						ToastUtils.show(mActivity, "该地区无街道信息");
					} else {
						 // The dialog items are the street names of the chosen district; picking
						 // one only sets the field's text, and it is turned into a code on submit.
						 List<String> list = getStreet();
						 int size = list.size();					 
						 final String[] arr = list.toArray(new String[size]);
						    AlertDialog dialog = new AlertDialog.Builder(mActivity)
						    .setTitle("所在街道")
						    .setItems(arr,new DialogInterface.OnClickListener() {
		
								@Override
								public void onClick(DialogInterface dialog, int which) {
									jiedao.setText(arr[which]);
									dialog.dismiss();
								}
						    }).create();
					    dialog.show();
					}
				}
			});
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// The address picker reports with result code 1, not RESULT_OK. maddress and the field get
		// "province city district" with single spaces, unlike the space-free form built while
		// prefilling.
		if(resultCode ==1&&requestCode==1){
			province  = data.getStringExtra("province");
			city = data.getStringExtra("city");
			district  = data.getStringExtra("district");
			maddress = data.getStringExtra("province")+" "+data.getStringExtra("city")+" "+data.getStringExtra("district");
			address.setText(maddress);
			
		}
		// Rebuilds the "/"-joined keypoints from the returned list. An empty or missing list gives
		// "". The label shows "不是" for "0", the joined list for "1" and blank otherwise.
		if(resultCode==RESULT_OK&&requestCode==2){
			if(data!=null){
				iskeypoint = data.getStringExtra("iskeypoint");
				ArrayList<String> keypoints  = data.getStringArrayListExtra("keypoints");
				StringBuffer sb  = new StringBuffer();
				if(CommonUtil.isNotEmpty(keypoints)){
					for (int i = 0; i < keypoints.size(); i++) {
						sb.append(keypoints.get(i));
						if(i != keypoints.size()-1){
							sb.append("/"); 
						}
					}
				}
				this.keypoints = sb.toString();
				if(iskeypoint.equals("0")){
					tvKeypoint.setText("不是");
				}else if(iskeypoint.equals("1")){
					tvKeypoint.setText(sb.toString());
				}else{
					tvKeypoint.setText("");
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Called by showDialog the first time each id is shown; later showDialog calls for the same id
	 * reuse the dialog built here. Each case loads names of one type ("zw", "hy", "gm" or "yq")
	 * and puts the tapped item's text in its field.
	 */
	@Override
	@SuppressLint("NewApi")
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case List_DIALOG1:
			AlertDialog.Builder b1 = new AlertDialog.Builder(this); 
			b1.setTitle("您的职位");						
			final String SqlPram ="zw";
			dbm = new CityDBManagerNew(mContext);
			List<String> list = dbm.queryNameByType(SqlPram);
			int size = list.size();
			final String[] arr = list.toArray(new String[size]);
			b1.setItems(arr,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					zhiwei.setText(arr[which]);
				}
			});
			dialog = b1.create();
			break;
		case List_DIALOG2:
			AlertDialog.Builder b2 = new AlertDialog.Builder(this); 
			b2.setTitle("您的行业");						
			final String SqlPram2 ="hy";
			dbm = new CityDBManagerNew(mContext);
			List<String> list2 = dbm.queryNameByType(SqlPram2);
			int size2 = list2.size();
			final String[] arr2 = list2.toArray(new String[size2]);
			b2.setItems(arr2,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					hangye.setText(arr2[which]);
				}
			});
			dialog = b2.create();
			break;
		case List_DIALOG3:
			AlertDialog.Builder b3 = new AlertDialog.Builder(this); 
			b3.setTitle("单位规模");				
			final String SqlPram3 ="gm";
			dbm = new CityDBManagerNew(mContext);
			List<String> list3 = dbm.queryNameByType(SqlPram3);
			int size3 = list3.size();
			final String[] arr3 = list3.toArray(new String[size3]);
			b3.setItems(arr3,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					guimo.setText(arr3[which]);
				}
			});
			dialog = b3.create();
			break;

		case List_DIALOG4:
			AlertDialog.Builder b4 = new AlertDialog.Builder(this); 
			b4.setTitle("所属园区");					
			final String SqlPram4 ="yq";
			dbm = new CityDBManagerNew(mContext);
			List<String> list4 = dbm.queryNameByType(SqlPram4);
			int size4 = list4.size();
			final String[] arr4 = list4.toArray(new String[size4]);
			b4.setItems(arr4,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					yuanqu.setText(arr4[which]);
				}
			});
			dialog = b4.create();
			break;
		}
		return dialog;
	}
	
	
	/**
	 * Turns the district name into its code and returns the names of type "b" stored under that
	 * code.
	 */
	private List<String> getStreet() {
		List<String> list = new ArrayList<String>();
		String street = district;
		areaDbm = new AreaDBManager(this);
		String code = areaDbm.queryCodeByName(street);
		list = areaDbm.queryNameByTypeAndCode("b",code);	
		return list;
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

	/**
	 * Sends the UserInfo built by submit through UserManager.verifydata on a background thread,
	 * then acts on the response on the UI thread. The response field stays null when the call
	 * throws.
	 */
	class DetailDataTask extends AsyncTask<UserInfo, Void, Void> {
		NetResponse response = null;
		UserInfo info;
		@Override
		protected Void doInBackground(UserInfo... params) {
			info = params[0];
			try {
				response = new UserManager().verifydata(info);
			} catch (Exception e) {
				// A thrown exception restores the submit button here. onPostExecute then sees a
				// null response and shows the default "保存失败" message without sending SUBMIT_FAIL
				// again.
				handler.sendEmptyMessage(SUBMIT_FAIL);
				e.printStackTrace();
			} 
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(response!=null&&response.isSuccess()){
				ToastUtils.show(RegisterThreeActivity.this, "资料保存成功");
				String pkid = response.getPkid();
				// Codes, not display names, are written for post, industry, region, street, size
				// and park, so the next prefill can resolve them back to names. The "type"
				// preference is always set to "3".
				mShared = getSharedPreferences(SHARED_MAIN,Activity.MODE_PRIVATE);
				Editor editor = mShared.edit();
				Constants.userInfo.setPost(zhiweicode);
				editor.putString("companyName", mqiye);
				editor.putString("industry", mhangye);
				editor.putString("post",zhiweicode);
				editor.putString("province", pcode);
				editor.putString("city",Ccode);
				editor.putString("area", Bcode);
				editor.putString("street", mjiedao);
				editor.putString("email", myouxiang);
				editor.putString("qygm", mqygm);
				editor.putString("yuanqu", myuanqu);
				editor.putString("name",mname);
				editor.putString("address", mDizhi);
				editor.putString("userid",pkid);
				editor.putString("clientId", Constants.clientId);
				editor.putString("type","3");
				editor.putString("isbackbone", isbackbone);
				editor.putString("iskeypoint", iskeypoint);
				// The stored keypoints are the label text. That is the "/"-joined list when the
				// flag is "1", "不是" when it is "0", and "" otherwise.
				editor.putString("keypoints",tvKeypoint.getText().toString());
				editor.commit();
				// Account name, password, phone and type are read back from preferences after the
				// commit, so the new UserInfo carries both the values just written and those kept
				// from before.
				mShared = getSharedPreferences(SHARED_MAIN,Activity.MODE_PRIVATE);
				String  userName = mShared.getString("userName", "");
				String  password = mShared.getString("password", "");
				String  name = mShared.getString("name", "");
				String  phone = mShared.getString("phone", "");
				String  type = mShared.getString("type", "");

				// This object replaces Constants.userInfo. Unlike the preferences, it holds
				// province, city, district and post as names, while street, industry and park stay
				// as codes.
				UserInfo info = new UserInfo();
				info.setUserName(userName);
				info.setPassword(password);
				info.setName(name);
				info.setProvince(province);
				info.setCity(city);
				info.setArea(district);
				info.setStreet(mjiedao);
				info.setCompanyName(mqiye);
				info.setPost(mzhiwei);
				info.setIndustry(mhangye);
				info.setPhone(phone);
				info.setType(type);
				info.setClientId(Constants.clientId);
				info.setUserId(pkid);
				info.setYuanqu(myuanqu);
				info.setStreet(mjiedao);
				info.setAddress(mDizhi);
				info.setEmail(myouxiang);
				info.setName(mname);
				info.setIsjoin(join);
				Constants.userInfo = info;
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);	
			}else{
				String cause = "保存失败";
				if(response!=null){
					handler.sendEmptyMessage(SUBMIT_FAIL);
					cause = response.getCause();
				}
				ToastUtils.show(RegisterThreeActivity.this, cause);
			}
		}
	}


}
