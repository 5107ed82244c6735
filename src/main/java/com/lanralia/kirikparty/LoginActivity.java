/*
 * Builds the form in code inside detail_page's content. On Sign in it stores the JSON query in the
 * query field before calling load, so fetch, which runs on the background thread, posts exactly
 * that text. showData then decides by the shape of the reply: an object with "name" saves the
 * profile and closes the screen, and anything else is shown as a toast.
 */
package com.lanralia.kirikparty;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with the sign-in query (qid 1). The server answers a JSON object with the user's name,
 * or a refusal in plain text, which is shown as it is.
 */
public class LoginActivity extends ScreenActivity {

    EditText email, pass;
    String query = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpScreen(R.layout.detail_page, R.id.MyToolbar, "Sign in");
        email = new EditText(this);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        content.addView(email);
        pass = new EditText(this);
        pass.setHint("Password");
        pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        content.addView(pass);
        addButton("Sign in", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    void signIn() {
        // The email is trimmed before the emptiness check but the password is not, so a password
        // of spaces passes and is sent as typed.
        if (email.getText().toString().trim().equals("") || pass.getText().toString().equals("")) {
            Toast.makeText(this, "Please enter your email and password", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("qid", "1");
            jsonobj.put("email", email.getText().toString().trim());
            jsonobj.put("pass", pass.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        query = jsonobj.toString();
        load();
    }

    @Override
    String fetch(JsonData jsonData) {
        return jsonData.sendReceiveRegistrationData(query);
    }

    @Override
    void showData(String result) {
        try {
            String name = new JSONObject(result).getString("name");
            // commit writes synchronously, so the profile is stored before finish returns to the
            // calling screen.
            getSharedPreferences("profile", MODE_PRIVATE).edit()
                    .putString("mail", email.getText().toString().trim())
                    .putString("name", name)
                    .putString("pass", pass.getText().toString())
                    .commit();
            finish();
        } catch (JSONException e) {
            Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        }
    }
}
