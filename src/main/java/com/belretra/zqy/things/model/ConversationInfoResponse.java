/*
 * List response for ConversationInfo items that also carries a ConversationListInfo, held in
 * listInfo and null until set.
 */
package com.belretra.zqy.things.model;

import com.belretra.zqy.things.net.model.NetListResponse;

public class ConversationInfoResponse extends NetListResponse<ConversationInfo> {

    private ConversationListInfo listInfo;

    public ConversationListInfo getListInfo() {
        return listInfo;
    }

    public void setListInfo(ConversationListInfo listInfo) {
        this.listInfo = listInfo;
    }

}
