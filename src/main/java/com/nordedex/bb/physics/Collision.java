/*
 * Resolves a contact between two bodies whose positions and velocities are 16.16 fixed-point
 * vectors, exchanging their velocity components along the line between their centres.
 */
package com.nordedex.bb.physics;

import utility.FixedMath;

public final class Collision
{
  public Vec2 position = new Vec2();
  public Vec2 velocity = new Vec2();

  public boolean contactA = false;
  public boolean contactB = false;

  public Collision()
  {
  }

  /**
   * If bDynamic is false, a keeps its velocity and b's normal component is replaced by a's.
   */
  public static void resolve(Collision a, Collision b, boolean bDynamic)
  {
    // Find normal
    final Vec2 normal = Vec2.normalize(Vec2.subtract(a.position, b.position));

    // Find j
    int vaj = Vec2.cosine(normal, a.velocity);
    // Cosine times speed is the signed projection onto normal; coincident positions give a zero
    // normal, so cosine returns 0 and nothing changes.
    vaj = FixedMath.multiply(vaj, Vec2.length(a.velocity));

    int vbj = Vec2.cosine(normal, b.velocity);
    vbj = FixedMath.multiply(vbj, Vec2.length(b.velocity));

    // Remove the velocity components along the normal
    if (bDynamic) a.velocity = Vec2.subtract(a.velocity, Vec2.scale(normal, vaj));
    b.velocity = Vec2.subtract(b.velocity, Vec2.scale(normal, vbj));

    // Switch impulses
    int tmp = vbj;
    vbj = vaj;
    vaj = tmp;

    if (bDynamic) a.velocity = Vec2.add(a.velocity, Vec2.scale(normal, vaj));
    b.velocity = Vec2.add(b.velocity, Vec2.scale(normal, vbj));
  }
}
