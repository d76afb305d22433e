package com.belretra.zqy.things.model;

/**
 * Specializes NetListResponse for ConversationInfo. listInfo stays null until set.
 */
public class ConversationInfoResponse extends NetListResponse<ConversationInfo> {

    private ConversationListInfo listInfo;

    public ConversationListInfo getListInfo() {
        return listInfo;
    }

    public void setListInfo(ConversationListInfo listInfo) {
        this.listInfo = listInfo;
    }

}
