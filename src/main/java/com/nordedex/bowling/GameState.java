package com.nordedex.bowling;

import com.nordedex.bb.physics.Collision;

/**
 * Ten slots per array, indexed together: bodies, pinTilt, ballHit and pinHit share one index.
 */
public final class GameState {
	Collision body;
	int curve;
	int height;
	int lift;
	int gravity;
	boolean firstBounce;
	boolean secondBounce;
	Collision[] bodies = new Collision[10];
	int[] pinTilt = new int[10];
	boolean[] ballHit = new boolean[10];
	boolean[] pinHit = new boolean[10];

	public GameState() {
		this.body = new Collision();
		for (int index = 0; index < this.bodies.length; ++index) {
			this.bodies[index] = new Collision();
			this.pinTilt[index] = 0;
			this.ballHit[index] = false;
		}
	}
}
