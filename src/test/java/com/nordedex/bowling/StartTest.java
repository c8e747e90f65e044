package com.nordedex.bowling;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void startShowsTheSoundPromptThenTheSplashThenTheMainMenu() throws Exception {
		Emulator.start();
		// State 1 is the sound prompt; SOFT_LEFT answers yes.
		assertEquals(1, Emulator.menuState());
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitForMenu(2);
		// Yes turns SOUND and MUSIC on, and the music plays.
		assertTrue(Flags.sfxOn && Flags.musicOn);
		assertTrue(Emulator.musicPlaying());
		Emulator.press(Emulator.FIRE);
		Emulator.waitForMenu(3);
	}

}
