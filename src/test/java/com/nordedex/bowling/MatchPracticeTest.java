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
		Emulator.toMainMenu();
		Emulator.press(Emulator.SOFT_LEFT); // NEW GAME
		Emulator.waitForMenu(4);
		Emulator.press(Emulator.SOFT_LEFT); // PRACTICE: the profile
		Emulator.profileToMatch(13);
		Emulator.play("the first shot", Emulator.inState(6)); // takes the match over from the canvas loop
		final BowlingGame game = AppContext.game;
		PlayerState card = game.playerBoard;

		// Key 7 opens and closes the score view (state 9), and key 9 the pin view (state 14).
		Emulator.press(Emulator.KEY_7);
		Emulator.play("score view", Emulator.inState(9));
		Emulator.press(Emulator.KEY_7);
		Emulator.play("score view closed", Emulator.inState(6));
		Emulator.press(Emulator.KEY_9);
		Emulator.play("pin view", Emulator.inState(14));
		Emulator.press(Emulator.KEY_9);
		Emulator.play("pin view closed", Emulator.inState(6));

		Emulator.press(Emulator.FIRE);
		Emulator.play("aim", Emulator.inState(19));
		// The key is held across ticks, so the aim keeps moving until posX reaches -2 or less, and
		// only then is released.
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Emulator.LEFT);
		Emulator.play("aim moved left", new Emulator.Condition() {
			public boolean holds() { return game.playerBoard.posX <= -2; }
		});
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(Emulator.LEFT);
		Emulator.bowl(true);
		int balls = 1;
		pinsDrawnWhereTheyLie(game);
		while (Emulator.gameState() == 6) {
			Emulator.press(Emulator.FIRE);
			Emulator.play("aim", Emulator.inState(19));
			Emulator.bowl(true);
			pinsDrawnWhereTheyLie(game);
			balls++;
		}
		assertEquals("PRESS 5 TO CONTINUE", 1, Emulator.gameState());
		assertTrue(card.done);
		// Ten frames take between 11 balls and 21 balls, the most being with a spare or strike in
		// the tenth frame.
		assertTrue(balls >= 11 && balls <= 21);
		int total = 0;
		for (int frame = 0; frame < 10; frame++) {
			assertTrue("frame " + frame + " on the card", card.unlocked[frame]);
			total += card.ids[frame];
		}

		Emulator.press(Emulator.FIRE);
		Emulator.play("the menu", new Emulator.Condition() {
			public boolean holds() { return AppContext.canvas.state == 3; }
		});
		assertEquals("YOUR PRACTICE SCORE IS n", 19, Emulator.menuState());
		assertEquals(total, Emulator.get(AppContext.menu, "practiceScore"));
		// After the match, the graphics clip covers the full 240 by 320 screen again.
		assertEquals(240, AppContext.graphics.getClipWidth());
		assertEquals(320, AppContext.graphics.getClipHeight());
		AppContext.menu.handleSelect(); // OK, as the loop calls it on the left soft key
		assertEquals(3, Emulator.menuState());
	}

	/** A pin that was hit is drawn at its own distance down the deck, as a standing pin is. */
	private static void pinsDrawnWhereTheyLie(BowlingGame game) throws Exception {
		GameState physics = (GameState) Emulator.get(game, "physics");
		for (int pin = 0; pin < 10; pin++) {
			// The pin's transform translation follows its physics position scaled by -10, whether
			// the pin is standing or was knocked.
			assertEquals("pin " + pin, utility.FixedMath.toInt(-10 * physics.bodies[pin].position.y),
					game.scene.pinTrans[pin].m13);
		}
	}
}
