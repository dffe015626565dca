package com.dorbeto.giri_music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ybq.android.spinkit.SpinKitView;

import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.DateHelper;
import unnamed.JsonFileCache;
import unnamed.ShowcaseView;
import unnamed.ShowcaseViewBuilder;

/**
 * Entry point of the application, responsible for advancing into the main user interface of the app.
 */
public class SplashScreenActivity extends Activity {
    public String placeholderText = "";
    public TextView messageText;
    public TextView versionText;
    public TextView logoTagText;
    public ImageView logoImage;
    public ImageView logoTextImage;
    public RelativeLayout agreementLayout;
    public RelativeLayout loadingLayout;
    public RelativeLayout logoLayout;
    public Boolean finishRequested = false;
    public AppUtils preferenceHelper;
    public TextView loadingText;
    public SpinKitView loaderView;
    public Context appContext;
    public DateHelper dateHelper;
    public FetchSliderTask fetchTask;
    public JsonFileCache cacheManager;

    public ShowcaseView showcaseView;
    public Handler handler = new Handler();


    // Runnable that advances from the splash screen.
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            try{
                // This uses the same agreement check as advanceOrOpenMain. The prompt exists only
                // if showAgreementPrompt ran earlier.
                if (!preferenceHelper.getPrefBoolean(getApplicationContext(), "prefFirstLaunch")) {
                    // If the app hasn't been launched before and no terms and conditions have been
                    // agreed to, show a prompt asking for consent to such.
                    showcaseView.show();
                }
                else {
                    // If everything is cleared, move to the application's main user interface.
                    openMainActivity();
                }
            }
            catch (Exception e){
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                // On any error the splash screen is closed after the message is shown.
                finish();
            }
        }
    };

    /**
     * Method for accepting an agreement.
     *
     * @param view View
     */
    public void agreeTermsAndConditions(View view) {
        // The user has agreed to the terms and conditions.
        preferenceHelper.setPrefBoolean(getApplicationContext(),
                "prefFirstLaunch", true);
        // openMainActivity also cancels any fetch in progress and finishes this activity.
        openMainActivity();
    }

    /**
     * Method for checking the last time the data was grabbed/refreshed. If enough days have passed
     * since the data was last grabbed, the cached files are deleted so that new data is fetched.
     */
    public final void checkDataFreshness() {
        // Only check the cached data while the splash screen is still pending; otherwise skip
        // to the main portion of the app.
        if (AppConstants.splashPending) {
            try {
                // The whole days between the two dates are counted. For example, a fetch on 28 May
                // followed by a launch on 3 June gives 6, which reaches AppConstants.refreshDays.
                final Calendar current = dateHelper.parseDate(dateHelper.getCurrentDate());
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // With no stored fetch date, today's date is used, so nothing is refreshed. A
                // ParseException skips the refresh, but the cache check below still runs.
                final Calendar lastFetch = dateHelper.parseDate(sharedPreferences.getString(AppConstants.ExtraKeys.PREF_LAST_FETCH,
                        dateHelper.getCurrentDate()));
                if (dateHelper.daysBetween(lastFetch, current) >= AppConstants.refreshDays) {
                    Log.d("SplashScreenActivity", "" + lastFetch.getTimeInMillis());
                    // Both cache files are deleted together, so the existence check on
                    // SliderJson.txt that follows decides whether a new fetch starts.
                    if (cacheManager.fileExists("SliderJson.txt"))
                        cacheManager.deleteFile("SliderJson.txt");
                    if (cacheManager.fileExists("TabData.txt"))
                        cacheManager.deleteFile("TabData.txt");
                    loadingText.setText(R.string.toast_library_refresh);
                    preferenceHelper.clearImageCache(appContext);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A cached slider file skips the network entirely. Only a missing file starts
            // FetchSliderTask.
            if (cacheManager.fileExists("SliderJson.txt"))
                advanceOrOpenMain();
            else
                fetchSliderData();
        } else {
            openMainActivity();
        }
    }

    /**
     * Method for canceling an agreement.
     *
     * @param view View
     */
    public void denyTermsAndConditions(View view) {
        // The user has declined the terms and conditions.
        finish();
    }

    /**
     * Method for creating the splash screen.
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("SplashScreenActivity", "ON CREATE");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);

        cacheManager = new JsonFileCache(this);
        dateHelper = new DateHelper();

        // Get the text that shows the app's version name.
        versionText = findViewById(R.id.txt_app_version);

        appContext = this;
        logoImage = findViewById(R.id.app_logo);
        logoTextImage = findViewById(R.id.app_logo_text);
        logoTagText = findViewById(R.id.app_logo_tag);
        logoLayout = findViewById(R.id.relative_logo);
        loaderView = findViewById(R.id.alivSplashScreen);
        loadingLayout = findViewById(R.id.alivLoading);
        loaderView.setVisibility(View.GONE);

        // Get the reference to the message text.
        messageText = findViewById(R.id.txt_message);

        // Allow URLs within the text to be clickable.
        messageText.setMovementMethod(LinkMovementMethod.getInstance());

        String appVersion;
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionText.setText(appVersion);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        preferenceHelper = new AppUtils();
        agreementLayout = findViewById(R.id.layoutAgreement);
        loadingText = findViewById(R.id.txt_loading);

        // This placeholder text can later be replaced by the refresh message in
        // checkDataFreshness.
        loadingText.setText(R.string.txt_initalizing);

        // Animate the logo with a fade-in effect on startup.
        startSplashAnimation();
    }

    /**
     * Method for cleaning up after a process.
     */
    @Override
    public void onDestroy() {
        Log.d("SplashScreenActivity", "ON DESTROY");
        super.onDestroy();

        // Remove the callback on the handler when destroyed.
        handler.removeCallbacks(hideRunnable);
    }

    /**
     * Closes the splash screen when back is pressed.
     */
    @Override
    public void onBackPressed() {
        // Remove the hide callback so the action doesn't happen afterwards.
        handler.removeCallbacks(hideRunnable);
        // A running fetch is cancelled too, so its onPostExecute cannot open the main screen.
        if (fetchTask != null) {
            fetchTask.cancel(true);
        }
        finish();
    }

    public class FetchSliderTask extends AsyncTask<String, String, JSONObject> {
        public boolean cached;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Log.d("onPreExecute", "onPreExecute is call");
            loaderView.setVisibility(View.GONE);
        }

        @Override
        public JSONObject doInBackground(String... params) {
            Log.d("doInBackground", "doInBackground is call");
            // The cache is checked again on the background thread, so a file written after the
            // task started still skips the request.
            cached = cacheManager.fileExists("SliderJson.txt");
            if (cached) {
                return null;
            } else {
                ApiClient client = new ApiClient();
                HashMap<String, String> requestParams = new HashMap<String, String>();
                requestParams.put("tag", "");
                requestParams.put(AppConstants.ExtraKeys.EXTRA_TAG, "1");
                requestParams.put(AppConstants.ExtraKeys.EXTRA_TYPE, "1");
                return client.makeHttpRequest(AppConstants.sliderUrl, requestParams);
            }
        }

        @Override
        public void onPostExecute(JSONObject result) {
            Log.d("OnPost Execute", "post execute is call");
            loaderView.setVisibility(View.GONE);
            try {
                if (result != null) {
                    Log.e("JSON RESPONSE", "\n\n\n" + result.toString() + "\n\n\n");
                    // cached is set in doInBackground, and a cached run returns null. So in
                    // practice a non-null result always comes from a fresh request and is written
                    // to the cache here.
                    if (!cached) {
                        cacheManager.writeJson(result, "SliderJson.txt");
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences
                                (getApplicationContext());
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // The fetch date is stored only after the JSON is written.
                        // checkDataFreshness reads this key on the next launch.
                        editor.putString(AppConstants.ExtraKeys.PREF_LAST_FETCH,
                                dateHelper.getCurrentDate());
                        editor.commit();
                        // By now the user may already have agreed, and then the main screen opens
                        // directly. Otherwise advanceOrOpenMain shows the prompt.
                        if (preferenceHelper.getPrefBoolean(appContext, "prefFirstLaunch"))
                            openMainActivity();
                        else
                            advanceOrOpenMain();
                    }

                } else {
                    // A null result, from a cached file or a request that returned nothing, still
                    // advances past the splash screen.
                    advanceOrOpenMain();
                }
                super.onPostExecute(result);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_cant_fetch_data), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Method for fetching the data to be displayed on the slider, requiring a network connection.
     */
    public final void fetchSliderData() {
        // Only one fetch runs at a time. An earlier task is cancelled before it is replaced.
        if (fetchTask != null)
            fetchTask.cancel(true);
        fetchTask = new FetchSliderTask();
        fetchTask.execute();
    }


    /**
     * Method for opening up the main screen of the application.
     */
    public final void openMainActivity() {
        // We are no longer awaiting the user to advance from splash screen.
        AppConstants.splashPending = false;
        // The running fetch is cancelled so its onPostExecute cannot open MainActivity a second
        // time.
        if (fetchTask != null) {
            fetchTask.cancel(true);
        }
        // Remove the hide callback so the action doesn't happen afterwards.
        handler.removeCallbacks(hideRunnable);

        // Launch extras are forwarded unchanged, so null values are passed through as null.
        String action = getIntent().getStringExtra("action");
        String albumName = getIntent().getStringExtra("albumName");


        // Create the intent for viewing the main screen.
        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
        mainIntent.putExtra(AppConstants.ExtraKeys.EXTRA_FLAG, getIntent().
                getBooleanExtra(AppConstants.ExtraKeys.EXTRA_FLAG, false));
        mainIntent.putExtra("action", action);
        mainIntent.putExtra("albumName", albumName);
        mainIntent.putExtra(AppConstants.ExtraKeys.EXTRA_SOURCE, "SplashScreenActivity");

        startActivity(mainIntent);
        finish();
    }

    /**
     * Method for animating the logo of the application with a fade-in effect.
     */
    public final void startSplashAnimation() {
        Animation splashAnimation = AnimationUtils.loadAnimation(SplashScreenActivity.this, R.anim.slidedown_and_fade_in);
        final Animation textSplashAnimation = AnimationUtils.loadAnimation(SplashScreenActivity.this, R.anim.up_from_bottom);
        final Animation logoSplashAnimation = AnimationUtils.loadAnimation(SplashScreenActivity.this, R.anim.zoom_and_fade_in);
        logoLayout.setVisibility(View.VISIBLE);

        logoImage.startAnimation(logoSplashAnimation);
        logoTextImage.startAnimation(textSplashAnimation);
        logoTagText.startAnimation(textSplashAnimation);

        // Only the logo animation's end drives the app forward. The text animations have no
        // listener.
        logoSplashAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // If the app hasn't been launched before and no terms and conditions have been
                // agreed to, prepare a prompt asking for consent to such.
                if (!preferenceHelper.getPrefBoolean(getApplicationContext(), "prefFirstLaunch"))
                    showAgreementPrompt();

                // Runs after the prompt is prepared, because this path may call
                // showcaseView.show().
                checkDataFreshness();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Method for advancing or opening app
     */
    public final void advanceOrOpenMain() {
        // If the app hasn't been launched before and no terms and conditions have been
        // agreed to, show a prompt asking for consent to such.
        if (AppConstants.splashPending) {
            // The prefFirstLaunch flag becomes true only through agreeTermsAndConditions.
            if (!preferenceHelper.getPrefBoolean(getApplicationContext(), "prefFirstLaunch"))
                showcaseView.show();
            else
                openMainActivity();
        } else
            openMainActivity();
    }

    /**
     * Method for preparing the agreement prompt after first launching the app. It displays terms
     * that are necessary for using this application effectively.
     */
    public void showAgreementPrompt() {
        // Build the prompt around the agreement layout, starting hidden at the bottom.
        showcaseView = new ShowcaseViewBuilder(agreementLayout).withStartState(ShowcaseView.State.HIDDEN).withStartGravity(Gravity.BOTTOM).withLoggingEnabled(false).withListener(new ShowcaseView.Listener.Visibility() {
            @Override
            public void onVisibilityChanged(int visibility) {
                // The prompt has become visible.
                if (visibility == View.VISIBLE) {
                    // This flag records that the prompt was shown, so a later GONE can be told
                    // apart from the initial hidden state.
                    finishRequested = true;
                }

                // Hiding the prompt after it was shown closes the app.
                else if (visibility == View.GONE && finishRequested) {
                    // Hiding the prompt after it has been shown ends the splash screen without
                    // opening the main screen.
                    finish();
                }
            }
        }).build();
    }
}
