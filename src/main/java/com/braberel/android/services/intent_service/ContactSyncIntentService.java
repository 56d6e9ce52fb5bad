/*
 * Keeps the device's contacts, a local friends table and the user's MediaFire contact list in
 * step, running on the IntentService worker thread when started with the sync action. A run copies
 * phone contacts into the friends table, turns raw numbers into E.164 form, uploads sanitized
 * friends that have no contact key in batches, then fetches the MediaFire contact list to mark
 * friends who have become pool users. The steps share state only through the friends table,
 * reached via the content resolver, and through the contact hash and epoch kept in shared
 * preferences. A MediaFireException thrown by the revision check or the fetch ends that run.
 */
package com.braberel.android.services.intent_service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import com.braberel.android.PoolApplication;
import com.braberel.android.api_custom.BatchContactAddResponse;
import com.braberel.android.api_custom.ContactFetchResponse;
import com.braberel.android.api_custom.data_models.BatchContactAddResult;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.Friend;
import com.braberel.android.database.account.ShareDirection;
import com.braberel.android.database.external.PhoneContact;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.ui.Country;
import com.braberel.android.util.AnalyticsUtil;
import com.braberel.android.util.AppSharedPreferencesUtil;
import com.braberel.android.util.CursorUtil;
import com.braberel.android.util.PhoneUtil;
import com.braberel.android.util.database_query.FriendDBUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.mediafire.sdk.MFApiRequest;
import com.mediafire.sdk.MediaFireApiRequest;
import com.mediafire.sdk.MediaFireException;
import com.mediafire.sdk.response_models.data_models.ContactModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Intent Service that syncs the phone contacts with the local database and with MediaFire
 * in the background.
 */
public class ContactSyncIntentService extends IntentService {

    /**
     * action to indicate that we should execute the syncing of contacts
     */
    private static final String ACTION_SYNC_CONTACTS = "com.braberel.android.services.action.SYNC_CONTACTS";

    /**
     * the class tag
     */
    private static final String TAG = ContactSyncIntentService.class.getSimpleName();

    /**
     * the log
     */
    private final AppLogger logger = new AppLogger(TAG);

    /**
     * The name passed to IntentService is used to name its worker thread.
     */
    public ContactSyncIntentService() {
        super(ContactSyncIntentService.class.getSimpleName());
    }

