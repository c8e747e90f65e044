package com.nordedex.bowling;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * PRACTICE from the main menu. The menu starts the match on the canvas loop; the test then ticks
 * the match itself, as the loop's state 4 does (see play).
 */
public class MatchPracticeTest {
	@Test
	public void practiceFromTheMenuIsTenFramesAndItsTotalReachesTheMenu() throws Exception {
		toMainMenu();
		Emulator.press(Emulator.SOFT_LEFT); // NEW GAME
		Emulator.waitForMenu(4);
		Emulator.press(Emulator.SOFT_LEFT); // PRACTICE: the profile
		Emulator.waitForMenu(13);
		Emulator.press(Emulator.FIRE); // the alley
		Emulator.waitForMenu(14);
		Emulator.press(Emulator.SOFT_LEFT); // the pin
		Emulator.waitForMenu(15);
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitForGame(6);
		play("the first shot", inState(6)); // takes the match over from the canvas loop
		final BowlingGame game = AppContext.game;
		PlayerState card = game.playerBoard;

		Emulator.press(Emulator.KEY_7);
		play("score view", inState(9));
		Emulator.press(Emulator.KEY_7);
		play("score view closed", inState(6));
		Emulator.press(Emulator.KEY_9);
		play("pin view", inState(14));
		Emulator.press(Emulator.KEY_9);
		play("pin view closed", inState(6));

		Emulator.press(Emulator.FIRE);
		play("aim", inState(19));
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Emulator.LEFT);
		play("aim moved left", new Emulator.Condition() {
			public boolean holds() { return game.playerBoard.posX <= -2; }
		});
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(Emulator.LEFT);
		bowl();
		int balls = 1;
		while (Emulator.gameState() == 6) {
			Emulator.press(Emulator.FIRE);
			play("aim", inState(19));
			bowl();
			balls++;
		}
		assertEquals("PRESS 5 TO CONTINUE", 1, Emulator.gameState());
		assertTrue(card.done);
		assertTrue(balls >= 11 && balls <= 21);
		int total = 0;
		for (int frame = 0; frame < 10; frame++) {
			assertTrue("frame " + frame + " on the card", card.unlocked[frame]);
			total += card.ids[frame];
		}

		Emulator.press(Emulator.FIRE);
		play("the menu", new Emulator.Condition() {
			public boolean holds() { return AppContext.canvas.state == 3; }
		});
		assertEquals("YOUR PRACTICE SCORE IS n", 19, Emulator.menuState());
		assertEquals(total, Emulator.get(AppContext.results, "practiceScore"));
		assertEquals(240, AppContext.graphics.getClipWidth());
		assertEquals(320, AppContext.graphics.getClipHeight());
		AppContext.results.handleSelect(); // OK, as the loop calls it on the left soft key
		assertEquals(3, Emulator.menuState());
	}

	private static void toMainMenu() throws Exception {
		Emulator.start();
		Emulator.press(Emulator.SOFT_LEFT); // sounds on
		Emulator.waitForMenu(2);
		Emulator.press(Emulator.FIRE);
		Emulator.waitForMenu(3);
	}

	/** Stops the meters with 5 and waits for the count of the ball, then skips it with 5. */
	private static void bowl() throws Exception {
		for (int meter = 20; meter <= 22; meter++) {
			Emulator.press(Emulator.FIRE);
			play("meter " + meter, inState(meter));
		}
		Emulator.press(Emulator.FIRE);
		play("the count", new Emulator.Condition() {
			public boolean holds() throws Exception { return Emulator.gameState() == 32 || Emulator.gameState() == 33; }
		});
		Emulator.press(Emulator.FIRE);
		play("the next ball", new Emulator.Condition() {
			public boolean holds() throws Exception { return Emulator.gameState() == 6 || Emulator.gameState() == 1; }
		});
	}

	private static Emulator.Condition inState(final int state) {
		return new Emulator.Condition() {
			public boolean holds() throws Exception { return Emulator.gameState() == state; }
		};
	}

	private static int lastKeys;

	/**
	 * Stops the canvas loop for good (it keeps the menu in a local, so it cannot start again) and
	 * ticks the match with the canvas's key states as the loop's state 4 does, every 2 ms, until the
	 * condition holds. Without System.gc() (see the pom) the loop ticks in microseconds, and the
	 * sway and spin meters, which add half the elapsed milliseconds a tick, would not move.
	 */
	private static void play(String what, Emulator.Condition until) throws Exception {
		if (AppContext.canvas.running) {
			AppContext.canvas.stop();
			AppContext.canvas.gameThread.join();
		}
		long end = System.currentTimeMillis() + 60000;
		while (!until.holds()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			int keys = AppContext.canvas.getKeyStates();
			AppContext.game.update(keys, lastKeys);
			lastKeys = keys;
			Thread.sleep(2);
		}
	}
}
