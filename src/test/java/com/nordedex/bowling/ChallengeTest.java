package com.nordedex.bowling;

import static com.nordedex.bowling.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import com.nordedex.bb.physics.Collision;

/**
 * Job 9, CHALLENGE, from the menu through the running match: racks, targets, saved progress and
 * the ball that each challenge unlocks; and RESET DATA clearing what jobs 8 and 9 saved.
 */
public class ChallengeTest {

	@Before
	public void freshDataAtTheMainMenu() throws Exception {
		// The program is started before the saved data is cleared, so that every test begins with
		// no challenge progress and no unlocked balls.
		toMainMenu();
		SaveData.resetData();
	}

	@Test
	public void aLevelIsPassedByItsShotAndItsProgressIsSaved() throws Exception {
		startChallenge(0, 0);
		// Level 0 of challenge 0 racks only pin 4. Pins are indexed from 0.
		assertArrayEquals(new boolean[] {false, false, false, false, true, false, false, false, false, false}, standing());
		shoot();
		// Leaving the target pin standing does not pass the level. The same round goes on to its
		// second shot, with pin 4 racked again.
		judge(4);
		assertEquals("ROUND", 0, AppContext.game.playerBoard.selected);
		assertEquals("SHOT", 2, AppContext.game.playerBoard.stage);
		assertTrue("racked again", standing()[4]);
		// Knocking every pin down passes the level. The match moves to round 1, shot 1, with the
		// next level's rack.
		judge();
		assertEquals("ROUND", 1, AppContext.game.playerBoard.selected);
		assertEquals("SHOT", 1, AppContext.game.playerBoard.stage);
		assertArrayEquals(new boolean[] {false, false, false, false, false, false, false, true, false, false}, standing());

		quitMatch();
		// This reloads from the store, so the level counts as saved only if it was written there.
		SaveData.load();
		assertEquals(1, SaveData.getChallengeLevel(0));
		// CHASE THE PIN now offers levels 1 and 2; LINE UP still only level 1.
		toLevels(0);
		pressUntil(DOWN, 1);
		// A second DOWN wraps to the first item, which shows that the list holds exactly two
		// levels.
		pressUntil(DOWN, 0);
		press(SOFT_RIGHT);
		waitForMenu(44);
		pressUntil(DOWN, 1);
		press(SOFT_LEFT);
		waitForMenu(45);
		press(DOWN);
		press(SOFT_LEFT);
		waitForMenu(46);
		assertEquals(0, ((TournamentRecord) get(AppContext.menu, "profile")).startFrame);
	}

	@Test
	public void passingTheLastLevelUnlocksTheChallengesBall() throws Exception {
		assertFalse(SaveData.isFlagSet(4));
		startChallenge(4, 0);
		// There are five levels, each passed with every pin down. After the last one the match
		// ends on menu state 43.
		for (int level = 0; level < 5; level++) {
			judge();
		}
		waitForMenu(43);
		SaveData.load();
		assertTrue(SaveData.isFlagSet(4));
		// The saved level stops at 4, the last level's index, not 5.
		assertEquals(4, SaveData.getChallengeLevel(4));

		// The ball can now be chosen in the profile: BALL, then left from the first ball to the fifth.
		press(SOFT_LEFT);
		waitForMenu(44);
		press(SOFT_LEFT);
		waitForMenu(45);
		press(SOFT_LEFT);
		waitForMenu(46);
		pick(DOWN, 2);
		press(SOFT_LEFT);
		waitForMenu(50);
		press(LEFT);
		// OK is pressed only once the carousel has stopped on the fifth ball.
		waitFor("the carousel", new Condition() {
			public boolean holds() throws Exception { return idle() && selection() == 4; }
		});
		press(SOFT_LEFT);
		waitForMenu(46);
		assertEquals(4, ((TournamentRecord) get(AppContext.menu, "profile")).ballIndex);
	}

	@Test
	public void lastManStandingWantsExactlyOnePinLeftTheOthersNone() throws Exception {
		startChallenge(3, 0);
		assertArrayEquals(new boolean[] {true, false, false, true, false, true, false, false, false, false}, standing());
		// Leaving no pins or two pins does not pass. Each one only moves the round to its next
		// shot, so stage 3 follows two shots.
		judge();
		judge(0, 5);
		assertEquals(0, AppContext.game.playerBoard.selected);
		assertEquals(3, AppContext.game.playerBoard.stage);
		// Exactly one pin left standing passes the level.
		judge(5);
		assertEquals(1, AppContext.game.playerBoard.selected);
		assertEquals(1, SaveData.getChallengeLevel(3));
	}

