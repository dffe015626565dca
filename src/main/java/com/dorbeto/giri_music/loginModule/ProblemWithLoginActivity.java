/*
 * Lets a user who cannot sign in ask the server, by email, for a password reset or for the link to
 * be sent again. Both buttons take the same path: the email field is checked locally, network
 * access is checked, and a PasswordResetTask posts the request kind with the email. When the
 * request is done, a successful reply returns RESULT_OK with the server's message to the caller
 * and closes the screen; any other outcome keeps the screen open and shows a snackbar.
 */
package com.dorbeto.giri_music.loginModule;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorbeto.giri_music.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.BaseActivity;

public class ProblemWithLoginActivity extends BaseActivity implements View.OnClickListener {

    public Context context;
    public Button forgotPasswordButton;
    public TextInputLayout emailLayout;
    public EditText emailInput;
    public Button resendLinkButton;
    public AppUtils helper;
    public String prefilledEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_problemwithlogin);
        emailInput = findViewById(R.id.input_EnterEmail);
        forgotPasswordButton = findViewById(R.id.btn_forgotPassword);
        resendLinkButton = findViewById(R.id.btn_ResendLink);
        emailLayout = findViewById(R.id.textInputLayoutEmail);
        context = this;
        helper = new AppUtils();

        // An email passed in by the launching screen fills the field so the user can send at once;
        // without that extra the field is left as it is.
        prefilledEmail = getIntent().getStringExtra(AppConstants.ApiKeys.emailExtra);
        if (prefilledEmail != null) {
            emailInput.setText(prefilledEmail);
        }

        forgotPasswordButton.setOnClickListener(this);
        resendLinkButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btn_forgotPassword) {
            // Invalid input stops here with nothing sent, leaving the error that validateEmail put
            // under the field.
            if (!validateEmail()) return;

            if (helper.isNetworkConnected(context)) {
                // The first argument selects the request kind and the second is the email;
                // PasswordResetTask reads them as params[0] and params[1].
                new PasswordResetTask().execute(
                        AppConstants.ApiKeys.forgotPasswordType,
                        emailInput.getText().toString()
                );
            } else {
                // Offline, no request is made and an indefinite snackbar in the screen's main
                // layout tells the user.
                helper.showSnackbar(
                        this,
                        getResources().getString(R.string.toast_event_list_no_interNet_connection),
                        getResources().getString(R.string.btn_ok),
                        v -> {},
                        Snackbar.LENGTH_INDEFINITE,
                        R.id.layout_mainProblemsWithLogin
                );
            }

        } else if (id == R.id.btn_ResendLink) {
            if (!validateEmail()) return;

            if (helper.isNetworkConnected(context)) {
                new PasswordResetTask().execute(
                        AppConstants.ApiKeys.resendLinkType,
                        emailInput.getText().toString()
                );
            } else {
                helper.showSnackbar(
                        this,
                        getResources().getString(R.string.toast_event_list_no_interNet_connection),
                        getResources().getString(R.string.btn_ok),
                        v -> {},
                        Snackbar.LENGTH_INDEFINITE,
                        R.id.layout_mainProblemsWithLogin
                );
            }
        }
    }

    public final boolean validateEmail() {
        String emailText = emailInput.getText().toString();

        if (emailText.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
            emailLayout.setError(getResources().getString(R.string.errorCode_Email));
            return false;
        }

        emailLayout.setError(null);
        return true;
    }

    /**
     * The request runs off the main thread, while onPreExecute and onPostExecute run on the main
     * thread and touch this activity's views and dialog.
     */
    public class PasswordResetTask extends AsyncTask<String, String, JSONObject> {
        public String requestType;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The check keeps a second progress dialog from being stacked over one that is already
            // showing.
            if (!helper.isProgressDialogShowing()) {
                AppUtils.createProgressDialog(context, getResources().getString(R.string.alert_authenticate));
                AppUtils.showProgressDialog();
            }
        }

        @Override
        public JSONObject doInBackground(String... params) {
            ApiClient client = new ApiClient();
            requestType = params[0];
            HashMap<String, String> postData = new HashMap<>();
            postData.put(AppConstants.LibraryTypes.requestTypeKey, requestType);
            postData.put(AppConstants.ApiKeys.emailKey, params[1]);
            // This blocks until the server answers, and onPostExecute treats a null result as a
            // failed request.
            return client.makeHttpRequest(AppConstants.apiUrl, postData);
        }

        @Override
        public void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            // The dialog is dismissed before any branch, so it also closes on null or unreadable
            // replies.
            AppUtils.dismissProgressDialog();

            if (jsonObject != null) {
                try {
                    String message = jsonObject.getString(AppConstants.ApiKeys.messageKey);
                    String subStatusStr = jsonObject.getString(AppConstants.ApiKeys.subStatusKey);
                    // Status and sub-status arrive as strings and are parsed to ints. Both must
                    // equal their success codes, so a success status with any other sub-status
                    // still shows the message as a failure.
                    Integer status = Integer.parseInt(jsonObject.getString(AppConstants.ApiKeys.statusKey));
                    Integer subStatus = Integer.parseInt(subStatusStr);

                    if (status.intValue() == AppConstants.ResponseCodes.successStatus &&
                            subStatus.intValue() == AppConstants.ResponseCodes.successSubStatus) {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.putExtra(AppConstants.ExtraKeys.loginMessage, message);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        helper.showSnackbar(
                                ProblemWithLoginActivity.this,
                                message,
                                getResources().getString(R.string.btn_ok),
                                view -> {},
                                Snackbar.LENGTH_INDEFINITE,
                                R.id.layout_mainProblemsWithLogin
                        );
                    }

                } catch (JSONException e) {
                    // A missing key ends here with only a stack trace; the dialog is already gone
                    // and no snackbar appears.
                    e.printStackTrace();
                }
            } else {
                // Null means no usable reply came back, so a generic error replaces the server's
                // message.
                helper.showSnackbar(
                        ProblemWithLoginActivity.this,
                        getResources().getString(R.string.toast_something_went_wrong),
                        getResources().getString(R.string.btn_ok),
                        v -> {},
                        Snackbar.LENGTH_INDEFINITE,
                        R.id.layout_mainProblemsWithLogin
                );
            }
        }
    }
}
