/*
 * Base for one migration step: ChangeData performs it, and getVersionCode names its version.
 */
package cn.garvitix.wanxue.update;

import android.content.Context;

public abstract class VersionCompatibility {
	public VersionCompatibility(Context context) {
	}

	public abstract void ChangeData();
    public abstract String getVersionCode();
}
