/*
 * Hosts the invite-contacts list and turns an invite tap into an SMS invite. The fragment reports
 * taps through its Interaction callback. A tapped friend who was not yet invited is marked invited
 * in the friends content provider, and then the SMS app is launched. A logout broadcast closes the
 * screen.
 */
package com.braberel.android.ui.activity;

import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.braberel.android.R;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.Friend;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.ui.fragment.InviteContactsFragment;
import com.braberel.android.util.AnalyticsUtil;
import com.braberel.android.util.IntentUtil;

public class InviteContactsActivity extends ToolbarActivity implements InviteContactsFragment.Interaction {
    private static final String TAG = InviteContactsActivity.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);
    private static final String INVITE_CONTACTS_FRAGMENT = "invite_contacts_fragment";

    public static Intent newIntent(Context context) {
        return new Intent(context, InviteContactsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayShowHomeEnabled(false);

        // Only on first creation: after a configuration change the framework restores the fragment
        // already added, so adding it again would stack a second copy in the container.
        if(savedInstanceState == null) {
            //load the contacts fragment!
            loadInviteContactsFragment();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_contacts;
    }

    @Override
    public void onLogoutBroadcastReceived() {
        logger.debug("onLogoutBroadcastReceived()");
        // exit this activity on logout
        finish();
    }

    private void loadInviteContactsFragment() {
        InviteContactsFragment contactsFragment = InviteContactsFragment.newInstance();

        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .add(R.id.container, contactsFragment, INVITE_CONTACTS_FRAGMENT)
                .commit();
    }

    //Set a contact as invited!
    private void setContactAsInvited(long contactDetailsId) {
        //update the database
        ContentValues values = new ContentValues();
        // The flag is stored as the string "1". The row is matched on _id, so the id passed in
        // must be the friend's row id, as friend.getId() supplies below.
        values.put("invited", "1");

        String where = "_id = ?";
        String[] args = {String.valueOf(contactDetailsId)};

        getContentResolver().update(AccountProvider.URI_FRIENDS,
                values,
                where,
                args);
    }

    @Override
    public void onInviteClicked(Friend friend) {
        Intent smsIntent = IntentUtil.newIntentForSmsInvite(friend,
                getResources());
        // When no SMS intent can be built, nothing is recorded or launched.
        if (smsIntent != null) {
            // Mark friend as having received invite.
            if (!friend.isInvited()) {
                AnalyticsUtil.logInvitedFriendFirstTimeByDirectSms();
                setContactAsInvited(friend.getId());
            }
            // Launch the SMS invite.
            startActivity(smsIntent);
        }
    }
}
