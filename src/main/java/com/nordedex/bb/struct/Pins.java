/*
 * Loads five pin images at class initialisation and serves them with their names by index 0 to 4.
 */
package com.nordedex.bb.struct;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Pins {

	private static Image images[] = new Image[5];
	private static String[] names = new String[] {
		"RED",
		"BLUE",
		"GREEN",
		"GREEN GLO",
		"PINK GLO"
	};

	static {
		try {
			for (int i = 0; i < 5; i++) {
				// Index i loads file number i + 1; an IOException ends the loop, leaving later
				// images null.
				images[i] = Image.createImage("/Pins/pin_pic_" + (i + 1) + ".png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static Image getImage(int n) {
		return images[n];
	}

	public static String getName(int n) {
		return names[n];
	}
}
