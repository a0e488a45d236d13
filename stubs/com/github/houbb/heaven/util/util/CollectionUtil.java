/*
 * Stand-in for the heaven library's CollectionUtil: only the emptiness checks this project calls.
 */
package com.github.houbb.heaven.util.util;

import java.util.Collection;

public final class CollectionUtil {

    private CollectionUtil() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

}
