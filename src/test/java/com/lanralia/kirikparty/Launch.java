/*
 * Prints what the home screen shows after a launch. The test calls StubServer.start(), then builds
 * MainActivity with the launch intent the package manager returns for the app's package. It waits
 * until the home list has more than one child, prints the toolbar title, and walks the fragment
 * container to print each button text and post title in view order.
 */
package com.lanralia.kirikparty;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * The app's start (README): the server stand-in, then MainActivity launched as the launcher
 * launches it, and what the Home screen shows once its data has come.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The first row is the header, so more than one child means at least one post row has been
        // bound.
        Ui.waitFor(() -> HomeFragment.mHomeListRV.getChildCount() > 1);
        System.out.println("Toolbar: " + activity.getSupportActionBar().getTitle());
        print(activity.findViewById(R.id.fragmentContainer));
    }

    /**
     * Depth-first walk: a button or post title is printed and not entered further, and any other
     * view group is searched child by child in order.
     */
    private static void print(View view) {
        if (view instanceof Button) {
            System.out.println("Button: " + ((Button) view).getText());
        } else if (view.getId() == R.id.homeItemTitle) {
            System.out.println("Post: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
