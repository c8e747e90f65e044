package com.nordedex.bowling;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * TUTORIAL from the main menu. The menu starts the match on the canvas loop; the test then ticks
 * the match itself, as the loop's state 4 does (see play).
 */
public class MatchTutorialTest {
	@Test
	public void tutorialPlaysItselfWithItsHintsAndEndsInTheMainMenu() throws Exception {
		Emulator.toMainMenu();
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.SOFT_LEFT); // TUTORIAL
		Emulator.waitForGame(6);
		final BowlingGame game = AppContext.game;
		final List<String> hints = new ArrayList<String>();
		// States run from 0 to 33. The canvas check comes first, since gameState() returns -1 once
		// there is no match.
		final boolean[] seen = new boolean[34];
		Emulator.play("the tutorial's end", new Emulator.Condition() {
			public boolean holds() throws Exception {
				if (AppContext.canvas.state == 3) return true;
				seen[Emulator.gameState()] = true;
				// Only a change of hint is recorded, so a hint shown over many ticks counts once,
				// while one that returns later counts again.
				if (game.hintTop != null && (hints.isEmpty() || !game.hintTop.equals(hints.get(hints.size() - 1)))) {
					hints.add(game.hintTop);
				}
				return false;
			}
		});
		assertEquals(Arrays.asList("PRESS 9", "PRESS 7", "PRESS 5", "USE 4/5/6 KEYS", "PRESS 9", "PRESS 7",
				"END OF TUTORIAL"), hints);
		assertTrue("pin view", seen[14]);
		assertTrue("score view", seen[9]);
		assertTrue("the ball rolled", seen[27]);
		assertTrue(game.playerBoard.scores[4] != -1);
		assertEquals(3, Emulator.menuState());
	}
}
