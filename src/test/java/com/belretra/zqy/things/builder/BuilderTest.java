/*
 * Robolectric tests of the business builder hub and of application tracking. They cover the
 * advisory and project tabs, the paged bulletin list, the application form and its submit, and the
 * tracking list with search and paging. The Screens helpers wait for rows, pull lists, and hold
 * background tasks until they are released, so a test can act while a load is still pending. Tests
 * that make a request fail on purpose also install the Network shadow through @Config. In these
 * data a first load shows ten rows and one pull-up adds the remaining two, so row counts of 10 and
 * then 12 show that no page was skipped or lost.
 */
package com.belretra.zqy.things.builder;

import static com.belretra.zqy.things.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.fragment.BusinessAdvisoryFragment;
import com.belretra.zqy.things.fragment.BusinessProjectListFragment;
import com.belretra.zqy.things.model.AcceptedInfo;
import com.belretra.zqy.things.model.BusinessBulletin;
import com.belretra.zqy.things.model.BusinessPoject;
import com.belretra.zqy.things.model.SlideInfo;
import com.belretra.zqy.things.net.manager.AcceptedManager;
import com.belretra.zqy.things.net.model.NetListResponse;
import com.belretra.zqy.things.ui.*;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The business builder (J25) and application tracking (J27). */
@RunWith(RobolectricTestRunner.class)
public class BuilderTest {

    @Test
    public void advisoryTabShowsSlidesSpecialsAndBulletinsAndMoreOpensTheBulletinList() throws Exception {
        newMember();
        BusinessBuilderTabActivity hub = start(BusinessBuilderTabActivity.class);
        View advisory = tab(hub, BusinessAdvisoryFragment.class).getView();
        ListView specials = (ListView) advisory.findViewById(R.id.business_special_list);
        ListView bulletins = (ListView) advisory.findViewById(R.id.business_bulletin_list);
        waitForRows(specials, 3);
        waitForRows(bulletins, 5);
        assertEquals("优秀创业项目展示", ((BusinessBulletin) bulletins.getAdapter().getItem(0)).getTitle());

        ViewGroup carousel = (ViewGroup) advisory.findViewById(R.id.slider_ll);
        // Slides are added after their reply, so the wait covers both the single container and its
        // four children.
        waitFor(() -> carousel.getChildCount() == 1 && ((ViewGroup) carousel.getChildAt(0)).getChildCount() == 4);
        ((ViewGroup) carousel.getChildAt(0)).getChildAt(1).performClick(); // 协会介绍: a web page
        Intent slide = next(hub);
        assertEquals(CommonDetailActivity.class.getName(), slide.getComponent().getClassName());
        assertEquals("1", slide.getStringExtra("isRemote"));
        assertEquals("协会介绍", ((SlideInfo) slide.getSerializableExtra("slide")).getTitle());

        tapRow(specials, 2); // a supply offer: its own detail screen
        Intent special = next(hub);
        assertEquals(SupplyDemandDetailActivity.class.getName(), special.getComponent().getClassName());
        assertEquals(1001, special.getIntExtra("pkid", 0));

        advisory.findViewById(R.id.business_bulletin_more).performClick();
        // start takes whatever activity class the intent names; the assignment fixes the type.
        BusinessBulletinActivity more = start(next(hub));
        PullToRefreshListView pull = (PullToRefreshListView) more.findViewById(R.id.lv_data);
        waitForRows(pull.getRefreshableView(), 10);
        pull(pull);
        waitForRows(pull.getRefreshableView(), 12);
        tapRow(pull.getRefreshableView(), 11);
        Intent detail = next(more);
        assertEquals("businessAdvisory", detail.getStringExtra("module"));
        assertEquals("创业快报：园区新增孵化器两家", ((BusinessBulletin) detail.getSerializableExtra("businessAdvisory")).getTitle());
    }

    @Test
    public void aPullDownWhileTheBulletinsFirstLoadRunsIsFinished() {
        List<Runnable> held = holdTasks(); // the first load waits until it is let run
        BusinessBulletinActivity bulletins = start(BusinessBulletinActivity.class);
        PullToRefreshListView pull = (PullToRefreshListView) bulletins.findViewById(R.id.lv_data);
        userPull(pull, false);
        assertFalse(pull.isRefreshing());
        release(held);
        waitForRows(pull.getRefreshableView(), 10);
    }

