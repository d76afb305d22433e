/*
 * Robolectric tests for the public supply and demand tabs. They cover paging by pull-up and
 * pull-down, keyword search, the category popup, the recommended tags, the offline first page and
 * row reuse. Several tests hold background tasks and release them at chosen moments, so that a
 * reply arrives after the user has already searched, cleared, picked a category or pulled. The
 * tests then check that the rows shown belong to the latest request. Expected rows are often taken
 * straight from SupplyDemandManager through supplyPage.
 */
package com.belretra.zqy.things.supplydemand;

import static com.belretra.zqy.things.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belretra.zqy.things.fragment.DemandListFragment;
import com.belretra.zqy.things.fragment.SupplyListFragment;
import com.belretra.zqy.things.model.SupplyDemand;
import com.belretra.zqy.things.net.manager.SupplyDemandManager;
import com.belretra.zqy.things.ui.PolicySearchResultListActivity;
import com.belretra.zqy.things.ui.SupplyDemandDetailActivity;
import com.belretra.zqy.things.ui.SupplyDemandTabActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.doright.xiac.R;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** J15: the supply and the demand list, its pages, search, category filter, tags and offline cache. */
@RunWith(RobolectricTestRunner.class)
public class SupplyDemandListTest {

    private static SupplyDemandTabActivity hub() {
        return start(new Intent(RuntimeEnvironment.getApplication(), SupplyDemandTabActivity.class));
    }

    @Test
    public void supplyListPagesSearchesAndFilters() {
        baseData();
        SupplyListFragment supply = tab(hub(), SupplyListFragment.class);
        PullToRefreshListView pull = pull(supply);
        ListView list = list(supply);
        List<String> first = shownTitles(list);
        // A first page holds 10 rows, and both pull directions are on while more may follow.
        assertEquals(10, first.size());
        assertEquals(Mode.BOTH, pull.getMode());

        pull(pull, true);
        waitFor(() -> rows(list).getCount() > 10);
        assertEquals(first, shownTitles(list).subList(0, 10));
        // A second page of fewer than 10 rows means all rows are loaded, and pulling up is
        // switched off.
        if (rows(list).getCount() < 20) assertEquals(Mode.PULL_FROM_START, pull.getMode()); // all loaded
        pull(pull, false);
        waitFor(() -> rows(list).getCount() == 10);

        // The search field lives in a header of the list, so it is found through the list view.
        EditText search = (EditText) list.findViewById(R.id.search_edit);
        search.setText("传感器");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(list).getCount() < 10);
        assertTrue(shownTitles(list).contains("工业传感器批量供应"));
        for (String title : shownTitles(list)) assertTrue(title, title.contains("传感器"));
        // After a search the submit button acts as cancel, and pressing it restores the full first
        // page.
        list.findViewById(R.id.serach_submit).performClick(); // now 取消
        waitFor(() -> rows(list).getCount() == 10);

