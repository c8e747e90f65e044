package com.nordedex.bowling;

import javax.microedition.lcdui.Graphics;

import com.nordedex.babes.MenuScreen;

import utility.BitmapFont;

/**
 * Global holder: the MIDlet, canvas and graphics, the running match, the menu, and the shared font
 * with the handles of its four strips, which the menu loads.
 */
public final class AppContext {
	/**
	 * Every field is static and filled from outside: Babeslet sets midlet, BowlingGame sets game,
	 * and the rest must be set before a match starts.
	 */
	public static Babeslet midlet;
	public static GameScreen canvas;
	public static Graphics graphics;
	public static BowlingGame game;
	public static MenuScreen menu;
	public static BitmapFont font;
	public static int fontB2;
	public static int fontB3;
	public static int fontNormal;
	public static int fontOrange;
	public static boolean debugMode = false;
}
