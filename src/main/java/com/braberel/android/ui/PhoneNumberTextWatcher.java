/*
 * Reformats an EditText on each edit into a template in which '#' is a digit slot and any other
 * character is a literal that gets inserted. The cursor is kept after the same digit.
 * onTextChanged records whether the edit added or removed characters. afterTextChanged then strips
 * non-digits, keeps the last maxLength digits, rebuilds the text from the template and restores
 * the cursor. A reentry flag stops the rewrite from reacting to its own changes. The EditText is
 * held through a WeakReference.
 */
package com.braberel.android.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.braberel.android.logging.AppLogger;

import java.lang.ref.WeakReference;

public class PhoneNumberTextWatcher implements TextWatcher {
    private final AppLogger logger = new AppLogger(getClass().getSimpleName());

    private static final String DEFAULT_FORMAT = "";
    private static final int DEFAULT_MAX_LENGTH = 50;

    private boolean mAdding;
    private boolean mDeleting;

    private boolean inAfterTextChanged;
    private String format;
    private int maxLength;
    private final WeakReference<EditText> parentEdit;

    /**
     * Constructor to define the phone number format and the maximum length of the format
     */
    public PhoneNumberTextWatcher(EditText editText, String format,
                                  int maxLength) {
        parentEdit = new WeakReference<EditText>(editText);
        // A null or empty template and a non-positive length each fall back to the defaults, and
        // format and maxLength are always replaced together.
        if (format == null || format.isEmpty() || maxLength <= 0) {
            this.format = DEFAULT_FORMAT;
            this.maxLength = DEFAULT_MAX_LENGTH;
        } else {
            this.format = format;
            this.maxLength = maxLength;
        }
    }

    public void updateFormat(String format, int maxLength) {
        if (format == null || format.isEmpty() || maxLength <= 0) {
            this.format = DEFAULT_FORMAT;
            this.maxLength = DEFAULT_MAX_LENGTH;
        } else {
            this.format = format;
            this.maxLength = maxLength;
        }
    }

    public String getRawPhoneNumber() {
        final EditText parent = parentEdit.get();
        String text = parent.getText().toString();
        return getRawNumber(text);
    }

    /**
     * Replaces the one character at position; an empty toReplace deletes it. Example: ("12-34", 2,
     * "") gives "12" + "34" = "1234". A position past the length returns the string unchanged.
     */
    private String replacePosition(String original, int position, String toReplace) {

        if (original.length() >= position) {
            String toReturn = original.substring(0, position);
            toReturn += toReplace;
            if (original.length() > position + 1) {
                toReturn += original.substring(position + 1, original.length());
            }

            return toReturn;
        }

        return original;
    }

    /**
     * Maps a cursor in formatted text to a count of digits by subtracting the non-digits before
     * it. Example: "(12) 3" at position 5 has '(', ')' and ' ' before it, so it returns 2.
     */
    private int updateCursorWithRemovableCharacters(int position,
                                                    String beforeFormatting) {
        int toReturn;
        int bound;
        if (position < beforeFormatting.length()) {
            bound = position;
        } else {
            bound = beforeFormatting.length();
        }

        int subtract = 0;
        for (int x = 0; x < bound; x++) {
            String character = beforeFormatting.charAt(x) + "";
            subtract += character.matches("[^0-9]") ? 1 : 0;
        }

        toReturn = position - subtract;

        return toReturn;
    }

    private String getRawNumber(String original) {
        original = original.replaceAll("[^0-9]", "");

        // Make sure the length of the number itself is not greater then the
        // biggest number allowed
        if (original.length() > maxLength) {
            // Example: with maxLength 3, "12345" keeps its last three digits, "345".
            return original.substring(original.length() - maxLength,
                    original.length());
        }

        return original;
    }

