/*
 * Loads five portrait images once, when the class initialises, and serves each with the name at
 * the same index, 0 to 4.
 */
package com.nordedex.bb.struct;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class BabeImages
{
  private static Image[] images = new Image[5];
  private static final String[] names = {"ERIN", "HIMEKO", "MAYUKO", "SAYAKA", "SHINA"};

  static
  {
    try
    {
      images[0] = Image.createImage("/Babes/Erin.png");
      images[1] = Image.createImage("/Babes/Himako.png");
      images[2] = Image.createImage("/Babes/Mayuko.png");
      images[3] = Image.createImage("/Babes/Sayaka.png");
      images[4] = Image.createImage("/Babes/Shina.png");
    }
    catch( IOException ex )
    {
      // A failed load ends the sequence, leaving that slot and every later one null.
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