    /**
     * Starts this service to perform action Sync Contacts. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionSyncContacts(final Context context) {
        // The action must be ACTION_SYNC_CONTACTS, because onHandleIntent ignores any other
        // action. IntentService queues the intents and handles them one at a time.
        final Intent intent = new Intent(context, ContactSyncIntentService.class);
        intent.setAction(ACTION_SYNC_CONTACTS);
        context.startService(intent);
    }

    @Override
    public void onHandleIntent(final Intent intent) {
        logger.debug("onHandleIntent()");
        // A null intent or an intent with another action does nothing apart from the two debug
        // lines.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SYNC_CONTACTS.equals(action)) {
                syncContacts();
            }
        }
        logger.debug("onHandleIntent() - finished");
    }

    private void syncContacts() {
        logger.debug("syncContacts");
        try {
            // The order matters: contacts are inserted first so they can be sanitized in the same
            // run, and only sanitized friends are uploaded afterwards.
            addPhoneContactsToAppDatabase();
            // local database is now up to date
            sanitizePhoneNumbers();
            // Batch failures are caught inside addContactsToMediaFire, so the fetch step below
            // still runs after a failed upload.
            addAppContactsToMediaFire();

            // see if we have new contacts to pull from MediaFire
            fetchMediaFireContacts();
        } catch (MediaFireException e) {
            // Only MediaFireException is caught here; any other exception leaves onHandleIntent.
            e.printStackTrace();
            logger.error("MFSessionNotStartedException thrown while sycning contacts: " + e + ", error: " + e.getMessage());
        }
    }

    private void sanitizePhoneNumbers() {
        logger.debug("sanitizePhoneNumbers()");
        // The limit of 1 works together with the increment below: once a friend's error count
        // reaches 1, it is no longer below the limit, so a number that cannot be formatted is
        // retried again only after a number change resets its count.
        final List<Friend> friendList = FriendDBUtil.getUnsanitizedFriendsWithErrorLessThan(1, getContentResolver());
        if (friendList == null || friendList.isEmpty()) {
            // all phone numbers are sanitized!
            return;
        }

        // The device's country supplies the default region, so numbers without a country code are
        // read as national numbers of that country.
        final TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        final Country country = PhoneUtil.getCountryForPhone(tm);
        final String countryIso = country.getIsoCode();

        for (Friend friend : friendList) {
            // will return null on failure, and that's fine
            String e164Phone = PhoneNumberUtils.formatNumberToE164(friend.getRawPhoneNumber(), countryIso);
            // attempt fallback on +, but only if the number doesn't already start with a +
            if (e164Phone == null && !friend.getRawPhoneNumber().startsWith("+")) {
                e164Phone = PhoneNumberUtils.formatNumberToE164("+" + friend.getRawPhoneNumber(), countryIso);
            }
            if (e164Phone != null) {
                friend.setSanitizedPhoneNumber(e164Phone);
            } else {
                // increment error count
                friend.setSanitizeAttemptErrorCount(friend.getSanitizeAttemptErrorCount() + 1);
            }
            // Every friend is written back whether or not formatting worked, so the error count is
            // stored as well.
            friend.updateSync(getContentResolver(), AccountProvider.URI_FRIENDS);
        }

    }

    private void addPhoneContactsToAppDatabase() {
        logger.debug("addPhoneContactsToAppDatabase");
        final List<PhoneContact> phoneContacts = getPhoneContacts();
        logger.verbose("got phone contacts: " + phoneContacts);
        // Phone contacts are matched to friends by the contacts-provider row id, which is kept as
        // the friend's local id.
        for (PhoneContact phoneContact : phoneContacts) {
            Friend friend = FriendDBUtil.getFriendFromLocalId(phoneContact.getId(), getContentResolver());
            if (friend == null) {
                // friend doesn't exist in our database, create him
                friend = convertPhoneContactToFriend(phoneContact);
                // A contact with no mobile number is not inserted. With no row stored, it is
                // looked at again on every run.
                if (friend.getRawPhoneNumber() != null) {
                    logger.verbose("converted phone contact to friend and inserting to database: " + friend);
                    friend.insertSync(getContentResolver(), AccountProvider.URI_FRIENDS);
                } else {
                    logger.warning("converted phone contact to friend, but phone number is null: " + friend);
                }
            } else {
                // Any difference in names, id or number causes all of the name fields to be
                // overwritten from the phone contact.
                if (!areFriendAndPhoneContactSame(friend, phoneContact)) {
                    // the phoneContact has been changed, update the associated Friend
                    friend.setFirstName(phoneContact.getFirstName());
                    friend.setLastName(phoneContact.getLastName());
                    friend.setDisplayName(phoneContact.getDisplayName());
                    friend.setLocalId(phoneContact.getId());
                    // if new phone number, reset sanitized phone number and sanitize error count
                    if (phoneContact.getMobileNumber() != null && !phoneContact.getMobileNumber().equals(friend.getRawPhoneNumber())) {
                        friend.setRawPhoneNumber(phoneContact.getMobileNumber());
                        friend.setSanitizedPhoneNumber(null);
                        friend.setSanitizeAttemptErrorCount(0);
                    }
                    logger.verbose("updating friend: " + friend);
                    friend.updateSync(getContentResolver(), AccountProvider.URI_FRIENDS);
                }
            }
        }
    }

    /**
     * Friends and contacts are compared field by field; a null field matches only another null.
     */
    private boolean areFriendAndPhoneContactSame(final Friend friend, final PhoneContact phoneContact) {
        return equalsNullSafe(friend.getFirstName(), phoneContact.getFirstName()) &&
                equalsNullSafe(friend.getLastName(), phoneContact.getLastName()) &&
                equalsNullSafe(friend.getDisplayName(), phoneContact.getDisplayName()) &&
                friend.getLocalId() == phoneContact.getId() &&
                equalsNullSafe(friend.getRawPhoneNumber(), phoneContact.getMobileNumber());
    }

