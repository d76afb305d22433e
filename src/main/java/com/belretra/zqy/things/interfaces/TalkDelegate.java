package com.belretra.zqy.things.interfaces;

/**
 * Every callback receives the position of the row the action applies to.
 */
public interface TalkDelegate {
    void dismiss(int position);

    void talk(int position);

    void call(int position);

    void onClickFrontView(int position);
}
