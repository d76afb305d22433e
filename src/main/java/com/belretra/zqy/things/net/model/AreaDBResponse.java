package com.belretra.zqy.things.net.model;

/**
 * 地区数据库版本 (getdbversion). 与版本检查 (getversion) 的响应同形: versionno 与下载 url.
 */
public class AreaDBResponse extends LoginResponse {
}
