/* Stand-in for JSR-184, M3G (the phone provides it): the members the game calls; it draws nothing. */
package javax.microedition.m3g;

public class Graphics3D {
	private static final Graphics3D instance = new Graphics3D();

	public static Graphics3D getInstance() {
		return instance;
	}

	public void bindTarget(Object target) {
	}

	public void render(World world) {
	}

	public void releaseTarget() {
	}
}
