/*
 * Robolectric tests for the member's own supply and demand hub, which has a supply tab, a demand
 * tab and a message tab. Each test first seeds entries and messages straight through
 * SupplyDemandManager, or logs in an account whose data the tests expect to find. It then opens
 * the hub through mine(), takes one tab's fragment and list, and drives it by tapping rows,
 * long-pressing, picking dialog options and pulling. The started intents, row texts and toasts are
 * checked afterwards. publish reads Constants.userInfo, so member() or logIn must run before it.
 */
package com.belretra.zqy.things.supplydemand;

import static com.belretra.zqy.things.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.fragment.MyDemandListFragment;
import com.belretra.zqy.things.fragment.MySuDeMessageListFragment;
import com.belretra.zqy.things.fragment.MySupplyListFragment;
import com.belretra.zqy.things.model.SuDeMessage;
import com.belretra.zqy.things.model.SupplyDemand;
import com.belretra.zqy.things.model.UserInfo;
import com.belretra.zqy.things.net.manager.SupplyDemandManager;
import com.belretra.zqy.things.ui.MySupplyDemandTabActivity;
import com.belretra.zqy.things.ui.PublishSuccessActivity;
import com.belretra.zqy.things.ui.PublishSupplyDemandActivity;
import com.belretra.zqy.things.ui.ShowImageDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.doright.xiac.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J18: my supplies and demands with their status and messages, edited and deleted; my messages and their replies. */
@RunWith(RobolectricTestRunner.class)
public class MySupplyDemandTest {

    private static MySupplyDemandTabActivity mine() {
        // The first test asserts that the header shows exactly this "title" extra, so the two must
        // change together.
        return start(new Intent(RuntimeEnvironment.getApplication(), MySupplyDemandTabActivity.class).putExtra("title", "我的供需"));
    }

    /** Publishes an entry of the member's, as the publish form would. */
    private static String publish(SupplyDemandManager manager, String type, String img) throws Exception {
        SupplyDemand info = new SupplyDemand();
        info.setTitle(unique("我的信息"));
        info.setContent("我的信息内容。");
        // The edit test expects the form to show "一个月" for this stored value of "3".
        info.setValidtime("3");
        info.setFl1Code("01");
        info.setFl1Name("电子信息");
        // The second level is left empty. The category test later sets one on top of this first
        // level "01".
        info.setFl2Code("");
        info.setFl2Name("");
        // The phone comes from the current member's code. With Constants.userInfo null, this line
        // throws a NullPointerException, so a member must be set up first.
        info.setPhone(Constants.userInfo.getCode());
        info.setSdImg(img);
        info.setPrice("");
        // The third argument "" makes a new entry. The category test passes an existing pkid there
        // instead to overwrite that entry.
        assertTrue(manager.publishSupplyDemand(info, type, "").isSuccess());
        // The unique title is returned so that callers can find the entry again by passing it to
        // querySupplyDemand.
        return info.getTitle();
    }

    private static String rowText(ListView list, int index, int id) {
        // A fresh row is built through the adapter's getView with no view to reuse. index is
        // therefore an adapter position, with no header offset.
        return ((TextView) rows(list).getView(index, null, list).findViewById(id)).getText().toString();
    }

