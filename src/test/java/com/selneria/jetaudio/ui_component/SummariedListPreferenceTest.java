/*
 * Checks that a list preference titled "Theme" through its attribute set shows "Theme: " plus the
 * chosen entry's label when the value matches an entry value, and keeps that title when the value
 * matches none.
 */
package com.selneria.jetaudio.ui_component;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SummariedListPreferenceTest {

    /** The settings' list preferences show the chosen entry's label after their title. */
    @Test
    public void chosenValueShowsItsLabelInTheTitle() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.title, "Theme").build();
        SummariedListPreference pref = new SummariedListPreference(RuntimeEnvironment.getApplication(), attrs);
        // Entries and values pair up by index, so value "1" is the second value and maps to the
        // label "Light".
        pref.setEntries(new CharSequence[] {"Dark", "Light"});
        pref.setEntryValues(new CharSequence[] {"0", "1"});

        pref.setValue("1");
        assertEquals("Theme: Light", pref.getTitle().toString());

        // "7" is neither "0" nor "1", so no label exists for it; the title set by the earlier
        // value is expected to remain.
        pref.setValue("7");
        assertEquals("an unknown value keeps the last title", "Theme: Light", pref.getTitle().toString());
    }
}
