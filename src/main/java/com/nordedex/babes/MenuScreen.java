/*
 * Runs the menus of a bowling game as one integer state machine. handleKeyState turns key releases
 * into the move methods and handleFire, and the public handleSelect and handleActionKey are the
 * confirm and back actions. These change `state`, `selection` and the TournamentRecord being
 * built, then render draws the screen for the current state and flushes the canvas.
 * BowlingGame.start followed by enterGameState hands control to the game, while returnToMenu,
 * goToMainMenu, showPauseMenu and the show* result methods choose the screen the menu shows next.
 * Picker screens slide between items through scrollState and scrollOffset and ignore input until
 * the slide settles.
 */
package com.nordedex.babes;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import com.nordedex.bb.struct.AlleyImages;
import com.nordedex.bb.struct.BabeImages;
import com.nordedex.bb.struct.Babes;
import com.nordedex.bb.struct.BallSkinImages;
import com.nordedex.bb.struct.PinImages;
import com.nordedex.bowling.AppContext;
import com.nordedex.bowling.BowlingGame;
import com.nordedex.bowling.Flags;
import com.nordedex.bowling.SaveData;
import com.nordedex.bowling.TournamentRecord;

public final class MenuScreen {

	/**
	 * Current screen id; render, the key handlers and loadTextFile all switch on it, starting at
	 * 1, the enable-sounds prompt. The setup flows are numbered in groups with fixed offsets from
	 * their profile screen (13, 22, 30, 46): alley +1, pin +2, babe +3, ball +4, name +5. So
	 * `state += 5` from 13 gives name entry 18, and `state -= 5` brings it back.
	 */
	private int state = 1;

	/**
	 * Item the picker will show once the current slide-out ends; moveLeft/moveRight set it and the
	 * draw*Selection methods copy it into selection at the midpoint of the slide.
	 */
	private int pendingSelection = 1;

	/**
	 * Slide phase for pickers and babe pages: 0 and 1 slide the current image out (offset falling
	 * or rising), 2 and 3 slide the new one in, 4 is at rest. handleFire, handleSelect,
	 * handleActionKey and the four move methods return early unless it is 4, so a key pressed
	 * mid-slide is dropped.
	 */
	private int scrollState = 4;

	utility.BitmapFont font = null;

	javax.microedition.lcdui.Graphics graphics;

	/**
	 * Glyph-set ids used by the draw methods. The initializers copy whatever AppContext holds
	 * before the constructor runs, and the constructor overwrites them with the ids it registers.
	 * drawMenu draws plain rows in fontB2 and the highlighted row in fontB3.
	 */
	int fontB2 = AppContext.fontB2;

	int fontB3 = AppContext.fontB3;

	int fontNormal = AppContext.fontNormal;

	int fontOrange = AppContext.fontOrange;

	public javax.microedition.lcdui.Image menuBackground;

	javax.microedition.lcdui.Image smallBackground;

	javax.microedition.lcdui.Image textBackground;

	javax.microedition.lcdui.Image tickButton;

	javax.microedition.lcdui.Image cancelButton;

	javax.microedition.lcdui.Image nameBackground;

	javax.microedition.lcdui.Image leftArrowDark;

	javax.microedition.lcdui.Image leftArrowLight;

	javax.microedition.lcdui.Image rightArrowDark;

	javax.microedition.lcdui.Image rightArrowLight;

	javax.microedition.lcdui.Image doneButton;

	javax.microedition.lcdui.Image youImage;

	javax.microedition.lcdui.Image winImage;

	javax.microedition.lcdui.Image loseImage;

	javax.microedition.lcdui.Image youWonCup;

	javax.microedition.lcdui.Image bronzeCup;

	javax.microedition.lcdui.Image bronzeCupDark;

	javax.microedition.lcdui.Image silverCup;

	javax.microedition.lcdui.Image silverCupDark;

	javax.microedition.lcdui.Image goldCup;

	javax.microedition.lcdui.Image goldCupDark;

	/**
	 * Highlighted index on the current screen. Its range depends on state: menu row, profile row
	 * 0..2, picker item, keyboard cell 0..31, cup 0..2 or challenge level. Handlers set it on the
	 * way back so the row that led to a screen stays highlighted.
	 */
	int selection = 0;

	/**
	 * Settings for the game being set up. It is created when a mode is chosen, filled in by the
	 * setup screens and passed to BowlingGame.start. Backing out to the main or mode menu sets it
	 * to null. States 13 onward read it directly, so it has to exist before they are entered.
	 */
	TournamentRecord profile;

	/**
	 * Set while state is 2; updateSplash draws a frame of it on each render.
	 */
	SplashScreen splash = null;

	/**
	 * Order matters: handleSelect in state 3 acts on selection 0..5 by position in this list.
	 */
	static final String[] mainMenuItems = { "NEW GAME", "TUTORIAL",	"INSTRUCTIONS", "KNOW THE BABES", "OPTIONS", "EXIT" };

	/**
	 * Rows 0 and 1 are replaced with ON/OFF labels by refreshSoundLabels. Because the array is
	 * static, every instance sees the same labels.
	 */
	static final String[] optionsItems = { "SOUND ", "MUSIC ", "RESET DATA", "CREDITS", "ABOUT" };

	/**
	 * In state 38, row 0 is sound, 1 music, 2 credits and 3 about. That differs from optionsItems,
	 * which also has RESET DATA.
	 */
	static final String[] pauseOptionsItems = { "SOUND ", "MUSIC ", "CREDITS", "ABOUT" };

	/**
	 * Row index becomes profile.mode 0..3 in handleSelect; the tutorial uses mode 4.
	 */
	static final String[] gameModeItems = { "PRACTICE", "EXHIBITION", "TOURNAMENT", "CHALLENGE" };
	
	static final String[] pauseItems = { "RESUME", "OPTIONS", "INSTRUCTIONS", "EXIT" };
	
	/**
	 * Indexed by profile.difficulty in challenge mode: the row picked in state 44 is stored there,
	 * and drawAllLevelsPassedScreen reads it back.
	 */
	static final String[] challengeItems = {"CHASE THE PIN", "LINE UP", "PAIRING OFF", "LAST MAN STANDING", "LUCKY SEVEN" };

	/**
	 * All five are drawn, but moveUp/moveDown limit the highlight to the level
	 * SaveData.getChallengeLevel reports for the chosen challenge.
	 */
	static final String[] challengeLevels = {"LEVEL 1", "LEVEL 2", "LEVEL 3", "LEVEL 4", "LEVEL 5"};
	
	/**
	 * Index equals selection in state 36, which is stored as profile.difficulty; drawCupResult
	 * picks the cup image by the same index.
	 */
	static final String[] cupNames = { "BRONZE", "SILVER", "GOLD" };

	/**
	 * Lines of the last loaded text file. This is null until loadTextFile first runs, and the text
	 * draw methods index it directly.
	 */
	String[] textLines = null;

	/**
	 * Shared x position of the sliding picker image, and on babe pages a frame counter. Each
	 * picker snaps it to its own rest value when a slide ends: 10 for alleys, 70 for pins, 50 for
	 * babes and balls.
	 */
	int scrollOffset = 10;

	/**
	 * Pixels moved per render while a picker slides.
	 */
	int scrollStep = 20;

	/**
	 * drawScrollingList reads rows scrollIndex..scrollIndex+11, so a scrolling text is expected to
	 * have at least this many lines.
	 */
	int visibleRows = 12;

	/**
	 * First visible line of a scrolling text. Loading credits or instructions sets it to 0, and
	 * scrollDown/scrollUp keep it in 0..textLines.length - visibleRows.
	 */
	int scrollIndex = 0;

	int practiceScore = 0;

	/**
	 * Name being typed on the keyboard screens. It is copied from profile.playerName on entry,
	 * written back and saved on confirm. Fire adds a letter while the name is shorter than four
	 * characters and removes the last one on CLEAR.
	 */
	private String playerName = "NAME";
	
	/**
	 * Bounce offset of the arrow images on the keyboard screen. Each render adds nameCursorDir,
	 * which flips once the offset leaves 0..5, so it cycles through -1..6.
	 */
	private int nameCursorOffset = 0;
	
	private int nameCursorDir = -1;

	/**
	 * Index 0..25 are letters and 26 is CLEAR. The keyboard lays them out 8 per row, so CLEAR sits
	 * in row 3, column 2.
	 */
	private String[] alphabet = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", "X", "Y", "Z",	"CLEAR" };

	/**
	 * Class whose getResourceAsStream loads the text files; looked up by loadClass on the first
	 * loadTextFile and then reused.
	 */
	static Class babesletClass;

