package com.nordedex.bowling;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * EXHIBITION from the main menu, against the AI. The menu starts the match on the canvas loop; the
 * test then ticks the match itself, as the loop's state 4 does (see play). The AI thinks for 2 s a
 * ball and waits for its meters in real time, so this takes two to three minutes.
 */
public class MatchExhibitionTest {
	@Test
	public void exhibitionAgainstTheAiEndsInYouWinOrYouLose() throws Exception {
		toMainMenu();
		Emulator.press(Emulator.SOFT_LEFT); // NEW GAME
		Emulator.waitForMenu(4);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.SOFT_LEFT); // EXHIBITION: the profile
		Emulator.waitForMenu(22);
		Emulator.press(Emulator.FIRE); // the alley
		Emulator.waitForMenu(23);
		Emulator.press(Emulator.SOFT_LEFT); // the pin
		Emulator.waitForMenu(24);
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitForGame(6);
		play("the first shot", inState(6)); // takes the match over from the canvas loop
		BowlingGame game = AppContext.game;
		TournamentRecord record = (TournamentRecord) Emulator.get(game, "record");
		assertTrue(record.aiBabeIndex != record.babeIndex);
		assertTrue(record.aiBallIndex != record.ballIndex);
		assertTrue(record.aiPinIndex != record.pinIndex);
		PlayerState you = game.playerBoard;
		PlayerState ai = game.aiBoard;

		int aiBalls = 0;
		while (Emulator.gameState() == 6) {
			if (game.playerTurn) {
				Emulator.press(Emulator.FIRE);
				play("aim", inState(19));
			} else {
				aiBalls++;
			}
			bowl(game.playerTurn);
		}
		assertTrue(aiBalls >= 11 && you.done && ai.done);
		int yours = 0;
		int its = 0;
		for (int frame = 0; frame < 10; frame++) {
			yours += you.ids[frame];
			its += ai.ids[frame];
		}

		Emulator.press(Emulator.FIRE); // PRESS 5 TO CONTINUE
		play("the menu", new Emulator.Condition() {
			public boolean holds() { return AppContext.canvas.state == 3; }
		});
		assertEquals(yours >= its ? "YOU WIN" : "YOU LOSE", Emulator.menuState() == 20 ? "YOU WIN"
				: Emulator.menuState() == 21 ? "YOU LOSE" : "menu state " + Emulator.menuState());
		AppContext.results.handleSelect(); // OK, as the loop calls it on the left soft key
		assertEquals(3, Emulator.menuState());
	}

	/**
	 * The player stops the meters with 5; the AI stops its own. Either way 5 then skips the count of
	 * the ball.
	 */
	private static void bowl(boolean player) throws Exception {
		for (int meter = 20; player && meter <= 22; meter++) {
			Emulator.press(Emulator.FIRE);
			play("meter " + meter, inState(meter));
		}
		if (player) Emulator.press(Emulator.FIRE);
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

	private static void toMainMenu() throws Exception {
		Emulator.start();
		Emulator.press(Emulator.SOFT_LEFT); // sounds on
		Emulator.waitForMenu(2);
		Emulator.press(Emulator.FIRE);
		Emulator.waitForMenu(3);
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
