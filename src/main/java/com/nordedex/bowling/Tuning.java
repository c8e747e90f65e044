package com.nordedex.bowling;

/**
 * The tutorial's script: its wait between steps, the time spent on the pin and score views, and
 * the shot it aims for.
 */
public final class Tuning {
	int timer;
	int delay = 2000;
	int pinsViewTime = 0;
	int pinsViewDuration = 2000;
	int scoreViewTime = 0;
	int scoreViewDuration = 2000;
	float offset = -4.5f;
	float sway = 0.1f;
	float power = 4.5f;
	float spin = 0.001f;
}
