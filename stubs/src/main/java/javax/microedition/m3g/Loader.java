/* Stand-in for JSR-184, M3G (the phone provides it): the members the game calls; it draws nothing. */
package javax.microedition.m3g;

import java.io.IOException;

/** Loads no scene: a missing resource throws IOException, as does any other. */
public class Loader {
	public static Object3D[] load(String name) throws IOException {
		if (Loader.class.getResourceAsStream(name) == null) {
			throw new IOException("resource not found: " + name);
		}
		throw new IOException("this stand-in reads no M3G file: " + name);
	}
}
