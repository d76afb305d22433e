/*
 * Exercises the finance service and business assistant tab screens under Robolectric. It covers
 * their paged lists with a search header and a tag strip, the category grids on the second tab,
 * the lists those grids open, and the detail pages. Most lists hold 12 rows, 10 on page 1 and 2 on
 * page 2, and the tests check that pulls, searches and clearing the search during a pending load
 * end the refresh and never skip a page. holdTasks and release capture background loads and later
 * run them, so an action can be made while a reply is still waiting. The helpers search, tagged,
 * openCategory and detail wait for rows before they return.
 */
package com.belretra.zqy.things.policy;

import static com.belretra.zqy.things.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.belretra.zqy.things.fragment.BusinessAssistantClassifyListFragment;
import com.belretra.zqy.things.fragment.BusinessAssistantListFragment;
import com.belretra.zqy.things.fragment.FinanceServiceClassifyListFragment;
import com.belretra.zqy.things.fragment.FinanceServiceListFragment;
import com.belretra.zqy.things.model.AssistantInfo;
import com.belretra.zqy.things.model.ClassifyInfo;
import com.belretra.zqy.things.model.FinancingInfo;
import com.belretra.zqy.things.ui.BusinceAssitantListActivity;
import com.belretra.zqy.things.ui.BusinessAssistantTabActivity;
import com.belretra.zqy.things.ui.CommonDetailActivity;
import com.belretra.zqy.things.ui.FinanceServiceTabActivity;
import com.belretra.zqy.things.ui.OrgProductListActivity;
import com.belretra.zqy.things.ui.PolicySearchResultListActivity;
import com.belretra.zqy.things.widget.HorizontalListView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.doright.xiac.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Finance services (J21) and the business assistant (J22): lists with search and tags, category grids, detail pages (J23). */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Test
    public void financeProductsSearchTagsAndInstitutionsLeadToProductPages() {
        FinanceServiceTabActivity hub = start(FinanceServiceTabActivity.class);
        ListView products = list(tab(hub, FinanceServiceListFragment.class));
        waitForRows(products, 10);
        // The search for 担保 returns two products, in the order the list shows them.
        assertEquals(Arrays.asList("人才贷担保", "政策性担保"), search(products, "担保"));
        // The first tag, 低息贷款, opens a result screen with 5 products.
        assertEquals(5, tagged(hub, products, "低息贷款").size());

        // Tab 1's grid holds 4 institutions; the first opens a product list of 3.
        ListView org = openCategory(hub, FinanceServiceClassifyListFragment.class, 4, 0);
        assertEquals(Arrays.asList("经营快贷", "税易贷", "科创贷"), titles(org));
        // The list's context is the product list activity, so detail reads the next Intent from
        // that screen.
        CommonDetailActivity detail = detail((Activity) org.getContext(), org, 0);
        assertEquals("申请贷款", text(detail, R.id.detail_apply));
        // The detail URL ends in the tapped product's pkid.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("model.pkid=203"));
    }

    @Test
    public void assistantServicesSearchTagsAndCategoriesLeadToServicePages() {
        BusinessAssistantTabActivity hub = start(BusinessAssistantTabActivity.class);
        ListView services = list(tab(hub, BusinessAssistantListFragment.class));
        waitForRows(services, 10);
        // Searching 注册 matches two services, and the first tag, 创业套餐, opens 5, both in the order
        // shown.
        assertEquals(Arrays.asList("商标注册", "公司注册代办"), search(services, "注册"));
        List<String> tagged = tagged(hub, services, "创业套餐");
        assertEquals(Arrays.asList("高企认定辅导", "人才招聘", "商标注册", "代理记账", "公司注册代办"), tagged);

        // The assistant grid holds 6 categories. Index 2 is 知识产权 with 2 services, and its row 1,
        // 商标注册, opens a page whose apply button reads 我要办理.
        ListView category = openCategory(hub, BusinessAssistantClassifyListFragment.class, 6, 2);
        assertEquals("知识产权", text((Activity) category.getContext(), R.id.title));
        assertEquals(Arrays.asList("专利申请", "商标注册"), titles(category));
        CommonDetailActivity detail = detail((Activity) category.getContext(), category, 1);
        assertEquals("商标注册", text(detail, R.id.title));
        assertEquals("我要办理", text(detail, R.id.detail_apply));
    }

    @Test
    public void tappingTheSearchHeaderOpensNothingWithRowsOrWithout() {
        FinanceServiceTabActivity hub = start(FinanceServiceTabActivity.class);
        ListView products = list(tab(hub, FinanceServiceListFragment.class));
        waitForRows(products, 10);
        // The test taps position 1 as the search header, once with rows shown and once after a
        // search that finds nothing. The final null check covers both taps, since the queue of
        // started activities is read only at the end.
        products.performItemClick(null, 1, 0);
        // A term with no match leaves 0 rows, so search returns once the status reads 无数据.
        search(products, "没有这种产品");
        assertEquals(0, rows(products).getCount());
        products.performItemClick(null, 1, 0);
        assertNull(shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void clearingTheSearchTextAfterPagingShowsTheFirstPageAgain() {
        FinanceServiceTabActivity hub = start(FinanceServiceTabActivity.class);
        FinanceServiceListFragment tab = tab(hub, FinanceServiceListFragment.class);
        ListView products = list(tab);
        waitForRows(products, 10);
        List<String> firstPage = titles(products);
        // Pages past 10 rows first, so the clear below has to replace the paged rows rather than
        // keep them.
        pull(pull(tab), true);
        waitFor(() -> rows(products).getCount() > 10);
        TextView search = (TextView) products.findViewById(R.id.search_edit);
        search.setText("担保");
        // Typing and then clearing the search must reload page 1 with the same 10 titles seen
        // before paging.
        search.setText("");
        waitForRows(products, 10);
        assertEquals(firstPage, titles(products));
    }

    @Test
    public void aPullThatLoadsNothingIsFinishedAndTheNextPullUpBringsPage2() {
        // Runs the same steps on both category lists from categoryLists, each of 12 rows.
        for (ActivityController<Activity> screen : categoryLists()) {
            PullToRefreshListView pull = (PullToRefreshListView) screen.get().findViewById(R.id.lv_data);
            ListView list = pull.getRefreshableView();
            waitForRows(list, 10);
            // The test polls loads[0], the counter that changes returns, to learn when the page 1
            // reload below has landed.
            int[] loads = changes(list);
            TextView search = (TextView) list.findViewById(R.id.search_edit);
            search.setText("x");
            search.setText(""); // reloads page 1
            userPull(pull, true); // while that load runs: dropped
            assertFalse(pull.isRefreshing());
            // Waits for that reload to land, so the next pull-up is the one the pause cancels.
            waitFor(() -> loads[0] > 0);
            userPull(pull, true);
            screen.pause(); // leaving cancels it
            assertFalse(pull.isRefreshing());
            screen.resume();
            // After resuming, a new pull-up must bring page 2, for 12 rows in all.
            pull(pull, true);
            waitForRows(list, 12);
        }
    }

    @Test
    public void clearingASearchByHandShowsPage1AndTheSameTermCanBeSearchedAgain() {
        for (ActivityController<Activity> screen : categoryLists()) {
            PullToRefreshListView pull = (PullToRefreshListView) screen.get().findViewById(R.id.lv_data);
            ListView list = pull.getRefreshableView();
            waitForRows(list, 10);
            List<String> firstPage = titles(list);
            pull(pull, true);
            waitForRows(list, 12);
            // The institution product list is searched with 担保 and the assistant list with 注册;
            // each term matches 2 rows.
            String term = screen.get() instanceof OrgProductListActivity ? "担保" : "注册";
            TextView search = (TextView) list.findViewById(R.id.search_edit);
            search.setText(term);
            search.setText("");
            waitForRows(list, 10);
            assertEquals(firstPage, titles(list));
            // Searches after paging and clearing by hand must find the 2 matches. Clearing and
            // searching the same term again must give the same 2, so a repeated term is not
            // ignored.
            List<String> found = search(list, term);
            assertEquals(2, found.size());
            search.setText("");
            waitForRows(list, 10);
            assertEquals(found, search(list, term));
        }
    }

    /** The products of all institutions (parent code 02) and the services of all assistant categories (03): 12 rows each. */
    private static List<ActivityController<Activity>> categoryLists() {
        List<ActivityController<Activity>> screens = new ArrayList<ActivityController<Activity>>();
        // The extra key decides both the code and the activity class. Each screen is kept as a
        // controller so the tests can pause and resume it.
        for (String extra : new String[] { "organization", "classify" }) {
            ClassifyInfo all = new ClassifyInfo();
            all.setCode(extra.equals("organization") ? "02" : "03");
            all.setName("全部");
            Class<?> type = extra.equals("organization") ? OrgProductListActivity.class : BusinceAssitantListActivity.class;
            screens.add(controller(new Intent(RuntimeEnvironment.getApplication(), type).putExtra(extra, all)));
        }
        return screens;
    }

    @Test
    @Config(shadows = Network.class, instrumentedPackages = "com.belretra.zqy.things.net")
    public void pullsAndSearchesDuringALoadAreNotLostAndAPageThatFailedIsAskedForAgain() {
        // Network is installed as a shadow over the instrumented com.belretra.zqy.things.net
        // package; failing depends on it to make the pull inside its block fail.
        keepsItsPages(FinanceServiceTabActivity.class, FinanceServiceListFragment.class, "担保");
        keepsItsPages(BusinessAssistantTabActivity.class, BusinessAssistantListFragment.class, "注册");
    }

    /** On the hub's list of 12 rows: a pull-up while the first page loads, a failed pull-up, a search while a pull-down loads, the same search after clearing by hand. */
    private static void keepsItsPages(Class<? extends FragmentActivity> screen, Class<? extends Fragment> type, String word) {
        List<Runnable> held = holdTasks();
        Fragment tab = tab(start(screen), type);
        PullToRefreshListView pull = pull(tab);
        ListView list = list(tab);
        // Loads are held from before the hub starts, so this pull-up meets the pending first page
        // and has to end at once.
        userPull(pull, true);
        assertFalse(pull.isRefreshing());
        release(held);
        waitForRows(list, 10);
        TextView status = (TextView) tab.getView().findViewById(R.id.loading_title);
        // Inside failing, the page 2 pull gets an error and the status becomes 数据获取失败. The next
        // pull-up must still ask for page 2 and reach 12 rows.
        failing(() -> {
            pull(pull, true);
            waitFor(() -> "数据获取失败".equals(status.getText().toString()));
        });
        pull(pull, true);
        waitForRows(list, 12);

        held = holdTasks();
        userPull(pull, false);
        release(held); // the pull-down's reply is on its way when the search is made
        ((TextView) list.findViewById(R.id.search_edit)).setText(word);
        list.findViewById(R.id.serach_submit).performClick();
        // The 2 search rows must replace the pull-down's reply even though that reply arrives
        // around the search, and the pull must not stay refreshing.
        waitForRows(list, 2);
        assertFalse(pull.isRefreshing());
        ((TextView) list.findViewById(R.id.search_edit)).setText("");
        // Clearing by hand brings back page 1's 10 rows, and searching the same word again still
        // finds 2.
        waitForRows(list, 10);
        assertEquals(2, search(list, word).size());
    }

    @Test
    public void aSearchOrItsClearingWhileALoadRunsShowsItsRowsAndCancellingASearchAsksOnce() {
        // Runs on the two hub lists and then on the two category lists.
        searchesAndClears(pull(tab(start(FinanceServiceTabActivity.class), FinanceServiceListFragment.class)), "担保");
        searchesAndClears(pull(tab(start(BusinessAssistantTabActivity.class), BusinessAssistantListFragment.class)), "注册");
        for (ActivityController<Activity> screen : categoryLists()) {
            searchesAndClears((PullToRefreshListView) screen.get().findViewById(R.id.lv_data), screen.get() instanceof OrgProductListActivity ? "担保" : "注册");
        }
    }

    /** On a list of 12 rows: a search made while a pull-down's reply is on its way, 取消, and clearing by hand while a search's reply is on its way. */
    private static void searchesAndClears(PullToRefreshListView pull, String word) {
        ListView list = pull.getRefreshableView();
        waitForRows(list, 10);
        List<String> firstPage = titles(list);
        TextView search = (TextView) list.findViewById(R.id.search_edit);
        List<Runnable> held = holdTasks();
        // The pull-down's reply is released just before the search so the two race; the search
        // must still return its 2 matches.
        userPull(pull, false);
        release(held);
        assertEquals(2, search(list, word).size());
        held = holdTasks();
        list.findViewById(R.id.serach_submit).performClick(); // 取消
        release(held);
        assertEquals(1, held.size()); // one request for the list, not one cancelled at once and another
        // Cancelling the search brings back page 1's 10 rows.
        waitForRows(list, 10);

        held = holdTasks();
        search.setText(word);
        list.findViewById(R.id.serach_submit).performClick();
        // The search's reply is released before the text is cleared, so the clear must win and the
        // first page's titles come back unchanged.
        release(held);
        search.setText("");
        waitForRows(list, 10);
        assertEquals(firstPage, titles(list));
    }

    @Test
    public void aCategoryGridPullCutShortByLeavingEnds() {
        for (Class<? extends FragmentActivity> type : Arrays.asList(FinanceServiceTabActivity.class, BusinessAssistantTabActivity.class)) {
            ActivityController<FragmentActivity> hub = controller(new Intent(RuntimeEnvironment.getApplication(), type));
            ((TabHost) hub.get().findViewById(android.R.id.tabhost)).setCurrentTab(1);
            Class<? extends Fragment> grids = type == FinanceServiceTabActivity.class ? FinanceServiceClassifyListFragment.class : BusinessAssistantClassifyListFragment.class;
            Fragment tab = tab(hub.get(), grids);
            PullToRefreshGridView grid = (PullToRefreshGridView) tab.getView().findViewById(R.id.gv_lists);
            waitFor(() -> rows(grid.getRefreshableView()).getCount() > 0);
            // A pull-up is made while its load is held and the hub is paused, which must end the
            // refresh. The held task runs only after the pause.
            List<Runnable> held = holdTasks();
            userPull(grid, true);
            hub.pause();
            assertFalse(grid.isRefreshing());
            release(held);
        }
    }

    /** Types text into the list's search header, taps 搜索 and returns the titles found. */
    private static List<String> search(ListView list, String text) {
        ((TextView) list.findViewById(R.id.search_edit)).setText(text);
        list.findViewById(R.id.serach_submit).performClick();
        // Walks up the parents until a view holds loading_title, since the status view sits
        // outside the list. The wait ends on rows or on 无数据, so a search with no match also
        // returns, with an empty list.
        View screen = list;
        while (screen.findViewById(R.id.loading_title) == null) screen = (View) screen.getParent();
        TextView status = (TextView) screen.findViewById(R.id.loading_title);
        waitFor(() -> rows(list).getCount() > 0 || "无数据".equals(status.getText().toString()));
        return titles(list);
    }

    /** Taps the recommendation tag and returns the titles of the result screen. */
    private static List<String> tagged(Activity hub, ListView list, String tag) {
        HorizontalListView tags = (HorizontalListView) list.findViewById(R.id.recommend_list);
        waitFor(() -> tags.getAdapter().getCount() > 0);
        // The first tag must carry the expected name before it is tapped, so a reordered tag strip
        // fails here.
        assertEquals(tag, ((com.belretra.zqy.things.model.RecommendInfo) tags.getAdapter().getItem(0)).getRecommendName());
        tags.performItemClick(null, 0, 0);
        PolicySearchResultListActivity result = start(next(hub));
        assertEquals(tag, text(result, R.id.title));
        waitFor(() -> rows(list(result)).getCount() > 0);
        return titles(list(result));
    }

    /** Opens the second tab, waits for its grid of count categories and taps the one at index; returns that category's list. */
    private static ListView openCategory(FragmentActivity hub, Class<? extends Fragment> tab, int count, int index) {
        ((TabHost) hub.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        GridView grid = ((PullToRefreshGridView) tab(hub, tab).getView().findViewById(R.id.gv_lists)).getRefreshableView();
        waitForRows(grid, count);
        tapRow(grid, index);
        Intent intent = next(hub);
        // The tapped cell may open either list activity, depending on the hub, so both class names
        // are accepted.
        assertTrue(intent.getComponent().getClassName().equals(OrgProductListActivity.class.getName())
                || intent.getComponent().getClassName().equals(BusinceAssitantListActivity.class.getName()));
        ListView list = list(start(intent));
        waitFor(() -> rows(list).getCount() > 0);
        return list;
    }

    /** Taps the row and opens the detail page it asks for. */
    private static CommonDetailActivity detail(Activity screen, ListView list, int row) {
        tapRow(list, row);
        CommonDetailActivity detail = start(next(screen));
        // Every detail page reached through this helper must show the phone button.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_phone).getVisibility());
        return detail;
    }

    @Test
    public void aReusedProductOrServiceRowKeepsNoTextOfTheItemBefore() {
        ListView products = list(tab(start(FinanceServiceTabActivity.class), FinanceServiceListFragment.class));
        waitForRows(products, 10);
        // A product row binds title and title2 to product_title and product_title1.
        View product = rebound(products, (FinancingInfo f) -> { f.setTitle(""); f.setTitle2(""); });
        assertEquals(Arrays.asList("", ""), texts(product, R.id.product_title, R.id.product_title1));
        ListView services = list(tab(start(BusinessAssistantTabActivity.class), BusinessAssistantListFragment.class));
        waitForRows(services, 10);
        // A service row binds title, procode and servicecontent to business_title, business_code
        // and business_content.
        View service = rebound(services, (AssistantInfo a) -> { a.setTitle(""); a.setProcode(""); a.setServicecontent(""); });
        assertEquals(Arrays.asList("", "", ""), texts(service, R.id.business_title, R.id.business_code, R.id.business_content));
    }

    @Test
    public void aReusedInstitutionCellKeepsNoNameOfTheOneBefore() {
        FinanceServiceTabActivity hub = start(FinanceServiceTabActivity.class);
        ((TabHost) hub.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        GridView institutions = ((PullToRefreshGridView) tab(hub, FinanceServiceClassifyListFragment.class).getView().findViewById(R.id.gv_lists)).getRefreshableView();
        waitForRows(institutions, 4);
        // An institution cell binds only the name, to org_name.
        View cell = rebound(institutions, (ClassifyInfo c) -> c.setName(""));
        assertEquals(Arrays.asList(""), texts(cell, R.id.org_name));
    }
}
