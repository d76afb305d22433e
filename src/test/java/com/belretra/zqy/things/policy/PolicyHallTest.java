/*
 * Drives the policy hall tab screen under Robolectric across its three tabs: the paged laws list,
 * the reminder list and the special declaration categories, plus the search, tag and detail
 * screens they open. Each test starts the hub, waits for rows on one tab's list, then taps or
 * pulls and follows the Intent that action produced using next and start from Screens. Tests that
 * race a pull against a load call holdTasks first, so loads stay captured until release and a pull
 * can land while a load is still pending. The offline test relies on its own online start having
 * cached the laws page first.
 */
package com.belretra.zqy.things.policy;

import static com.belretra.zqy.things.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.belretra.zqy.things.fragment.DeclareRemindServiceListFragment;
import com.belretra.zqy.things.fragment.PolicyLawsServiceListFragment;
import com.belretra.zqy.things.fragment.SpecialDeclarationServiceListFragment;
import com.belretra.zqy.things.model.ClassifyInfo;
import com.belretra.zqy.things.model.PolicieInfo;
import com.belretra.zqy.things.model.RecommendInfo;
import com.belretra.zqy.things.ui.CommonDetailActivity;
import com.belretra.zqy.things.ui.PolicyHallTabActivity;
import com.belretra.zqy.things.ui.PolicySearchActivity;
import com.belretra.zqy.things.ui.PolicySearchResultListActivity;
import com.belretra.zqy.things.ui.SpecialDeclarationListActivity;
import com.belretra.zqy.things.widget.HorizontalListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.doright.xiac.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The policy hall (J19, J20, J23): policy laws with paging and tags, search, reminders, special declarations. */
@RunWith(RobolectricTestRunner.class)
public class PolicyHallTest {

    @Test
    public void lawsListPagesOnPullUpAndTagsOpenTheirPolicies() throws Exception {
        PolicyHallTabActivity hub = start(PolicyHallTabActivity.class);
        PullToRefreshListView pull = (PullToRefreshListView) tab(hub, PolicyLawsServiceListFragment.class).getView().findViewById(R.id.lv_lists);
        ListView list = pull.getRefreshableView();
        // Page 1 holds 10 rows, and the list starts in Mode.BOTH, so it can still be pulled up for
        // more.
        waitForRows(list, 10);
        assertEquals("园区企业上市扶持办法", titles(list).get(0));
        assertEquals(Mode.BOTH, pull.getMode());

        // A pull-up brings page 2, which holds only 2 rows: 10 + 2 = 12. The top title is
        // unchanged, so page 2 was appended rather than replacing page 1, and the mode drops to
        // PULL_FROM_START once the last page is in.
        pull(pull, true);
        waitForRows(list, 12);
        assertEquals("园区企业上市扶持办法", titles(list).get(0));
        assertEquals(Mode.PULL_FROM_START, pull.getMode());

        // The tag strip sits in the list's header, so it is found through the list view and not
        // the activity.
        HorizontalListView tags = (HorizontalListView) list.findViewById(R.id.recommend_list);
        waitFor(() -> tags.getAdapter().getCount() == 2);
        // Compares the bytes that picture returns for the two tag icons, so the test fails if both
        // tags show the same image.
        assertFalse(Arrays.equals(picture(((RecommendInfo) tags.getAdapter().getItem(0)).getIconurl()),
                picture(((RecommendInfo) tags.getAdapter().getItem(1)).getIconurl())));
        // Tapping the first tag opens a result screen titled with that tag's name, listing 4
        // policies.
        tags.performItemClick(null, 0, 0);
        PolicySearchResultListActivity tagged = start(next(hub));
        assertEquals("减税降费", text(tagged, R.id.title));
        waitForRows(list(tagged), 4);
    }

    @Test
    public void searchFromTheLawsTabFindsPoliciesAndFromTheReminderTabDeclarations() {
        baseData();
        PolicyHallTabActivity hub = start(PolicyHallTabActivity.class);
        // The same search by issuing body gives a different list on each tab: policies from the
        // laws tab and declarations from the reminder tab, each under its own result title.
        assertEquals(Arrays.asList("科技型中小企业评价办法", "高新技术企业认定管理办法"),
                search(hub, PolicyLawsServiceListFragment.class, "政策法规"));
        assertEquals(Arrays.asList("研发机构建设补助申报", "2030年度科技创新券申报"),
                search(hub, DeclareRemindServiceListFragment.class, "专项申报"));
    }

