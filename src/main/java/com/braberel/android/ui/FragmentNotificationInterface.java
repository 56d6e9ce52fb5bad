/*
 * Contract for asking whether a fragment's view is at the top, and for scrolling it there.
 */
package com.braberel.android.ui;

public interface FragmentNotificationInterface {
    public boolean isViewAtTop();
    public void scrollToTop();
}
