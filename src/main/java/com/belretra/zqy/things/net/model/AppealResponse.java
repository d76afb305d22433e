/*
 * Carries one AppealInfo beside the NetResponse fields; it can be set here but not read.
 */
package com.belretra.zqy.things.net.model;

import com.belretra.zqy.things.model.AppealInfo;

public class AppealResponse extends NetResponse {
    private AppealInfo appealInfo;

    public void setAppealInfo(AppealInfo appealInfo) {
        this.appealInfo = appealInfo;
    }

}
