/*
 * Orders cluster friends for display: suggested friends first, then pool users, then by single
 * name, full name and finally id. compare runs each helper in turn and moves to the next only on a
 * tie, so an earlier key always decides.
 */
package com.braberel.android.ui;

import com.braberel.android.database.account.ClusterFriend;

import java.util.Comparator;

public class ClusterFriendComparator implements Comparator<ClusterFriend> {

    @Override
    public int compare(ClusterFriend lhs, ClusterFriend rhs) {
        int compared = compareSuggested(lhs, rhs);
        if (compared == 0) {
            compared = comparePool(lhs, rhs);
        }
        if (compared == 0) {
            compared = compareSingleName(lhs, rhs);
        }
        if (compared == 0) {
            compared = compareFullName(lhs, rhs);
        }
        if (compared == 0) {
            compared = compareId(lhs, rhs);
        }
        return compared;
    }

    /**
     * Returns -1 when only lhs is suggested, so true sorts before false, and equal flags tie.
     */
    private int compareSuggested(ClusterFriend lhs, ClusterFriend rhs) {
        int compared = 0;
        if (lhs.isSuggested() != rhs.isSuggested()) {
            if (lhs.isSuggested()) {
                compared = -1;
            } else {
                compared = 1;
            }
        }
        return compared;
    }

    private int comparePool(ClusterFriend lhs, ClusterFriend rhs) {
        int compared = 0;
        if (lhs.isPoolUser() != rhs.isPoolUser()) {
            if (lhs.isPoolUser()) {
                compared = -1;
            } else {
                compared = 1;
            }
        }
        return compared;
    }

    private int compareSingleName(ClusterFriend lhs, ClusterFriend rhs) {
        String lhsSingleName = lhs.getSingleName();
        String rhsSingleName = rhs.getSingleName();
        // String.compareTo is case-sensitive by UTF-16 code unit, so "Zoe" sorts before "adam";
        // both names must be non-null, since compareTo throws NullPointerException on null.
        return lhsSingleName.compareTo(rhsSingleName);
    }

    private int compareFullName(ClusterFriend lhs, ClusterFriend rhs) {
        String lhsFullName = lhs.getFullName();
        String rhsFullName = rhs.getFullName();
        return lhsFullName.compareTo(rhsFullName);
    }

    /**
     * Returns the sign explicitly instead of subtracting ids, so large ids cannot overflow the int
     * result; ascending ids break any remaining tie.
     */
    private int compareId(ClusterFriend lhs, ClusterFriend rhs) {
        int compared = 0;
        if (lhs.getId() > rhs.getId()) {
            compared = 1;
        } else if (lhs.getId() < rhs.getId()) {
            compared = -1;
        }
        return compared;

    }
}
