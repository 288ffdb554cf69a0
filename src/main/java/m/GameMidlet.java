/*
 * Entry point of the MIDlet. The constructor publishes the instance in a static field, and
 * startApp builds the GameCanvas and shows it. The static helpers let game code stop the music,
 * end the application and read application properties.
 */
package m;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class GameMidlet extends MIDlet {
	public static GameMidlet instance;
	GameCanvas canvas;

	public GameMidlet() {
		// The static helpers below all go through instance, so they work only after this
		// constructor has run.
		instance = this;
	}

	protected void startApp() {
		// startApp can be called again after a pause, so the canvas is built on the first call
		// only and reused after that.
		if (canvas == null) {
			canvas = new GameCanvas();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (GameCanvas.musicPlayer != null) {
			GameCanvas.musicPlayer.stop();
		}
	}

	public void shutdown() {
		destroyApp(true);
	}

	public static void quit() {
		instance.notifyDestroyed();
	}

	// called when the game loop ends
	public static void exit() {
		instance.shutdown();
		quit();
	}

	public static String readProperty(String key) {
		return instance.getAppProperty(key);
	}
}
