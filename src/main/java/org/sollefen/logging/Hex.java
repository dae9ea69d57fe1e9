package org.sollefen.logging;

/**
 * Converts values into a more readable format ie Hexidecimal
 */
public class Hex
{
    /**
     * Create more readable long in Hexidecimal format
     */
    public static String asHex(long value)
    {
        return "0x" + Long.toHexString(value);
    }

    /**
     * Create more readable byte in Hexidecimal format
     */
    public static String asHex(byte value)
    {
        // Negative bytes are sign-extended to int, so they print eight digits: -1 gives
        // 0xffffffff.
        return "0x" + Integer.toHexString(value);
    }
}