    @Test
    @Config(shadows = Network.class, instrumentedPackages = "com.belretra.zqy.things.net")
    public void aBulletinPullUpThatFailsAsksForTheSamePageAgain() {
        BusinessBulletinActivity bulletins = start(BusinessBulletinActivity.class);
        PullToRefreshListView pull = (PullToRefreshListView) bulletins.findViewById(R.id.lv_data);
        waitForRows(pull.getRefreshableView(), 10);
        // The next pull-up is made to fail; the one after it yields 12 rows, so the failed second
        // page was asked for again rather than a third.
        failingPull(pull, true);
        pull(pull, true);
        waitForRows(pull.getRefreshableView(), 12);
    }

    @Test
    public void anEmptyBulletinReplyAfterShownBulletinsEmptiesTheList() throws Exception {
        newMember();
        BusinessAdvisoryFragment advisory = tab(start(BusinessBuilderTabActivity.class), BusinessAdvisoryFragment.class);
        ListView bulletins = (ListView) advisory.getView().findViewById(R.id.business_bulletin_list);
        waitForRows(bulletins, 5);
        NetListResponse<BusinessBulletin> empty = new NetListResponse<BusinessBulletin>();
        empty.setSuccess(true);
        empty.setList(new ArrayList<BusinessBulletin>());
        Class<?> task = Class.forName(BusinessAdvisoryFragment.class.getName() + "$BusinessBulletinAsyncTask");
        Constructor<?> reply = task.getDeclaredConstructor(BusinessAdvisoryFragment.class);
        Method arrives = task.getDeclaredMethod("onPostExecute", NetListResponse.class);
        reply.setAccessible(true);
        arrives.setAccessible(true);
        arrives.invoke(reply.newInstance(advisory), empty);
        assertEquals(0, bulletins.getCount()); // the list view is told: it holds no stale rows to ask the adapter for
    }

    @Test
    @Config(shadows = Network.class, instrumentedPackages = "com.belretra.zqy.things.net")
    public void projectPagesThatDidNotComeAreAskedForAgain() throws Exception {
        newMember();
        List<Runnable> held = holdTasks();
        ActivityController<BusinessBuilderTabActivity> hub = Robolectric.buildActivity(BusinessBuilderTabActivity.class).setup();
        BusinessProjectListFragment projects = tab(hub.get(), BusinessProjectListFragment.class);
        PullToRefreshListView pull = pull(projects);
        userPull(pull, true); // while the first page is on its way
        assertFalse(pull.isRefreshing());
        release(held);
        waitForRows(list(projects), 10);
        TextView status = (TextView) projects.getView().findViewById(R.id.loading_title);
        failing(() -> {
            pull(pull, true);
            waitFor(() -> "数据获取失败".equals(status.getText().toString()));
        });
        held = holdTasks();
        userPull(pull, true); // then the screen is left before the page comes
        // Pausing the hub must end the refresh that is still waiting for its page.
        hub.pause();
        assertFalse(pull.isRefreshing());
        hub.resume();
        release(held);
        pull(pull, true);
        waitForRows(list(projects), 12);
    }

    @Test
    public void projectApplicationFromThePlusIsSentAndShowsInApplicationTracking() throws Exception {
        newMember();
        BusinessBuilderTabActivity hub = start(BusinessBuilderTabActivity.class);
        ListView projects = list(tab(hub, BusinessProjectListFragment.class));
        waitForRows(projects, 10);
        tapRow(projects, 0);
        assertEquals("智慧停车系统", ((BusinessPoject) next(hub).getSerializableExtra("businessProject")).getTitle());

        View plus = hub.findViewById(R.id.my_action_btn);
        assertEquals(View.VISIBLE, plus.getVisibility());
        assertTrue(plus.getWidth() > 0 && plus.getHeight() > 0);
        plus.performClick();
        BusinessBuilderApplyActivity form = start(next(hub));
        assertEquals("测试科技有限公司", text(form, R.id.company_name));
        type(form, R.id.beizhu, "智能仓储项目寻求孵化");
        form.findViewById(R.id.submit).performClick();
        confirm();
        toast("提交成功！");
        assertEquals(ApplySuccessActivity.class.getName(), next(form).getComponent().getClassName());

        ApplyCheckActivity tracking = start(ApplyCheckActivity.class);
        ListView list = ((PullToRefreshListView) tracking.findViewById(R.id.dynamic_list_view)).getRefreshableView();
        waitForRows(list, 1);
        // getView(0, null, list) asks the adapter to build row 0 afresh instead of reading a row
        // the list already laid out.
        View row = rows(list).getView(0, null, list);
        assertEquals("创业项目申请", ((TextView) row.findViewById(R.id.accepted_title)).getText().toString());
        assertEquals("正在沟通", ((TextView) row.findViewById(R.id.accepted_state)).getText().toString());
    }

