/*
 * Shared steps for the mine tests. open logs in and reaches a screen through a row of the main
 * screen's mine tab. tab selects a page of a tab screen. row and count read a loaded list while
 * skipping header and footer rows. giveResult delivers a finished screen's result to the screen
 * that started it. All of these rely on the Screens helpers to find lists and pages and to follow
 * started activities.
 */
package com.lanrodex.business.mine;

import static com.lanrodex.business.Backend.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;

import com.android.library.base.BaseTabActivity;
import com.lanrodex.business.R;
import com.lanrodex.business.Screens;
import com.lanrodex.business.main.MainActivity;

/** The mine tests' steps: reach a screen from the main screen's mine tab; a tab page; a list row. */
final class MineTab {
    /**
     * Only static helpers live here, so no instances are made.
     */
    private MineTab() {
    }

    /** Logs in, opens the mine tab and taps one of its rows; returns the screen that row opens. */
    static <T extends Activity> T open(String phone, int row, Class<T> screen) throws Exception {
        final MainActivity main = Screens.open(MainActivity.class, Screens.logIn(phone, "123456"));
        Screens.mineTab(main).findViewById(row).performClick();
        return Screens.follow(main, screen);
    }

    /** Selects a tab of a tab screen; returns its page's view. */
    static View tab(BaseTabActivity screen, int index) throws Exception {
        ((TabLayout) screen.findViewById(R.id.indicator)).getTabAt(index).select();
        // Selecting the tab first means Screens.page returns the page that is now shown.
        return Screens.page(screen, index);
    }

    /** A fresh view of a data row (0 is the first record) of the loaded list in the screen or view. */
    static View row(Object screen, int index) throws Exception {
        // Waits until more than index data rows are loaded, so the position below exists.
        waitUntil(() -> count(screen) > index);
        ListView list = Screens.list(screen);
        // Positions are shifted past header rows, and a null convertView forces a fresh view. For
        // example, with one header, index 0 asks for position 1.
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    /** How many data rows the list in the screen or view shows. */
    static int count(Object screen) {
        ListView list = Screens.list(screen);
        // The adapter's count includes header and footer rows, so both are subtracted. For
        // example, 5 items with one of each gives 3 data rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Hands the result of a finished screen back to the screen that started it with this intent. */
    static void giveResult(Activity to, Intent started, Activity finished) {
        // The finished screen's result code and data go through the starter's shadow, so the
        // starter handles exactly what the finished screen set.
        shadowOf(to).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
