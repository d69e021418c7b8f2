package org.geometerplus.zlibrary.core.application;

import org.geometerplus.zlibrary.core.view.ZLViewWidget;

/**
 * Stand-in of the FBReader engine (no renderer): the process-wide reader application. The last
 * one made is the Instance; its widget is the screen that shows the text.
 */
public abstract class ZLApplication {
	private static ZLApplication ourInstance;
	private ZLViewWidget myWidget;
	private int myBatteryLevel = 100;

	public static ZLApplication Instance() {
		return ourInstance;
	}

	protected ZLApplication() {
		ourInstance = this;
	}

	public void setViewWidget(ZLViewWidget widget) {
		myWidget = widget;
	}

	public ZLViewWidget getViewWidget() {
		return myWidget;
	}

	public int getBatteryLevel() {
		return myBatteryLevel;
	}

	public void setBatteryLevel(int level) {
		myBatteryLevel = level;
	}
}
