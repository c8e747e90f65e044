/*
 * Loads alley preview images once, when the class initialises, and serves them and their display
 * names by index.
 */
package com.nordedex.bb.struct;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class AlleyImages
{
  /**
   * Slot 3 is never filled, so index 3 returns null; names covers 0 to 2.
   */
  private static Image[] images = new Image[4];
  private static String[] names = {"MEGA BOWL", "CONST SITE", "MOONLIT"};

  static
  {
    try
    {
      images[0] = Image.createImage("/Allies/alley_pic_1.png");
      images[1] = Image.createImage("/Allies/alley_pic_3.png");
      images[2] = Image.createImage("/Allies/alley_pic_5.png");
    }
    catch( IOException ex )
    {
      ex.printStackTrace();
    }
  }

  public static Image getImage(int i)
  {
    return images[i];
  }

  public static String getName(int i)
  {
    return names[i];
  }
}
