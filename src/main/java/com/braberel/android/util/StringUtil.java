/*
 * Text helpers that center a string within a fixed width by padding both sides, join friends'
 * first names into a readable list with commas and a final "and", and build a run of
 * comma-separated question marks. Every method is static on a class that cannot be instantiated,
 * and no method keeps state.
 */
package com.braberel.android.util;

import com.braberel.android.database.account.Friend;

import java.util.List;

public final class StringUtil {
    private StringUtil() {}

    public static String center(final String s,
                                final int length) {
        return center(s, length, " ");
    }

    /**
     * Puts (length - s.length()) / 2 copies of pad before s, then appends pad until the builder
     * reaches length, so "ab", 7, "-" gives "--ab---". A null s, or one already at least length
     * long, comes back unchanged. With a pad longer than one character the loop can overshoot:
     * "a", 4, "xy" gives "xyaxy".
     */
    public static String center(String s,
                                final int length,
                                final String pad) {
        if (pad == null) {
            throw new NullPointerException("pad cannot be null");
        }
        if (pad.length() <= 0) {
            throw new IllegalArgumentException("pad cannot be empty");
        }
        if (s != null && length > s.length()) {
            final StringBuilder centeredStringBuilder = new StringBuilder();

            for (int i = 0; i < (length - s.length()) / 2; i++) {
                centeredStringBuilder.append(pad);
            }
            centeredStringBuilder.append(s);
            while (centeredStringBuilder.length() < length) {
                centeredStringBuilder.append(pad);
            }

            s = centeredStringBuilder.toString();
        }

        return s;
    }

    public static String getFirstNameStringFromFriendList(final List<? extends Friend> friendList) {
        String listString = "";

        if (friendList != null && friendList.size() != 0) {
            final StringBuilder friendListStringBuilder = new StringBuilder();
            final int numberOfFriends = friendList.size();

            for (int i = 0; i < numberOfFriends; i++) {
                final Friend friend = friendList.get(i);
                String firstName;
                // A null entry in the list shows as an ellipsis in place of a name.
                if (friend == null) {
                    firstName = "…";
                } else {
                    firstName = friend.getFirstName();
                }
                friendListStringBuilder.append(firstName);
                // Every name except the last two is followed by ", " and the second-to-last by "
                // and ", so three names read "Ann, Bob and Cy" and a single name stands alone.
                if (i < numberOfFriends - 2) {
                    friendListStringBuilder.append(", ");
                } else if (i == numberOfFriends - 2) {
                    friendListStringBuilder.append(" and ");
                }
            }
            listString = friendListStringBuilder.toString();
        }

        return listString;
    }

    public static String getCommaSeparatedQuestionMarks(final int number) {
        String stringOfQuestionMarks;

        if (number <= 0) {
            stringOfQuestionMarks = "";
        } else {
            stringOfQuestionMarks = "";
            for (int i = 0; i < number; i++) {
                stringOfQuestionMarks += "?, ";
            }
            // Drops the trailing ", ", so an input of 3 yields "?, ?, ?".
            stringOfQuestionMarks = stringOfQuestionMarks.substring(0, stringOfQuestionMarks.length() - 2);
        }

        return stringOfQuestionMarks;
    }
}