	/**
	 * Builds the shared BitmapFont from four glyph strips and loads every menu image. It then
	 * keeps the Graphics used by all drawing and publishes itself as AppContext.menu. If one image
	 * fails to load, the trace is printed and the createImage calls after it in the try block do
	 * not run, leaving those fields null.
	 */
	public MenuScreen(javax.microedition.lcdui.Graphics g) {
		// x positions of each glyph in the two bold strips. charStripX[i], charStripW[i] and
		// charStripChars[i] describe one glyph, so the three arrays stay the same length (53) and
		// order. For example, 'I' (index 8) starts at x 48 and is 2 wide, so 'J' starts at 50.
		final int[] charStripX = new int[] { 0, 6, 12, 18, 24, 30, 36, 42, 48, 50,
				56, 62, 68, 76, 82, 88, 94, 100, 106, 112, 118, 124, 130, 138,
				144, 150, 156, 162, 164, 170, 176, 182, 188, 194, 200, 206,
				212, 214, 220, 226, 234, 236, 238, 240, 248, 254, 259, 264,
				270, 276, 278, 282, 290 };

		final int[] charStripW = new int[] { 6, 6, 6, 6,	6, 6, 6, 6, 2,	6,
				6, 6, 8, 6, 6, 6, 6, 6,	6, 6, 6, 6, 8, 6, 6, 6, 6, 2, 6, 6,
				6, 6, 6, 6, 6, 6, 2, 6, 6, 8, 2, 2, 2, 8, 6, 5, 5, 6, 6, 2, 4,
				7, 6 };

		// Layout shared by the normal and orange strips, indexed the same way as charStrip2Chars.
		// For example, 'I' at x 37 is 1 wide, 'J' at 38 is 3 wide, and 'K' starts at 41.
		final int[] charStrip2X = new int[] { 0, 5, 9, 14, 19, 23, 27, 32, 37, 38,
				41, 45, 49, 54, 59, 64, 68, 73, 78, 82, 87, 92, 97, 104, 109,
				114, 118, 122, 124, 128, 132, 137, 141, 145, 149, 153, 157,
				158, 160, 165, 167, 168, 169, 171, 178, 183, 187, 191, 195,
				200, 201, 207, 212 };

		final int[] charStrip2W = new int[] { 5, 4, 5, 5,	4, 4, 5, 5, 1, 3, 4,
				4, 5, 5, 5, 4, 5, 5, 4, 5, 5,
				5, 7, 5, 5, 4, 4, 2, 4, 4, 5,
				4, 4, 4, 4, 4, 1, 2, 5, 2, 1,
				1, 2, 7, 5, 4, 4, 4, 5, 1, 4, 5,	3 };

		// Glyph order of the bold strips; 0x27 is the apostrophe and 0x40 is '@'.
		final char[] charStripChars = new char[] {
				'A', 'B', 'C', 'D', 'E', 'F', 'G',
				'H', 'I', 'J', 'K', 'L', 'M', 'N',
				'O', 'P', 'Q', 'R', 'S', 'T',
				'U', 'V', 'W', 'X', 'Y', 'Z',
				'0', '1', '2', '3', '4', '5', '6',
				'7', '8', '9', ':', '-', '+', '/', '!',
				',', 0x27, 0x40, '$'
				,'<', '>', '?', '&', '.', ' ', '#', '*' };


		final char[] charStrip2Chars = new char[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
				'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
				'Y', 'Z', '0', '1', '2', '3', '4',
				'5', '6', '7', '8', '9', ':', '-',
				'+', '/', '!', ',', 0x27, '@', '$' 
				,'<', '>', '?', '&', '.', ' ', '#', '*' };

		// Shared font object; the four strips loaded below are stored as handles in AppContext so
		// other screens use the same ids.
		AppContext.font = new utility.BitmapFont(128, 160, 21);

		// Each id is stored both in AppContext and in this instance's field. The two bold strips
		// share one layout and the normal and orange strips share the other.
		fontB2 = AppContext.fontB2 = AppContext.font.addGlyphSet("/Strips/FontStrip_B_2.png",	charStripX, charStripW, charStripChars);
		fontB3 = AppContext.fontB3 = AppContext.font.addGlyphSet("/Strips/FontStrip_B_3.png",	charStripX, charStripW, charStripChars);
		fontNormal = AppContext.fontNormal = AppContext.font.addGlyphSet("/Strips/fonts_normal.png", charStrip2X, charStrip2W, charStrip2Chars);
		fontOrange = AppContext.fontOrange = AppContext.font.addGlyphSet("/Strips/fonts_orange.png", charStrip2X, charStrip2W, charStrip2Chars);

		font = AppContext.font;

		try {
			menuBackground = javax.microedition.lcdui.Image.createImage("/Menu/Menu_Bg.png");
			smallBackground = javax.microedition.lcdui.Image.createImage("/Menu/small_bg.png");
			nameBackground = javax.microedition.lcdui.Image.createImage("/Menu/name_bg.png");
			textBackground = javax.microedition.lcdui.Image.createImage("/Menu/text_bg.png");
			tickButton = javax.microedition.lcdui.Image.createImage("/Buttons/tick_light.png");
			cancelButton = javax.microedition.lcdui.Image.createImage("/Buttons/cancel_light.png");
			leftArrowDark = javax.microedition.lcdui.Image.createImage("/Buttons/l_arr_dark.png");
			leftArrowLight = javax.microedition.lcdui.Image.createImage("/Buttons/l_arr_light.png");
			rightArrowDark = javax.microedition.lcdui.Image.createImage("/Buttons/r_arr_dark.png");
			rightArrowLight = javax.microedition.lcdui.Image.createImage("/Buttons/r_arr_light.png");
			youImage = javax.microedition.lcdui.Image.createImage("/Screens/you.png");
			winImage = javax.microedition.lcdui.Image.createImage("/Screens/win.png");
			loseImage = javax.microedition.lcdui.Image.createImage("/Screens/lose.png");
			youWonCup = javax.microedition.lcdui.Image.createImage("/Screens/YOU_WON_CUP.png");
			bronzeCupDark = javax.microedition.lcdui.Image.createImage("/Cups/BRONZE_Dark.png");
			bronzeCup = javax.microedition.lcdui.Image.createImage("/Cups/BRONZE.png");
			silverCupDark = javax.microedition.lcdui.Image.createImage("/Cups/SILVER_Dark.png");
			silverCup = javax.microedition.lcdui.Image.createImage("/Cups/SILVER.png");
			goldCupDark = javax.microedition.lcdui.Image.createImage("/Cups/GOLD_Dark.png");
			goldCup = javax.microedition.lcdui.Image.createImage("/Cups/GOLD.png");
			doneButton = javax.microedition.lcdui.Image.createImage("/Buttons/done_light.png");

		} catch (java.io.IOException err) {
			err.printStackTrace();
		}

		graphics = g;

		// Done last, after the images and Graphics are in place, so other code reaching the menu
		// through AppContext finds it ready.
		AppContext.menu = this;
	}

	/**
	 * Changes only this menu's state and clears the profile; unlike returnToMenu it leaves
	 * AppContext.canvas.state as it is.
	 */
	public final void goToMainMenu() {
		state = 3;
		selection = 0;

		profile = null;
	}

	/**
	 * Restores the full 240x320 clip, which game drawing may have narrowed, and clears the game's
	 * stored key so a held key does not carry over.
	 */
	public final void returnToMenu() {
		// Sets the canvas to state 3 and keeps this menu's own state, so the screen chosen by a
		// preceding show* call is what appears.
		selection = 0;
		AppContext.canvas.state = 3;

		graphics.setClip(0, 0, 240, 320);

		if (AppContext.game != null) {
			AppContext.game.keyState = -1;
		}
	}

	private static void enterGameState() {
		// Canvas state 4 is entered right after BowlingGame.start and when Resume is picked on the
		// pause menu.
		AppContext.canvas.state = 4;
	}

	/**
	 * Each result screen drops the game reference; code reached after this must not use
	 * AppContext.game.
	 */
	public final void showPracticeScore(int score) {
		state = 19;
		// Shown by drawPracticeResult in state 19.
		practiceScore = score;

		AppContext.game = null;
	}

	public final void showWinScreen() {
		state = 20;

		AppContext.game = null;
	}

	public final void showLossScreen() {
		state = 21;

		AppContext.game = null;
	}

	public final void showCupScreen() {
		state = 28;

		AppContext.game = null;
	}
	
	public final void showTournamentLostScreen() {
		state = 29;

		AppContext.game = null;
	}
	
	/**
	 * Unlike the result screens, it keeps AppContext.game. Resume, tutorial exit and exit confirm
	 * (42) in handleSelect still need it.
	 */
	public final void showPauseMenu() {
		state = 37;
	}
	
	public final void showAllLevelsPassed() {
		state = 43;
		
		AppContext.game = null;
	}

	/**
	 * A key acts on release: its bit is set in `prev` and clear in `now`. Only the first released
	 * key in this order counts per call. Left and right go to moveLeft/moveRight, up and down go to
	 * moveUp/moveDown, and fire goes to handleFire.
	 */
	public final void handleKeyState(int now, int prev) {

		// `&` on two booleans evaluates both sides; here it gives the same result as `&&`.
		if ((prev & GameCanvas.LEFT_PRESSED) != 0
				& (now & GameCanvas.LEFT_PRESSED) == 0) {
			moveLeft();
		} else if ((prev & GameCanvas.RIGHT_PRESSED) != 0
				& (now & GameCanvas.RIGHT_PRESSED) == 0) {
			moveRight();
		} else if ((prev & GameCanvas.UP_PRESSED) != 0
				& (now & GameCanvas.UP_PRESSED) == 0) {
			moveUp();
		} else if ((prev & GameCanvas.DOWN_PRESSED) != 0
				& (now & GameCanvas.DOWN_PRESSED) == 0) {
			moveDown();
		} else if ((prev & GameCanvas.FIRE_PRESSED) != 0
				& (now & GameCanvas.FIRE_PRESSED) == 0) {
			handleFire();
		}

		// The four scrolling text states also scroll one line per call while up or down is held.
		// Releasing the key adds one more step through moveUp/moveDown, and this path does not
		// check scrollState.
		if (state == 10 || state == 40
				|| state == 5 || state == 41) {
			if ((now & GameCanvas.DOWN_PRESSED) != 0) {
				scrollDown();
			} else if ((now & GameCanvas.UP_PRESSED) != 0) {
				scrollUp();
			}
		}

		// render runs on every call, even with no key change. The picker slides, the babe-page
		// delay, the name arrows and the splash advance only when it runs.
		render();
	}

