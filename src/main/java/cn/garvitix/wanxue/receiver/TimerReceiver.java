/*
 * Each broadcast whose action is "repeat" adds one second, as 1000 ms, to the shared static
 * InfoApp.time counter; any other action is ignored.
 */
package cn.garvitix.wanxue.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.garvitix.wanxue.InfoApp;

public class TimerReceiver extends BroadcastReceiver {
	public static final String REPEAT = "repeat";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(REPEAT)) {
			InfoApp.time += 1000L;
		}
	}
}
