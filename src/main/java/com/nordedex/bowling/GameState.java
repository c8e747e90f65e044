package com.nordedex.bowling;

import com.nordedex.bb.physics.Collision;

/**
 * Ten slots per array, indexed together: bodies, timers, collided and active share one index.
 */
public final class GameState {
	Collision body;
	int lives;
	int level;
	int timer;
	int phase;
	boolean paused;
	boolean gameOver;
	Collision[] bodies = new Collision[10];
	int[] timers = new int[10];
	boolean[] collided = new boolean[10];
	boolean[] active = new boolean[10];

	public GameState() {
		this.body = new Collision();
		for (int index = 0; index < this.bodies.length; ++index) {
			this.bodies[index] = new Collision();
			this.timers[index] = 0;
			this.collided[index] = false;
		}
	}
}
