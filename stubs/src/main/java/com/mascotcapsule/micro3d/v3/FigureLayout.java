/* Stand-in for MascotCapsule micro3D v3 (the phone provides it): the members the game calls; it draws nothing. */
package com.mascotcapsule.micro3d.v3;

public class FigureLayout {
	public void setAffineTrans(AffineTrans trans) {
	}

	public void setPerspective(int near, int far, int angle) {
	}

	public void setCenter(int x, int y) {
	}
}