	/**
	 * Each call draws one frame for `state` and then flushes. Draw helpers also advance
	 * scrollOffset, scrollState, selection, nameCursorOffset and the splash, so this is where
	 * animations progress. Anchor 0x14 (20) is Graphics.TOP | Graphics.LEFT. A state with no case
	 * draws nothing but still flushes.
	 */
	private void render() {

		switch (state) {

		case 1:
			// No background image here; drawEnableSounds fills the screen black itself.
			drawEnableSounds();
			drawOkButton();
			drawCancelButton();

			break;

		case 2:
			// updateSplash may switch state to 3 during this frame.
			updateSplash();
			break;

		case 3:
			graphics.drawImage(menuBackground, 0, 0, 0x14);
			drawMainMenu();
			drawOkButton();
			drawCancelButton();

			break;

		case 4:
			graphics.drawImage(menuBackground, 0, 0, 0x14);
			drawGameModeMenu();
			drawOkButton();
			drawCancelButton();

			break;

		case 10:
		case 40:
		case 5:
		case 41:
			// Credits, instructions and their pause-menu copies share one drawing path;
			// loadTextFile chose which file is in textLines.
			drawScrollingList();
			break;
		case 6:
		case 7:
		case 8:
			graphics.drawImage(textBackground, 0, 0, 20);
			// Babe pages 6, 7 and 8 show babe index 0, 1 and 2.
			drawBabePage(state - 6);
			break;

		case 9:
			graphics.drawImage(menuBackground, 0, 0, 0x14);
			drawOptions();
			drawOkButton();
			drawCancelButton();

			break;

		case 11:
		case 39:
			graphics.drawImage(textBackground, 0, 0, 0x14);
			drawTextPage();

			break;

		case 12:
			graphics.drawImage(menuBackground, 0, 0, 0x14);
			drawExitConfirm();
			drawOkButton();
			drawCancelButton();

			break;

		case 13:
		case 22:
		case 30:
		case 46:
			graphics.drawImage(menuBackground, 0, 0, 0x14);
			drawProfileSelection();
			drawOkButton();
			drawCancelButton();
			break;

		case 14:
		case 23:
		case 31:
		case 47:
			graphics.drawImage(menuBackground, 0, 0, 0x14);
			drawAlleySelection();
			drawOkButton();
			drawCancelButton();
			break;

		case 15:
		case 24:
		case 48:
		case 32:
			graphics.drawImage(menuBackground, 0, 0, 0x14);
			drawPinSelection();
			drawOkButton();
			drawCancelButton();
			break;

		case 16:
		case 25:
		case 33:
		case 49:
			graphics.drawImage(menuBackground, 0, 0, 0x14);
			drawBabeSelection();
			drawOkButton();
			drawCancelButton();
			break;

		case 17:
		case 26:
		case 34:
		case 50:
			graphics.drawImage(menuBackground, 0, 0, 0x14);
			// The ball picker draws its own OK and cancel buttons, and only when at rest.
			drawBallSelection();
			break;

		case 18:
		case 27:
		case 51:
		case 35:
			graphics.drawImage(menuBackground, 0, 0, 0x14);
			drawNameKeyboard();
			// OK is hidden while the name is empty, matching handleSelect, which refuses an empty
			// name.
			if (playerName.length() > 0) {

				drawOkButton();
			}
			drawCancelButton();
			break;

		case 19:
			graphics.drawImage(menuBackground, 0, 0, 0x14);
			drawPracticeResult();
			drawOkButton();
			break;
		case 20:
			graphics.drawImage(menuBackground, 0, 0, 0x14);
			drawWinScreen();
			drawOkButton();
			break;
		case 21:
			graphics.drawImage(menuBackground, 0, 0, 0x14);
			drawLossScreen();
			drawOkButton();
			break;
		case 28:
			// drawCupResult draws a full-screen image, so no background is drawn first.
			drawCupResult();
			drawOkButton();
			drawCancelButton();
			break;
		case 29:
			// The tournament-lost screen draws the lose images with no background, over whatever
			// the buffer already holds.
			drawLossScreen();
			drawOkButton();
			drawCancelButton();
			break;
		case 36:
			graphics.drawImage(menuBackground, 0, 0, 0x14);
			drawCupSelection();
			drawOkButton();
			drawCancelButton();
			break;
		case 37:
			graphics.drawImage(menuBackground, 0, 0, 0x14);
			drawPauseMenu();
			drawOkButton();
			break;
		case 38:
			graphics.drawImage(menuBackground, 0, 0, 0x14);
			drawPauseOptions();
			drawOkButton();
			drawCancelButton();
			break;
		case 42:
			graphics.drawImage(menuBackground, 0, 0, 0x14);
			// Exit confirmation from the pause menu reuses the main menu's exit text; only the
			// handlers differ.
			drawExitConfirm();
			drawOkButton();
			drawCancelButton();
			break;
		case 43:
			graphics.drawImage(menuBackground, 0, 0, 0x14);
			drawAllLevelsPassedScreen();
			drawOkButton();
			drawCancelButton();
			break;
		case 44:
			graphics.drawImage(menuBackground, 0, 0, 0x14);
			drawChallengeMenu();
			drawOkButton();
			drawCancelButton();
			break;
		case 45:
			graphics.drawImage(menuBackground, 0, 0, 0x14);
			drawChallengeLevels();
			drawOkButton();
			drawCancelButton();
			break;
		case 52:
		case 53:
			graphics.drawImage(menuBackground, 0, 0, 0x14);
			// 52 is reset confirmation from options and 53 from pause options; only the state each
			// one returns to differs.
			drawResetConfirm();
			drawOkButton();
			drawCancelButton();
			break;
		case 54:
			graphics.drawImage(menuBackground, 0, 0, 0x14);
			drawResumeTournament();
			drawOkButton();
			drawCancelButton();
			break;
		}

		AppContext.canvas.flushGraphics();
	}

	/**
	 * Fire behaves like handleSelect except in a few states. Babe pages and About return to a
	 * menu, and profile screens jump into the alley or pin picker instead of acting on a row.
	 * Keyboard screens type or delete on the highlighted cell.
	 */
	private void handleFire() {
		if (scrollState != 4)
			return;

		switch (state) {
		case 6:
		case 7:
		case 8:
			state = 3;
			selection = 0;
			break;
		case 11:
			state = 9;
			// Returns to options with ABOUT (row 4) highlighted.
			selection = 0x4;
			break;
		case 30:
			// The tournament profile skips the alley picker. It sets alleyIndex and the three ai
			// fields to -1, then opens the tournament pin picker (32) on the saved pin.
			profile.alleyIndex = -1;

			profile.aiBabeIndex = -1;
			profile.aiBallIndex = -1;
			profile.aiPinIndex = -1;

			state = 32;
			selection = profile.pinIndex;
			return;
		case 13:
		case 22:
		case 46:
			// 13→14, 22→23, 46→47: the alley picker of the same flow, opening on the previously
			// chosen alley.
			state += 1;
			
			profile.aiBabeIndex = -1;
			profile.aiBallIndex = -1;
			profile.aiPinIndex = -1;
			
			selection = profile.alleyIndex;
			
			return;
			
		case 39:
			state = 38;
			// Returns to pause options with ABOUT (row 3) highlighted.
			selection = 0x3;
			break;
		case 18:
		case 27:
		case 35:
		case 51:
			// Any cell above 25 acts as CLEAR. For example, "AB" with selection 2 becomes "ABC",
			// and CLEAR on "ABC" gives "AB".
			if (selection < 26) {
				if (playerName.length() < 0x4) {
					playerName = playerName + alphabet[selection];
				}
			} else {
				if (playerName.length() > 0) {
					playerName = playerName.substring(0, playerName.length() - 1);
				}
			}
			break;
		default:
			handleSelect();
			break;
		}
	}

