/*
 * Binds one contact into a row of the invite list: it shows the full name, passes the first and
 * last names to the contact image view, and then shows one of three states. Only the invite layout
 * is clickable, and a click hands the last bound contact to the fragment's Interaction callback.
 */
package com.braberel.android.ui.view_holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.braberel.android.R;
import com.braberel.android.database.account.Friend;
import com.braberel.android.ui.fragment.InviteContactsFragment;
import com.braberel.android.ui.views.ContactImageView;

public class InviteContactsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private static final String TAG = InviteContactsViewHolder.class.getSimpleName();
    private final ContactImageView mContactImageView;
    private final TextView mContactName;
    private final TextView mInviteTextView;
    private final View mPoolIconImageView;
    private final View mInviteLayout;
    private final InviteContactsFragment.Interaction mFragmentInteraction;
    private Friend mCurrentContact;

    public InviteContactsViewHolder(View itemView, InviteContactsFragment.Interaction fragmentInteraction) {
        super(itemView);
        mFragmentInteraction = fragmentInteraction;
        mContactImageView = (ContactImageView) itemView.findViewById(R.id.contact_image_view);
        mContactName = (TextView)itemView.findViewById(R.id.contact_name);
        mPoolIconImageView = itemView.findViewById(R.id.pool_icon_image_view);
        mInviteLayout = itemView.findViewById(R.id.invite_layout);
        mInviteTextView = (TextView) itemView.findViewById(R.id.invite_text_view);
        mInviteLayout.setOnClickListener(this);
    }

    public void bindView(Friend contact) {
        mCurrentContact = contact;
        mContactName.setText(contact.getFullName());

        String firstName = contact.getFirstName();
        String lastName = contact.getLastName();
        mContactImageView.setName(firstName, lastName);

        // Pool users get the pool icon and no invite control; any other contact gets the invite
        // layout, whose text depends on whether they were already invited. Each branch sets the
        // visibility of both views, so a recycled row never keeps the previous contact's state.
        if(contact.isPoolUser()) {
            mInviteLayout.setVisibility(View.GONE);
            mPoolIconImageView.setVisibility(View.VISIBLE);
        } else if(contact.isInvited()) {
            mInviteTextView.setText("Invite Again");
            mInviteLayout.setVisibility(View.VISIBLE);
            mPoolIconImageView.setVisibility(View.GONE);
        } else {
            mInviteTextView.setText("Invite");
            mInviteLayout.setVisibility(View.VISIBLE);
            mPoolIconImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // mCurrentContact is whatever bindView stored last, so a click before any bind passes
        // null.
        if(v.equals(mInviteLayout) && mFragmentInteraction != null) {
            mFragmentInteraction.onInviteClicked(mCurrentContact);
        }
    }
}
