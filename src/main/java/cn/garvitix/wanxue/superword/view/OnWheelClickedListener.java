/*
 * Callback told which item index was clicked on a wheel.
 */
package cn.garvitix.wanxue.superword.view;


public interface OnWheelClickedListener {


    void onItemClicked(WheelView wheel, int itemIndex);
}