	/**
	 * Confirm action for the current state. It moves to the next screen, stores the highlighted
	 * value in profile, toggles sound or music, or starts the game. Many branches rely on the
	 * fixed state offsets within each setup flow.
	 */
	public final void handleSelect() {
		if (scrollState != 4)
			return;

		switch (state) {
		case 1:
			// Accepting the prompt turns sound and music on, starts the music and shows the
			// splash.
			Flags.sfxOn = true;
			Flags.musicOn = true;
			refreshSoundLabels();
			sound.SoundPlayer.playMusic();

			state = 2;

			splash = new SplashScreen();

			break;

		case 2:
			state = 3;
			splash = null;
			break;

		case 3:
			switch (selection) {
			case 0:
				state = 4;
				selection = 0;
				break;

			case 1:
				// The tutorial starts right away with a fresh record in mode 4, skipping the setup
				// screens.
				profile = new TournamentRecord();
				profile.mode = 4;
				BowlingGame.start(profile);
				enterGameState();
				break;

			case 2:
				state = 5;
				// loadTextFile picks the file from state, so state is set before the call.
				loadTextFile();
				selection = 0;
				break;

			case 3:
				state = 6;
				loadTextFile();
				selection = 0;
				break;

			case 4:
				state = 9;
				selection = 0;
				break;

			case 5:
				state = 12;
				break;

			default:
				break;
			}

			break;

		case 4:
			// Picking a mode creates a new record and the row becomes profile.mode. Tournament
			// opens cup choice 36, or the resume prompt 54 when SaveData reports a saved
			// tournament.
			profile = new TournamentRecord();
			switch (selection) {
			case 0:
				state = 13;
				profile.mode = 0;
				break;
			case 1:
				state = 22;
				profile.mode = 1;
				break;
			case 2:
				if (!SaveData.tournamentExists()) {
					state = 36;
					profile.mode = 2;
				} else {
					state = 54;
					profile.mode = 2;
				}
				break;
			case 3:
				state = 44;
				profile.mode = 3;
			default:
				break;
			}
			selection = 0;
			break;

		case 5:
			state = 3;
			selection = 2;
			break;
		case 10:
			selection = 3;
			state = 9;
			break;
		case 38:
			// Pause options mirror options, but Credits and About use states 40 and 39 so that
			// back leads into the pause path.
			switch (selection) {
			case 0:
				Flags.sfxOn = !Flags.sfxOn;
				refreshSoundLabels();
				break;
			case 1:
				Flags.musicOn = !Flags.musicOn;
				refreshSoundLabels();
				sound.SoundPlayer.playMusic();
				break;
			case 2:
				state = 40;
				loadTextFile();
				break;
			case 3:
				state = 39;
				loadTextFile();
				break;
			default:
				break;
			}
			break;

		case 6:
		case 7:
		case 8:
			// Confirm on a babe page turns to the previous page.
			moveLeft();
			break;

		case 9:
			switch (selection) {
			case 0:
				Flags.sfxOn = !Flags.sfxOn;
				refreshSoundLabels();
				break;

			case 1:
				Flags.musicOn = !Flags.musicOn;
				refreshSoundLabels();
				sound.SoundPlayer.playMusic();
				break;

			case 2:
				// Reset goes through confirmation 52 first.
				state = 52;
				break;
				
			case 3:
				state = 10;
				loadTextFile();
				break;

			case 4:
				state = 11;
				loadTextFile();
				break;

			default:
				break;
			}

			break;

		case 12:
			// Confirming exit from the main menu sets the canvas to state 5 instead of changing
			// this menu's state.
			AppContext.canvas.state = 5;
			selection = 0;
			break;
		case 13:
		case 22:
		case 46:
		case 30:
			// Profile rows: 0 opens name entry (+5), 1 the babe picker (+3), 2 the ball picker
			// (+4), each opening on the current choice. For example, exhibition profile 22 + 3 =
			// 25.
			switch (selection) {
			case 0:
				state += 5;
				selection = 0;
				playerName = profile.playerName;

				break;
			case 1:
				state += 3;
				selection = profile.babeIndex;
				break;
			case 2:
				state += 4;
				selection = profile.ballIndex;
				break;
			default:
				break;
			}
			break;
		case 14:
		case 23:
		case 47:
		case 31:
			// Stores the alley and opens the pin picker (+1) on the saved pin. scrollState is set
			// to 4 so the new picker starts at rest.
			profile.alleyIndex = selection;
			selection = profile.pinIndex;
			scrollState = 4;
			state += 1;
			break;

		case 15:
		case 24:
		case 48:
		case 32:
			// Stores the pin and falls through to start the game. State 54 reaches the same start
			// call with the record created when Tournament was picked.
			profile.pinIndex = selection;
		case 54:
			BowlingGame.start(profile);

			enterGameState();
			break;

		case 16:
		case 25:
		case 49:
		case 33:
			// Back to the profile screen (-3) with the BABE row highlighted.
			profile.babeIndex = selection;
			selection = 1;
			state -= 3;
			break;

		case 17:
		case 26:
		case 50:
		case 34:
			// Only balls for which SaveData.isFlagSet is true can be chosen; drawBallSelection
			// shows LOCKED for the rest.
			if (SaveData.isFlagSet(selection)) {
				profile.ballIndex = selection;
				selection = 2;
				state -= 4;
			}

			break;

		case 18:
		case 27:
		case 51:
		case 35:
			// An empty name is refused. Otherwise the name goes into profile, is saved through
			// SaveData.setName, and the flow returns to the profile screen (-5).
			if (playerName.length() > 0) {
				profile.playerName = playerName;
				selection = 0;
				state -= 5;
				SaveData.setName(playerName);
			}
			break;

		case 19:
			state = 3;
			selection = 0;
			break;

		case 20:
		case 21:
			state = 3;
			break;

		case 28:
		case 29:
			// After a cup win or a tournament loss, confirm leads to cup selection with the same
			// profile, ready for another tournament.
			state = 36;
			selection = 0;
			break;

		case 36:
			// The cup index becomes profile.difficulty before the tournament profile screen 30.
			profile.difficulty = selection;
			selection = 0;
			state = 30;
			break;

		case 37:
			//Pause menu
			switch (selection) {
			case 0:
				enterGameState();
				break;
			case 1:
				state = 38;
				break;
			case 2:
				state = 41;
				loadTextFile();
				break;
			case 3:
				// Exiting the tutorial disposes it and returns straight to the main menu; other modes
				// ask for confirmation (42).
				state = profile.mode == 4 ? 3 : 42;
				if (profile.mode == 4) {
					AppContext.game.freeResources();
					AppContext.game = null;
				}
				break;
			default:
				break;
			}
			// Reset for every pause choice, including Resume.
			selection = 0;
			break;

		case 42:
			state = 3;

			// Leaving a running game frees it, returns to the main menu and, in tournament mode,
			// saves the record through SaveData.saveTournament.
			AppContext.game.freeResources();
			AppContext.game = null;

			if (profile.mode == 2)
				SaveData.saveTournament(profile);

			break;

		case 40:
			// Back to pause options (CREDITS row 2); 41 below returns to the pause menu
			// (INSTRUCTIONS row 2).
			state = 38;
			selection = 2;
			break;

		case 41:
			state = 37;
			selection = 0x2;
			break;

		case 43:
			state = 44;
			selection = 0;
			break;
			
		case 44:
			// The challenge row (0..4) becomes profile.difficulty, which drawAllLevelsPassedScreen
			// and moveUp/moveDown also read.
			profile.difficulty = selection;
			selection = 0;
			state = 45;
			break;
			
		case 45:
			// The chosen level is stored as profile.startFrame before challenge profile 46.
			profile.startFrame = selection;
			selection = 0;
			state = 46;
			break;

		case 52:
			// Data is reset and then reloaded, and the menu returns to options with RESET DATA
			// highlighted.
			SaveData.resetData();
			SaveData.load();
			state = 9;
			selection = 2;
			break;

		case 53:
			SaveData.resetData();
			SaveData.load();
			state = 38;
			selection = 2;
			break;

		}
	}

	/**
	 * Back action for the current state. It mostly returns to the previous screen with the row
	 * that led there highlighted; on the first prompt it turns sound and music off instead.
	 * Leaving a setup flow sets profile to null, so the next mode pick starts from a new record.
	 */
	public final void handleActionKey() {
		if (scrollState != 4)
			return;

		switch (state) {
		case 1:
			// Declining sound sets both flags off and does not start the music, then shows the
			// splash.
			Flags.sfxOn = false;
			Flags.musicOn = false;
			refreshSoundLabels();
			state = 2;

			splash = new SplashScreen();

			break;

		case 3:
			// Back on the main menu opens exit confirmation.
			state = 12;
			selection = 0;
			break;

		case 12:
		case 4:
		case 9:
			state = 3;
			selection = 0;
			break;

		case 43:
			//Ok all levels passed
			state = 3;
			selection = 0;
			break;
			
		case 13:
			state = 4;
			selection = 0;
			profile = null;
			break;

		case 22:
			state = 4;
			selection = 1;
			profile = null;
			break;

		case 30:
			// Tournament profile goes back to cup selection with the current cup highlighted.
			selection = profile.difficulty;
			state = 36;
			break;

		case 32:
			state = 30;
			// Backing out of the tournament pin picker keeps the pin on screen as the choice and
			// returns to profile 30.
			profile.pinIndex = selection;
			scrollState = 4;
			selection = 0;
			break;
		case 45:
			//Challenge LEVELS
			selection = profile.difficulty;
			state = 44;
			break;
			
		case 46:
			//Level selection
			selection = profile.startFrame;
			state = 45;
			break;
			
			
		case 44:
			//Challenge Menu 
			selection = 3;
			profile = null;
			state = 4;
			break;
		case 14:
		case 23:
		case 31:
		case 47:
			state -= 1;
			// Backing out of an alley picker keeps the alley on screen as the choice and returns
			// to the profile screen (-1).
			profile.alleyIndex = selection;
			selection = 0;
			break;
		case 15:
		case 24:
		case 48:
			// Backing out of a pin picker keeps the pin and returns to the alley picker, opening
			// on the stored alley.
			profile.pinIndex = selection;

			selection = profile.alleyIndex;
			scrollState = 4;
			state -= 1;
			break;

		case 16:
		case 25:
		case 33:
		case 49:
			state -= 3;
			selection = 1;
			break;

		case 17:
		case 26:
		case 34:
		case 50:
			state -= 4;
			selection = 2;
			break;
		case 18:
		case 27:
		case 51:
		case 35:
			selection = 0;
			state -= 5;
			break;
		case 54:
			//Decline resuming, go to cup selection
			SaveData.deleteTournament();
			state = 36;
			profile.mode = 2;
			break;
		case 29:
		case 28:
			// Back leaves the cup and tournament-lost screens for the main menu, while confirm
			// leads to cup selection.
			state = 3;
			break;

		case 36:
			state = 4;
			selection = 2;
			profile = null;
			break;

		case 52:
			selection = 2;
			state = 9;
			break;

		case 53:
			selection = 2;
			state = 38;
			break;

		case 6:
		case 7:
		case 8:
			// Back on a babe page turns to the next page.
			moveRight();
			break;
		case 38:
			//From Pause menu
			state = 37;
			selection = 1;
			break;
		case 42:
			//From Pause menu
			state = 37;
			selection = 3;
			break;
		default:
			break;
		}
	}

