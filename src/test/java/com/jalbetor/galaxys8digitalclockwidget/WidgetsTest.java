package com.jalbetor.galaxys8digitalclockwidget;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Test
    public void probe() {
        PreferenceManager.getDefaultSharedPreferences(HomeScreen.context()).edit()
                .putString("clock_color", "#112233").commit();
        int id = HomeScreen.addWidget(NewAppWidget.class);
        View view = HomeScreen.viewOf(id);
        TextView hour = view.findViewById(R.id.appwidget_text);
        assertEquals(Color.parseColor("#112233"), hour.getCurrentTextColor());
        System.out.println("TEXT " + hour.getText());
    }
}
