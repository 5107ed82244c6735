/*
 * Robolectric tests of MainActivity's home page. They cover the post feed in HomeFragment's static
 * RecyclerView and the slide header above it, the share and refresh actions, and the buttons that
 * open links, other screens or other fragments. They also cover the poster flow, which runs
 * through a dialog and an activity result. Rows are reached by scrolling the list to a layout
 * position and idling the main looper, and started intents are read back and checked one extra at
 * a time. mHomeListRV is static, so each test reads it only after setUp has built the activity.
 */
package com.lanralia.kirikparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Ui.setUp();
        activity = Ui.home();
    }

    View row(int layoutPosition) {
        // A RecyclerView binds view holders only for positions it has laid out, so the list is
        // scrolled first. findViewHolderForLayoutPosition returns null for an unbound position,
        // which would make .itemView throw.
        HomeFragment.mHomeListRV.scrollToPosition(layoutPosition);
        shadowOf(Looper.getMainLooper()).idle();
        return HomeFragment.mHomeListRV.findViewHolderForLayoutPosition(layoutPosition).itemView;
    }

    String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void feedShowsPostsBelowTheHeader() {
        // The header with the product slider is visible, and posts are read from layout position 1
        // onward.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.product_slider).getVisibility());
        View textPost = row(1), multiImagePost = row(3);
        assertEquals("Shooting wraps up", text(textPost, R.id.homeItemTitle));
        assertEquals("12 Dec 2016", text(textPost, R.id.homeItemDate));
        // A text post hides its image frame. Row 2, a single-image post, shows the frame but hides
        // the more-images tag. Row 3 has three images and shows +2, the count beyond the first: 3
        // − 1 = 2.
        assertEquals(View.GONE, textPost.findViewById(R.id.image_frame).getVisibility());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.image_frame).getVisibility());
        assertEquals(View.GONE, row(2).findViewById(R.id.more_img_tag).getVisibility());
        assertEquals("+2", text(multiImagePost, R.id.more_number));
    }

    @Test
    public void reboundHeaderKeepsOneSetOfSlides() throws Exception {
        ViewPagerEx slides = (ViewPagerEx) activity.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        // The slider's adapter wraps its slides, and getRealCount gives the unwrapped count; two
        // slides must be present before the header is rebound.
        Ui.waitFor(() -> ((InfinitePagerAdapter) slides.getAdapter()).getRealCount() == 2);
        // notifyDataSetChanged rebinds every row, the header included, which is expected to fetch
        // its slides again.
        HomeFragment.mHomeListRV.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        // AsyncTask runs its tasks one at a time, so this one ends after the rebound header's fetch.
        AtomicBoolean fetched = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> fetched.set(true));
        // Once this marker task has run, the header's fetch queued earlier on the same serial
        // executor has ended. The count must still be two, so the rebind added no second set of
        // slides.
        Ui.waitFor(fetched::get);
        assertEquals(2, ((InfinitePagerAdapter) slides.getAdapter()).getRealCount());
    }

    @Test
    public void urlListsOfSingleAndMultiImagePosts() {
        PostsAdapter adapter = (PostsAdapter) HomeFragment.mHomeListRV.getAdapter();
        // getUrlList counts posts without the header: 1 is the single-image post at layout
        // position 2, and 2 is the three-image post at position 3.
        assertEquals(Arrays.asList("http://content.example/app/poster1.png"), adapter.getUrlList(1));
        assertEquals(Arrays.asList("http://content.example/app/sets1.png", "http://content.example/app/sets2.png",
                "http://content.example/app/sets3.png"), adapter.getUrlList(2));
    }

    @Test
    public void tappingAnImagePostOpensItsDetails() throws Exception {
        // Tapping the three-image post as a whole opens its details at the first image, hence
        // position 0 and the first url as image.
        row(3).performClick();
        Intent intent = Ui.started(activity);
        assertEquals(ImagePostDetails.class.getName(), intent.getComponent().getClassName());
        assertEquals("On the sets", intent.getCharSequenceExtra("title_text").toString());
        assertEquals("http://content.example/app/sets1.png", intent.getStringExtra("image"));
        assertEquals(3, intent.getStringArrayListExtra("imagelist").size());
        assertEquals(0, intent.getIntExtra("position", -1));
        assertEquals("posts", intent.getStringExtra("src"));

        row(1).performClick();
        // The always-true lambda gives Ui.waitFor nothing to wait on. The check that follows is
        // that tapping a text post started no activity.
        Ui.waitFor(() -> true);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sharingATextPostSharesItsText() throws Exception {
        ((PostsAdapter) HomeFragment.mHomeListRV.getAdapter()).shareCurrentPost(1);
        // The started intent wraps the send intent in EXTRA_INTENT, so the share's type and text
        // are read from the inner intent.
        Intent share = Ui.started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Shooting wraps up\n\nThe last day"));
    }

    @Test
    public void sharingAnImagePostSharesTheCachedImage() throws Exception {
        byte[] image = Files.readAllBytes(new File("stubs/server/data/content.example/app/poster1.png").toPath());
        // The image bytes are inserted into the main disk cache under the key the pipeline derives
        // for the post's URL. Position 2 is the single-image post with that URL.
        ImagePipelineFactory.getInstance().getMainDiskStorageCache().insert(DefaultCacheKeyFactory.getInstance()
                .getEncodedCacheKey(ImageRequest.fromUri("http://content.example/app/poster1.png"), null), os -> os.write(image));
        ((PostsAdapter) HomeFragment.mHomeListRV.getAdapter()).shareCurrentPost(2);
        Intent share = Ui.started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        // The shared stream must be a content URI that reads back exactly the bytes put in the
        // cache.
        assertTrue(Arrays.equals(image, activity.getContentResolver().openInputStream(shared).readAllBytes()));
    }

    @Test
    public void refreshReloadsTheShownFragment() throws Exception {
        Object before = HomeFragment.mHomeListRV.getAdapter();
        shadowOf(activity).clickMenuItem(R.id.refresh_page);
        // The lambda compares adapters by identity, so only a newly set adapter ends the wait.
        Ui.waitFor(() -> HomeFragment.mHomeListRV.getAdapter() != before);
    }

    @Test
    public void searchOpensAllProducts() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.search_products);
        Intent intent = Ui.started(activity);
        assertEquals(SearchProductsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("all", intent.getStringExtra("cat"));
    }

    /**
     * Clicks a view on the home screen and returns what Ui.started gives for the activity.
     */
    Intent click(int buttonId) throws Exception {
        activity.findViewById(buttonId).performClick();
        return Ui.started(activity);
    }

    @Test
    public void linkButtonsOpenTheirPages() throws Exception {
        Intent tab = click(R.id.fb_pic);
        assertEquals("http://apps.example/kirikparty/kp100days", tab.getDataString());
        // The session extra is the one a custom tabs intent carries, so the first link opens as a
        // custom tab; for the other two buttons only the URL or the action is checked.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
        assertEquals("http://studio.example/kirikpartytickets", click(R.id.tickets).getDataString());
        assertEquals(Intent.ACTION_VIEW, click(R.id.merch).getAction());
    }

    @Test
    public void screenButtonsOpenTheirScreens() throws Exception {
        assertEquals(KirikIDActivity.class.getName(), click(R.id.kirik_id).getComponent().getClassName());
        // Both video buttons start the video gallery, and the type extra picks the list: 0 for the
        // videos button, 1 for the songs button.
        assertEquals(0, click(R.id.videos).getIntExtra("type", -1));
        Intent songs = click(R.id.videos2);
        assertEquals(VideoGalleryActivity.class.getName(), songs.getComponent().getClassName());
        assertEquals(1, songs.getIntExtra("type", -1));
        assertEquals(GalleryActivity.class.getName(), click(R.id.navigation_item_gallery).getComponent().getClassName());
    }

    @Test
    public void fragmentButtonsSwapFragments() {
        activity.findViewById(R.id.reviews).performClick();
        assertSame(activity.reviewsFragment, activity.currentFragment);
        // A bare View given the home id is passed straight to menuClick, so no home button needs
        // to be on screen.
        View home = new View(activity);
        home.setId(R.id.home);
        activity.menuClick(home);
        assertSame(activity.homeFragment, activity.currentFragment);
        // Pending main-looper work runs before the about button is looked up in the home layout.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.about).performClick();
        assertSame(activity.aboutFragment, activity.currentFragment);
    }

    @Test
    public void posterFromTheGalleryIsSavedThenShown() throws Exception {
        activity.findViewById(R.id.kirik_poster).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.selectFromGallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // 98 is the request code of the gallery pick; the camera below uses 99.
        assertEquals(98, pick.requestCode);
        Ui.pickImage(activity, pick);
        // The picked image is written to sharephoto.jpg in the Kirik Party Posters folder on
        // external storage, and the stickers screen starts afterwards.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Kirik Party Posters/sharephoto.jpg").length() > 0);
        assertEquals(StickersActivity.class.getName(), Ui.started(activity).getComponent().getClassName());
    }

    @Test
    public void posterFromTheCameraIsShown() throws Exception {
        activity.findViewById(R.id.kirik_poster).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.takePhoto).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(99, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is given a content URI for its output, not a file URI.
        assertEquals("content", ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // The camera result arrives with null data, so the stickers screen must start without a
        // returned intent.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(StickersActivity.class.getName(), Ui.started(activity).getComponent().getClassName());
    }
}
