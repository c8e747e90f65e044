package com.nordedex.bowling;

/**
 * The AI's plan for one ball: its thinking time and the shot it aims for.
 */
public final class Viewport {
	    int timer; // ms waited so far
	    int delay; // ms to wait before the shot
	    float offset; // target side position
	    float sway; // target sway
	    float power; // target power
	    float spin; // target spin
}
