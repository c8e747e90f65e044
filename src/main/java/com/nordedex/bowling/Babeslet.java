/*
 * MIDlet entry point: it registers itself in AppContext, and on first start builds a GameScreen,
 * starts its loop thread and shows it; later starts re-show the current screen.
 */
package com.nordedex.bowling;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Babeslet extends MIDlet{
	private GameScreen gameCanvas = null;
	
	
	public Babeslet() {
		AppContext.midlet = this;
	}

	protected final void startApp() throws MIDletStateChangeException {
		Displayable current = Display.getDisplay(this).getCurrent();

		if (current == null) {
			this.startGame();
		} else {
			Display.getDisplay(this).setCurrent(current);
		}
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
	}

	protected final void exit() {
		this.notifyDestroyed();
	}

	final void startGame() {
		if (this.gameCanvas != null) {
			this.gameCanvas.stop();
		}

		// Clearing the old canvas's running flag ends its loop after its current pass, and the
		// reference is dropped before gc, so the new canvas starts again from state 0.
		this.gameCanvas = null;

		System.gc();
		{
			this.gameCanvas = new GameScreen();
		}

		this.gameCanvas.start();

		Display.getDisplay(this).setCurrent(this.gameCanvas);
	}
}
