/*
 * Callback for integer progress, implemented by WordHandler's background loader.
 */
package cn.garvitix.wanxue.superword.listener;

public interface ProgressListener {
	public void updateProgress(int progress);
}
