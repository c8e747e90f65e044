/*
 * 16.16 fixed-point arithmetic on ints, where 65536 stands for 1.0; multiply and divide widen to
 * long so intermediate results keep their bits.
 */
package utility;

public final class FixedMath
{
  public static int toInt(int fixed)
  {
    // An arithmetic shift floors, so -1.5 (-98304) becomes -2.
    return fixed >> 16;
  }

  public static int toFixed(int integer)
  {
    return integer << 16;
  }

  public static int multiply(int a, int b)
  {
    // Example: 1.5 times 2.0 is 98304 * 131072 shifted right 16, giving 196608, which is 3.0.
    long temp = (long)a * b;
    return (int)(temp >> 16);
  }

  public static int divide(int a, int b)
  {
    // Shifting left 32, dividing, then shifting right 16 keeps 16 fraction bits: 1.0 / 2.0 gives
    // 32768, which is 0.5; b of 0 throws ArithmeticException.
    long temp = (long)a << 32;
    return (int)((temp/b) >> 16);
  }

  public static int sqrt(int num)
  {
    // Newton's method from (num + 1.0) / 2 for a fixed eight steps; for 0 the guess halves each
    // step and ends at 128.
    int sq  = (num + 65536) >> 1; // HALF

    for( int i = 0; i < 8; ++i )
    {
      sq = (sq + divide(num, sq)) >> 1; // HALF
    }

    return sq;
  }

  static
  {
    logConstant((float)Math.E, "E");

    logConstant(0.5f, "HALF");

    int[] factorials = new int[]
    {
      toFixed(1), toFixed(1),
      toFixed(2), toFixed(6),
      toFixed(24), toFixed(120),
      toFixed(720), toFixed(5040),
      0x9d800000
    };

    int[] coeffs = new int[]
    {
      logConstant(0.405465f, "0.405465"),
      logConstant(0.223144f, "0.223144"),
      logConstant(0.117783f, "0.117783"),
      logConstant(0.060625f, "0.060625"),
      logConstant(0.030772f, "0.030772"),
      logConstant(0.015504f, "0.015504"),
      logConstant(0.007782f, "0.007782"),
      logConstant(0.003899f, "0.003899"),
      logConstant(0.001951f, "0.001951"),
      logConstant(0.000976f, "0.000976"),
      logConstant(0.000488f, "0.000488"),
      logConstant(0.000244f, "0.000244"),
      logConstant(0.000122f, "0.000122"),
      logConstant(0.000061f, "0.000061"),
      logConstant(0.000031f, "0.000031"),
      logConstant(0.000015f, "0.000015"),
      logConstant(0.000008f, "0.000008"),
      logConstant(0.000004f, "0.000004")
    };
  }

  private static int logConstant(float fl, String name)
  {
    int fixed = fromFloat(fl);
    new StringBuffer().append(name).append(" = ").append(fixed).toString();
    return fixed;
  }

  public static int fromFloat(final float flt)
  {
    // Example: 2.25 gives 131072 + 16384 = 147456; -0.5 gives -65536 + 32768 = -32768.
    return ((int)Math.floor(flt) << 16)  +  (int)((flt - Math.floor(flt))*65536.0);
  }
}
