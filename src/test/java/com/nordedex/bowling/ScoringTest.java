package com.nordedex.bowling;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.game.GameCanvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.nordedex.babes.MenuScreen;

/**
 * The rules under the score card and the result, on matches that the menu starts: the balls are
 * entered as the match's states 29 and 30 enter them, and state 2 hands the result to the menu.
 */
public class ScoringTest {
	static MenuScreen menu;

	/**
	 * With the loop stopped and its thread joined, only the test calls update and the menu, so no
	 * frame changes state in between.
	 */
	@BeforeClass
	public static void mainMenuWithTheLoopStopped() throws Exception {
		Emulator.toMainMenu();
		menu = AppContext.menu;
		AppContext.canvas.stop();
		AppContext.canvas.gameThread.join();
	}

	@Test
	public void strikesSparesAndOpenFramesScoreAsTenPinAndThePracticeTotalIsTheCards() throws Exception {
		BowlingGame game = startMatch(false);
		PlayerState card = game.playerBoard; // X | 7 3 | 9 0 | X | 0 8 | 8 2 | 0 6 | X | X | X 8 1
		bowl(game, card, 10, 7);
		// A strike's frame stays locked until both of its bonus balls are in.
		assertFalse("a strike waits for its second bonus ball", card.unlocked[0]);
		bowl(game, card, 3, 9, 0, 10, 0, 8, 8, 2, 0, 6, 10, 10, 10, 8, 1);
		assertArrayEquals(new int[] {20, 19, 9, 18, 8, 10, 6, 30, 28, 19}, card.ids);
		assertTrue(card.done);
		// A practice match ends on result state 19 whatever the score.
		assertEquals(19, finish(game));
		// The total is the sum of the frame entries: 20+19+9+18+8+10+6+30+28+19 = 167.
		assertEquals(167, Emulator.get(menu, "practiceScore"));
	}

	@Test
	public void aSpareOfAGutterAndTenMovesOnOneSlotAndTakesTheNextBall() throws Exception {
		BowlingGame game = startMatch(false);
		PlayerState card = game.playerBoard;
		// 10 after a gutter is the frame's second ball, so it is a spare and not a strike.
		bowl(game, card, 0, 10, 5, 4);
		// Two slots a frame: 0 and 10 fill slots 0 and 1, 5 and 4 fill 2 and 3, so the next ball
		// goes to slot 4.
		assertEquals(4, card.selected);
		// 10 plus the next ball, 5.
		assertEquals(15, card.ids[0]);
		assertEquals(9, card.ids[1]);
	}

	@Test
	public void theTenthFrameGivesABonusBallOnlyAfterAStrikeOrASpare() throws Exception {
		BowlingGame game = startMatch(false);
		PlayerState card = game.playerBoard;
		// Eighteen gutters fill frames 1 to 9, and 5 is the tenth frame's first ball.
		bowl(game, card, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5);
		assertFalse("the frame is open after its first ball", card.unlocked[9]);
		bowl(game, card, 5);
		assertFalse(card.done);
		bowl(game, card, 7);
		assertTrue(card.done);
		// Spare plus bonus: 5+5+7 = 17.
		assertEquals(17, card.ids[9]);
		assertTrue(card.unlocked[9]);

		card = game.aiBoard; // a second card, with an open tenth frame
		bowl(game, card, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 4);
		assertTrue(card.done);
		// An open tenth frame leaves the bonus slot, 20, at -1.
		assertEquals(-1, card.scores[20]);
		assertEquals(7, card.ids[9]);
		assertEquals(19, finish(game));
	}

	@Test
	public void anExhibitionTieIsAWinAndALowerTotalLoses() throws Exception {
		BowlingGame game = startMatch(true);
		// Frames 1 to 8 score 30 each, frame 9 scores 30, and the tenth X X 9 scores 29: 299.
		bowl(game, game.playerBoard, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 9);
		// Both cards total 299, and the tie is scored as a win (20).
		bowl(game, game.aiBoard, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 9);
		assertEquals("YOU WIN", 20, finish(game));
		// Leaves the result screen, so the next match starts from the main menu.
		menu.handleSelect();

		game = startMatch(true);
		bowl(game, game.playerBoard, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 9);
		// A perfect 300 beats 299, so this match is lost (21).
		bowl(game, game.aiBoard, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10);
		assertEquals("YOU LOSE", 21, finish(game));
	}

	/** Ends a match that a test left, and leaves the result for the main menu. */
	@After
	public void backToTheMainMenu() throws Exception {
		// A test that stops before its result leaves AppContext.game set.
		if (AppContext.game != null) finish(AppContext.game);
		// One select leaves any result screen for the main menu (3).
		if (Emulator.menuState() != 3) menu.handleSelect();
	}

	/** From the main menu: NEW GAME, PRACTICE or EXHIBITION, the alley, the pin; then loads it. */
	private static BowlingGame startMatch(boolean exhibition) throws Exception {
		menu.handleSelect();
		if (exhibition) menu.handleKeyState(0, GameCanvas.DOWN_PRESSED);
		menu.handleSelect();
		menu.handleKeyState(0, GameCanvas.FIRE_PRESSED);
		menu.handleSelect();
		menu.handleSelect();
		BowlingGame game = AppContext.game;
		while (Emulator.gameState() != 5) game.update(0, 0);
		return game;
	}

	/** Each ball as states 29 and 30 take it: its count in the slot, then advanceTurn, computeScores. */
	private static void bowl(BowlingGame game, PlayerState card, int... pins) throws Exception {
		// The reflective calls take no card, so the card to fill is made the current board first.
		game.currentBoard = card;
		for (int down : pins) {
			// The count goes into the slot under the card's cursor; advanceTurn then moves the
			// cursor on.
			card.scores[card.selected] = down;
			call(game, "advanceTurn");
			call(game, "computeScores");
		}
	}

	/** State 2: the result to the menu; returns the menu's state. */
	private static int finish(BowlingGame game) throws Exception {
		Field state = BowlingGame.class.getDeclaredField("state");
		state.setAccessible(true);
		// The match runs its result step on the next update.
		state.setInt(game, 2);
		game.update(0, 0);
		assertEquals(3, AppContext.canvas.state);
		return Emulator.menuState();
	}

	private static void call(BowlingGame game, String name) throws Exception {
		// Finds only methods declared in BowlingGame itself, with no parameters.
		Method m = BowlingGame.class.getDeclaredMethod(name);
		m.setAccessible(true);
		m.invoke(game);
	}
}
