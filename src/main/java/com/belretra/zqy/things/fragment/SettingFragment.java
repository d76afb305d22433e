/*
 * Builds the personal settings page and sends each tap on its rows or back button to a screen,
 * using one shared click listener and the same left-push transition. onAttach stores the host,
 * cast to MainActivity, and the listener uses it to start screens and run the transition. onResume
 * reads the membership status from Constants.userInfo into isJoin and shows it as a label. A tap
 * on setting_5 then uses that same isJoin to choose which screen opens.
 */
package com.belretra.zqy.things.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.ui.ApplyCheckActivity;
import com.belretra.zqy.things.ui.BuildActivity;
import com.belretra.zqy.things.ui.CenterMyActionActivity;
import com.belretra.zqy.things.ui.EditPasswordActivity;
import com.belretra.zqy.things.ui.MainActivity;
import com.belretra.zqy.things.ui.MySupplyDemandTabActivity;
import com.belretra.zqy.things.ui.RegisterFiveActivity;
import com.belretra.zqy.things.ui.RegisterFourActivity;
import com.belretra.zqy.things.ui.RegisterThreeActivity;
import com.belretra.zqy.things.ui.WebViewActivity;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.StringUtil;

public class SettingFragment extends Fragment {
    public static final String TAG = SettingFragment.class.getSimpleName();
    private static final String SETTING_SCHEME = "settings";
    private static final String SETTING_AUTHORITY = "person";
    public static final Uri SETTING_URI = new Uri.Builder().scheme(SETTING_SCHEME)
            .authority(SETTING_AUTHORITY).build();
    /**
     * Set in onAttach, so a host that is not a MainActivity fails the cast there, before any click
     * can reach this field.
     */
    private MainActivity mActivity;
    private Context mContext;
    private TextView mSetting1, mSetting2, mSetting4, mSetting5,mSettingSude;
    private ImageButton back;
    private TextView mStatus;
    /**
     * Membership status as a numeric string, written only in onResume; the setting_5 branch of the
     * click listener parses the value left by the latest resume.
     */
    private String isJoin;


    /**
     * One listener serves every clickable view bound in onCreateView and chooses its action by
     * view id; ids it does not list fall to default and do nothing.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent;
            switch (view.getId()) {
                case R.id.back:
                    // The back button does not close the fragment itself; it passes the tapped
                    // view to the host's onActionsButtonClick.
                    if (CommonUtil.isNotEmpty(mActivity)) {
                        mActivity.onActionsButtonClick(view);
                    }
                    break;
                case R.id.setting_1://申请审核

                    intent = new Intent(mActivity, ApplyCheckActivity.class);
                    startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.setting_2://个人中心

                    intent = new Intent(mActivity, CenterMyActionActivity.class);
                    startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    break;
                case R.id.setting_sude://我的供需
                    intent = new Intent(mActivity, MySupplyDemandTabActivity.class);
                    intent.putExtra("title", "我的供需");
                    startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.setting_3://修改密码
                    startActivity(new Intent(mActivity, EditPasswordActivity.class));
                    mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.setting_4:
                    // Both branches open RegisterThreeActivity with the same extras: data set to
                    // "2" and join copied from the current user's isjoin value.
                    if (!Constants.userInfo.getType().equals("3"))
                    {
                        intent = new Intent(mActivity, RegisterThreeActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("data", "2");
                        bundle.putString("join", Constants.userInfo.getIsjoin());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        intent = new Intent(mActivity, RegisterThreeActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("data", "2");
                        bundle.putString("join", Constants.userInfo.getIsjoin());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                    break;
                case R.id.setting_5:

                    // Status decides the target. For example, "5" or "0" opens
                    // RegisterFourActivity, "2" opens RegisterFiveActivity, and "3" opens
                    // BuildActivity with the under-review prompt. Values outside 0 to 5 match no
                    // case and open nothing.
                    switch (Integer.parseInt(isJoin)) {
                        case 1:
                        case 5:
                        case 0:
                            intent = new Intent(mActivity, RegisterFourActivity.class);
                            intent.putExtra("isHome", "1");
                            intent.putExtra("from2Activity", 2);
                            startActivity(intent);
                            mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            break;
                        case 2:
                            intent = new Intent(mActivity, RegisterFiveActivity.class);
                            intent.putExtra("isHome", "1");
                            intent.putExtra("from2Activity", 2);
                            startActivity(intent);
                            mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            break;
                        case 3:
                            intent = new Intent(mActivity, BuildActivity.class);
                            intent.putExtra("title", "加入协会");
                            intent.putExtra("prompt", "您已提交入会申请, 正在审核中.");
                            startActivity(intent);
                            mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            break;
                        // Compared with case 3, this adds the success1 and success2 extras to the
                        // same BuildActivity.
                        case 4:  //已加入
                            intent = new Intent(mActivity, BuildActivity.class);
                            intent.putExtra("title", "加入协会");
                            intent.putExtra("prompt", "恭喜, 您已成功加入协会");
                            intent.putExtra("success1", "您已经是协会会员!");
                            intent.putExtra("success2", "查看会员权利");
                            startActivity(intent);
                            mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.setting_view, container, false);

        mSetting1 = (TextView) view.findViewById(R.id.setting_1);
        mSetting2 = (TextView) view.findViewById(R.id.setting_2);
        mSetting4 = (TextView) view.findViewById(R.id.setting_4);
        mSetting5 = (TextView) view.findViewById(R.id.setting_5);
        mSettingSude= (TextView) view.findViewById(R.id.setting_sude);

        back = (ImageButton) view.findViewById(R.id.back);
        mStatus = (TextView) view.findViewById(R.id.setting_5_status);

        back.setImageResource(R.drawable.home_title_left);

        back.setOnClickListener(mOnClickListener);
        mSetting1.setOnClickListener(mOnClickListener);
        mSetting2.setOnClickListener(mOnClickListener);
        mSetting4.setOnClickListener(mOnClickListener);
        mSetting5.setOnClickListener(mOnClickListener);
        mSettingSude.setOnClickListener(mOnClickListener);
        // setting_3 gets the listener but is not kept in a field, since nothing else in this class
        // touches it.
        view.findViewById(R.id.setting_3).setOnClickListener(mOnClickListener);


        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // After a logout the hidden person page still resumes with the main screen.
        if (Constants.userInfo == null) {
            return;
        }

        isJoin = Constants.userInfo.getIsjoin();  //获取企业入会状态
        // A null status becomes "1", which the switch below shows as not joined.
        isJoin = StringUtil.dealNull(isJoin, "1");
        //1  2未申请   3审核中   4已加入    5审核未通过
        switch (Integer.parseInt(isJoin)) {
            case 1:
            case 2:
                mStatus.setText("未加入");
                break;
            case 3:
                mStatus.setText("审核中");
                break;
            case 4:
                mStatus.setText("已加入");
                break;
            case 5:
                mStatus.setText("审核未通过");
                break;
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mContext keeps the same activity as a plain Context.
        mActivity = (MainActivity) activity;
        mContext = activity;
    }

    //    查看网页
    private void gotoWebview(String title, String url) {
        // Opens WebViewActivity with the given title and url as extras, using the same transition
        // as the other rows.
        Intent intent = new Intent(mActivity, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);

        mActivity.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }

}
