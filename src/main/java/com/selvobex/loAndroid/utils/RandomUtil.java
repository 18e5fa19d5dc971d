/*
 * Builds random strings drawn from 62 letters and digits, using one shared Random for every call.
 */
package com.selvobex.loAndroid.utils;

import java.util.Random;

public class RandomUtil {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final Random random = new Random();

    /**
     * random string of letters and digits
     */
    public static String generateMixString(int length) {
        // A length of 0 gives an empty string, and a negative length throws here in the
        // StringBuilder constructor.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
