/*
 * Wraps an AcceptedInfo in a NetResponse; the class has a setter for it but no getter.
 */
package com.belretra.zqy.things.net.model;

import com.belretra.zqy.things.model.AcceptedInfo;

public class AcceptedResponse extends NetResponse {
    private AcceptedInfo acceptedInfo;

    public void setAcceptedInfo(AcceptedInfo acceptedInfo) {
        this.acceptedInfo = acceptedInfo;
    }

}
