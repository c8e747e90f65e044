package com.nordedex.bowling;

/**
 * Settings of one match, filled in by the menu and read by the match; SaveData keeps a tournament
 * in it. mode: 0 practice, 1 exhibition, 2 tournament, 3 challenge, 4 tutorial. difficulty is the
 * cup (0-2) or the challenge type (0-4), startFrame the challenge level.
 */
public final class TournamentRecord {
	public int mode;
	/**
	 * The name is read from SaveData once, when the record is created; later changes to the saved
	 * name do not reach it.
	 */
	public String playerName = SaveData.getName();
	public int babeIndex;
	public int ballIndex;
	public int pinIndex;
	public int alleyIndex;
	public int aiBabeIndex;
	public int aiBallIndex;
	public int aiPinIndex;
	public int difficulty;
	public int startFrame;
}
