/*
 * Registration screen: the user first fetches the device ID with the Get Unique ID button, which
 * asks for phone-state permission if needed, then enters a nickname and password and taps
 * Register. registerUser posts these, with Settings.lokal and Settings.district, through
 * ChatService, which runs the request off the UI thread and calls back onRegister. On success the
 * returned user id and creation time go into the static Settings, DBAdapter.register is called and
 * the screen closes. On failure the error text is shown and the user can try again.
 */
package com.welnonor.incdirectory.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welnonor.incdirectory.R;
import com.welnonor.incdirectory.common.ChatService;
import com.welnonor.incdirectory.common.DBAdapter;
import com.welnonor.incdirectory.common.POST;
import com.welnonor.incdirectory.common.Utility;
import com.welnonor.incdirectory.entities.Lokal;
import com.welnonor.incdirectory.entities.Message;
import com.welnonor.incdirectory.entities.Settings;

import java.util.ArrayList;

public class RegisterActivity extends BaseActivity {
    private ProgressDialog pDialog;
    private Button btnRegister;
    private EditText inputFullName;
    private EditText inputPassword;
    private EditText input_lokal;
    private Button btn_iemi;
    /**
     * Device ID. It stays empty until loadIMEI or the permission callback reads it, and Register
     * refuses to go on while it is empty.
     */
    String IMEI = "";
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores results that
     * carry any other code.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        pDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while a registration request is in flight;
        // hideDialog in onRegister is what closes it.
        pDialog.setCancelable(false);

        inputFullName = findViewById(R.id.name);
        inputPassword = findViewById(R.id.password);
        input_lokal = findViewById(R.id.input_lokal);
        btn_iemi = findViewById(R.id.btn_iemi);
        btnRegister = findViewById(R.id.btnRegister);

        // When a lokal is already known, the lokal field is filled with the lokal and district
        // joined by a single space.
        if (!Utility.IsNullOrEmpty(Settings.lokal)) {
            input_lokal.setText(Settings.lokal + " " + Settings.district);
        }

        // Register Button Click event
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nickname = inputFullName.getText().toString().trim();
                String password = inputPassword.getText().toString().trim();

                // Checks run in order: a missing device ID first, then an empty nickname or
                // password after trimming, so an entry of only spaces counts as empty.
                if (Utility.IsNullOrEmpty(IMEI)) {
                    showMsg("Please click Get Unique ID.");
                } else if (!IMEI.isEmpty() && !nickname.isEmpty() && !password.isEmpty()) {
                    registerUser(nickname, IMEI, password);
                } else {
                    showMsg("Please enter your details!");
                }
            }
        });

        btn_iemi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once IMEI is set, later clicks do nothing and the button keeps showing the ID.
                if (Utility.IsNullOrEmpty(IMEI)) {
                    loadIMEI();
                }
            }
        });
    }

    /**
     * Returns true without inflating any menu items.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Runs the superclass back-press handling; registerUser calls it only after a successful
     * registration.
     */
    private void close() {
        super.onBackPressed();
    }

    /**
     * Posts the registration details (device id, nickname, password, lokal,
     * district) to the chat service.
     */
    private void registerUser(final String nickname, final String imeid, final String password) {
        pDialog.setMessage("Registering ...");
        showDialog();

        ChatService svc = new ChatService(this);
        // Only onRegister does any work; the other callbacks stay empty because this task is
        // executed with a registration request only.
        svc.setOnComplete(new ChatService.IComplete() {
            public void onMessageSent(String errorMessage, String messageId, String createdOn) {
            }

            public void onReadLokal(String errorMessage, ArrayList<Message> messages) {
            }

            public void onOnlineLokals(String errorMessage, ArrayList<Lokal> lokals) {
            }

            public void onLogin(String errorMessage, boolean isOnline) {
            }

            // Called on the UI thread from ChatService.onPostExecute, so it can touch the dialog
            // and views. An empty errorMessage means success.
            public void onRegister(String errorMessage, String userId, String createdOn) {
                hideDialog();
                if (!Utility.IsNullOrEmpty(errorMessage)) {
                    showMsg(errorMessage);
                } else {
                    // Settings is filled in before DBAdapter.register runs.
                    Settings.isOnline = true;
                    Settings.userId = userId;
                    Settings.nickname = nickname;
                    Settings.isLoggedIn = true;
                    Settings.createdon = createdOn;
                    DBAdapter.register();

                    showMsg("You have successfully registered.");
                    close();
                }
            }
        });

        POST param = new POST();
        param.Register(nickname, password, imeid, Settings.lokal, Settings.district);

        // AsyncTask execute: the HTTP post runs in the background and the dialog stays up until
        // onRegister hides it.
        svc.execute(param);
    }

    /**
     * Without permission it only requests it and returns; if the user grants it, the ID is read in
     * onRequestPermissionsResult instead.
     */
    public void loadIMEI() {
        // Check if we have read phone state permission
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // If we don't have permission ask for it.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        } else {
            TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            IMEI = mngr.getDeviceId();
            btn_iemi.setText(IMEI);
        }
    }

    // Callback with the request from calling requestPermissions(...)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            // Exactly one permission was requested, so a grant arrives as a single entry; a
            // cancelled request gives an empty array and falls through to the message.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                IMEI = mngr.getDeviceId();
                btn_iemi.setText(IMEI);
            } else {
                showMsg("Please grant an access for you to be able to register.");
            }
        }
    }

    private void showDialog() {
        // The guards keep show and dismiss from running twice on the same dialog.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
