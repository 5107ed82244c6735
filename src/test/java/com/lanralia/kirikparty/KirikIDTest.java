/*
 * Robolectric tests of KirikIDActivity, which opens with an editor dialog whose fields fill a hall
 * ticket on screen. fill types the four fields and presses create. The tests then check the ticket
 * texts, the number format, the range of genRand and the cropping of a picked photo. They also
 * check the save, share and up menu items, which write, share and delete files on external
 * storage.
 */
package com.lanralia.kirikparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class KirikIDTest {

    KirikIDActivity activity;

    @Before
    public void setUp() throws Exception {
        Ui.setUp();
        activity = Robolectric.buildActivity(KirikIDActivity.class).setup().get();
    }

    /**
     * Class and course are fixed, and only name and nickname vary, because the tests compare a
     * blank nickname with a set one.
     */
    void fill(Dialog editor, String name, String nickname) {
        ((EditText) editor.findViewById(R.id.ht_name)).setText(name);
        ((EditText) editor.findViewById(R.id.ht_class)).setText("Final year");
        ((EditText) editor.findViewById(R.id.ht_course)).setText("Engineering");
        ((EditText) editor.findViewById(R.id.ht_nickname)).setText(nickname);
        editor.findViewById(R.id.ht_create).performClick();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pickedPhotoIsCroppedIntoTheEditor() throws Exception {
        Dialog editor = ShadowDialog.getLatestDialog();
        assertTrue(editor.isShowing());
        editor.findViewById(R.id.ht_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 1 is the photo pick. After the picked image returns, the crop dialog's
        // positive button is pressed, and the photo view must hold a 200 by 200 bitmap.
        assertEquals(1, pick.requestCode);
        Ui.pickImage(activity, pick);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Bitmap photo = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.ht_photo)).getDrawable()).getBitmap();
        assertEquals(200, photo.getWidth());
        assertEquals(200, photo.getHeight());
    }

    @Test
    public void createFillsTheTicketAndEditReopensItPrefilled() {
        // A nickname of only spaces counts as none: both badge views stay GONE, and a real
        // nickname given later makes id_b1 visible.
        fill(ShadowDialog.getLatestDialog(), "Karna", "  ");
        assertEquals("Karna", text(R.id.id_name));
        assertEquals("Engineering", text(R.id.id_course));
        // The number is KIRIKPARTY followed by five digits that start with 1 or 2, matching
        // genRand's range of 10000 to 29999, e.g. KIRIKPARTY20417.
        assertTrue(text(R.id.id_number).matches("KIRIKPARTY[12][0-9]{4}"));
        assertEquals(View.GONE, activity.findViewById(R.id.id_b1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.id_b2).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.edit);
        Dialog editor = ShadowDialog.getLatestDialog();
        assertEquals("Karna", ((EditText) editor.findViewById(R.id.ht_name)).getText().toString());
        fill(editor, "Karna", "Kirik");
        assertEquals("Kirik", text(R.id.id_nickname));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_b1).getVisibility());
    }

    @Test
    public void genRandStaysInRange() {
        for (int i = 0; i < 200; i++) {
            // Each of 200 draws must lie between 10000 and 29999 inclusive.
            int n = activity.genRand();
            assertTrue(n >= 10000 && n <= 29999);
        }
    }

    @Test
    public void saveShareAndUp() throws Exception {
        fill(ShadowDialog.getLatestDialog(), "Karna", "Kirik");
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The pictures folder is created first because saving writes into it; list()[0] assumes
        // the new png is the only file there.
        pictures.mkdirs();
        shadowOf(activity).clickMenuItem(R.id.save);
        // The saved name holds eight digits, an underscore and six more digits before .png.
        assertTrue(pictures.list()[0].matches("kirik_hall_ticket_\\d{8}_\\d{6}\\.png"));

        shadowOf(activity).clickMenuItem(R.id.share);
        Intent send = Ui.started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // Android 7 and later let another app read a content URI, not a file URI.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        byte[] png = new byte[4];
        activity.getContentResolver().openInputStream(stream).read(png);
        assertEquals("\u0089PNG", new String(png, "ISO-8859-1"));

        File temp = new File(Environment.getExternalStorageDirectory(), "nuoimage.png");
        File poster = new File(Environment.getExternalStorageDirectory(), "Kirik Party Posters/sharephoto.jpg");
        poster.getParentFile().mkdirs();
        // Both files exist before up is pressed; up must delete them and finish the activity.
        assertTrue(temp.createNewFile() && poster.createNewFile());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertFalse(temp.exists() || poster.exists());
        assertTrue(activity.isFinishing());
    }
}
