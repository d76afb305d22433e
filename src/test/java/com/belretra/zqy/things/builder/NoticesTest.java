/*
 * Drives the notice and news list screens: each test signs in a fresh member, starts
 * DynamicListActivity with a list type, and waits for the rows that load in the background before
 * acting. The first test walks the tag strip, a header tap, a search and a row tap, and checks the
 * Intents the screen starts and the row's changed read state. Two tests race a search, or its
 * clearing, against a load still in flight and require the list to end on the rows of the last
 * request. One test covers a failed pull-up on the policy result list, and the last checks the
 * news title and the empty view.
 */
package com.belretra.zqy.things.builder;

import static com.belretra.zqy.things.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.model.DynamicInfo;
import com.belretra.zqy.things.ui.DynamicListActivity;
import com.belretra.zqy.things.ui.PolicySearchResultListActivity;
import com.belretra.zqy.things.widget.HorizontalListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Notices and news (J29): lists with search and tags; a row opens its detail and counts as read. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    /**
     * The list kind travels as the "type" extra: the tests use "1101" for notices and "1401" for
     * news.
     */
    private static DynamicListActivity open(String type) {
        return start(new Intent(RuntimeEnvironment.getApplication(), DynamicListActivity.class).putExtra("type", type));
    }

    /**
     * The pull-to-refresh view wraps a plain ListView, so rows, taps and headers are all read from
     * the inner view, not from the wrapper.
     */
    private static ListView list(DynamicListActivity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.dynamic_list_view)).getRefreshableView();
    }

    @Test
    public void noticesSearchTagsAndARowOpensItsDetailMarkedRead() throws Exception {
        newMember();
        DynamicListActivity notices = open("1101");
        ListView list = list(notices);
        waitForRows(list, 10);
        assertEquals("通知公告", text(notices, R.id.common_title));
        DynamicInfo first = (DynamicInfo) rows(list).getItem(0);
        // The first notice starts with read flag "1"; the read state after a tap is checked later
        // on the rebuilt row view.
        assertEquals("1", first.getReadflg());

        // The tag strip is looked up through the list, not the activity, because it sits inside
        // the list.
        HorizontalListView tags = (HorizontalListView) list.findViewById(R.id.recommend_list);
        waitFor(() -> tags.getAdapter().getCount() == 1);
        // Tapping tag 0 is expected to open the policy search result list, passing that tag's id
        // as recommendId.
        tags.performItemClick(null, 0, 0);
        Intent tagged = next(notices);
        assertEquals(PolicySearchResultListActivity.class.getName(), tagged.getComponent().getClassName());
        assertEquals("905", tagged.getStringExtra("recommendId"));

        // ListView positions count header views, so position 1 here is not a data row.
        list.performItemClick(null, 1, 0); // the search header opens nothing
        assertNull(shadowOf(notices).getNextStartedActivity());

        // Searching 公告 narrows the notices to 3 rows, and the first of them is the one opened.
        type(notices, R.id.search_edit, "公告");
        notices.findViewById(R.id.serach_submit).performClick();
        waitForRows(list, 3);
        tapRow(list, 0);
        Intent detail = next(notices);
        // The detail receives the whole DynamicInfo as a Serializable extra, along with its page
        // title and the list type as fenlei.
        DynamicInfo opened = (DynamicInfo) detail.getSerializableExtra("notice_dynamic");
        assertEquals("园区食堂开放公告", opened.getTitle());
        assertEquals("公告详情", detail.getStringExtra("title"));
        assertEquals("1101", detail.getStringExtra("fenlei"));
        // The row view is rebuilt from the adapter after the tap so the updated state shows: a
        // view count of 1 and the new marker hidden.
        View row = rows(list).getView(0, null, list);
        assertEquals("浏览1次", ((TextView) row.findViewById(R.id.dynamic_count)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.dynamic_new).getVisibility());
    }

    /**
     * Collects the titles in adapter order so that two snapshots can prove the same page came back
     * in the same order.
     */
    private static List<String> headlines(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < rows(list).getCount(); i++) titles.add(((DynamicInfo) rows(list).getItem(i)).getTitle());
        return titles;
    }

    /** Searches 通知 (9 notices), then taps 取消, which loads the notices again. */
    private static void searchAndCancel(DynamicListActivity notices, ListView list) {
        type(notices, R.id.search_edit, "通知");
        click(notices, R.id.serach_submit);
        waitForRows(list, 9);
        // With a search active, the same button acts as 取消; the caller waits for the reload
        // itself.
        click(notices, R.id.serach_submit);
    }

    @Test
    public void cancellingASearchReloadsPage1AndAPullDuringThatLoadIsFinished() throws Exception {
        newMember();
        DynamicListActivity notices = open("1101");
        PullToRefreshListView pull = (PullToRefreshListView) notices.findViewById(R.id.dynamic_list_view);
        ListView list = pull.getRefreshableView();
        waitForRows(list, 10);
        List<String> firstPage = headlines(list);
        searchAndCancel(notices, list);
        // The counter sits in a one-element array so the lambda in the later wait reads its
        // current value each time.
        int[] loads = changes(list);
        userPull(pull, true); // while the notices load again: dropped
        // A pull made while the notices reload must not leave the refresh indicator running.
        assertFalse(pull.isRefreshing());
        waitFor(() -> loads[0] > 0);
        // Once the reload has changed the list, a pull-up goes through and appends a second page:
        // 10 + 2 = 12 rows.
        pull(pull, true);
        waitForRows(list, 12);
        searchAndCancel(notices, list);
        waitForRows(list, 10);
        // The second search and cancel must drop the appended rows and bring back exactly the
        // first 10 headlines, in the same order.
        assertEquals(firstPage, headlines(list));
    }

    @Test
    public void aSearchOrItsClearingWhileALoadRunsShowsItsOwnRows() throws Exception {
        newMember();
        // Tasks posted from here on wait in held, so the first page's load is still pending when
        // the search is made.
        List<Runnable> held = holdTasks();
        DynamicListActivity notices = open("1101");
        ListView list = list(notices);
        release(held); // the first page is on its way when 通知 is searched
        type(notices, R.id.search_edit, "通知");
        click(notices, R.id.serach_submit);
        waitForRows(list, 9);
        click(notices, R.id.serach_submit); // 取消
        waitForRows(list, 10);
        // Taken after a clean cancel, this is the page that the cleared search must restore.
        List<String> firstPage = headlines(list);

        held = holdTasks();
        type(notices, R.id.search_edit, "通知");
        click(notices, R.id.serach_submit);
        release(held);
        type(notices, R.id.search_edit, ""); // by hand, while the search's reply is on its way
        // Idling the main looper delivers the search reply that is still pending; it must not
        // replace the notices restored by clearing the box.
        ShadowLooper.idleMainLooper();
        assertEquals(firstPage, headlines(list));
    }

    @Test
    @Config(shadows = Network.class, instrumentedPackages = "com.belretra.zqy.things.net")
    public void aFailedPullUpOnTheResultListAsksForTheSamePageAgain() throws Exception {
        newMember();
        ActivityController<PolicySearchResultListActivity> screen = controller(new Intent(RuntimeEnvironment.getApplication(),
                PolicySearchResultListActivity.class).putExtra("module", "1101").putExtra("recommendId", ""));
        PullToRefreshListView pull = (PullToRefreshListView) screen.get().findViewById(R.id.lv_data);
        waitForRows(pull.getRefreshableView(), 10);
        // The pull-up fails once; the next pull must request that same page again, which gives 10
        // + 2 = 12 rows.
        failingPull(pull, true);
        pull(pull, true);
        waitForRows(pull.getRefreshableView(), 12);
        // This pull runs in the other direction and is still running when the screen pauses.
        userPull(pull, false);
        screen.pause(); // leaving cancels the load
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void newsKeepsItsTitleAfterLoading() throws Exception {
        newMember();
        DynamicListActivity news = open("1401");
        waitForRows(list(news), 10);
        // The title must stay 最新动态 after the rows arrive, and the first item is the newest news
        // headline.
        assertEquals("最新动态", text(news, R.id.common_title));
        assertEquals("园区新增两家上市企业", ((DynamicInfo) rows(list(news)).getItem(0)).getTitle());

        type(news, R.id.search_edit, "无此新闻");
        news.findViewById(R.id.serach_submit).performClick();
        // A search with no match ends with 无数据 in the loading title and shows the empty layout.
        waitFor(() -> "无数据".equals(text(news, R.id.loading_title)));
        assertEquals(View.VISIBLE, news.findViewById(R.id.empty_layout).getVisibility());
        type(news, R.id.search_edit, ""); // the news list is back
        // Clearing the box hides the empty layout at once, without a wait.
        assertEquals(View.GONE, news.findViewById(R.id.empty_layout).getVisibility());
    }
}