        list.findViewById(R.id.sude_classic).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView categories = (ListView) popup.getContentView().findViewById(R.id.supply_classify_list);
        assertEquals("机械制造", categories.getItemAtPosition(1));
        // Category index 1, "机械制造", limits the rows to entries whose first-level code starts with
        // "02".
        categories.performItemClick(null, 1, 0);
        waitFor(() -> rows(list).getCount() > 0 && rows(list).getCount() < 10);
        assertTrue(shownTitles(list).contains("数控机床加工服务"));
        for (int i = 0; i < rows(list).getCount(); i++) assertTrue(((SupplyDemand) rows(list).getItem(i)).getFl1Code().startsWith("02"));
    }

    @Test
    @Config(shadows = Network.class, instrumentedPackages = "com.belretra.zqy.things.net")
    public void demandPagesCategoriesAndSearchesStartWhereTheyShould() {
        baseData();
        List<Runnable> held = holdTasks();
        DemandListFragment demand = tab(hub(), DemandListFragment.class);
        PullToRefreshListView pull = pull(demand);
        ListView list = list(demand);
        // A pull-up while the first page is held must end immediately.
        userPull(pull, true); // while the first page is on its way
        assertFalse(pull.isRefreshing());
        release(held);
        waitForRows(list, 10);
        TextView status = (TextView) demand.getView().findViewById(R.id.loading_title);
        failing(() -> {
            pull(pull, true);
            // A failed pull-up shows "数据获取失败" in the loading title.
            waitFor(() -> "数据获取失败".equals(status.getText().toString()));
        });
        pull(pull, true);
        // The next pull-up still brings page 2, giving 12 rows, so the failed attempt skipped no
        // page.
        waitForRows(list, 12);

        list.findViewById(R.id.sude_classic).performClick();
        ListView categories = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.supply_classify_list);
        assertEquals("机械制造", categories.getItemAtPosition(1));
        categories.performItemClick(null, 1, 0);
        waitForRows(list, 2);
        assertTrue(shownTitles(list).contains("寻找铸件供应商"));

        EditText search = (EditText) list.findViewById(R.id.search_edit);
        search.setText("叉车");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForRows(list, 1);
        search.setText("");
        // Clearing the text by hand, without pressing cancel, reloads the full first page.
        waitForRows(list, 10);
        search.setText("叉车");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForRows(list, 1);
        assertEquals("求购二手叉车", shownTitles(list).get(0));
    }

    /** Picks the category at index in the list's category popup. */
    private static void pickCategory(ListView list, int index) {
        // The popup opened by this tap is then found as the application's latest popup window.
        list.findViewById(R.id.sude_classic).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.supply_classify_list)).performItemClick(null, index, 0);
    }

    @Test
    public void supplySearchesClearingsAndCategoriesMadeWhileALoadRunsShowTheirOwnRows() throws Exception {
        baseData();
        List<Runnable> held = holdTasks();
        SupplyListFragment supply = tab(hub(), SupplyListFragment.class);
        ListView list = list(supply);
        EditText search = (EditText) list.findViewById(R.id.search_edit);
        release(held); // the first page is on its way when the search is made
        search.setText("传感器");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The rows shown right after the search may only be matches, even though the first page's
        // reply was released before it.
        for (String title : shownTitles(list)) assertTrue(title, title.contains("传感器"));

        held = holdTasks();
        search.setText(""); // by hand
        release(held);
        // The same word is searched again while the reply for the full list is still pending. Only
        // matching rows may show.
        search.setText("传感器"); // the same word again, while the full list's reply is on its way
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        for (String title : shownTitles(list)) assertTrue(title, title.contains("传感器"));

        held = holdTasks();
        search.setText("");
        search.setText("加工");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        release(held);
        search.setText(""); // by hand, while the search's reply is on its way
        waitForRows(list, 10);
        // The search reply arrives after the text was cleared, yet the list must equal the
        // server's full first page.
        assertEquals(supplyPage(1, ""), titles(list));

        held = holdTasks();
        userPull(pull(supply), false);
        release(held);
        pickCategory(list, 1); // 机械制造, while the pull-down's reply is on its way
        waitFor(() -> rows(list).getCount() > 0 && rows(list).getCount() < 10);
        // The pull-down's late reply must not replace the category's rows.
        assertEquals(supplyPage(1, "02"), titles(list));
    }

    @Test
    public void demandCategoryMadeWhileALoadRunsShowsItsRowsAndCancellingASearchAsksOnce() {
        baseData();
        DemandListFragment demand = tab(hub(), DemandListFragment.class);
        ListView list = list(demand);
        waitForRows(list, 10);
        List<Runnable> held = holdTasks();
        userPull(pull(demand), false);
        release(held);
        pickCategory(list, 1); // 机械制造, while the pull-down's reply is on its way
        waitForRows(list, 2);
        assertTrue(titles(list).contains("寻找铸件供应商"));

        EditText search = (EditText) list.findViewById(R.id.search_edit);
        search.setText("叉车");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForRows(list, 1);
        held = holdTasks();
        list.findViewById(R.id.serach_submit).performClick(); // 取消
        release(held);
        // Cancelling a search must send one list request, not one request that is cancelled at
        // once plus a second one.
        assertEquals(1, held.size()); // one request for the list, not one cancelled at once and another
        waitForRows(list, 10);
    }

    @Test
    public void demandTagListsItsEntriesAndOpensThemAsDemands() {
        SupplyDemandTabActivity hub = hub();
        DemandListFragment demand = tab(hub, DemandListFragment.class);
        shownTitles(list(demand));
        AdapterView<?> tags = (AdapterView<?>) list(demand).findViewById(R.id.recommend_list);
        // The demand tab shows exactly one recommended tag.
        waitFor(() -> tags.getAdapter().getCount() == 1);
        tags.performItemClick(null, 0, 0);
        Intent tagged = next(hub);
        assertEquals(PolicySearchResultListActivity.class.getName(), tagged.getComponent().getClassName());
        assertEquals("急需采购", tagged.getStringExtra("recommendName"));
        PolicySearchResultListActivity results = start(tagged);
        ListView rows = list(results);
        assertEquals("寻找检测认证机构", shownTitles(rows).get(0));
        assertEquals(4, rows(rows).getCount());
        tapRow(rows, 0);
        Intent detail = next(results);
        assertEquals(SupplyDemandDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1029, detail.getIntExtra("pkid", 0));
        assertEquals("2", detail.getStringExtra("type"));

        SupplyDemand unread = (SupplyDemand) rows(rows).getItem(1);
        // A row without a browse count is simulated by setting it to null.
        unread.setBrowser(null); // a reply without a browse count
        tapRow(rows, 1);
        // Tapping that row sets its browse count to "1" and still opens the detail screen.
        assertEquals("1", unread.getBrowser());
        assertEquals(SupplyDemandDetailActivity.class.getName(), next(results).getComponent().getClassName());
    }

    @Test
    public void tapOnTheSearchHeaderOpensNothing() {
        SupplyDemandTabActivity hub = hub();
        ListView list = list(tab(hub, SupplyListFragment.class));
        shownTitles(list);
        // Position 1 is tapped once with rows loaded and once with none. Neither tap may start an
        // activity.
        list.performItemClick(null, 1, 0);
        assertNull(shadowOf(hub).getNextStartedActivity());

        EditText search = (EditText) list.findViewById(R.id.search_edit);
        search.setText(unique("无此信息"));
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The empty result also shows "无数据" in the loading title.
        waitFor(() -> rows(list).getCount() == 0 && "无数据".equals(text(hub, R.id.loading_title)));
        list.performItemClick(null, 1, 0);
        assertNull(shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void firstPageIsKeptAndShownOffline() {
        SupplyDemandTabActivity online = hub();
        ListView list = list(tab(online, SupplyListFragment.class));
        List<String> first = shownTitles(list);
        EditText search = (EditText) list.findViewById(R.id.search_edit);
        search.setText("加工");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search done after the first page loaded must not replace the page kept for offline
        // use.
        waitFor(() -> rows(list).getCount() < 10);

        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a new hub must show the same first page that was loaded online.
        shadowOf(net).setActiveNetworkInfo(null);
        assertEquals(first, shownTitles(list(tab(hub(), SupplyListFragment.class))));
    }

    @Test
    public void aReusedRowKeepsNoTextOfTheEntryBefore() {
        ListView list = list(tab(hub(), SupplyListFragment.class));
        shownTitles(list);
        // Every field of the bound entry is blanked before its row is rebound. Each text must then
        // read empty, not keep the reused row's old values.
        View row = rebound(list, (SupplyDemand s) -> { s.setTitle(""); s.setPtime(""); s.setContent(""); s.setBrowser(""); });
        assertEquals(Arrays.asList("", "", "", ""), texts(row, R.id.supply_title, R.id.supply_time, R.id.supply_content, R.id.supply_times));
    }

    /** The titles of the supply list's page no, filtered by category (all when ""), as the server gives them. */
    private static List<String> supplyPage(int no, String category) throws Exception {
        // Page no of type "1" with page size 10. An empty category means no category filter.
        return new SupplyDemandManager().querySupplyDemand(no, 10, "", "1", "1", category, "").getList().stream()
                .map(SupplyDemand::getTitle).collect(Collectors.toList());
    }

    @Test
    public void supplyPullsEndWhenDroppedOrCutShortAndNoPageIsSkipped() throws Exception {
        baseData();
        ActivityController<SupplyDemandTabActivity> hub = controller(new Intent(RuntimeEnvironment.getApplication(), SupplyDemandTabActivity.class));
        SupplyListFragment supply = tab(hub.get(), SupplyListFragment.class);
        PullToRefreshListView pull = pull(supply);
        ListView list = list(supply);
        waitForRows(list, 10);
        EditText search = (EditText) list.findViewById(R.id.search_edit);
        search.setText("传感器");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A pull-down while the search loads must end at once.
        userPull(pull, false); // while the search loads
        assertFalse(pull.isRefreshing());
        waitFor(() -> rows(list).getCount() > 0);
        list.findViewById(R.id.serach_submit).performClick(); // 取消
        waitForRows(list, 10);

        pullUpAndLeave(hub, pull);
        waitFor(() -> !pull.isRefreshing());
        // Leaving during the pull-up must still leave exactly the server's page 2 after the first
        // 10 rows.
        assertEquals(supplyPage(2, ""), titles(list).subList(10, rows(list).getCount()));

        list.findViewById(R.id.sude_classic).performClick();
        ListView categories = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.supply_classify_list);
        // Picking a category starts again from its first page, whatever page the list had reached.
        categories.performItemClick(null, 1, 0); // 机械制造, from its first page
        waitFor(() -> rows(list).getCount() > 0);
        assertEquals(supplyPage(1, "02"), titles(list));
    }
}
