/*
 * Full-screen canvas whose own thread runs a state machine: load graphics, the logo and saved
 * data, draw the logo once, build the menu, then forward keys to the menu on each pass. Releases
 * of two soft keys are latched in flags that the loop consumes. lastKeys keeps the previous pass's
 * key state so handlers can compare old and new. stop only clears running, so the thread ends
 * after its current pass.
 */
package com.nordedex.babes;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import com.nordedex.bowling.AppContext;
import com.nordedex.bowling.SaveData;

import sound.SoundPlayer;

/**
 * Class GameView
 */
public final class GameView extends GameCanvas implements Runnable {

    boolean running;
    Thread gameThread;
    boolean started;
    public int state = 0;
    boolean leftKeyPressed = false;
    boolean rightKeyPressed = false;
    int lastKeys = 0;
    private boolean suspended = false;

    protected GameView() {
        super(true);
    }

    public final void stop() {
        running = false;
    }

    private void startThread() {
        running = true;
        gameThread = new Thread(this);
        gameThread.start();
    }

    public final void start() {
        setFullScreenMode(true);
        startThread();
    }

    /**
     * A release of code -6 or -7 only sets a flag; run clears it after acting on it, so one press
     * yields one action.
     */
    protected final void keyReleased(int keyCode) {
        if (keyCode == -6) {
            leftKeyPressed = true;
        }
        if (keyCode == -7) {
            rightKeyPressed = true;
        }
    }

    public final void run() {
        Graphics g = null;
        MenuScreen menuScreen = null;
        Image titleImage = null;
        while (running) {
            // While hidden, music is stopped and suspended is set, so music restarts exactly once
            // when the canvas is shown again.
            if (!isShown()) {
                suspended = true;
                SoundPlayer.stopMusic();
            } else if (suspended) {
                SoundPlayer.playMusic();
                suspended = false;
            }
            int keyStates = getKeyStates();
            // The graphics handle and menu are locals set in states 0 and 2, so state 0 must run
            // before any later state uses them.
            switch (state) {
                case 0:
                    g = AppContext.graphics = getGraphics();
                    g.setClip(0, 0, 128, 160);
                    titleImage = loadImage("/Menu/logo.png");
                    SaveData.load();
                    state = 1;
                    break;
                case 1:
                    // Anchor 20 is TOP|LEFT, so the logo's top-left corner sits at (28, 35).
                    g.drawImage(titleImage, 28, 35, 20);
                    state = 2;
                    flushGraphics();
                    break;
                case 2:
                    titleImage = null;
                    menuScreen = new MenuScreen(g);
                    state = 3;
                    break;
                case 3:
                    if (leftKeyPressed) {
                        menuScreen.handleSelect();
                        leftKeyPressed = false;
                    } else if (rightKeyPressed) {
                        menuScreen.handleActionKey();
                        rightKeyPressed = false;
                    }
                    menuScreen.handleKeyState(keyStates, lastKeys);
                    if (!started) {
                        SoundPlayer.playMusic();
                        started = true;
                    }
                    break;
                // States 4 and 5 are reached only when something else sets the public state field,
                // since run never assigns them.
                case 4:
                    if (started) {
                        SoundPlayer.stopMusic();
                        started = false;
                    }
                    // Key -7 or losing the screen opens the pause menu, and both latched flags are
                    // cleared so they are not replayed in the menu.
                    if (rightKeyPressed || !isShown()) {
                        menuScreen.showPauseMenu();
                        menuScreen.returnToMenu();
                        leftKeyPressed = false;
                        rightKeyPressed = false;
                    } else {
                        AppContext.menu.handleKeyState(keyStates, lastKeys);
                    }
                    break;
                case 5:
                    AppContext.midlet.notifyDestroyed();
                    break;
            }
            lastKeys = keyStates;
            System.gc();
            Thread.yield();
        }
    }

    /**
     * Returns null if the resource cannot be read, after printing the stack trace.
     */
    private static Image loadImage(String fileName) {
        Image image = null;
        try {
            image = Image.createImage(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }
}
