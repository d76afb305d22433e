/*
 * Keeps local base data in step with the server. It fetches the server's last-change time for each
 * category and compares it with the time stored in the "main" preferences. The stale categories
 * are paged down, their rows in the city database are replaced, and the new times are recorded. A
 * separate task compares the server's area DB version with the stored one and downloads area.db
 * into the app's database directory when the server's is higher. The "jg" category has its own
 * refresh task. All work runs in AsyncTasks started from onCreate, and the base-data task stops
 * the service after a complete fetch.
 */
package com.belretra.zqy.things.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.belretra.zqy.things.db.CityDBManagerNew;
import com.belretra.zqy.things.model.CityInfo;
import com.belretra.zqy.things.net.manager.UserManager;
import com.belretra.zqy.things.net.model.AreaDBResponse;
import com.belretra.zqy.things.net.model.DataTimeInfoResponse;
import com.belretra.zqy.things.net.model.NetListResponse;
import com.belretra.zqy.things.utils.DateUtil;
import com.belretra.zqy.things.utils.FileUtil;
import com.belretra.zqy.things.utils.StringUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 基础数据更新
 */
public class BaseDataService extends Service {
	/**
	 * Both paging tasks delete and re-add category rows through this manager.
	 */
	private CityDBManagerNew cityDbManager;
	private FindBaseDataTimeTask mBaseDatatimeTask;
	private DBVersionTask mDBVersionTask;
	/**
	 * Holds each category's last-update time and DBVersionCode. Background tasks and the download
	 * callback read and write it.
	 */
	private SharedPreferences mShared = null;
	private static final String SHARED_MAIN = "main";
	/**
	 * DBVersionTask sets this before starting the download, so the callback records the same
	 * version that was compared.
	 */
	private String dbVersionWithNet;
	/**
	 * Category list sent to the time query. It includes "jg" but not "gx", yet gx is still
	 * compared in getUpdateDataWithTime.
	 */
	private String info = "zw,hy,gm,yq,yt,je,qx,cj,xz,jg";//还有 jg
	@Override
	public void onCreate() {
		// init must run first because both loads, and the tasks they start, use cityDbManager and
		// mShared.
		init();
		loadBaseDataTime();
		loadDbDataTime();
	}

