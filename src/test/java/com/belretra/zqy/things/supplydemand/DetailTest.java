/*
 * Checks the supply and demand detail screen, reached from a searched list row and from two push
 * payloads, one of which the test calls a slide. The list path also covers leaving a message.
 * Logged out, sending opens login; with an empty field it shows a toast; with text, the new
 * message appears and the field is cleared. shown starts a detail screen and waits for its loaded
 * title, and lastMessage reads the newest message for the waits.
 */
package com.belretra.zqy.things.supplydemand;

import static com.belretra.zqy.things.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.fragment.SupplyListFragment;
import com.belretra.zqy.things.receiver.GeTuiPushReceiver;
import com.belretra.zqy.things.ui.LoginActivity;
import com.belretra.zqy.things.ui.MainActivity;
import com.belretra.zqy.things.ui.SupplyDemandDetailActivity;
import com.belretra.zqy.things.ui.SupplyDemandTabActivity;

import cn.doright.xiac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J16: one entry, opened from a list, a push or a slide, and the messages left on it. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    private static SupplyDemandDetailActivity shown(Intent intent, String title) {
        SupplyDemandDetailActivity detail = start(intent);
        waitFor(() -> title.equals(text(detail, R.id.sude_detail_title)));
        return detail;
    }

    /**
     * Returns an empty string when there are no messages, otherwise the content of the first
     * child, which is where a new message is expected to show.
     */
    private static String lastMessage(SupplyDemandDetailActivity detail) {
        LinearLayout messages = (LinearLayout) detail.findViewById(R.id.sude_detail_messages);
        return messages.getChildCount() == 0 ? ""
                : ((TextView) messages.getChildAt(0).findViewById(R.id.supply_demand_my_content)).getText().toString();
    }

    @Test
    public void entryFromTheListTakesAMessageOnceLoggedIn() throws Exception {
        // With Constants.userInfo cleared the user is logged out, so the first send below goes to
        // login until member is called.
        Constants.userInfo = null;
        SupplyDemandTabActivity hub = start(new Intent(RuntimeEnvironment.getApplication(), SupplyDemandTabActivity.class));
        ListView list = list(tab(hub, SupplyListFragment.class));
        shownTitles(list);
        EditText search = (EditText) list.findViewById(R.id.search_edit);
        search.setText("数控机床加工服务");
        // The search runs on the keyboard's search action rather than on a button.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(list).getCount() == 1);
        tapRow(list, 0);
        Intent opened = next(hub);
        // The list row passes type 1, and that detail is titled 供应详情.
        assertEquals("1", opened.getStringExtra("type"));
        SupplyDemandDetailActivity detail = shown(opened, "数控机床加工服务");
        assertEquals("供应详情", text(detail, R.id.title));
        assertEquals("五轴加工中心，精度0.01mm。", text(detail, R.id.sude_detail_content));
        assertEquals("发布单位：华创机械制造有限公司", text(detail, R.id.sude_detail_company));
        assertTrue(((LinearLayout) detail.findViewById(R.id.sude_detail_others)).getChildCount() > 0);

        EditText message = (EditText) detail.findViewById(R.id.sude_message_edit);
        detail.findViewById(R.id.sude_message_send).performClick();
        assertEquals(LoginActivity.class.getName(), next(detail).getComponent().getClassName());
        member();
        detail.findViewById(R.id.sude_message_send).performClick();
        assertEquals("留言内容不能为空！", ShadowToast.getTextOfLatestToast());
        String text = unique("请问交期多久？");
        message.setText(text);
        detail.findViewById(R.id.sude_message_send).performClick();
        // Waits until the sent text shows as the first message, then checks that the field was
        // emptied.
        waitFor(() -> text.equals(lastMessage(detail)));
        assertEquals("留言成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("", message.getText().toString());
    }

    /**
     * Hands the payload to GeTuiPushReceiver directly, as UTF-8 bytes under action 10001.
     */
    private static void push(String payload) throws Exception {
        Bundle b = new Bundle();
        b.putInt("action", 10001);
        b.putByteArray("payload", payload.getBytes("UTF-8"));
        new GeTuiPushReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtras(b));
    }

    @Test
    public void pushAndSlideOpenTheirEntry() throws Exception {
        member();
        MainActivity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The payload with m 6 opens its entry under the title 供需详情. The one with m 8 opens an
        // entry with type 0.
        push("{\"m\":\"6\",\"id\":\"1001\"}");
        assertEquals("供需详情", text(shown(next(main), "工业传感器批量供应"), R.id.title));
        push("{\"m\":\"8\",\"id\":\"1021\",\"ft\":\"2\",\"fe\":\"8888\"}");
        Intent slide = next(main);
        assertEquals("0", slide.getStringExtra("type"));
        shown(slide, "求购芯片测试设备");
    }
}