	/**
	 * Up moves one row with wraparound on list screens, one keyboard row on name entry, and one
	 * line on scrolling texts.
	 */
	private void moveUp() {
		if (scrollState != 4)
			return;

		switch (state) {
		case 38:
			selection -= 1;

			if (selection < 0) {
				selection = pauseOptionsItems.length - 1;
			}

			break;

		case 37:
			selection -= 1;

			if (selection < 0) {
				selection = pauseItems.length - 1;
			}

			break;

		case 3:
			selection -= 1;

			if (selection < 0) {
				selection = mainMenuItems.length - 1;
			}

			break;

		case 4:
			selection -= 1;

			if (selection < 0) {
				selection = gameModeItems.length - 1;
			}

			break;

		case 9:
			selection -= 1;

			if (selection < 0) {
				selection = optionsItems.length - 1;
			}

			break;

		case 13:
		case 22:
		case 46:
		case 30:
			// The three profile rows wrap from 0 to 2.
			selection -= 1;

			if (selection < 0) {
				selection = 2;
			}

			break;

		case 5:
		case 10:
		case 41:
		case 40:
			scrollUp();

			break;

		case 18:
		case 27:
		case 51:
		case 35:
			// The keyboard steps 8 cells on a 32-cell grid. For example, from cell 3, up gives -5
			// and then 27. Cells 27..31 lie past CLEAR and behave as CLEAR.
			selection -= 8;

			if (selection < 0) {
				selection = 32 + selection;
			}

			break;
		
		case 44:
			//Challenge Menu
			selection -= 1;
			
			if (selection < 0) {
				selection = challengeItems.length - 1;
			}
			
			break;
		case 45:
			//Challenge Levels 
			selection -= 1;
						
			if (selection < 0) {
				// Wraps to the value SaveData.getChallengeLevel gives for the chosen challenge, so
				// only levels 0 up to that value can be highlighted.
				selection = SaveData.getChallengeLevel(profile.difficulty);
			}
			
			break;
		default:
			break;
		}
	}

