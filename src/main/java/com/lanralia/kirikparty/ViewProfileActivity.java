/*
 * Takes the name and email from intent extras, not from preferences, and lays out the image, name,
 * email and Sign out button in that order in content.
 */
package com.lanralia.kirikparty;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Shows the signed-in user's name, email and profile image; Sign out forgets the account.
 */
public class ViewProfileActivity extends ScreenActivity {

    ImageView profileImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpScreen(R.layout.detail_page, R.id.MyToolbar, "Profile");
        String email = getIntent().getStringExtra("email");
        profileImage = new ImageView(this);
        content.addView(profileImage);
        // The image URL is the email plus .png; the default user icon shows while loading and
        // again if the load fails.
        Picasso.with(this)
                .load("http://studio.example/app/users/profile_img/" + email + ".png")
                .placeholder(R.drawable.ic_user_default)
                .error(R.drawable.ic_user_default)
                .into(profileImage);
        addText(getIntent().getStringExtra("name"));
        addText(email);
        addButton("Sign out", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the three keys LoginActivity writes, committing before the screen
                // closes.
                getSharedPreferences("profile", MODE_PRIVATE).edit().remove("mail").remove("name").remove("pass").commit();
                finish();
            }
        });
    }
}
