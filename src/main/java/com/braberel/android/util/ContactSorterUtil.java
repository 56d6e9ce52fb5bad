/*
 * Groups, orders and filters contact lists. sortContactListWithParts places each contact in the
 * first group it matches, in priority order: suggested, pool user, favorite, then the rest. Each
 * group is then ordered with sortContactList and the groups are joined in that order.
 * sortContactList ranks by share count plus one times the hours since the epoch of the last share,
 * highest first. filter keeps contacts whose first, last or full name starts with the text,
 * ignoring case.
 */
package com.braberel.android.util;

import com.braberel.android.database.account.ClusterFriend;
import com.braberel.android.database.account.Friend;

import java.util.ArrayList;
import java.util.List;

public final class ContactSorterUtil {

    private ContactSorterUtil() {

    }

    public static List<Friend> sortContactListWithParts(List<Friend> cardContactList, List<ClusterFriend> clusterFriendList) {
        List<Friend> contactList = new ArrayList<Friend>();
        List<Friend> newSuggestedContacts = new ArrayList<Friend>();
        List<Friend> poolContacts = new ArrayList<Friend>();
        List<Friend> favoriteContacts = new ArrayList<Friend>();
        List<Friend> contacts = new ArrayList<Friend>();

        for (Friend cardContact : cardContactList) {
            // Suggestion wins over pool and favorite status, so a suggested pool user appears only
            // in the suggested group.
            if (isSuggested(cardContact, clusterFriendList)) {
                newSuggestedContacts.add(cardContact);
            } else if (cardContact.isPoolUser()) {
                poolContacts.add(cardContact);
            } else if (cardContact.isFavorite()) {
                favoriteContacts.add(cardContact);
            } else {
                contacts.add(cardContact);
            }
        }

        contactList.addAll(sortContactList(newSuggestedContacts));
        contactList.addAll(sortContactList(poolContacts));
        contactList.addAll(sortContactList(favoriteContacts));
        contactList.addAll(sortContactList(contacts));

        return contactList;
    }

    /**
     * The first ClusterFriend whose friend id matches decides the result. A friend missing from
     * the list is not suggested.
     */
    private static boolean isSuggested(Friend friend, List<ClusterFriend> clusterFriendList) {
        for (ClusterFriend clusterFriend : clusterFriendList) {
            if (clusterFriend.getFriendId() == friend.getId()) {
                return clusterFriend.isSuggested();
            }
        }
        return false;
    }

    public static List<Friend> filter(String text, List<Friend> list) {
        // A null text returns the same list object. An empty text returns a new list holding every
        // contact.
        if (text != null) {
            List<Friend> filteredList = new ArrayList<Friend>();

            for (Friend contact : list) {
                String lcFilter = text.toLowerCase();
                if (text.isEmpty() || contact.getFirstName().toLowerCase().startsWith(lcFilter) ||
                contact.getLastName().toLowerCase().startsWith(lcFilter) ||
                contact.getFullName().toLowerCase().startsWith(lcFilter)) {
                    filteredList.add(contact);
                }
            }

            list = filteredList;
        }

        return list;
    }

    /**
     * Insertion sort into descending factor order. Each contact goes before the first element with
     * a smaller factor, so contacts with equal factors keep their input order. The work grows with
     * the square of the list size.
     */
    public static List<Friend> sortContactList(List<Friend> contactList) {
        List<Friend> sortedContactList = new ArrayList<Friend>();

        for (Friend contact : contactList) {
            long factor = getFactor(contact);

            boolean inserted = false;
            int i = 0;
            for (Friend innerContact : sortedContactList) {
                long innerFactor = getFactor(innerContact);
                if (factor > innerFactor) {
                    sortedContactList.add(i, contact);
                    inserted = true;
                    break;
                }
                i++;
            }

            if (!inserted) {
                sortedContactList.add(contact);
            }
        }

        return sortedContactList;
    }

    /**
     * Example: shared 2 times, last share at 7,200,000 ms, which is 2 hours, gives (2 + 1) * 2 =
     * 6. A last share date of 0 gives 0, so that contact sorts last.
     */
    private static long getFactor(Friend cardOwnerItem) {
        int timesShared = cardOwnerItem.getShareCount() + 1;
        long lastTimeShared = cardOwnerItem.getLastShareDate() / 3600000;
        return timesShared * lastTimeShared;
    }
}
