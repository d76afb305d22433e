/*
 * Registers and cancels a daily repeating wakeup alarm. setTiming turns the wall-clock time in a
 * Calendar into a delay and schedules it on the elapsed-realtime clock, and cancelAlarm removes
 * the alarm for the same PendingIntent.
 */
package com.belretra.zqy.things.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.Calendar;

/**
 * 生成闹钟
 *
 */
public class AlarmUtils {

	private final static String TAG = "AlarmUtils";

	/** 设置每天时间间隔 */
	public static final long DAY = 1000 * 60 * 60 * 24;

	/**
	 * 设置周期时间
	 * 
	 * @param operation
	 *            标识
	 * @param calendar
	 *            设置的时间
	 * @param context
	 *            上下文
	 */
	public static void setTiming(PendingIntent operation, Calendar calendar, Context context) {

		// Both clocks are read together so the wall-clock gap to the target can be added to the
		// elapsed clock, which ignores later changes to the system time.
		long firstTime = SystemClock.elapsedRealtime();
		long systemTime = System.currentTimeMillis();

		long selectTime = calendar.getTimeInMillis();
		// 如果当前时间大于设置的时间，那么就从第二天的设定时间开始
		if (systemTime > selectTime) {
			// Changes the caller's Calendar. For example, at 09:00 a target of 08:00 becomes 08:00
			// tomorrow, giving a time of 23 hours.
			calendar.add(Calendar.DATE, 1);
			selectTime = calendar.getTimeInMillis();

			Log.i(TAG, "设置的时间小于当前时间 time ===== "+calendar.getTime());
		}

		// 计算现在时间到设定时间的时间差
		long time = selectTime - systemTime;
		firstTime += time;

		// 进行闹铃注册
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// After the first firing, the alarm repeats every DAY, which is 86,400,000 ms.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, DAY, operation);
		Log.i(TAG, "time ==== "+time+", selectTime ===== "+selectTime+", systemTime ==== "+systemTime+", firstTime === "
		+firstTime+", 正在启动时间 ==== "+DateUtil.getTime(calendar));
	}

	public static void cancelAlarm(PendingIntent operation, Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(operation);
	}
}
