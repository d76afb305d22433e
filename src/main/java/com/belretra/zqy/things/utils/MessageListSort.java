/*
 * Sorts MessagesInfo objects newest first by getMillisecond; both arguments are cast, so it suits
 * only lists of MessagesInfo.
 */
package com.belretra.zqy.things.utils;

import com.belretra.zqy.things.model.MessagesInfo;

import java.util.Comparator;

//自定义比较器
public class MessageListSort implements Comparator<Object> {

	@Override
	public int compare(Object lhs, Object rhs) {
		long s1 = ((MessagesInfo)lhs).getMillisecond();
        long s2 = ((MessagesInfo)rhs).getMillisecond(); 

        return s1 > s2 ? -1 : (s1 < s2 ? 1 : 0);
	}
}