	private void init() {
		cityDbManager = new CityDBManagerNew(this);
		mShared = this.getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopSelf();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	// 基础数据时间
	public static final String ZWTime = "zwTime";
	public static final String HYTime = "hyTime";
	public static final String GMTime = "gmTime";
	public static final String YQTime = "yqTime";
	public static final String YTTime = "ytTime";
	public static final String JETime = "jeTime";
	public static final String QXTime = "qxTime";
	public static final String GXTime = "gxTime";
	public static final String CJTime = "cjTime";
	public static final String JGTime = "jgTime";
	public static final String XZTime = "xzTime";
	
	public static final String BTime = "bTime";
	public static final String PTime = "pTime";
	public static final String STime = "sTime";
	public static final String CTime = "cTime";
	
	/**
	 * Key for the local area DB version. When it is absent it reads as "0", so any positive server
	 * version triggers a download.
	 */
	public static final String DBVersionCode = "DBVersionCode";
	/**
	 * Builds the comma-separated list of categories whose stored time is older than the server's.
	 * Times are compared as the numbers DateUtil.getTime1970 returns. If nothing is stale it
	 * returns an empty string.
	 */
	private String getUpdateDataWithTime(DataTimeInfoResponse response) {
		String info = "";
		mShared = this.getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);
		String zwTime = mShared.getString(ZWTime, "");
		String hyTime = mShared.getString(HYTime, "");
		String gmTime = mShared.getString(GMTime, "");
		String yqTime = mShared.getString(YQTime, "");
		String ytTime = mShared.getString(YTTime, "");
		String jeTime = mShared.getString(JETime, "");
		String qxTime = mShared.getString(QXTime, "");
		
		String gxTime = mShared.getString(GXTime,"");
		String cjTime = mShared.getString(CJTime, "");
		String jgTime = mShared.getString(JGTime, "");
		String xzTime = mShared.getString(XZTime, "");
		// jg is refreshed by its own task whenever it is behind, and it never appears in the
		// returned list.
		if(DateUtil.getTime1970(jgTime) <DateUtil.getTime1970(response.getJg())) { // 当前 < 服务器 == 需要更新
			JgDataTask task = new JgDataTask();
			task.execute(new String[]{"jg"});
		}
		// If none of these seven times was ever stored, everything is requested. gm, yq and gx are
		// not part of this test.
		if(StringUtil.isEmpty(zwTime) && StringUtil.isEmpty(hyTime) 
				&& StringUtil.isEmpty(ytTime) && StringUtil.isEmpty(qxTime)
				&& StringUtil.isEmpty(jeTime) && StringUtil.isEmpty(cjTime)
				&& StringUtil.isEmpty(xzTime)  ) {
			// First run: every category except jg is requested without comparing times.
			info = "zw,hy,gm,yq,yt,je,qx,cj,xz,gx";
		} else { // 需要更新的数据
			if(DateUtil.getTime1970(zwTime) <DateUtil.getTime1970(response.getZw())) { // 当前 < 服务器 == 需要更新
				info += "zw,";
			}
			if(DateUtil.getTime1970(hyTime) <DateUtil.getTime1970(response.getHy())) { // 当前 < 服务器 == 需要更新
				info+="hy,";
			}
			if(DateUtil.getTime1970(gmTime) <DateUtil.getTime1970(response.getGm())) { // 当前 < 服务器 == 需要更新
				info+="gm,";
			}
			if(DateUtil.getTime1970(yqTime) <DateUtil.getTime1970(response.getYq())) { // 当前 < 服务器 == 需要更新
				info+="yq,";
			}
			if(DateUtil.getTime1970(qxTime) <DateUtil.getTime1970(response.getQx())) { // 当前 < 服务器 == 需要更新
				info+="qx,";
			}			
			if(DateUtil.getTime1970(ytTime) <DateUtil.getTime1970(response.getYt())) { // 当前 < 服务器 == 需要更新
				info+="yt,";
			}			
			if(DateUtil.getTime1970(jeTime) <DateUtil.getTime1970(response.getJe())) { // 当前 < 服务器 == 需要更新
				info+="je,";
			}
			if(DateUtil.getTime1970(cjTime) <DateUtil.getTime1970(response.getCj())) { // 当前 < 服务器 == 需要更新
				info+="cj,";
			}
			if(DateUtil.getTime1970(xzTime) <DateUtil.getTime1970(response.getXz())) { // 当前 < 服务器 == 需要更新
				info+="xz,";
			}
			if(DateUtil.getTime1970(gxTime) <DateUtil.getTime1970(response.getGx())) { // 当前 < 服务器 == 需要更新
				info+="gx,";
			}
			
			// Drops the trailing comma, e.g. stale zw and cj give "zw,cj," and then "zw,cj".
			if (info.length() > 0) {
				info = info.substring(0, info.length()-1);
			}

		}
		return info;
	}

