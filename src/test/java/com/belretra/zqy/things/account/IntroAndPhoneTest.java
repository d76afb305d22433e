/*
 * Checks two screens against the backend. The first is the association introduction: its text is
 * loaded from the server, and each of its rows opens a WebViewActivity on a relative page path
 * that the web view prefixes with the portal base. The second is the contact-phone history:
 * numbers submitted one after another are kept per user, listed newest first, and can be picked
 * again. A malformed number is refused with a toast, and the screen stays open.
 */
package com.belretra.zqy.things.account;

import static com.belretra.zqy.things.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.model.UserInfo;
import com.belretra.zqy.things.ui.HistoryPhoneActivity;
import com.belretra.zqy.things.ui.Login_Introduce_Activity;
import com.belretra.zqy.things.ui.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The association introduction and its pages, and the contact-phone history (jobs 9, 11). */
@RunWith(RobolectricTestRunner.class)
public class IntroAndPhoneTest {

    @Test
    public void introductionComesFromTheServerAndItsRowsOpenThePages() {
        Login_Introduce_Activity intro = start(Login_Introduce_Activity.class, new Intent());
        TextView text = (TextView) intro.findViewById(R.id.introduce1);
        // The text arrives asynchronously from the server, so the test polls until the expected
        // sentence appears.
        waitFor(() -> text.getText().toString().contains("本协会由园区内企业自愿组成"));
        // rows and pages are parallel arrays: the row at index i must open the page named at index
        // i.
        int[] rows = { R.id.ruhuiliucheng, R.id.xiehuizhangcheng, R.id.xiehuijigou, R.id.lingdaoxinxi };
        String[] pages = { "xiehuiflow", "xiehuirule", "xiehuiorgan", "leaderinfo" };
        for (int i = 0; i < rows.length; i++) {
            click(intro, rows[i]);
            Intent page = next(intro);
            // The intent carries only the relative path, and the web view adds the host itself.
            assertEquals("/zhenwuzj/mobile/" + pages[i] + ".jsp", page.getStringExtra("url"));
            WebViewActivity web = start(WebViewActivity.class, page);
            assertEquals("http://portal.example/xc/zhenwuzj/mobile/" + pages[i] + ".jsp",
                    shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        }
    }

    /**
     * Submitting must close the screen. The caller gets back the result intent it set, which holds
     * the chosen number under "phone".
     */
    private static Intent submit(Activity screen) {
        click(screen, R.id.submit);
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getResultIntent();
    }

    @Test
    public void typedNumbersAreKeptAndCanBePickedAgain() {
        UserInfo user = new UserInfo();
        // A fresh user id for each run keeps numbers stored by earlier runs out of this user's
        // history, so exactly two entries are expected.
        user.setUserId("phone-history-" + newPhone());
        Constants.userInfo = user;
        HistoryPhoneActivity first = start(HistoryPhoneActivity.class, new Intent());
        type(first, R.id.contants_phone, "13700000001");
        assertEquals("13700000001", submit(first).getStringExtra("phone"));
        HistoryPhoneActivity second = start(HistoryPhoneActivity.class, new Intent());
        type(second, R.id.contants_phone, "13700000002");
        submit(second);

        HistoryPhoneActivity pick = start(HistoryPhoneActivity.class, new Intent());
        ListView list = (ListView) pick.findViewById(R.id.history_phone);
        // The two numbers submitted above, stored in reverse order of entry.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("13700000002", list.getAdapter().getItem(0)); // newest first
        // Position 1 is the older number, 13700000001. No row view is passed, only the position
        // and id.
        list.performItemClick(null, 1, 1);
        assertEquals("13700000001", submit(pick).getStringExtra("phone"));
    }

    @Test
    public void aMalformedNumberIsRefused() {
        // An empty UserInfo is enough here, because the number is refused before it is stored.
        Constants.userInfo = new UserInfo();
        HistoryPhoneActivity screen = start(HistoryPhoneActivity.class, new Intent());
        type(screen, R.id.contants_phone, "138-0000");
        click(screen, R.id.submit);
        assertEquals("输入的手机号码有误！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // A refused number keeps the screen open so it can be corrected.
        assertTrue(!screen.isFinishing());
    }
}
