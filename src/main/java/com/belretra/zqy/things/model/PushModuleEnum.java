/*
 * Maps each module to a fixed string code, "1" to "11" in declaration order.
 */
package com.belretra.zqy.things.model;

public enum  PushModuleEnum {
    MYACTIVITY("1"),// 活动
    NOTICE("2"),// 公示
    POLICY("3"),   // 政策
    REGISTRATION("4"),  //   掌青云注册
    MEMBERAPPEAL("5"),  //   专家社团诉求
    SUPPLYDEMAND("6"),  //   供求调剂
    WEBSITE("7"), //  官方网站公告
    SLIDE("8"), //  幻灯片
    NEWS("9"),//  滚动新闻
    MARKETSERVICE("10"),//  市场服务
    FINANCESERVICE("11");// 金融

    private final String code;

    private PushModuleEnum(String text) {
        this.code = text;
    }

    public String getValue() {
        return this.code;
    }

    /**
     * Scans all constants in order and compares codes with equals, so "10" gives MARKETSERVICE,
     * while "0", "01" or null give null.
     */
    public static PushModuleEnum getType(String value) {
        for (PushModuleEnum v : PushModuleEnum.values()) {
            if (v.getValue().equals(value)) {
                return v;
            }
        }
        return null;
    }
}
