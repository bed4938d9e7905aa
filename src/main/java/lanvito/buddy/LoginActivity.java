/*
 * Sends a user ID and password to one of two backend login endpoints, or lets the user skip, and
 * remembers the chosen mode in the default shared preferences. onCreate wires up the views and
 * reads the stored mode. It then either jumps straight to the skip screen, or refills the stored
 * credentials and presses the matching login button after a short delay. Each login button checks
 * both fields and starts an AsyncTask that posts the shared params map with FormPoster off the UI
 * thread. Back on the UI thread, the reply "Data Matched" saves preferences and opens the matching
 * mug chooser; any other reply is shown in a toast.
 */
package lanvito.buddy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.net.URLEncoder;
import java.util.HashMap;

import lanvito.buddy.mugs.mugstore.MugchooseAffiliate;
import lanvito.buddy.mugs.mugstore.MugchooseSelfservice;
import lanvito.buddy.mugs.mugstore.MugchooseSkip;
import lanvito.buddy.net.FormPoster;

public class LoginActivity extends AppCompatActivity {
    /**
     * loginAffiliate posts to this endpoint and loginSelfservice to the one below.
     */
    String affiliateUrl = "http://backend.example/app/affiliatelogin.php";
    String selfserviceUrl = "http://backend.example/app/selfservicelogin.php";
    /**
     * response is written by the background task; userId and password hold the latest copies taken
     * by readInputs.
     */
    String response, userId, password;
    /**
     * Form fields shared by both login tasks; each task puts user_id and password, overwriting the
     * previous values, before posting.
     */
    HashMap<String, String> params = new HashMap<>();
    /**
     * Assigned in each task's onPreExecute and dismissed in its onPostExecute.
     */
    ProgressDialog progressDialog;
    TextInputEditText userIdInput, passwordInput;
    Button affiliateButton, selfserviceButton;
    TextView skipButton;
    FormPoster client = new FormPoster();
    TextInputLayout passwordLayout;
    /**
     * When checked, the password field's layout is disabled and a successful login also stores the
     * password.
     */
    CheckBox rememberCheckBox;

    /**
     * Copies the current text of both fields into userId and password; the click listeners call
     * this before validating and passing those copies to the login methods.
     */
    public void readInputs() {
        userId = userIdInput.getText().toString();
        password = passwordInput.getText().toString();
    }


