/*
 * Robolectric tests of MainActivity's navigation drawer. Each test drives the drawer the way a
 * user does, by opening it and clicking the row that shows a menu item's title. It then checks
 * which fragment currentFragment holds, which menu items are checked, what activity was started
 * and what went into the saved state bundle. setUp rebuilds the shared fields controller, activity
 * and menu before every test, so no test depends on another's order.
 */
package com.lanralia.kirikparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Kept so a test can save instance state from the very activity it drove.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    Menu menu;

    @Before
    public void setUp() throws Exception {
        Ui.setUp();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The drawer's menu, read once here, in which select and assertChecked look items up by
        // id.
        menu = activity.mNavigationView.getMenu();
    }

    /** Opens the drawer and taps the item's row in it, as a user does. */
    void select(int itemId) {
        // The drawer opens without animation, then pending main-looper work runs so its rows exist
        // before they are searched.
        activity.mDrawerLayout.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        // The clicked view is the parent of the first view whose text matches the item's title,
        // the row holding that text; if no view shows the title, get(0) throws
        // IndexOutOfBoundsException.
        activity.mNavigationView.findViewsWithText(found, menu.findItem(itemId).getTitle(), View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
    }

    void assertChecked(int itemId) {
        // Only these four items are checked: the given one must be checked and the other three
        // unchecked, so assertChecked(home) fails if reviews also stays checked.
        for (int id : new int[]{R.id.navigation_item_home, R.id.navigation_item_reviews,
                R.id.navigation_item_contact, R.id.navigation_item_about}) {
            assertEquals(id == itemId, menu.findItem(id).isChecked());
        }
    }

    @Test
    public void fragmentItemsSwapFragmentsAndMoveTheCheckMark() {
        assertChecked(R.id.navigation_item_home);
        // The arrays are parallel: selecting items[i] must show fragments[i]. The last step
        // returns to home, so the check mark is also seen moving back.
        Fragment[] fragments = {activity.reviewsFragment, activity.aboutFragment, activity.contactFragment, activity.homeFragment};
        int[] items = {R.id.navigation_item_reviews, R.id.navigation_item_about, R.id.navigation_item_contact, R.id.navigation_item_home};
        for (int i = 0; i < items.length; i++) {
            select(items[i]);
            assertSame(fragments[i], activity.currentFragment);
            assertChecked(items[i]);
        }
    }

    @Test
    public void activityItemsOpenTheirScreensAndKeepTheCheckMark() throws Exception {
        // Reviews is chosen first so the test can see that its check mark and fragment stay put
        // while items that start activities are selected.
        select(R.id.navigation_item_reviews);
        Class<?>[] screens = {CategoryActivity.class, GalleryActivity.class, OrdersActivity.class};
        int[] items = {R.id.navigation_item_products, R.id.navigation_item_gallery, R.id.navigation_item_orders};
        for (int i = 0; i < items.length; i++) {
            select(items[i]);
            // Each selection must start the screen at the same index, compared by the class name
            // in the started intent's component.
            assertEquals(screens[i].getName(), Ui.started(activity).getComponent().getClassName());
            assertChecked(R.id.navigation_item_reviews);
            assertSame(activity.reviewsFragment, activity.currentFragment);
        }
    }

    @Test
    public void backClosesTheDrawerThenReturnsHomeThenLeaves() {
        select(R.id.navigation_item_about);
        activity.mDrawerLayout.openDrawer(GravityCompat.START, false);
        // With About shown and the drawer open, the first back press only closes the drawer and
        // leaves aboutFragment in place.
        activity.onBackPressed();
        assertSame(activity.aboutFragment, activity.currentFragment);
        // The closing slide never ends under Robolectric: end it at once.
        activity.mDrawerLayout.closeDrawer(GravityCompat.START, false);
        // With the drawer closed, back from a page other than home returns to home instead of
        // finishing.
        activity.onBackPressed();
        assertSame(activity.homeFragment, activity.currentFragment);
        assertChecked(R.id.navigation_item_home);
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // The saved bundle records the shown page under the key statusCheck.
        assertEquals("home", state.getString("statusCheck"));
        assertFalse(activity.isFinishing());
        // Only back pressed on home finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restoringKeepsTheShownFragment() {
        select(R.id.navigation_item_about);
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // A new activity is built from the saved bundle, so the checks below see what restoring
        // sets up, not the old instance.
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        assertSame(restored.aboutFragment, restored.currentFragment);
        assertEquals("About", restored.getSupportActionBar().getTitle());
        assertTrue(restored.menuNav.findItem(R.id.navigation_item_about).isChecked());
        assertFalse(restored.menuNav.findItem(R.id.navigation_item_home).isChecked());
    }

    @Test
    public void drawerOpenReReadsTheProfile() {
        // The profile is written after the activity has started, so the name can only appear if
        // opening the drawer reads the preferences again.
        activity.getSharedPreferences("profile", 0).edit().putString("mail", "saanvi@kirik.example")
                .putString("name", "Saanvi").commit();
        activity.mDrawerLayout.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saanvi", activity.tv_name.getText().toString());
        // getGlobalVisibleRect returns true only when part of the view is visible on screen, so
        // the name must be both set and shown.
        assertTrue(activity.tv_name.getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void pagesShowTheirDataAndRefreshReloadsTheShownOne() throws Exception {
        select(R.id.navigation_item_reviews);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.reviewsFragment.list;
        // The lambda given to Ui.waitFor becomes true once the reviews list has an adapter.
        Ui.waitFor(() -> list.getAdapter() != null);
        assertEquals("City Times\nA fresh campus film, four stars.", list.getAdapter().getItem(0));
        // A reload is detected by a new adapter object: the old one is kept and compared by
        // identity with !=, not by equals.
        Object before = list.getAdapter();
        shadowOf(activity).clickMenuItem(R.id.refresh_page);
        Ui.waitFor(() -> list.getAdapter() != before);
        assertEquals(2, list.getAdapter().getCount());
    }
}
