/*
 * Robolectric tests for publishing a supply or demand and for what follows a publish. They cover
 * the form's category, description, picture, price and validity fields, the description screen and
 * its template screens, the label grid on the success screen, and the login and profile prompts.
 * Screens that return results are driven by hand. Each request is taken from the shadow activity,
 * the target screen is started, and its result code and intent are fed back through receiveResult
 * to the screen that asked. The entry a test publishes is then read back through the public list
 * and the detail screen.
 */
package com.belretra.zqy.things.supplydemand;

import static com.belretra.zqy.things.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.fragment.SupplyListFragment;
import com.belretra.zqy.things.model.SupplyDemand;
import com.belretra.zqy.things.ui.LoginActivity;
import com.belretra.zqy.things.ui.PublishSuccessActivity;
import com.belretra.zqy.things.ui.PublishSupplyDemandActivity;
import com.belretra.zqy.things.ui.RegisterThreeActivity;
import com.belretra.zqy.things.ui.SupplyDemandDescribeActivity;
import com.belretra.zqy.things.ui.SupplyDemandDetailActivity;
import com.belretra.zqy.things.ui.SupplyDemandTabActivity;
import com.belretra.zqy.things.ui.SupplyDemandTempActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.doright.xiac.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J17: publishing a supply or a demand, the description and its templates, the labels. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    /**
     * This is the text the first type "1" template shows. It is appended to whatever description
     * was already written.
     */
    private static final String TEMPLATE = "我公司供应××产品，规格齐全，质量可靠，价格优惠，欢迎来电洽谈。";

    private static SupplyDemandTabActivity hub() {
        return start(new Intent(RuntimeEnvironment.getApplication(), SupplyDemandTabActivity.class));
    }

    /** Opens the header menu of the hub and taps item. */
    private static Intent menu(SupplyDemandTabActivity hub, int item) {
        hub.findViewById(R.id.my_action_btn).performClick();
        // The item is tapped in the latest popup the application opened. That popup is the one the
        // header button just showed.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        // This may be null when the tap opens a dialog instead of a screen, as the profile test
        // expects.
        return shadowOf(hub).getNextStartedActivity();
    }

    /** The screen the activity started for a result (taken off both of its started lists). */
    private static IntentForResult forResult(Activity activity) {
        // The plain started-activity entry is dropped first, so that later next() calls do not
        // return this request again.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Taps the description row of the form; the screen it opens, as the user leaves it with the text written. */
    private static void describe(PublishSupplyDemandActivity form, String more, boolean template) {
        form.findViewById(R.id.sude_content).performClick();
        IntentForResult request = forResult(form);
        // A controller is kept so the description screen can be paused and stopped while the
        // template screens cover it, then restarted afterwards.
        ActivityController<SupplyDemandDescribeActivity> controller = controller(request.intent);
        SupplyDemandDescribeActivity describe = controller.get();
        // The typed text is appended to what the screen opens with. Repeated calls therefore build
        // up the description.
        type(describe, R.id.supply_demand_content, text(describe, R.id.supply_demand_content) + more);
        if (template) {
            describe.findViewById(R.id.supply_demand_template).performClick();
            IntentForResult list = forResult(describe);
            controller.pause().stop();
            SupplyDemandTempActivity templates = start(list.intent);
            ListView rows = ((PullToRefreshListView) templates.findViewById(R.id.lv_lists)).getRefreshableView();
            waitFor(() -> rows(rows).getCount() > 0);
            tapRow(rows, 0);
            IntentForResult use = forResult(templates);
            Activity detail = start(use.intent);
            assertEquals(TEMPLATE, text(detail, R.id.supply_demand_content));
            detail.findViewById(R.id.supply_demand_submit).performClick(); // 使用
            // Results travel back by hand, one level at a time: template detail to template list,
            // template list to description screen, and description screen to form.
            shadowOf(templates).receiveResult(use.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
            // The template list must finish as soon as it receives the chosen template.
            assertTrue(templates.isFinishing());
            shadowOf(describe).receiveResult(list.intent, shadowOf(templates).getResultCode(), shadowOf(templates).getResultIntent());
            controller.restart().resume();
        }
        describe.findViewById(R.id.supply_demand_submit).performClick();
        shadowOf(form).receiveResult(request.intent, shadowOf(describe).getResultCode(), shadowOf(describe).getResultIntent());
    }

    @Test
    public void supplyWithTemplateAndCroppedPictureIsPublishedAndListed() throws Exception {
        member();
        baseData();
        SupplyDemandTabActivity hub = hub();
        PublishSupplyDemandActivity form = start(menu(hub, R.id.publish_supply));
        assertEquals("发布供应", text(form, R.id.title));
        form.findViewById(R.id.sude_classify).performClick();
        // Index 5 is the category whose name "其他" later leads the label list.
        pickInDialog(5); // 其他
        String title = unique("测试供应");
        type(form, R.id.sude_title, title);
        describe(form, "长期供应。", false);
        describe(form, "量大从优。", true);
        // Trace: the first pass writes "长期供应。". The second pass appends "量大从优。" and then the
        // template, giving "长期供应。量大从优。" + TEMPLATE.
        assertEquals("长期供应。量大从优。" + TEMPLATE, text(form, R.id.sude_content));

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // An 800×450 PNG is written to the cache directory, so the album result points at a real
        // file.
        ImageIO.write(new BufferedImage(800, 450, BufferedImage.TYPE_INT_RGB), "png", photo);
        // The album is chosen through the form's context menu. Its result, a file Uri, leads the
        // form to request the cropper next.
        form.onContextItemSelected(new RoboMenuItem(R.id.switch_album));
        IntentForResult album = forResult(form);
        shadowOf(form).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        IntentForResult crop = forResult(form);
        Activity cropper = start(crop.intent);
        cropper.findViewById(R.id.crop_save).performClick();
        shadowOf(form).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        type(form, R.id.sude_price, "100元");
        form.findViewById(R.id.sude_ytime).performClick();
        // Validity option 2 displays "一个月". The list test below shows that it is stored as "3".
        pickInDialog(2);
        assertEquals("一个月", text(form, R.id.sude_ytime));
        form.findViewById(R.id.supply_demand_submit).performClick();
        Intent done = next(form);
        assertEquals("信息提交成功！", ShadowToast.getTextOfLatestToast());
        // The labels are the category, the type and, because a price was given, "明码标价".
        assertEquals("其他,供应,明码标价", done.getStringExtra("label"));

        PublishSuccessActivity success = start(done);
        GridView labels = (GridView) success.findViewById(R.id.label_gv);
        Adapter grid = labels.getAdapter();
        assertEquals(3, grid.getCount());
        // Clearing the third cell must leave two cells and show the success toast.
        grid.getView(2, null, labels).findViewById(R.id.supply_demand_label_clear).performClick();
        waitFor(() -> grid.getCount() == 2);
        assertEquals("删除标签成功！", ShadowToast.getTextOfLatestToast());
        success.findViewById(R.id.supply_demand_info).performClick();
        Intent detail = next(success);
        assertEquals(SupplyDemandDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The success intent carries pkid as a string, while the detail intent carries it as an
        // int.
        assertEquals(Integer.parseInt(done.getStringExtra("pkid")), detail.getIntExtra("pkid", 0));

        ListView list = list(tab(hub(), SupplyListFragment.class));
        // Per the inline comment, the cached first page shows before the server's, so the wait
        // runs until the fresh page holds the new title.
        waitFor(() -> titles(list).contains(title)); // the cached first page shows before the server's
        int at = shownTitles(list).indexOf(title); // the newest first
        assertTrue(at >= 0);
        SupplyDemand entry = (SupplyDemand) rows(list).getItem(at);
        assertEquals("长期供应。量大从优。" + TEMPLATE, entry.getContent());
        assertEquals("3", entry.getValidtime());
        // The stored picture is fetched and decoded so that its width can be compared with what
        // the detail page shows.
        BufferedImage stored = ImageIO.read(new ByteArrayInputStream(picture(entry.getSdImg())));
        ImageView shown = (ImageView) start(detail).findViewById(R.id.sude_detail_img); // the detail page shows it
        // The wait ends only when the detail image holds a bitmap of the stored width, not a
        // placeholder.
        waitFor(() -> shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == stored.getWidth()); // not the 64px placeholder
    }

    @Test
    public void aPictureFromTheDocumentPickerGoesToTheCropper() throws Exception {
        member();
        baseData();
        PublishSupplyDemandActivity form = start(menu(hub(), R.id.publish_supply));
        pickDocument(form);
        // The cropper request carries a "path" extra that must name an existing file.
        assertTrue(new File(forResult(form).intent.getStringExtra("path")).isFile());
    }

    @Test
    @Config(shadows = Network.class, instrumentedPackages = "com.belretra.zqy.things.net")
    public void publishingWithoutNetworkSaysItFailedAndCanBeSentAgain() throws Exception {
        member();
        baseData();
        PublishSupplyDemandActivity form = start(new Intent(RuntimeEnvironment.getApplication(), PublishSupplyDemandActivity.class).putExtra("type", "1"));
        form.findViewById(R.id.sude_classify).performClick();
        pickInDialog(0);
        type(form, R.id.sude_title, unique("测试供应"));
        type(form, R.id.sude_content, "长期供应各类电子元器件。");
        failing(() -> {
            form.findViewById(R.id.supply_demand_submit).performClick();
            toast("信息提交失败");
        });
        Button submit = (Button) form.findViewById(R.id.supply_demand_submit);
        // After a failed submit the button must be enabled again and show "提交", so the user can
        // send once more.
        assertTrue(submit.isEnabled());
        assertEquals("提交", submit.getText().toString());
    }

    @Test
    public void demandFormChecksEachFieldBeforeItSends() throws Exception {
        member();
        baseData();
        PublishSupplyDemandActivity form = start(menu(hub(), R.id.publish_demand));
        assertEquals("发布需求", text(form, R.id.title));
        Button submit = (Button) form.findViewById(R.id.supply_demand_submit);
        // These are the checks in the order the form makes them. Each pass triggers one toast and
        // then fixes only that field.
        String[] toasts = { "一级分类不能为空！", "标题不能为空！", "描述信息不能为空！", "描述信息长度在5-1000！", "输入的手机号码有误！" };
        for (String toast : toasts) {
            submit.performClick();
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
            assertTrue(submit.isEnabled());
            // A rejected submit must start no screen.
            assertNull(shadowOf(form).getNextStartedActivity());
            switch (toast) {
            case "一级分类不能为空！":
                form.findViewById(R.id.sude_classify).performClick();
                pickInDialog(1);
                break;
            case "标题不能为空！":
                type(form, R.id.sude_title, unique("测试需求"));
                break;
            case "描述信息不能为空！":
                // "求购。" has only 3 characters, which triggers the next toast about the 5–1000
                // length range.
                describe(form, "求购。", false);
                break;
            case "描述信息长度在5-1000！":
                // Appending makes "求购。需要数控机床。", 10 characters, which passes. The 7-digit phone is
                // then rejected.
                describe(form, "需要数控机床。", false);
                type(form, R.id.sude_phone, "1380000");
                break;
            default:
                type(form, R.id.sude_phone, "+8613800000000");
            }
        }
        // With the phone "+8613800000000" accepted, the submit goes through as a demand, type "2".
        submit.performClick();
        assertEquals("2", next(form).getStringExtra("type"));
    }

    @Test
    public void publishingAsksToLogInOrToCompleteTheProfile() throws Exception {
        // With no user at all, publishing leads to LoginActivity.
        Constants.userInfo = null;
        assertEquals(LoginActivity.class.getName(), menu(hub(), R.id.publish_supply).getComponent().getClassName());

        // For a member whose type is "1", publishing a demand opens a profile prompt instead of
        // the form.
        member().setType("1");
        SupplyDemandTabActivity hub = hub();
        assertNull(menu(hub, R.id.publish_demand));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你的资料未完善, 立即完善资料？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent register = next(hub);
        assertEquals(RegisterThreeActivity.class.getName(), register.getComponent().getClassName());
        // The registration step is opened with "data" set to "2".
        assertEquals("2", register.getStringExtra("data"));
    }

    @Test
    public void templateListPagesOnPulls() {
        SupplyDemandTempActivity templates = start(new Intent(RuntimeEnvironment.getApplication(), SupplyDemandTempActivity.class)
                .putExtra("type", "1"));
        PullToRefreshListView pull = (PullToRefreshListView) templates.findViewById(R.id.lv_lists);
        ListView list = pull.getRefreshableView();
        // The first page holds 10 templates, and both pull directions are on.
        waitFor(() -> rows(list).getCount() == 10);
        assertEquals(Mode.BOTH, pull.getMode());
        pull(pull, true);
        waitFor(() -> rows(list).getCount() == 12);
        // After the second page brings the total to 12, fewer than a full second page, pulling up
        // is switched off.
        assertEquals(Mode.PULL_FROM_START, pull.getMode());
        pull(pull, false);
        // A pull-down goes back to the first page only, 10 rows, and ends its refresh.
        waitFor(() -> rows(list).getCount() == 10 && !pull.isRefreshing());
        assertEquals("办公用品模板", ((TextView) rows(list).getView(9, null, list).findViewById(R.id.supply_demand_name)).getText().toString());
    }

    @Test
    public void templatePullWhileTheListLoadsIsDroppedWithoutSkippingAPage() {
        List<Runnable> held = holdTasks();
        SupplyDemandTempActivity templates = start(new Intent(RuntimeEnvironment.getApplication(), SupplyDemandTempActivity.class)
                .putExtra("type", "1"));
        PullToRefreshListView pull = (PullToRefreshListView) templates.findViewById(R.id.lv_lists);
        // The refresh starts while the first page is still held, as a user's pull-up would.
        pull.setRefreshing(false); // the user pulls up while the first page loads
        pull(pull, true);
        release(held);
        waitFor(() -> rows(pull.getRefreshableView()).getCount() == 10);
        // Once the first page lands, the early pull-up must have ended.
        assertFalse(pull.isRefreshing());
        pull(pull, true);
        // The next pull-up fetches page 2, giving 12 rows. This shows the dropped pull did not
        // advance the page number.
        waitFor(() -> rows(pull.getRefreshableView()).getCount() == 12);
    }
}
