/*
 * Shows the personal center menu. onCreate wires every menu row and the back button to one shared
 * click listener. onResume reads the association membership code from the static
 * Constants.userInfo into isJoin and shows it as a status label. The listener opens the matching
 * screen with a left-slide animation, or finishes with a right-slide animation when back is
 * pressed. The membership row depends on that order, because its branch choice parses the isJoin
 * value that onResume stored rather than reading userInfo again.
 */
package com.belretra.zqy.things.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.fragment.SettingFragment;
import com.belretra.zqy.things.utils.StringUtil;

public class PersonCenterActivity extends BaseActivity {

    private TextView mSetting1;
    private TextView mSetting2;
    private TextView mSetting4;
    private TextView mSetting5;
    private TextView mSettingSude;

    private TextView mStatus;

    private ImageButton back;

    private String type;
    /**
     * Membership code held as a numeric string and refreshed on each onResume. Codes 1 to 5 map to
     * status labels, and codes 0 to 5 map to destinations in the click handler.
     */
    private String isJoin;// 是否加入协会

    public static final String TAG = SettingFragment.class.getSimpleName();
    private static final String SETTING_SCHEME = "settings";
    private static final String SETTING_AUTHORITY = "person";
    public static final Uri SETTING_URI = new Uri.Builder()
            .scheme(SETTING_SCHEME).authority(SETTING_AUTHORITY).build();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_view);

        mSetting1 = (TextView) this.findViewById(R.id.setting_1);
        mSetting2 = (TextView) this.findViewById(R.id.setting_2);
        mSetting4 = (TextView) this.findViewById(R.id.setting_4);
        mSetting5 = (TextView) this.findViewById(R.id.setting_5);
        mSettingSude = (TextView) this.findViewById(R.id.setting_sude);
        // Label beside row 5 that onResume fills with the membership status.
        mStatus = (TextView) this.findViewById(R.id.setting_5_status);

        back = (ImageButton) this.findViewById(R.id.back);
        // The back button's image is set here at runtime rather than taken from the layout.
        back.setImageResource(R.drawable.register_back_button);
        back.setOnClickListener(mOnClickListener);

        mSetting1.setOnClickListener(mOnClickListener);
        mSetting2.setOnClickListener(mOnClickListener);
        mSetting4.setOnClickListener(mOnClickListener);
        mSetting5.setOnClickListener(mOnClickListener);
        mSettingSude.setOnClickListener(mOnClickListener);
        // Row 3 has no field; it is looked up only to attach the listener, and its click opens the
        // password-change screen.
        findViewById(R.id.setting_3).setOnClickListener(mOnClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume, so a membership change made on a screen opened from here
        // shows when the user comes back.
        isJoin = Constants.userInfo.getIsjoin();
        // "1" is passed to dealNull as the fallback, which the switch treats as not joined.
        // Integer.parseInt then throws NumberFormatException if the stored value is not a decimal
        // integer.
        isJoin = StringUtil.dealNull(isJoin, "1");
        // Codes 1 and 2 both read "not joined", 3 reads "under review", 4 reads "joined" and 5
        // reads "rejected". Any other number, such as 0, leaves the label unchanged.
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

    /**
     * One listener serves every clickable view and dispatches on the view id.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    PersonCenterActivity.this.finish();
                    // Called right after finish so the closing screen slides out to the right,
                    // mirroring the left slide used when screens open.
                    PersonCenterActivity.this.overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                    break;
                case R.id.setting_3:// 修改密码
                    startActivity(new Intent(mActivity, EditPasswordActivity.class));
                    mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.setting_4:
                    // Both branches of the type check build the same intent: RegisterThreeActivity
                    // with data "2" and the join code read fresh from userInfo, not the isJoin
                    // cached in onResume.
                    type = Constants.userInfo.getType();
                    if (!type.equals("3")) {
                        Intent intent = new Intent(mActivity, RegisterThreeActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("data", "2");
                        bundle.putString("join", Constants.userInfo.getIsjoin());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        Intent intent = new Intent(mActivity, RegisterThreeActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("data", "2");
                        bundle.putString("join", Constants.userInfo.getIsjoin());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                    break;
                case R.id.setting_5:
                    // Parses the value cached by onResume. For example, code 0, 1 or 5 opens
                    // RegisterFourActivity, code 2 opens RegisterFiveActivity, and code 3 or 4
                    // opens BuildActivity with a prompt. Both registration screens receive isHome
                    // "1" and from2Activity 2.
                    int joinInt = Integer.parseInt(isJoin);
                    if (joinInt == 1 || joinInt == 5 || joinInt == 0) {
                        Intent intent = new Intent(PersonCenterActivity.this, RegisterFourActivity.class);
                        intent.putExtra("isHome", "1");
                        intent.putExtra("from2Activity", 2);
                        startActivity(intent);
                        PersonCenterActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else if (joinInt == 2) {
                        Intent intent = new Intent(PersonCenterActivity.this, RegisterFiveActivity.class);
                        intent.putExtra("isHome", "1");
                        intent.putExtra("from2Activity", 2);
                        startActivity(intent);
                        PersonCenterActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else if (joinInt == 3) {// 申核中
                        Intent intent = new Intent(PersonCenterActivity.this, BuildActivity.class);
                        intent.putExtra("title", "加入协会");
                        intent.putExtra("prompt", "您已提交入会申请, 正在审核中.");
                        startActivity(intent);
                        PersonCenterActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else if (joinInt == 4) {// 加入成功
                        Intent intent = new Intent(PersonCenterActivity.this, BuildActivity.class);
                        intent.putExtra("title", "加入协会");
                        intent.putExtra("prompt", "恭喜, 您已成功加入协会");
                        intent.putExtra("success1", "您已经是协会会员!");
                        intent.putExtra("success2", "查看会员权利");
                        startActivity(intent);
                        PersonCenterActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                    break;
                case R.id.setting_1:
                    Intent applyCheckIntent = new Intent(mActivity, ApplyCheckActivity.class);
                    startActivity(applyCheckIntent);
                    mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.setting_2:
                    Intent myActionIntent = new Intent(PersonCenterActivity.this, CenterMyActionActivity.class);
                    startActivity(myActionIntent);
                    PersonCenterActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.setting_sude:
                    // Passes the screen title as an extra instead of letting the target set its
                    // own.
                    Intent mySupplyDemandIntent = new Intent(mActivity, MySupplyDemandTabActivity.class);
                    mySupplyDemandIntent.putExtra("title", "我的供需");
                    startActivity(mySupplyDemandIntent);
                    mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
            }
        }
    };


}
