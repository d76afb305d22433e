/*
 * Tests the base-data service, which fills local category and area databases from the server, and
 * the profile screen that picks its values from them. Every profile test runs syncBaseData first
 * because the pickers read those databases. The service records its progress in the "main" shared
 * preferences, and the test waits on those keys. The profile test fills each field through list
 * dialogs and sub-screens, hands each sub-screen's result back by hand, saves, checks what was
 * stored, then reopens the screen to see the saved values.
 */
package com.belretra.zqy.things.account;

import static com.belretra.zqy.things.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.db.AreaDBManager;
import com.belretra.zqy.things.db.CityDBManagerNew;
import com.belretra.zqy.things.model.UserInfo;
import com.belretra.zqy.things.service.BaseDataService;
import com.belretra.zqy.things.ui.AddressSelectlistPrivice;
import com.belretra.zqy.things.ui.KeyPointsActivity;
import com.belretra.zqy.things.ui.RegisterThreeActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Base data and the area database from the server, and the profile that uses them (jobs 6, 13). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Key-industry names in the order Constants lists them, read once so the expected texts follow
     * that list instead of fixed names.
     */
    private static final String[] KP = Constants.getkeypointsList().stream().map(k -> k.getName()).toArray(String[]::new);
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The service writes zwTime, jgTime and DBVersionCode here, and saving the profile writes
     * type, userid, post and street.
     */
    private final SharedPreferences main = app.getSharedPreferences("main", Context.MODE_PRIVATE);

    /** Starts the service as the splash does and waits for the categories and area.db. */
    private void syncBaseData() throws Exception {
        // Creates and starts the service the way the splash does; the wait ends once both category
        // timestamps exist and DBVersionCode is no longer "0", a missing key also counting as "0".
        Robolectric.setupService(BaseDataService.class);
        waitFor(() -> main.contains("zwTime") && main.contains("jgTime") && !"0".equals(main.getString("DBVersionCode", "0")));
    }

    @Test
    public void baseDataAndAreaDatabaseArriveFromTheServer() throws Exception {
        syncBaseData();
        CityDBManagerNew categories = new CityDBManagerNew(app);
        assertEquals(Arrays.asList("董事长", "总经理", "部门经理", "技术人员", "其他"), categories.queryNameByType("zw"));
        assertEquals("物流园", categories.queryNameByTypeAndCode2("yq", "yq03"));
        assertTrue(main.getString("zwTime", "").length() > 0);
        assertEquals("1", main.getString("DBVersionCode", ""));

        AreaDBManager areas = new AreaDBManager(app);
        assertTrue(areas.queryNameByType("p").contains("北京市"));
        assertEquals(Arrays.asList("北京市"), areas.queryNameByTypeAndCode("c", "11"));
        assertTrue(areas.queryNameByTypeAndCode("s", "1101").contains("朝阳区"));
        assertEquals(Arrays.asList("建外街道"), areas.queryNameByTypeAndCode("b", "110105"));
    }

    private static void pick(Activity screen, int field, int item) {
        // Clicks a field that opens a list dialog and picks the item at that index in the latest
        // dialog.
        click(screen, field);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void profileIsSavedAndShownAgain() throws Exception {
        syncBaseData();
        String phone = newPhone();
        UserInfo user = newUser(phone);
        // The stored user name and password are the new user's own.
        main.edit().putString("userName", phone).putString("password", "123456").commit();
        Intent open = new Intent().putExtra("data", "2").putExtra("join", "1");
        RegisterThreeActivity three = start(RegisterThreeActivity.class, open);
        pick(three, R.id.zhiwei, 1);
        pick(three, R.id.hangye, 1);
        pick(three, R.id.guimo, 0);
        pick(three, R.id.yuanqu, 2);

        click(three, R.id.diqu);
        AddressSelectlistPrivice region = start(AddressSelectlistPrivice.class, next(three));
        ((Spinner) region.findViewById(R.id.spinner1)).setSelection(2); // 江苏省, its first city 南京市
        // District entries load after the city is chosen, so the test waits for both of 南京市's
        // entries before picking index 1.
        waitFor(() -> ((Spinner) region.findViewById(R.id.spinner3)).getCount() == 2);
        ((Spinner) region.findViewById(R.id.spinner3)).setSelection(1);
        // The region screen writes its result intent as choices change, so the test waits until it
        // names 鼓楼区.
        waitFor(() -> shadowOf(region).getResultIntent() != null && "鼓楼区".equals(shadowOf(region).getResultIntent().getStringExtra("district")));
        click(region, R.id.submit);
        // The request intent names the region screen so the shadow can match it to the request the
        // profile made; code and data are the region screen's own result.
        shadowOf(three).receiveResult(new Intent(three, AddressSelectlistPrivice.class), shadowOf(region).getResultCode(), shadowOf(region).getResultIntent());
        assertEquals("江苏省 南京市 鼓楼区", ((TextView) three.findViewById(R.id.diqu)).getText().toString());
        pick(three, R.id.jiedao, 0);

        click(three, R.id.keypoint);
        KeyPointsActivity keys = start(KeyPointsActivity.class, next(three));
        ListView list = (ListView) keys.findViewById(R.id.keypoint_data);
        // Rows 0 and 2 are chosen; the profile shows their names joined by "/" in list order.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        click(keys, R.id.submit);
        shadowOf(three).receiveResult(new Intent(three, KeyPointsActivity.class), shadowOf(keys).getResultCode(), shadowOf(keys).getResultIntent());
        String chosen = KP[0] + "/" + KP[2];
        assertEquals(chosen, ((TextView) three.findViewById(R.id.keypoint)).getText().toString());

        type(three, R.id.youxiang, "zhang@example.cn");
        click(three, R.id.submit);
        toast("资料保存成功");
        assertTrue(three.isFinishing());
        // Saving stores type "3", the user's id, post zw02 for the job title at index 1 (总经理, as
        // the reopened screen shows) and the code 320106001 for the first street in 鼓楼区.
        assertEquals("3", main.getString("type", ""));
        assertEquals(user.getUserId(), main.getString("userid", ""));
        assertEquals("zw02", main.getString("post", ""));
        assertEquals("320106001", main.getString("street", ""));

        RegisterThreeActivity again = start(RegisterThreeActivity.class, open);
        assertEquals("总经理", ((TextView) again.findViewById(R.id.zhiwei)).getText().toString());
        // Reopened, the region text is rebuilt from the stored values and ends with a space,
        // unlike the text shown right after the pick.
        assertEquals("江苏省 南京市 鼓楼区 ", ((TextView) again.findViewById(R.id.diqu)).getText().toString());
        assertEquals(chosen, ((TextView) again.findViewById(R.id.keypoint)).getText().toString());
    }

    /** Without a stored user name the profile is saved for the logged-in user. */
    @Test
    public void profileWithoutAStoredUserNameIsSavedForTheLoggedInUser() throws Exception {
        syncBaseData();
        newUser(newPhone());
        RegisterThreeActivity three = start(RegisterThreeActivity.class, new Intent().putExtra("data", "2").putExtra("join", "1"));
        pick(three, R.id.zhiwei, 1);
        click(three, R.id.diqu);
        // The region result is given directly with result code 1 instead of running the region
        // screen, and no street is picked.
        Intent region = new Intent().putExtra("province", "北京市").putExtra("city", "北京市").putExtra("district", "朝阳区");
        shadowOf(three).receiveResult(next(three), 1, region);
        type(three, R.id.youxiang, "zhang.san@example.cn");
        click(three, R.id.submit);
        toast("资料保存成功");
    }

    /** The key-industry screen's answer: chosen names, "not a key enterprise", or nothing. */
    @Test
    public void keyIndustryChoice() {
        KeyPointsActivity keys = start(KeyPointsActivity.class, new Intent().putExtra("keypoint", KP[1]).putExtra("iskeypoint", "1"));
        click(keys, R.id.submit);
        assertEquals("1", shadowOf(keys).getResultIntent().getStringExtra("iskeypoint"));
        assertEquals(Arrays.asList(KP[1]), shadowOf(keys).getResultIntent().getStringArrayListExtra("keypoints"));

        KeyPointsActivity none = start(KeyPointsActivity.class, new Intent().putExtra("keypoint", KP[1]).putExtra("iskeypoint", "1"));
        click(none, R.id.iskeypoint); // "不是" clears the choice
        click(none, R.id.submit);
        assertEquals("0", shadowOf(none).getResultIntent().getStringExtra("iskeypoint"));
        assertTrue(shadowOf(none).getResultIntent().getStringArrayListExtra("keypoints").isEmpty());

        KeyPointsActivity empty = start(KeyPointsActivity.class, new Intent());
        click(empty, R.id.submit);
        assertEquals("", shadowOf(empty).getResultIntent().getStringExtra("iskeypoint"));
    }
}