	private void moveDown() {
		if (scrollState != 4)
			return;

		switch (state) {
		case 38:
			selection += 1;

			if (selection == pauseOptionsItems.length) {
				selection = 0;
			}

			break;

		case 37:
			selection += 1;

			if (selection == pauseItems.length) {
				selection = 0;
			}
			break;
		case 3:
			selection += 1;

			if (selection == mainMenuItems.length) {
				selection = 0;
			}

			break;

		case 4:
			selection += 1;

			if (selection == gameModeItems.length) {
				selection = 0;
			}

			break;

		case 9:
			selection += 1;

			if (selection == optionsItems.length) {
				selection = 0;
			}

			break;

		case 13:
		case 22:
		case 30:
		case 46:
			selection += 1;

			if (selection == 3) {
				selection = 0;
			}

			break;

		case 5:
		case 41:
		case 40:
		case 10:
			scrollDown();

			break;

		case 18:
		case 27:
		case 35:
		case 51:
			// For example, 22 + 8 = 30, which acts as CLEAR, and 30 + 8 = 38 wraps to 6.
			selection += 8;

			if (selection >= 32) {
				selection = selection - 32;
			}

			break;
			
		case 44:
			//Challenge Menu
			selection += 1;
			
			if (selection == challengeItems.length) {
				selection = 0;
			}
			
			break;
			
		case 45:
			//Challenge Level 
			selection += 1;
			
			// Wraps past the highest level that moveUp can reach, keeping both directions in the
			// same range.
			if (selection == SaveData.getChallengeLevel(profile.difficulty) + 1) {
				selection = 0;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Left changes page on babe screens and moves one cell on the keyboard and cup screens. On
	 * pickers it sets pendingSelection and starts a slide out to the right (scrollState 1). The
	 * picker's draw method later swaps selection.
	 */
	private void moveLeft() {
		if (scrollState != 4)
			return;

		switch (state) {
		case 6:
			// Babe pages cycle 6 → 8 → 7 → 6. scrollState 3 starts drawBabePage's short delay
			// before input is taken again.
			state = 8;
			scrollState = 3;

			loadTextFile();

			break;

		case 7:
		case 8:
			state -= 1;
			scrollState = 3;

			loadTextFile();

			break;

		case 36:
			selection -= 1;

			if (selection < 0) {
				selection = 0x2;
			}

			break;

		case 18:
		case 27:
		case 51:
		case 35:
			// Left wraps from cell 0 to CLEAR (26); from cells 27..31 it steps down to 26..30.
			selection -= 1;

			if (selection < 0) {
				selection = 26;
			}

			break;

		case 14:
		case 23:
		case 47:
		case 31:
			// Three alleys, so left from 0 targets 2.
			pendingSelection = selection - 1;

			if (pendingSelection == -1) {
				pendingSelection = 2;
			}

			scrollState = 1;
			break;
		case 9:
		case 38:
			//Options menus
			switch(selection){
				// For the sound and music rows, left or right toggles the value just as confirm does.
				case 0:
				case 1:
					//let same button do the job 
					handleSelect();
					break;
				default:
					break;
			
			}		
			break;
		case 15:
		case 24:
		case 48:
		case 32:
			// Five pins, so left from 0 targets 4.
			pendingSelection = selection - 1;

			if (pendingSelection == -1) {
				pendingSelection = 4;
			}

			scrollState = 1;
			break;

		case 16:
		case 25:
		case 33:
		case 49:
			// Three babes, so left from 0 targets 2.
			pendingSelection = selection - 1;

			if (pendingSelection == -1) {
				pendingSelection = 2;
			}

			scrollState = 1;
			break;

		case 17:
		case 26:
		case 50:
		case 34:
			pendingSelection = selection - 1;

			// Balls have five entries, so the wrap goes to 4.
			if (pendingSelection == -1) {
				pendingSelection = 4;
			}

			scrollState = 1;
			break;

		}
	}

	/**
	 * Mirror of moveLeft. On pickers it slides out to the left (scrollState 0), babe pages cycle
	 * forward, and keyboard and cup selection step up with wraparound.
	 */
	private void moveRight() {
		if (scrollState != 4)
			return;

		switch (state) {
		case 6:
		case 7:
			// Pages cycle 6 → 7 → 8 → 6; scrollState 2 starts the same delay as moveLeft.
			state += 1;
			scrollState = 2;

			loadTextFile();
			break;

		case 8:
			state = 6;
			scrollState = 2;

			loadTextFile();
			break;

		case 36:
			selection += 1;

			if (selection > 0x2) {
				selection = 0;
			}

			break;

		case 18:
		case 27:
		case 51:
		case 35:
			// Cells past 26 wrap to 0, e.g. 26 → 27 → 0.
			selection += 1;

			if (selection <= 26) {
				break;
			}

			selection = 0;
			break;

		case 14:
		case 23:
		case 47:
		case 31:
			pendingSelection = selection + 1;

			if (pendingSelection == 0x3) {
				pendingSelection = 0;
			}

			// Slide out left (0); moveLeft uses the opposite direction.
			scrollState = 0;
			break;
		case 9:
		case 38:
			//Options menus
			switch(selection){
				case 0:
				case 1:
					//let same button do the job 
					handleSelect();
					break;
				default:
					break;
			
			}		
			break;
		case 15:
		case 24:
		case 48:
		case 32:
			pendingSelection = selection + 1;

			if (pendingSelection == 5) {
				pendingSelection = 0;
			}

			scrollState = 0;

			break;

		case 16:
		case 25:
		case 49:
		case 33:
			pendingSelection = selection + 1;

			if (pendingSelection == 0x3) {
				pendingSelection = 0;
			}

			scrollState = 0;
			break;

		case 17:
		case 26:
		case 50:
		case 34:
			pendingSelection = selection + 1;

			if (pendingSelection == 5) {
				pendingSelection = 0;
			}

			scrollState = 0;
			break;
		}
	}

	/**
	 * Rewrites rows 0 and 1 of both options lists from Flags. It is called after each sound or
	 * music change so both menus show the same values.
	 */
	private static void refreshSoundLabels() {
		optionsItems[0] = Flags.sfxOn ? "SOUND : ON" : "SOUND : OFF";
		optionsItems[1] = Flags.musicOn ? "MUSIC : ON" : "MUSIC : OFF";

		pauseOptionsItems[0] = Flags.sfxOn ? "SOUND : ON" : "SOUND : OFF";
		pauseOptionsItems[1] = Flags.musicOn ? "MUSIC : ON" : "MUSIC : OFF";
	}

	private void drawOkButton() {
		// OK and cancel share y 137, at x 0 and x 105; the profile screen adds a done button at x
		// 40.
		graphics.drawImage(tickButton, 0, 137, 20);
	}

	private void drawCancelButton() {
		graphics.drawImage(cancelButton, 105, 137, 20);
	}

	/**
	 * Draws every item in fontB2, 15 px apart, then redraws items[selection] in fontB3 on top.
	 * selection has to be a valid index into items. For example, startY 30 with selection 2 puts
	 * the highlight at y 60.
	 */
	private void drawMenu(String[] items, int startY) {

		font.setGlyphSet(fontB2);

		for (int i = 0; i < items.length; i++) {
			font.drawCentered(items[i], graphics, startY + (i * 15));
		}

		font.setGlyphSet(fontB3);

		font.drawCentered(items[selection], graphics, startY + (selection * 15));
	}

	private void drawMainMenu() {
		drawMenu(mainMenuItems, 0x1e);
	}

	private void drawExitConfirm() {
		graphics.drawImage(smallBackground, 0, 0x21, 0x14);

		font.setGlyphSet(fontB3);
		font.drawCentered("DO YOU WANT", graphics, 0x37);
		font.drawCentered("TO EXIT", graphics, 0x46);
		font.drawCentered("THE GAME?", graphics, 0x55);
	}

	private void drawResetConfirm() {
		graphics.drawImage(smallBackground, 0, 0x21, 0x14);

		font.setGlyphSet(fontB3);
		font.drawCentered("DO YOU WANT", graphics, 0x37);
		font.drawCentered("TO RESET", graphics, 0x46);
		font.drawCentered("THE GAME DATA?", graphics, 0x55);
	}

	private void drawOptions() {
		font.setGlyphSet(fontB3);
		font.drawCentered("OPTIONS", graphics, 0xf);

		graphics.drawImage(smallBackground, 0, 0x21, 0x14);

		drawMenu(optionsItems, 0x28);
	}

	private void drawPauseOptions() {
		font.setGlyphSet(fontB3);
		font.drawCentered("OPTIONS", graphics, 15);

		graphics.drawImage(smallBackground, 0, 0x21, 0x14);

		drawMenu(pauseOptionsItems, 45);
	}

	private void drawGameModeMenu() {
		font.setGlyphSet(fontB3);
		font.drawCentered("NEW GAME", graphics, 0xf);

		graphics.drawImage(smallBackground, 0, 0x21, 0x14);

		drawMenu(gameModeItems, 0x2d);
	}

	/**
	 * Rows NAME, BABE and BALL sit at y 55, 70 and 85, matching selection 0..2. Labels start at x
	 * 10, values at x 45, and each PICK at x 98 is redrawn in fontB3 for the highlighted row.
	 */
	private void drawProfileSelection() {
		font.setGlyphSet(fontB3);
		font.drawCentered("PROFILE SELECTION", graphics, 0x0f);

		graphics.drawImage(smallBackground, 0, 0x21, 0x14);

		font.drawAt("NAME", graphics, 0x0a, 0x37);
		font.drawAt("BABE", graphics, 0x0a, 0x46);
		font.drawAt("BALL", graphics, 0x0a, 0x55);

		font.drawAt(": " + profile.playerName, graphics, 0x2d, 0x37);
		font.drawAt(": " + BabeImages.getName(profile.babeIndex), graphics, 0x2d, 0x46);
		font.drawAt(": " + BallSkinImages.getName(profile.ballIndex).toUpperCase(), graphics, 0x2d, 0x55);

		font.setGlyphSet(fontB2);
		font.drawAt("PICK", graphics, 0x62, 0x37);
		font.drawAt("PICK", graphics, 0x62, 0x46);
		font.drawAt("PICK", graphics, 0x62, 0x55);

		font.setGlyphSet(fontB3);

		switch (selection) {
		case 0:
			font.drawAt("PICK", graphics, 0x62, 0x37);
			break;
		case 1:
			font.drawAt("PICK", graphics, 0x62, 0x46);

			break;
		case 2:
			font.drawAt("PICK", graphics, 0x62, 0x55);

		default:
			break;
		}

		graphics.drawImage(doneButton, 40, 137, 20);
	}

	/**
	 * Left slide (state 0) moves 20 px per frame from 10 until at or below -160 (9 frames, ending
	 * at -170). It then swaps in pendingSelection and enters from 190 in state 2 until at or below
	 * 10 (9 more frames). Right slide goes out past 180 and returns from -150. At rest the image
	 * is drawn at x 6 regardless of scrollOffset.
	 */
	private void drawAlleySelection() {
		font.setGlyphSet(fontB3);
		font.drawCentered("SELECT ALLEY", graphics, 0x0f);

		// The name follows selection, so it changes at the midpoint swap, not when the slide
		// starts.
		font.drawCentered(AlleyImages.getName(selection), graphics, 0x6c);

		switch (scrollState) {

		case 0:
			scrollOffset -= scrollStep;

			graphics.drawImage(AlleyImages.getImage(selection), scrollOffset, 0x23,	0x14);

			graphics.drawImage(leftArrowDark, 5, 105, 20);
			graphics.drawImage(rightArrowDark, 100, 105, 20);

			if (scrollOffset <= -160) {
				scrollState = 2;
				selection = pendingSelection;

				scrollOffset = 0xbe;
			}

			break;

		case 1:
			scrollOffset += scrollStep;

			graphics.drawImage(AlleyImages.getImage(selection), scrollOffset, 0x23, 0x14);

			graphics.drawImage(leftArrowDark, 0x05, 0x69, 0x14);
			graphics.drawImage(rightArrowDark, 0x64, 0x69, 0x14);

			if (scrollOffset >= 180) {
				scrollState = 3;
				selection = pendingSelection;

				scrollOffset = -150;
			}

			break;

		case 2:
			scrollOffset -= scrollStep;

			graphics.drawImage(AlleyImages.getImage(selection), scrollOffset, 0x23, 0x14);

			graphics.drawImage(leftArrowDark, 0x05, 0x69, 0x14);
			graphics.drawImage(rightArrowDark, 0x64, 0x69, 0x14);

			if (scrollOffset <= 0xa) {
				scrollState = 4;
				scrollOffset = 10;
			}

			break;

		case 3:
			scrollOffset += scrollStep;

			graphics.drawImage(AlleyImages.getImage(selection), scrollOffset, 0x23, 0x14);

			graphics.drawImage(leftArrowDark, 0x05, 0x69, 0x14);
			graphics.drawImage(rightArrowDark, 0x64, 0x69, 0x14);

			if (scrollOffset >= 0xa) {
				scrollState = 4;
				scrollOffset = 0xa;
			}

			break;
		case 4:
			graphics.drawImage(AlleyImages.getImage(selection), 6, 0x23, 0x14);

			graphics.drawImage(leftArrowDark, 0x05, 0x69, 0x14);
			graphics.drawImage(rightArrowDark, 0x64, 0x69, 0x14);
		default:
			break;
		}
	}

	/**
	 * Same scheme as the alley picker around rest x 70, drawn at x 52 when at rest. For example, a
	 * right slide goes 70 → 190 in 6 frames, then -50 → 70 in 6. A left slide leaves at -50 and
	 * re-enters from 190.
	 */
	private void drawPinSelection() {
		font.setGlyphSet(fontB3);
		font.drawCentered("SELECT PIN", graphics, 15);

		font.drawCentered(PinImages.getName(selection), graphics, 128);

		switch (scrollState) {

		case 0:
			scrollOffset -= scrollStep;

			graphics.drawImage(PinImages.getImage(selection), scrollOffset, 0x1e, 0x14);
			graphics.drawImage(leftArrowDark, 0x05, 0x69, 0x14);
			graphics.drawImage(rightArrowDark, 0x64, 0x69, 0x14);

			if (scrollOffset <= -40) {
				scrollState = 2;
				selection = pendingSelection;

				scrollOffset = 0xbe;
			}

			break;

		case 1:
			scrollOffset += scrollStep;

			graphics.drawImage(PinImages.getImage(selection), scrollOffset, 30, 20);
			graphics.drawImage(leftArrowDark, 0x05, 0x69, 0x14);
			graphics.drawImage(rightArrowDark, 0x64, 0x69, 0x14);

			if (scrollOffset >= 180) {
				scrollState = 3;
				selection = pendingSelection;

				scrollOffset = -50;
			}

			break;

		case 2:
			scrollOffset -= scrollStep;

			graphics.drawImage(PinImages.getImage(selection), scrollOffset, 30, 20);

			graphics.drawImage(leftArrowDark, 5, 105, 20);
			graphics.drawImage(rightArrowDark, 100, 105, 20);

			if (scrollOffset <= 70) {
				scrollState = 4;
				scrollOffset = 70;
			}

			break;

		case 3:
			scrollOffset += scrollStep;

			graphics.drawImage(PinImages.getImage(selection), scrollOffset, 0x1e, 0x14);

			graphics.drawImage(leftArrowDark, 0x05, 0x69, 0x14);
			graphics.drawImage(rightArrowDark, 0x64, 0x69, 0x14);

			if (scrollOffset >= 0x46) {
				scrollState = 4;
				scrollOffset = 70;
			}

			break;
		case 4:
			graphics.drawImage(PinImages.getImage(selection), 0x34, 0x1e, 0x14);

			graphics.drawImage(leftArrowDark, 0x05, 0x69, 0x14);
			graphics.drawImage(rightArrowDark, 0x64, 0x69, 0x14);

		default:
			break;
		}
	}

	/**
	 * Same scheme as the alley picker around rest x 50, drawn at x 35 when at rest. A fixed white
	 * frame at (34, 29), 58×76, stays in place while the portrait slides. For example, a left
	 * slide takes 7 frames out (to -90) and 7 frames in from 190.
	 */
	private void drawBabeSelection() {
		font.setGlyphSet(fontB3);
		font.drawCentered("SELECT BABE", graphics, 0xf);

		font.drawCentered(BabeImages.getName(selection), graphics, 0x7d);

		switch (scrollState) {

		case 0:
			scrollOffset -= scrollStep;

			graphics.drawImage(BabeImages.getImage(selection), scrollOffset, 0x1e, 0x14);
			graphics.setColor(0xffffff);
			graphics.drawRect(34, 29, 58, 76);

			graphics.drawImage(leftArrowDark, 0x05, 0x69, 0x14);
			graphics.drawImage(rightArrowDark, 0x64, 0x69, 0x14);

			if (scrollOffset <= -80) {
				scrollState = 2;
				selection = pendingSelection;

				scrollOffset = 190;
			}

			break;

		case 1:
			scrollOffset += scrollStep;

			graphics.drawImage(BabeImages.getImage(selection), scrollOffset, 30, 20);
			graphics.setColor(0xffffff);
			graphics.drawRect(34, 0x1d, 0x3a, 0x4c);

			graphics.drawImage(leftArrowDark, 5, 105, 20);
			graphics.drawImage(rightArrowDark, 100, 105, 20);

			if (scrollOffset >= 180) {
				scrollState = 3;
				selection = pendingSelection;

				scrollOffset = -50;
			}

			break;

		case 2:
			scrollOffset -= scrollStep;

			graphics.drawImage(BabeImages.getImage(selection), scrollOffset, 0x1e, 0x14);
			graphics.setColor(0xffffff);
			graphics.drawRect(34, 0x1d, 0x3a, 0x4c);

			graphics.drawImage(leftArrowDark, 0x05, 0x69, 0x14);
			graphics.drawImage(rightArrowDark, 0x64, 0x69, 0x14);

			if (scrollOffset <= 0x32) {
				scrollState = 4;
				scrollOffset = 50;
			}

			break;

		case 3:
			scrollOffset += scrollStep;

			graphics.drawImage(BabeImages.getImage(selection), scrollOffset, 0x1e, 0x14);
			graphics.setColor(0xffffff);
			graphics.drawRect(34, 0x1d, 0x3a, 0x4c);

			graphics.drawImage(leftArrowDark, 0x05, 0x69, 0x14);
			graphics.drawImage(rightArrowDark, 0x64, 0x69, 0x14);

			if (scrollOffset >= 0x32) {
				scrollState = 4;
				scrollOffset = 50;
			}

			break;
		case 4:
			graphics.drawImage(BabeImages.getImage(selection), 0x23, 0x1e, 0x14);
			graphics.setColor(0xffffff);
			graphics.drawRect(34, 0x1d, 0x3a, 0x4c);

			graphics.drawImage(leftArrowDark, 0x05, 0x69, 0x14);
			graphics.drawImage(rightArrowDark, 0x64, 0x69, 0x14);

		default:
			break;
		}
	}

	/**
	 * Same slide thresholds as the babe picker. Buttons are drawn only at rest: OK only when
	 * SaveData.isFlagSet(selection), otherwise "L O C K E D", matching the check handleSelect
	 * makes.
	 */
	private void drawBallSelection() {
		font.setGlyphSet(fontB3);
		font.drawCentered("SELECT BALL", graphics, 0xf);

		font.drawCentered(BallSkinImages.getName(selection).toUpperCase(), graphics, 0x7d);

		switch (scrollState) {

		case 0:
			scrollOffset -= scrollStep;

			graphics.drawImage(BallSkinImages.getImage(selection), scrollOffset, 0x2d, 0x14);
			graphics.drawImage(leftArrowDark, 0x05, 0x69, 0x14);
			graphics.drawImage(rightArrowDark, 0x64, 0x69, 0x14);

			if (scrollOffset <= -80) {
				scrollState = 2;
				selection = pendingSelection;

				scrollOffset = 190;
			}

			break;

		case 1:
			scrollOffset += scrollStep;

			graphics.drawImage(BallSkinImages.getImage(selection), scrollOffset, 0x2d, 0x14);
			graphics.drawImage(leftArrowDark, 5, 105, 20);
			graphics.drawImage(rightArrowDark, 100, 105, 20);

			if (scrollOffset >= 180) {
				scrollState = 3;
				selection = pendingSelection;

				scrollOffset = -50;
			}

			break;

		case 2:
			scrollOffset -= scrollStep;

			graphics.drawImage(BallSkinImages.getImage(selection), scrollOffset, 0x2d, 0x14);

			graphics.drawImage(leftArrowDark, 0x05, 0x69, 0x14);
			graphics.drawImage(rightArrowDark, 0x64, 0x69, 0x14);

			if (scrollOffset <= 0x32) {
				scrollState = 4;
				scrollOffset = 50;
			}

			break;

		case 3:
			scrollOffset += scrollStep;

			graphics.drawImage(BallSkinImages.getImage(selection), scrollOffset, 0x2d, 0x14);

			graphics.drawImage(leftArrowDark, 0x05, 0x69, 0x14);
			graphics.drawImage(rightArrowDark, 0x64, 0x69, 0x14);

			if (scrollOffset >= 0x32) {
				scrollState = 4;
				scrollOffset = 50;
			}

			break;
		case 4:
			graphics.drawImage(BallSkinImages.getImage(selection), 0x23, 0x2d, 0x14);

			graphics.drawImage(leftArrowDark, 0x05, 0x69, 0x14);
			graphics.drawImage(rightArrowDark, 0x64, 0x69, 0x14);

			if (!SaveData.isFlagSet(selection)) {
				font.drawCentered("L O C K E D", graphics, 0x4b);
			} else {
				drawOkButton();
			}

			drawCancelButton();
		default:
			break;
		}
	}

	/**
	 * Draws the babe's name, a 44×55 region of the portrait taken from (7, 2) and placed at (3, 8)
	 * with transform 0 (Sprite.TRANS_NONE), and textLines from y 25 in 10 px steps.
	 */
	private void drawBabePage(int babeIndex) {
		font.setGlyphSet(fontB3);
		font.drawAt(Babes.getName(babeIndex), graphics, 0x3c, 0x08);

		graphics.drawRegion(Babes.getImage(babeIndex), 0x07, 0x02, 0x2c,
				0x37, 0, 0x03, 0x08, 0x14);

		graphics.setColor(0xffffff);
		graphics.drawRect(2, 7, 44, 55);

		font.setGlyphSet(fontOrange);

		for (int i = 0; i < textLines.length; i++) {
			font.drawAt(textLines[i], graphics, 4, 25 + (i * 10));
		}

		// The page-change delay counts scrollOffset up from 0 once per render. It reaches 5 after
		// 5 frames, and the page then returns to rest and accepts input.
		switch (scrollState) {

		case 2:
			scrollOffset += 1;

			if (scrollOffset >= 5) {
				scrollState = 4;
			}

			graphics.drawImage(leftArrowDark, 0x05, 0x89, 0x14);
			graphics.drawImage(rightArrowDark, 0x64, 0x89, 0x14);

			break;

		case 3:
			scrollOffset += 1;

			if (scrollOffset >= 5) {
				scrollState = 4;
			}

			graphics.drawImage(leftArrowDark, 0x05, 0x89, 0x14);
			graphics.drawImage(rightArrowDark, 0x64, 0x89, 0x14);

			break;

		case 4:
			graphics.drawImage(leftArrowDark, 0x05, 0x89, 0x14);
			graphics.drawImage(rightArrowDark, 0x64, 0x89, 0x14);

			// Kept at 0 while at rest so the next page change counts from zero.
			scrollOffset = 0;

			break;
		}

		graphics.drawImage(cancelButton, 0x34, 0x89, 0x14);
	}

	/**
	 * Draws every loaded line centered from y 20, 10 px apart, with no scrolling.
	 */
	private void drawTextPage() {
		font.setGlyphSet(fontOrange);

		for (int i = 0; i < textLines.length; i++) {
			font.drawCentered(textLines[i], graphics, i * 10 + 20);
		}

		graphics.drawImage(cancelButton, 0x34, 0x89, 0x14);
	}

	/**
	 * Draws 12 lines starting at scrollIndex, plus a thumb on the bar at x 123 whose y is
	 * scrollIndex scaled to 0..120. For example, with 40 lines and scrollIndex 14: 14 × 120 / 28 =
	 * 60, so the thumb is at y 69.
	 */
	private void drawScrollingList() {
		graphics.drawImage(textBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

		font.setGlyphSet(fontNormal);
		font.drawAt("MENU", graphics, 6, 150);

		font.setGlyphSet(fontOrange);

		for (int row = 0; row < visibleRows; row++) {
			font.drawCentered(textLines[scrollIndex + row], graphics, row * 10 + 15);
		}

		graphics.setColor(0xffffff);
		graphics.drawLine(123, 10, 123, 135);

		final int scrollY = scrollIndex * 120 / (textLines.length - visibleRows);

		// The 6 px thumb starts at x 121, straddling the bar line at x 123.
		graphics.fillRect(-3 + 124, 9 + scrollY, 6, 6);

	}

	private void scrollDown() {
		// The upper bound keeps the last window full: with 40 lines the index stops at 28.
		if (scrollIndex < textLines.length - visibleRows) {
			scrollIndex++;
		}
	}

	private void scrollUp() {
		if (scrollIndex > 0) {
			--scrollIndex;
		}
	}

	private void drawEnableSounds() {
		graphics.setColor(0);
		// Clears the 128×160 area to black, since this first screen draws no background image.
		graphics.fillRect(0, 0, 128, 160);
		font.setGlyphSet(fontB3);
		font.drawCentered("ENABLE SOUNDS?", graphics, 0x50);
	}

	private void drawResumeTournament() {
		graphics.drawImage(smallBackground, 0, 0x21, 0x14);

		font.setGlyphSet(fontB3);
		font.drawCentered("DO YOU WANT TO", graphics, 0x37);
		font.drawCentered("RESUME THE LAST", graphics, 0x46);
		font.drawCentered("TOURNAMENT?", graphics, 0x55);
	}
	
	private void drawChallengeMenu() {
		font.setGlyphSet(fontB3);
		font.drawCentered("CHALLENGE MODE", graphics, 0Xf);
		
		graphics.drawImage(smallBackground, 0, 0x21, 0x14);
		
		drawMenu(challengeItems, 0x28);
	}
	
	private void drawChallengeLevels() {
		font.setGlyphSet(fontB3);
		font.drawCentered("CHALLENGE LEVEL", graphics, 0Xf);

		graphics.drawImage(smallBackground, 0, 0x21, 0x14);
		
		drawMenu(challengeLevels, 0x28);
	}
	
	private void drawPracticeResult() {
		font.setGlyphSet(fontB3);
		font.drawCentered("YOUR PRACTICE", graphics, 0x28);

		font.drawCentered("SCORE IS " + practiceScore, graphics, 0x46);
	}
	
	/**
	 * profile.difficulty picks both the challenge name and the ball name. For example, difficulty
	 * 1 shows "LINE UP" and ball 1's name. The quote marks are pairs of apostrophes, which the
	 * bold strips contain.
	 */
	private void drawAllLevelsPassedScreen() {
		font.setGlyphSet(fontB3);
		font.drawCentered("YOU HAVE PASSED", graphics, 0xa);
		font.drawCentered("ALL THE LEVELS OF", graphics, 0x28);
		font.drawCentered(challengeItems[profile.difficulty], graphics, 0x46);
		font.drawCentered("YOU HAVE UNLOCKED", graphics, 0x64);
		font.drawCentered("''" + BallSkinImages.getName(profile.difficulty).toUpperCase() + "'' BALL" , graphics, 0x82);
	}
	
	private void updateSplash() {
		// The splash ends when renderFrame returns false; confirm in state 2 also ends it early.
		if (!splash.renderFrame(graphics)) {

			state = 3;
			splash = null;
		}
	}

	/**
	 * Cell j sits at x (j % 8) × 20 + 12, y 30 + (j / 8) × 20. For example, CLEAR (26) is at x 52,
	 * y 90, the same spot the highlight uses for any selection above 25.
	 */
	private void drawNameKeyboard() {
		font.setGlyphSet(fontB3);
		font.drawCentered("ENTER NAME", graphics, 0x5);

		font.setGlyphSet(fontB2);

		graphics.drawImage(nameBackground, 0, 0x14, 0x14);

		for (int j = 0; j < alphabet.length; j++) {
			font.drawAt(alphabet[j], graphics, (j % 8) * 20 + 12, 0x14 + 0xa + (j / 8) * 20);
		}

		font.setGlyphSet(fontB3);

		if (selection > 25) {
			font.drawAt(alphabet[0x1a], graphics, 0x34, 0x5a);
		} else {
			font.drawAt(alphabet[selection], graphics, (selection % 8) * 20 + 12, 0x14 + 0xa + (selection / 8) * 20);
		}

		nameCursorOffset += nameCursorDir;
		
		if (nameCursorOffset > 5) {
			nameCursorDir = -1;
		} else if (nameCursorOffset < 0) {
			nameCursorDir = 1;
		}

		// The left arrow is drawn at 105 - offset and the right at 5 + offset, so the two move in
		// opposite directions.
		graphics.drawImage(leftArrowLight, 0x69 - nameCursorOffset, 0x7c, 0x14);
		graphics.drawImage(rightArrowLight, 0x5 + nameCursorOffset, 0x7c, 0x14);
		
		font.drawCentered(playerName, graphics, 0x7d);
	}
	
	private void drawLossScreen() {
		graphics.drawImage(youImage, 30, 32, 20);
		graphics.drawImage(loseImage, 9, 79, 20);
	}
	
	private void drawWinScreen() {
		graphics.drawImage(youImage, 30, 32, 20);
		graphics.drawImage(winImage, 9, 79, 20);
	}
	
	/**
	 * Picks the cup image by profile.difficulty, set from cup selection; any other value draws
	 * only the banner.
	 */
	private void drawCupResult() {
		
		graphics.drawImage(youWonCup, 0, 0, 20);
		
		switch(profile.difficulty) {
			case 0:
				graphics.drawImage(bronzeCup, 36, 102, 20);
				break;
				
			case 1:
				graphics.drawImage(silverCup, 36, 102, 20);
				break;
				
			case 2:
				graphics.drawImage(goldCup, 36, 102, 20);
				break;
		}
		
	}
	
	private void drawPauseMenu() {
		font.setGlyphSet(fontB3);
		font.drawCentered("PAUSE", graphics, 0xf);
		
		graphics.drawImage(smallBackground, 0, 0x21, 0x14);
		
		drawMenu(pauseItems, 0x2D);
	}
	
	/**
	 * All three cups start dark and only the highlighted one swaps to its light image. Its name is
	 * then redrawn in fontB3 over the fontB2 label.
	 */
	private void drawCupSelection() {
		
		Image bronze = bronzeCupDark;
		Image silver = silverCupDark;
		Image gold = goldCupDark;
		

		switch(selection) {
			case 0:
				bronze = bronzeCup;
				break;
				
			case 1:
				silver = silverCup;
				break;
				
			case 2:
				gold = goldCup;
				break;
		}
		
		// Bronze
		graphics.drawImage(bronze, 5, 20, 20);
		
		// Silver
		graphics.drawImage(silver, 85, 20, 20);
		
		// Gold
		graphics.drawImage(gold, 45, 50, 20);
		
		font.setGlyphSet(fontB2);
		
		font.drawAt(cupNames[0], graphics, 2, 80);
		
		font.drawAt(cupNames[1], graphics, 95, 80);
		
		font.drawCentered(cupNames[2], graphics, 117);
		
		font.setGlyphSet(fontB3);
		
		switch(selection) {
			case 0:
				font.drawAt(cupNames[0], graphics, 2, 80);
				break;
				
			case 1:
				font.drawAt(cupNames[1], graphics, 95, 80);
				break;
				
			case 2:
				font.drawCentered(cupNames[2], graphics, 117);
				break;
		}
		
	}

	/**
	 * Chooses a resource from state, reads it whole through the Babeslet class's
	 * getResourceAsStream and splits it on '\n' into textLines. Callers set state before calling.
	 * Only credits and instructions reset scrollIndex.
	 */
	private void loadTextFile() {
		String path = null;

		switch (state) {
		case 6:
			path = "/Text/Babe2.txt";
			break;
		case 7:
			path = "/Text/Babe3.txt";
			break;
		case 8:
			path = "/Text/Babe6.txt";
			break;
		case 11:
		case 39:
			path = "/Text/About.txt";
			break;
		case 10:
		case 40:
			path = "/Text/Credits.txt";
			scrollIndex = 0;
			break;
		case 5:
		case 41:
			path = "/Text/Ins.txt";
			scrollIndex = 0;
			break;
		default:
			break;
		}

		// The class is looked up with Class.forName on first use and cached in babesletClass.
		java.io.InputStream is = (babesletClass != null ? babesletClass	: (babesletClass = loadClass("com.nordedex.bowling.Babeslet")))
				.getResourceAsStream(path);

		byte[] bTemp = new byte[1024];
		StringBuffer sTemp = new StringBuffer();

		try {
			// Each read converts only the bytes it read. A final line with no newline is not
			// returned.
			int read;
			while ((read = is.read(bTemp)) > 0) {
				// Bytes are decoded with the platform default encoding, one 1024-byte chunk at a
				// time.
				sTemp.append(new String(bTemp, 0, read));
			}

			is.close();

		} catch (java.io.IOException err) {
			err.printStackTrace();
		}

		String fileContents = sTemp.toString();
		java.util.Vector v = new java.util.Vector();

		int index0 = 0;

		// split into lines; text after the last newline is dropped
		while (true) {
			int index1 = fileContents.indexOf("\n", index0);

			if (index1 == -1) {
				break;
			}

			// A file with "\r\n" line ends keeps the '\r' at the end of each line.
			v.addElement(fileContents.substring(index0, index1));
			index0 = index1 + 1;
		}

		// Copied out of the Vector because textLines is a String array.
		String[] lines = new String[v.size()];

		for (int i = 0; i < lines.length; i++) {
			lines[i] = (String) v.elementAt(i);
		}

		textLines = lines;
	}

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the lazy lookup
	 * inside an expression needs no try block.
	 */
	private static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
