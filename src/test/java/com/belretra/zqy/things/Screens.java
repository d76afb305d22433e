/*
 * Static steps for Robolectric tests that drive the app's screens against its live server. Most
 * waits go through waitFor, which idles the main looper until a condition holds; next, toast, tab,
 * shownTitles, waitForRows, baseData and failingPull are built on it. The list helpers count data
 * rows only: rows strips the header wrapper and tapRow adds the header count back. The member
 * helpers register and log in through UserManager and leave the user in Constants.userInfo. The
 * Network shadow and holdTasks change how requests and AsyncTasks run, and failing and release set
 * them back.
 */
package com.belretra.zqy.things;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belretra.zqy.things.model.AssistantInfo;
import com.belretra.zqy.things.model.ClassifyInfo;
import com.belretra.zqy.things.model.FinancingInfo;
import com.belretra.zqy.things.model.PolicieInfo;
import com.belretra.zqy.things.model.SupplyDemand;
import com.belretra.zqy.things.model.UserInfo;
import com.belretra.zqy.things.net.HTTPUtil;
import com.belretra.zqy.things.net.manager.UserManager;
import com.belretra.zqy.things.service.BaseDataService;
import com.belretra.zqy.things.utils.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.doright.xiac.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.apache.http.client.methods.HttpUriRequest;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;
import org.robolectric.util.reflector.Static;

