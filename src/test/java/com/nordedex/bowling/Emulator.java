package com.nordedex.bowling;

import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.nordedex.babes.MenuScreen;

/**
 * Starts the MIDlet once in MicroEmulator with no window, as the program starts, and gives tests
 * the emulator's own key path and a way to wait for the loop.
 */
final class Emulator {
	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	/**
	 * The MIDP codes for the number keys 7 and 9, which are the values of the characters '7' and
	 * '9'.
	 */
	static final int KEY_7 = 55, KEY_9 = 57;

	static synchronized MenuScreen start() throws Exception {
		// The MIDlet starts once per JVM, and later calls return the running menu. synchronized
		// keeps two callers from launching it twice.
		if (AppContext.menu == null) {
			// With the system class loader, the MIDlet uses the same AppContext class as the
			// tests. With a loader of its own, its statics would not be the ones read here.
			Headless.main(new String[] {"--device", "device/device.xml", "--appclassloader", "system",
					"com.nordedex.bowling.Babeslet"});
			waitFor("menu built", new Condition() {
				// This waits for the canvas to reach state 3, the state the menu runs in, not just
				// for the menu object to exist.
				public boolean holds() { return AppContext.menu != null && AppContext.canvas.state == 3; }
			});
		}
		return AppContext.menu;
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void waitFor(String what, Condition c) throws Exception {
		// Every wait gives up after 60 s and polls every 5 ms.
		long end = System.currentTimeMillis() + 60000;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(5);
		}
	}

	/** Presses and releases a key through the emulator, as the window does. */
	static void press(int keyCode) throws Exception {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		// The 60 ms hold and 60 ms gap let the loop see the key held and then released before the
		// next press comes.
		Thread.sleep(60);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
		Thread.sleep(60);
	}

	static Object get(Object target, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, so a field declared in a
		// superclass is not found.
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	static int menuState() throws Exception {
		return ((Integer) get(AppContext.menu, "state")).intValue();
	}

	/** The running match's state, or -1 when there is none. */
	static int gameState() throws Exception {
		BowlingGame game = AppContext.game;
		return game == null ? -1 : ((Integer) get(game, "state")).intValue();
	}

	static void waitForGame(final int state) throws Exception {
		waitFor("match state " + state, new Condition() {
			public boolean holds() throws Exception { return gameState() == state; }
		});
	}

	static void waitForMenu(final int state) throws Exception {
		waitFor("menu state " + state, new Condition() {
			public boolean holds() throws Exception { return menuState() == state; }
		});
	}

	static int selection() throws Exception {
		return ((Integer) get(AppContext.menu, "selection")).intValue();
	}

	/** No carousel or page slide is running. */
	static boolean idle() throws Exception {
		return ((Integer) get(AppContext.menu, "scrollState")).intValue() == 4;
	}

	/** Presses the key until the menu's highlight is on item n. */
	static void pick(int key, int n) throws Exception {
		// This counts up one item per press and never wraps. From an item past n it presses
		// nothing, and the assertion below fails.
		while (selection() < n) {
			final int next = selection() + 1;
			press(key);
			waitFor("item " + next, new Condition() {
				public boolean holds() throws Exception { return selection() == next; }
			});
		}
		org.junit.Assert.assertEquals(n, selection());
	}

	/** From the profile (menu state profile): 5 for the alley, then the pin, then the match. */
	static void profileToMatch(int profile) throws Exception {
		waitForMenu(profile);
		press(FIRE); // the alley
		// The alley and pin screens are the two menu states right after the profile's.
		waitForMenu(profile + 1);
		press(SOFT_LEFT); // the pin
		waitForMenu(profile + 2);
		press(SOFT_LEFT);
		waitForGame(6);
	}

	/** Pause, EXIT, and its confirmation. */
	static void quitMatch() throws Exception {
		press(SOFT_RIGHT);
		waitForMenu(37);
		pick(DOWN, 3);
		press(SOFT_LEFT);
		waitForMenu(42);
		press(SOFT_LEFT);
		waitForMenu(3);
	}

	/** Past the sound prompt (yes) and the splash, out of a match a failed test left, to the main menu. */
	static void toMainMenu() throws Exception {
		start();
		if (menuState() == 1) {
			press(SOFT_LEFT);
			waitForMenu(2);
			press(FIRE);
			waitForMenu(3);
		}
		if (AppContext.canvas.state == 4) quitMatch();
		// Steps back one screen at a time with the right soft key. Each press waits for the state
		// to change, so no press is lost.
		while (menuState() != 3) {
			final int from = menuState();
			press(SOFT_RIGHT);
			waitFor("a step back", new Condition() {
				public boolean holds() throws Exception { return menuState() != from; }
			});
		}
	}

	/** Moves the running match to one of its steps, as the step before it would. */
	static void setGameState(int state) throws Exception {
		Field f = BowlingGame.class.getDeclaredField("state");
		f.setAccessible(true);
		f.setInt(AppContext.game, state);
	}

	/** SoundPlayer's music player, or null before the music was first played. */
	static javax.microedition.media.Player music() throws Exception {
		Field f = sound.SoundPlayer.class.getDeclaredField("musicPlayer");
		f.setAccessible(true);
		// musicPlayer is static, so it is read with a null target.
		return (javax.microedition.media.Player) f.get(null);
	}

	static boolean musicPlaying() throws Exception {
		javax.microedition.media.Player music = music();
		return music != null && music.getState() == javax.microedition.media.Player.STARTED;
	}

	static Condition inState(final int state) {
		return new Condition() {
			public boolean holds() throws Exception { return gameState() == state; }
		};
	}

	private static int lastKeys;

	/**
	 * Stops the canvas loop for good (it keeps the menu in a local, so it cannot start again) and
	 * ticks the match with the canvas's key states as the loop's state 4 does, every 2 ms, until the
	 * condition holds. Without System.gc() (see the pom) the loop ticks in microseconds, and the
	 * sway and spin meters, which add half the elapsed milliseconds a tick, would not move.
	 */
	static void play(String what, Condition until) throws Exception {
		// Stopping and joining the loop leaves the test as the only thing that ticks the match.
		if (AppContext.canvas.running) {
			AppContext.canvas.stop();
			AppContext.canvas.gameThread.join();
		}
		long end = System.currentTimeMillis() + 120000; // the tutorial takes some 40 s
		while (!until.holds()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			int keys = AppContext.canvas.getKeyStates();
			AppContext.game.update(keys, lastKeys);
			// Keeping the last key states across calls, even across play calls, lets update tell a
			// new press from a held key.
			lastKeys = keys;
			Thread.sleep(2);
		}
	}

	/**
	 * The player stops the meters with 5; the AI stops its own. Either way 5 then skips the count of
	 * the ball.
	 */
	static void bowl(boolean player) throws Exception {
		for (int meter = 20; player && meter <= 22; meter++) {
			press(FIRE);
			play("meter " + meter, inState(meter));
		}
		// A fifth press, once state 22 is reached, stops the last meter.
		if (player) press(FIRE);
		play("the count", new Condition() {
			// The ball's count shows in state 32 or 33.
			public boolean holds() throws Exception { return gameState() == 32 || gameState() == 33; }
		});
		press(FIRE);
		play("the next ball", new Condition() {
			// State 6 is the next ball; state 1 is the end of the match (PRESS 5 TO CONTINUE).
			public boolean holds() throws Exception { return gameState() == 6 || gameState() == 1; }
		});
	}
}
