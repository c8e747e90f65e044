package com.nordedex.bowling;

import static com.nordedex.bowling.Emulator.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/**
 * Job 8, TOURNAMENT, from the menu through the running matches. Each match is played by the real
 * loop up to the player's first shot; then its boards are filled with the result wanted and the
 * match is moved to its result step (2), so the match's own rules pick the next opponent, the cup
 * or the lost screen.
 */
public class TournamentTest {

	@Before
	public void noSavedTournamentAtTheMainMenu() throws Exception {
		// Without a saved tournament, NEW GAME, TOURNAMENT reaches the cups (36) and not the
		// resume question (54).
		toMainMenu();
		SaveData.deleteTournament();
	}

	@Test
	public void winningEveryMatchReachesTheChosenCup() throws Exception {
		tournament(36);
		TournamentRecord record = play(2, 0);
		int[] opponents = new int[4], alleys = new int[4];
		for (int match = 0; match < 4; match++) {
			waitForGame(6);
			// Read once each match is at game state 6, after the match has set them.
			opponents[match] = record.aiBabeIndex;
			alleys[match] = record.alleyIndex;
			assertEquals("the AI's skill is the cup's", 2, record.difficulty);
			// 100 against 90 wins the match.
			end(100, 90);
		}
		waitForMenu(28);
		// With babe 0 as your own, the opponents come in order 1 to 4.
		assertArrayEquals(new int[] {1, 2, 3, 4}, opponents);
		// The alleys repeat after three matches: 0, 1, 2, 0.
		assertArrayEquals(new int[] {0, 1, 2, 0}, alleys);
		assertNull(AppContext.game);
		// After the cup, the profile keeps the cup as its difficulty.
		assertEquals(2, ((TournamentRecord) get(AppContext.menu, "profile")).difficulty);
	}

	@Test
	public void losingAMatchShowsTheLostScreen() throws Exception {
		tournament(36);
		play(0, 0);
		end(90, 100);
		waitForMenu(29);
		assertNull(AppContext.game);
		// A lost tournament leaves no save behind.
		assertFalse(SaveData.tournamentExists());
		press(SOFT_LEFT); // OK: a new tournament, from the cups
		waitForMenu(36);
	}

	@Test
	public void aQuitTournamentIsSavedResumedAndCanBeDeclined() throws Exception {
		tournament(36);
		TournamentRecord first = play(1, 0);
		String saved = fields(first);
		quitMatch();
		assertTrue(SaveData.tournamentExists());

		// Rereads the stores, as a restart does; the saved tournament now leads to question 54.
		SaveData.load(); // as after a restart
		tournament(54);
		press(SOFT_LEFT); // yes
		waitForGame(6);
		// The resumed match has every field of the one that was quit.
		assertEquals(saved, fields(record()));

		quitMatch();
		tournament(54);
		press(SOFT_RIGHT); // no
		waitForMenu(36);
		// Declining the resume deletes the save.
		assertFalse(SaveData.tournamentExists());
	}

	@Test
	public void theNextOpponentSkipsTheOwnBabeAndATieGoesOn() throws Exception {
		tournament(36);
		TournamentRecord record = play(0, 2);
		// Babe 2 is your own, so the opponents are 0, 1 and then 3.
		assertEquals(0, record.aiBabeIndex);
		// A tie counts as a win, so the tournament goes on.
		end(95, 95);
		waitForGame(6);
		assertEquals(1, record.aiBabeIndex);
		end(95, 90);
		waitForGame(6);
		assertEquals(3, record.aiBabeIndex);
		assertEquals(2, record.alleyIndex);
		end(89, 90);
		waitForMenu(29);
	}

	@Test
	public void theSavedTournamentMapsOneToOneOntoTheMatchSettings() throws Exception {
		// A first save, so the store count below shows that a second save replaces records rather
		// than adding to them.
		SaveData.saveTournament(new TournamentRecord());
		TournamentRecord saved = new TournamentRecord();
		saved.playerName = "ANNA";
		saved.difficulty = 2;
		saved.babeIndex = 1;
		saved.ballIndex = 3;
		saved.pinIndex = 7;
		saved.alleyIndex = 2;
		saved.aiBabeIndex = 4;
		saved.aiBallIndex = 0;
		saved.aiPinIndex = 5;
		SaveData.saveTournament(saved); // replaces the first save

		RecordStore store = RecordStore.openRecordStore("BB_TournamentRecordStore", false);
		String[] records = new String[store.getNumRecords()];
		for (int id = 1; id <= records.length; id++) records[id - 1] = new String(store.getRecord(id));
		store.closeRecordStore();
		// One record for each field, in this order, with numbers stored as decimal text.
		assertArrayEquals(new String[] {"ANNA", "2", "1", "3", "7", "2", "4", "0", "5"}, records);

		TournamentRecord loaded = new TournamentRecord();
		SaveData.loadTournament(loaded);
		assertEquals(fields(saved), fields(loaded));
		assertFalse("a resumed tournament is no longer saved", SaveData.tournamentExists());
	}

	/** From the main menu: NEW GAME, TOURNAMENT, to the cups (36) or the resume question (54). */
	private static void tournament(int next) throws Exception {
		press(SOFT_LEFT);
		waitForMenu(4);
		pick(DOWN, 2);
		press(SOFT_LEFT);
		waitForMenu(next);
	}

	/** From the cups: the cup, the babe (0-2) in the profile, the pin, and the first match. */
	private static TournamentRecord play(int cup, int babe) throws Exception {
		pick(RIGHT, cup);
		press(SOFT_LEFT);
		waitForMenu(30);
		// Babe 0 is already selected, so the carousel is left alone.
		if (babe > 0) {
			pick(DOWN, 1);
			press(SOFT_LEFT);
			waitForMenu(33);
			// Each RIGHT waits until the carousel is idle at the next index before the next press.
			while (selection() < babe) {
				final int next = selection() + 1;
				press(RIGHT);
				waitFor("the carousel", new Condition() {
					public boolean holds() throws Exception { return idle() && selection() == next; }
				});
			}
			press(SOFT_LEFT);
			waitForMenu(30);
		}
		press(FIRE);
		waitForMenu(32);
		press(SOFT_LEFT);
		waitForGame(6);
		assertEquals(babe, record().babeIndex);
		return record();
	}

	/** Ends the running match with these totals through its result step (2). */
	private static void end(int player, int ai) throws Exception {
		BowlingGame game = AppContext.game;
		// With every other frame entry zeroed, the totals are exactly player and ai.
		Arrays.fill(game.playerBoard.ids, 0);
		Arrays.fill(game.aiBoard.ids, 0);
		game.playerBoard.ids[0] = player;
		game.aiBoard.ids[0] = ai;
		setGameState(2);
		// The step has run once the match has left state 2.
		waitFor("the result step", new Condition() {
			public boolean holds() throws Exception { return gameState() != 2; }
		});
	}

	private static TournamentRecord record() throws Exception {
		return (TournamentRecord) get(AppContext.game, "record");
	}

	private static String fields(TournamentRecord r) {
		// A string, so a failed comparison shows which field differs.
		return r.playerName + " cup " + r.difficulty + " babe " + r.babeIndex + " ball " + r.ballIndex + " pin " + r.pinIndex
				+ " alley " + r.alleyIndex + " ai " + r.aiBabeIndex + " " + r.aiBallIndex + " " + r.aiPinIndex;
	}

}
