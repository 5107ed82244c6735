/*
 * Tests of how MainActivity starts. It opens on the home fragment with the app title and an ad
 * shown once loaded, and on the contact fragment when the intent's fragment extra says contact.
 * When it gets no data, the header shows its background instead of the slider.
 */
package com.lanralia.kirikparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Ui.setUp();
    }

    @Test
    public void opensOnHomeAndShowsTheAdOnceLoaded() throws Exception {
        MainActivity activity = Ui.home();
        assertSame(activity.homeFragment, activity.currentFragment);
        assertEquals("Kirik Party", activity.getSupportActionBar().getTitle());
        Ui.waitFor(() -> activity.findViewById(R.id.adView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void contactExtraOpensContact() {
        Intent intent = new Intent().putExtra("fragment", "contact");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertSame(activity.contactFragment, activity.currentFragment);
        assertEquals("Contact", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void withoutTheServerTheHeaderShowsItsBackground() throws Exception {
        // This test relies on http.proxyPort set to 1 to leave the app with no data. The finally
        // block calls StubServer.start() even when an assertion fails.
        System.setProperty("http.proxyPort", "1");
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Ui.waitFor(() -> activity.findViewById(R.id.bgheader) != null
                    && activity.findViewById(R.id.bgheader).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, activity.findViewById(R.id.product_slider).getVisibility());
            // One item is the header alone, with no posts.
            assertEquals(1, HomeFragment.mHomeListRV.getAdapter().getItemCount());
        } finally {
            StubServer.start();
        }
    }
}
