package com.braberel.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.braberel.android.R;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.Friend;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for creating activity intents.
 *
 */
public class IntentUtil {

    /**
     * Prevent instantiation.
     */
    private IntentUtil() {
    }

    /**
     * Receivers tell the entry paths apart by these action values, so each must stay unique.
     */
    public static final String ACTION_DEFAULT = "com.braberel.android.action.ACTION_DEFAULT";
    public static final String ACTION_SHOW_CLUSTER = "com.braberel.android.action.ACTION_SHOW_CLUSTER";
    public static final String ACTION_SHOW_RECEIVED = "com.braberel.android.action.ACTION_SHOW_RECEIVED";
    public static final String ACTION_SHOW_CREATED = "com.braberel.android.action.ACTION_SHOW_CREATED";
    public static final String EXTRA_CHECK_FOR_SHARED_IMAGES = "com.braberel.android.extras.EXTRA_CHECK_FOR_SHARED_IMAGES";
    public static final String EXTRA_CLUSTER = "com.braberel.android.extras.EXTRA_CLUSTER";

    /**
     * Create a new intent for a class.
     * 
     * @param context
     *            of calling activity
     * @param shouldCheckForNewImages
     *            boolean that determines if the app should proceed to the cluster view and start
     *            the indexing bar.
     * @return new Intent object
     */
    public static Intent newIntent(final Context context, final boolean shouldCheckForNewImages, final Class<?> clazz) {
        final Intent intent = new Intent(context, clazz);
        intent.setAction(ACTION_DEFAULT);
        intent.putExtra(EXTRA_CHECK_FOR_SHARED_IMAGES, shouldCheckForNewImages);
        // NEW_TASK lets callers without an activity, such as a notification, start the activity.
        // CLEAR_TOP reuses an existing instance and drops the activities above it. setFlags
        // replaces all earlier flags.
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP );
        return intent;
    }

    /**
     * Create a new intent for a specific cluster
     *
     * @param context
     *            of calling activity
     * @param cluster
     *            to navigate to and display
     * @return new Intent object
     */
    public static Intent newIntentForCluster(final Context context, final Cluster cluster, final Class<?> clazz) {
        final Intent intent = new Intent(context, clazz);
        intent.setAction(ACTION_SHOW_CLUSTER);
        // The cluster travels as an intent extra, so Cluster must stay storable in a Bundle.
        intent.putExtra(EXTRA_CLUSTER, cluster);
        intent.putExtra(EXTRA_CHECK_FOR_SHARED_IMAGES, false);
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP );
        return intent;
    }

    /**
     * Create a new intent for received tap on the push notification
     */
    public static Intent newIntentForReceivedNotification(final Context context, final Class<?> clazz) {
        final Intent intent = new Intent(context, clazz);
        intent.setAction(ACTION_SHOW_RECEIVED);
        intent.putExtra(EXTRA_CHECK_FOR_SHARED_IMAGES, true);
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP );
        return intent;
    }

    /**
     * Create a new intent for created tap on the push notification
     */
    public static Intent newIntentForCreatedNotification(final Context context, final Class<?> clazz) {
        final Intent intent = new Intent(context, clazz);
        intent.setAction(ACTION_SHOW_CREATED);
        intent.putExtra(EXTRA_CHECK_FOR_SHARED_IMAGES, false);
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP );
        return intent;
    }

    /**
     * Creates new startup intent based on the previous full screen startup intent
     * @param startupIntent the intent the app was started with
     * @return the copied intent, or null if the startup intent does not qualify
     */
    public static Intent newIntentFromStartupIntent(final Context context, final Intent startupIntent, final Class<?> clazz) {
        // Only an intent whose flags equal this exact value is copied. Any extra or missing flag
        // bit, or a missing action, returns null.
        if(startupIntent != null && startupIntent.getAction() != null && startupIntent.getFlags() == (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)) {
            final Intent intent = new Intent(context, clazz);
            intent.setAction(startupIntent.getAction());
            // putExtras copies every extra, so the cluster and the shared-images flag carry over.
            intent.putExtras(startupIntent);
            intent.setFlags(startupIntent.getFlags());
            return intent;
        }
        return null;
    }

    public static Intent newIntentForSmsInvite(Friend friend, Resources res) {
        // Wraps the single friend so both overloads build the same kind of intent.
        List<Friend> friends = new ArrayList<Friend>();
        friends.add(friend);
        return newIntentForSmsInvite(friends, res);
    }

    /**
     * friends must not be null. Friends without a sanitized number are skipped, and numbers are
     * joined with ';'.
     */
    public static Intent newIntentForSmsInvite(List<Friend> friends, Resources res) {
        // Create string with all phone numbers
        StringBuilder commaSeparatedNumbers = new StringBuilder();
        for(Friend friend : friends) {
            if(!TextUtils.isEmpty(friend.getSanitizedPhoneNumber())) {
                commaSeparatedNumbers.append(";").append(friend.getSanitizedPhoneNumber());
            }
        }

        // only create the intent if there is at least one number
        Intent intent = null;
        // A length above 1 means at least one number was appended; otherwise null is returned and
        // callers must check for it.
        if(commaSeparatedNumbers.length() > 1) {
            // Drops the leading ';' and adds the scheme, e.g. ";111;222" becomes "smsto:111;222".
            commaSeparatedNumbers.deleteCharAt(0);
            commaSeparatedNumbers.insert(0, "smsto:");
            intent = new Intent(android.content.Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(commaSeparatedNumbers.toString()));

            String message = res.getString(R.string.invite_friends_settings_default_message);
            // "sms_body" is the extra SMS apps read to prefill the message text.
            intent.putExtra("sms_body", message);
        }
        return intent;
    }

}
