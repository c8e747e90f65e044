/* Stand-in for MascotCapsule micro3D v3 (the phone provides it): the members the game calls; it draws nothing. */
package com.mascotcapsule.micro3d.v3;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
	public void bind(Graphics graphics) {
	}

	public void renderFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
	}

	public void renderPrimitives(Texture texture, int x, int y, FigureLayout layout, Effect3D effect,
			int command, int count, int[] vertices, int[] normals, int[] textureCoords, int[] colors) {
	}

	public void flush() {
	}

	public void release(Graphics graphics) {
	}
}
