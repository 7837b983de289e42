/*
 * Stand-in for the login app's main screen: its Sign out button signs the user out and sends the login
 * app's user_logged_out broadcast to the app.
 */
package com.ralvenex.unitecommonservicesapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.ralvenex.unitecommonservicesapp.CommonServicesApp;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button button = new Button(this);
        button.setText("Sign out");
        button.setOnClickListener(v -> {
            CommonServicesApp.signIn(this, false);
            sendBroadcast(new Intent("com.ralvenex.unitecommonservicesapp.user_logged_out")
                    .setPackage("com.ralvenex.unite.axess"));
            finish();
        });
        setContentView(button);
    }
}
