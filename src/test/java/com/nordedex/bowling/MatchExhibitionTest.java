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
		Emulator.toMainMenu();
		Emulator.press(Emulator.SOFT_LEFT); // NEW GAME
		Emulator.waitForMenu(4);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.SOFT_LEFT); // EXHIBITION: the profile
		Emulator.profileToMatch(22);
		Emulator.play("the first shot", Emulator.inState(6)); // takes the match over from the canvas loop
		BowlingGame game = AppContext.game;
		TournamentRecord record = (TournamentRecord) Emulator.get(game, "record");
		// The AI's babe, ball and pin always differ from the player's.
		assertTrue(record.aiBabeIndex != record.babeIndex);
		assertTrue(record.aiBallIndex != record.ballIndex);
		assertTrue(record.aiPinIndex != record.pinIndex);
		PlayerState you = game.playerBoard;
		PlayerState ai = game.aiBoard;

		int aiBalls = 0;
		while (Emulator.gameState() == 6) {
			// On the AI's turn no key starts the shot; bowl only waits.
			if (game.playerTurn) {
				Emulator.press(Emulator.FIRE);
				Emulator.play("aim", Emulator.inState(19));
			} else {
				aiBalls++;
			}
			Emulator.bowl(game.playerTurn);
		}
		// Ten frames take at least 11 balls, for example nine strikes and an open tenth frame.
		assertTrue(aiBalls >= 11 && you.done && ai.done);
		int yours = 0;
		int its = 0;
		// The total is the sum of ids over the ten frames.
		for (int frame = 0; frame < 10; frame++) {
			yours += you.ids[frame];
			its += ai.ids[frame];
		}

		Emulator.press(Emulator.FIRE); // PRESS 5 TO CONTINUE
		Emulator.play("the menu", new Emulator.Condition() {
			public boolean holds() { return AppContext.canvas.state == 3; }
		});
		// A tie counts as YOU WIN, since the test uses yours >= its.
		assertEquals(yours >= its ? "YOU WIN" : "YOU LOSE", Emulator.menuState() == 20 ? "YOU WIN"
				: Emulator.menuState() == 21 ? "YOU LOSE" : "menu state " + Emulator.menuState());
		AppContext.menu.handleSelect(); // OK, as the loop calls it on the left soft key
		assertEquals(3, Emulator.menuState());
	}
}
