/*
 * Sorts conversations newest first: a larger getLastMillisecond comes earlier, and equal times
 * compare as 0, keeping their order in a stable sort.
 */
package com.belretra.zqy.things.utils;

import com.belretra.zqy.things.model.ConversationListInfo;

import java.util.Comparator;

public class ConversationListSort implements Comparator<ConversationListInfo> {

	@Override
	public int compare(ConversationListInfo lhs, ConversationListInfo rhs) {
		long s1 = lhs.getLastMillisecond();
		long s2 = rhs.getLastMillisecond();

		return s1 > s2 ? -1 : (s1 < s2 ? 1 : 0);
	}
}
