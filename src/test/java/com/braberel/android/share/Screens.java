package com.braberel.android.share;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.braberel.android.R;

import static org.robolectric.Shadows.shadowOf;

/** What a person does on the app's screens in these tests: find a card, tap, hand back a result. */
public final class Screens {

    private Screens() {
    }

    /** Lays the activity out and lets the main looper run. */
    public static void layout(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The n-th card (a row with a card footer) of the list in the fragment with that tag. */
    public static View cardView(Activity activity, String fragmentTag, int n) {
        layout(activity);
        RecyclerView list = activity.getFragmentManager().findFragmentByTag(fragmentTag).getView()
                .findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.card_footer_positive_button) != null && n-- == 0) {
                return row;
            }
        }
        throw new AssertionError("no card " + n + " in " + fragmentTag);
    }

    /** Drags the card sideways across the list by dx pixels, slowly (no fling), and lets go. */
    public static void swipe(View row, float dx) {
        View list = (View) row.getParent();
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + 1, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 4400, MotionEvent.ACTION_UP, x + dx, y + 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(View row, int id) {
        row.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the finished activity's result back to the activity (and fragment) that asked for it. */
    public static void returnResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The column of the first row at that uri. */
    public static String column(ContentResolver cr, Uri uri, String column) {
        try (Cursor c = cr.query(uri, null, null, null, null)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
        }
    }
}
