/*
 * Drives the event screens end to end under Robolectric: the tab activity's running and ended list
 * fragments, their paging and keyword search, the detail screen, the sign-up form and the member's
 * own event list. Every test starts from newMember(), and the sign-up tests call baseData() first.
 * The shared Screens helpers start activities, wait for row counts, and hold or release background
 * requests. The row counts carry the paging the tests rely on: a first page of 10 running events,
 * 12 after one further pull, and 3 ended events. Tests that drop the network install the Network
 * shadow and instrument the app's net package.
 */
package com.belretra.zqy.things.builder;

import static com.belretra.zqy.things.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.fragment.ActionBackListFragment;
import com.belretra.zqy.things.fragment.ActionRunningListFragment;
import com.belretra.zqy.things.model.ActionApplyInfo;
import com.belretra.zqy.things.model.ActionInfo;
import com.belretra.zqy.things.net.manager.ActionManager;
import com.belretra.zqy.things.ui.CenterActionApplyActivity;
import com.belretra.zqy.things.ui.CenterActionTabActivity;
import com.belretra.zqy.things.ui.CenterMyActionActivity;
import com.belretra.zqy.things.ui.CommonDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Events (J26): running and ended lists with search, signing up with its checks, my events. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /**
     * Both list fragments keep a PullToRefreshListView under lv_data, and the rows and the search
     * box sit in its inner ListView, so every lookup and assertion goes through
     * getRefreshableView().
     */
    private static ListView list(Fragment tab) {
        return ((PullToRefreshListView) tab.getView().findViewById(R.id.lv_data)).getRefreshableView();
    }

    private static String title(ListView list, int row) {
        // Casts the item at that adapter index to ActionInfo and returns its title, so row counts
        // events as rows(list) holds them.
        return ((ActionInfo) rows(list).getItem(row)).getTitle();
    }

    /**
     * Finds the search box and serach_submit inside the list, types the word and taps.
     * cancelSearch taps the same button while a search is shown, and that tap cancels the search.
     */
    private static void search(Fragment tab, String word) {
        ListView list = list(tab);
        ((android.widget.TextView) list.findViewById(R.id.search_edit)).setText(word);
        list.findViewById(R.id.serach_submit).performClick();
    }

    /**
     * Walks the main path. The first page shows 10 events, and one pull-up adds the remaining 2. A
     * search narrows the list to 2 matches, the ended tab narrows from 3 events to 1, and the
     * my-events button opens CenterMyActionActivity.
     */
    @Test
    public void runningAndEndedListsPageAndSearch() throws Exception {
        newMember();
        CenterActionTabActivity hub = start(CenterActionTabActivity.class);
        Fragment running = tab(hub, ActionRunningListFragment.class);
        waitForRows(list(running), 10);
        assertEquals("产业链供需对接会", title(list(running), 0));
        // pull() is called here without a direction flag. Waiting for 12 rows shows that it loaded
        // the page after the first 10.
        pull((PullToRefreshListView) running.getView().findViewById(R.id.lv_data));
        waitForRows(list(running), 12);
        search(running, "培训");
        waitForRows(list(running), 2);
        assertEquals("安全生产培训", title(list(running), 0));
        list(running).performItemClick(null, 1, 0); // the search header opens nothing
        assertNull(shadowOf(hub).getNextStartedActivity());

        ((TabHost) hub.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // The ended fragment is looked up only after switching to tab 1, and its list holds 3
        // events in all.
        Fragment ended = tab(hub, ActionBackListFragment.class);
        waitForRows(list(ended), 3);
        search(ended, "招聘");
        waitForRows(list(ended), 1);
        assertEquals("春季招聘会", title(list(ended), 0));

        hub.findViewById(R.id.my_action_btn).performClick();
        assertEquals(CenterMyActionActivity.class.getName(), next(hub).getComponent().getClassName());
    }

    /**
     * Does the same lookup as list() but keeps the pull-to-refresh wrapper, which is needed to
     * start pulls and to read isRefreshing().
     */
    private static PullToRefreshListView pulled(Fragment tab) {
        return (PullToRefreshListView) tab.getView().findViewById(R.id.lv_data);
    }

    /**
     * A pull that cannot load must close and must not lose the page. Offline, the user pull ends
     * at once. A failed server call leaves loading_title showing the failure text. The next
     * pull-up still brings rows 11 and 12, so neither miss advanced the page.
     */
    @Test
    @Config(shadows = Network.class, instrumentedPackages = "com.belretra.zqy.things.net")
    public void aPullThatBringsNoPageClosesAndTheNextPullUpAsksForThatPage() throws Exception {
        newMember();
        CenterActionTabActivity hub = start(CenterActionTabActivity.class);
        Fragment running = tab(hub, ActionRunningListFragment.class);
        PullToRefreshListView pull = pulled(running);
        waitForRows(list(running), 10);
        ConnectivityManager net = (ConnectivityManager) hub.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the online NetworkInfo so it can be put back after a null active network simulates
        // being offline.
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        userPull(pull, true);
        // Checking right after the pull shows that the offline pull finished at once instead of
        // leaving the spinner running.
        assertFalse(pull.isRefreshing());
        shadowOf(net).setActiveNetworkInfo(online);
        TextView status = (TextView) running.getView().findViewById(R.id.loading_title);
        // failing() runs the block while server calls fail, and the list's status line must then
        // report the failure.
        failing(() -> {
            pull(pull, true);
            waitFor(() -> "数据获取失败".equals(status.getText().toString()));
        });
        // Back online, this pull-up asks for the same page the failed one did, taking the list
        // from 10 rows to 12.
        pull(pull, true);
        waitForRows(list(running), 12);

        ((TabHost) hub.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        Fragment ended = tab(hub, ActionBackListFragment.class);
        waitForRows(list(ended), 3);
        shadowOf(net).setActiveNetworkInfo(null);
        // The ended list, pulled with false, must also close its refresh when offline.
        userPull(pulled(ended), false);
        assertFalse(pulled(ended).isRefreshing());
    }

    /**
     * A pull-down whose reply arrives after a search must neither overwrite the results nor leave
     * the spinner running. Clearing the box by hand restores the full list, and the same word then
     * runs as a new search rather than as a cancel.
     */
    @Test
    public void aSearchReplacesALoadOnItsWayAndTheSameWordCanBeSearchedAgainAfterClearingByHand() throws Exception {
        newMember();
        CenterActionTabActivity hub = start(CenterActionTabActivity.class);
        Fragment running = tab(hub, ActionRunningListFragment.class);
        waitForRows(list(running), 10);
        // Requests started after holdTasks() wait in held until release(held), which lets the test
        // order the pull's reply against the search.
        List<Runnable> held = holdTasks();
        userPull(pulled(running), false);
        release(held); // the pull-down's reply is on its way when the search is made
        search(running, "培训");
        waitForRows(list(running), 2);
        // The search result stands at 2 rows, and the pull-down's refresh is closed.
        assertFalse(pulled(running).isRefreshing());
        ((TextView) list(running).findViewById(R.id.search_edit)).setText("");
        // Emptying the box by hand, with no tap, brings back the unfiltered first page of 10.
        waitForRows(list(running), 10);
        search(running, "培训");
        waitForRows(list(running), 2);

        ((TabHost) hub.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        Fragment ended = tab(hub, ActionBackListFragment.class);
        waitForRows(list(ended), 3);
        search(ended, "招聘");
        waitForRows(list(ended), 1);
        ((TextView) list(ended).findViewById(R.id.search_edit)).setText("");
        waitForRows(list(ended), 3);
        search(ended, "招聘");
        waitForRows(list(ended), 1);
    }

    /** Taps 取消 on the search shown; returns the requests that sends. */
    private static List<Runnable> cancelSearch(Fragment tab) {
        // Holding requests around the tap lets callers count what the cancel sent. The tests
        // expect exactly one request, after which the full list returns.
        List<Runnable> held = holdTasks();
        list(tab).findViewById(R.id.serach_submit).performClick();
        release(held);
        return held;
    }

    /**
     * A list must ask for its first page once when shown, rather than start a request and then
     * cancel it. A search made while those first pages are still arriving must still apply, and
     * cancelling a search reloads with a single request.
     */
    @Test
    public void aListAsksOnceWhenShownOrWhenASearchIsCancelledAndASearchDuringItsFirstLoadRuns() throws Exception {
        newMember();
        List<Runnable> held = holdTasks();
        CenterActionTabActivity hub = start(CenterActionTabActivity.class);
        Fragment running = tab(hub, ActionRunningListFragment.class);
        Fragment ended = tab(hub, ActionBackListFragment.class);
        assertTrue(held.stream().noneMatch(request -> ((Future<?>) request).isCancelled())); // none sent only to be cancelled
        release(held); // the first pages are on their way when the ended list is searched
        search(ended, "招聘");
        waitForRows(list(ended), 1);
        // The cancel sends one request, after which the ended list is back to its 3 rows.
        assertEquals(1, cancelSearch(ended).size());
        waitForRows(list(ended), 3);

        waitForRows(list(running), 10);
        search(running, "培训");
        waitForRows(list(running), 2);
        assertEquals(1, cancelSearch(running).size());
        waitForRows(list(running), 10);
    }

    /**
     * Row 9 of the first page opens CommonDetailActivity with the sign-up button. The form comes
     * with the member's company filled in, and the position is picked from a dialog. After
     * confirming, the form finishes with RESULT_OK, and the event becomes the only row in my
     * events, marked as applied.
     */
    @Test
    public void signUpFromTheEventDetailThenMyEventsListsIt() throws Exception {
        baseData();
        newMember();
        CenterActionTabActivity hub = start(CenterActionTabActivity.class);
        ListView running = list(tab(hub, ActionRunningListFragment.class));
        waitForRows(running, 10);
        tapRow(running, 9);
        // start(next(hub)) launches the very intent the row tap produced.
        CommonDetailActivity detail = start(next(hub));
        assertEquals("我要报名", text(detail, R.id.detail_apply));
        detail.findViewById(R.id.detail_apply).performClick();
        CenterActionApplyActivity form = start(next(detail));
        assertEquals("测试科技有限公司", text(form, R.id.ed_company));
        pickPosition(form);
        assertEquals("总经理", text(form, R.id.ed_position));
        form.findViewById(R.id.btn_apply).performClick();
        // confirm() accepts the dialog that the apply button opens, and the success toast and the
        // finish come only after it.
        confirm();
        toast("恭喜您, 活动报名成功");
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        CenterMyActionActivity mine = start(CenterMyActionActivity.class);
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.lv_data)).getRefreshableView();
        waitForRows(list, 1);
        tapRow(list, 0);
        // The row tap puts an ActionInfo into the intent under "action". Reading it back checks
        // the applied flag and the start date that reach the detail.
        ActionInfo signedUp = (ActionInfo) next(mine).getSerializableExtra("action");
        assertEquals("知识产权保护培训", signedUp.getTitle());
        assertEquals(1, signedUp.getIsapply());
        assertEquals("2030-06-20", signedUp.getStartTime());
    }

    /**
     * My events must close an offline pull with the disconnection toast, and after one failed
     * pull-up the next one must still reach rows 11 and 12.
     */
    @Test
    @Config(shadows = Network.class, instrumentedPackages = "com.belretra.zqy.things.net")
    public void myEventsFinishAPullThatLoadsNothingAndAskForTheSamePageAgain() throws Exception {
        newMember();
        for (int pkid = 501; pkid <= 512; pkid++) { // the 12 open events, as the sign-up form sends them
            ActionApplyInfo info = new ActionApplyInfo();
            info.setActionId(String.valueOf(pkid));
            info.setActionName("活动");
            info.setCompanyName("测试科技有限公司");
            info.setName("测试员");
            info.setCode("总经理");
            info.setPhone("13700000000");
            info.setRemark("");
            info.setfDate("");
            info.setdDate("");
            info.setCount(1);
            // Each sign-up goes straight through ActionManager and must succeed, leaving 12
            // entries: a full page of 10 plus 2.
            assertTrue(new ActionManager().actionApply(info).isSuccess());
        }
        CenterMyActionActivity mine = start(CenterMyActionActivity.class);
        PullToRefreshListView pull = (PullToRefreshListView) mine.findViewById(R.id.lv_data);
        waitForRows(pull.getRefreshableView(), 10);

        ConnectivityManager net = (ConnectivityManager) mine.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        userPull(pull, false);
        toast("网络已断开，请检查网络…");
        assertFalse(pull.isRefreshing());
        shadowOf(net).setActiveNetworkInfo(online);

        // The pull-up fails here, and the following pull must ask for the same page again,
        // bringing the count from 10 to 12.
        failingPull(pull, true);
        pull(pull, true);
        waitForRows(pull.getRefreshableView(), 12);
    }

    /**
     * Taps the position field to open its picker and chooses index 1, the entry the sign-up test
     * expects to show as 总经理.
     */
    private static void pickPosition(CenterActionApplyActivity form) {
        form.findViewById(R.id.ed_position).performClick();
        pickInDialog(1);
    }

    /**
     * Opens the sign-up form directly with the pkid and name extras, skipping the list and the
     * detail screen.
     */
    private static CenterActionApplyActivity signUpForm(String pkid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CenterActionApplyActivity.class)
                .putExtra("extra_pkid", pkid).putExtra("extra_action_name", "活动");
        return start(intent);
    }

    /**
     * Each case breaks one field, taps apply and expects that field's toast with no confirmation
     * dialog. It then restores the field, so each later case fails only on its own field. 1001
     * falls outside both the 1-1000 range for people and the 0-1000 range for parking spaces.
     */
    @Test
    public void signUpChecksEachFieldBeforeAskingToConfirm() throws Exception {
        baseData();
        newMember();
        CenterActionApplyActivity form = signUpForm("504");
        String[][] cases = { // field, value, message
                { "ed_company", "A", "请输入单位名称并保证大于5个字符" },
                { "ed_person", "张", "请输入报名人并保证大于2个字符" },
                { "ed_position", "", "请选择职位" },
                { "ed_phone", "", "请输入联系电话" },
                { "ed_person_no", "", "请输入报名人数" },
                { "ed_person_no", "1001", "报名人数只允许1-1000范围内" },
                { "ed_car_no", "1001", "预留车位数只允许0-1000范围内" } };
        for (String[] c : cases) {
            // Resolves the view id from its resource name, so the table can name the fields as
            // strings.
            int id = form.getResources().getIdentifier(c[0], "id", form.getPackageName());
            // Keeps the field's current value so it can be put back after the case.
            String good = text(form, id);
            type(form, id, c[1]);
            form.findViewById(R.id.btn_apply).performClick();
            toast(c[2]);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            // Position is restored with a fixed value instead of good, since this form was never
            // run through the picker.
            type(form, id, "ed_position".equals(c[0]) ? "总经理" : good);
        }
    }

    /**
     * Signs up for event 502 twice. The first submission gets the wait-for-review message and
     * closes the form. The second is refused as already signed up and leaves the form open.
     */
    @Test
    public void reviewedEventsWaitForApprovalAndASecondSignUpIsRefused() throws Exception {
        baseData();
        newMember();
        for (String expected : new String[] { "提交成功，请等待审核", "您已报名该活动" }) {
            CenterActionApplyActivity form = signUpForm("502");
            pickPosition(form);
            form.findViewById(R.id.btn_apply).performClick();
            confirm();
            toast(expected);
            // Only the accepted first submission finishes the form.
            assertEquals(expected.startsWith("提交"), form.isFinishing());
        }
    }
}