	/**
	 * Starts a new query only when no earlier one is still RUNNING.
	 */
	private void loadBaseDataTime() {
		if(mBaseDatatimeTask == null
				|| mBaseDatatimeTask.getStatus()
				!= AsyncTask.Status.RUNNING) {
			mBaseDatatimeTask = new FindBaseDataTimeTask();
			mBaseDatatimeTask.execute(new String[]{info});
		}
	}
	private void loadDbDataTime() {  // 加载服务器DB 文件版本号
		if(mDBVersionTask == null
				|| mDBVersionTask.getStatus()
				!= AsyncTask.Status.RUNNING) {
			mDBVersionTask = new DBVersionTask();
			mDBVersionTask.execute(new Void[]{});
		}
	}
	// 异步tastk 基础数据时间
	private class FindBaseDataTimeTask extends AsyncTask<String, Void, Void> {
		String info;
		DataTimeInfoResponse response = null;//基础数据时间Response
		@Override
		protected Void doInBackground(String... params) {
			// A failed request is only printed, which leaves response null, so no update follows.
			info = params[0];
			try {
				response = new UserManager().getTime(info);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if(response != null && response.isSuccess()) {
				// The stale list found here is handed to BaseBDataTask, even when it is empty.
				String updateType = getUpdateDataWithTime(response);
				// 加载服务器 数据
				BaseBDataTask mDataTask = new BaseBDataTask();//加载基础数据接口
				mDataTask.execute(new String[] {updateType});
			}

			return null;
		}
	}

	/**
	 * Downloads every page for the requested categories, then replaces their rows and stamps their
	 * update times.
	 */
	private class BaseBDataTask extends AsyncTask<String, Void, Void> {
		NetListResponse<CityInfo> response = null;//加载基础数据Response
		int pageNo = 1;
		int pageSize = 20;
		int allpage = 0;
		String info;
		List<CityInfo> list = new ArrayList<CityInfo>();
		
		@Override
		protected Void doInBackground(String... params) {
			info = params[0];
			// getPageSize is used as the total page count. With 3 pages, pages 1 to 3 are fetched
			// and the loop stops when pageNo reaches 4.
			while(pageNo == 1 || allpage >= pageNo) {
				try {
					response = new UserManager().getdata(info, pageNo, pageSize);
					if(response != null && response.isSuccess()) { // 获取成功
						allpage = response.getPageSize();
						list.addAll(response.getList());
						++pageNo;
					} else {
						// Any failed page ends the task before the delete, so the local rows stay
						// as they were.
						return null;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					return null;
				}
			}
			// Old rows are deleted only after all pages are in memory, so a partial download never
			// empties the table.
			cityDbManager.del(info);
			for(int i = 0 ;i <list.size() ; i++) {
				CityInfo city = list.get(i);
				cityDbManager.add(city);
			}
			
			Log.i("TAG", allpage+">>>>>>"+pageNo);
			// Stamps times only for a complete fetch, e.g. 3 pages leave pageNo at 4 and 4-1 == 3.
			// If the first page reports 0 pages, pageNo ends at 2, so nothing is stamped and the
			// service is not stopped.
			if(pageNo-1 == allpage) {
				if(StringUtil.isNotEmpty(info)) { // 更新更新完成后data_time
					// The stored time is the device's current time, not the server's time.
					String currentDate = DateUtil.getDateTime();
					Log.i("TAG", "types === " + info + ", currentDate ==== " + currentDate);
					SharedPreferences.Editor editor = mShared.edit();
					// Each listed type gets its own key. Types not matched below, such as jg, are
					// skipped.
					String [] types = info.split(",");
					for(int i = 0; i < types.length; i++) {
						String type = types[i];
						if("zw".equals(type)) {
							editor.putString(ZWTime, currentDate);
						} else if("hy".equals(type)) {
							editor.putString(HYTime, currentDate);
						} else if("gm".equals(type)) {
							editor.putString(GMTime, currentDate);
						} else if("yq".equals(type)) {
							editor.putString(YQTime, currentDate);
						} else if("je".equals(type)) {
							editor.putString(JETime, currentDate);
						} else if("yt".equals(type)) {
							editor.putString(YTTime, currentDate);
						} 
						else if("qx".equals(type)){
							editor.putString(QXTime, currentDate);
						}
						else if("cj".equals(type)) {
							editor.putString(CJTime, currentDate);
						} else if("xz".equals(type)) {
							editor.putString(XZTime, currentDate);
						}
						else if("gx".equals(type)) {
							editor.putString(GXTime, currentDate);
						}
						
					}
					editor.commit();
				}
				
				// 停止服务
				stopSelf();
			}
			return null;
		}
	}

