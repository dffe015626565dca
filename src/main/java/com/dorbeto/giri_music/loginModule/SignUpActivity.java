/*
 * Collects a new account's first name, last name, email and password, checks them locally, asks
 * the user to confirm them, and sends the sign-up to the server. The sign-up button is enabled
 * only while the terms checkbox is ticked. A valid tap opens a confirmation dialog, and its
 * Continue button starts SignUpTask when the network is up. The task shows a progress dialog,
 * posts the fields and passes any JSON reply to handleSignUpResponse. On the success status pair
 * that method returns RESULT_OK with the server's message and closes the screen; otherwise it
 * shows the message in a snackbar.
 */
package com.dorbeto.giri_music.loginModule;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dorbeto.giri_music.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.SessionManager;

public class SignUpActivity extends BaseActivity implements View.OnClickListener {

    public String className = getClass().getName();

    public Context context;

    public EditText firstNameInput;
    public EditText lastNameInput;
    public EditText emailInput;
    public EditText passwordInput;
    public EditText confirmPasswordInput;

    public TextInputLayout firstNameLayout;
    public TextInputLayout lastNameLayout;
    public TextInputLayout emailLayout;
    public TextInputLayout passwordLayout;
    public TextInputLayout confirmPasswordLayout;

    public Button signUpButton;
    public SessionManager.Builder validationBuilder;
    public CheckBox agreeCheckBox;
    public TextView loginLink;
    public TextView termsLink;
    public TextView privacyPolicyLink;
    public AppUtils helper;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_sign_in);

        validationBuilder = new SessionManager.Builder();
        firstNameInput = findViewById(R.id.input_Firstname);
        lastNameInput = findViewById(R.id.input_LastName);
        emailInput = findViewById(R.id.input_email);
        passwordInput = findViewById(R.id.input_password);
        confirmPasswordInput = findViewById(R.id.input_confirmpassword);

        firstNameLayout = findViewById(R.id.textInputLayoutFirstName);
        lastNameLayout = findViewById(R.id.textInputLayoutLastName);
        emailLayout = findViewById(R.id.textInputLayoutEmail);
        passwordLayout = findViewById(R.id.textInputLayoutPassword);
        confirmPasswordLayout = findViewById(R.id.textInputLayoutConfirmPassword);

        privacyPolicyLink = findViewById(R.id.textviewPrivacyPolicy);
        // LinkMovementMethod makes the links inside the privacy and terms texts respond to taps.
        privacyPolicyLink.setMovementMethod(LinkMovementMethod.getInstance());

        termsLink = findViewById(R.id.textviewLink);
        termsLink.setMovementMethod(LinkMovementMethod.getInstance());

        context = this;
        helper = new AppUtils();

        signUpButton = findViewById(R.id.btn_signup);
        loginLink = findViewById(R.id.link_login);
        agreeCheckBox = findViewById(R.id.checkBox_Agree_TermsConditions);

        // The checkbox controls the button. Ticking it enables the button in the theme colour, and
        // unticking it disables the button in the warning colour, so no click is delivered while
        // the box is clear.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    signUpButton.setEnabled(true);
                    signUpButton.setBackgroundColor(getResources().getColor(R.color.theme_color_primary));
                } else {
                    signUpButton.setEnabled(false);
                    signUpButton.setBackgroundColor(getResources().getColor(R.color.colorWarningText));
                }
            }
        });

        signUpButton.setOnClickListener(this);
        loginLink.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btn_signup) {
            // The confirmation dialog opens only when every field passed validateInputs.
            if (validateInputs()) {
                // The confirm field is passed as the password. validateInputs has just required it
                // to equal the password field, so both hold the same text.
                showConfirmationDialog(
                        firstNameInput.getText().toString(),
                        lastNameInput.getText().toString(),
                        emailInput.getText().toString(),
                        confirmPasswordInput.getText().toString()
                );
            }
        } else if (id == R.id.link_login) {
            // Finishing without setResult hands the caller RESULT_CANCELED.
            finish();
        }
    }

    public final void showConfirmationDialog(final String firstName, final String lastName,
                                             final String email, final String password) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow();
        // requestWindowFeature must run before setContentView, or the framework throws; here it
        // removes the dialog's title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_user_info);
        // Because the dialog is cancelable, back closes it without sending anything.
        dialog.setCancelable(true);

        TextView titleView = dialog.findViewById(R.id.textViewTitle);
        TextView firstNameView = dialog.findViewById(R.id.textViewFirstName);
        TextView lastNameView = dialog.findViewById(R.id.textViewLastName);
        TextView emailView = dialog.findViewById(R.id.textViewEmail);
        titleView.setText(R.string.txt_confirm_info);

        Button positiveBtn = dialog.findViewById(R.id.btn_positive);
        Button neutralBtn = dialog.findViewById(R.id.btn_nutral);
        Button negativeBtn = dialog.findViewById(R.id.btn_negative);

        // Only Continue and Cancel are used from the shared layout, and the neutral button is
        // hidden.
        neutralBtn.setVisibility(View.GONE);
        positiveBtn.setText(getResources().getString(R.string.btn_continue));
        negativeBtn.setText(getResources().getString(R.string.button_cancel));
        // Each resource label is joined directly to its value, so any separator has to be part of
        // the label string.
        firstNameView.setText(getResources().getString(R.string.txt_name).concat(firstName));
        lastNameView.setText(getResources().getString(R.string.txt_lastName).concat(lastName));
        emailView.setText(getResources().getString(R.string.txt_email).concat(email));

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (helper.isNetworkConnected(context)) {
                    // The arguments are the request kind, email, password, first name and last
                    // name. SignUpTask reads indexes 1 to 4 and takes the request kind from the
                    // constant.
                    new SignUpTask().execute(
                            AppConstants.ApiKeys.signUpType,
                            email, password, firstName, lastName
                    );
                } else {
                    helper.showSnackbar(
                            SignUpActivity.this,
                            getResources().getString(R.string.toast_event_list_no_interNet_connection),
                            getResources().getString(R.string.btn_ok),
                            v -> {},
                            Snackbar.LENGTH_INDEFINITE,
                            R.id.layout_signin_main
                    );
                }
                // The dialog closes whether or not a request was sent, so after the offline
                // snackbar the user must tap sign up again.
                dialog.dismiss();
            }
        });

        neutralBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public final boolean validateInputs() {
        // Every check runs even after a failure, so each field's error is set or cleared in the
        // same pass and all problems show at once.
        boolean isValid = true;

        String firstName = firstNameInput.getText().toString();
        String lastName = lastNameInput.getText().toString();
        String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();

        // Email validation
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailLayout.setError(getResources().getString(R.string.errorCode_Email));
            isValid = false;
        } else {
            emailLayout.setError(null);
        }

        // Password regex and length
        String passwordRegex = "^(?=.*[A-Za-z])(?=.*\\d)(?=.*[$@$!%*#?&])[A-Za-z\\d$@$!%*#?&]{8,}$";
        Pattern passwordPattern = Pattern.compile(passwordRegex);
        Matcher passwordMatcher = passwordPattern.matcher(password);
        passwordMatcher.matches();

        // Names may hold only ASCII letters and spaces, with at least one character: "Mary Ann"
        // matches, but "Ann2" and "Zoë" do not.
        String nameRegex = "^[a-zA-Z ]+$";
        Pattern namePattern = Pattern.compile(nameRegex);
        Matcher firstNameMatcher = namePattern.matcher(firstName);
        Matcher lastNameMatcher = namePattern.matcher(lastName);

        // A password is accepted here when it has at least eight characters, so "abc1234", with
        // seven, is rejected.
        if (password.isEmpty() || password.length() < 8 || password.equalsIgnoreCase(" ")) {
            passwordLayout.setError(getResources().getString(R.string.errorCode_Password));
            isValid = false;
        } else {
            passwordLayout.setError(null);
        }

        // First name validation
        if (firstName.isEmpty()) {
            firstNameLayout.setError(getResources().getString(R.string.errorCode_FirstName));
            isValid = false;
        } else {
            firstNameLayout.setError(null);
        }

        if (!firstNameMatcher.matches()) {
            firstNameLayout.setError(getResources().getString(R.string.errorCodeNumber));
            isValid = false;
        } else {
            firstNameLayout.setError(null);
        }

        // Last name validation
        if (!lastNameMatcher.matches()) {
            lastNameLayout.setError(getResources().getString(R.string.errorCodeNumber));
            isValid = false;
        } else {
            lastNameLayout.setError(null);
        }

        // Runs after the pattern check, so an empty last name shows the empty-name message rather
        // than the pattern message, and a last name that failed the pattern keeps its message.
        if (lastName.isEmpty()) {
            lastNameLayout.setError(getResources().getString(R.string.errorCode_LastName));
            isValid = false;
        } else if (lastNameMatcher.matches()) {
            lastNameLayout.setError(null);
        }

        // Confirm password
        if (!password.equals(confirmPassword)) {
            confirmPasswordLayout.setError(getResources().getString(R.string.errorCode_match_password));
            isValid = false;
        } else {
            confirmPasswordLayout.setError(null);
        }

        return isValid;
    }

    public void handleSignUpResponse(JSONObject jsonObject) {
        try {
            // All three keys are read before the status check, so a reply missing any of them
            // throws JSONException and nothing is shown to the user.
            String subStatusStr = jsonObject.getString(AppConstants.ApiKeys.subStatusKey);
            String message = jsonObject.getString(AppConstants.ApiKeys.messageKey);
            Integer status = Integer.parseInt(jsonObject.getString(AppConstants.ApiKeys.statusKey));
            Integer subStatus = Integer.parseInt(subStatusStr);

            // Both codes must match the success pair. Any other combination shows the server's
            // message and keeps the form open for another try.
            if (status.intValue() == AppConstants.ResponseCodes.successStatus &&
                    subStatus.intValue() == AppConstants.ResponseCodes.successSubStatus) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                // The caller gets the server's message under the login-message key together with
                // RESULT_OK.
                intent.putExtra(AppConstants.ExtraKeys.loginMessage, message);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                helper.showSnackbar(
                        SignUpActivity.this,
                        message,
                        getResources().getString(R.string.btn_ok),
                        v -> {},
                        Snackbar.LENGTH_INDEFINITE,
                        R.id.layout_signin_main
                );
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The sign-up request runs off the main thread, while the pre and post steps run on the main
     * thread and use this activity's views.
     */
    public class SignUpTask extends AsyncTask<String, String, JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // If a progress dialog is already showing, the task reuses it instead of stacking a
            // new one.
            if (!helper.isProgressDialogShowing()) {
                AppUtils.createProgressDialog(context, getResources().getString(R.string.alert_authenticate));
                AppUtils.showProgressDialog();
            }
        }

        @Override
        public JSONObject doInBackground(String... params) {
            ApiClient client = new ApiClient();
            HashMap<String, String> postData = new HashMap<>();
            postData.put(AppConstants.LibraryTypes.requestTypeKey, AppConstants.ApiKeys.signUpType);
            postData.put(AppConstants.ApiKeys.emailKey, params[1]);
            postData.put(AppConstants.ApiKeys.passwordKey, params[2]);
            postData.put(AppConstants.ApiKeys.firstNameKey, params[3]);
            postData.put(AppConstants.ApiKeys.lastNameKey, params[4]);
            postData.put(AppConstants.ExtraKeys.signUpFlag, "1");
            // This blocks until the server answers, and onPostExecute treats a null return as a
            // failed request.
            return client.makeHttpRequest(AppConstants.apiUrl, postData);
        }

        @Override
        public void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            // The dialog is dismissed first, so it closes on every outcome, including a null
            // reply.
            AppUtils.dismissProgressDialog();

            if (jsonObject != null) {
                handleSignUpResponse(jsonObject);
            } else {
                // Null means no usable reply came back, so a generic message replaces the
                // server's.
                helper.showSnackbar(
                        SignUpActivity.this,
                        getResources().getString(R.string.toast_something_went_wrong),
                        getResources().getString(R.string.btn_ok),
                        v -> {},
                        Snackbar.LENGTH_INDEFINITE,
                        R.id.layout_signin_main
                );
            }
        }
    }
}
