/*
 * Turns a TextView into a row of boxed spans: either one invite-friends button, or one box per
 * contact name optionally followed by an add-friends icon. Each public method first sets text size
 * and margins through TextBoxSpan.updateTextView, then writes plain text and attaches
 * ReplacementSpans over character ranges so that placeholder text is drawn as boxes and images.
 * Span ranges are worked out while the string is built and attached only after setText, since the
 * Spannable exists only once the view holds the text.
 */
package com.braberel.android.ui;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.widget.TextView;

import com.braberel.android.R;
import com.braberel.android.database.account.ClusterFriend;
import com.braberel.android.ui.views.spans.ResizingImageSpan;
import com.braberel.android.ui.views.spans.TextBoxSpan;

import java.util.ArrayList;
import java.util.List;

public class CardContactTextFormatter
{

    private final TextView mTextView;

    public CardContactTextFormatter(TextView textView)
    {
        mTextView = textView;
    }

    public void setupInviteFriends()
    {
        float inviteFriendsTextSize = mTextView.getResources().getDimension(R.dimen.card_contact_add_friends_text_size);
        float outerMargins = mTextView.getResources().getDimension(R.dimen.card_contact_add_friends_outer_margins);
        float innerMargins = mTextView.getResources().getDimension(R.dimen.card_contact_add_friends_inner_margins);
        TextBoxSpan.updateTextView(mTextView,
                inviteFriendsTextSize, outerMargins, innerMargins);

        Resources resources = mTextView.getResources();
        String key = "img";
        String inviteFriends = resources.getString(R.string.card_button_add_friends);
        String text = key + " " + inviteFriends;
        // SPANNABLE makes getText return a Spannable, which the cast below relies on.
        mTextView.setText(text, TextView.BufferType.SPANNABLE);

        ResizingImageSpan imageSpan = new ResizingImageSpan(resources, R.drawable.add_friends_icon);
        TextBoxSpan buttonSpan = new TextBoxSpan(resources.getColor(R.color.card_background));
        buttonSpan.setContentMargin(resources.getDimension(R.dimen.card_contact_add_friends_inner_margins));
        buttonSpan.setLeftMargin(resources.getDimension(R.dimen.card_contact_add_friends_outer_margins));

        Spannable spannableText = (Spannable) mTextView.getText();
        // The image span replaces the placeholder word, characters 0 to 3; if the label were 11
        // characters long, the button span would cover 4 to 15, leaving the single space between
        // them unspanned.
        spannableText.setSpan(imageSpan, 0, key.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        int buttonStart = key.length() + 1;
        int buttonEnd = buttonStart + inviteFriends.length();
        spannableText.setSpan(buttonSpan, buttonStart, buttonEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Invalidate and request layout because the spans change the drawn width after the text
        // was set.
        mTextView.invalidate();
        mTextView.requestLayout();
    }

    public void setupList(List<ClusterFriend> cardContactList)
    {
        setupList(cardContactList, true);
    }

    public void setupList(List<ClusterFriend> cardContactList, boolean showAddFriends) {
        float buttonTextSize = mTextView.getResources().getDimension(R.dimen.card_contact_text_size);
        float outerMargins = mTextView.getResources().getDimension(R.dimen.card_contact_outer_margins);
        float innerMargins = mTextView.getResources().getDimension(R.dimen.card_contact_inner_margins);
        TextBoxSpan.updateTextView(mTextView,
                buttonTextSize, outerMargins, innerMargins);
        formatAndSetText(cardContactList, buttonTextSize, showAddFriends);
        mTextView.requestLayout();
    }

    /**
     * Names are joined by single spaces while each name's offsets are tracked. For Ann and Bo, Ann
     * covers 0 to 3, Bo covers 4 to 6, and the img placeholder covers 7 to 10; without the button
     * an extra space is appended instead. An empty list yields only the placeholder or one space.
     */
    private void formatAndSetText(List<ClusterFriend> cardContactList, float buttonTextSize, boolean includeButton)
    {
        StringBuilder stringBuilder = new StringBuilder();
        List<SpanContainer> spanList = new ArrayList<>();
        int sbPosition = 0;
        float space = mTextView.getPaint().measureText(" ");
        Resources resources = mTextView.getResources();
        float margin = resources.getDimension(R.dimen.card_contact_outer_margins);
        for (ClusterFriend cardContact : cardContactList)
        {
            // getSingleName must not return null, since its length sets the span end.
            String name = cardContact.getSingleName();
            stringBuilder.append(name);
            boolean rightSide = false;
            // Detects the last contact with equals against the final list element, so any earlier
            // contact equal to it also gets the wider last-item margins.
            if (cardContactList.get(cardContactList.size() - 1).equals(cardContact)) {
                rightSide = true;
            }
            TextBoxSpan span = getTextBoxSpan(cardContact.isSuggested(), rightSide, margin, space);
            SpanContainer spanContainer = new SpanContainer(span, sbPosition, sbPosition + name.length());
            spanList.add(spanContainer);
            sbPosition += name.length();
            stringBuilder.append(" ");
            ++sbPosition;
        }
        if (includeButton) {
            String key = "img";
            stringBuilder.append(key);
            ResizingImageSpan buttonSpan = new ResizingImageSpan(resources, R.drawable.add_friends_icon);
            SpanContainer spanContainer = new SpanContainer(buttonSpan, sbPosition, sbPosition + key.length());
            spanList.add(spanContainer);
        }
        else
        {
            stringBuilder.append(" ");
        }
        mTextView.setText(stringBuilder.toString(), TextView.BufferType.SPANNABLE);
        Spannable spannableText = (Spannable) mTextView.getText();
        for (SpanContainer spanContainer : spanList)
        {
            spannableText.setSpan(spanContainer.span, spanContainer.start, spanContainer.end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        mTextView.invalidate();
    }

    /**
     * The last box gets double the outer margin on the left; each right margin is the left one
     * minus one measured space width, so the right margin plus the following space equals the left
     * margin. With margin 8 and space 3, ordinary boxes get 8 and 5 and the last one gets 16 and
     * 13.
     */
    private TextBoxSpan getTextBoxSpan(boolean suggested, boolean rightSideSpace, float margin, float space)
    {
        TextBoxSpan span;
        Resources resources = mTextView.getResources();
        if (suggested)
        {
            // Suggested contacts get the variant that also draws the suggested-friend icon.
            span = new TextBoxSpan(resources.getColor(R.color.pool_light_gray), R.drawable.suggested_friend_icon, resources);
        }
        else
        {
            span = new TextBoxSpan(resources.getColor(R.color.pool_light_gray));
        }
        span.setContentMargin(resources.getDimension(R.dimen.card_contact_inner_margins));
        span.setCornerRadius(resources.getDimension(R.dimen.card_contact_corner_radius));
        float effectiveMargin = margin;
        if (rightSideSpace) {
            effectiveMargin *= 2;
        }
        span.setLeftMargin(effectiveMargin);
        span.setRightMargin(effectiveMargin - space);
        return span;
    }

    private class SpanContainer
    {
        ReplacementSpan span;
        int start;
        int end;
        SpanContainer(ReplacementSpan span, int start, int end)
        {
            this.span = span;
            this.start = start;
            this.end = end;
        }
    }

}