    /** Taps the tab's search header, searches by the issuing body 市科技局 and returns the titles found. */
    private static List<String> search(PolicyHallTabActivity hub, Class<? extends Fragment> tab, String resultTitle) {
        ((View) list(tab(hub, tab)).findViewById(R.id.recommend_list).getParent()).performClick();
        PolicySearchActivity form = start(next(hub));
        pick(form, R.id.ly_org, "市科技局");
        form.findViewById(R.id.poliy_search_submit).performClick();
        PolicySearchResultListActivity result = start(next(form));
        assertEquals(resultTitle, text(result, R.id.title));
        ListView found = list(result);
        // Waits for any rows at all rather than a fixed count, so the returned titles are whatever
        // the result screen loaded.
        waitFor(() -> rows(found).getCount() > 0);
        return titles(found);
    }

    @Test
    public void remindersShowOpenDeclarationsAndACategoryItsDeclarationsWithTheirPages() {
        PolicyHallTabActivity hub = start(PolicyHallTabActivity.class);
        ListView reminders = list(tab(hub, DeclareRemindServiceListFragment.class));
        // The soonest reminder comes first, and its rest field begins with 剩余.
        waitForRows(reminders, 10);
        PolicieInfo soonest = (PolicieInfo) rows(reminders).getItem(0);
        assertEquals("高层次人才项目申报", soonest.getTitle());
        assertTrue(soonest.getRest().startsWith("剩余"));

        ((TabHost) hub.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Tab index 2 holds the special declaration categories fragment.
        ListView categories = list(tab(hub, SpecialDeclarationServiceListFragment.class));
        waitForRows(categories, 4);
        // Row 1 is the category 技术改造, whose list holds exactly the 3 declarations asserted below,
        // in that order.
        tapRow(categories, 1);
        SpecialDeclarationListActivity category = start(next(hub));
        assertEquals("技术改造", text(category, R.id.title));
        waitForRows(list(category), 3);
        assertEquals(Arrays.asList("绿色制造示范申报", "智能化改造示范企业申报", "技术改造项目补助申报"), titles(list(category)));

        tapRow(list(category), 0);
        // The detail page loads its web view with a URL ending in the tapped declaration's pkid,
        // shows the phone button, and labels the apply button 我要申报.
        CommonDetailActivity detail = start(next(category));
        assertEquals("绿色制造示范申报", text(detail, R.id.title));
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("model.pkid=126"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_phone).getVisibility());
        assertEquals("我要申报", text(detail, R.id.detail_apply));
    }

    @Test
    public void aDeclarationCategoryFinishesPullsThatLoadNothingAndTheNextPullUpBringsPage2() {
        // This ClassifyInfo is passed as the specialDeclaration extra, so the screen shows 10 rows
        // on page 1 and 12 after page 2.
        ClassifyInfo all = new ClassifyInfo();
        all.setCode("01"); // every special declaration: 12
        all.setName("专项申报");
        List<Runnable> held = holdTasks(); // the first load waits until it is let run
        // Built through a controller rather than started, so the test can pause and resume the
        // screen later.
        ActivityController<SpecialDeclarationListActivity> screen = controller(
                new Intent(RuntimeEnvironment.getApplication(), SpecialDeclarationListActivity.class).putExtra("specialDeclaration", all));
        PullToRefreshListView pull = (PullToRefreshListView) screen.get().findViewById(R.id.lv_data);
        userPull(pull, false); // while it runs: dropped
        assertFalse(pull.isRefreshing());
        // Running the held first load lets page 1 arrive.
        release(held);
        waitForRows(pull.getRefreshableView(), 10);
        // This pull-up starts a page 2 load that the pause below must end.
        userPull(pull, true);
        screen.pause(); // leaving cancels the load
        assertFalse(pull.isRefreshing());
        screen.resume();
        // After resuming, a fresh pull-up must still fetch page 2. Reaching 12 rows shows the
        // cancelled load did not count as page 2.
        pull(pull, true);
        waitForRows(pull.getRefreshableView(), 12);
    }

    @Test
    public void aPullWhileTheRemindersLoadClosesAndTheFirstPageStillComes() {
        // Loads are held from before the hub starts, so the reminders' first page is still pending
        // when both pulls arrive.
        List<Runnable> held = holdTasks();
        Fragment reminders = tab(start(PolicyHallTabActivity.class), DeclareRemindServiceListFragment.class);
        PullToRefreshListView pull = pull(reminders);
        // Neither a pull-down nor a pull-up made during that load may leave the list refreshing.
        userPull(pull, false);
        assertFalse(pull.isRefreshing());
        userPull(pull, true);
        assertFalse(pull.isRefreshing());
        // The first page lands only after release, which shows the dropped pulls did not cancel
        // it.
        release(held);
        waitForRows(list(reminders), 10);
    }