    private static void longPress(ListView list, int index) {
        // The header count is added, so index counts from the first data row just as it does in
        // rowText and tapRow.
        assertTrue("the long press is consumed, so no tap follows it",
                list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount() + index, 0));
    }

    @Test
    public void myEntriesShowTheirStateAndAreEditedAndDeleted() throws Exception {
        UserInfo me = member();
        baseData();
        SupplyDemandManager manager = new SupplyDemandManager();
        // The publishing order matters. The supply tab lists the newest first, so older sits at
        // adapter index 1 and newer at index 0.
        String older = publish(manager, "1", "upload/sample.jpg");
        String newer = publish(manager, "1", "");
        String demand = publish(manager, "2", "");
        // The older supply is found by its unique title, so its pkid is known before the hub
        // opens.
        int pkid = manager.querySupplyDemand(1, 10, older, "1", "2", "", "").getList().get(0).getPkid();
        // One message on the older supply is what later makes its message_times read "1", while
        // the newer one reads "0".
        assertTrue(manager.saveSupplyDemandMessage("", me.getUserId(), me.getUserName(), "有货吗？", String.valueOf(pkid)).isSuccess());

        MySupplyDemandTabActivity hub = mine();
        assertEquals("我的供需", text(hub, R.id.title));
        ListView demands = list(tab(hub, MyDemandListFragment.class));
        // The demand tab lists only the single type "2" entry, never the two supplies.
        assertEquals(List.of(demand), shownTitles(demands));
        tapRow(demands, 0);
        assertEquals("2", next(hub).getStringExtra("type"));
        // The long press on a demand only checks that the press is consumed. No option is picked
        // here.
        longPress(demands, 0);

        MySupplyListFragment supplyTab = tab(hub, MySupplyListFragment.class);
        ListView supplies = list(supplyTab);
        assertEquals(List.of(newer, older), shownTitles(supplies));
        // Index 1 is older, because the list runs newest first.
        assertEquals("[已通过]", rowText(supplies, 1, R.id.supply_status));
        assertEquals("1", rowText(supplies, 1, R.id.message_times));
        assertEquals("0", rowText(supplies, 0, R.id.message_times));
        tapRow(supplies, 1);
        Intent detail = next(hub);
        assertEquals(pkid, detail.getIntExtra("pkid", 0));
        assertEquals("1", detail.getStringExtra("type"));

        longPress(supplies, 1);
        // Option 0 of the long-press dialog opens the edit form. The form is started from the
        // hub's next intent.
        pickInDialog(0); // 编辑
        PublishSupplyDemandActivity form = start(next(hub));
        assertEquals("编辑供应", text(form, R.id.title));
        assertEquals(older, text(form, R.id.sude_title));
        assertEquals("电子信息", text(form, R.id.sude_classify));
        assertEquals("一个月", text(form, R.id.sude_ytime));
        form.findViewById(R.id.sude_img).performClick();
        Intent preview = next(form);
        assertEquals(ShowImageDialog.class.getName(), preview.getComponent().getClassName());
        // The stored path "upload/sample.jpg" is joined to Constants.domain with a "/", and the
        // result goes to ShowImageDialog as "path".
        assertEquals(Constants.domain + "/upload/sample.jpg", preview.getStringExtra("path"));
        String edited = older + "（已更新）";
        ((EditText) form.findViewById(R.id.sude_title)).setText(edited);
        form.findViewById(R.id.supply_demand_submit).performClick();
        assertEquals(PublishSuccessActivity.class.getName(), next(form).getComponent().getClassName());
        // A pull-down (false) refreshes the supply tab so that the edited title is fetched again.
        pull(pull(supplyTab), false);
        waitFor(() -> shownTitles(supplies).contains(edited));
        // The edit never touched the picture, yet the stored sdImg must survive the resubmission
        // unchanged.
        assertEquals("upload/sample.jpg", ((SupplyDemand) rows(supplies).getItem(1)).getSdImg());

        longPress(supplies, 0);
        pickInDialog(1); // 删除
        // Per the inline label, the confirm action of this dialog sits on the negative button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 确定
        // Deleting index 0 (newer) leaves one row. That remaining row must be the edited older
        // entry.
        waitFor(() -> rows(supplies).getCount() == 1);
        assertEquals("供应删除成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(edited), shownTitles(supplies));
    }

    @Test
    public void editedToAnotherFirstLevelTheOldSecondLevelIsDropped() throws Exception {
        member();
        baseData();
        SupplyDemandManager manager = new SupplyDemandManager();
        String title = publish(manager, "1", "");
        SupplyDemand entry = manager.querySupplyDemand(1, 10, title, "1", "2", "", "").getList().get(0);
        entry.setFl2Code("0101");
        entry.setFl2Name("电子元器件");
        // Passing the pkid as the third argument overwrites the entry, which now carries the
        // second level "0101".
        assertTrue(manager.publishSupplyDemand(entry, "1", String.valueOf(entry.getPkid())).isSuccess());

        PublishSupplyDemandActivity form = start(new Intent(RuntimeEnvironment.getApplication(), PublishSupplyDemandActivity.class)
                .putExtra("type", "1").putExtra("isAdd", false).putExtra("supplyDemand", entry));
        // The category field shows the first-level and second-level names joined by a space.
        assertEquals("电子信息 电子元器件", text(form, R.id.sude_classify));
        form.findViewById(R.id.sude_classify).performClick();
        pickInDialog(1); // 机械制造
        form.findViewById(R.id.supply_demand_submit).performClick();
        next(form);
        SupplyDemand saved = manager.querySupplyDemand(1, 10, title, "1", "2", "", "").getList().get(0);
        // Trace: "02" + " " + "机械制造" + " " + "" + "/" + "" gives "02 机械制造 /". Picking a new first
        // level must therefore clear both the second-level code and name.
        assertEquals("02 机械制造 /", saved.getFl1Code() + " " + saved.getFl1Name() + " " + saved.getFl2Code() + "/" + saved.getFl2Name());
    }

    @Test
    public void aLabelTappedWhileAnotherIsDeletedIsLeftAsIs() throws Exception {
        member();
        SupplyDemandManager manager = new SupplyDemandManager();
        int pkid = manager.querySupplyDemand(1, 10, publish(manager, "1", ""), "1", "2", "", "").getList().get(0).getPkid();
        PublishSuccessActivity success = start(new Intent(RuntimeEnvironment.getApplication(), PublishSuccessActivity.class)
                .putExtra("type", "1").putExtra("pkid", String.valueOf(pkid)).putExtra("label", "电子信息,供应"));
        GridView labels = (GridView) success.findViewById(R.id.label_gv);
        Adapter grid = labels.getAdapter();
        grid.getView(0, null, labels).findViewById(R.id.supply_demand_label_clear).performClick();
        // The second clear is tapped before the first delete finishes. Only the first label may
        // go, which leaves "供应" as the single cell.
        grid.getView(1, null, labels).findViewById(R.id.supply_demand_label_clear).performClick(); // while the first goes
        waitFor(() -> grid.getCount() == 1);
        assertEquals("供应", ((TextView) grid.getView(0, null, labels).findViewById(R.id.supply_demand_label_name)).getText().toString());
    }

    @Test
    public void myMessagesShowTheRepliesAndOpenTheirEntry() throws Exception {
        // The tests expect this account's data to give exactly two messages on the message tab.
        logIn("13800000001");
        MySupplyDemandTabActivity hub = mine();
        ((TabHost) hub.findViewById(android.R.id.tabhost)).setCurrentTab(2); // 留言
        ListView messages = list(tab(hub, MySuDeMessageListFragment.class));
        waitFor(() -> rows(messages).getCount() == 2);
        View noReply = rows(messages).getView(0, null, messages);
        assertEquals("【供应】 数控机床加工服务", ((TextView) noReply.findViewById(R.id.supply_demand_title)).getText().toString());
        // A message with no reply hides the huifu_rl block. A replied one shows it along with the
        // reply text.
        assertEquals(View.GONE, noReply.findViewById(R.id.huifu_rl).getVisibility());
        View replied = rows(messages).getView(1, null, messages);
        assertEquals("【需求】 寻找铸件供应商", ((TextView) replied.findViewById(R.id.supply_demand_title)).getText().toString());
        assertEquals(View.VISIBLE, replied.findViewById(R.id.huifu_rl).getVisibility());
        assertEquals("可以，请寄样到园区大道1号。", ((TextView) replied.findViewById(R.id.supply_demand_huifu_content)).getText().toString());
        tapRow(messages, 1);
        Intent detail = next(hub);
        // Tapping a message opens the entry it was left on, with that entry's pkid and its type.
        assertEquals(1022, detail.getIntExtra("pkid", 0));
        assertEquals("2", detail.getStringExtra("type"));
    }

    @Test
    public void aPullDuringTheFirstLoadEndsAtOnce() throws Exception {
        logIn("13800000001");
        // Tasks are held before the hub starts, so the first loads of both tabs are still pending
        // while the user pulls.
        List<Runnable> held = holdTasks();
        MySupplyDemandTabActivity hub = mine();
        PullToRefreshListView supplies = pull(tab(hub, MySupplyListFragment.class));
        userPull(supplies, false);
        // A pull made while the first load is pending must end at once and not leave the spinner
        // running.
        assertFalse(supplies.isRefreshing());
        ((TabHost) hub.findViewById(android.R.id.tabhost)).setCurrentTab(2); // 留言
        PullToRefreshListView messages = pull(tab(hub, MySuDeMessageListFragment.class));
        userPull(messages, false);
        assertFalse(messages.isRefreshing());
        release(held);
        // Once the held tasks are released, both tabs still fill, so the dropped pulls did not
        // cancel the first loads.
        waitForRows(messages.getRefreshableView(), 2);
        waitFor(() -> rows(supplies.getRefreshableView()).getCount() > 0);
    }

    @Test
    public void aPullUpCutShortByLeavingAsksForTheSamePageAgain() throws Exception {
        UserInfo me = member();
        SupplyDemandManager manager = new SupplyDemandManager();
        // 11 entries of each type, plus 11 messages on one entry, give every tab a full first page
        // of 10 and a second page of 1.
        for (int i = 0; i < 11; i++) {
            publish(manager, "1", "");
            publish(manager, "2", "");
        }
        // A page size of 1 returns a single entry, whose pkid receives all 11 messages.
        String pkid = String.valueOf(manager.querySupplyDemand(1, 1, "", "1", "2", "", "").getList().get(0).getPkid());
        for (int i = 0; i < 11; i++) assertTrue(manager.saveSupplyDemandMessage("", me.getUserId(), me.getUserName(), "有货吗？", pkid).isSuccess());

        // A controller is used rather than start, because pullUpAndLeave needs it to move the
        // hub's lifecycle.
        ActivityController<MySupplyDemandTabActivity> hub = controller(new Intent(RuntimeEnvironment.getApplication(), MySupplyDemandTabActivity.class));
        List<Class<? extends Fragment>> tabs = List.of(MySupplyListFragment.class, MyDemandListFragment.class, MySuDeMessageListFragment.class);
        for (int i = 0; i < tabs.size(); i++) {
            ((TabHost) hub.get().findViewById(android.R.id.tabhost)).setCurrentTab(i);
            PullToRefreshListView list = pull(tab(hub.get(), tabs.get(i)));
            waitForRows(list.getRefreshableView(), 10);
            pullUpAndLeave(hub, list);
            // 11 rows after leaving mid-pull means page 2 was requested again and neither skipped
            // nor lost.
            waitForRows(list.getRefreshableView(), 11);
        }
    }

    @Test
    public void aReusedRowKeepsNoTextOfTheEntryOrMessageBefore() throws Exception {
        logIn("13800000001");
        MySupplyDemandTabActivity hub = mine();
        ListView supplies = list(tab(hub, MySupplyListFragment.class));
        waitFor(() -> rows(supplies).getCount() > 1);
        // Each field of the bound entry is blanked before its row is rebound. Every TextView must
        // then read empty, so the adapter has to set each text even when the value is empty,
        // rather than leave the reused view's old text.
        View entry = rebound(supplies, (SupplyDemand s) -> { s.setTitle(""); s.setPtime(""); s.setBrowser(""); s.setMessagecount(""); s.setStatus(""); });
        assertEquals(Arrays.asList("", "", "", "", ""),
                texts(entry, R.id.supply_title, R.id.supply_time, R.id.supply_brower, R.id.message_times, R.id.supply_status));
        ((TabHost) hub.findViewById(android.R.id.tabhost)).setCurrentTab(2); // 留言
        ListView messages = list(tab(hub, MySuDeMessageListFragment.class));
        waitForRows(messages, 2);
        // The same check applies to message rows: title, own message and date must all be cleared.
        View message = rebound(messages, (SuDeMessage m) -> { m.setTitle(""); m.setMessage(""); m.setMdate(""); });
        assertEquals(Arrays.asList("", "", ""), texts(message, R.id.supply_demand_title, R.id.supply_demand_my_content, R.id.supply_demand_time));
    }
}
