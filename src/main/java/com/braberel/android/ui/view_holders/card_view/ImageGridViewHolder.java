/*
 * Holds one image cell inside a card's image grid. Bind stores the media, the card and the owner's
 * selection state, sizes the view and starts the image load. Taps and long presses either toggle
 * selection through the owner's SelectionInterface or open the image through the container's
 * interaction callback. Each selection change is logged to analytics as incoming or outgoing,
 * depending on the card's share direction.
 */
package com.braberel.android.ui.view_holders.card_view;

import android.view.View;
import android.widget.ImageView;

import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.Media;
import com.braberel.android.database.account.ShareDirection;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.ui.CardAdapterObjectContainer;
import com.braberel.android.ui.view_holders.AbstractImageGridViewHolder;
import com.braberel.android.ui.views.SelectableImageView;
import com.braberel.android.util.AnalyticsUtil;

public class ImageGridViewHolder extends AbstractImageGridViewHolder implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Implemented by the grid's owner, which holds the selection state; this holder only reads it
     * and reports changes.
     */
    public interface SelectionInterface {
        boolean isInSelectionMode();

        boolean isUnselectable();

        void onSelectionModeChange(boolean inSelectionMode, Media image);

        boolean isMediaSelected(Media image);

        void onSelect(boolean isSelected, Media image);
    }

    private final AppLogger logger = new AppLogger(getClass().getSimpleName());
    /**
     * When true, bindView overlays the media location and the image view's hash code.
     */
    private boolean debug = false;

    private final SelectableImageView mSelectableImageView;
    private Cluster mCard;
    private CardAdapterObjectContainer mObjectContainer;
    private Media mCurrentImage;
    private SelectionInterface selectionInterface;

    public ImageGridViewHolder(View itemView, CardAdapterObjectContainer objectContainer, boolean selectable) {
        super(itemView);

        mObjectContainer = objectContainer;

        mSelectableImageView = (SelectableImageView) itemView;
        // Without selection the check mark is hidden and the cell gets no click listener, so taps
        // do nothing. Long presses are always listened to but still pass through the guards in
        // onLongClick.
        if (selectable) {
            mSelectableImageView.getCheckedView().setOnClickListener(this);
            mSelectableImageView.setOnClickListener(this);
        } else {
            mSelectableImageView.getCheckedView().setVisibility(View.GONE);
        }
        mSelectableImageView.setOnLongClickListener(this);
    }

    public void debug(boolean shouldDebug) {
        this.debug = shouldDebug;
    }

    /**
     * selectionInterface must not be null here, because it is read before the image load starts.
     */
    public void bindView(Media media, Cluster card, SelectionInterface selectionInterface, final int size) {
        this.selectionInterface = selectionInterface;
        mCurrentImage = media;
        mCard = card;
        mSelectableImageView.setViewSize(size);
        // Clears any error or placeholder state left by the previous item before the new load
        // begins.
        mSelectableImageView.noErrorOrPlaceholder();
        mSelectableImageView.setSelectionMode(selectionInterface.isInSelectionMode());
        mSelectableImageView.setChecked(selectionInterface.isMediaSelected(media));

        ImageView imageView = mSelectableImageView.getImageView();
        loadImage(media, mObjectContainer.getGlideRM(), imageView, size);

        if (debug) {
            String path = (media.isLocal()) ? media.getPathToMedia() : media.getQuickKey();
            mSelectableImageView.setText1("[location: " + path + "]");
            mSelectableImageView.setText2("[hash: " + mSelectableImageView.getImageView().hashCode() + "]");
        }
    }

    /**
     * Lets the owner refresh a visible cell after entering or leaving selection mode; before the
     * first bind it does nothing.
     */
    public void onSelectionModeChange() {
        if (selectionInterface != null) {
            mSelectableImageView.setSelectionMode(selectionInterface.isInSelectionMode());
            mSelectableImageView.setChecked(selectionInterface.isMediaSelected(mCurrentImage));
        }
    }

    public void clearImage() {
        mSelectableImageView.getImageView().setImageDrawable(null);
    }

    private String getKeyForMedia(Media media) {
        String key;
        if (mCurrentImage.isLocal())
            key = mCurrentImage.getPathToMedia();
        else
            key = mCurrentImage.getQuickKey();
        return key;
    }

    /**
     * The view toggles first, so both the analytics call and the owner callback read the new
     * checked state.
     */
    private void toggleSelection() {
        mSelectableImageView.toggle();
        setAnalyticsForSelectedImage(mSelectableImageView.isChecked());
        selectionInterface.onSelect(mSelectableImageView.isChecked(), mCurrentImage);
    }

    @Override
    public void onClick(View v) {
        // A tap toggles only in selection mode when selection is allowed; in every other case it
        // opens the image at this cell's adapter position.
        if (selectionInterface != null && !selectionInterface.isUnselectable() && selectionInterface.isInSelectionMode()) {
            toggleSelection();
        } else {
            if (mObjectContainer.getCardInteractionInterface() != null) {
                mObjectContainer.getCardInteractionInterface().onImageSelected(mCard, getAdapterPosition());
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press enters selection mode with this image, or toggles it if already in that
        // mode. Returning true consumes the press; false leaves it unhandled when selection is
        // unavailable or nothing is bound.
        if (selectionInterface != null && !selectionInterface.isUnselectable() && mCurrentImage != null) {
            if (selectionInterface.isInSelectionMode()) {
                toggleSelection();
            } else {
                selectionInterface.onSelectionModeChange(true, mCurrentImage);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void setPlaceholder() {
        if (mSelectableImageView != null) {
            mSelectableImageView.errorOrPlaceholder();
        }
    }

    @Override
    protected boolean onImageLoadError() {
        if (mSelectableImageView != null) {
            mSelectableImageView.errorOrPlaceholder();
        }
        return true;
    }

    @Override
    protected boolean onImageLoadSuccess() {
        if (mSelectableImageView != null) {
            mSelectableImageView.noErrorOrPlaceholder();
        }
        return false;
    }

    private void setAnalyticsForSelectedImage(boolean isSelected) {
        //Gets direction of card to determine whether outgoing or incoming analytics are used
        ShareDirection cardDirection = mCard.getShareDirection(ShareDirection.OUTGOING);

        if (cardDirection.equals(ShareDirection.INCOMING)) {
            logIncomingImageAnalytics(isSelected);
        } else {
            logOutoingImageAnalytics(isSelected);
        }
    }

    private void logOutoingImageAnalytics(boolean isSelected) {
        if (isSelected) {
            AnalyticsUtil.logPhotoSelectedOnOutgoingCard();
        } else {
            AnalyticsUtil.logPhotoDeselectedOnOutgoingCard();
        }
    }

    private void logIncomingImageAnalytics(boolean isSelected) {
        if (isSelected) {
            AnalyticsUtil.logPhotoSelectedOnIncomingCard();
        } else {
            AnalyticsUtil.logPhotoDeselectedOnIncomingCard();
        }
    }

}
