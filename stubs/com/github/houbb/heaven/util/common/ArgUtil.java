/*
 * Stand-in for the heaven library's ArgUtil: only the argument checks this project calls.
 */
package com.github.houbb.heaven.util.common;

public final class ArgUtil {

    private ArgUtil() {
    }

    public static void notNull(Object object, String name) {
        if (object == null) {
            throw new IllegalArgumentException(name + " can not be null");
        }
    }

    public static void notEmpty(String string, String name) {
        if (string == null || string.isEmpty()) {
            throw new IllegalArgumentException(name + " can not be empty");
        }
    }

}
