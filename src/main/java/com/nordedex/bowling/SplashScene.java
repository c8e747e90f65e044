/*
 * Plays a loaded M3G animation as an intro. The constructor loads the world, adds an ambient light
 * and sets the camera. Each drawFrame call then renders the world animated to the time elapsed
 * since construction, until 8932 ms have passed.
 */
package com.nordedex.bowling;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

public final class SplashScene {
	
	World world = null;
	
	long startTime = 0;
	
	Graphics3D graphics3D = null;

    public SplashScene() {        
        this.startTime = System.currentTimeMillis();
        this.world = new World();
        try {    			
            // Takes the first World among the loaded objects; if there is none, the empty World
            // created above is kept.
            Object3D[] loadedNodes = Loader.load("/ThreeD/n1jsrsplash.m3g");
            for(int i = 0; i < loadedNodes.length; i++)
            {
                if(loadedNodes[i] instanceof World)
                {
                    world = (World)loadedNodes[i];
                    break;
                }
            }

            Light light;
            (light= new Light()).setMode(Light.AMBIENT);
            light.setIntensity(3.0F);
            world.addChild(light);

			// Uses the loaded world's active camera, with a 60 degree field of view and near and
			// far planes at 1 and 2000.
			world.getActiveCamera().setPerspective(60.0F, 0.75F, 1.0F, 2000.0F);
        }
        catch(IOException ioexception) {
            ioexception.printStackTrace();
        }
        
        this.graphics3D = Graphics3D.getInstance();
    }

    public final boolean drawFrame(Graphics g) {
        
        // Elapsed milliseconds since construction, which also serve as the animation time.
        final int t = (int)(System.currentTimeMillis()-startTime);

        // Ends the intro motion
        int INTRO_DURATION_MS = 8932;
        if (t >= INTRO_DURATION_MS)
        {
        	// Every later call also returns false, because t only grows.
        	world = null;
        	return false;
        }

    	
    	// Rendering has to sit between bindTarget and releaseTarget, or the target stays bound.
    	graphics3D.bindTarget(g);
    	
    	world.animate(t);

    	
    	graphics3D.render(world);
    	graphics3D.releaseTarget();
    	
    	return true;
    }
}
