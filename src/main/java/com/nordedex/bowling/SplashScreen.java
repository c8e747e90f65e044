/*
 * Plays an M3G splash animation. The constructor loads a scene file, keeps its World, adds an
 * ambient light and sets the active camera's perspective for a 240 by 320 screen. render draws the
 * world animated to the time since construction; from 8932 ms on it drops the world and returns
 * false.
 */
package com.nordedex.bowling;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

public final class SplashScreen {
	  World world = null;
	  /**
	   * Set when the object is built, so timing counts from construction, not from the first
	   * render.
	   */
	  long startTime = System.currentTimeMillis();

	  Graphics3D renderer = null;
	  
	  public SplashScreen()
	  {
	    world = new World();
	    
	    //オブジェクトを読み込む
	    try {
	        Object3D[] objArray = Loader.load("/MThreeD/n1jsrsplash.m3g");
	        for(int i=0;i<objArray.length;i++)
	        {
	          // Only the first World in the file is used; if there is none, the empty World made
	          // above is kept.
	          if((objArray[i] instanceof World) == true)
	          {
	              world = (World) objArray[i];
	              break;
	          }
	        }
	    	
	        //ライトを作成
	        Light light = new Light();
	        light.setMode(Light.AMBIENT);
	        light.setIntensity(3.0f);
	        world.addChild(light);
	        
	        //カメラを設定
	        Camera camera = world.getActiveCamera();
	        int screenX = 240;
	        int screenY = 320;
	        // The aspect is 240/320 = 0.75, computed in float because int division would give 0.
	        camera.setPerspective(60.0f,
	                                                    (float)screenX/screenY,
	                                                    1.0f,
	                                                    2000.0f);
	      
	     } catch (IOException e) {
	        e.printStackTrace();
	     }

		renderer = Graphics3D.getInstance();
	  }

	  /**
	   * @param g 描画対象のGraphicsを指定します
	   * @return false返る場合は、既に表示時間が過ぎています
	   */
	  public boolean render(Graphics g)
	  {
	    // Elapsed ms is narrowed to int; e.g. 4000 ms after construction animates the world to
	    // time 4000.
	    int now = (int)(System.currentTimeMillis() - startTime);
	    if(now >= 8932)
	    {
	      world = null;
	      return false;
	    }
	    
	    //Graphic3DをGraphicと関連づける
	    renderer.bindTarget(g);
	    
	    //アニメーション実行
	    world.animate(now);
	    
	    //描画
	    renderer.render(world);
	    // Each bindTarget is paired with releaseTarget, so the Graphics is free for other drawing
	    // after the frame.
	    renderer.releaseTarget();
	    
	    return true;
	  }

}
