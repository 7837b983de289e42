/*
 * Stand-in for the login app's main screen. Signed in, it shows the user's availability with a button
 * for each state the app shows (Available, Busy, Do not disturb), stored in the login app's
 * getAvailabilityStatus row, and Sign out, which signs the user out and sends the login app's
 * user_logged_out broadcast to the app. Signed out, its Sign in signs the user in and sends the app the
 * user_logIn broadcast.
 */
package com.ralvenex.unitecommonservicesapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvenex.unitecommonservicesapp.CommonServicesApp;

public class MainActivity extends Activity {
    private static final String[] STATES = {"Available", "Busy", null, "Do not disturb"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show();
    }

    private void show() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (!CommonServicesApp.isSignedIn()) {
            layout.addView(button("Sign in", () -> {
                CommonServicesApp.signIn(this, true);
                CommonServicesApp.sendLogIn(this);
                show();
            }));
            setContentView(layout);
            return;
        }
        int current = CommonServicesApp.availability();
        TextView status = new TextView(this);
        status.setText("Availability: " + (current >= 0 && current < STATES.length && STATES[current] != null ? STATES[current] : "Offline"));
        layout.addView(status);
        for (int i = 0; i < STATES.length; i++) {
            int state = i;
            if (STATES[i] != null) layout.addView(button(STATES[i], () -> {
                CommonServicesApp.setAvailability(this, state);
                show();
            }));
        }
        layout.addView(button("Sign out", () -> {
            CommonServicesApp.signIn(this, false);
            sendBroadcast(new Intent("com.ralvenex.unitecommonservicesapp.user_logged_out")
                    .setPackage("com.ralvenex.unite.axess"));
            finish();
        }));
        setContentView(layout);
    }

    private Button button(String text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> action.run());
        return button;
    }
}
