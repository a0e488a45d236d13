/*
 * Stand-in for the heaven library's StringUtil: only the members this project calls.
 */
package com.github.houbb.heaven.util.lang;

import java.util.List;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isNotEmpty(String string) {
        return string != null && !string.isEmpty();
    }

    public static String join(List<String> list, String separator) {
        return String.join(separator, list);
    }

}
