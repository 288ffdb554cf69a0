package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs the whole MIDlet (m.GameMidlet) in this JVM on MicroEmulator's no-UI display (240x320), as
 * org.microemu.app.Headless does. MicroEmulator state is static: one harness at a time, never in parallel.
 */
public class MidletHarness {
	/** In-memory RecordStores; start(true) hands the previous start's stores to the new MIDlet. */
	static MemoryRecordStoreManager stores;

	/**
	 * frame() reads the painted image back from this component.
	 */
	final NoUiDisplayComponent screen = new NoUiDisplayComponent();
	public MIDlet midlet;
	public DisplayAccess display;

	/** Starts the MIDlet with empty RecordStores. */
	public static MidletHarness start() {
		return start(false);
	}

	/** Starts the MIDlet (startApp runs on this thread) and waits for its first screen; keepStores = find the previous start's RecordStores again. */
	public static MidletHarness start(boolean keepStores) {
		MidletHarness h = new MidletHarness();
		EmulatorContext ctx = new EmulatorContext() {
			// Made once per context, so each getter hands out the same instance.
			InputMethod im = new J2SEInputMethod(); DeviceDisplay dd = new J2SEDeviceDisplay(this); FontManager fm = new J2SEFontManager();
			public DisplayComponent getDisplayComponent() { return h.screen; }
			public InputMethod getDeviceInputMethod() { return im; }
			public DeviceDisplay getDeviceDisplay() { return dd; }
			public FontManager getDeviceFontManager() { return fm; }
			public InputStream getResourceAsStream(String name) {
				// Resources load through the running MIDlet's class, which with
				// --usesystemclassloader is the test classpath.
				return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
			}
			public boolean platformRequest(String url) { return false; }
		};
		Common common = new Common(ctx);
		// Memory RMS, a resizable 240x320 device, then the MIDlet class to run.
		common.initParams(new ArrayList<>(Arrays.asList("--usesystemclassloader", "--rms", "memory",
				"--resizableDevice", "240", "320", "m.GameMidlet")),
				new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
		// Static so the stores outlive Common.dispose; on the first start in a JVM keepStores
		// still gets fresh stores.
		if (!keepStores || stores == null) {
			stores = new MemoryRecordStoreManager();
		}
		common.setRecordStoreManager(stores);
		common.initMIDlet(true);
		h.midlet = MIDletBridge.getCurrentMIDlet();
		h.display = MIDletBridge.getMIDletAccess(h.midlet).getDisplayAccess();
		// The wait result is ignored: after 5 s this returns even if nothing is shown yet.
		waitUntil(() -> h.display.getCurrent() != null, 5000); // setCurrent takes effect on the event thread
		return h;
	}

	/** Starts the MIDlet, answers the sound prompt (state 38) with soundKey and waits for the title (state 1). */
	public static MidletHarness toTitle(boolean keepStores, int soundKey) {
		MidletHarness h = start(keepStores);
		assertTrue(waitUntil(() -> GameCanvas.screenState == 38, 10000), "sound prompt");
		h.press(soundKey);
		assertTrue(waitUntil(() -> GameCanvas.screenState == 1, 10000), "title");
		return h;
	}

	/** On the title: new game, then past the opening story (right soft), dialogue and message (fire) to the map. */
	public void newGameToMap() {
		press(-5);
		assertTrue(waitUntil(() -> {
			// Keys are pressed from inside the poll, and each press takes 200 ms of the 20 s
			// budget.
			if (GameCanvas.screenState == 24) press(-7);
			else if (GameCanvas.screenState == 10 || GameCanvas.screenState == 11) press(-5);
			return onMap();
		}, 20000), "map");
	}

	/** Waits up to 10 s for cond; fails the test with what if it does not come. */
	public static void until(BooleanSupplier cond, String what) {
		assertTrue(waitUntil(cond, 10000), what);
	}

	/** On the map with the player in control (state 18, script mode 5). */
	public static boolean onMap() {
		return GameCanvas.screenState == 18 && HudController.mode == 5;
	}

	/** The game's canvas (the MIDlet's current Displayable). */
	public GameCanvas canvas() {
		return (GameCanvas) Display.getDisplay(midlet).getCurrent();
	}

	/** Taps each key in turn (held 100 ms, then 100 ms idle), e.g. press(-5) or press(-2, -2, -5). */
	public void press(int... keys) {
		// Each key is released before the next is pressed, so keys never overlap.
		for (int k : keys) {
			hold(k, 100);
			sleep(100);
		}
	}

	/** keyPressed, ms later keyReleased (codes as FullCanvas: -6/-7 soft, -5 fire, -1..-4 arrows, '0'..'9', '*', '#'). */
	public void hold(int key, long ms) {
		display.keyPressed(key);
		sleep(ms);
		display.keyReleased(key);
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Polls cond every 20 ms until it holds or timeoutMs passed; returns its last value. */
	public static boolean waitUntil(BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!cond.getAsBoolean()) {
			// The time is checked only after a failed poll, so cond runs at least once even with a
			// zero timeout.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			sleep(20);
		}
		return true;
	}

	/** A copy of the last painted 240x320 frame, taken on the event thread (null before the first paint). */
	public BufferedImage frame() {
		BufferedImage[] copy = new BufferedImage[1];
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(() -> {
			J2SEMutableImage img = (J2SEMutableImage) screen.getDisplayImage();
			if (img != null) {
				BufferedImage src = (BufferedImage) img.getImage();
				// copyData gives the copy its own raster, so later paints do not change the
				// returned image.
				copy[0] = new BufferedImage(src.getColorModel(), src.copyData(null), false, null);
			}
			done.countDown();
		});
		// If the event thread does not run the copy within 5 s, null is returned.
		waitUntil(() -> done.getCount() == 0, 5000);
		return copy[0];
	}

	/** True once the MIDlet called notifyDestroyed (MicroEmulator then runs its launcher instead). */
	public boolean ended() {
		return MIDletBridge.getCurrentMIDlet() != midlet;
	}

	/** Ends the game loop (its end calls GameMidlet.exit()), then destroys whatever MIDlet is current. */
	public void stop() {
		// Only a game canvas still on screen is asked to end; otherwise only dispose runs.
		if (!ended() && Display.getDisplay(midlet).getCurrent() instanceof GameCanvas) {
			GameCanvas c = canvas();
			c.exitRequested = true;
			waitUntil(() -> !c.gameThread.isAlive(), 5000);
		}
		// Runs even if the game thread did not end within 5 s.
		Common.dispose();
	}
}