    /**
     * Writes the bare digits, then walks the template, inserting each literal at its index. x and
     * i advance together, and formatLength grows with each insert so the loop covers the longer
     * text. The cursor moves right for each literal inserted before it. Example: template "(###)",
     * digits "12", cursor 2 gives "(12" with cursor 3; the closing ')' is not added because the
     * loop stops at the end of the text.
     */
    private int setPhoneNumberAndUpdateCursor(Editable editable,
                                              String phoneNumber, int cursorPosition) {
        int afterFormatPosition = cursorPosition;

        editable.clear();

        editable.insert(0, phoneNumber);
        for (int x = 0, i = x, formatLength = phoneNumber.length(); x < formatLength; i++, x++) {

            if (i < format.length() && format.charAt(i) != '#') {
                // If the format has a non #, it is not part of the phone
                // number.
                editable.insert(x, format.charAt(i) + "");

                // Increment the format length because the insert will make
                // the phone number 1 char larger.
                formatLength++;
                if (afterFormatPosition > x) {
                    afterFormatPosition++;
                }
            }
        }

        return afterFormatPosition;
    }

    /**
     * After an insertion that leaves the cursor right after a template literal, the cursor moves
     * forward until it sits just after the next '#' slot. Example: with template "##-##", position
     * 3 follows '-', format[3] is '#', so it returns 4.
     */
    private int checkPositionForAdded(int position) {

        if (position < format.length() && format.charAt(position - 1) != '#') {
            int newPosition = position + 1;
            char frontCheck = format.charAt(newPosition - 1);

            for (; frontCheck != '#' && newPosition < format.length(); frontCheck = format
                    .charAt(newPosition - 1)) {
                newPosition++;
            }

            return newPosition;
        }

        return position;
    }

    /**
     * After a deletion that leaves the cursor right after a template literal, the cursor moves
     * back over that literal and any literals before it. Example: with template "##-##", position
     * 3 follows '-', and format[1] is '#', so it returns 2.
     */
    private int checkPositionForDeleted(int position) {
        if (position != 0 && position <= format.length()) {
            if (format.charAt(position - 1) != '#') {
                int newPosition = position - 1;
                int tempPosition = newPosition - 1;
                if (tempPosition < 0) {
                    return newPosition;
                }
                char frontCheck = format.charAt(tempPosition);

                for (; frontCheck != '#' && tempPosition > 0; frontCheck = format
                        .charAt(tempPosition)) {
                    newPosition--;
                    tempPosition--;
                }

                return newPosition;
            }
        }

        return position;

    }

    @Override
    public synchronized void afterTextChanged(Editable editable) {

        // Don't want this function to get called multiple times when we add
        // formatting
        if (!inAfterTextChanged) {
            inAfterTextChanged = true;
            final EditText parent = parentEdit.get();

            int currentPosition = parent.getSelectionStart();

            String original = editable.toString();
            if (mDeleting) {
                int checkPositionForDeleted = checkPositionForDeleted(currentPosition);
                if (checkPositionForDeleted != currentPosition) {
                    // Characters are removed right to left between the adjusted and the original
                    // cursor, so earlier removals do not shift the indexes still to be removed.
                    for (int x = currentPosition - 1; x >= checkPositionForDeleted; x--) {
                        original = replacePosition(original, x, "");
                    }
                    currentPosition = checkPositionForDeleted;
                }
            }

            if (mAdding) {
                currentPosition = checkPositionForAdded(currentPosition);
            }

            // The cursor becomes a digit count using the text before the non-digits are stripped.
            // setPhoneNumberAndUpdateCursor then maps it back to a formatted position.
            currentPosition = updateCursorWithRemovableCharacters(
                    currentPosition, original);
            original = getRawNumber(original);
            currentPosition = setPhoneNumberAndUpdateCursor(editable, original,
                    currentPosition);

            // Trimming to maxLength can leave the cursor past the end, and setSelection throws
            // IndexOutOfBoundsException beyond the text length.
            if (currentPosition > editable.length()) {
                currentPosition = editable.length();
            }
            parent.setSelection(currentPosition);
            inAfterTextChanged = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (!inAfterTextChanged) {
            // Compares the replaced length with the inserted length; a replacement of equal length
            // counts as neither adding nor deleting.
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
            // Puts the cursor right after the inserted text so that afterTextChanged reads it with
            // getSelectionStart.
            parent.setSelection(start + count);
        }
    }

}
