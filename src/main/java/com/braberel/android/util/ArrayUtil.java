package com.braberel.android.util;

import java.util.ArrayList;
import java.util.List;

/**
 * List helpers.
 */
public final class ArrayUtil {
    private ArrayUtil() {
    }

    /**
     * The sublists are views of longList, so it must not be changed structurally while they are in
     * use. Empty input gives an empty result. maxLength must be positive, since zero would never
     * advance lower. Example: size 250 and max 100 give [0,100), [100,200), [200,250).
     */
    public static <T> List<List<T>> chopList(List<T> longList, int maxLength) {
        List<List<T>> choppedList = new ArrayList<>();
        int listSize = longList.size();
        int lower = 0;
        int upper = maxLength;

        while (lower < listSize) {
            // avoid IndexOutOfBounds
            if (upper > listSize) {
                upper = listSize;
            }
            List<T> sublist = longList.subList(lower, upper);
            if (!sublist.isEmpty()) {
                choppedList.add(sublist);
            }
            lower += maxLength;
            upper += maxLength;
        }
        return choppedList;
    }
}
