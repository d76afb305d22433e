package com.belretra.zqy.things.interfaces;

/**
 * Every callback receives the id of the message the action applies to.
 */
public interface TalkDelegate {
    void dismiss(int messageId);

    void talk(int messageId);

    void call(int messageId);

    void onClickFrontView(int messageId);
}
