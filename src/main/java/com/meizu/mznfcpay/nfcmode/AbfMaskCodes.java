/*
 * Holds AbfFormatter, which turns a 3-bit card-emulation mask into letters: bit value 4 is A, 2 is
 * B and 1 is F, so 6 prints "AB" and 7 prints "ABF". Any other value, such as 0 or 8, prints as
 * its decimal number.
 */
package com.meizu.mznfcpay.nfcmode;

public interface AbfMaskCodes {

    public static class AbfFormatter {
        public static String toAbfString(int abf) {
            String abfString;
            switch (abf) {
                case 4: {
                    abfString = "A";
                    break;
                }
                case 2: {
                    abfString = "B";
                    break;
                }
                case 5: {
                    abfString = "AF";
                    break;
                }
                case 6: {
                    abfString = "AB";
                    break;
                }
                case 1: {
                    abfString = "F";
                    break;
                }
                case 3: {
                    abfString = "BF";
                    break;
                }
                case 7: {
                    abfString = "ABF";
                    break;
                }
                default: {
                    abfString = "" + abf;
                }
            }
            return abfString;
        }
    }

}
