/* Stand-in for JSR-184, M3G (the phone provides it): the members the game calls; it draws nothing. */
package javax.microedition.m3g;

public class Sprite3D extends Object3D {
}
