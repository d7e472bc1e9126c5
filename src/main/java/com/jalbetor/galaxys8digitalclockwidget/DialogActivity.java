/*
 * Builds the settings list from the preferences XML. Storing each choice in the default
 * SharedPreferences and opening the pickers come from the entries defined there and from the
 * preference framework, not from code in this class.
 */
package com.jalbetor.galaxys8digitalclockwidget;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings that every widget opens when tapped. It writes the preferences that the widgets
 * read (clock and calendar colour, seconds, calendar, 12-hour clock) to the default
 * SharedPreferences, and its Minute and Seconds colour entries open the two colour pickers.
 */
public class DialogActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