    private boolean equalsNullSafe(final String v1, final String v2) {
        boolean result = false;
        // Both null counts as equal, and exactly one null counts as unequal, so equals is never
        // called on null.
        if (v1 == null && v2 == null) {
            result = true;
        } else if (v1 == null || v2 == null) {
            result = false;
        } else {
            result = v1.equals(v2);
        }
        return result;
    }

    private void addAppContactsToMediaFire() throws MediaFireException {
        logger.debug("addAppContactsToMediaFire");
        final List<Friend> friends = FriendDBUtil.getSanitizedDatabaseFriendsWithoutContactKeys(getContentResolver());
        logger.verbose("got database friends: " + friends);
        if (friends != null) {
            // split friends into groups of 50 or less
            if (friends.size() < 50) {
                addContactsToMediaFire(friends);
            } else {
                final List<List<Friend>> choppedFriends = chopped(friends, 50);
                for (final List<Friend> choppedFriendList : choppedFriends) {
                    addContactsToMediaFire(choppedFriendList);
                }
            }
        }
    }

    /**
     * takes a list and breaks in to sublists with length of L
     * returns a list of sublists
     */
    private <T> List<List<T>> chopped(List<T> list, final int L) {
        // Worked example with N = 120 and L = 50: i takes the values 0, 50 and 100, giving
        // subList(0,50), subList(50,100) and subList(100,120). An empty list gives no parts. L
        // must be positive, because with 0 the index never advances.
        List<List<T>> parts = new ArrayList<>();
        final int N = list.size();
        for (int i = 0; i < N; i += L) {
            // Each sublist is copied into its own ArrayList, so the parts are separate from the
            // backing list.
            parts.add(new ArrayList<>(list.subList(i, Math.min(N, i + L))));
        }
        return parts;
    }

    private void fetchMediaFireContacts() throws MediaFireException {
        // The full list is fetched only when the server's revision differs from the one stored by
        // the previous fetch.
        if (!shouldFetchConctacts()) {
            logger.debug("fetchMediaFireContacts aborting");
            return;
        }
        logger.debug("fetchMediaFireContacts");
        final ContactFetchResponse fetchContactsResponse = fetchContacts();
        if (fetchContactsResponse != null) {
            // save our hash for future use
            AppSharedPreferencesUtil.putString("key_string_contact_hash", fetchContactsResponse.getHash());
            AppSharedPreferencesUtil.putLong("key_string_contact_epoch", fetchContactsResponse.getEpoch());

            final ContactModel[] contactModels = fetchContactsResponse.getContacts();
            if (contactModels != null && contactModels.length != 0) {
                boolean newPoolContacts = false;
                // find the contacts whose key we have that are now members of pool
                for (final ContactModel contact : contactModels) {
                    // Only contacts of type "mediafire" are treated as pool members; they are
                    // matched to friends by the contact key set during upload.
                    if (contact.getContactType().equals("mediafire")) {
                        final String contactKey = contact.getContactKey();
                        final Friend friend = FriendDBUtil.getFriendFromContactKey(contactKey, getContentResolver());
                        // Friends that are already pool users are skipped, so the
                        // invitation-accepted event and the update happen only once for each
                        // friend.
                        if (friend != null && !friend.isPoolUser()) {
                            if (friend.isInvited() && !friend.isPoolUser()) {
                                AnalyticsUtil.logFriendInvitationAccepted();
                            }
                            newPoolContacts = true;
                            friend.setPoolUser(true);
                            friend.setInvited(false);
                            logger.debug("friend now a pool user, updating " + friend);
                            friend.updateSync(getContentResolver(), AccountProvider.URI_FRIENDS);
                        }
                    }
                }
                if (newPoolContacts) {
                    // The reset must happen before the juncture fetch starts, so that the fetch
                    // sees the zeroed dates and pulls everything again for the new pool friends.
                    resetLastFetchJuncturesForAllClusters();
                    HandleJuncturesIntentService.startActionFetchJunctures(getApplicationContext());
                }
            }
        }
    }

