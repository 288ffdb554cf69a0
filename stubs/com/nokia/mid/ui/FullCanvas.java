// Stand-in for Nokia's com.nokia.mid.ui.FullCanvas (Nokia UI API), which no package registry serves;
// written from its callers: a full-screen Canvas with Nokia's key-code constants.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

public abstract class FullCanvas extends Canvas {
	public static final int KEY_SOFTKEY1 = -6, KEY_SOFTKEY2 = -7, KEY_SOFTKEY3 = -5,
		KEY_UP_ARROW = -1, KEY_DOWN_ARROW = -2, KEY_LEFT_ARROW = -3, KEY_RIGHT_ARROW = -4,
		KEY_SEND = -10, KEY_END = -11;

	protected FullCanvas() {
		setFullScreenMode(true);
	}

	public void addCommand(Command c) {
		throw new IllegalStateException();
	}

	public void setCommandListener(CommandListener l) {
		throw new IllegalStateException();
	}
}
