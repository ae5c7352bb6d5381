import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Opens the packaged MIDlet suite in MicroEmulator's headless host, inside this JVM, the way the
 * emulator opens a jar. The game's classes then live in the emulator's class loader, so its state
 * is read and keys are sent through reflection and the emulator's DisplayAccess.
 */
final class GameHarness {

	static final String JAR = "target/seagull.jar";

	final MIDlet midlet;
	final ClassLoader loader;

	/** Each start loads the suite afresh, with its own record store unless --rms file is given. */
	GameHarness(String... emulatorArgs) throws Exception {
		final MIDlet before = MIDletBridge.getCurrentMIDlet();
		final List<String> args = new ArrayList<String>(Arrays.asList(emulatorArgs));
		args.add(JAR);
		Headless.main(args.toArray(new String[0]));
		waitFor("the MIDlet to start", () -> {
			final MIDlet m = MIDletBridge.getCurrentMIDlet();
			return m != null && m != before && m.getClass().getName().equals("GameMidlet");
		}, 10000);
		midlet = MIDletBridge.getCurrentMIDlet();
		loader = midlet.getClass().getClassLoader();
	}

	/** Waits for the logo, the loading screen and the drop of the main menu. */
	GameHarness atMainMenu() {
		waitFor("the main menu", () -> screen() != null && screen() == screen("mainMenu")
				&& (Integer) get("SeagullCanvas", "transitionState") == 0 && !(Boolean) get("SeagullCanvas", "loadingScreen"), 20000);
		return this;
	}

	Object get(String className, String field) {
		try {
			return field(loader.loadClass(className), field).get(null);
		} catch (Exception e) {
			throw new IllegalStateException(className + "." + field, e);
		}
	}

	Object get(Object target, String field) {
		try {
			return field(target.getClass(), field).get(target);
		} catch (Exception e) {
			throw new IllegalStateException(field, e);
		}
	}

	void set(String className, String field, Object value) {
		try {
			field(loader.loadClass(className), field).set(null, value);
		} catch (Exception e) {
			throw new IllegalStateException(className + "." + field, e);
		}
	}

	void set(Object target, String field, Object value) {
		try {
			field(target.getClass(), field).set(target, value);
		} catch (Exception e) {
			throw new IllegalStateException(field, e);
		}
	}

	/** Calls a static method of the game (a class name) or a method of one of its objects. */
	Object call(Object target, String name, Object... args) {
		try {
			Class<?> c = target instanceof String ? loader.loadClass((String) target) : target.getClass();
			for (; c != null; c = c.getSuperclass())
				for (Method m : c.getDeclaredMethods())
					if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
						m.setAccessible(true);
						return m.invoke(target instanceof String ? null : target, args);
					}
			throw new NoSuchMethodException(name);
		} catch (Exception e) {
			throw new IllegalStateException(name, e);
		}
	}

	private static Field field(Class<?> c, String name) throws NoSuchFieldException {
		for (; c != null; c = c.getSuperclass())
			try {
				final Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		throw new NoSuchFieldException(name);
	}

	Object canvas() {
		return get("GameMidlet", "game");
	}

	Object screen() {
		return get("SeagullCanvas", "currentScreen");
	}

	Object screen(String name) {
		return get("SeagullCanvas", name);
	}

	/** A key press and release as the emulator's keypad sends them, then two frames of the game loop. */
	void press(int key) {
		hold(key, 0);
	}

	/**
	 * A key held down for the given number of frames of the game loop. The emulator queues key
	 * events; each is waited for until the canvas has had it and the game loop has taken it.
	 */
	void hold(int key, int frames) {
		final DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		display.keyPressed(key);
		delivered(display);
		waitFor("the game loop to take key " + key, () -> (Integer) get("SeagullCanvas", "lastKey") == 0, 5000);
		waitFrames(frames);
		display.keyReleased(key);
		delivered(display);
		waitFrames(2);
	}

	/** Returns once the emulator's event queue has run past the events queued so far. */
	private static void delivered(DisplayAccess display) {
		final CountDownLatch done = new CountDownLatch(1);
		display.getDisplay().callSerially(done::countDown);
		try {
			if (!done.await(5, TimeUnit.SECONDS))
				throw new AssertionError("the emulator delivered no key event");
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	void press(int... keys) {
		for (int key : keys)
			press(key);
	}

	/** Presses a key and waits until the screen transition it starts has ended. */
	void pressAndSettle(int key) {
		press(key);
		settle();
	}

	void settle() {
		waitFor("the transition to end", () -> (Integer) get("SeagullCanvas", "transitionState") == 0
				&& (Integer) get("SeagullCanvas", "lastKey") == 0, 10000);
		waitFrames(2);
	}

	int phase() {
		return (Integer) get("SeagullCanvas", "gamePhase");
	}

	int distance() {
		return (Integer) get(canvas(), "distanceTravelled");
	}

	void waitForPhase(int phase, long millis) {
		waitFor("game phase " + phase, () -> phase() == phase, millis);
	}

	/** Moves the selection of the menu shown down to the item at the index. */
	void select(int index) {
		for (int i = 0; i < 8 && (Integer) get(screen(), "selectedIndex") != index; i++)
			press(-2);
		if ((Integer) get(screen(), "selectedIndex") != index)
			throw new AssertionError("no item " + index);
	}

	/** From the main menu: Start, Fly (the top item), then any key ends the tutorial overlay. */
	void startFlight() {
		select(1);
		pressAndSettle(-5);
		select(0);
		press(-5);
		waitFor("the flight screen", () -> (Integer) get("SeagullCanvas", "screenId") == 1
				&& !(Boolean) get("SeagullCanvas", "loadingScreen"), 10000);
		if ((Boolean) get("SeagullCanvas", "introPlaying"))
			press(53);
		waitForPhase(3, 10000);
	}

	/**
	 * The run-up with 5 pressed at the middle of each swing, 2 to jump, 2 again to take off,
	 * then the glide to the splash. Returns when the result shows.
	 */
	void flyWell() {
		final long end = System.currentTimeMillis() + 60000;
		boolean jumped = false;
		int lastSwing = -1;
		while (phase() == 3) {
			final int swing = (Integer) get("SeagullCanvas", "swingPhase");
			if (distance() >= 130000 && !jumped) {
				jumped = true;
				press(50);
			} else if (swing == 128 && swing != lastSwing) {
				press(53);
			}
			lastSwing = swing;
			pause(10, end);
		}
		while (phase() == 1 && (Integer) get("SeagullCanvas", "flightIndex") > 20)
			pause(10, end);
		if (phase() == 1)
			press(50);
		waitForResult(end - System.currentTimeMillis());
	}

	void waitForResult(long millis) {
		waitFor("the result of the flight", () -> phase() == 10
				|| phase() == 7 && (Integer) get("SeagullCanvas", "phaseCountdown") == 0, millis);
	}

	private static void pause(long millis, long end) {
		if (System.currentTimeMillis() > end)
			throw new AssertionError("the flight took too long");
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	void waitFrames(int frames) {
		try {
			Thread.sleep(110L * frames);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	static void waitFor(String what, BooleanSupplier condition, long millis) {
		final long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
