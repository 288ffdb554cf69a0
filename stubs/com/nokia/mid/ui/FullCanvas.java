// Stand-in for Nokia's com.nokia.mid.ui.FullCanvas (Nokia UI API), which no package registry serves;
// written from its callers: a Canvas that takes the whole screen.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
