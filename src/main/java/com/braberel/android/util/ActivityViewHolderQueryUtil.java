/*
 * Builds the friend list for a transaction with suggested friends first. It loads the
 * transaction's friends and the suggestions for the transaction's cluster. Each transaction friend
 * that also appears among the suggestions is moved into a separate list. Both lists are sorted
 * with FriendComparator and the rest are appended after the suggested ones. Suggestions that are
 * not friends on the transaction are never added.
 */
package com.braberel.android.util;

import android.content.ContentResolver;

import com.braberel.android.database.account.Friend;
import com.braberel.android.database.account.Transaction;
import com.braberel.android.util.database_query.FriendDBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ActivityViewHolderQueryUtil {
    private ActivityViewHolderQueryUtil() {

    }

    public static List<Friend> getSortedFriendListForTransaction(ContentResolver cr, Transaction transaction) {
        List<Friend> friendListForTransaction = FriendDBUtil.getFriendsForTransactionId(transaction.getId(), cr);
        List<Friend> suggestedFriendList = FriendDBUtil.getSuggestedFriendsForClusterId(transaction.getClusterId(), cr);

        List<Friend> suggestedFriendListForTransaction = new ArrayList<Friend>();

        // An explicit iterator lets matches be removed during traversal; removing inside a
        // for-each loop would throw ConcurrentModificationException.
        Iterator<Friend> iterator = friendListForTransaction.iterator();

        while (iterator.hasNext()) {
            Friend friend = iterator.next();
            // contains uses Friend.equals to decide membership.
            if (suggestedFriendList.contains(friend)) {
                suggestedFriendListForTransaction.add(friend);
                iterator.remove();
            }
        }

        Collections.sort(friendListForTransaction, new FriendComparator());
        Collections.sort(suggestedFriendListForTransaction, new FriendComparator());

        // The returned list is the suggested list, with the remaining friends appended after it.
        suggestedFriendListForTransaction.addAll(friendListForTransaction);

        return suggestedFriendListForTransaction;
    }

    /**
     * Orders by pool status, then single name, then full name, then id. Each key is used only when
     * all earlier keys tie.
     */
    private static class FriendComparator implements Comparator<Friend> {
        @Override
        public int compare(final Friend lhs, final Friend rhs) {
            int compared = comparePool(lhs, rhs);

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

        private int comparePool(Friend lhs, Friend rhs) {
            int compared = 0;

            // Non-pool users sort before pool users: a pool lhs against a non-pool rhs gives 1.
            if (lhs.isPoolUser() != rhs.isPoolUser()) {
                if (lhs.isPoolUser()) {
                    compared = 1;
                } else {
                    compared = -1;
                }
            }

            return compared;
        }

        private int compareSingleName(Friend lhs, Friend rhs) {
            String lhsSingleName = lhs.getSingleName();
            String rhsSingleName = rhs.getSingleName();

            // String.compareTo is case-sensitive, so uppercase initials sort before lowercase
            // ones; a null single name throws NullPointerException.
            return lhsSingleName.compareTo(rhsSingleName);
        }

        private int compareFullName(Friend lhs, Friend rhs) {
            String lhsFullName = lhs.getFullName();
            String rhsFullName = rhs.getFullName();

            return lhsFullName.compareTo(rhsFullName);
        }

        private int compareId(Friend lhs, Friend rhs) {
            int compared = 0;

            // Ids are compared directly instead of subtracted, giving -1, 0 or 1.
            if (lhs.getId() > rhs.getId()) {
                compared = 1;
            } else if (lhs.getId() < rhs.getId()) {
                compared = -1;
            }

            return compared;
        }
    }
}
