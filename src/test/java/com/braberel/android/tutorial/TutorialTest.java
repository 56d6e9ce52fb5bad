package com.braberel.android.tutorial;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.braberel.android.Host;
import com.braberel.android.R;
import com.braberel.android.ui.activity.TutorialActivity;
import com.braberel.android.util.AppSharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    private Activity tutorial;

    /** Lets the tooltip and overlay animations run, then returns the tooltip's title. */
    private String scene() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return ((TextView) tutorial.findViewById(R.id.tooltip_text_heading)).getText().toString();
    }

    private void click(int id) {
        View view = tutorial.findViewById(id);
        assertTrue(view.getVisibility() == View.VISIBLE && view.hasOnClickListeners());
        view.performClick();
    }

    @Test
    public void walkTheScenesToTheEnd() {
        Host host = new Host();
        tutorial = host.launch(TutorialActivity.class, TutorialActivity.newIntent(host.app));
        assertEquals("Your photos, in cards", scene());
        click(R.id.tooltip_button_right);
        assertEquals("Suggested friends", scene());
        click(R.id.tooltip_button_right);
        assertEquals("Add friends", scene());
        click(R.id.tooltip_button_left);
        assertEquals("back a scene", "Suggested friends", scene());
        click(R.id.tooltip_button_right);
        assertEquals("Add friends", scene());
        assertEquals("the pulsing circle shows", 1f, tutorial.findViewById(R.id.circle).getAlpha(), 0f);

        click(R.id.circle_layout);
        assertEquals("Choose friends", scene());
        int[] list = new int[2];
        tutorial.findViewById(R.id.scrollView).getLocationInWindow(list);
        assertTrue("the friend list sits below the toolbar and its Close",
                list[1] >= tutorial.findViewById(R.id.toolbar).getBottom());
        Host.tap(tutorial.findViewById(R.id.fragment_container), tutorial.getString(R.string.tutorial_contact_1_first)
                + " " + tutorial.getString(R.string.tutorial_contact_1_last));
        assertEquals("Swipe to send", scene());
        click(R.id.card_footer_positive_button);
        assertEquals("You're all set!", scene());
        assertFalse(tutorial.isFinishing());

        click(R.id.tooltip_button_right);
        assertTrue(tutorial.isFinishing());
        assertFalse(AppSharedPreferencesUtil.getBoolean("pref_boolean_key_show_onboarding_tutorial", true));
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp")
    public void theFirstTooltipStaysOnAShortScreen() {
        Host host = new Host();
        tutorial = host.launch(TutorialActivity.class, TutorialActivity.newIntent(host.app));
        assertEquals("Your photos, in cards", scene());
        View tooltip = tutorial.findViewById(R.id.tooltip);
        assertTrue("the tooltip ends above the screen's bottom",
                tooltip.getTranslationY() + tooltip.getHeight() <= tutorial.findViewById(R.id.root).getHeight());
    }
}
