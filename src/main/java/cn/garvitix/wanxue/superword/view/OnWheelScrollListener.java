/*
 * Callbacks marking when a wheel's scrolling starts and when it finishes.
 */
package cn.garvitix.wanxue.superword.view;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);
    void onScrollingFinished(WheelView wheel);
}
