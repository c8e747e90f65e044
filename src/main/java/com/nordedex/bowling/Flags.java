/*
 * Global switches for music and sound effects; both start off.
 */
package com.nordedex.bowling;

public final class Flags {
	public static boolean musicOn = false;
	public static boolean sfxOn = false;
}
