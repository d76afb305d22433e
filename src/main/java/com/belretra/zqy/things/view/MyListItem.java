package com.belretra.zqy.things.view;

import com.belretra.zqy.things.model.CityInfo;

/**
 * 选择列表中的一项 (name, code). 与 CityInfo 是同一基础数据行, 名称和编码沿用 CityInfo.
 */
public class MyListItem extends CityInfo {
}
