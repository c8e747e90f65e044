/*
 * Loads the five ball skin images once at class initialisation and serves them and their display
 * names by matching index 0 to 4.
 */
package com.nordedex.bb.struct;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class BallSkinImages
{
  private static Image[] images = new Image[5];
  private static final String[] names = {"Blast", "Renegade", "Hammer", "Stars", "Royal"};

  static
  {
    try
    {
      images[0] = Image.createImage("/Balls/ball_skin_1.png");
      images[1] = Image.createImage("/Balls/ball_skin_2.png");
      images[2] = Image.createImage("/Balls/ball_skin_3.png");
      images[3] = Image.createImage("/Balls/ball_skin_4.png");
      images[4] = Image.createImage("/Balls/ball_skin_5.png");
    }
    catch( IOException ex )
    {
      // A failure at any file skips the rest, so that slot and those after it return null.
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
