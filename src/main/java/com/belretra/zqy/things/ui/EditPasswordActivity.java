/*
 * Lets the signed-in user change their password: add checks the three fields, then an
 * EditPasswordTask calls UserManager.editPassword off the UI thread while updateThread animates
 * the title as a loading indicator. The task's onPreExecute starts the ticker through the shared
 * handler, and both onPostExecute and onCancelled restore the title and remove it. On success the
 * new password is also written into Constants.userInfo. onPause cancels a running task and hides
 * the keyboard.
 */
package com.belretra.zqy.things.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.net.manager.UserManager;
import com.belretra.zqy.things.utils.ImeUtil;
import com.belretra.zqy.things.utils.StringUtil;
import com.belretra.zqy.things.utils.ToastUtils;

public class EditPasswordActivity extends BaseActivity {

	private static final String TAG = EditPasswordActivity.class.getSimpleName();
	
	private EditText mOldPasswordEdit;
	private EditText mNewPasswordEdit;
	private EditText mConfirmPasswordEdit;
	
	/**
	 * Current or last submission, kept so add can avoid starting a second request and onPause can
	 * cancel it.
	 */
	private EditPasswordTask mEditPasswordTask;
	Handler handler = new Handler();
    /**
     * Tick counter for updateThread; only its value modulo 4 matters.
     */
    int count = 0;
    private TextView title;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.editpassword);

        super.onCreate(savedInstanceState);

        title = (TextView) findViewById(R.id.title);
        title.setText("修改密码");
        
        mOldPasswordEdit = (EditText) findViewById(R.id.edit_password_old);
        mNewPasswordEdit = (EditText) findViewById(R.id.edit_password_new);
        mConfirmPasswordEdit = (EditText) findViewById(R.id.edit_password_new1);
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	cancelTask();
    	ImeUtil.hideIme(mContext);
    }

    
    //////////////////////定义一个Runnable

 	Runnable updateThread = new Runnable() {

 		@Override
 		public void run() {
 			
 			StringBuffer text = new StringBuffer("加载中");
 			
 			// Increment first, then pick the dots from count % 4: ticks 1, 2, 3, 4 give one, two,
 			// three and zero dots, so the title cycles 加载中. → 加载中.. → 加载中... → 加载中 every 600 ms.
 			count ++;
 			if (count % 4 ==0) {
 				
			}else if (count % 4 == 1) {
				text.append(".");
			}else if (count % 4 == 2) {
				text.append("..");
			}else if (count % 4 == 3) {
				text.append("...");
			}
 			
 			title.setText(text);

 			// Reposts itself, so it keeps ticking until removeCallbacks in onPostExecute or onCancelled.
 			handler.postDelayed(updateThread, 600);
 		}
 	};

 	public void cancelTask() {
		// Only a RUNNING task is cancelled; after cancel(true) AsyncTask calls onCancelled instead
		// of onPostExecute, which stops the ticker and restores the title.
		if (mEditPasswordTask != null && mEditPasswordTask.getStatus() == AsyncTask.Status.RUNNING) {
			mEditPasswordTask.cancel(true);
		}
	}
 	 
    public void onBack(View view) {
    	ImeUtil.hideIme(mContext);
        finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    public void add(View view) {
    	ImeUtil.hideIme(mContext);
    	
    	String oldPwd = mOldPasswordEdit.getText().toString();
    	String newPwd = mNewPasswordEdit.getText().toString();
    	String confirmPwd = mConfirmPasswordEdit.getText().toString();
    	
    	// Checks run in this order and only the first failure sets an error; e.g. old "abc" and
    	// new "abc" stop at the equality check, so the confirm field is not examined.
    	if (StringUtil.isEmpty(oldPwd)) {
			mOldPasswordEdit.setError("旧密码不能为空");
		}else if(StringUtil.isEmpty(newPwd)) {
			mNewPasswordEdit.setError("新密码不能为空");
		}else if(newPwd.equals(oldPwd)) {
			mNewPasswordEdit.setError("新密码不能跟旧密码相同");
		//确认密码必须要跟新密码相等
		}else if(!confirmPwd.equals(newPwd)) {
			mConfirmPasswordEdit.setError("确认密码必须要跟新密码一致");
		}else {
			// A new task is built only when isRunning returns false for the stored one, since an
			// AsyncTask instance can be executed once.
			if (!isRunning(mEditPasswordTask)) {
				mEditPasswordTask = new EditPasswordTask();
				mEditPasswordTask.execute();
			}
		}
    	
     
    }

    private class EditPasswordTask extends AsyncTask<Void, Void, Void> {
    	/**
    	 * Written on the background thread and read in onPostExecute; stays false when
    	 * editPassword throws, which leads to the failure toast.
    	 */
    	boolean isSuccess = false;
    	@Override
    	protected void onPreExecute() {
    		// 开始执行
    		handler.post(updateThread);
    	}

    	@Override
    	protected  Void doInBackground(Void... params) {

    		try {
    			// Field values are read again here rather than passed as params; add has already
    			// validated them.
    			String oldPwd = mOldPasswordEdit.getText().toString();
    	        String newPwd = mNewPasswordEdit.getText().toString();
    	        
    	        UserManager manager = new UserManager();
    	        isSuccess = manager.editPassword(oldPwd, newPwd);
    		}catch (Exception e) {
    			e.printStackTrace();
    		}

    		return null;
    	}

    	@Override
    	protected void onPostExecute(Void result) {
    		Log.i(TAG, "检测返回...");
    		
    		// Restore the normal title and stop the reposting ticker before reporting the outcome.
    		title.setText("修改密码");
			handler.removeCallbacks(updateThread);
    		
    		if (isSuccess) {
    			ToastUtils.showShort(mActivity, "密码更改成功");
    			// finish only schedules the activity to close, so the lines below still run: the
    			// cached user info gets the new password and the exit animation is applied.
    			finish();
    			
    			//更新
    			Constants.userInfo.setPassword(mNewPasswordEdit.getText().toString());
    			
    			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}else {
				ToastUtils.showShort(mActivity, "密码更改失败");
			}
    		
    	}

    	@Override
    	protected void onCancelled() {
    		title.setText("修改密码");
    		handler.removeCallbacks(updateThread);
    	}
    }//end class
}
