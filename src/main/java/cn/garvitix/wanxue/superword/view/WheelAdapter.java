/*
 * Text-based item source giving item count, item strings and maximum length.
 */
package cn.garvitix.wanxue.superword.view;

public interface WheelAdapter {
    public int getItemsCount();

    public String getItem(int item);

    public int getMaximumLength();
}
