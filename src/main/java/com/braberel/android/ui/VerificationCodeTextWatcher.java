/*
 * Formats a verification code field as digits with a hyphen after the third, keeping at most six
 * digits. onTextChanged records whether the last edit added or removed characters.
 * afterTextChanged then strips the text to digits, rebuilds it with the hyphen and moves the
 * cursor so it stays on the same digit. The inAfterTextChanged flag blocks the re-entrant
 * callbacks caused by its own edits to the Editable.
 */
package com.braberel.android.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;

public class VerificationCodeTextWatcher implements TextWatcher {

    private boolean inAfterTextChanged;
    private boolean mAdding;
    private boolean mDeleting;

    private static final int HYPHEN_POSITION = 3;


    /**
     * Held weakly so the watcher does not keep the EditText alive.
     */
    private final WeakReference<EditText> parentEdit;

    public VerificationCodeTextWatcher( EditText parentEdit ) {
        this.parentEdit = new WeakReference<>( parentEdit );
    }


    private String getRawNumber( String original ) {

        // Removes everything except digits and underscores, then cuts the result to 6 characters;
        // for example, "12-34567" becomes "123456".
        String raw = original.replaceAll( "[^0-9_]", "");

        if( raw.length() > 6 ) {
            raw = raw.substring(0, 6);
        }

        return raw;
    }


    /**
     * Replaces the one character at hotSpot with newStuff, or removes it when newStuff is empty.
     * For example, ("123456", 2, "") gives "12456". A string too short to have that index is
     * returned unchanged.
     */
    private String replacePosition( String base, int hotSpot, String newStuff ) {

        if( base.length() >= hotSpot + 1 ) {  // don't want to do this unless it's possible to do so

            String start = base.substring(0, hotSpot);
            String newBase = start + newStuff;

            if( base.length() > hotSpot + 1 ) {
                newBase += base.substring(hotSpot + 1, base.length());
            }

            base = newBase;
        }

        return base;
    }


    /**
     * Writes the digits back with a hyphen at index 3 once there are three or more, so "1234"
     * becomes "123-4" and "123" becomes "123-". A cursor at or after index 3 moves right by one to
     * account for the hyphen.
     */
    private int setPhoneNumberAndUpdateCursor( Editable current, String value, int cursor ) {

        current.clear();
        current.insert(0, value);

        if (value.length() >= HYPHEN_POSITION) {
            // insert hyphen always as soon as we we have 3 digits
            current.insert(HYPHEN_POSITION, "-");

            if (cursor >= HYPHEN_POSITION) {
                cursor++;
            }
        }

        return cursor;
    }


    /**
     * Turns a cursor in the formatted text into one in the digits-only text by subtracting the
     * non-digits before it. For example, a cursor at the end of "123-45" (6) becomes 5.
     */
    private int updateCursorWithRemovableCharacters(int cursor, String value) {

        int index = (cursor < value.length() ? cursor : value.length());

        int offset = 0;

        for( int i = 0; i < index; i++ ) {

            String part = "" + value.charAt( i );
            offset += part.matches( "[^0-9]" ) ? 1 : 0;
        }

        cursor -= offset;

        return cursor;
    }


    private int updateCursorWithAddingPastAddedCharacter(int cursor) {

        if( mAdding && cursor == HYPHEN_POSITION + 1) {  // we just went past the place we added the character, so update
            cursor++;
        }

        return cursor;
    }


    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (!inAfterTextChanged) {

            // Comparing replaced and inserted lengths labels the edit: more inserted means adding,
            // fewer means deleting, and equal lengths means neither.
            if (before < count) {

                mAdding = true;
                mDeleting = false;

            } else if (before > count) {

                mAdding = false;
                mDeleting = true;

            } else {

                mAdding = false;
                mDeleting = false;
            }

            EditText parent = parentEdit.get();
            parent.setSelection(start + count);  // keep the cursor after the changed text
        }
    }


    public void afterTextChanged(Editable current) {

        if (!inAfterTextChanged) {

            inAfterTextChanged = true;

            EditText parent = parentEdit.get();

            int cursor = parent.getSelectionStart();

            String value = current.toString();

            // For visibly deleting hyphen

            if( mDeleting && cursor == HYPHEN_POSITION ) {

                cursor = HYPHEN_POSITION - 1;
                value = replacePosition( value, cursor, "" );
            }

            cursor = updateCursorWithAddingPastAddedCharacter( cursor );
            cursor = updateCursorWithRemovableCharacters( cursor, value );

            value = getRawNumber( value );

            cursor = setPhoneNumberAndUpdateCursor( current, value, cursor );

            // Clamped because the hyphen shift can push the cursor past the end, such as when the
            // hyphen is added after the last digit.
            if (cursor > current.length()) {
                cursor = current.length();
            }

            parent.setSelection(cursor);
            inAfterTextChanged = false;
        }
    }
}
