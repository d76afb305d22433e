/*
 * UserInfo extended with a friend flag, false by default, and an int state, 0 by default.
 */
package com.belretra.zqy.things.model;

public class FriendInfo extends UserInfo {
    private boolean isFriend;
    private int state = 0;

    public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean friend) {
        isFriend = friend;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

}
