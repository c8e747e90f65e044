/*
 * Loads three ball skin images at class initialisation and serves image and name by the same
 * index, 0 to 2; a load failure leaves remaining images null.
 */
package com.nordedex.bb.struct;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Balls {

	private static Image images[] = new Image[3];
	private static final String[] names = {
		"BLAST",
		"RENEGADE",
		"HAMMER"
	};

	static {
		try {
			images[0] = Image.createImage("/Balls/ball_skin_1.png");
			images[1] = Image.createImage("/Balls/ball_skin_2.png");
			images[2] = Image.createImage("/Balls/ball_skin_3.png");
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
