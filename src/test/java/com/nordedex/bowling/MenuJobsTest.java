package com.nordedex.bowling;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import sound.SoundPlayer;

import com.nordedex.babes.MenuScreen;

/**
 * The menu's jobs 1 and 3 to 5 and the switches for music and effects, driven with keys through
 * the running program. One emulator serves the class: the first test answers the sound prompt, and
 * every later one starts on the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
	static final int SPLASH = 2, MAIN = 3, INSTRUCTIONS = 5, ERIN = 6, HIMEKO = 7, SHINA = 8, OPTIONS = 9,
			CREDITS = 10, ABOUT = 11, RESET = 52;

	static MenuScreen menu;

	@BeforeClass
	public static void start() throws Exception {
		menu = Emulator.start();
	}

	/** Past the prompt and splash, each test starts on the main menu, as a tutorial's end leaves it. */
	@Before
	public void mainMenu() throws Exception {
		assertTrue("the loop runs", AppContext.canvas.gameThread.isAlive());
		// The sound prompt is left alone for job1, which NAME_ASCENDING runs first.
		if (Emulator.menuState() <= SPLASH) return;
		Emulator.waitFor("a page slide to end", new Emulator.Condition() {
			public boolean holds() throws Exception { return intField("scrollState") == 4; }
		});
		// goToMainMenu is called only once no page slide is running.
		menu.goToMainMenu();
	}

	@Test
	public void job1DecliningSoundsTurnsBothOffAndTheSplashEndsByItself() throws Exception {
		assertEquals(1, Emulator.menuState());
		// Declining the prompt turns off both the effects and the music.
		soft(Emulator.SOFT_RIGHT, SPLASH);
		assertFalse(Flags.sfxOn);
		assertFalse(Flags.musicOn);
		// No key is pressed; the splash ends by itself.
		Emulator.waitForMenu(MAIN);
		assertFalse(Emulator.musicPlaying());
	}

	@Test
	public void job3aOptionsSwitchMusicAndSoundAndTheirLabels() throws Exception {
		toOptions();
		// SOUND is OFF because job1 declined the sound prompt.
		assertEquals("SOUND : OFF", items()[0]);
		// MUSIC alone starts the music, with SOUND still off.
		key(Emulator.DOWN);
		toggle();
		assertTrue(Flags.musicOn && !Flags.sfxOn);
		assertTrue(Emulator.musicPlaying());
		assertEquals("MUSIC : ON", items()[1]);
		key(Emulator.UP);
		toggle();
		assertTrue(Flags.sfxOn);
		assertEquals("SOUND : ON", items()[0]);
		key(Emulator.DOWN);
		// The music is stopped near the track's start, so the emulator's loop restart cannot undo
		// the check.
		trackStart();
		toggle();
		assertFalse(Flags.musicOn);
		assertFalse(Emulator.musicPlaying());
		assertEquals("MUSIC : OFF", items()[1]);
	}

	@Test
	public void job3bMusicStopsWhileTheCanvasIsHiddenAndComesBack() throws Exception {
		toOptions();
		switches(false, true);
		assertTrue(Emulator.musicPlaying());
		trackStart();
		// While another screen is current, the music stops; showing the canvas again restarts it.
		hide();
		waitForMusic(false);
		show();
		assertTrue(Emulator.musicPlaying());
	}

	@Test
	public void job3cCreditsScrollsAndAboutShowsAndBothReturnToTheirItem() throws Exception {
		toOptions();
		// UP twice from SOUND wraps to CREDITS (item 3), so OPTIONS holds five items.
		key(Emulator.UP);
		key(Emulator.UP);
		soft(Emulator.SOFT_LEFT, CREDITS);
		assertShowsAllOf("/Text/Credits.txt");
		key(Emulator.DOWN);
		assertTrue(intField("scrollIndex") > 0);
		soft(Emulator.SOFT_LEFT, OPTIONS);
		assertEquals(3, intField("selection"));
		key(Emulator.DOWN);
		soft(Emulator.SOFT_LEFT, ABOUT);
		assertShowsAllOf("/Text/About.txt");
		// FIRE leaves ABOUT and returns to OPTIONS on ABOUT's row.
		key(Emulator.FIRE);
		assertEquals(OPTIONS, Emulator.menuState());
		assertEquals(4, intField("selection"));
	}

	@Test
	public void job4ResetDataAsksAndClearsTheSavedDataForTheNextStart() throws Exception {
		// Every value is set away from its default, so the reset can be seen.
		SaveData.setName("ABCD");
		SaveData.unlockFlag(2);
		SaveData.setChallengeLevel(1, 3);
		SaveData.saveTournament(new TournamentRecord());
		toOptions();
		key(Emulator.DOWN);
		key(Emulator.DOWN);
		soft(Emulator.SOFT_LEFT, RESET);
		// Declining the prompt leaves the data as it was.
		soft(Emulator.SOFT_RIGHT, OPTIONS);
		assertEquals("ABCD", SaveData.getName());
		soft(Emulator.SOFT_LEFT, RESET);
		soft(Emulator.SOFT_LEFT, OPTIONS);
		assertEquals(2, intField("selection"));
		assertEquals("NAME", SaveData.getName());
		assertFalse(SaveData.isFlagSet(2));
		assertEquals(0, SaveData.getChallengeLevel(1));
		assertFalse(SaveData.tournamentExists());
		// What the next start reads: the store itself holds the defaults.
		RecordStore store = RecordStore.openRecordStore("BB_RecordStore", false);
		// Records 1 to 7 hold the defaults as text. The store is opened without create, so it must
		// already exist.
		assertEquals(Arrays.asList("NAME", "3", "0", "0", "0", "0", "0"), Arrays.asList(
				record(store, 1), record(store, 2), record(store, 3), record(store, 4), record(store, 5),
				record(store, 6), record(store, 7)));
		store.closeRecordStore();
	}

	@Test
	public void job5aInstructionsScrollToTheirLastLine() throws Exception {
		// DOWN twice from NEW GAME lands on INSTRUCTIONS (item 2).
		key(Emulator.DOWN);
		key(Emulator.DOWN);
		soft(Emulator.SOFT_LEFT, INSTRUCTIONS);
		final String[] lines = assertShowsAllOf("/Text/Ins.txt");
		// Held down, the page scrolls until its last line is on the last row.
		display().keyPressed(Emulator.DOWN);
		Emulator.waitFor("the last line", new Emulator.Condition() {
			// The page shows 12 rows, so scrolling stops at lines.length - 12; for example, 30
			// lines stop at 18.
			public boolean holds() throws Exception { return intField("scrollIndex") == lines.length - 12; }
		});
		display().keyReleased(Emulator.DOWN);
		key(Emulator.FIRE);
		assertEquals(MAIN, Emulator.menuState());
		assertEquals(2, intField("selection"));
	}

	@Test
	public void job5bKnowTheBabesPagesThroughThreeBabes() throws Exception {
		// UP three times from NEW GAME wraps to item 3.
		key(Emulator.UP);
		key(Emulator.UP);
		key(Emulator.UP);
		soft(Emulator.SOFT_LEFT, ERIN);
		assertShowsAllOf("/Text/Babe2.txt");
		page(Emulator.RIGHT, HIMEKO);
		assertShowsAllOf("/Text/Babe3.txt");
		page(Emulator.RIGHT, SHINA);
		assertShowsAllOf("/Text/Babe6.txt");
		// RIGHT from the third babe wraps to the first, and LEFT wraps back to the last. The soft
		// keys page the same two ways.
		page(Emulator.RIGHT, ERIN);
		page(Emulator.LEFT, SHINA);
		page(Emulator.SOFT_RIGHT, ERIN);
		page(Emulator.SOFT_LEFT, SHINA);
		key(Emulator.FIRE);
		assertEquals(MAIN, Emulator.menuState());
		assertEquals(0, intField("selection"));
	}

	@Test
	public void leftAndRightSwitchOnlyTheSoundAndMusicRows() throws Exception {
		toOptions();
		boolean sound = Flags.sfxOn;
		// On the SOUND row, RIGHT and LEFT each flip the switch.
		key(Emulator.RIGHT);
		assertEquals(!sound, Flags.sfxOn);
		assertEquals(Flags.sfxOn ? "SOUND : ON" : "SOUND : OFF", items()[0]);
		key(Emulator.LEFT);
		assertEquals(sound, Flags.sfxOn);
		key(Emulator.DOWN);
		key(Emulator.DOWN);
		boolean music = Flags.musicOn;
		// On the RESET DATA row, RIGHT changes neither switch and stays on OPTIONS.
		key(Emulator.RIGHT);
		assertEquals(OPTIONS, Emulator.menuState());
		assertEquals(sound, Flags.sfxOn);
		assertEquals(music, Flags.musicOn);
	}

	@Test
	public void musicStopsDuringAMatchAndComesBackAfter() throws Exception {
		toOptions();
		switches(true, true);
		soft(Emulator.SOFT_RIGHT, MAIN);
		key(Emulator.DOWN);
		trackStart();
		// The left soft key on TUTORIAL starts a match, putting the canvas in state 4.
		Emulator.press(Emulator.SOFT_LEFT);
		waitForMusic(false);
		assertEquals(4, AppContext.canvas.state);
		// Paused, the tutorial's EXIT goes straight back to the main menu.
		soft(Emulator.SOFT_RIGHT, 37);
		key(Emulator.UP);
		soft(Emulator.SOFT_LEFT, MAIN);
		assertEquals(3, AppContext.canvas.state);
		assertTrue(Emulator.musicPlaying());
	}

	@Test
	public void soundSwitchesTheEffectsAndNotMusic() throws Exception {
		// MicroEmulator has no AMR player, so the effect slots get MIDI players here.
		Player[] players = (Player[]) staticField(SoundPlayer.class, "players");
		for (int i = 0; i < players.length; i++) {
			players[i] = Manager.createPlayer(MenuJobsTest.class.getResourceAsStream("/Sounds/music.mid"), "audio/midi");
			// The effect player loops, so a started player still reports STARTED when the test
			// checks it.
			players[i].setLoopCount(-1);
		}
		toOptions();
		switches(false, true);
		SoundPlayer.playSound(SoundPlayer.bowlSound);
		// With SOUND off, playSound does not start the effect, even with the music on.
		assertFalse(players[SoundPlayer.bowlSound].getState() == Player.STARTED);
		switches(true, false);
		SoundPlayer.playSound(SoundPlayer.bowlSound);
		assertEquals(Player.STARTED, players[SoundPlayer.bowlSound].getState());
		// The looping player is stopped so that it does not play on into later tests.
		SoundPlayer.stopSound(SoundPlayer.bowlSound);
	}

	/** From the main menu on NEW GAME to OPTIONS on SOUND. */
	private static void toOptions() throws Exception {
		assertEquals(MAIN, Emulator.menuState());
		assertEquals(0, intField("selection"));
		key(Emulator.UP);
		key(Emulator.UP);
		soft(Emulator.SOFT_LEFT, OPTIONS);
		assertEquals(0, intField("selection"));
	}

	/** Sets SOUND and MUSIC in OPTIONS with the right key, from either row; ends on MUSIC. */
	private static void switches(boolean sound, boolean music) throws Exception {
		// The method starts on SOUND, so that a single DOWN always ends on MUSIC.
		if (intField("selection") == 1) key(Emulator.UP);
		if (Flags.sfxOn != sound) key(Emulator.RIGHT);
		key(Emulator.DOWN);
		if (Flags.musicOn != music) key(Emulator.RIGHT);
		assertTrue(Flags.sfxOn == sound && Flags.musicOn == music);
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/**
	 * Presses and releases a joystick key through the emulator, letting go only once the loop has
	 * seen it held and returning once it has seen it released, so the menu has acted on it.
	 */
	private static void key(int code) throws Exception {
		// lastKeys keeps one bit per game action, so the bit is taken from the action, not the key
		// code.
		final int bit = 1 << AppContext.canvas.getGameAction(code);
		display().keyPressed(code);
		Emulator.waitFor("key held", new Emulator.Condition() {
			public boolean holds() { return (AppContext.canvas.lastKeys & bit) != 0; }
		});
		display().keyReleased(code);
		Emulator.waitFor("key released", new Emulator.Condition() {
			public boolean holds() { return (AppContext.canvas.lastKeys & bit) == 0; }
		});
	}

	/** A soft key, and the menu screen it leads to, once the loop is done with it. */
	private static void soft(int code, int menuState) throws Exception {
		Emulator.press(code);
		Emulator.waitForMenu(menuState);
		waitForSoftKeysHandled();
	}

	/** The left soft key on the SOUND or MUSIC row, once the loop is done with it. */
	private static void toggle() throws Exception {
		final boolean sound = Flags.sfxOn, music = Flags.musicOn;
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitFor("a switch", new Emulator.Condition() {
			public boolean holds() { return Flags.sfxOn != sound || Flags.musicOn != music; }
		});
		waitForSoftKeysHandled();
	}

	/** The loop clears its soft key flags once the menu's handler has returned. */
	private static void waitForSoftKeysHandled() throws Exception {
		Emulator.waitFor("the soft key handled", new Emulator.Condition() {
			public boolean holds() { return !AppContext.canvas.leftPressed && !AppContext.canvas.rightPressed; }
		});
	}

	/** A babe page turn, which takes key input again once its slide is over. */
	private static void page(int code, int menuState) throws Exception {
		if (code == Emulator.SOFT_LEFT || code == Emulator.SOFT_RIGHT) soft(code, menuState);
		else key(code);
		assertEquals(menuState, Emulator.menuState());
		Emulator.waitFor("page slide", new Emulator.Condition() {
			public boolean holds() throws Exception { return intField("scrollState") == 4; }
		});
	}

	/** Shows another screen, and waits for the loop to see the canvas hidden. */
	private static void hide() throws Exception {
		// Any other current screen hides the canvas; a Form is enough.
		Display.getDisplay(AppContext.midlet).setCurrent(new Form("x"));
		waitForHidden(true);
	}

	/** Shows the canvas again, and waits for the loop to have resumed. */
	private static void show() throws Exception {
		Display.getDisplay(AppContext.midlet).setCurrent(AppContext.canvas);
		waitForHidden(false);
	}

	private static void waitForHidden(final boolean hidden) throws Exception {
		final Field f = GameScreen.class.getDeclaredField("wasHidden");
		f.setAccessible(true);
		Emulator.waitFor("hidden " + hidden, new Emulator.Condition() {
			public boolean holds() throws Exception { return f.getBoolean(AppContext.canvas) == hidden; }
		});
	}

	private static int intField(String name) throws Exception {
		return ((Integer) Emulator.get(menu, name)).intValue();
	}

	private static Object staticField(Class c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** The OPTIONS labels. */
	private static String[] items() throws Exception {
		return (String[]) staticField(MenuScreen.class, "optionsItems");
	}

	private static void waitForMusic(final boolean playing) throws Exception {
		Emulator.waitFor("music " + playing, new Emulator.Condition() {
			public boolean holds() throws Exception { return Emulator.musicPlaying() == playing; }
		});
	}

	/**
	 * MicroEmulator loops the 2 s track by starting it again once the end has passed, even when a
	 * stop came in between (as one does after a System.gc() that spans the end); so a stop that a
	 * test checks is taken in the first half second of the track.
	 */
	private static void trackStart() throws Exception {
		Emulator.waitFor("the track's start", new Emulator.Condition() {
			public boolean holds() throws Exception {
				// Media time is in microseconds, so 500000 is the first half second.
				return Emulator.music().getMediaTime() < 500000;
			}
		});
	}

	private static String record(RecordStore store, int id) throws Exception {
		return new String(store.getRecord(id));
	}

	/** The page shows every line of its file, also one after the last newline. */
	private static String[] assertShowsAllOf(String path) throws Exception {
		InputStream in = MenuJobsTest.class.getResourceAsStream(path);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1; b = in.read()) bytes.write(b);
		// A limit of -1 keeps the empty strings, so blank lines and text after the last newline
		// are kept. Only one trailing empty string, left by a final newline, is dropped. For
		// example, "a\nb\n" gives a and b.
		List<String> lines = new ArrayList<String>(Arrays.asList(new String(bytes.toByteArray()).split("\n", -1)));
		if (lines.get(lines.size() - 1).length() == 0) lines.remove(lines.size() - 1);
		String[] shown = (String[]) Emulator.get(menu, "textLines");
		assertEquals(lines, Arrays.asList(shown));
		return shown;
	}
}
