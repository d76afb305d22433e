/*
 * Drives the feedback chat and the appeal screen under Robolectric against the server. Feedback is
 * written either through ProblemManager as setup, or through the chat's text box, camera and
 * document picker. It is then read back with queryProblemList to check ftype 1 for text and ftype
 * 2 for photos, whose content is a path under /upload/. The history test checks paging: with 12
 * items the chat shows the latest 10 with the newest at the bottom, and a pull adds older ones
 * above.
 */
package com.belretra.zqy.things.builder;

import static com.belretra.zqy.things.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.model.ProblemInfo;
import com.belretra.zqy.things.net.manager.ProblemManager;
import com.belretra.zqy.things.ui.ApplyProblemActivity;
import com.belretra.zqy.things.ui.ProblemActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

/** Feedback chat and the enterprise appeal (J28). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * The chat's rows sit in the ListView inside problem_pull_refresh_list.
     */
    private static ListView list(ProblemActivity chat) {
        return ((PullToRefreshListView) chat.findViewById(R.id.problem_pull_refresh_list)).getRefreshableView();
    }

    private static ProblemInfo row(ListView list, int index) {
        return (ProblemInfo) rows(list).getItem(index);
    }

    /** Takes a photo with the camera from the chat's menu; its upload starts at once. */
    private static void takePhoto(ProblemActivity chat) throws Exception {
        // Choosing switch_cam starts the camera for a result. The test answers by writing a 64x48
        // PNG to the EXTRA_OUTPUT path the activity asked for and then returning RESULT_OK, which
        // starts the upload.
        chat.onContextItemSelected(new RoboMenuItem(R.id.switch_cam));
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", new File(output.getPath()));
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** Waits until the server holds count items of the member's feedback; returns them, newest first. */
    private static List<ProblemInfo> sent(int count) {
        // A one-element array lets the lambda keep the last list it fetched, since locals a lambda
        // captures must be effectively final.
        @SuppressWarnings("unchecked")
        List<ProblemInfo>[] items = new List[1];
        waitFor(() -> {
            try {
                // Polls page 1 with page size 10 each time, and a call that throws counts as not
                // yet, so the wait keeps trying.
                return (items[0] = new ProblemManager().queryProblemList(1, 10).getList()).size() == count;
            } catch (Exception e) {
                return false;
            }
        });
        return items[0];
    }

    /**
     * Saves 12 items, more than one page. The first page holds items 3 to 12. After a failed pull,
     * the next pull adds items 1 and 2 above them. A third pull finds nothing older, shows the
     * no-more-data toast and leaves 12 rows.
     */
    @Test
    @Config(shadows = Network.class, instrumentedPackages = "com.belretra.zqy.things.net")
    public void historyShowsTheNewestPageLastAndAPullPutsOlderPagesAbove() throws Exception {
        newMember();
        for (int i = 1; i <= 12; i++) {
            ProblemInfo info = new ProblemInfo();
            info.setFtype("1");
            info.setContent("意见" + i);
            assertTrue(new ProblemManager().problemSave(info).isSuccess());
        }
        ProblemActivity chat = start(ProblemActivity.class);
        PullToRefreshListView pull = (PullToRefreshListView) chat.findViewById(R.id.problem_pull_refresh_list);
        waitForRows(list(chat), 10);
        assertEquals("意见3", row(list(chat), 0).getContent());
        assertEquals("意见12", row(list(chat), 9).getContent());
        // The failed pull must not skip the older page, so the next pull still brings it.
        failingPull(pull, true);
        pull(pull);
        waitForRows(list(chat), 12);
        assertEquals("意见1", row(list(chat), 0).getContent());
        assertEquals("意见12", row(list(chat), 11).getContent());
        pull(pull);
        toast("没有更多数据了！");
        assertEquals(12, rows(list(chat)).getCount());
    }

    @Test
    public void textAndPhotoAreSentAndListed() throws Exception {
        newMember();
        ProblemActivity chat = start(ProblemActivity.class);
        type(chat, R.id.problemEdit, "会议室空调不制冷");
        chat.findViewById(R.id.problemButtom).performClick();
        toast("提交意见建议成功！");

        takePhoto(chat);
        // The photo upload runs in the background, so the test waits until both items are saved
        // before reopening the chat.
        sent(2);

        ProblemActivity again = start(ProblemActivity.class);
        waitForRows(list(again), 2);
        assertEquals("会议室空调不制冷", row(list(again), 0).getContent());
        ProblemInfo photo = row(list(again), 1);
        assertEquals("2", photo.getFtype());
        assertTrue(photo.getContent(), photo.getContent().startsWith("/upload/"));
        HttpURLConnection stored = (HttpURLConnection) new URL(Constants.domain + photo.getContent()).openConnection();
        assertEquals(200, stored.getResponseCode());
    }

    /**
     * Text sent while a photo is uploading must keep its words, and both items must be saved.
     * Listed newest first, the photo is at index 0 and the text at index 1.
     */
    @Test
    public void textSentWhileAPhotoUploadsKeepsItsWordsAndThePhotoIsSentToo() throws Exception {
        newMember();
        ProblemActivity chat = start(ProblemActivity.class);
        takePhoto(chat);
        type(chat, R.id.problemEdit, "会议室空调不制冷");
        chat.findViewById(R.id.problemButtom).performClick(); // before the upload has answered
        List<ProblemInfo> items = sent(2);
        assertEquals("1", items.get(1).getFtype());
        assertEquals("会议室空调不制冷", items.get(1).getContent());
        assertEquals("2", items.get(0).getFtype());
        assertTrue(items.get(0).getContent(), items.get(0).getContent().startsWith("/upload/"));
    }

    @Test
    public void aPhotoFromTheDocumentPickerIsSent() throws Exception {
        newMember();
        // pickDocument supplies an image through the picker, and a single saved item of type 2
        // shows it was sent as a photo.
        pickDocument(start(ProblemActivity.class));
        assertEquals("2", sent(1).get(0).getFtype());
    }

    /**
     * A 4-character appeal is refused with the 5-1000 character message, and a longer one is
     * accepted and closes the screen.
     */
    @Test
    public void appealIsSentAndATooShortOneIsRefused() throws Exception {
        newMember();
        ApplyProblemActivity appeal = start(ApplyProblemActivity.class);
        type(appeal, R.id.problem, "路灯坏了");
        appeal.findViewById(R.id.submit).performClick();
        toast("请输入5-1000字的诉求内容！");
        type(appeal, R.id.problem, "园区东门路灯损坏，请尽快维修");
        appeal.findViewById(R.id.submit).performClick();
        toast("提交诉求成功！");
        assertTrue(appeal.isFinishing());
    }
}
