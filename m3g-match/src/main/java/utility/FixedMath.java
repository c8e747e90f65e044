/*
 * 16.16 fixed-point arithmetic on plain ints. The high 16 bits hold the signed integer part and
 * the low 16 bits hold the fraction, so 1.0 is 65536. Conversions, multiply, divide and a Newton
 * square root all use this scale, and fixedSqrt is built on fixedDiv. The static block builds its
 * tables through logConstant, which calls floatToFixed.
 */
package utility;

public final class FixedMath
{
	// Constants

    static
    {
        logConstant((float)Math.E, "E");
        logConstant(0.5F, "HALF");
       
        // Each entry is an integer widened to long and then shifted left 16 bits, which gives its
        // 16.16 form.
        final int factorials[] = {
            (int)((long)1 << 16), 
            (int)((long)1 << 16), 
            (int)((long)2 << 16), 
            (int)((long)6 << 16), 
            (int)((long)24 << 16), 
            (int)((long)120 << 16), 
            (int)((long)720 << 16), 
            (int)((long)5040 << 16), 
            (int)((long)40320 << 16)
        };
    
        final int logs[] = {
            logConstant(0.405465F, "0.405465"), 
            logConstant(0.223144F, "0.223144"), 
            logConstant(0.117783F, "0.117783"), 
            logConstant(0.060625F, "0.060625"), 
            logConstant(0.030772F, "0.030772"), 
            logConstant(0.015504F, "0.015504"), 
            logConstant(0.007782F, "0.007782"), 
            logConstant(0.003899F, "0.003899"), 
            logConstant(0.001951F, "0.001951"), 
            logConstant(0.000976F, "0.000976"), 
            logConstant(0.000488F, "0.000488"), 
            logConstant(0.000244F, "0.000244"), 
            logConstant(0.000122F, "0.000122"), 
            logConstant(0.000061F, "0.000061"), 
            logConstant(0.000031F, "0.000031"), 
            logConstant(0.000015F, "0.000015"), 
            logConstant(0.000008F, "0.000008"), 
            logConstant(0.000004F, "0.000004")
        };
    }

    
    // Operations

	
	public static final int fixedToInt(final int nFixed)
	{
		// The arithmetic shift floors toward negative infinity, so -1.5 (-98304) gives -2.
		return nFixed >> 0x10;
	}
	
	public static final int intToFixed(final int nInt)
	{
		return nInt << 0x10;
	}	
	
    public static final int fixedMul(final int a, final int b)
    {
        // The long product keeps all 32 fraction bits until the shift: 1.5 (98304) times 2.0
        // (131072) is 12884901888, which shifts down to 196608, or 3.0.
        return (int)(((long)a * b) >> 16);
    }

    public static final int fixedDiv(final int num, final int den)
    {
        // Shifting by 32 keeps precision through the divide: 3.0 / 2.0 gives 6442450944, which
        // shifts down to 98304 (1.5). A zero den throws ArithmeticException.
        return (int) ((((long)num << 32) / den) >> 16);
    }	

    public static final int fixedSqrt(final int num)
    {
    	// This is Newton's method, starting at (num + 1.0) / 2 and refining eight times. For 4.0
    	// (262144) it starts at 163840 (2.5) and moves toward 131072.
    	int sqrt = (num + 65536) >> 1;
    	
    	for (char i = 0; i < 8; ++i)
    	{
    		sqrt = (sqrt + fixedDiv(num, sqrt)) >> 1;
    	}
    	
    	return sqrt;
    }
    
    public static final float fixedToFloat(final int nFixed)
    {
        // For -1.5 (-98304), the shift gives -2 and the low bits give 32768/65536 = 0.5, so the
        // sum is -1.5.
        return (float)(nFixed >> 16) + ((float)(nFixed & 65535) / 65536F);
    }
    
    private static final int logConstant(final float n, final String s)
    {
        final int fixed = floatToFixed(n);
        
        new StringBuffer().append(s).append(" = ").append(fixed).toString();
        
        return fixed;
    }
    
    public static final int floatToFixed(final float n)
    {
        // For 2.75, the floor gives 131072 and the fraction adds 49152, for 180224.
        return ((int)Math.floor(n) << 16) + (int)((n - Math.floor(n)) * 65536.0);
    }
    
}
