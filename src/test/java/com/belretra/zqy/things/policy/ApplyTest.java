/*
 * Exercises applying for a service through the screens: a finance product is opened from the hub,
 * the apply form is filled and submitted, and the user's tracking list on the server is then
 * searched for the application. Each test logs in a new user, so that list starts empty, and the
 * form's remark carries a random UUID, so tracked finds only this test's entry. A push test enters
 * the same form from a policy page opened by a push message and expects the application under a
 * different type.
 */
package com.belretra.zqy.things.policy;

import static com.belretra.zqy.things.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.fragment.FinanceServiceListFragment;
import com.belretra.zqy.things.model.AcceptedInfo;
import com.belretra.zqy.things.net.manager.AcceptedManager;
import com.belretra.zqy.things.receiver.GeTuiPushReceiver;
import com.belretra.zqy.things.ui.ApplySuccessActivity;
import com.belretra.zqy.things.ui.CommonDetailActivity;
import com.belretra.zqy.things.ui.FinanceServiceApplyActivity;
import com.belretra.zqy.things.ui.FinanceServiceTabActivity;

import cn.doright.xiac.R;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Applying for a service from a detail page (J24): the form, the success screen, application tracking. */
@RunWith(RobolectricTestRunner.class)
public class ApplyTest {

    /**
     * JUnit builds a new instance for each test method, so every test has its own remark.
     */
    private final String remark = "备注" + UUID.randomUUID();

    /** A new account on the server (its own, empty application list), logged in. */
    @Before
    public void login() throws Exception {
        newUser(newPhone(), "赵六", "测试科技有限公司");
    }

    @After
    public void logout() {
        Constants.userInfo = null;
    }

    @Test
    public void financeApplicationFromAProductPageIsSentAndTracked() throws Exception {
        baseData();
        FinanceServiceApplyActivity form = financeForm();
        // The new account's company name is filled into the form.
        assertEquals("测试科技有限公司", text(form, R.id.finance_comame));
        pick(form, R.id.ly_epurpose, "流动资金");
        pick(form, R.id.ly_many, "50-200万");
        pick(form, R.id.ly_time, "1年");
        submit(form);

        Activity success = start(next(form));
        assertEquals(ApplySuccessActivity.class, success.getClass());
        assertEquals("办理详情", text(success, R.id.title));
        // A successful submit also finishes the form.
        assertTrue(form.isFinishing());
        // Finance applications are tracked under "02", while the pushed policy one is found under
        // "01".
        AcceptedInfo tracked = tracked("02");
        assertEquals("过桥资金", tracked.getTitle());
        // The picked labels are expected to come back as codes: 流动资金 as yt01, 50-200万 as je02 and
        // 1年 as qx02, with type 1.
        assertEquals("yt01 je02 qx02 1", tracked.getDkyt() + " " + tracked.getDkje() + " " + tracked.getDkqx() + " " + tracked.getType());
    }

    @Test
    public void financeApplicationWithoutAmountShowsTheMessageAndSendsNothing() throws Exception {
        baseData();
        FinanceServiceApplyActivity form = financeForm();
        pick(form, R.id.ly_epurpose, "流动资金");
        pick(form, R.id.ly_time, "1年");
        submit(form);
        // Without an amount the form shows a toast, opens nothing, and no application reaches the
        // server.
        assertEquals("贷款金额不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertNull(tracked("02"));
    }

    @Test
    public void aPushedPolicyOpensItsPageAndItsApplicationIsTrackedAsAPolicyOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle push = new Bundle();
        push.putInt("action", 10001);
        push.putByteArray("payload", "{\"m\":\"3\",\"id\":\"121\",\"p\":\"0571-88000001\",\"f\":\"1\"}".getBytes(StandardCharsets.UTF_8));
        // The receiver is called directly with the action and the payload bytes in a Bundle.
        new GeTuiPushReceiver().onReceive(app, new Intent().putExtras(push));
        // The receiver's launch is read from the application's shadow; the main screen then opens
        // the detail itself.
        Activity main = start(shadowOf(app).getNextStartedActivity());

        CommonDetailActivity detail = start(next(main));
        assertEquals("政策详情", text(detail, R.id.title));
        detail.findViewById(R.id.detail_apply).performClick();
        FinanceServiceApplyActivity form = start(next(detail));
        // Here the form is submitted with no picks at all and still goes through.
        submit(form);
        assertEquals(ApplySuccessActivity.class.getName(), next(form).getComponent().getClassName());
        assertNotNull(tracked("01"));
    }

    /** The newest product's page, its apply button, the form it opens. */
    private static FinanceServiceApplyActivity financeForm() {
        FinanceServiceTabActivity hub = start(FinanceServiceTabActivity.class);
        // The products come from the FinanceServiceListFragment tab of the hub.
        ListView products = list(tab(hub, FinanceServiceListFragment.class));
        waitForRows(products, 10);
        tapRow(products, 0);
        CommonDetailActivity detail = start(next(hub));
        detail.findViewById(R.id.detail_apply).performClick();
        return start(next(detail));
    }

    private void submit(FinanceServiceApplyActivity form) {
        ((TextView) form.findViewById(R.id.remak)).setText(remark);
        form.findViewById(R.id.finance_service_tran_submit).performClick();
    }

    /** This test's application in the user's tracking list of that type, or null. */
    private AcceptedInfo tracked(String fenlei) throws Exception {
        // Only the first 50 applications of that type are searched, matching on the remark.
        for (AcceptedInfo info : new AcceptedManager().queryAcceptedList(1, 50, "", fenlei).getList()) {
            if (remark.equals(info.getRemark())) return info;
        }
        return null;
    }
}