    /**
     * Runs the affiliate login asynchronously; the two arguments arrive in doInBackground as
     * credentials[0] and credentials[1].
     */
    public void loginAffiliate(String userId, String password) {

        class AffiliateLogin extends AsyncTask<String, Void, String> {

            /**
             * Runs on a worker thread: fills params and blocks on the POST, returning the body
             * that onPostExecute receives.
             */
            @Override
            protected final String doInBackground(String... credentials) {
                String user_id = credentials[0];
                String user_password = credentials[1];

                params.put("user_id", user_id);
                params.put("password", user_password);

                response = client.post(params, affiliateUrl);

                return response;
            }

            /**
             * Runs on the UI thread before the background work; the dialog is indeterminate and
             * not cancelable, so the user waits until onPostExecute dismisses it.
             */
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = ProgressDialog.show(LoginActivity.this, "Logging in...", null, true, false);
            }

            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                progressDialog.dismiss();
                // Only a reply equal to "Data Matched", ignoring case, counts as success, so "data
                // matched" also passes.
                if (response.equalsIgnoreCase("Data Matched")) {

                    Intent intent;
                    // With remember checked the password is saved too; both branches record the
                    // user ID and the mode "Affiliate", which onCreate reads on the next launch.
                    if (rememberCheckBox.isChecked()) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                        editor.putString("saveduserid", userIdInput.getText().toString());
                        editor.putString("savedpassword", passwordInput.getText().toString());
                        editor.putString("affliateorselfservorskip", "Affiliate");
                        editor.apply();
                        intent = new Intent(getApplicationContext(), MugchooseAffiliate.class);
                    } else {
                        // Without remember only the user ID and mode are written; savedpassword
                        // keeps whatever value it already had.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                        editor.putString("saveduserid", userIdInput.getText().toString());
                        editor.putString("affliateorselfservorskip", "Affiliate");
                        editor.apply();
                        intent = new Intent(getApplicationContext(), MugchooseAffiliate.class);
                    }

                    startActivity(intent);
                    // Finishing removes the login screen from the back stack, so pressing back in
                    // the chooser does not return here.
                    finish();

                } else {
                    // The raw server reply is shown as the error message.
                    Toast.makeText(LoginActivity.this, response, Toast.LENGTH_LONG).show();
                }
            }
        }

        // execute runs onPreExecute, then doInBackground with these two arguments, then
        // onPostExecute with its result.
        AffiliateLogin al = new AffiliateLogin();
        al.execute(userId, password);

    }

    /**
     * Same flow as loginAffiliate, but posts to selfserviceUrl, stores the mode "Selfservice" and
     * opens MugchooseSelfservice.
     */
    public void loginSelfservice(String userId, String password) {

        class SelfserviceLogin extends AsyncTask<String, Void, String> {

            @Override
            protected final String doInBackground(String... credentials) {
                String userId = credentials[0];
                String password = credentials[1];

                params.put("user_id", userId);
                params.put("password", password);

                response = client.post(params, selfserviceUrl);

                return response;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = ProgressDialog.show(LoginActivity.this, "Logging in...", null, true, false);
            }

            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                progressDialog.dismiss();

                if (response.equalsIgnoreCase("Data Matched")) {

                    Intent intent;
                    // Storing "Selfservice" makes onCreate fill the form and click
                    // selfserviceButton on the next launch.
                    if (rememberCheckBox.isChecked()) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                        editor.putString("saveduserid", userIdInput.getText().toString());
                        editor.putString("savedpassword", passwordInput.getText().toString());
                        editor.putString("affliateorselfservorskip", "Selfservice");
                        editor.apply();
                        intent = new Intent(getApplicationContext(), MugchooseSelfservice.class);
                    } else {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                        editor.putString("saveduserid", userIdInput.getText().toString());
                        editor.putString("affliateorselfservorskip", "Selfservice");
                        editor.apply();
                        intent = new Intent(getApplicationContext(), MugchooseSelfservice.class);
                    }
                    startActivity(intent);
                    finish();

                } else {
                    Toast.makeText(LoginActivity.this, response, Toast.LENGTH_LONG).show();
                }
            }
        }

        SelfserviceLogin sl = new SelfserviceLogin();
        sl.execute(userId, password);

    }


    /**
     * Shows the affiliate program text from resources in a cancelable dialog whose positive button
     * tries to open a chat link.
     */
    public void helpaffiliate(View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setTitle("About Affiliate program");
        builder.setMessage(getString(R.string.affiliateprogram));
        builder.setCancelable(true);

        builder.setPositiveButton(
                "Contact now", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        PackageManager packageManager = getApplicationContext().getPackageManager();
                        Intent i = new Intent(Intent.ACTION_VIEW);

                        try {
                            // The greeting is URL-encoded and appended as the link's text query
                            // parameter.
                            String url = "https://api.whatsapp.com/send?phone=+910000000000&text=" + URLEncoder.encode("Hi", "UTF-8");
                            // Because the intent is tied to this package, resolveActivity returns
                            // null when that app is absent; then nothing starts and the dialog
                            // stays open.
                            i.setPackage("com.whatsapp");
                            i.setData(Uri.parse(url));
                            if (i.resolveActivity(packageManager) != null) {
                                startActivity(i);
                                dialog.cancel();
                            }
                        } catch (Exception e) {
                            // Failures from the encoding or from startActivity are only printed.
                            e.printStackTrace();
                        }
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same dialog and chat link as helpaffiliate, but with the self service text.
     */
    public void helpselfservice(View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setTitle("About Self service");
        builder.setMessage(getString(R.string.selfservice));
        builder.setCancelable(true);

        builder.setPositiveButton(
                "Contact now", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PackageManager packageManager = getApplicationContext().getPackageManager();
                        Intent i = new Intent(Intent.ACTION_VIEW);

                        try {
                            String url = "https://api.whatsapp.com/send?phone=+910000000000&text=" + URLEncoder.encode("Hi", "UTF-8");
                            i.setPackage("com.whatsapp");
                            i.setData(Uri.parse(url));
                            if (i.resolveActivity(packageManager) != null) {
                                startActivity(i);
                                dialog.cancel();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_login);


        passwordLayout = findViewById(R.id.passwordlayout);
        userIdInput = findViewById(R.id.userid);
        passwordInput = findViewById(R.id.password_et);

        skipButton = findViewById(R.id.SKipbtn);
        affiliateButton = findViewById(R.id.logintoaffiliateprogram);
        selfserviceButton = findViewById(R.id.logintoselfservice);

        rememberCheckBox = findViewById(R.id.checkbox);


        // The mode is "" when nothing was saved; that matches none of the branches below and
        // leaves the form empty.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String sharedaffiliateorselfservice = sharedPreferences.getString("affliateorselfservorskip", "");
        if (sharedaffiliateorselfservice.equals("Skipped")) {    // skipped login: go straight to the mug chooser
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            editor.putString("affliateorselfservorskip", "Skipped");
            editor.apply();

            Intent i = new Intent(getApplicationContext(), MugchooseSkip.class);
            startActivity(i);
            finish();
        }

        if (sharedaffiliateorselfservice.equals("Affiliate")) {
            String saveduserid = sharedPreferences.getString("saveduserid", "");
            String savedpassword = sharedPreferences.getString("savedpassword", "");
            // Fields are prefilled only when both a user ID and a password were stored; otherwise
            // the delayed click below still fires, and its validation marks the empty field.
            if (!saveduserid.isEmpty() && !savedpassword.isEmpty()) {
                // setChecked runs here before the checkbox listener is registered further down, so
                // the layout is disabled directly rather than through that listener.
                passwordLayout.setClickable(false);
                passwordLayout.setEnabled(false);
                rememberCheckBox.setChecked(true);
                userIdInput.setText(saveduserid);
                passwordInput.setText(savedpassword);
            }

            // Posted to run 500 ms later on the main thread, after onCreate has attached the
            // button click listeners below; callOnClick made before that would find no listener
            // and do nothing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    affiliateButton.callOnClick();

                }
            }, 500);

        }

        // Disables the password layout while remember is checked and enables it otherwise; it
        // reacts only to changes made after it is registered.
        rememberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (rememberCheckBox.isChecked()) {
                    passwordLayout.setClickable(false);
                    passwordLayout.setEnabled(false);
                } else {
                    passwordLayout.setClickable(true);
                    passwordLayout.setEnabled(true);
                }
            }
        });

        if (sharedaffiliateorselfservice.equals("Selfservice")) {
            String saveduserid = sharedPreferences.getString("saveduserid", "");
            String savedpassword = sharedPreferences.getString("savedpassword", "");
            if (!saveduserid.isEmpty() && !savedpassword.isEmpty()) {
                passwordLayout.setClickable(false);
                passwordLayout.setEnabled(false);
                rememberCheckBox.setChecked(true);
                userIdInput.setText(saveduserid);
                passwordInput.setText(savedpassword);
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    selfserviceButton.callOnClick();

                }
            }, 500);

        }


        // Validation stops at the first empty field: with an empty user ID, only that error shows
        // and the password is not checked.
        affiliateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                readInputs();
                if (userIdInput.getText().toString().equals("")) {
                    userIdInput.setError("Enter User ID");
                } else {
                    if (passwordInput.getText().toString().equals("")) {
                        passwordInput.setError("Enter Password");
                    } else {
                        loginAffiliate(userId, password);
                    }
                }
            }
        });

        selfserviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readInputs();
                if (userIdInput.getText().toString().equals("")) {
                    userIdInput.setError("Enter User ID");
                } else {
                    if (passwordInput.getText().toString().equals("")) {
                        passwordInput.setError("Enter Password");
                    } else {
                        loginSelfservice(userId, password);
                    }
                }
            }
        });

        // Skip writes the user ID "skipped_user" and the mode "Skipped", so the next onCreate goes
        // straight to MugchooseSkip.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                editor.putString("saveduserid", "skipped_user");
                editor.putString("affliateorselfservorskip", "Skipped");
                editor.apply();

                Intent i = new Intent(getApplicationContext(), MugchooseSkip.class);
                startActivity(i);
                finish();

            }
        });

    }
}
