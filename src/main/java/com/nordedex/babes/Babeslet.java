/*
 * MIDlet entry point that creates one GameView canvas on first start and shows it; later starts
 * re-show whatever screen was current. resetCanvas replaces the canvas, stopping the old game loop
 * before starting a new one.
 */
package com.nordedex.babes;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Class Babeslet
 */
public class Babeslet extends MIDlet {

	//	member variables
	private GameView canvas = null;

	/**
	 * The program's MIDlet is com.nordedex.bowling.Babeslet, which registers itself in AppContext;
	 * this copy does not.
	 */
	public Babeslet() {
	}

	protected final void startApp() throws MIDletStateChangeException {
		Displayable current = Display.getDisplay(this).getCurrent();
		// No current screen means a first launch, so the canvas is built; otherwise the previous
		// screen is resumed unchanged.
		if (current == null) {
			resetCanvas();
		} else {
			Display.getDisplay(this).setCurrent(current);
		}
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
	}

	protected final void exitApp() {
		notifyDestroyed();
	}

	final void resetCanvas() {
		if (canvas != null) {
			canvas.stop();
		}
		canvas = null;
		System.gc();
		canvas = new GameView();
		canvas.start();
		Display.getDisplay(this).setCurrent(canvas);
	}
}
