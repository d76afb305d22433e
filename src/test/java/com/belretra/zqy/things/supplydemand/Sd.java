package com.belretra.zqy.things.supplydemand;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.model.SupplyDemand;
import com.belretra.zqy.things.model.UserInfo;
import com.belretra.zqy.things.net.manager.UserManager;
import com.belretra.zqy.things.service.BaseDataService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.doright.xiac.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

/** Steps the supply and demand tests share: start screens, wait for the server, read and tap list rows. */
class Sd {
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> controller(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static <T extends Activity> T start(Intent intent) {
        return Sd.<T>controller(intent).get();
    }

    /** Idles the main looper until done holds (the AsyncTasks talk to the server). */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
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

    /** The screen the activity started for a result (taken off both of its started lists). */
    static IntentForResult forResult(Activity activity) {
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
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

    static PullToRefreshListView pull(Fragment tab) {
        return (PullToRefreshListView) tab.getView().findViewById(R.id.lv_lists);
    }

    static ListView list(Fragment tab) {
        return pull(tab).getRefreshableView();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static Adapter rows(ListView list) {
        Adapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The titles of the list's rows, once it holds at least one. */
    static List<String> titles(ListView list) {
        waitFor(() -> rows(list).getCount() > 0);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < rows(list).getCount(); i++) titles.add(((SupplyDemand) rows(list).getItem(i)).getTitle());
        return titles;
    }

    static void tapRow(ListView list, int index) {
        list.performItemClick(null, list.getHeaderViewsCount() + index, 0);
    }

    /** The user's pull: down (page 1) or up (the next page). */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    static void pull(PullToRefreshBase view, boolean up) {
        try {
            Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            field.setAccessible(true);
            PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) field.get(view);
            assertNotNull("the list has no pull listener", listener);
            if (up) listener.onPullUpToRefresh(view);
            else listener.onPullDownToRefresh(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The category names, as the app gets them: BaseDataService downloads them into the local database. */
    static void baseData() {
        BaseDataService service = Robolectric.buildService(BaseDataService.class).create().get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    /** A new member with a completed profile (type "3"), logged in. */
    static UserInfo member() throws Exception {
        UserInfo info = new UserInfo();
        info.setCode("137" + String.format("%08d", Math.abs(UUID.randomUUID().getLeastSignificantBits() % 100000000)));
        info.setPassword("123456");
        info.setName("测试");
        info.setCompanyName(unique("测试公司"));
        info.setPost("zw01");
        info.setAddress("园区大道1号");
        info.setEmail("t@example.com");
        info.setIsbackbone("0");
        info.setIskeypoint("0");
        info.setKeypoints("");
        UserManager users = new UserManager();
        assertTrue(users.resister(info).isSuccess());
        assertTrue(users.verifydata(info).isSuccess());
        info.setMobiletype("1");
        info.setClientId("");
        Constants.userInfo = users.login(info).getUserInfo();
        return Constants.userInfo;
    }
}
