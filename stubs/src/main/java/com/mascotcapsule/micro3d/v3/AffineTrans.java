/* Stand-in for MascotCapsule micro3D v3 (the phone provides it): the members the game calls; it draws nothing. */
package com.mascotcapsule.micro3d.v3;

/** The game writes the translation m03, m13, m23; nothing is drawn, so nothing is computed. */
public class AffineTrans {
	public int m03;
	public int m13;
	public int m23;

	public void setIdentity() {
	}

	public void mul(AffineTrans trans) {
	}

	public void setRotationX(int angle) {
	}

	public void setRotationY(int angle) {
	}

	public void setRotationZ(int angle) {
	}

	public void lookAt(Vector3D position, Vector3D look, Vector3D up) {
	}
}
