/* Stand-in for JSR-184, M3G (the phone provides it): the members the game calls; it draws nothing. */
package javax.microedition.m3g;

public class Light extends Object3D {
	public static final int AMBIENT = 128;

	public void setMode(int mode) {
	}

	public void setIntensity(float intensity) {
	}
}
