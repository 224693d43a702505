/*
 * Null-tolerant emptiness checks: a null array, collection or map counts as empty, so
 * isNotEmpty(null) is false.
 */
package com.miui.zeus.utils;

import java.util.Collection;
import java.util.Map;

public final class ListUtils {
    private ListUtils() {
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static boolean isMapEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
