/*
 * A full-screen canvas whose own thread drives start-up, menu and match by reading key states on
 * each pass. keyReleased latches soft-key presses into flags, and the loop consumes them.
 * lastKeyStates carries the previous pass's states, so handlers get both the old and the new
 * states. Music stops while the canvas is hidden, and one Graphics is shared through AppContext.
 */
package com.nordedex.bowling;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import com.nordedex.babes.MenuScreen;

/**
 * Runs the whole game on one thread as a state machine: 0 init, 1 logo, 2 create menu, 3 menu, 4
 * match, 5 exit.
 */
public final class MainCanvas extends GameCanvas implements Runnable
{

    /**
     * Cleared by stop, so the thread ends after its current pass.
     */
    boolean running;
       
    Thread thread;
	
    /**
     * Lets state 3 start the music only once on entry and lets state 4 stop it only once.
     */
    boolean soundPlaying;	
        
    
    public int state = 0;
    
    boolean leftKeyPressed = false;
    boolean rightKeyPressed = false;
    
	int lastKeyStates = 0;
	
    /**
     * Set while the canvas is hidden, so playMusic runs only on the first pass after it shows
     * again.
     */
    private boolean paused = false;
    

    protected MainCanvas()
    {
    	// Passing true suppresses key events for game-action keys, so the loop reads those keys
    	// only through getKeyStates.
    	super(true);
    }

    public final void stop()
    {
        running = false;
    }

    private void startThread()
    {
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public final void launch()
    {
        setFullScreenMode(true);
        startThread();
    }

    /**
     * Acting on release means each press of key code -6 or -7 sets its flag once.
     */
    protected final void keyReleased(int i)
    {
        if(i == -6)
            leftKeyPressed = true;
        
        if(i == -7)
            rightKeyPressed  = true;
    }

    public final void run()
    {
        Graphics graphics = null;
        Image image = null;
        
        MenuScreen menu = null;	
              	
        while(running) 
        {
        	if (!isShown())
        	{
        		paused = true;
        		sound.SoundPlayer.stopMusic();
        	}
        	else
        	{
        		if (paused)
        		{
        			sound.SoundPlayer.playMusic();
        			paused = false;
        		}
        	}
        	
                
			int keyStates = getKeyStates();
            
        	switch(state)
        	{
        	case 0:
        		// GAME INITIALIZATIONS
		       	
        		AppContext.graphics = graphics = getGraphics();
        		// The clip covers a 240 by 320 area.
        		graphics.setClip(0, 0, 240, 320);	        		
        		
        		image = loadImage("/Menu/logo.png");
        		// Saved data is loaded before the menu is built.
        		SaveData.load();
        		
        		state = 1;
        		break;
        	case 1:
        		// MENU LOGO
        		
        		graphics.drawImage(image, 70, 100, 20);
        		// The logo is drawn and flushed only once, and the menu is created on the next
        		// pass.
        		state = 2;            			
        		
        		flushGraphics();
        		
        		break;
        	case 2:
        		// Create the game
        		
                image = null;
                
                menu = new MenuScreen(graphics);

        		state = 3;
        		break;
        	case 3:
        		// Game loop
        		
            	if (leftKeyPressed) 
            	{ 
            		menu.handleSelect(); 
            		leftKeyPressed = false;
            	}
            	else if (rightKeyPressed) 
            	{ 
            		menu.handleActionKey(); 
            		rightKeyPressed = false;
            	}            	
                
                menu.handleKeyState(keyStates, lastKeyStates);
            
                if (!soundPlaying)
                {
                	// Play "in-game" sound
                	sound.SoundPlayer.playMusic();
                	
                	soundPlaying = true;
                }
                
        		break;
        	case 4:
        		if (soundPlaying)
        		{
        			// Stop playing "in-game" sound
                	sound.SoundPlayer.stopMusic();
                	
                	soundPlaying = false;
        		}
        		
        		// Hiding the canvas also leaves the match for the pause menu, as the right soft key
        		// does.
        		if (rightKeyPressed || !isShown()) 
        		{                	
        			menu.showPauseMenu();
        			menu.returnToMenu();
                	// Both latches are cleared so that a stale press does not act after the
                	// switch.
                	rightKeyPressed = leftKeyPressed = false;

        			break;
        		}
        		AppContext.game.update(keyStates, lastKeyStates);
        		
        		break;
        	case 5:
            	AppContext.midlet.exit();
        		
        		break;
        	default:
        		break;
   			}
			
            // Saved so the next pass can compare new key states with these.
            lastKeyStates = keyStates;
            
            System.gc();
            
			// Lets other threads run between passes.
			Thread.yield();
        }
    }
	
    /**
     * Returns null, after printing the trace, if the image cannot be read.
     */
    private static Image loadImage(String s )
    {
        Image image = null;
        try
        {
            image = Image.createImage(s);
        } catch(IOException ioexception) {
            ioexception.printStackTrace();
        }
        return image;
    }
}
