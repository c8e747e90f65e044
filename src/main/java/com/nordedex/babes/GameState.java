/*
 * Holds plain mutable game fields with package access, all starting at zero or false, with arrays
 * fixed at 21 and 10 entries.
 */
package com.nordedex.babes;

public final class GameState {

	//	member variables
    int[] slots = new int[21];
    int[] values = new int[10];
    boolean[] flags = new boolean[10];
    int index = 0;
    boolean active = false;
    float posX = 0.0F;
    float posY = 0.0F;
    float velX = 0.0F;
    float velY = 0.0F;
    int phase = 0;
    
	public GameState() {
	}
}
