/*
 * Two-component 16.16 fixed-point vector whose static helpers each build and return a new Vec2,
 * leaving their arguments unchanged.
 */
package com.nordedex.bb.physics;

import utility.FixedMath;

public final class Vec2
{
  public void set(int x, int y)
  {
    this.x = x;
    this.y = y;
  }

  public int x;
  public int y;

  public static Vec2 add(final Vec2 a, final Vec2 b)
  {
    Vec2 result = new Vec2();

    result.x = a.x + b.x;
    result.y = a.y + b.y;

    return result;
  }

  public static Vec2 subtract(final Vec2 a, final Vec2 b)
  {
    Vec2 result = new Vec2();

    result.x = a.x - b.x;
    result.y = a.y - b.y;

    return result;
  }

  /**
   * Returns the cosine of the angle between a and b in 16.16.
   */
  public static int cosine(final Vec2 a, final Vec2 b)
  {
    // Exits with 0 when the dot product is zero, which covers a zero-length vector whose length
    // product below would be a zero divisor.
    if (dot(a, b) == 0.0f)
      return 0;

    return FixedMath.divide(FixedMath.multiply(a.x, b.x) + FixedMath.multiply(a.y, b.y),
                            FixedMath.multiply(length(a), length(b)));
  }

  public static Vec2 normalize(final Vec2 a)
  {
    Vec2 vec = new Vec2();

    final int length;
    // A zero-length input returns (0, 0) rather than dividing by zero.
    if ((length = length(a)) != 0)
    {
      vec.x = FixedMath.divide(a.x, length);
      vec.y = FixedMath.divide(a.y, length);
    }

    return vec;
  }

  public static int length(final Vec2 a)
  {
    // Example: (3.0, 4.0) gives 25.0 and a root of about 5.0; the sum of squares must stay below
    // 32768.0 to fit the int.
    return FixedMath.sqrt(FixedMath.multiply(a.x, a.x) + FixedMath.multiply(a.y, a.y));
  }

  private static float dot(final Vec2 a, final Vec2 b)
  {
    return FixedMath.multiply(a.x, b.x) + FixedMath.multiply(a.y, b.y);
  }

  public static Vec2 scale(final Vec2 normal, final int scale)
  {
    Vec2 vec = new Vec2();
    vec.x = FixedMath.multiply(normal.x, scale);
    vec.y = FixedMath.multiply(normal.y, scale);
    return vec;
  }
}
