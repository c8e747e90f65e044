/*
 * Loads three character portraits when the class is first used and returns image or name by index;
 * a failed load leaves later images null.
 */
package com.nordedex.bb.struct;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Babes {

	private static Image images[] = new Image[5];
	private static final String[] names = { "ERIN", "HIMEKO", "SHINA"	};

	static {
		try {
			images[0] = Image.createImage("/Babes/Erin.png");
			images[1] = Image.createImage("/Babes/Himako.png");
			images[2] = Image.createImage("/Babes/Shina.png");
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