/** Steps the tests share: start screens, wait for the server, read and tap list rows, dialogs and toasts, new members. */
public class Screens {
    /** The screen the intent names, started as Android would start it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> controller(Intent intent) {
        try {
            // The class is loaded by the name in the intent's component, so the intent must be
            // explicit. setup() takes the activity through create, start and resume as the system
            // would.
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        } catch (ClassNotFoundException e) {
            // Wrapping in AssertionError fails the test without forcing a checked exception on
            // every caller.
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T start(Intent intent) {
        return Screens.<T>controller(intent).get();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    /**
     * Idles the main looper until done holds (the AsyncTasks and threads talk to the server), for up to 10 s.
     * A message that a thread posts is run at once, as a device's main thread would: android-async-http 1.4.4
     * holds its response handler only weakly until then, so a late run may find it collected.
     */
    public static void waitFor(BooleanSupplier done) {
        // The deadline uses nanoTime, which does not jump when the wall clock changes.
        for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; ) {
            // Runs every message due now and then checks, so a condition that already holds costs
            // a single idle.
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return;
            // Blocks for up to 50 ms waiting for a message from another thread, instead of
            // spinning.
            Shadow.<ShadowPausedLooper>extract(Looper.getMainLooper()).poll(50);
        }
        throw new AssertionError("timed out");
    }

    /** The next screen the activity started, waiting for it. */
    public static Intent next(Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so successive calls return
        // successive screens. The one-slot array lets the lambda hand the intent out.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the toast text; fails with the last toast shown. */
    public static void toast(String text) {
        try {
            waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            // Reached only on timeout: the assertion fails showing the expected text and the
            // latest toast, or null if none was shown.
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }

    /** The hub's tab fragment of that class. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T tab(FragmentActivity hub, Class<T> type) {
        Fragment[] found = new Fragment[1];
        waitFor(() -> {
            // The last matching fragment wins. The wait also needs the fragment's view, which pull
            // and list read.
            for (Fragment f : hub.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) found[0] = f;
            return found[0] != null && found[0].getView() != null;
        });
        return (T) found[0];
    }

    /** A tab's pull-to-refresh list. */
    public static PullToRefreshListView pull(Fragment tab) {
        // Tabs use the id lv_lists, while list screens use lv_data.
        return (PullToRefreshListView) tab.getView().findViewById(R.id.lv_lists);
    }

    /** A tab's list (the refreshable view inside its pull-to-refresh). */
    public static ListView list(Fragment tab) {
        return pull(tab).getRefreshableView();
    }

    /** A list screen's list. */
    public static ListView list(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.lv_data)).getRefreshableView();
    }

    /** The data rows of a list or grid, headers and footers left out. */
    public static Adapter rows(AbsListView list) {
        Adapter adapter = list.getAdapter();
        // A ListView with headers or footers wraps its adapter. Unwrapping keeps counts and
        // indices to data rows.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The titles (names of categories) of the rows. */
    public static List<String> titles(AbsListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < rows(list).getCount(); i++) {
            Object row = rows(list).getItem(i);
            // Any row not of the four listed types is cast to ClassifyInfo, so any other type
            // throws ClassCastException.
            titles.add(row instanceof SupplyDemand ? ((SupplyDemand) row).getTitle() : row instanceof PolicieInfo ? ((PolicieInfo) row).getTitle()
                    : row instanceof FinancingInfo ? ((FinancingInfo) row).getTitle()
                    : row instanceof AssistantInfo ? ((AssistantInfo) row).getTitle() : ((ClassifyInfo) row).getName());
        }
        return titles;
    }

    /** The titles of the list's rows, once it holds at least one. */
    public static List<String> shownTitles(AbsListView list) {
        waitFor(() -> rows(list).getCount() > 0);
        return titles(list);
    }

    /** Waits until the list holds count data rows. */
    public static void waitForRows(AbsListView list, int count) {
        waitFor(() -> rows(list).getCount() == count);
    }

    /** Taps the data row index, as a finger on it would. */
    public static void tapRow(AbsListView list, int index) {
        // performItemClick counts headers in its positions, so they are added: with one header,
        // data row 0 is position 1. Grids have no headers.
        int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        list.performItemClick(null, headers + index, 0);
    }

    private static Object listener(PullToRefreshBase<?> view, String name) {
        try {
            // The field is looked up on PullToRefreshBase, where it is declared, so this works for
            // any subclass.
            Field field = PullToRefreshBase.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The user's pull of a pull-to-refresh view: down (page 1) or up (the next page). */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void pull(PullToRefreshBase view, boolean up) {
        // The listener is called directly, with no gesture and no change to the list's refreshing
        // state.
        PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) listener(view, "mOnRefreshListener2");
        assertNotNull("the list has no pull listener", listener);
        if (up) listener.onPullUpToRefresh(view);
        else listener.onPullDownToRefresh(view);
    }

    /** The user's pull up for the next page, or the one-way list's pull for older items. */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void pull(PullToRefreshBase view) {
        // The two-way listener is preferred. With neither listener set, the cast gives null and
        // the call throws NullPointerException.
        if (listener(view, "mOnRefreshListener2") != null) pull(view, true);
        else ((PullToRefreshBase.OnRefreshListener) listener(view, "mOnRefreshListener")).onRefresh(view);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Confirms the "提交后不可修改" dialog the forms show. */
    public static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the item index of the list dialog shown. */
    public static void pickInDialog(int index) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView().performItemClick(null, index, 0);
    }

    /** Opens the picker behind the row and picks name in it. */
    public static void pick(Activity activity, int row, String name) {
        activity.findViewById(row).performClick();
        // After the click, the picker is the latest dialog. Each adapter item is compared with
        // name using equals.
        ListView items = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (name.equals(items.getItemAtPosition(i))) {
                items.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError(name + " is not offered");
    }

    /** The pickers' base data, as the app gets it: BaseDataService downloads it into the local database. */
    public static void baseData() {
        // create() runs only the service's onCreate; the wait ends when the service stops itself.
        BaseDataService service = Robolectric.buildService(BaseDataService.class).create().get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    /** The picture the app shows for a path the server gave, as the server answers it: 200 and its bytes. */
    public static byte[] picture(String path) throws IOException {
        // A real request to the full address that StringUtil.getFullUrl builds; the path serves as
        // the failure message.
        HttpURLConnection connection = (HttpURLConnection) new URL(StringUtil.getFullUrl(path)).openConnection();
        assertEquals(path, 200, connection.getResponseCode());
        return connection.getInputStream().readAllBytes();
    }

    public static String unique(String prefix) {
        // Adds eight hex characters of a random UUID, for example prefix + "3f9a1c2e".
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    /** A phone number no other run has used. */
    public static String newPhone() {
        // The remainder lies between -99999999 and 99999999, so abs and zero padding give 8
        // digits. 42 becomes 13700000042, an 11-digit number that ValidateUtil.isMobile accepts.
        return "137" + String.format("%08d", Math.abs(UUID.randomUUID().getLeastSignificantBits() % 100000000));
    }

    /** Logs phone in with the password 123456, as the login screen does. */
    public static UserInfo logIn(String phone) throws Exception {
        UserInfo info = new UserInfo();
        info.setCode(phone);
        info.setPassword("123456");
        info.setMobiletype("1");
        info.setClientId("");
        // The logged-in user goes into the static Constants.userInfo, replacing any earlier one.
        Constants.userInfo = new UserManager().login(info).getUserInfo();
        return Constants.userInfo;
    }

    private static UserInfo register(String phone, String name, String company) throws Exception {
        UserInfo info = new UserInfo();
        info.setCode(phone);
        info.setPassword("123456");
        info.setName(name);
        info.setCompanyName(company);
        // Fails the test if the server refuses. The returned info is the one sent, not an answer
        // from the server.
        assertTrue(new UserManager().resister(info).isSuccess());
        return info;
    }

    /** Registers phone with name and company on the server and logs in, as the register screen does. */
    public static UserInfo newUser(String phone, String name, String company) throws Exception {
        register(phone, name, company);
        return logIn(phone);
    }

    public static UserInfo newUser(String phone) throws Exception {
        return newUser(phone, "测试", "测试公司");
    }

    /** Registers and logs in a member no other run has used. */
    public static UserInfo newMember() throws Exception {
        return newUser(newPhone(), "测试员", "测试科技有限公司");
    }

    /** A new member with a completed profile (type "3"), logged in. */
    public static UserInfo member() throws Exception {
        // The company name is made unique for each run.
        UserInfo info = register(newPhone(), "测试", unique("测试公司"));
        info.setPost("zw01");
        info.setAddress("园区大道1号");
        info.setEmail("t@example.com");
        info.setIsbackbone("0");
        info.setIskeypoint("0");
        info.setKeypoints("");
        // The completed profile is sent with verifydata before the login.
        assertTrue(new UserManager().verifydata(info).isSuccess());
        return logIn(info.getCode());
    }

    /** The row of data item 0, reused for item 1 as a scrolling list reuses it, once blank has emptied fields of item 1. */
    @SuppressWarnings("unchecked")
    public static <T> View rebound(AbsListView list, Consumer<T> blank) {
        // Needs at least two rows. Row 0 is built with no convertView, blank then changes item 1,
        // and getView(1, row) must overwrite every text left over from item 0.
        View row = rows(list).getView(0, null, list);
        blank.accept((T) rows(list).getItem(1));
        return rows(list).getView(1, row, list);
    }

    /** The texts of the row's views ids. */
    public static List<String> texts(View row, int... ids) {
        List<String> texts = new ArrayList<String>();
        for (int id : ids) texts.add(((TextView) row.findViewById(id)).getText().toString());
        return texts;
    }

    /** Pulls up and leaves the screen before the page comes: the pull ends; back on the screen, pulls up again. */
    public static void pullUpAndLeave(ActivityController<?> screen, PullToRefreshListView view) {
        userPull(view, true);
        screen.pause();
        // Pausing must end the refresh the pull started; this is checked before resuming and
        // pulling again.
        assertTrue("a pull cut short still ends", !view.isRefreshing());
        screen.resume();
        userPull(view, true);
    }

    /** The user's pull as the list sees it: the list shows its refreshing header while the pull listener runs. */
    @SuppressWarnings("rawtypes")
    public static void userPull(PullToRefreshBase view, boolean up) {
        // The list is put in its refreshing state first, so isRefreshing stays true until the
        // screen ends the refresh. A pull up goes through pull(view), so one-way lists work too.
        view.setRefreshing(false);
        if (up) pull(view);
        else pull(view, false);
    }

    /** The user's pull whose request fails (see failing), until the list finishes it. */
    @SuppressWarnings("rawtypes")
    public static void failingPull(PullToRefreshBase view, boolean up) {
        failing(() -> {
            userPull(view, up);
            // Waits for the list to leave its refreshing state while requests are still failing.
            waitFor(() -> !view.isRefreshing());
        });
    }

    /** Counts the changes the list's rows tell of from now on: a finished load tells at least one. */
    public static int[] changes(AbsListView list) {
        // A one-slot array lets the observer count. The observer stays registered on the adapter
        // for the rest of the test.
        int[] changes = { 0 };
        rows(list).registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        return changes;
    }

    /** The AsyncTasks the app starts from now on wait in the returned list, still running, until released. */
    public static List<Runnable> holdTasks() {
        List<Runnable> held = new ArrayList<Runnable>();
        // From now on, an AsyncTask's work is added to the list instead of being run, and the task
        // stays in the running state.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Runs the held tasks' work; later tasks run as usual. */
    public static void release(List<Runnable> held) {
        // The executor is reset first, so tasks started by the held ones run normally. The held
        // work then runs in order on the calling thread, and results posted to the main looper
        // still need waitFor.
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(Runnable::run);
    }

    /**
     * Runs step while the app's requests fail as on a broken network, and checks that one did. For a test with
     * {@code @Config(shadows = Screens.Network.class, instrumentedPackages = "com.belretra.zqy.things.net")}.
     */
    public static void failing(Runnable step) {
        // The counter is reset so the final check sees only this step's failures.
        Network.failed = 0;
        Network.down = true;
        try {
            step.run();
        } finally {
            // finally clears down even when step throws, so later steps reach the server.
            Network.down = false;
        }
        assertTrue("no request failed: is the test's @Config missing?", Network.failed > 0);
    }

    /** The requests the app sends (HTTPUtil), each failing while down is set (see failing). */
    @Implements(HTTPUtil.class)
    public static class Network {
        /**
         * volatile because requests may run on background threads while the test thread sets and
         * reads these fields.
         */
        private static volatile boolean down;
        private static volatile int failed;

        @Implementation
        protected static String execute(HttpUriRequest request) throws Exception {
            if (down) {
                failed++;
                throw new ConnectException("network is down");
            }
            // When the network is up, the reflector calls the real HTTPUtil.execute, bypassing
            // this shadow.
            return Reflector.reflector(Real.class).execute(request);
        }

        @ForType(HTTPUtil.class)
        interface Real {
            @Static
            @Direct
            String execute(HttpUriRequest request);
        }
    }

    /** A document provider, as the system picker's: it answers its own columns, with no file path. */
    public static class Documents extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has only document columns and no _data column, so code that looks for a
            // file path in it finds none.
            MatrixCursor cursor = new MatrixCursor(new String[] { "document_id", "_display_name", "mime_type" });
            cursor.addRow(new Object[] { "image:1", "photo.png", "image/png" });
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Inserts, deletes and updates are ignored and change nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Picks the document provider's picture from the screen's album menu, as the system picker answers. */
    public static void pickDocument(Activity screen) {
        // Registered under the authority of the system's media documents provider, so the uri has
        // the form the system picker gives.
        Robolectric.setupContentProvider(Documents.class, "com.android.providers.media.documents");
        screen.onContextItemSelected(new RoboMenuItem(R.id.switch_album));
        // Choosing the album must have started an activity for result; the reply below is matched
        // to that intent.
        IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
        Uri document = Uri.parse("content://com.android.providers.media.documents/document/image%3A1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The picture is a 64x48 PNG built in memory.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The supplier makes a new stream on each open, so the screen can read the picture more
        // than once.
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(document, () -> new ByteArrayInputStream(png.toByteArray()));
        // The screen's onActivityResult receives RESULT_OK with the document uri as data.
        shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(document));
    }
}
