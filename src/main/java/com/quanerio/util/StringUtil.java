/*
 * Holds string helpers. parseHexChar converts one hex digit for ColorUtil's colour parsing.
 * formatFloat and formatDouble round a number to a fixed count of decimals with a chosen
 * separator, formatting exponent-form numbers by their mantissa. escape writes every character as
 * a percent sign followed by its hex code.
 */
package com.quanerio.util;

public final class StringUtil
    {
    private StringUtil() {}

    /**
     * Accepts upper and lower case; returns 0..15 or -1 for any other character, which callers use
     * to reject input.
     */
    public static int parseHexChar( char ch )
        {
        switch ( ch )
            {
            case '0': return 0;
            case '1': return 1;
            case '2': return 2;
            case '3': return 3;
            case '4': return 4;
            case '5': return 5;
            case '6': return 6;
            case '7': return 7;
            case '8': return 8;
            case '9': return 9;
            case 'A':
            case 'a': return 10;
            case 'B':
            case 'b': return 11;
            case 'C':
            case 'c': return 12;
            case 'D':
            case 'd': return 13;
            case 'E':
            case 'e': return 14;
            case 'F':
            case 'f': return 15;

            default: break;
            }

        return -1;
        }

    public static String formatFloat(float f){
        return formatFloat(f, 2, true);
    }

    public static String formatFloat(float f, int afterPointDigitsCount){
        return formatFloat(f, afterPointDigitsCount, true);
    }

    public static String formatFloat(float f, int afterPointDigitsCount, boolean usePoint){

        // A negative digit count returns null instead of a string.
        if (afterPointDigitsCount < 0) return null;

        String exponentially = null;
        int exponentSign = -1;
        String fStr = Float.toString(f);
        int ePos = -1;
        // Float.toString switches to E notation for magnitudes below 1e-3 or at least 1e7. That
        // mantissa is formatted with half the requested digits (>>>1) and the exponent is
        // appended; for example, 1.0E10f with 4 digits gives "1.00E10".
        if ((ePos= fStr.indexOf("E"))>-1 || (ePos= fStr.indexOf("e"))>-1 ){
            exponentially = fStr.substring(ePos, fStr.length());
            String baseStr = fStr.substring(0, ePos);
            float base = Float.valueOf(baseStr).floatValue();
            return formatFloat(base, afterPointDigitsCount>>>1, usePoint) + exponentially;
        }else{

            String separator = null;
            if (usePoint) separator = "."; else separator = ",";
            int multiplayer = 1;
            int i = 0;
            while (i++ < afterPointDigitsCount) multiplayer = multiplayer * 10;
            int sign = 1;
            if (f<0) sign = -1;

            // With no decimals, adding half away from zero before truncating rounds half away from
            // zero: 2.5 gives "3" and -2.5 gives "-3".
            if(afterPointDigitsCount==0){
                f = f + sign * 1f/2f;
                return Integer.toString((int)f);
            }

            int integer = (int)f;
            String hyphen = f<0?"-":"";
            integer = integer * sign;


            // Works on magnitudes: integer and realNumber are made positive, and the sign comes
            // back only through hyphen. For -1.25f with 1 digit: integer 1, realNumber 13, mantiss
            // 3, giving "-1.3".
            long realNumber = (long)(f*multiplayer + sign * 1f/2f)*sign;
            int mantiss = (int)(realNumber - (long)integer*multiplayer);
            if(mantiss<0) mantiss = -1 * mantiss;


            String mantissStr = Integer.toString(mantiss);
            String multiplayerStr = Integer.toString(multiplayer).substring(1);

            // Pads the fraction with leading zeros up to the digit count, or handles a rounding
            // carry. For example, 2.999f with 2 digits gives realNumber 300 and mantiss 100; the
            // extra digit is dropped and the integer part is bumped, giving "3.00".
            int diff = (multiplayerStr.length() - mantissStr.length());
            if(diff>0)
                mantissStr = (multiplayerStr.substring(0, diff)) + mantissStr;
            else if(diff<0){
                mantissStr = mantissStr.substring(1);
                ++integer;
            }

            return hyphen + integer + separator + mantissStr;
        }
    }

    public static String formatDouble(double f){
        return formatDouble(f, 2, true);

    }

    public static String formatDouble(double f, int afterPointDigitsCount){
            return formatDouble(f, afterPointDigitsCount, true);
    }

    /**
     * Same algorithm as formatFloat, but with long arithmetic, so larger multipliers and integer
     * parts fit.
     */
    public static String formatDouble(double f, int afterPointDigitsCount, boolean usePoint){

        if (afterPointDigitsCount < 0) return null;

        String exponentially = null;
        int exponentSign = -1;
        String fStr = Double.toString(f);
        int ePos = -1;
        if ((ePos= fStr.indexOf("E"))>-1 || (ePos= fStr.indexOf("e"))>-1 ){
            exponentially = fStr.substring(ePos, fStr.length());
            String baseStr = fStr.substring(0, ePos);
            double base = Double.valueOf(baseStr).doubleValue();
            return formatDouble(base, afterPointDigitsCount>>>1, usePoint) + exponentially;
        }else{

            String separator = null;
            if (usePoint) separator = "."; else separator = ",";
            long multiplayer = 1;
            int i = 0;
            while (i++ < afterPointDigitsCount) multiplayer = multiplayer * 10;
            long sign = 1;
            if (f<0) sign = -1;

            if(afterPointDigitsCount==0){
                f = f + sign * 1f/2f;
                return Long.toString((long)f);
            }

            long integer = (long)f;
            String hyphen = f<0?"-":"";
            integer = integer * sign;


            // Rounds half away from zero on the magnitude, as in formatFloat; 1.005 can still
            // round down because of its binary representation.
            long realNumber = (long)(f*multiplayer + sign * 1d/2d)*sign;
            long mantiss = realNumber - integer*multiplayer;
            if(mantiss<0) mantiss = -1 * mantiss;


            String mantissStr = Long.toString(mantiss);
            String multiplayerStr = Long.toString(multiplayer).substring(1);

            int diff = (multiplayerStr.length() - mantissStr.length());
            if(diff>0)
                mantissStr = (multiplayerStr.substring(0, diff)) + mantissStr;
            else if(diff<0){
                mantissStr = mantissStr.substring(1);
                ++integer;
            }

            return hyphen + integer + separator + mantissStr;
        }
    }

    public static String escape(String str){
        StringBuffer escaped = new StringBuffer();
        for(int i = 0; i < str.length() ; i++){
            // Hex digits are not zero-padded: 'A' becomes "%41" and a newline becomes "%a". A null
            // str throws NullPointerException at str.length().
            escaped.append("%"+Integer.toHexString(str.charAt(i)));
        }
        return escaped.toString();
    }
    }
