package com.nordedex.bowling;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Job 2: the main menu, and EXIT with its confirmation. Confirming ends the program, so this test
 * has an emulator of its own.
 */
public class MenuExitTest {
	@Test
	public void mainMenuMovesAndExitAsksToConfirm() throws Exception {
		Emulator.start();
		// The right soft key declines the sound prompt and leads to the splash (2); FIRE leaves
		// the splash.
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitForMenu(2);
		Emulator.press(Emulator.FIRE);
		Emulator.waitForMenu(3);
		// The items wrap both ways; the last one is EXIT.
		pressTo(Emulator.DOWN, 1);
		pressTo(Emulator.UP, 0);
		// UP from NEW GAME wraps to item 5, EXIT.
		pressTo(Emulator.UP, 5);
		pressTo(Emulator.DOWN, 0);
		pressTo(Emulator.UP, 5);
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitForMenu(12);
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitForMenu(3);
		// The right soft key on the main menu asks too.
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitForMenu(12);
		// Confirming puts the canvas in its exit state, where the loop calls notifyDestroyed. The
		// loop is stopped first, so that the call does not end the test's JVM, and the left soft key
		// is handled as the loop handles it.
		AppContext.canvas.stop();
		AppContext.canvas.gameThread.join();
		AppContext.menu.handleSelect();
		// State 5 is the canvas's exit state.
		assertEquals(5, AppContext.canvas.state);
	}

	private static void pressTo(int key, final int selection) throws Exception {
		Emulator.press(key);
		Emulator.waitFor("selection " + selection, new Emulator.Condition() {
			public boolean holds() throws Exception {
				return ((Integer) Emulator.get(AppContext.menu, "selection")).intValue() == selection;
			}
		});
	}
}
