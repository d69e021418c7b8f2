/*
 * Callback receiving a wheel's old and new values when it changes.
 */
package cn.garvitix.wanxue.superword.view;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
