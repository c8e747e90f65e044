/*
 * Loads five alley pictures when the class loads and returns them, or one of five names, by index.
 * The image array has six slots, and its last slot is never filled.
 */
package com.nordedex.bb.struct;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class AlleyData {
	
	private static Image[] images = new Image[6];

	private static String[] sNames = {
		"MEGA BOWL",
		"NEON CITY",
		"CONST SITE",
		"DINER",
		"MOONLIT"
	};

	static {
		try 
		{	
			images[0] = Image.createImage("/Allies/alley_pic_1.png");	
			images[1] = Image.createImage("/Allies/alley_pic_2.png");	
			images[2] = Image.createImage("/Allies/alley_pic_3.png");	
			images[3] = Image.createImage("/Allies/alley_pic_4.png");	
			images[4] = Image.createImage("/Allies/alley_pic_5.png");
		} 
		catch (IOException ioexception) 
		{
			// A failed load stops the remaining loads, so that slot and all later ones stay null.
			ioexception.printStackTrace();
		}
	}
	
	public static Image getImage(final int n)
	{
		return images[n];
	}
	
	public static String getName(final int n)
	{
		return sNames[n];
	}
}
