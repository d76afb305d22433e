/*
 * Binds each avatar row to an item whose image path starts a load, then rebinds the same row to
 * another item before that load is over. It then lets the load finish and hand on its result, and
 * expects the image to be unchanged. Loads run through the real ImageLoader singleton, reset
 * before every test, on a one-thread pool the test owns, so finished tasks can be counted. Each
 * test gets a fresh instance, and so a pool whose count starts at 0.
 */
package com.belretra.zqy.things.view;

import static com.belretra.zqy.things.Screens.waitFor;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.belretra.zqy.things.adapter.TalkAdapter;
import com.belretra.zqy.things.model.ConversationListInfo;
import com.belretra.zqy.things.model.FriendInfo;
import com.belretra.zqy.things.model.UserInfo;
import com.belretra.zqy.things.net.model.PrivateMessageListInfo;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cn.doright.xiac.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Rows with an avatar (conversations, friends, talks, patients; no screen lists them yet): a reused row shows no late avatar of its earlier item. */
@RunWith(RobolectricTestRunner.class)
public class AvatarRowsTest {
    /**
     * With no core threads, at most one thread and an unbounded queue, loads run one at a time in
     * the order they were started, and an idle thread stops after a second.
     */
    private final ThreadPoolExecutor loads = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private Activity activity;

    /** The image loader as an app sets it up, with nothing cached yet; its loads run on the test's own thread pool. */
    @Before
    public void imageLoader() {
        // The singleton outlives a test, and init on a loader that is already set up keeps the old
        // settings, so it is destroyed first to make this test's pool the one used.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        // Cached and uncached loads go to the same pool, so every load shows up in its completed
        // count.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(RuntimeEnvironment.getApplication())
                .taskExecutor(loads).taskExecutorForCachedImages(loads).build());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** What image shows once the one load started before the row was reused is over and has handed on its result. */
    private Drawable afterLateLoad(ImageView image) {
        waitFor(() -> loads.getCompletedTaskCount() == 1);
        // The loader hands its result over by posting to the main thread, so the tasks pending
        // there are run before the drawable is read.
        ShadowLooper.idleMainLooper();
        return image.getDrawable();
    }

    private static PrivateMessageListInfo message(String avatar) {
        PrivateMessageListInfo item = new PrivateMessageListInfo();
        item.setUAvatar(avatar);
        item.setUTrueName("张明");
        return item;
    }

    @Test
    public void conversationRowReusedWhileItsAvatarLoads() {
        ConversationListItemView row = new ConversationListItemView(activity);
        row.updateView(message("/upload/rec901.png"), 0, 0);
        row.updateView(message(""), 1, 0);
        ImageView image = (ImageView) row.findViewById(R.id.row_iv_image);
        // The expected drawable is read before afterLateLoad runs, since Java evaluates arguments
        // left to right; it is what the reused row shows right after rebinding.
        assertSame(image.getDrawable(), afterLateLoad(image));
    }

    private static FriendInfo friend(String avatar) throws ReflectiveOperationException {
        FriendInfo friend = new FriendInfo();
        Field field = UserInfo.class.getDeclaredField("avatarUrl");
        field.setAccessible(true);
        field.set(friend, avatar);
        return friend;
    }

    @Test
    public void friendRowReusedWhileItsAvatarLoadsAndScrolling() throws Exception {
        FriendsItemView row = new FriendsItemView(activity, null);
        row.updateView(friend("/upload/rec902.png"), 0, 0);
        // Here both bindings have a path, so two loads queue up; the wait ends when the first one,
        // for the earlier friend, is done.
        row.updateView(friend("/upload/rec903.png"), 1, 1);
        ImageView image = (ImageView) row.findViewById(R.id.row_iv_image);
        assertSame(image.getDrawable(), afterLateLoad(image));
    }

    private static ConversationListInfo talk(String photo) {
        ConversationListInfo item = new ConversationListInfo();
        item.setType(ConversationListInfo.ETYPE.SESSION);
        item.setPhotoPath(photo);
        item.setUnReadCount(1);
        return item;
    }

    @Test
    public void talkRowReusedWhileItsPhotoLoads() {
        List<ConversationListInfo> talks = new ArrayList<ConversationListInfo>();
        talks.add(talk("/upload/rec904.png"));
        talks.add(talk(""));
        TalkAdapter adapter = new TalkAdapter(activity, talks, null);
        SwipeListView list = new SwipeListView(activity, null);
        // The row made for position 0 is passed back as the view to reuse for position 1, as a
        // list does with a row scrolled out of sight.
        View row = adapter.getView(1, adapter.getView(0, null, list), list);
        ImageView image = (ImageView) row.findViewById(R.id.row_iv_image);
        assertSame(image.getDrawable(), afterLateLoad(image));
    }

    @Test
    public void patientRowWhoseAvatarGoesWhileItLoads() {
        PatientItemView row = new PatientItemView(activity);
        row.loadBitmap("/upload/rec905.png");
        row.loadBitmap("");
        ImageView image = (ImageView) row.findViewById(R.id.patient_photo);
        assertSame(image.getDrawable(), afterLateLoad(image));
    }
}