    /**
     * Resets the last fetch juncture date of all outgoing clusters to 0 so that the next
     * juncture fetch gets all of them again.
     */
    private void resetLastFetchJuncturesForAllClusters() {
        // Sets last_fetch_juncture_date to 0 in every cluster row whose share_direction equals the
        // name of OUTGOING.
        final ContentValues values = new ContentValues();
        values.put("last_fetch_juncture_date", 0);
        String where = "share_direction = ?";
        String[] args = new String[]{ShareDirection.OUTGOING.name()};
        getContentResolver().update(AccountProvider.URI_CLUSTERS_SUPPRESSED, values, where, args);
    }

    private void addContactsToMediaFire(List<Friend> friends) {
        if (friends == null || friends.isEmpty()) {
            logger.debug("add contacts to mediafire exiting, no friends");
            return;
        }
        logger.debug("add contacts to mediafire: " + friends);
        final List<MediaFireAddContact> addContacts = new ArrayList<>();
        for (Friend friend : friends) {
            // The friend's local id is sent as uniqid and comes back in each result. It is the
            // only key used to match results to friends.
            MediaFireAddContact contact = new MediaFireAddContact(friend.getDisplayName(), friend.getSanitizedPhoneNumber(), friend.getFirstName(),
                                                                  friend.getLastName(), friend.getLocalId());
            addContacts.add(contact);
        }
        // Gson serializes each MediaFireAddContact under its field names, which therefore have to
        // be the API's parameter names.
        final JsonArray jsonArrayContacts = new Gson().toJsonTree(addContacts).getAsJsonArray();
        logger.verbose("making contact/add request with contacts array: " + jsonArrayContacts);
        final LinkedHashMap<String, Object> query = new LinkedHashMap<>();
        // Every literal "[]" pair is removed from the serialized text before it is sent as the
        // contacts parameter.
        final String contactJsonArray = jsonArrayContacts.toString().replaceAll("\\[\\]", "");
        query.put("contacts", contactJsonArray);
        query.put("details", "yes");
        query.put("contact_type", "phone");
        try {
            MediaFireApiRequest request = new MFApiRequest("/contact/add.php", query, null, null);
            // sessionRequest needs a MediaFire session. A MediaFireException is caught below, so
            // one failed batch does not stop the remaining batches.
            final BatchContactAddResponse response = PoolApplication.getMediaFireClient().sessionRequest(request, BatchContactAddResponse.class);
            if(response.hasError()) {
                logger.warning("api error: " + response.getMessage() + " (" + response.getError() + ")");
            } else {
                final BatchContactAddResult[] results = response.getResults();
                if (results == null || results.length == 0) {
                    return;
                }
                // this iterates through the results and retrieves the corresponding friend so we can set their data
                for (final BatchContactAddResult result : results) {
                    // the friend was successfully added!
                    if ("Success".equalsIgnoreCase(result.getStatus())) {
                        final String resultUniqueId = result.getUniqid();
                        final String contactKey = result.getContactKey();
                        boolean updated = false;
                        for (final Friend friend : friends) {
                            // The local id is compared as text, so a local id of 42 matches a
                            // uniqid of "42". The first match ends the search. If no friend
                            // matches, updated stays false and is logged as false.
                            if (String.valueOf(friend.getLocalId()).equals(resultUniqueId)) {
                                logger.verbose("updating contact key for friend: " + friend);
                                friend.setContactKey(contactKey);
                                // Storing the contact key is what lets fetchMediaFireContacts find
                                // this friend later by that key.
                                updated = friend.updateSync(getContentResolver(), AccountProvider.URI_FRIENDS);
                                break;
                            }
                        }
                        logger.verbose("updated friend: " + updated);
                    } else {
                        logger.debug("Failed to add contact to MediaFire with id: " + result.getUniqid());
                    }
                }
            }
        } catch (MediaFireException e) {
            logger.error("failed to add contact: " + e);
        }
    }

    private ContactFetchResponse fetchContacts() throws MediaFireException {
        logger.debug("fetchContacts");
        final LinkedHashMap<String, Object> query = new LinkedHashMap<>();
        // An empty query asks for the full contact list, including its hash and epoch.
        MediaFireApiRequest request = new MFApiRequest("/contact/fetch.php", query, null, null);
        return PoolApplication.getMediaFireClient().sessionRequest(request, ContactFetchResponse.class);
    }

