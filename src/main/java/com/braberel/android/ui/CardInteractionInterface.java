/*
 * Declares callbacks for an image picked at a position in a Cluster, its contacts pressed, and
 * invite clicks.
 */
package com.braberel.android.ui;

import com.braberel.android.database.account.Cluster;

public interface CardInteractionInterface {

    public void onImageSelected(Cluster cluster, int position);

    public void onContactsPressed(Cluster cluster);

    public void onInviteFriendsButtonClicked();
}
