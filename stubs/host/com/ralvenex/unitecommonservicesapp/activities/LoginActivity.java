/*
 * Stand-in for the login app's sign-in screen: signing in writes the session of stubs/data/csa.json's
 * "login" block into the login app's rows and returns RESULT_OK to the app that asked.
 */
package com.ralvenex.unitecommonservicesapp.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.ralvenex.unitecommonservicesapp.CommonServicesApp;

public class LoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button button = new Button(this);
        button.setText("Sign in");
        button.setOnClickListener(v -> {
            CommonServicesApp.signIn(this, true);
            setResult(RESULT_OK);
            finish();
        });
        setContentView(button);
    }
}
