/*
 * Calls the network managers end to end against a live server: registration and login, paged base
 * data, publishing supplies and reading them back, and file uploads. Each account gets a random
 * phone number so that runs do not collide with users the server keeps. Constants.userInfo, which
 * the publish test sets as the logged-in user, is cleared after every test. Uploads are observed
 * through a delegate that records each answer in the order it arrives.
 */
package com.belretra.zqy.things.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.belretra.zqy.things.Screens.picture;
import static com.belretra.zqy.things.Screens.waitFor;

import android.graphics.Bitmap;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.model.CityInfo;
import com.belretra.zqy.things.model.SupplyDemand;
import com.belretra.zqy.things.model.UserInfo;
import com.belretra.zqy.things.net.manager.FileManager;
import com.belretra.zqy.things.net.manager.SupplyDemandManager;
import com.belretra.zqy.things.net.manager.UserManager;
import com.belretra.zqy.things.net.model.LoginResponse;
import com.belretra.zqy.things.net.model.NetListResponse;
import com.belretra.zqy.things.net.model.NetResponse;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The managers against the backend replacement: account, paged base data, a save that the user's list returns, uploads. */
@RunWith(RobolectricTestRunner.class)
public class ServerManagersTest {

    private static final Random RANDOM = new Random();

    @After
    public void logout() {
        // Clearing the user here keeps a login from one test out of the next.
        Constants.userInfo = null;
    }

    /** A new account (a fresh phone number each run, as the server keeps its users) with the fields the screens send. */
    private static UserInfo newAccount() {
        UserInfo info = new UserInfo();
        // "%08d" pads the random part to 8 digits, so 42 gives 13900000042: always 11 characters.
        info.setCode("139" + String.format("%08d", RANDOM.nextInt(100000000)));
        info.setPassword("pw" + RANDOM.nextInt(1000));
        info.setName("Tester");
        info.setCompanyName("Test Co");
        info.setClientId("");
        info.setMobiletype("1");
        return info;
    }

    /** The answers a FileManager gives its delegate, in order: the server's path, or null for a failure. */
    private static class Uploads implements FileManager.FileManagerDelegate {
        /**
         * Filled from the delegate callbacks; its size counts both successes and failures.
         */
        final List<String> answers = new ArrayList<String>();

        public void fileUploadSuccess(String serverPath) {
            answers.add(serverPath);
        }

        public void fileUploadFail() {
            // null marks a failure, so every call still adds exactly one entry.
            answers.add(null);
        }

        public void onProgress(int bytesWritten, int totalSize) {
        }
    }

