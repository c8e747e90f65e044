/* Stand-in for MascotCapsule micro3D v3 (the phone provides it): the members the game calls; it draws nothing. */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

/** Reads nothing from its path; the IOException is declared because a caller catches it. */
public class Figure {
	public Figure(String name) throws IOException {
	}

	public void setTexture(Texture texture) {
	}

	public void setPosture(ActionTable actionTable, int action, int frame) {
	}

	public void dispose() {
	}
}
