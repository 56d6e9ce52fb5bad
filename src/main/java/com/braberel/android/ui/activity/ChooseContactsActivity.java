/*
 * Full-screen picker for choosing the contacts attached to one card. newIntent packs the card id
 * and the current contacts into extras. On a fresh creation, onCreate reads them back and adds
 * ChooseContactsFragment, which does the picking. The screen slides in from the bottom on entry
 * and slides out on pause, and it finishes when a logout broadcast arrives.
 */
package com.braberel.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.braberel.android.R;
import com.braberel.android.database.account.ClusterFriend;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.ui.fragment.ChooseContactsFragment;

import java.util.ArrayList;

public class ChooseContactsActivity extends ToolbarActivity {
    private static final String TAG = ChooseContactsActivity.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    private static final String CONTACTS_FRAGMENT = "contacts_fragment";
    private static final String EXTRA_PARCELABLE_ARRAY_CONTACTS = "extra_parcelable_array_attached_contacts";
    /**
     * Despite the name, this key holds a long, written with putLong and read with getLong.
     */
    private static final String EXTRA_STRING_CARD_ID = "extra_string_card_id";

    public static Intent newIntent(Context context, long cardId, ArrayList<ClusterFriend> attachedContacts) {
        Intent intent = new Intent(context, ChooseContactsActivity.class);
        Bundle extras = new Bundle();
        extras.putLong(EXTRA_STRING_CARD_ID, cardId);
        extras.putParcelableArrayList(EXTRA_PARCELABLE_ARRAY_CONTACTS, attachedContacts);
        intent.putExtras(extras);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the screen slides up from the bottom while the previous
        // screen stays still.
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_animation);
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        // The fragment is added only on a fresh creation; after recreation the fragment manager
        // restores it, so adding it again would create a duplicate. The read relies on the extras
        // that newIntent sets.
        if (savedInstanceState == null) {
            long cardId = getIntent().getExtras().getLong(EXTRA_STRING_CARD_ID);
            ArrayList<ClusterFriend> attachedContacts = getIntent().getExtras().getParcelableArrayList(EXTRA_PARCELABLE_ARRAY_CONTACTS);
            loadChooseContactsFragment(cardId, attachedContacts);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_contacts;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, not only when finishing, and sets the slide-down exit animation.
        overridePendingTransition(R.anim.no_animation, R.anim.slide_out_bottom);
    }

    @Override
    public void onLogoutBroadcastReceived() {
        logger.debug("onLogoutBroadcastReceived()");
        finish();
    }

    private void loadChooseContactsFragment(long cardId, ArrayList<ClusterFriend> attachedContacts) {
        ChooseContactsFragment contactsFragment = ChooseContactsFragment.newInstance(cardId, attachedContacts);

        // Added with a tag but not to the back stack, so back leaves the whole activity instead of
        // removing just the fragment.
        getFragmentManager().beginTransaction()
                .add(R.id.container, contactsFragment, CONTACTS_FRAGMENT)
                .commit();
    }
}
