/*
 * Robolectric tests of the account flow: sign-in from the drawer header, the vstatus code, posting
 * the app token once, and viewing the profile and signing out, plus SecretMF's hex round trip and
 * JsonData's failure text. The tests set up and check state through the same profile preferences
 * the activities use.
 */
package com.lanralia.kirikparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.iid.InstanceID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * These are the preferences the activities read, so tests can set and check sign-in state
     * directly.
     */
    SharedPreferences profile = RuntimeEnvironment.getApplication().getSharedPreferences("profile", 0);

    @Before
    public void setUp() throws Exception {
        Ui.setUp();
    }

    void signedIn(String mail, String name) {
        // Leaves the password unset.
        profile.edit().putString("mail", mail).putString("name", name).commit();
    }

    /** The 48 px profile image from the server, not the 96 px default. */
    static boolean showsProfileImage(ImageView view) {
        Drawable d = view.getDrawable();
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 48;
    }

    @Test
    public void signInFromTheDrawerHeader() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Before sign-in the drawer header shows the prompt text.
        assertEquals("Sign in to your account", activity.tv_name.getText().toString());
        activity.headerView.performClick();
        LoginActivity login = Ui.open(LoginActivity.class, Ui.started(activity));

        login.email.setText("karna@kirik.example");
        // With the password empty, signIn stops at the toast and sends nothing.
        login.signIn();
        assertEquals("Please enter your email and password", ShadowToast.getTextOfLatestToast());
        login.pass.setText("wrong");
        login.signIn();
        // The server's plain-text refusal reaches the toast unchanged, and the screen stays open.
        Ui.waitFor(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        login.pass.setText("kirik123");
        login.signIn();
        // A reply with a name saves the profile and finishes the login screen.
        Ui.waitFor(login::isFinishing);
        assertEquals("Karna", profile.getString("name", ""));
        assertEquals("karna@kirik.example", profile.getString("mail", ""));
        assertEquals("kirik123", profile.getString("pass", ""));
        // The header is expected to show the new name after a pause and resume.
        controller.pause().resume();
        assertEquals("Karna", activity.tv_name.getText().toString());
        Ui.waitFor(() -> showsProfileImage(activity.iv_profile_img));
    }

    @Test
    public void vstatusGivesTheUnverifiedUsersCodeOrDone() throws Exception {
        signedIn("karna@kirik.example", "Karna");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // v_code is read only after profileLoaded turns true; an unverified user gets the
        // decrypted code, here 48213.
        Ui.waitFor(() -> activity.profileLoaded);
        assertEquals("48213", activity.v_code);

        signedIn("saanvi@kirik.example", "Saanvi");
        controller.pause().resume();
        // Resuming with another stored user is expected to reset profileLoaded before loading
        // again; a verified user gets "done".
        assertFalse(activity.profileLoaded);
        Ui.waitFor(() -> activity.profileLoaded);
        assertEquals("done", activity.v_code);
    }

    @Test
    public void resumePostsTheTokenUntilTheServerTakesIt() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Ui.waitFor(() -> profile.getBoolean("sent_app_token", false));
        String token = InstanceID.getInstance(activity).getToken(activity.getString(R.string.gcm_defaultSenderId), "GCM", null);
        // The last token StubServer received must be this device's instance ID token.
        assertEquals(token, StubServer.tokens.get(StubServer.tokens.size() - 1));

        int posted = StubServer.tokens.size();
        controller.pause().resume();
        Thread.sleep(500);
        // The sleep gives any repeated post time to arrive before the count is compared.
        Ui.waitFor(() -> true);
        assertEquals(posted, StubServer.tokens.size());

        // Feeding the failure reply straight to onPostExecute must store false, which is why the
        // default read here is true.
        activity.new LongOperation().onPostExecute("tokenfailure");
        assertFalse(profile.getBoolean("sent_app_token", true));
    }

    @Test
    public void viewProfileThenSignOut() throws Exception {
        signedIn("saanvi@kirik.example", "Saanvi");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.headerView.performClick();
        Intent intent = Ui.started(activity);
        assertEquals("Saanvi", intent.getStringExtra("name"));
        ViewProfileActivity view = Ui.open(ViewProfileActivity.class, intent);
        // Child 2 is the email, since ViewProfileActivity adds the image, name, email, then the
        // button.
        assertEquals("saanvi@kirik.example", ((TextView) view.content.getChildAt(2)).getText().toString());
        Ui.waitFor(() -> showsProfileImage(view.profileImage));
        // Child 3 is Sign out.
        view.content.getChildAt(3).performClick();
        assertTrue(view.isFinishing());
        // Removed keys read back as the default "".
        assertEquals("", profile.getString("mail", ""));
        assertEquals("", profile.getString("name", ""));
    }

    @Test
    public void secretRoundTripAndHex() throws Exception {
        SecretMF mf = new SecretMF();
        // Bytes 0, 15 and -1 print as 00, 0f and ff.
        assertEquals("000fff", SecretMF.bytesToHex(new byte[]{0, 15, -1}));
        // encrypt gives raw bytes, so they pass through bytesToHex before decrypt.
        assertEquals("48213", new String(mf.decrypt(SecretMF.bytesToHex(mf.encrypt("48213"))), "UTF-8"));
    }

    @Test
    public void failedFetchGivesNull() {
        // A path the server lacks gives a non-200 reply or an error, and both become "null".
        assertEquals("null", new JsonData(RuntimeEnvironment.getApplication()).getData("http://vendor.example/app/missing.json"));
    }
}
