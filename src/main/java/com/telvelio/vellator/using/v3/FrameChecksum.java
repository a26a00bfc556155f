/*
 * Appends the frame checksum: the text before the last three characters is XORed char by char and
 * written as uppercase hex digits before a closing "]", the same steps as
 * CRMTEventType.conversionString.
 */
package com.telvelio.vellator.using.v3;

import java.math.BigInteger;

public class FrameChecksum {
    /**
     * 拼接校验位
     */
    public static String appendChecksum(String parms) {

        // Input shorter than three characters throws StringIndexOutOfBoundsException.
        String string = parms.substring(0, parms.length() - 3);
        char[] p = string.toCharArray();
        int bytes = 0;
        char fir = '0';
        for (int j = 0; j < p.length; j++) {
            if (j == 0) {
                fir = p[j];
            }
            if (j == 1) {
                bytes = fir ^ p[j];
            }
            if (j > 1) {
                bytes = bytes ^ p[j];

            }
        }
        BigInteger aInt = new BigInteger(String.valueOf(bytes));
        String s = aInt.toString(2);
        // Padding to 8 binary digits keeps the high nibble, so 0x05 prints as "05" rather than
        // "5".
        if (s.length() < 8) {
            int n = 8 - s.length();
            for (int j = 0; j < n; j++) {
                s = "0" + s;
            }
        }
        String f = s.substring(0, s.length() - 4);
        String e = s.substring(s.length() - 4);
        aInt = new BigInteger(f, 2);
        f = aInt.toString(16);
        aInt = new BigInteger(e, 2);
        e = aInt.toString(16);
        f = f.toUpperCase() + e.toUpperCase();
        return string + f + "]";

    }
}
