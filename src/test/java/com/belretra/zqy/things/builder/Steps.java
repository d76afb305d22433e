package com.belretra.zqy.things.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.model.UserInfo;
import com.belretra.zqy.things.net.manager.UserManager;
import com.belretra.zqy.things.service.BaseDataService;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Steps the area D tests share: a new member, screens, the server's replies, rows, dialogs and toasts. */
class Steps {
    /** Registers and logs in a member no other run has used. */
    static UserInfo newMember() throws Exception {
        UserInfo info = new UserInfo();
        info.setCode("137" + String.format("%08d", Math.abs(UUID.randomUUID().getLeastSignificantBits() % 100000000)));
        info.setPassword("123456");
        info.setName("测试员");
        info.setCompanyName("测试科技有限公司");
        assertTrue(new UserManager().resister(info).isSuccess());
        info.setMobiletype("1");
        info.setClientId("");
        Constants.userInfo = new UserManager().login(info).getUserInfo();
        return Constants.userInfo;
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); // the screens' delayed posts come due too
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    static Intent next(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static void toast(String text) {
        try {
            waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(FragmentActivity hub, Class<T> type) {
        Fragment[] found = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : hub.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) found[0] = f;
            return found[0] != null && found[0].getView() != null;
        });
        return (T) found[0];
    }

    static Adapter rows(ListView list) {
        Adapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    static void waitForRows(ListView list, int count) {
        waitFor(() -> rows(list).getCount() == count);
    }

    static void tapRow(ListView list, int index) {
        list.performItemClick(null, list.getHeaderViewsCount() + index, 0);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Confirms the "提交后不可修改" dialog the forms show. */
    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The user's pull on a pull-to-refresh list: up for the next page, or the one-way list's pull for older items. */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    static void pull(PullToRefreshBase view) throws Exception {
        Field two = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        Field one = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        two.setAccessible(true);
        one.setAccessible(true);
        if (two.get(view) != null) ((PullToRefreshBase.OnRefreshListener2) two.get(view)).onPullUpToRefresh(view);
        else ((PullToRefreshBase.OnRefreshListener) one.get(view)).onRefresh(view);
    }

    /** The pickers' base data, as the app gets it: BaseDataService downloads it into the local database. */
    static void baseData() {
        BaseDataService service = Robolectric.buildService(BaseDataService.class).create().get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }
}
