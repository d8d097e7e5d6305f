/*
 * Holds a resident ID number, widening a 15-character number to 18 characters when constructed.
 * isValid checks digits, the check character and the birth date, and caches the result after the
 * first call. getBirthDate parses the date from characters 6–13 and caches it, and isValid relies
 * on its exception for unparsable input.
 */
package com.meizu.mznfcpay.entrancecard.ui;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IdCard {

    private static final Date MIN_BIRTH_DATE = new Date(-2209017600000L);
    private static final char[] CHECK_CODES = new char[]{'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    private static final int[] CHECK_WEIGHTS = new int[]{7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private final String idNumber;
    /**
     * Null until isValid first runs on a non-empty number, and the cached answer afterwards.
     */
    private Boolean valid = null;
    private Date birthDate = null;

    public IdCard(String number) {
        if (number != null) {
            number = number.trim();
            if (15 == number.length()) {
                number = convertTo18(number);
            }
        }
        // Stays null for null input, and is kept as given, apart from trimming, for any length
        // other than 15.
        idNumber = number;
    }

    public boolean isValid() {
        if (idNumber == null || idNumber.length() == 0) {
            return false;
        }

        if (valid == null) {
            boolean isValid = idNumber != null && 18 == idNumber.length();
            for (int i = 0; isValid && i < 17; i++) {
                char ch = idNumber.charAt(i);
                isValid = isValid && ch >= '0' && ch <= '9';
            }
            try {
                //如果所有都是数字，则进行校验码验证
                if (isValid) {
                    // A lowercase x in the last place does not match, because CHECK_CODES holds
                    // only uppercase 'X'.
                    char etalon = computeCheckChar(idNumber);
                    char found = idNumber.charAt(17);
                    isValid = etalon == found;
                }
                // This runs even when the checks above have failed; a string too short for the
                // date substring throws here, and the catch turns that into false.
                Date birthDate = getBirthDate();
                isValid = isValid && birthDate != null;
                //出生日期必须在今天之前
                isValid = isValid && birthDate.before(new Date());
                //出生日期必须在1900年之后
                isValid = isValid && birthDate.after(MIN_BIRTH_DATE);

                String birthDateStr = getBirthDayString();
                // For example, "19990230" parses leniently to March 2, reformats to "19990302" and
                // fails the comparison.
                String reformattedBirthDate = dateFormat().format(birthDate);
                //因为当前的SimpleDateFormat宽容比较高，判断时需要验证解析结果是否正确
                isValid = isValid && birthDateStr.equals(reformattedBirthDate);

            } catch (Exception e) {
                isValid = false;
            }
            valid = isValid;
        }
        return valid;
    }

    public Date getBirthDate() {
        if (birthDate == null) {
            try {
                birthDate = dateFormat().parse(getBirthDayString());
            } catch (Exception e) {
                throw new RuntimeException("身份证的出生日期无效");
            }
        }
        // Returns a copy so callers cannot change the cached date.
        return new Date(birthDate.getTime());
    }

    private String getBirthDayString() {
        return idNumber.substring(6, 14);
    }

    private SimpleDateFormat dateFormat() {
        // A new formatter per call, so no formatter state is shared between calls.
        return new SimpleDateFormat("yyyyMMdd");
    }

    private static char computeCheckChar(CharSequence id17) {
        // Weighted sum of the first 17 digits, taken modulo 11, indexes CHECK_CODES. For seventeen
        // '1' digits the sum is 100, 100 % 11 = 1, giving '0'.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            char ch = id17.charAt(i);
            int d = ch - '0';
            sum += d * IdCard.CHECK_WEIGHTS[i];
        }
        return IdCard.CHECK_CODES[sum % 11];
    }

    private static String convertTo18(String id15) {
        // The first 6 characters, then "19", then the remaining 9 characters make 17; the computed
        // check character makes 18.
        StringBuilder id17 = new StringBuilder(18);
        id17.append(id15.substring(0, 6));
        id17.append("19");
        id17.append(id15.substring(6));
        char lastChar = computeCheckChar(id17);
        id17.append(lastChar);
        return id17.toString();
    }
}
