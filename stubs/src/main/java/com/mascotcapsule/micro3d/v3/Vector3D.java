/* Stand-in for MascotCapsule micro3D v3 (the phone provides it): the members the game calls; it draws nothing. */
package com.mascotcapsule.micro3d.v3;

public class Vector3D {
	public Vector3D(int x, int y, int z) {
	}
}