	// 异步tastk 加载DB version
	private class DBVersionTask extends AsyncTask<Void, Void, Void> {
		AreaDBResponse response = null;//版本DB
		@Override
		protected Void doInBackground(Void... params) {
			try {
				response = new UserManager().checkAreaDBVersion();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// 判断是否有更新
			if(response != null && response.isSuccess()) {// 返回数据成功
				// A missing local version counts as "0".
				String LocalDBVersionCode = mShared.getString(DBVersionCode, "0");//本机保存的DB版本
				Log.i("LoginActivity", "本地DB文件版本号："+LocalDBVersionCode);
				dbVersionWithNet = response.getVersionno();
				Log.i("LoginActivity", "服务器DB文件版本号："+dbVersionWithNet);
				// Compared as numbers, so "10" beats "9".
				if(Long.valueOf(dbVersionWithNet) > Long.valueOf(LocalDBVersionCode)) { // 需要更新DB文件
					PackageInfo packageInfo = null;
					try {
						packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					} catch (PackageManager.NameNotFoundException e)
					{
						e.printStackTrace();
					}
					String packageNames = packageInfo.packageName;

					// The file goes into the directory where getDatabasePath puts area.db.
					String saveDirPath = getDatabasePath("area.db").getParent();
					String fName = "area.db";//原始文件名称

					String path = saveDirPath + "/" + fName;
					Log.i("LoginActivity", "DB文件路径:" + path);
					FileUtil.isHasFile(path);
					HttpUtils httpUtils = new HttpUtils();
					// The stored version changes only in the callback's onSuccess.
					httpUtils.download(response.getUrl(), path, false,true, new AsyncDBHttpResponseCallback());
				}
			}
		}
	}

	private class AsyncDBHttpResponseCallback extends RequestCallBack<File> {

		/**
		 * On failure the stored version is unchanged, so the next service creation tries the
		 * download again.
		 */
		@Override
		public void onFailure(HttpException exception, String msg) {
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			// Records the server version only once the file has fully downloaded.
			SharedPreferences.Editor editor = mShared.edit();
			editor.putString(DBVersionCode, dbVersionWithNet);
			editor.commit();
			Log.i("LoginActivity", "DB文件下载完成!");
		}

	}
	/**
	 * Same paging as BaseBDataTask, but always for "jg". It tags each row with fenlei "jg", stamps
	 * only JGTime and does not stop the service.
	 */
	private class JgDataTask extends AsyncTask<String, Void, Void> {
		NetListResponse<CityInfo> response = null;//加载基础数据Response
		int pageNo = 1;
		int pageSize = 20;
		int allpage = 0;
		String info;
		List<CityInfo> list = new ArrayList<CityInfo>();
		
		@Override
		protected Void doInBackground(String... params) {
			info = params[0];
			while(pageNo == 1 || allpage >= pageNo) {
				try {
					response = new UserManager().getdata(info, pageNo, pageSize);
				} catch (Exception e1) {
					e1.printStackTrace();
					return null;
				}
					// The first failed or unsuccessful page returns before the delete, so the old
					// jg rows stay in place.
					if(response != null && response.isSuccess()) {// 列表反馈成功
						allpage = response.getPageSize();
						list.addAll(response.getList());
						++pageNo;
					} else {
						return null;
					}
				
			}
			cityDbManager.del(info);
			for(int i = 0 ;i <list.size() ; i++) {
				CityInfo city = list.get(i);
				// Every row stored for this category is tagged "jg" before it is added.
				city.setFenlei("jg");
				cityDbManager.add(city);
			}
			if(StringUtil.isNotEmpty(info)) {
				// JGTime is written only when every reported page was fetched.
				if(pageNo-1 == allpage) {
					String currentDate = DateUtil.getDateTime();
					SharedPreferences.Editor editor = mShared.edit();
					editor.putString(JGTime, currentDate);
					editor.commit();
				}
			}
			return null;
		}
	}
}
