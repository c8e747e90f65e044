/*
 * Loads eight pin images at class initialisation and serves them with names by index 0 to 7.
 */
package com.nordedex.bb.struct;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class PinImages
{
  private static Image[] images = new Image[8];

  private static String[] names = {"RED", "BLUE", "GREEN", "GREEN GLO", "PINK GLO", "ORANGE GLO", "PURPLE GLO", "BLUE GLO"};

  static
  {
    try
    {
      // Index i loads file number i + 1, so slot 0 holds /Pins/pin_pic_1.png.
      for( int i = 0; i < 8; ++i )
        images[i] = Image.createImage("/Pins/pin_pic_" + (i + 1) + ".png");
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
