package com.nordedex.bowling;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

import sound.SoundPlayer;

public class StartTest {
	@Test
	public void startShowsTheSoundPromptThenTheSplashThenTheMainMenu() throws Exception {
		Emulator.start();
		assertEquals(1, Emulator.menuState());
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitForMenu(2);
		// Yes turns SOUND and MUSIC on, and the music plays.
		assertTrue(Flags.sfxOn && Flags.musicOn);
		assertTrue(musicPlaying());
		Emulator.press(Emulator.FIRE);
		Emulator.waitForMenu(3);
	}

	private static boolean musicPlaying() throws Exception {
		Field f = SoundPlayer.class.getDeclaredField("musicPlayer");
		f.setAccessible(true);
		Player music = (Player) f.get(null);
		return music != null && music.getState() == Player.STARTED;
	}
}
