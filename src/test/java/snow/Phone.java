/*
 * Launches the MIDlet once in headless MicroEmulator and gives the tests helpers over its
 * MainDisplay. They cover key codes, painting into an off-screen image, pixel reads, menu moves
 * and balls planted in free slots. The game updates on its own thread, so every check that depends
 * on it goes through await. settle waits out an update before a helper writes game fields. Private
 * fields are reached by reflection through get and set.
 */
package snow;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet once per test JVM in MicroEmulator with no window, and drives its MainDisplay
 * with the key codes the phone sends.
 */
class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
			SOFT_RIGHT = -7, END = -11;

	/**
	 * Set once and never cleared, so every test in a JVM shares one MIDlet; start is synchronized
	 * so only one launch happens.
	 */
	private static TanYYMIDlet midlet;

	static synchronized TanYYMIDlet start() throws InterruptedException {
		if (midlet == null) {
			// In-memory RMS keeps record stores only for this JVM. The system class loader loads
			// the MIDlet, so the cast below and the tests' field access meet the same TanYYMIDlet
			// class.
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
					"snow.TanYYMIDlet" });
			midlet = (TanYYMIDlet) MIDletBridge.getCurrentMIDlet();
			await("the menu", () -> midlet.gameScreen.state == MainDisplay.STATE_MAIN_MENU);
		}
		return midlet;
	}

	/** The game runs on its own thread: polls for up to ten seconds. */
	static void await(String what, BooleanSupplier condition) throws InterruptedException {
		// The condition is checked before each 5 ms sleep, so one that is already true returns
		// without waiting.
		for (int i = 0; i < 2000; i++) {
			if (condition.getAsBoolean())
				return;
			Thread.sleep(5);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	static void press(MainDisplay s, int key) {
		// Press and release go out back to back, as a tap. To hold a key, a test calls keyPressed
		// and keyReleased apart.
		s.keyPressed(key);
		s.keyReleased(key);
	}

	/** Headless MicroEmulator paints nothing, so the tests paint as the display would. */
	static Image paint(MainDisplay s, int times) {
		// Painting the same image times times moves anything that advances per paint on by that
		// many frames.
		Image screen = Image.createImage(176, 208);
		for (int i = 0; i < times; i++)
			s.paint(screen.getGraphics());
		return screen;
	}

	static int pixel(Image image, int x, int y) {
		int[] argb = new int[1];
		image.getRGB(argb, 0, 1, x, y, 1, 1);
		// The alpha byte is masked off so colours compare as plain 0xRRGGBB.
		return argb[0] & 0xFFFFFF;
	}

	/** Shows the menu and moves the cursor to row with DOWN. */
	static void menu(MainDisplay s, int row) throws Exception {
		// The state is set again if an update still running on the game's thread changed it after
		// the set.
		do {
			s.state = MainDisplay.STATE_MAIN_MENU;
			settle(s);
		} while (s.state != MainDisplay.STATE_MAIN_MENU);
		// A row outside the menu's 0 to 4 never matches, so this loops forever.
		while (((Number) get(s, "menuIndex")).intValue() != row)
			press(s, DOWN);
	}

	static void pick(MainDisplay s, int row) throws Exception {
		menu(s, row);
		press(s, FIRE);
	}

	static MainDisplay newGame() throws Exception {
		MainDisplay s = start().gameScreen;
		pick(s, 0);
		await("play", () -> s.state == MainDisplay.STATE_PLAYING);
		return s;
	}

	/** A ball in a free slot, standing where p is, as a throw that reached it would. */
	static void ballAt(MainDisplay s, Position p, boolean fromLeft) {
		// The first of the five slots marked dead is taken; with none free, nothing is placed.
		// Zero velocity keeps the ball on p until the game's next update checks it.
		for (int i = 0; i < 5; i++) {
			if (s.dead[i]) {
				s.positions[i][0] = p.x;
				s.positions[i][1] = p.y;
				s.velocities[i][0] = 0;
				s.velocities[i][1] = 0;
				s.fromLeft[i] = fromLeft;
				s.dead[i] = false;
				return;
			}
		}
	}

	/** Brings the character to its last quarter of health, then lands the ball that ends it. */
	static void finish(MainDisplay s, SnowMan target, boolean fromLeft) throws Exception {
		await("a character that can be hit", () -> target.state < 2);
		settle(s);
		// At 25 health, one hit of 25 takes the last quarter, so this ball fells the target.
		target.health = 25;
		ballAt(s, target.position, fromLeft);
		await("the fall", () -> target.state >= 3);
	}

	/**
	 * Waits out the update the game's thread is running, which may still end a level or a game, or
	 * restart one, after the test has moved on.
	 */
	static void settle(MainDisplay s) throws InterruptedException {
		await("the update in progress", () -> !s.rendering);
	}

	static Object get(Object o, String name) throws Exception {
		return field(o, name).get(o instanceof Class ? null : o);
	}

	static void set(Object o, String name, Object value) throws Exception {
		field(o, name).set(o, value);
	}

	private static Field field(Object o, String name) {
		Class c = o instanceof Class ? (Class) o : o.getClass();
		Field f = null;
		// Walks up the superclasses until the field is found. A name no class declares ends with c
		// null and a NullPointerException.
		for (; f == null; c = c.getSuperclass()) {
			try {
				f = c.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
			}
		}
		f.setAccessible(true);
		return f;
	}

	/** The clip SoundPlayer's Sound holds. */
	static Object clip(SoundPlayer sound) throws Exception {
		// The player field holds a Sound whose data array is the clip.
		return get(get(sound, "player"), "data");
	}

	static Object clip(String name) throws Exception {
		return get(SoundPlayer.class, name);
	}
}
