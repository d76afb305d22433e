package com.belretra.zqy.things.policy;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belretra.zqy.things.model.AssistantInfo;
import com.belretra.zqy.things.model.ClassifyInfo;
import com.belretra.zqy.things.model.FinancingInfo;
import com.belretra.zqy.things.model.PolicieInfo;
import com.belretra.zqy.things.service.BaseDataService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.doright.xiac.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Steps the area C tests share: start screens, wait for the server, read and tap list rows. */
class Screens {
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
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

    /** The next screen the activity started, waiting for it. */
    static Intent next(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The hub's tab fragment of that class. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(FragmentActivity hub, Class<T> type) {
        Fragment[] found = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : hub.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) found[0] = f;
            return found[0] != null && found[0].getView() != null;
        });
        return (T) found[0];
    }

    /** A tab's list (the refreshable view inside its pull-to-refresh). */
    static ListView list(Fragment tab) {
        return ((PullToRefreshListView) tab.getView().findViewById(R.id.lv_lists)).getRefreshableView();
    }

    /** A list screen's list. */
    static ListView list(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.lv_data)).getRefreshableView();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The data rows of a list or grid, headers and footers left out. */
    static Adapter rows(AbsListView list) {
        Adapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The titles (names of categories) of the rows. */
    static List<String> titles(AbsListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < rows(list).getCount(); i++) {
            Object row = rows(list).getItem(i);
            titles.add(row instanceof PolicieInfo ? ((PolicieInfo) row).getTitle() : row instanceof FinancingInfo ? ((FinancingInfo) row).getTitle()
                    : row instanceof AssistantInfo ? ((AssistantInfo) row).getTitle() : ((ClassifyInfo) row).getName());
        }
        return titles;
    }

    /** Waits until the list holds count data rows. */
    static void waitForRows(AbsListView list, int count) {
        waitFor(() -> rows(list).getCount() == count);
    }

    /** Taps the data row index, as a finger on it would. */
    static void tapRow(AbsListView list, int index) {
        int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        list.performItemClick(null, headers + index, 0);
    }

    /** The user's pull of a pull-to-refresh view: down (page 1) or up (the next page). */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    static void pull(PullToRefreshBase view, boolean up) {
        try {
            Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            field.setAccessible(true);
            PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) field.get(view);
            assertNotNull(listener);
            if (up) listener.onPullUpToRefresh(view);
            else listener.onPullDownToRefresh(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The pickers' base data, as the app gets it: BaseDataService downloads it into the local database. */
    static void baseData() {
        BaseDataService service = Robolectric.buildService(BaseDataService.class).create().get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    /** Opens the picker behind the row and picks name in it. */
    static void pick(Activity activity, int row, String name) {
        activity.findViewById(row).performClick();
        ListView items = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (name.equals(items.getItemAtPosition(i))) {
                items.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError(name + " is not offered");
    }
}
