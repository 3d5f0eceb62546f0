package com.quanerio.util;

import java.awt.Color;

public final class ColorUtil
    {
    private ColorUtil() {}

    /**
     * Parses given html color value string in format #RRGGBB.
     *
     * @param colorStringHtml string to parse; shall in format #RRGGBB where each RR/GG/BB is hexadecimal value of red/green/blue components to be set for color.
     * @return newly constructed Color from given string or null, if error occurs while parsing it.
     */
    public static Color parseHTMLColor( String colorStringHtml )
        {
        Color c = null;

        // Only the exact form #RRGGBB is accepted; any other length or prefix gives null.
        if ( (colorStringHtml != null) && (colorStringHtml.length() == 7) && (colorStringHtml.charAt( 0 ) == '#') )
            {
            // Alpha starts at 0xff so the colour is opaque.
            int nColor = 0xff000000;

            for ( int charIndex = 1; charIndex < 7; charIndex++ )
                {
                int hexChar = StringUtil.parseHexChar( colorStringHtml.charAt( charIndex ) );

                if ( hexChar < 0 )
                    return null;

                // Each hex digit fills 4 bits from the top down, so charIndex 1 shifts by 20 and
                // charIndex 6 by 0; "#12AB34" gives 0xff12ab34.
                nColor |= hexChar << ((7-charIndex)<<2) - 4;
                }

            c = new Color( nColor );
            }

        return c;
        }
    }