    @Test
    public void offlineTheTabsShowTheCachedFirstPageOrSayTheNetworkIsDown() {
        // An online start loads the laws tab first so its first page is cached; finishing it makes
        // the next start a new activity.
        PolicyHallTabActivity online = start(PolicyHallTabActivity.class);
        waitForRows(list(tab(online, PolicyLawsServiceListFragment.class)), 10);
        online.finish();

        ConnectivityManager connectivity = (ConnectivityManager) online.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next hub has to serve the laws from its cache.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        PolicyHallTabActivity offline = start(PolicyHallTabActivity.class);
        ListView laws = list(tab(offline, PolicyLawsServiceListFragment.class));
        // The cached copy is exactly the first page: 10 rows with the same top title.
        assertEquals(10, rows(laws).getCount());
        assertEquals("园区企业上市扶持办法", titles(laws).get(0));
        ((TabHost) offline.findViewById(android.R.id.tabhost)).setCurrentTab(2); // not opened online, so nothing cached
        Fragment categories = tab(offline, SpecialDeclarationServiceListFragment.class);
        // The categories tab has no cache, so it shows no rows and puts 网络已断开，请检查网络 in its
        // loading_title view.
        assertEquals(0, rows(list(categories)).getCount());
        assertEquals("网络已断开，请检查网络", ((TextView) categories.getView().findViewById(R.id.loading_title)).getText().toString());
    }

    @Test
    public void aReusedReminderOrLawRowKeepsNoTextOfTheItemBefore() {
        PolicyHallTabActivity hub = start(PolicyHallTabActivity.class);
        ListView reminders = list(tab(hub, DeclareRemindServiceListFragment.class));
        waitForRows(reminders, 10);
        // The lambda empties the fields of the item that rebound shows again. Every text view must
        // then read empty, so none keeps the text of the row shown before.
        View reminder = rebound(reminders, (PolicieInfo p) -> { p.setTitle(""); p.setContent(""); p.setRest(""); });
        assertEquals(Arrays.asList("", "", ""), texts(reminder, R.id.remind_title, R.id.remind_content, R.id.remind_time));
        ListView laws = list(tab(hub, PolicyLawsServiceListFragment.class));
        waitForRows(laws, 10);
        // For a law row, the title, content and browser fields map to law_title, law_content and
        // law_times.
        View law = rebound(laws, (PolicieInfo p) -> { p.setTitle(""); p.setContent(""); p.setBrowser(""); });
        assertEquals(Arrays.asList("", "", ""), texts(law, R.id.law_title, R.id.law_content, R.id.law_times));
    }

    @Test
    public void aReusedDeclarationCategoryRowKeepsNoNameOfTheOneBefore() {
        PolicyHallTabActivity hub = start(PolicyHallTabActivity.class);
        ((TabHost) hub.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        ListView categories = list(tab(hub, SpecialDeclarationServiceListFragment.class));
        waitForRows(categories, 4);
        // Only the category name is bound here, so one emptied field covers the whole row.
        View row = rebound(categories, (ClassifyInfo c) -> c.setName(""));
        assertEquals(Arrays.asList(""), texts(row, R.id.declaratory_title));
    }

    @Test
    public void lawsPullsEndWhenDroppedOrCutShortAndNoPageIsSkipped() {
        List<Runnable> held = holdTasks();
        // Built with buildActivity().setup() so the controller can be handed to pullUpAndLeave
        // together with the list.
        ActivityController<PolicyHallTabActivity> hub = Robolectric.buildActivity(PolicyHallTabActivity.class).setup();
        PullToRefreshListView laws = pull(tab(hub.get(), PolicyLawsServiceListFragment.class));
        userPull(laws, false); // while the first page loads
        assertFalse(laws.isRefreshing());
        release(held);
        ListView list = laws.getRefreshableView();
        // After page 1's 10 rows, a pull-up cut short by leaving must still be followed by page 2,
        // giving 12 rows with no page skipped.
        waitForRows(list, 10);
        pullUpAndLeave(hub, laws);
        waitForRows(list, 12);
    }
}
