package com.nordedex.bowling;

/**
 * Bounds and physics constants; gravity is negative, so it pulls toward lower Y.
 */
public final class Tuning {
	int minX;
	int maxX = 2000;
	int minY = 0;
	int maxY = 2000;
	int minZ = 0;
	int maxZ = 2000;
	float gravity = -4.5f;
	float damping = 0.1f;
	float maxSpeed = 4.5f;
	float epsilon = 0.001f;
}