    @Test
    public void applicationIsSentOnceWhileItsSubmitRuns() throws Exception {
        newMember();
        BusinessBuilderApplyActivity form = start(BusinessBuilderApplyActivity.class);
        type(form, R.id.beizhu, "智能仓储项目寻求孵化");
        List<Runnable> held = holdTasks();
        form.findViewById(R.id.submit).performClick();
        confirm();
        ShadowLooper.idleMainLooper();
        assertFalse(form.findViewById(R.id.submit).isEnabled()); // no second tap while it is sent
        release(held);
        toast("提交成功！");
    }

    @Test
    public void applicationFormChecksItsFieldsAndKeepsItsTitleWhenTheServerRefuses() throws Exception {
        newMember();
        BusinessBuilderApplyActivity form = start(BusinessBuilderApplyActivity.class);
        type(form, R.id.phone, "1380000");
        form.findViewById(R.id.submit).performClick();
        assertEquals("输入的手机号码有误！", ((TextView) form.findViewById(R.id.phone)).getError().toString());
        type(form, R.id.name, "");
        form.findViewById(R.id.submit).performClick();
        assertEquals("姓名不能为空！", ((TextView) form.findViewById(R.id.name)).getError().toString());

        type(form, R.id.name, "测试员");
        type(form, R.id.phone, "13800000009");
        // The logged-in user newMember stored in Constants is changed in place.
        com.belretra.zqy.things.Constants.userInfo.setUserId("0"); // the server knows no such member
        form.findViewById(R.id.submit).performClick();
        confirm();
        toast("请先登录");
        assertEquals("办理申请", text(form, R.id.title));
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void trackingSearchesAndShowsLoanFieldsOnlyForFinanceApplications() throws Exception {
        newMember();
        for (String fenlei : new String[] { "02", "70" }) {
            AcceptedInfo info = new AcceptedInfo();
            info.setTitle("02".equals(fenlei) ? "科创贷" : "创业项目申请");
            info.setDkje("je02");
            info.setDkqx("qx02");
            info.setDkyt("yt01");
            assertTrue(new AcceptedManager().acceptedSave(info, fenlei).isSuccess());
        }
        ApplyCheckActivity tracking = start(ApplyCheckActivity.class);
        ListView list = ((PullToRefreshListView) tracking.findViewById(R.id.dynamic_list_view)).getRefreshableView();
        waitForRows(list, 2);
        // Position 1 with id 0 is the search header, so no screen may open.
        list.performItemClick(null, 1, 0); // the search header: nothing opens
        assertNull(shadowOf(tracking).getNextStartedActivity());

        type(tracking, R.id.search_edit, "科创");
        tracking.findViewById(R.id.serach_submit).performClick();
        waitForRows(list, 1);
        tapRow(list, 0);
        ApplyCheckDetailActivity loan = start(next(tracking));
        assertEquals("科创贷", text(loan, R.id.apply_content));
        assertEquals(View.VISIBLE, loan.findViewById(R.id.ly_finace).getVisibility());
        assertEquals("je02", text(loan, R.id.apply_je));
        assertEquals("正在沟通", text(loan, R.id.apply_state));

        type(tracking, R.id.search_edit, "");
        // Clearing the search text brings back both rows, newest first, so row 0 is the project
        // application.
        waitForRows(list, 2);
        tapRow(list, 0);
        ApplyCheckDetailActivity project = start(next(tracking));
        assertEquals("创业项目申请", text(project, R.id.apply_content));
        assertEquals(View.GONE, project.findViewById(R.id.ly_finace).getVisibility());
    }

    /** A new member with 12 applications, 申请0 … 申请11 (the newest first). */
    private static void twelveApplications() throws Exception {
        newMember();
        for (int i = 0; i < 12; i++) {
            AcceptedInfo info = new AcceptedInfo();
            info.setTitle("申请" + i);
            assertTrue(new AcceptedManager().acceptedSave(info, "70").isSuccess());
        }
    }

    @Test
    public void trackingPullWhileTheListLoadsIsDroppedWithoutSkippingAPage() throws Exception {
        twelveApplications();
        List<Runnable> held = holdTasks();
        PullToRefreshListView pull = (PullToRefreshListView) start(ApplyCheckActivity.class).findViewById(R.id.dynamic_list_view);
        ListView list = pull.getRefreshableView();
        pull.setRefreshing(false); // the user pulls up while the first page loads
        pull(pull, true);
        release(held);
        waitForRows(list, 10);
        assertFalse(pull.isRefreshing());
        pull(pull, true);
        waitForRows(list, 12);
    }

    @Test
    public void trackingSearchTypedOnlyCancelledAndRepeated() throws Exception {
        twelveApplications();
        ApplyCheckActivity tracking = start(ApplyCheckActivity.class);
        PullToRefreshListView pull = (PullToRefreshListView) tracking.findViewById(R.id.dynamic_list_view);
        ListView list = pull.getRefreshableView();
        waitForRows(list, 10);
        pull(pull, true);
        waitForRows(list, 12);
        type(tracking, R.id.search_edit, "申请1"); // typed, not searched: the rows shown stay the main list's
        tapRow(list, 0);
        assertEquals("申请11", next(tracking).getStringExtra("title"));

        tracking.findViewById(R.id.serach_submit).performClick();
        waitForRows(list, 3);
        tracking.findViewById(R.id.serach_submit).performClick(); // 取消: the main list from its first page
        waitForRows(list, 10);
        type(tracking, R.id.search_edit, "申请1");
        tracking.findViewById(R.id.serach_submit).performClick();
        waitForRows(list, 3);
    }

    @Test
    public void trackingSearchOrItsClearingWhileALoadRunsShowsItsOwnRows() throws Exception {
        twelveApplications();
        List<Runnable> held = holdTasks();
        ApplyCheckActivity tracking = start(ApplyCheckActivity.class);
        ListView list = ((PullToRefreshListView) tracking.findViewById(R.id.dynamic_list_view)).getRefreshableView();
        release(held); // the first page is on its way when 申请1 is searched
        type(tracking, R.id.search_edit, "申请1");
        tracking.findViewById(R.id.serach_submit).performClick();
        waitForRows(list, 3);
        tracking.findViewById(R.id.serach_submit).performClick(); // 取消
        waitForRows(list, 10);

        held = holdTasks();
        type(tracking, R.id.search_edit, "申请1");
        tracking.findViewById(R.id.serach_submit).performClick();
        release(held);
        type(tracking, R.id.search_edit, ""); // by hand, while the search's reply is on its way
        ShadowLooper.idleMainLooper();
        assertEquals(10, rows(list).getCount());
        assertEquals("申请11", ((AcceptedInfo) rows(list).getItem(0)).getTitle());
    }

    @Test
    public void detailNamesEachApplicationState() throws Exception {
        newMember();
        String[] names = { "正在沟通", "订单关闭", "成功受理" };
        for (int state = 0; state < 3; state++) {
            Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ApplyCheckDetailActivity.class)
                    .putExtra("state", String.valueOf(state)).putExtra("tip", "0");
            assertEquals(names[state], text(start(intent), R.id.apply_state));
        }
    }

    @Test
    public void aReusedProjectRowKeepsNoTextOfTheProjectBefore() throws Exception {
        newMember();
        ListView projects = list(tab(start(BusinessBuilderTabActivity.class), BusinessProjectListFragment.class));
        waitForRows(projects, 10);
        View row = rebound(projects, (BusinessPoject p) -> { p.setTitle(""); p.setBrief(""); p.setState(""); p.setColnum("9"); p.setKeypointer(""); });
        assertEquals(Arrays.asList("", "", "", "", ""), texts(row, R.id.business_project_item_title, R.id.business_project_item_content,
                R.id.business_bulletin_item_status, R.id.business_bulletin_item_number, R.id.business_bulletin_item_lightspot));
    }
}
