/*
 * Shows a contact as a circular image with text on top and a small icon in the bottom-right
 * corner, all stacked inside a RelativeLayout. Every constructor reaches setUpViews, which creates
 * the three children. setName reduces a name to initials and passes them to setText, which fills
 * the circle with gray and shows the text. setAutoIcon only toggles the corner icon.
 */
package com.braberel.android.ui.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braberel.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ContactImageView extends RelativeLayout {

    /**
     * Kept for building the child views in setUpViews, which runs from the constructor.
     */
    private final Context mContext;
    private CircleImageView mCircleImageView;
    private TextView mTextView;
    private ImageView mAutoIcon;

    public ContactImageView(final Context context) {
        this(context, null /* attrs */);
    }

    public ContactImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0 /* defStyle */);
    }

    public ContactImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setUpViews();
    }

    private void setUpViews() {
        // The circle image and the text share this one LayoutParams instance, so both fill the
        // parent.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mCircleImageView = new CircleImageView(mContext);
        mCircleImageView.setLayoutParams(layoutParams);
        mCircleImageView.setCropToPadding(true);
        mCircleImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        mTextView = new TextView(mContext);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mTextView.setLayoutParams(layoutParams);
        mTextView.setGravity(Gravity.CENTER);

        // The icon is 75 by 75 pixels, pinned to the bottom and right edges of this layout.
        final LayoutParams autoLayoutParams = new RelativeLayout.LayoutParams(75,75);
        autoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        autoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mAutoIcon = new ImageView(mContext);
        mAutoIcon.setLayoutParams(autoLayoutParams);
        mAutoIcon.setImageResource(android.R.drawable.ic_menu_compass);
        // INVISIBLE rather than GONE, so the icon still takes part in layout while hidden.
        mAutoIcon.setVisibility(View.INVISIBLE); // Set invisible by default

        // The add order sets the stacking: the text is drawn over the circle and the icon over
        // both.
        addView(mCircleImageView);
        addView(mTextView);
        addView(mAutoIcon);
    }

    public void setAutoIcon(boolean isEnabled) {
        if (isEnabled) {
            mAutoIcon.setVisibility(View.VISIBLE);
        } else {
            mAutoIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void setText(final String text) {
        // Replaces any image in the circle with a plain gray fill so the text reads against it.
        final ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.pool_gray));
        mCircleImageView.setImageDrawable(colorDrawable);
        mTextView.setVisibility(View.VISIBLE);
        mTextView.setText(text);
    }

    /**
     * Takes the first character of each non-empty name. "Ada" and "Lovelace" give "AL", and a null
     * or empty first name with "Lovelace" gives "L". Two empty names show an empty gray circle.
     * Case is kept as given.
     */
    public void setName(String firstName, String lastName) {
        String firstInitial = "";
        if (firstName != null && firstName.length() > 0) {
            firstInitial = String.valueOf(firstName.charAt(0));
        }
        String lastInitial = "";
        if (lastName != null && lastName.length() > 0) {
            lastInitial = String.valueOf(lastName.charAt(0));
        }

        setText(firstInitial + lastInitial);
    }
}
