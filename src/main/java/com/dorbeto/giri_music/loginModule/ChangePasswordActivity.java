/*
 * Lets the signed-in user change their password. A submit click validates three text fields and
 * checks connectivity, then runs a background task that posts the user id and two of the entered
 * values to the change-password endpoint. The task shows a progress dialog while the request runs,
 * then dismisses it and hands a non-null JSON reply to handleResponse. A success reply ends the
 * activity with RESULT_OK and passes the server message back to the caller as an extra. A failure
 * reply, a null result or no network keeps the user on this screen and shows a snackbar.
 */
package com.dorbeto.giri_music.loginModule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorbeto.giri_music.MainActivity;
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
import unnamed.BookmarkManager;
import unnamed.UserInfo;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    public AppUtils uiHelper;
    public Context context;
    public BookmarkManager userSession;
    public EditText newPasswordInput;
    public EditText confirmPasswordInput;
    public Button btnSubmit;
    public TextInputLayout textInputLayoutnewPassword;
    public TextInputLayout textInputLayoutreenterPasssword;
    public TextInputLayout textInputLayoutPassword;
    public String className = getClass().getName();

    /**
     * Bound to the current-password input. Its text is validated against the first error layout
     * and sent as the second task argument.
     */
    public EditText etChangePassword;
    @Override  
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_changepassword);
        newPasswordInput = findViewById(R.id.inputNewPassword);
        confirmPasswordInput = findViewById(R.id.inputReEnterPassword);
        etChangePassword = findViewById(R.id.inputChangePassword);
        btnSubmit = findViewById(R.id.btn_submit);
        textInputLayoutPassword = findViewById(R.id.textInputLayoutPassword);
        textInputLayoutnewPassword = findViewById(R.id.textInputLayoutnewPassword);
        textInputLayoutreenterPasssword = findViewById(R.id.textInputLayoutreenterPasssword);
        uiHelper = new AppUtils();
        context = this;
        userSession = new BookmarkManager(context);
        // The listener is wired only after uiHelper, context and userSession exist, because
        // onClick uses all three.
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_submit) {
            if (validateInputs()) {
                // Validation runs first, so the no-network snackbar only appears once every field
                // has passed.
                if (uiHelper.isNetworkConnected(context)) {
                    UserInfo user = userSession.getSavedUserInfo();
                    // The arguments are positional and doInBackground reads them in this order:
                    // index 0 is the user id, 1 is the current-password field, and 2 is the
                    // confirm field, which validation has already made equal to the new-password
                    // field.
                    new PasswordChangeTask().execute(user.getUserId(), etChangePassword.getText().toString(), confirmPasswordInput.getText().toString());
                } else {
                    // The snackbar stays until dismissed, and its action listener does nothing.
                    uiHelper.showSnackbar(this,getResources().getString(R.string.toast_event_list_no_interNet_connection),getResources().getString(R.string.btn_ok),new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    },Snackbar.LENGTH_INDEFINITE,R.id.layout_changePasswordMain);
                }
            }
        }
    }
    /**
     * Every field is checked even after an earlier one fails, so all error hints update in one
     * pass, and each check clears its own error when it passes. For example, current "abc12345" (8
     * chars) passes, while new "short" (5 chars) fails even though the confirm value "short"
     * matches. Only the new-password layout then shows an error, and the result is false.
     */
    public final boolean validateInputs() {
        boolean validate = true;
        String currentPassword = etChangePassword.getText().toString();
        String newPassword = newPasswordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        String pattern = "^[:-]+$";
        Pattern patternValid = Pattern.compile(pattern);
        Matcher currentPasswordMatcher = patternValid.matcher(currentPassword);
        // the match result is not used
        currentPasswordMatcher.matches();
        // A length under 8 fails, and an empty string already fails that length test.
        if (currentPassword.isEmpty() || currentPassword.length() < 8) {
            validate = false;
            textInputLayoutPassword.setError(getResources().getString(R.string.errorCode_Password));
        } else {
            validate = true;
            textInputLayoutPassword.setError(null);
        }
        if (newPassword.isEmpty() || newPassword.length() < 8) {
            validate = false;
            textInputLayoutnewPassword.setError(getResources().getString(R.string.errorCode_Password));
        } else {
            textInputLayoutnewPassword.setError(null);
        }

        // An empty new password with an empty confirm passes this match check, but it has already
        // failed the length check above.
        if (!newPassword.equals(confirmPassword)) {
            validate = false;
            textInputLayoutreenterPasssword.setError(getResources().getString(R.string.errorCode_match_password));
        } else {
            textInputLayoutreenterPasssword.setError(null);
        }

        if (validate) {
            return true;
        }

        return false;
    }

    /**
     * Being an inner class lets its callbacks reach the activity's context, resources and
     * handleResponse. onPreExecute and onPostExecute run on the UI thread, and doInBackground runs
     * off it.
     */
    public class PasswordChangeTask extends AsyncTask<String, String, JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog is created and shown through static AppUtils calls, so onPostExecute
            // dismisses it through the same static helper.
            AppUtils.createProgressDialog(context,getResources().getString(R.string.alert_authenticate));
            AppUtils.showProgressDialog();
        }

        @Override
        public JSONObject doInBackground(String... strings) {
            // Each run builds a new ApiClient and a new map. The map carries the three task
            // arguments plus fixed action and request-type entries.
            HashMap<String, String> parameterMap = new HashMap<>();
            ApiClient apiClient = new ApiClient();
            parameterMap.put(AppConstants.LibraryTypes.typeKey, AppConstants.ResponseKeys.actionValue);
            parameterMap.put(AppConstants.ResponseKeys.userIdKey, strings[0]);
            parameterMap.put(AppConstants.ResponseKeys.passwordKey, strings[1]);
            parameterMap.put(AppConstants.ResponseKeys.confirmKey, strings[2]);
            parameterMap.put(AppConstants.ExtraKeys.requestType , "1");
            return apiClient.makeHttpRequest(AppConstants.changePasswordUrl, parameterMap);
        }

        @Override
        public void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            // The dialog is dismissed before either branch, so it is closed whatever the reply.
            AppUtils.dismissProgressDialog();
            // A null result from makeHttpRequest is shown as a generic error instead of being parsed.
            if (jsonObject != null) {
                handleResponse(jsonObject);
            } else {
                uiHelper.showSnackbar(ChangePasswordActivity.this,getResources().getString(R.string.toast_something_went_wrong),getResources().getString(R.string.btn_ok),new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                },Snackbar.LENGTH_INDEFINITE,R.id.layout_changePasswordMain);
            }
        }
    }

    public void handleResponse(JSONObject responseJson) {
        try {
            // All three keys must be present. A missing key throws a JSONException, which is only
            // printed, so the user sees no message.
            String status = responseJson.getString(AppConstants.ResponseKeys.statusKey);
            String respMesg = responseJson.getString(AppConstants.ResponseKeys.messageKey);
            // The code and status arrive as strings and are parsed to integers, and both must
            // equal their success constants.
            Integer respCode = Integer.parseInt(responseJson.getString(AppConstants.ResponseKeys.codeKey));

            Integer statusres = Integer.parseInt(status);
            if (respCode.intValue() == AppConstants.ResponseCodes.successCode && statusres.intValue() == AppConstants.ResponseCodes.successType) {
                Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
                resultIntent.putExtra(AppConstants.ExtraKeys.resultMessage, respMesg);
                // RESULT_OK and the message go back to the activity that started this one for a
                // result.
                setResult(Activity.RESULT_OK, resultIntent);
                finish();

            } else {

                // On failure the server's own message is shown and the activity stays open, so the
                // user can edit the fields and submit again.
                uiHelper.showSnackbar(ChangePasswordActivity.this,respMesg,getResources().getString(R.string.btn_ok),new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                },Snackbar.LENGTH_INDEFINITE,R.id.layout_changePasswordMain);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
