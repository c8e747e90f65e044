package com.nordedex.bowling;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The practice profile on the canvas loop: name entry and the ball locks.
 */
public class ProfileTest {
	@Test
	public void nameTakesAtMostFourLettersClearDeletesOneAndTheNameIsSaved() throws Exception {
		toProfile();
		Emulator.press(Emulator.SOFT_LEFT); // NAME
		Emulator.waitForMenu(18);
		assertEquals("NAME", Emulator.get(AppContext.menu, "playerName"));
		// LEFT from cell 0 wraps to the last cell, 26, which is CLEAR.
		key(Emulator.LEFT, "selection", 26); // CLEAR
		// Each FIRE on CLEAR deletes the last letter, until the name is empty.
		for (String left : new String[] {"NAM", "NA", "N", ""}) key(Emulator.FIRE, "playerName", left);
		Emulator.press(Emulator.SOFT_LEFT); // no OK without a letter
		// RIGHT from 26 wraps back to cell 0; the state check below shows that OK with an empty
		// name was ignored.
		key(Emulator.RIGHT, "selection", 0); // A
		assertEquals(18, Emulator.menuState());
		for (String typed : new String[] {"A", "AB", "ABC", "ABCD"}) {
			key(Emulator.FIRE, "playerName", typed);
			// Letter n sits in cell n, so after typing n letters the cursor stands on cell n.
			key(Emulator.RIGHT, "selection", typed.length());
		}
		// There is nothing to wait for here because the name does not change; the walk back to
		// CLEAR gives the loop time before the check.
		Emulator.press(Emulator.FIRE); // E, a fifth letter
		for (int cell : new int[] {3, 2, 1, 0, 26}) key(Emulator.LEFT, "selection", cell);
		assertEquals("ABCD", Emulator.get(AppContext.menu, "playerName"));
		// CLEAR removes only the last letter, so ABCD becomes ABC.
		key(Emulator.FIRE, "playerName", "ABC");
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitForMenu(13);

		RecordStore store = RecordStore.openRecordStore("BB_RecordStore", false);
		assertEquals("ABC", new String(store.getRecord(1)));
		store.closeRecordStore();
		// After load, a fresh TournamentRecord takes the saved name.
		SaveData.load(); // as the next start does
		assertEquals("ABC", new TournamentRecord().playerName);
		// Each test ends at the main menu so that the next one can start from there.
		toMainMenu();
	}

	@Test
	public void ballOneIsOpenAndALockedBallIsRefused() throws Exception {
		toProfile();
		TournamentRecord profile = (TournamentRecord) Emulator.get(AppContext.menu, "profile");
		assertEquals(0, profile.ballIndex);
		pickNextBall();
		Emulator.waitForMenu(13);
		// The profile fetched before is changed in place, so it does not need to be fetched again.
		assertEquals(1, profile.ballIndex);
		pickNextBall(); // 2 is locked: the screen stays, and back leads to the profile
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitForMenu(13);
		assertEquals(1, profile.ballIndex);
		toMainMenu();
	}

	/** From the profile, BALL, the next ball in the carousel, OK. */
	private static void pickNextBall() throws Exception {
		// Moves down to row 2, BALL, from wherever the cursor is; no key is pressed when it is
		// already there.
		for (int row = (Integer) Emulator.get(AppContext.menu, "selection") + 1; row <= 2; row++) {
			key(Emulator.DOWN, "selection", row);
		}
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitForMenu(17);
		// Read before RIGHT is pressed, so this is the index the carousel must reach.
		final int next = (Integer) Emulator.get(AppContext.menu, "selection") + 1;
		Emulator.press(Emulator.RIGHT);
		Emulator.waitFor("ball " + next, new Emulator.Condition() {
			public boolean holds() throws Exception {
				return (Integer) Emulator.get(AppContext.menu, "selection") == next
						&& (Integer) Emulator.get(AppContext.menu, "scrollState") == 4;
			}
		});
		Emulator.press(Emulator.SOFT_LEFT);
	}

	/** Presses the key and waits until the menu's field shows it. */
	private static void key(int code, final String field, final Object shows) throws Exception {
		// The loop handles the key on its own thread, so the test waits for the field and not for
		// a delay.
		Emulator.press(code);
		Emulator.waitFor(field + " " + shows, new Emulator.Condition() {
			// The int fields come back boxed, so an expected number must be passed as an Integer;
			// a Long never matches.
			public boolean holds() throws Exception { return shows.equals(Emulator.get(AppContext.menu, field)); }
		});
	}

	/** From the main menu: NEW GAME, PRACTICE. */
	private static void toProfile() throws Exception {
		Emulator.toMainMenu();
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitForMenu(4);
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitForMenu(13);
	}

	private static void toMainMenu() throws Exception {
		// Backs out twice: from the profile (13) to 4, then to the main menu (3).
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitForMenu(4);
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitForMenu(3);
	}
}
