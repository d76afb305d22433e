/*
 * Shows the association introduction. It first shows the text cached under "introduce" in
 * PreferencesUtil, then runs SynDataTask on every resume to fetch fresh text from
 * UserManager.introductionInfo2Service. Fresh text that is not empty is cached and shown, and the
 * task is cancelled in onPause. Tapping the text, the "getall" link or any of four topic entries
 * opens WebViewActivity with a fixed path and title.
 */
package com.belretra.zqy.things.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.net.manager.UserManager;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.ImeUtil;
import com.belretra.zqy.things.utils.PreferencesUtil;

public class Login_Introduce_Activity extends BaseActivity {
    private TextView title;
    private ImageButton back, next;

    // 介绍
    private TextView introduceView;
    // 入会流程
    private TextView one;
    // 协会章程
    private TextView two;
    // 协会机构
    private TextView three;
    // 领导信息
    private TextView four;
    // 入会Button文字
    private TextView five;
    /**
     * At most one fetch is kept here; cancelTask sets it to null so the next resume starts a new
     * one.
     */
    private SynDataTask mSynDataTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_association);

        title = (TextView) findViewById(R.id.title);
        title.setText("协会介绍");
        introduceView = (TextView) findViewById(R.id.introduce1);
        introduceView.setOnClickListener(mClickListener);
        String introduce = new PreferencesUtil(mActivity).getString("introduce", "");
        if (CommonUtil.isNotEmpty(introduce)) {
            // The leading spaces indent the first line; onPostExecute adds the same prefix so
            // cached and fresh text look alike.
            introduceView.setText("              " + introduce);
        }
        TextView allBtn = (TextView) findViewById(R.id.getall);
        allBtn.setOnClickListener(mClickListener);
        back = (ImageButton) findViewById(R.id.back);
        next = (ImageButton) findViewById(R.id.next);
        next.setVisibility(View.GONE);
        one = (TextView) findViewById(R.id.ruhuiliucheng);
        one.setOnClickListener(mClickListener);
        two = (TextView) findViewById(R.id.xiehuizhangcheng);
        two.setOnClickListener(mClickListener);
        three = (TextView) findViewById(R.id.xiehuijigou);
        three.setOnClickListener(mClickListener);
        four = (TextView) findViewById(R.id.lingdaoxinxi);
        four.setOnClickListener(mClickListener);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ImeUtil.hideIme(mContext);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // An AsyncTask instance can only be executed once, so each new fetch needs a new
        // SynDataTask.
        if (!isRunning(mSynDataTask)) {
            mSynDataTask = new SynDataTask();
            mSynDataTask.execute();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the fetch when the screen leaves the foreground, so a late reply does not update
        // a screen that is not showing.
        cancelTask();
    }

    private void gotoWebView(String url, String title) {
        // Every page opens with type "1"; the path is passed as given, without a host.
        String type = "1";
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void cancelTask() {
        if (mSynDataTask != null
                && mSynDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so a cancelled
            // fetch never changes the cache or the view.
            mSynDataTask.cancel(true);
            mSynDataTask = null;
        }
    }

    class SynDataTask extends AsyncTask<Void, Void, Void> {
        /**
         * Stays null when the call throws, and then the cached text is left as it was.
         */
        String response = null;
        @Override
        protected Void doInBackground(Void... params) {
            try {
                response = new UserManager().introductionInfo2Service();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A null or empty reply keeps the earlier text and cache instead of blanking them.
            if (CommonUtil.isNotEmpty(response)){
                PreferencesUtil utils = new PreferencesUtil(mActivity);
                utils.putString("introduce", response);
                introduceView.setText("              " + response);
            }
        }
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The "getall" link and the introduction text open the same page.
                case R.id.getall:
                case R.id.introduce1:
                    gotoWebView("/zhenwuzj/mobile/xiehuiintro.jsp", "协会介绍");
                    break;
                case R.id.ruhuiliucheng:
                    gotoWebView("/zhenwuzj/mobile/xiehuiflow.jsp", "入会流程");
                    break;
                case R.id.xiehuizhangcheng:
                    gotoWebView("/zhenwuzj/mobile/xiehuirule.jsp", "协会章程");
                    break;
                case R.id.xiehuijigou:
                    gotoWebView("/zhenwuzj/mobile/xiehuiorgan.jsp", "协会机构");
                    break;
                case R.id.lingdaoxinxi:
                    gotoWebView("/zhenwuzj/mobile/leaderinfo.jsp", "领导信息");
                    break;
            }
        }

    };
}
