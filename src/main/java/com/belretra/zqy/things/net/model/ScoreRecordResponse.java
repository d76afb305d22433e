/*
 * Pairs a ScoreRecordInfo with the NetResponse fields; it can be set through the setter but has no
 * getter here.
 */
package com.belretra.zqy.things.net.model;

import com.belretra.zqy.things.model.ScoreRecordInfo;

public class ScoreRecordResponse extends NetResponse {
    private ScoreRecordInfo scoreRecordInfo;

    public void setScoreRecordInfo(ScoreRecordInfo scoreRecordInfo) {
        this.scoreRecordInfo = scoreRecordInfo;
    }

}
