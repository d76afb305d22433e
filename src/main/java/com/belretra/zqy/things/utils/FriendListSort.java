/*
 * Sorts users by getTrueName using String.compareTo, which orders by UTF-16 code units, not by
 * locale rules.
 */
package com.belretra.zqy.things.utils;

import com.belretra.zqy.things.model.UserInfo;

import java.util.Comparator;

public class FriendListSort implements Comparator<UserInfo> {

	@Override
	public int compare(UserInfo lhs, UserInfo rhs) {
		String name1 = lhs.getTrueName();
		String name2 = rhs.getTrueName();

		return name1.compareTo(name2);
	}
}
