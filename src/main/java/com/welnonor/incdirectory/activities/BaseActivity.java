/*
 * Gives every screen that extends it showMsg, which shows text as a short toast on the application
 * context.
 */
package com.welnonor.incdirectory.activities;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends FragmentActivity {

    protected void showMsg(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