    @Test
    public void aPictureIsUploadedAndStored() throws Exception {
        Uploads uploads = new Uploads();
        // A blank 64×48 bitmap is sent as an avatar upload.
        new FileManager(uploads).fileUpload(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), FileManager.AVATAR);
        waitFor(() -> uploads.answers.size() == 1);
        String path = uploads.answers.get(0);
        // The path goes into the failure message; a stored upload comes back as a relative path
        // under upload/.
        assertTrue(path, path != null && path.startsWith("upload/"));
        // The stored file must be fetchable and must not be empty.
        assertTrue(picture(path).length > 0);
    }

    @Test
    public void aCancelledUploadAnswersNothing() throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
        Uploads uploads = new Uploads();
        FileManager manager = new FileManager(uploads);
        manager.fileUpload(photo.getPath(), FileManager.AVATAR);
        // Cancelling between the two uploads means only the second may answer.
        manager.cancel();
        manager.fileUpload(photo.getPath(), FileManager.AVATAR);
        waitFor(() -> uploads.answers.size() == 1);
        long end = System.currentTimeMillis() + 1000;
        // One more second of waiting gives a late answer from the cancelled upload time to show up
        // before the count is checked.
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(1, uploads.answers.size());
        assertTrue(uploads.answers.get(0).startsWith("upload/"));
    }

    @Test
    public void registerThenLogin() throws Exception {
        UserInfo info = newAccount();
        NetResponse registered = new UserManager().resister(info);
        assertTrue(registered.getCause(), registered.isSuccess());
        // Registering the same phone number a second time must fail.
        assertFalse(new UserManager().resister(info).isSuccess());

        String password = info.getPassword();
        info.setPassword(password + "x");
        assertFalse(new UserManager().login(info).isSuccess());
        info.setPassword(password);
        LoginResponse login = new UserManager().login(info);
        assertTrue(login.getCause(), login.isSuccess());
        assertEquals(info.getCode(), login.getUserInfo().getCode());
        // "-1" is the user id a failed login parses to, so any other value marks a real account.
        assertNotEquals("-1", login.getUserInfo().getUserId());
    }

    @Test
    public void baseDataComesPageByPageWithTotals() throws Exception {
        NetListResponse<CityInfo> all = new UserManager().getdata("zw,hy", 1, 100);
        assertTrue(all.isSuccess());
        int total = all.getAllCount();
        assertTrue(total > 2);
        assertEquals(total, all.getList().size());
        // With 100 per page everything fits on one page, so getPageSize is the page count here,
        // not the page size.
        assertEquals(1, all.getPageSize());

        NetListResponse<CityInfo> page1 = new UserManager().getdata("zw,hy", 1, 2);
        NetListResponse<CityInfo> page2 = new UserManager().getdata("zw,hy", 2, 2);
        assertEquals(total, page2.getAllCount());
        // (total + 1) / 2 is the page count for pages of 2; for example a total of 5 gives 3
        // pages.
        assertEquals((total + 1) / 2, page2.getPageSize());
        assertEquals(2, page1.getList().size());
        assertEquals(all.getList().get(0).getCode(), page1.getList().get(0).getCode());
        // Item 2 of the full list opens page 2, so the paged results follow the same order as the
        // full list.
        assertEquals(all.getList().get(2).getCode(), page2.getList().get(0).getCode());
        for (CityInfo c : all.getList()) assertTrue(c.getFenlei().equals("zw") || c.getFenlei().equals("hy"));
    }

    @Test
    public void publishedSupplyShowsInTheUsersList() throws Exception {
        UserInfo account = newAccount();
        assertTrue(new UserManager().resister(account).isSuccess());
        // The managers then publish and query as this new account, whose supply list starts empty.
        Constants.userInfo = new UserManager().login(account).getUserInfo();
        SupplyDemandManager manager = new SupplyDemandManager();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            SupplyDemand info = new SupplyDemand();
            info.setTitle("Supply " + RANDOM.nextInt(1000000) + " " + i);
            info.setContent("Content");
            info.setValidtime("3");
            info.setFl1Code("");
            info.setFl1Name("");
            info.setFl2Code("");
            info.setFl2Name("");
            info.setPhone(Constants.userInfo.getCode());
            info.setSdImg("");
            info.setPrice("");
            // Each save must succeed, with the reply's cause shown if it fails.
            NetResponse saved = manager.publishSupplyDemand(info, SupplyDemandManager.KTYPESUPPLY, "");
            assertTrue(saved.getCause(), saved.isSuccess());
            titles.add(info.getTitle());
        }

        NetListResponse<SupplyDemand> page1 = manager.querySupplyDemand(1, 2, "", SupplyDemandManager.KTYPESUPPLY,
                SupplyDemandManager.TYPEMYSUDE, "", "");
        NetListResponse<SupplyDemand> page2 = manager.querySupplyDemand(2, 2, "", SupplyDemandManager.KTYPESUPPLY,
                SupplyDemandManager.TYPEMYSUDE, "", "");
        // The account is new, so its list holds exactly the three supplies published here.
        assertEquals(3, page1.getAllCount());
        assertEquals(2, page1.getList().size());
        // The list is newest first: the last one published opens page 1 and the first one
        // published is the only row on page 2.
        assertEquals(titles.get(2), page1.getList().get(0).getTitle());
        assertEquals(1, page2.getList().size());
        assertEquals(titles.get(0), page2.getList().get(0).getTitle());

        // TYPESUDE searches across supplies by keyword; the random title is expected to match just
        // one entry.
        NetListResponse<SupplyDemand> search = manager.querySupplyDemand(1, 10, titles.get(1), SupplyDemandManager.KTYPESUPPLY,
                SupplyDemandManager.TYPESUDE, "", "");
        assertEquals(1, search.getList().size());
        assertEquals(titles.get(1), search.getList().get(0).getTitle());
    }
}
