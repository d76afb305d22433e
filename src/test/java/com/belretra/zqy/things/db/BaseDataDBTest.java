/*
 * Checks the two local lookup stores: AreaDBManager reads an area.db file that the test writes
 * itself, and CityDBManagerNew keeps CityInfo rows grouped by category. The tests cover null
 * answers when the area file is absent, sorting and code-prefix matching, replacing a category,
 * and lookups by name and by code. They also check that two managers do not close each other and
 * that a base data download whose page fails leaves the stored category in place.
 */
package com.belretra.zqy.things.db;

import static com.belretra.zqy.things.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belretra.zqy.things.model.CityInfo;
import com.belretra.zqy.things.service.BaseDataService;
import com.belretra.zqy.things.view.MyListItem;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The local base data: area.db (areaData, handed out by the server) and zqyData (filled by BaseDataService). */
@RunWith(RobolectricTestRunner.class)
public class BaseDataDBTest {

    /**
     * Every manager is opened on the Robolectric application, so all of them share its database
     * directory.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void areaQueriesGiveNullWithoutTheDownloadedFile() {
        AreaDBManager dbm = new AreaDBManager(context);
        // Without area.db each query returns null rather than an empty list.
        assertNull(dbm.queryBaseDataByTypeAndCode("p", ""));
        assertNull(dbm.queryCodeByName("浦东新区"));
        assertNull(dbm.queryNameByType("p"));
    }

    @Test
    public void areaQueriesFollowTheCodePrefixAndOrder() {
        File file = context.getDatabasePath("area.db");
        // In a fresh environment the databases directory may not exist yet, so it is created
        // before openOrCreateDatabase.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE areaData(fenlei VARCHAR, code VARCHAR, name VARCHAR, forder VARCHAR)");
        // Rows are inserted out of code order, and 北京市 has forder "1", so the two query kinds can
        // be told apart by their ordering.
        String[][] rows = { { "p", "32", "江苏省", "0" }, { "p", "31", "上海市", "0" }, { "p", "11", "北京市", "1" },
                { "c", "3205", "苏州市", "0" }, { "c", "3201", "南京市", "0" }, { "c", "3101", "上海市", "0" },
                { "s", "320506", "吴中区", "0" }, { "s", "310115", "浦东新区", "0" } };
        for (String[] row : rows) db.execSQL("INSERT INTO areaData VALUES(?, ?, ?, ?)", row);
        db.close();

        AreaDBManager dbm = new AreaDBManager(context);
        List<MyListItem> provinces = dbm.queryBaseDataByTypeAndCode("p", "");
        // This query comes back sorted by code (11, 31, 32), whereas queryNameByType keeps the
        // stored order 江苏省, 上海市, 北京市.
        assertEquals(Arrays.asList("北京市", "上海市", "江苏省"), names(provinces));
        assertEquals("11", provinces.get(0).getCode());
        // Only codes starting with "32" match, so 3101 上海市 is left out; 3201 sorts before 3205.
        assertEquals(Arrays.asList("南京市", "苏州市"), names(dbm.queryBaseDataByTypeAndCode("c", "32")));
        // 320506 starts with "3205", so 吴中区 is the only district found.
        assertEquals(Arrays.asList("吴中区"), dbm.queryNameByTypeAndCode("s", "3205"));
        assertEquals(Arrays.asList("江苏省", "上海市", "北京市"), dbm.queryNameByType("p"));
        assertEquals(Arrays.asList("吴中区", "浦东新区"), dbm.queryNameByType("s"));
        // A name lookup spans every type; an unknown name gives null here.
        assertEquals("310115", dbm.queryCodeByName("浦东新区"));
        assertNull(dbm.queryCodeByName("杭州市"));
        // The "2" variant needs an exact code match and returns a single name, or null if none
        // matches.
        assertEquals("南京市", dbm.queryNameByTypeAndCode2("c", "3201"));
        assertNull(dbm.queryNameByTypeAndCode2("c", "9999"));
        dbm.close();
    }

    @Test
    public void baseDataIsReplacedPerCategoryAndLookedUpByNameAndCode() {
        CityDBManagerNew dbm = new CityDBManagerNew(context);
        dbm.add(city("zw", "zw01", "董事长"));
        dbm.add(city("zw", "zw02", "总经理"));
        dbm.add(city("hy", "hy01", "制造业"));
        dbm.add(city("xz", "01", "国家级"));
        dbm.add(city("xz", "0101", "部委"));
        dbm.add(city("jg", "jg01", "科技局"));

        // a new download of zw and hy: the categories go, then the new rows come in
        dbm.del("zw,hy");
        assertEquals(0, dbm.queryNameByType("zw").size());
        assertEquals(0, dbm.queryNameByType("hy").size());
        dbm.add(city("zw", "zw01", "董事长"));
        // Adding zw01 again with another name replaces the earlier row, because only 总裁 and 部门经理
        // remain afterwards.
        dbm.add(city("zw", "zw01", "总裁"));
        dbm.add(city("zw", "zw03", "部门经理"));

        assertEquals(Arrays.asList("总裁", "部门经理"), dbm.queryNameByType("zw"));
        assertEquals(Arrays.asList("科技局"), dbm.queryNameByType("jg"));
        assertEquals("zw03", dbm.queryCodeByName("部门经理"));
        // Unlike AreaDBManager, a name whose category was deleted gives "" rather than null.
        assertEquals("", dbm.queryCodeByName("制造业"));
        assertEquals("部门经理", dbm.queryNameByTypeAndCode2("zw", "zw03"));
        assertNull(dbm.queryNameByTypeAndCode2("hy", "hy01"));
        // Matching is by code prefix, so "01" finds both 01 and 0101.
        assertEquals(Arrays.asList("国家级", "部委"), dbm.queryNameByTypeAndCode("xz", "01"));
        assertEquals(Arrays.asList("部委"), names(dbm.queryBaseDataByTypeAndCode("xz", "0101")));
        // Of the two xz codes, only the two-character 01 is returned.
        assertEquals(Arrays.asList("国家级"), dbm.queryNameByTypeAndLenStrings("xz"));
    }

    @Test
    public void closingOneManagerLeavesAnotherOpen() {
        CityDBManagerNew first = new CityDBManagerNew(context);
        CityDBManagerNew second = new CityDBManagerNew(context);
        second.add(city("zw", "zw01", "董事长"));
        // Closing first must not close the database that second is still using.
        first.close();
        assertEquals(Arrays.asList("董事长"), second.queryNameByType("zw"));
    }

    @Test
    @Config(shadows = Network.class, instrumentedPackages = "com.belretra.zqy.things.net")
    public void aDownloadWhosePageFailsKeepsTheStoredCategory() throws Exception {
        CityDBManagerNew dbm = new CityDBManagerNew(context);
        dbm.add(city("zw", "zw01", "董事长"));
        // Only the reflective call below reaches the network.
        holdTasks(); // the service's own downloads never run
        BaseDataService service = Robolectric.buildService(BaseDataService.class).create().get();
        // BaseBDataTask is an inner class of the service, so its constructor takes the enclosing
        // BaseDataService; setAccessible opens both members for the call.
        Class<?> task = Class.forName(BaseDataService.class.getName() + "$BaseBDataTask");
        Constructor<?> download = task.getDeclaredConstructor(BaseDataService.class);
        Method run = task.getDeclaredMethod("doInBackground", String[].class);
        download.setAccessible(true);
        run.setAccessible(true);
        Object zw = download.newInstance(service);
        failing(() -> {
            try {
                // The cast to Object passes the String array as the single argument instead of
                // spreading it as invoke's varargs.
                run.invoke(zw, (Object) new String[] { "zw" });
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        // The stored zw row survives, so a failed page must not delete the category.
        assertEquals(Arrays.asList("董事长"), dbm.queryNameByType("zw"));
    }

    /**
     * Every row gets forder "1" and a pkid equal to its code, so within a category only the code
     * tells rows apart.
     */
    private static CityInfo city(String fenlei, String code, String name) {
        CityInfo info = new CityInfo();
        info.setFenlei(fenlei);
        info.setCode(code);
        info.setName(name);
        info.setForder("1");
        info.setPkid(code);
        info.setDdate("2024-03-01 09:00:00");
        info.setIdate("0");
        return info;
    }

    /**
     * Keeps the item order, so the assertions also check how the rows are sorted.
     */
    private static List<String> names(List<MyListItem> items) {
        List<String> names = new ArrayList<String>();
        for (MyListItem item : items) names.add(item.getName());
        return names;
    }
}
