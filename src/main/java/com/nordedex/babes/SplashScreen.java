/*
 * Plays an M3G animation as a splash: the constructor builds the scene once, and renderFrame draws
 * one frame per call until a fixed time after construction.
 */
package com.nordedex.babes;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

/**
 * Display Splashscreen
 */
public final class SplashScreen {

	World world = null;
	long startTime = System.currentTimeMillis();
	Graphics3D graphics3D = null;

	/**
	 * Create new display for Splashscreen
	 */
	public SplashScreen() {
		Light l = null;
		world = new World();
		// If the file holds no World, the empty World created above stays in use.
		try {
			Object3D[] object3Ds = Loader.load("/MThreeD/n1jsrsplash.m3g");
			for (int i = 0; i < object3Ds.length; i++) {
				if (object3Ds[i] instanceof World) {
					world = (World) object3Ds[i];
					break;
				}
			}
			l = new Light();
			l.setMode(Light.AMBIENT);
			l.setIntensity(3);
			world.addChild(l);

			world.getActiveCamera().setPerspective(60.0f, 0.8f, 1, 2000);
		} catch (IOException e) {
			e.printStackTrace();
		}
		graphics3D = Graphics3D.getInstance();

	}

	/**
	 * Render a frame on the screen
	 */
	public final boolean renderFrame(Graphics g) {
		int nowTime = (int) (System.currentTimeMillis() - startTime);
		// From 8932 ms on, the scene is dropped and false tells the caller to stop; at 1000 ms,
		// say, the world is animated to 1000 and drawn.
		if (nowTime >= 8932) {
			world = null;
			return false;
		}
		graphics3D.bindTarget(g);
		world.animate(nowTime);
		graphics3D.render(world);
		graphics3D.releaseTarget();
		return true;
	}
}
