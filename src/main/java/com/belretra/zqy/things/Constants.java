/*
 * Holds static state shared across screens together with fixed paths and the key-industry option
 * list. AbleApplication.userInfoByShare fills userInfo, and HomeFragment reads it to decide
 * whether to send the user to login. The mutable fields are plain statics with no synchronization.
 */
package com.belretra.zqy.things;

import android.os.Environment;

import com.belretra.zqy.things.model.KeyPoints;
import com.belretra.zqy.things.model.UserInfo;
import com.belretra.zqy.things.net.model.LoginResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局常量与运行时状态
 */
public class Constants {
    /** 列表加载方式: 首次加载, 下拉刷新, 上拉加载更多 */
    public enum PULL {
        NONE, DOWN, UP
    }

    /** 当前登录用户, 未登录或退出后为 null */
    public static UserInfo userInfo;
    /** 个推 clientId */
    public static String clientId;
    /** 最近一次版本检查的结果 */
    public static LoginResponse updateVersion;
    /** 登录时服务器版本是否高于本机 */
    public static boolean isUpdate;
    /** 上传文件 (诉求图片等) 所在服务器, 接口返回的相对路径拼在其后 */
    public static final String domain = "http://api.example/app";
    /** 接口数据缓存目录 */
    public static final String DATA_CACHE_PATH = Environment.getExternalStorageDirectory().getPath() + "/wlw_cache/";
    /** 用户 id 在偏好中的键 */
    public static final String KEY_USERID = "userid";

    /** 6+2重点产业 */
    private static final String[] KEY_POINTS = { "新一代信息技术", "高端装备制造", "生物医药", "新材料", "新能源", "节能环保",
            "现代物流", "文化创意" };

    /** 每次返回新的选项, 选中状态互不影响 */
    public static List<KeyPoints> getkeypointsList() {
        // Builds a fresh list of fresh KeyPoints on each call, in array order; with eight names it
        // always returns eight items.
        List<KeyPoints> list = new ArrayList<KeyPoints>();
        for (String name : KEY_POINTS) {
            KeyPoints keyPoints = new KeyPoints();
            keyPoints.setName(name);
            list.add(keyPoints);
        }
        return list;
    }
}
