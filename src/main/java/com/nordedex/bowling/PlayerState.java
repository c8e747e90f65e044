/*
 * Plain mutable record of one player's scores, ids, unlock flags, selection, position, velocity
 * and stage, with no methods.
 */
package com.nordedex.bowling;

public final class PlayerState {
	int[] scores = new int[21];
	int[] ids = new int[10];
	boolean[] unlocked = new boolean[10];
	int selected = 0;
	boolean done = false;
	float posX = 0.0f;
	float posY = 0.0f;
	float velX = 0.0f;
	float velY = 0.0f;
	int stage = 0;
}