	@Test
	public void eachChallengeUnlocksItsOwnBallAndShowsItsPassedScreen() throws Exception {
		for (int type = 0; type < 4; type++) {
			SaveData.setChallengeLevel(type, 4);
			startChallenge(type, 4);
			// Challenge 3 passes with one pin left standing; the others pass with none.
			if (type == 3) judge(8); else judge();
			waitForMenu(43);
			assertEquals(type, ((TournamentRecord) get(AppContext.menu, "profile")).difficulty);
			for (int ball = 2; ball < 5; ball++) {
				// Data is not reset inside the loop, so the flags accumulate. After type t, balls
				// 2 to t are set and the later ones are not yet.
				assertEquals("ball " + ball + " after challenge " + type, ball <= type, SaveData.isFlagSet(ball));
			}
			press(SOFT_LEFT); // the screen was drawn; OK goes on to the challenge menu
			waitForMenu(44);
			toMainMenu();
		}
	}

	@Test
	public void resetDataClearsProgressUnlocksAndTheSavedTournament() throws Exception {
		SaveData.setChallengeLevel(1, 3);
		SaveData.unlockFlag(2);
		SaveData.saveTournament(new TournamentRecord());
		// Main menu item 4 is OPTIONS, and its item 2 is RESET DATA. OK on the prompt (52) clears
		// the data and returns to OPTIONS.
		pick(DOWN, 4);
		press(SOFT_LEFT);
		waitForMenu(9);
		pick(DOWN, 2);
		press(SOFT_LEFT);
		waitForMenu(52);
		press(SOFT_LEFT);
		waitForMenu(9);
		SaveData.load();
		assertEquals(0, SaveData.getChallengeLevel(1));
		assertFalse(SaveData.isFlagSet(2));
		assertFalse(SaveData.tournamentExists());
	}

	/** From the main menu: NEW GAME, CHALLENGE, the challenge type. */
	private static void toLevels(int type) throws Exception {
		press(SOFT_LEFT);
		waitForMenu(4);
		pick(DOWN, 3);
		press(SOFT_LEFT);
		waitForMenu(44);
		pick(DOWN, type);
		press(SOFT_LEFT);
		waitForMenu(45);
	}

	/** From the main menu to a running challenge of the given type and level (both from 0). */
	private static void startChallenge(int type, int level) throws Exception {
		toLevels(type);
		pick(DOWN, level);
		press(SOFT_LEFT);
		profileToMatch(46);
	}

	private static Collision[] pins() throws Exception {
		return ((GameState) get(AppContext.game, "physics")).bodies;
	}

	private static boolean[] standing() throws Exception {
		boolean[] up = new boolean[10];
		for (int i = 0; i < 10; i++) up[i] = pins()[i].contactA;
		return up;
	}

	/** Bowls one real shot with five presses of 5, up to the pin count on the screen (33). */
	private static void shoot() throws Exception {
		press(FIRE);
		// One press per meter state from 19 to 22. Each press waits until the loop has reached
		// that state, so no press is lost.
		for (int s = 19; s <= 22; s++) {
			waitForGame(s);
			press(FIRE);
		}
		waitForGame(33);
	}

	/**
	 * Leaves exactly the given pins standing and hands them to the rules step (30), as a shot
	 * that left them would; then waits for the next rack (6) or the end of the match.
	 */
	private static void judge(int... left) throws Exception {
		Collision[] pins = pins();
		// contactA is read here as "standing". All pins are cleared first, so only the given ones
		// remain.
		for (int i = 0; i < 10; i++) pins[i].contactA = false;
		for (int i = 0; i < left.length; i++) pins[left[i]].contactA = true;
		setGameState(30);
		waitFor("the next rack or the end", new Condition() {
			// States 30 and 28 both count as still judging. Any other state means the outcome is
			// in.
			public boolean holds() throws Exception { return gameState() != 30 && gameState() != 28; }
		});
	}

	/** Presses the key and waits for the highlight to reach item n. */
	private static void pressUntil(int key, final int n) throws Exception {
		// Unlike pick, this makes a single press and no upward count, so a wrap back to a lower
		// item can be checked.
		press(key);
		waitFor("item " + n, new Condition() {
			public boolean holds() throws Exception { return selection() == n; }
		});
	}
}
