/*
 * Base class for the app's screens. It stores this activity as mActivity and mContext for use by
 * subclasses and their inner classes. It also offers isRunning, so a subclass can avoid starting a
 * second copy of an AsyncTask.
 */
package com.belretra.zqy.things.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 所有界面的基类
 */
public class BaseActivity extends FragmentActivity {
	protected String TAG = getClass().getSimpleName();
	protected Activity mActivity;
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		mContext = this;
		super.onCreate(savedInstanceState);
	}

	/** 任务是否正在执行 */
	protected boolean isRunning(AsyncTask<?, ?, ?> task) {
		// A PENDING or RUNNING task counts as running; a null or FINISHED task does not.
		return task != null && task.getStatus() != AsyncTask.Status.FINISHED;
	}
}
