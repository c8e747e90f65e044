/*
 * Drives a practice match through the running canvas loop with emulator key presses, checking the
 * pause menu and the match's sound. Both tests go through startPractice, which expects music
 * playing on the main menu and ends at the match's shot step (6). The first test pauses, resumes,
 * hides and re-shows the canvas, walks the pause items, and exits only once confirmed. The second
 * swaps the effect players for counting proxies, bowls, turns SOUND off from the pause menu, and
 * bowls again expecting no effect starts.
 */
package com.nordedex.bowling;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

import org.junit.Test;

import sound.SoundPlayer;

/**
 * A practice match on the canvas loop: the pause menu, and the match's effects and music.
 */
public class MatchPauseTest {
	@Test
	public void pauseResumesTheSameMatchOpensOptionsAndInstructionsAndExitsOnlyWhenConfirmed()
			throws Exception {
		startPractice();
		BowlingGame game = AppContext.game;
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitForMenu(37);
		// Pausing puts the canvas back in its menu state 3, while the match object stays in
		// AppContext.
		assertEquals(3, AppContext.canvas.state);
		Emulator.press(Emulator.SOFT_LEFT); // RESUME
		Emulator.waitFor("the match", new Emulator.Condition() {
			public boolean holds() { return AppContext.canvas.state == 4; }
		});
		// RESUME hands back the same match, still waiting at step 6, not a new one.
		assertSame(game, AppContext.game);
		assertEquals(6, Emulator.gameState());
		Emulator.press(Emulator.FIRE);
		Emulator.waitForGame(19);

		// Making another screen current hides the canvas, and the loop pauses the match on its
		// own.
		Display.getDisplay(AppContext.midlet).setCurrent(new Canvas() {
			protected void paint(Graphics g) {
			}
		});
		Emulator.waitFor("the pause menu", new Emulator.Condition() {
			public boolean holds() { return AppContext.canvas.state == 3; }
		});
		// Keys reach only the current screen, so the canvas must be shown again before the next
		// press.
		Display.getDisplay(AppContext.midlet).setCurrent(AppContext.canvas);
		Emulator.waitFor("the canvas shown", new Emulator.Condition() {
			public boolean holds() { return AppContext.canvas.isShown(); }
		});
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.SOFT_LEFT); // OPTIONS
		Emulator.waitForMenu(38);
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitForMenu(37);
		// Coming back from a sub-screen keeps the highlight on its item, so each single DOWN steps
		// on: OPTIONS 1, INSTRUCTIONS 2, EXIT 3.
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.SOFT_LEFT); // INSTRUCTIONS
		Emulator.waitForMenu(41);
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitForMenu(37);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.SOFT_LEFT); // EXIT
		Emulator.waitForMenu(42);
		Emulator.press(Emulator.SOFT_RIGHT); // not confirmed
		Emulator.waitForMenu(37);
		assertSame(game, AppContext.game);
		// Declining EXIT leaves the match where it was, at the aim step 19.
		assertEquals(19, Emulator.gameState());
		Emulator.press(Emulator.SOFT_LEFT); // EXIT
		Emulator.waitForMenu(42);
		Emulator.press(Emulator.SOFT_LEFT); // confirmed
		Emulator.waitForMenu(3);
		assertNull(AppContext.game);
		// A confirmed exit drops the match from AppContext and disposes its scene.
		assertNull("disposed", game.scene.babeFigure);
		assertEquals(3, AppContext.canvas.state);
	}

	@Test
	public void effectsPlayWhenSoundIsOnAndMusicStopsDuringTheMatch() throws Exception {
		startPractice();
		final int[] started = listenToEffects();
		// The music that played on the main menu is stopped once the match runs.
		assertFalse(Emulator.music().getState() == Player.STARTED);
		final PlayerState card = AppContext.game.playerBoard;
		// The slot is read before the shot, as bowl waits for that slot's count.
		bowl(card, card.selected);
		assertEquals(1, started[SoundPlayer.bowlSound]);
		int down = card.scores[0];
		assertTrue(down > 0);
		// More than two pins down picks the multiple-hit effect: 3 pins gives hitMultipleSound, 2
		// gives hitSingleSound.
		assertTrue(started[down > 2 ? SoundPlayer.hitMultipleSound : SoundPlayer.hitSingleSound] > 0);

		Emulator.press(Emulator.SOFT_RIGHT); // pause, OPTIONS, SOUND : OFF, back, RESUME
		Emulator.waitForMenu(37);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitForMenu(38);
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitFor("SOUND : OFF", new Emulator.Condition() {
			public boolean holds() { return !Flags.sfxOn; }
		});
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitForMenu(37);
		// UP from OPTIONS goes back to RESUME.
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitForGame(6);
		// The counts are cleared so that the second shot is measured alone.
		started[0] = started[1] = started[2] = 0;
		bowl(card, card.selected);
		assertArrayEquals(new int[3], started);

		Emulator.press(Emulator.SOFT_RIGHT); // pause, EXIT, confirmed
		Emulator.waitForMenu(37);
		// UP from RESUME, the first item, wraps to EXIT.
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitForMenu(42);
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitForMenu(3);
	}

	private static void startPractice() throws Exception {
		Emulator.toMainMenu();
		assertEquals(Player.STARTED, Emulator.music().getState());
		Emulator.press(Emulator.SOFT_LEFT); // NEW GAME
		Emulator.waitForMenu(4);
		Emulator.press(Emulator.SOFT_LEFT); // PRACTICE
		Emulator.profileToMatch(13);
	}

	/** 5 starts the shot and stops the three meters; the ball is done once its count is on the card. */
	private static void bowl(final PlayerState card, final int slot) throws Exception {
		// Five presses in all: one to start, then one at each of the steps 19 to 22.
		Emulator.press(Emulator.FIRE);
		for (int state = 19; state <= 22; state++) {
			Emulator.waitForGame(state);
			Emulator.press(Emulator.FIRE);
		}
		Emulator.waitFor("the count", new Emulator.Condition() {
			// A slot reads -1 until its count is written.
			public boolean holds() { return card.scores[slot] != -1; }
		});
	}

	/**
	 * MicroEmulator has no AMR player, so the effects' players stay empty. These stand in for them
	 * and count the starts of each effect.
	 */
	private static int[] listenToEffects() throws Exception {
		final int[] started = new int[3];
		Field f = SoundPlayer.class.getDeclaredField("players");
		f.setAccessible(true);
		Player[] players = (Player[]) f.get(null);
		for (int i = 0; i < players.length; i++) {
			final int effect = i;
			// Each proxy counts only calls of start; every call returns null.
			players[i] = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class},
					new InvocationHandler() {
						public Object invoke(Object proxy, Method method, Object[] args) {
							if (method.getName().equals("start")) started[effect]++;
							return null;
						}
					});
		}
		return started;
	}
}
