/*
 * Robolectric tests of the app's other screens, each opened with Ui.open and a built intent.
 * Screens are often chained, with the intent one screen started becoming the intent for the next.
 * rows flattens a ScreenActivity's list adapter into each item's toString, so category, product
 * and order lists compare as plain strings. The tests cover category and search filtering, orders
 * for a signed-in profile, the gallery and image details, the embedded player, the stickers photo
 * and the video lists.
 */
package com.lanralia.kirikparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        Ui.setUp();
    }

    static List<String> rows(ScreenActivity screen) throws Exception {
        // The lambda becomes true once the list has an adapter. Items 0 to getCount() − 1 are then
        // read, and an empty adapter gives an empty list.
        Ui.waitFor(() -> screen.list.getAdapter() != null);
        ListAdapter adapter = screen.list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i).toString());
        }
        return rows;
    }

    @Test
    public void categoryTapOpensItsProducts() throws Exception {
        CategoryActivity categories = Ui.open(CategoryActivity.class, new Intent());
        assertEquals(Arrays.asList("T-shirts", "Posters", "Mugs"), rows(categories));
        // Clicking position 1, Posters, starts the product search for that category, and the
        // intent it started is used to open that screen.
        shadowOf(categories.list).performItemClick(1);
        SearchProductsActivity products = Ui.open(SearchProductsActivity.class, Ui.started(categories));
        assertEquals(Arrays.asList("Poster set - Rs 199"), rows(products));
    }

    @Test
    public void searchFiltersByCategoryAndTypedName() throws Exception {
        SearchProductsActivity all = Ui.open(SearchProductsActivity.class, new Intent().putExtra("cat", "all"));
        assertEquals(4, rows(all).size());
        // The filter ignores case and surrounding spaces: " KIRIK " keeps the two products whose
        // names contain kirik.
        all.filter.setText(" KIRIK ");
        assertEquals(Arrays.asList("Kirik T-shirt - Rs 399", "Kirik mug - Rs 249"), rows(all));
        SearchProductsActivity shirts = Ui.open(SearchProductsActivity.class, new Intent().putExtra("cat", "T-shirts"));
        assertEquals(2, rows(shirts).size());
        // Category and typed filter combine: of the two T-shirts only the one matching kirik
        // stays.
        shirts.filter.setText("kirik");
        assertEquals(Arrays.asList("Kirik T-shirt - Rs 399"), rows(shirts));
    }

    @Test
    public void ordersOfTheSignedInUser() throws Exception {
        OrdersActivity signedOut = Ui.open(OrdersActivity.class, new Intent());
        assertEquals("Sign in to see your orders", signedOut.empty.getText().toString());
        // Mail and pass are written to the profile preferences, and a second OrdersActivity is
        // then opened so it starts with them present.
        RuntimeEnvironment.getApplication().getSharedPreferences("profile", 0).edit()
                .putString("mail", "karna@kirik.example").putString("pass", "kirik123").commit();
        OrdersActivity orders = Ui.open(OrdersActivity.class, new Intent());
        assertEquals(Arrays.asList("Kirik T-shirt x2 - Shipped", "Poster set x1 - Packed"), rows(orders));
    }

    @Test
    public void galleryTapShowsTheImagesFromThatOne() throws Exception {
        GalleryActivity gallery = Ui.open(GalleryActivity.class, new Intent());
        Ui.waitFor(() -> gallery.recyclerView.getChildCount() == 3);
        // Tapping the second image sends position 1 and gallery as its source. The test adds the
        // date extra itself before opening the details screen.
        gallery.recyclerView.getChildAt(1).performClick();
        Intent intent = Ui.started(gallery);
        assertEquals(1, intent.getIntExtra("position", -1));
        assertEquals("gallery", intent.getStringExtra("src"));
        ImagePostDetails details = Ui.open(ImagePostDetails.class, intent.putExtra("date", "01 Jan 2017"));
        // The details content holds four children: the title text first, the date second and an
        // image view last.
        assertEquals("Farewell", ((TextView) details.content.getChildAt(0)).getText().toString());
        assertEquals("01 Jan 2017", ((TextView) details.content.getChildAt(1)).getText().toString());
        assertEquals(4, details.content.getChildCount());
        assertTrue(details.content.getChildAt(3) instanceof SimpleDraweeView);
    }

    @Test
    public void playerLoadsTheEmbedPage() {
        YoutubePlayer player = Ui.open(YoutubePlayer.class, new Intent().putExtra("vid", "KpTrailer01"));
        // The vid extra becomes the last path segment of the embed URL the web view loads.
        assertEquals("https://www.youtube.com/embed/KpTrailer01", shadowOf(player.webView).getLastLoadedUrl());
    }

    @Test
    public void stickersShowThePosterPhoto() throws Exception {
        File poster = new File(Environment.getExternalStorageDirectory(), "Kirik Party Posters/sharephoto.jpg");
        poster.getParentFile().mkdirs();
        // The poster file is placed where the stickers screen reads it before that screen opens,
        // so the screen's first content child is an image view.
        Files.copy(new File("stubs/server/data/content.example/app/poster1.png").toPath(), poster.toPath());
        StickersActivity stickers = Ui.open(StickersActivity.class, new Intent());
        assertTrue(stickers.content.getChildAt(0) instanceof ImageView);
    }

    @Test
    public void videosOfEachTypeAndATapPlaysOne() throws Exception {
        // Type 0 lists two videos. Titles, thumbnail urls and dates are kept as parallel lists
        // read by index, and the first thumbnail url is built from the first video's id.
        VideoGalleryActivity videos = Ui.open(VideoGalleryActivity.class, new Intent().putExtra("type", 0));
        Ui.waitFor(() -> videos.adapter != null);
        assertEquals(Arrays.asList("Official trailer", "Teaser"), videos.list_titles);
        assertEquals("http://img.youtube.com/vi/KpTrailer01/0.jpg", videos.list_imgs.get(0));
        assertEquals("Oct 2016", videos.list_dates.get(0));

        VideoGalleryActivity songs = Ui.open(VideoGalleryActivity.class, new Intent().putExtra("type", 1));
        Ui.waitFor(() -> songs.adapter != null && songs.recyclerView.getChildCount() == 2);
        assertEquals("Belageddu", songs.list_titles.get(0));
        // Tapping the second song starts the player with that song's video id.
        songs.recyclerView.getChildAt(1).performClick();
        Intent play = Ui.started(songs);
        assertEquals(YoutubePlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("KpSongTwo02", play.getStringExtra("vid"));

        VideosAdapter before = songs.adapter;
        shadowOf(songs).clickMenuItem(R.id.refresh_page);
        Ui.waitFor(() -> songs.adapter != before);
        // Refreshing makes a new adapter, yet the titles are still two, so the reload replaced the
        // list instead of appending to it.
        assertEquals(2, songs.list_titles.size());
    }
}
