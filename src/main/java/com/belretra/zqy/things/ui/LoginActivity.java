/*
 * Signs a user in. It reads the account and password fields, calls UserManager.login on a worker
 * thread, and handles the reply on the main thread through mHandler. While the request runs,
 * updateThread keeps changing the login button text through handler, and both the success and
 * failure paths stop it with removeCallbacks. On success the returned UserInfo goes into
 * Constants.userInfo, a PreferencesUtil store and the "main" shared preferences. The screen then
 * closes and may open another screen, depending on the loginToModule extra, which is also passed
 * on to registration.
 */
package com.belretra.zqy.things.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.igexin.sdk.PushManager;
import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.model.UserInfo;
import com.belretra.zqy.things.net.manager.UserManager;
import com.belretra.zqy.things.net.model.LoginResponse;
import com.belretra.zqy.things.net.model.NetResponse;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.ImeUtil;
import com.belretra.zqy.things.utils.PreferencesUtil;
import com.belretra.zqy.things.utils.StringUtil;
import com.belretra.zqy.things.utils.ToastUtils;
import com.belretra.zqy.things.widget.MyEditText;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends BaseActivity {
    private MyEditText mUserName;
    private EditText mPassword;
    long firstClick = 0;
    private Button mLogin;
    private Button mRegister;
    // 找回密码
    private TextView mGetPwd;
    // 协会介绍信息
    private TextView mIntroduce;

    private TextView mTitle;
    private ImageButton mBackBtn;
    private String pageName = "登陆";
    public static final String SHARED_MAIN_XML = "main.xml";
    public static final String SHARED_MAIN = "main";
    /**
     * Opened in onCreate; the success path in mHandler writes the user's profile fields into it.
     */
    SharedPreferences mShared = null;
    /**
     * Written by the login worker thread; the handler reads the reply from msg.obj rather than
     * from this field.
     */
    NetResponse response = null;
    // 列表控件id
    final int List_DIALOG1 = 1;
    final int List_DIALOG2 = 2;
    final int List_DIALOG3 = 3;
    /**
     * Comes from the intent, 0 if missing: 1 opens PersonCenterActivity after login, 2 opens
     * MainActivity, and any other value just closes this screen.
     */
    private int loginToModule;


    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Starts the push service with the application context so the client id can be filled in
        // before a login is sent.
        PushManager.getInstance().initialize(this.getApplicationContext());// 初始化个推推送服务
        setContentView(R.layout.login_view);

        mShared = getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);
        mUserName = (MyEditText) findViewById(R.id.account);
        mUserName.showType = true;
        mUserName.showMobileType = true;
        mIntroduce = (TextView) findViewById(R.id.introduce);
        mIntroduce.setOnClickListener(mOnClickListener);
        mPassword = (EditText) findViewById(R.id.password);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mTitle = (TextView) findViewById(R.id.title);
        mLogin = (Button) findViewById(R.id.login);
        mLogin.setOnClickListener(mOnClickListener);
        mBackBtn.setOnClickListener(mOnClickListener);
        mRegister = (Button) findViewById(R.id.register);
        mRegister.setOnClickListener(mOnClickListener);
        mGetPwd = (TextView) findViewById(R.id.getpwd);
        mGetPwd.setOnClickListener(mOnClickListener);
        String userName = mShared.getString("userName", "");
        String password = mShared.getString("password", "");

        Intent intent=getIntent();
        if(intent!=null){
            loginToModule=intent.getIntExtra("loginToModule",0);
        }
        mTitle.setText("登录");
        if (StringUtil.isNotEmpty(userName) && !"null".equals(userName)) {

        }
        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Sends the login on the keyboard Done action or on a hardware Enter key-down. The
                // event can be null for keyboard actions, hence the null check. Returning true
                // consumes the action.
                if (actionId == EditorInfo.IME_ACTION_DONE || //
                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    login();
                    return true;
                }
                return false;
            }
        });


    }

    private void login() {
        // Hides the keyboard first so the field error or the toast is not covered.
        ImeUtil.hideIme(mContext);
        // All spaces are removed from the account, but the password is kept exactly as typed. Both
        // checks trim, so a password of only spaces is rejected.
        String name = mUserName.getText().toString().replaceAll(" ", "");
        String pwd = mPassword.getText().toString();
        if (StringUtil.isEmptyAfterTrim(name)) {
            mUserName.setError("用户名不允许为空");
        } else if (StringUtil.isEmptyAfterTrim(pwd)) {
            mPassword.setError("密码不允许为空");
        } else {

            final UserInfo info = new UserInfo();
            info.setCode(name);
            info.setPassword(pwd);
            // The button stays disabled until mHandler gets a reply, which blocks a second request
            // while one is in flight.
            mLogin.setEnabled(false);
            // Falls back to the client id saved under "clientId" when the static value is empty;
            // if both are empty the request is sent with an empty id.
            if (StringUtil.isEmpty(Constants.clientId)) {
                PreferencesUtil p = new PreferencesUtil(mContext);
                Constants.clientId = p.getString("clientId", "");
            }
            info.setClientId(Constants.clientId);
            info.setMobiletype("1");
            Log.i("TAG", String.valueOf(info.getUserName()));
            // Starts the button animation; updateThread reposts itself, so it runs until one of
            // the handler branches removes it.
            handler.post(updateThread);
            // The request runs off the main thread because Android forbids network calls on it;
            // the result comes back through mHandler.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        response = new UserManager().login(info);
                        Log.d("TAG", response.toString());
                        Message msg = mHandler.obtainMessage();
                        msg.what = REFRESH_COMPLETE;
                        msg.obj = response;
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception, including a null reply reaching toString above, sends a
                        // message with no obj, which the handler treats as a failure with the
                        // default message.
                        mHandler.sendEmptyMessage(REFRESH_COMPLETE); // 无响应: 按登录失败处理
                    }
                }
            }).start();

        }

    }



    private static final int REFRESH_COMPLETE = 9;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so handleMessage may touch views.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (CommonUtil.isNotEmpty(msg)) {
                switch (msg.what) {
                    case REFRESH_COMPLETE:
                        Log.i("TAG", msg.obj + "");
                        // Expects login to return a LoginResponse. A null obj passes the cast and
                        // goes to the failure branch.
                        LoginResponse response = (LoginResponse) msg.obj;
                        if (response != null && response.isSuccess()) {
                            if (response.isSuccess()) {
                                Constants.userInfo = response.getUserInfo();
                                PreferencesUtil p = new PreferencesUtil(LoginActivity.this);
                                p.putBoolean("action_exit", false);
                                p.putString(Constants.KEY_USERID, response.getUserInfo().getUserId()); // 提醒服务读取
                                p.putString("local_sync_city", response.getUserInfo().getCity());

                                // Saves the field contents as they are when the reply arrives, not
                                // the values that were sent.
                                String name = mUserName.getText().toString().replaceAll(" ", "");
                                String pwd = mPassword.getText().toString();
                                SharedPreferences.Editor editor = mShared.edit();
                                editor.putString("userName", name);
                                editor.putString("password", pwd);
                                editor.putString("name", response.getUserInfo().getName());
                                editor.putString("province", response.getUserInfo().getProvince());
                                editor.putString("city", response.getUserInfo().getCity());
                                editor.putString("area", response.getUserInfo().getArea());
                                editor.putString("address", response.getUserInfo().getAddress());
                                editor.putString("companyName", response.getUserInfo().getCompanyName());
                                editor.putString("post", response.getUserInfo().getPost());
                                editor.putString("industry", response.getUserInfo().getIndustry());
                                editor.putString("phone", response.getUserInfo().getPhone());
                                editor.putString("logintime", response.getUserInfo().getLogintime());
                                editor.putString("type", response.getUserInfo().getType());
                                editor.putString("isjoin", response.getUserInfo().getIsjoin());
                                editor.putString("clientId",response.getUserInfo().getClientId());
                                editor.putString("userid",response.getUserInfo().getUserId());
                                editor.putString("email",response.getUserInfo().getEmail());
                                editor.putString("qygm",response.getUserInfo().getQygm());
                                editor.putString("yuanqu",response.getUserInfo().getYuanqu());
                                editor.putString("street",response.getUserInfo().getStreet());
                                editor.putString("isbackbone",response.getUserInfo().getIsbackbone());
                                editor.putString("iskeypoint",response.getUserInfo().getIskeypoint());
                                String keyPoints=response.getUserInfo().getKeypoints();
                                editor.putString("keypoints",keyPoints);

                                // commit writes synchronously, so the screen opened next already
                                // reads the new profile.
                                editor.commit();
                                mLogin.setText("登录");
                                mLogin.setEnabled(true);
                                // Stops the self-reposting animation before leaving; otherwise it
                                // would keep posting to this finished screen every 300 ms.
                                handler.removeCallbacks(updateThread);
                                ToastUtils.show(LoginActivity.this, "登录成功");
                                if (loginToModule==1) {
                                    Intent intentCenter = new Intent(LoginActivity.this, PersonCenterActivity.class);
                                    startActivity(intentCenter);
                                    mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    finish();
                                }else if (loginToModule==2){
                                    Intent intentCenter = new Intent(LoginActivity.this, MainActivity.class);
                                    startActivity(intentCenter);
                                    mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    finish();
                                }else {
                                    mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    finish();
                                }
                            }
                        } else {
                            // Resets the button and shows the server's cause, or "登录失败" when no
                            // reply object arrived.
                            mLogin.setText("立即登录");
                            mLogin.setEnabled(true);
                            handler.removeCallbacks(updateThread);
                            String cause = "登录失败";
                            if (response != null) {
                                cause = response.getCause();
                            }
                            ToastUtils.show(LoginActivity.this, cause);
                        }
                }
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_btn:
                    finish();
                    break;
                case R.id.login:
                    login();
                    break;
                case R.id.register:
                    Intent intent = new Intent(mContext, RegisterActivity.class);
                    // Passes the same target on so registration can route the user the same way,
                    // and closes this screen.
                    intent.putExtra("loginToModule",loginToModule);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    finish();
                    break;
                case R.id.introduce:
                    Intent introduce = new Intent(mContext, Login_Introduce_Activity.class);
                    startActivity(introduce);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.getpwd:
                    Intent getPwdIntent = new Intent(mContext, RegisterGetPwdActivity.class);
                    startActivity(getPwdIntent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;


                default:
                    break;
            }
        }
    };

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

    /*
     * 主线程的Handler，用于驱动登录中的文字动画
     */
    Handler handler = new Handler();
    /**
     * Only grows, and count % 4 picks the number of dots shown.
     */
    int count;
    /**
     * 循环更新登录按钮上的“登录中...”文字
     */
    Runnable updateThread = new Runnable() {
        public void run() {
            StringBuffer logintext = new StringBuffer();
            logintext.append("登录中");
            count++;
            if (count % 4 != 0) {
                if (count % 4 == 1) {
                    logintext.append(".");
                } else if (count % 4 == 2) {
                    logintext.append("..");
                } else if (count % 4 == 3) {
                    logintext.append("...");
                }
            }
            mLogin.setText(logintext);
            // Schedules the next frame; the chain ends only through handler.removeCallbacks.
            handler.postDelayed(updateThread, 300);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handle = false;
        // The Back key ends the whole process here instead of only closing this screen; other keys
        // keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            System.exit(0);
            finish();
            handle = true;
        } else {
            handle = super.onKeyDown(keyCode, event);
        }
        return handle;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
