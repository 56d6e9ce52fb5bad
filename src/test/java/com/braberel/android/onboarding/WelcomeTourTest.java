package com.braberel.android.onboarding;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.braberel.android.Host;
import com.braberel.android.R;
import com.braberel.android.ui.activity.PhoneInputActivity;
import com.braberel.android.ui.activity.WelcomeTourActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Welcome tour: first page → detail → phone entry; the terms sheet shows over the tour and Back hides it first. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTourTest {

    private final Host host = new Host();
    private final Activity tour = host.launch(WelcomeTourActivity.class, WelcomeTourActivity.newIntent(host.app));

    /** A finger tap at the middle of the view: whatever lies on top there gets it. */
    private void tap(View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        float x = xy[0] + view.getWidth() / 2f, y = xy[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View decor = tour.getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.run();
    }

    /** The page in the tour's container that was put there last (the one on top). */
    private View page() {
        ViewGroup container = tour.findViewById(R.id.container);
        return container.getChildAt(container.getChildCount() - 1);
    }

    private void back() {
        tour.onBackPressed();
        host.run();
    }

    @Test
    public void theTourLeadsThroughTheDetailToPhoneEntry() {
        View first = page();
        tap(first.findViewById(R.id.button_continue));
        assertTrue(Host.visibleText(tour).contains(tour.getString(R.string.welcome_tour_detail_text)));

        tap(page().findViewById(R.id.button_continue));
        assertEquals(PhoneInputActivity.class, host.top().getClass());
    }

    /** The first page is declared in the layout, so the detail is laid over it: a tap on it reaches the detail only. */
    @Test
    public void theDetailCoversTheFirstPage() {
        View first = page();
        tap(first.findViewById(R.id.button_continue));

        tap(first.findViewById(R.id.button_continue));
        assertEquals(1, tour.getFragmentManager().getBackStackEntryCount());
        assertEquals(WelcomeTourActivity.class, host.top().getClass());
    }

    @Test
    public void theTermsShowOnATapAndBackHidesThemBeforeLeaving() {
        String terms = tour.getString(R.string.tos_text);
        assertFalse(Host.visibleText(tour).contains(terms));

        tap(tour.findViewById(R.id.text_view_tos));
        assertTrue(Host.visibleText(tour).contains(terms));

        back();
        assertFalse(Host.visibleText(tour).contains(terms));
        assertFalse(tour.isFinishing());

        tap(page().findViewById(R.id.button_continue));
        back();
        assertEquals(0, tour.getFragmentManager().getBackStackEntryCount());
        assertFalse(tour.isFinishing());
        back();
        assertTrue(tour.isFinishing());
    }
}
