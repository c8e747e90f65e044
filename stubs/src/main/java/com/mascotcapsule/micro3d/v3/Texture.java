/* Stand-in for MascotCapsule micro3D v3 (the phone provides it): the members the game calls; it draws nothing. */
package com.mascotcapsule.micro3d.v3;

/** Reads nothing from its path. */
public class Texture {
	public Texture(String name, boolean forModel) {
	}

	public void dispose() {
	}
}
