package com.nordedex.bb.struct;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Static table of six names and pictures sharing one index.
 */
public final class BabeData {
	
	private static Image[] images = new Image[6];
	
	private static final String[] names = {
		"AYAME",
		"ERIN",
		"HIMEKO",
		"MAYUKO",
		"SAYAKA",
		"SHINA"		
	};

	static
	{
		// If one load fails, that image and all later ones stay null, and callers receive null
		// from getImage.
		try {
			images[0] = Image.createImage("/Babes/Ayame.png");
			images[1] = Image.createImage("/Babes/Erin.png");
			// The file name spelling differs from the display name and must match the resource
			// exactly.
			images[2] = Image.createImage("/Babes/Himako.png");
			images[3] = Image.createImage("/Babes/Mayuko.png");
			images[4] = Image.createImage("/Babes/Sayaka.png");
			images[5] = Image.createImage("/Babes/Shina.png");
		} 
		catch (IOException ioexception) {
			ioexception.printStackTrace();
		}
	}	
	
	
	public static Image getImage(final int n)
	{
		return images[n];
	}
	
	public static String getName(final int n)
	{
		return names[n];
	}
	
	
}
