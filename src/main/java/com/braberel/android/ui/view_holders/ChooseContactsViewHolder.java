/*
 * Binds one Friend into a contact row that has a name, an icon chosen by whether the friend is a
 * pool user, and a check box. The box is checked only when the friend's entry in the given
 * ClusterFriend list is marked attached. A tap on either the row or the check box goes to the
 * SelectedInterface with the last bound friend and this holder. updateCheckedState re-syncs the
 * box from an updated list without rebinding the name or icon.
 */
package com.braberel.android.ui.view_holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.braberel.android.R;
import com.braberel.android.database.account.ClusterFriend;
import com.braberel.android.database.account.Friend;

import java.util.List;

/**
 * ViewHolder for contacts fragment recycler view.
 */
public class ChooseContactsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final CheckBox mCheckBox;
    private final ImageView mImageView;
    private final TextView mContactName;
    private final View mItemView;
    private final SelectedInterface mSelectedInterface;
    private Friend mCurrentItem;

    public ChooseContactsViewHolder(View itemView, SelectedInterface selectedInterface) {
        super(itemView);
        mSelectedInterface = selectedInterface;
        mItemView = itemView;
        mImageView = (ImageView) itemView.findViewById(R.id.contact_image_view);
        mContactName = (TextView) itemView.findViewById(R.id.contact_name);
        mCheckBox = (CheckBox) itemView.findViewById(R.id.check_box);
        mItemView.setOnClickListener(this);
        mCheckBox.setOnClickListener(this);
    }

    public void bindView(Friend friend, List<ClusterFriend> clusterFriendList) {
        mCurrentItem = friend;
        mContactName.setText(friend.getFullName());
        if(friend.isPoolUser()) {
            mImageView.setImageResource(R.drawable.contact_pool_logo);
        } else {
            mImageView.setImageResource(R.drawable.contact_person);
        }
        if(isFriendAttached(friend, clusterFriendList)) {
            mCheckBox.setChecked(true);
        } else {
            mCheckBox.setChecked(false);
        }
    }

    public void updateCheckedState(Friend friend, List<ClusterFriend> clusterFriendList) {
        if (isFriendAttached(friend, clusterFriendList)) {
            mCheckBox.setChecked(true);
        } else {
            mCheckBox.setChecked(false);
        }
    }

    /**
     * Finds the first ClusterFriend whose friend id equals the friend's id and returns its
     * attached flag; no match or an empty list gives false, and later entries with the same id are
     * ignored.
     */
    private boolean isFriendAttached(Friend friend, List<ClusterFriend> clusterFriendList) {
        boolean isAttached = false;
        for(ClusterFriend clusterFriend : clusterFriendList) {
            if(clusterFriend.getFriendId() == friend.getId()) {
                isAttached = clusterFriend.isAttached();
                break;
            }
        }
        return isAttached;
    }

    @Override
    public void onClick(View v) {
        // A CheckBox toggles itself when clicked, so its shown state can differ from the list
        // until the receiver calls updateCheckedState.
        if(v.equals(mItemView) || v.equals(mCheckBox)) {
            if (mSelectedInterface != null) {
                mSelectedInterface.onCardContactSelected(mCurrentItem, this);
            }
        }
    }
    public interface SelectedInterface {
        void onCardContactSelected(Friend friend, ChooseContactsViewHolder viewHolder);
    }
}