    private boolean shouldFetchConctacts() throws MediaFireException {
        logger.debug("shouldFetchConctacts");
        boolean result = true;
        final String hash = AppSharedPreferencesUtil.getString("key_string_contact_hash", null);
        final long epoch = AppSharedPreferencesUtil.getLong("key_string_contact_epoch", -1);

        // On a first run the defaults are null and -1, so no request is made and true is returned.
        // Otherwise a revision_only request is sent and its result decides.
        if (hash != null || epoch > 0) {
            final LinkedHashMap<String, Object> query = new LinkedHashMap<>();
            query.put("method", "revision_only");
            final MediaFireApiRequest request = new MFApiRequest("/contact/fetch.php", query, null, null);
            final ContactFetchResponse contactFetchResponse = PoolApplication.getMediaFireClient().sessionRequest(request, ContactFetchResponse.class);
            if (hash == null) {
                // With no hash stored, the epoch is compared instead: a stored epoch of 1000 leads
                // to a fetch only if the server reports more than 1000.
                result = contactFetchResponse.getEpoch() > epoch;
            } else {
                // When a hash is stored, any difference from the server's hash, including a null
                // one from the server, leads to a fetch.
                result = !hash.equals(contactFetchResponse.getHash());
            }
        }
        return result;
    }

    private List<PhoneContact> getPhoneContacts() {
        logger.debug("getPhoneContacts");
        Uri URI = ContactsContract.Contacts.CONTENT_URI;
        String[] PROJECTION = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME
        };

        // Only contacts flagged as having a phone number and having a display name are read. The
        // "1" below is the HAS_PHONE_NUMBER value being matched.
        String SELECTION = ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ? AND " +
                ContactsContract.Contacts.DISPLAY_NAME + " IS NOT NULL";
        String[] SELECTION_ARGS = new String[]{
                "1",
        };

        Cursor query = getContentResolver().query(URI, PROJECTION, SELECTION, SELECTION_ARGS, null);
        final List<PhoneContact> phoneContactList = new ArrayList<>();
        // A null cursor or an empty result gives an empty list, so the loop in
        // addPhoneContactsToAppDatabase does nothing.
        if (query != null && query.moveToFirst()) {
            do {
                PhoneContact phoneContact = new PhoneContact(query);
                phoneContactList.add(phoneContact);
            } while (query.moveToNext());
        }
        // The cursor is passed to CursorUtil.closeCursor after reading, including when the query
        // returned null.
        CursorUtil.closeCursor(query);
        return phoneContactList;
    }

    private Friend convertPhoneContactToFriend(final PhoneContact phoneContact) {
        final String phoneNumber = phoneContact.getMobileNumber();
        final String lastName = phoneContact.getLastName();
        final String firstName = phoneContact.getFirstName();
        final long localId = phoneContact.getId();
        final String displayName = phoneContact.getDisplayName();
        // The mobile number may be null here; addPhoneContactsToAppDatabase checks for that before
        // inserting.
        final Friend.Builder builder = new Friend.Builder(firstName, lastName, displayName, phoneNumber, localId);
        return builder.build();
    }

    /**
     * the JSON params for the contact/add/ api call
     */
    public static class MediaFireAddContact {
        /**
         * Gson sends every field, including this fixed "mobile" description, under the field's own
         * name.
         */
        private String phone_desc = "mobile";
        private String display_name;
        private String phone;
        private String first_name;
        private String last_name;
        /**
         * uniqid holds the friend's local id and is echoed back in each BatchContactAddResult,
         * which is how results are matched to friends.
         */
        private final long uniqid;

        public MediaFireAddContact(final String display_name, final String phone, final String first_name, final String last_name, final long uniqid) {
            this.display_name = display_name;
            this.phone = phone;
            this.first_name = first_name;
            this.last_name = last_name;
            this.uniqid = uniqid;
        }

        @Override
        public String toString() {
            // Returns the same JSON form that Gson produces for the request, for use in log
            // output.
            return new Gson().toJson(this);
        }
    }

}
