/*
 * Runs a Google Play in-app purchase for the one product id passed in the intent, shows that
 * album's image, and hands the purchase token back to whichever screen opened it. onCreate reads
 * the extras, loads the image and starts BillingHelper setup asynchronously. On success, setup
 * queries the inventory into inventoryListener, which opens the purchase flow and checks whether
 * the product is already owned. The flow reports to purchaseListener and also returns through
 * onActivityResult. billingHelper is set to null in onDestroy, and every callback checks it first.
 * The callingActivity extra decides which activity class the result intent names in
 * finishWithResult, onBackPressed and onCancelButtonClick.
 */
package com.dorbeto.giri_music.purchase;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbeto.giri_music.MyAlbumsActivity;
import com.dorbeto.giri_music.R;
import com.dorbeto.giri_music.musicplayer.MusicPlayerActivity;
import com.dorbeto.giri_music.tab.AllAlbumsActivity;

import java.io.File;

import unnamed.AppConstants;
import unnamed.BaseActivity;
import unnamed.BillingHelper;
import unnamed.BillingPurchase;
import unnamed.BookmarkManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import unnamed.NetworkUtils;

public class PurchaseActivityNew extends BaseActivity {
    private static final String TAG = "PurchaseActivityNew";
    // request code for the purchase flow
    static final int RC_REQUEST = 10001;
    
    // Does the user have premium upgrade?
    public boolean isPremium = false;
    // The helper object
    public BillingHelper billingHelper;
    public BookmarkManager billingUtil;
    
    public Button buyButton,cancelButton;
    public TextView messageText,titleText;
    public LinearLayout progressBarLayout;
    public RelativeLayout purchaseLayout;
    
    /**
     * Filled from the owned purchase found by the inventory query or from the activity result
     * extra, then sent back by finishWithResult; it stays null when neither source supplied one.
     */
    public String purchaseToken;
    /**
     * callingActivity is dereferenced without a null check in onCreate, onBackPressed and
     * onCancelButtonClick, so callers must always pass it; the values compared against are
     * "AllAlbumsActivity", AllAlbumsActivity.sourceTag, "MyAlbumsActivity" and
     * "MusicPlayerActivity".
     */
    public String imageName,callingActivity,albumId;
    public ImageView crownImage;
    
    /**
     * Product id of the premium upgrade, replaced by the one passed in the intent
     */
    public static String premiumSku = "sonic_player_premium";
    /**
     * Holds this activity so the Toasts raised inside the listener lambdas have a Context.
     */
    public Context context;
    /**
     * Only assigned on the branch that loads a local PNG; it stays null when the caller is
     * AllAlbumsActivity.
     */
    public File imageDirectory;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_activity_main);
        
        //Button & TextView instance
        buyButton = findViewById(R.id.button_buy);
        messageText = findViewById(R.id.purchase_activity_message);
        progressBarLayout = findViewById(R.id.progress_bar_layout);
        purchaseLayout = findViewById(R.id.purchase_layout);
        cancelButton = findViewById(R.id.button_cancel);
        titleText = findViewById(R.id.purchase_activity_title);
        crownImage = findViewById(R.id.purchase_crown_image);
        
        billingUtil = new BookmarkManager(this);
        
        //To get the image from all album activity
        imageName = getIntent().getStringExtra(AppConstants.ExtraKeys.IMAGE_NAME);
        
        // premiumSku is static, so each onCreate overwrites the value seen by every instance;
        // getStringExtra yields null when the SKU extra is absent, replacing the default id.
        premiumSku = getIntent().getStringExtra(AppConstants.ExtraKeys.SKU);
        callingActivity = getIntent().getStringExtra(AppConstants.ExtraKeys.CALLING_ACTIVITY);
        albumId = getIntent().getStringExtra(AppConstants.ExtraKeys.ALBUM_ID);
        context = this;
        
        // This test ignores case, unlike the sourceTag tests elsewhere. For album-list callers the
        // albumId string itself is handed to Glide as the image source; other callers get a PNG
        // named after imageName from app-specific external storage.
        if(callingActivity.equalsIgnoreCase("AllAlbumsActivity")){
            Glide.with(this).asBitmap()
                     .load(albumId)
                     .placeholder(R.drawable.ic_empty)
                     .diskCacheStrategy(DiskCacheStrategy.ALL)
                     .skipMemoryCache(true)
                     .into(crownImage);
        }else {
            imageDirectory = getExternalFilesDir(".system data/SO/android/secured/bookimages");
            // For example, imageName "a1" resolves to <imageDirectory>/a1.png.
            File imageFile =
                    new File(imageDirectory.getAbsolutePath() + "/" + imageName + ".png");
            Uri imageUri = Uri.fromFile(imageFile);
            Glide.with(this).asBitmap()
                    .load(imageUri)
                    .placeholder(R.drawable.ic_empty)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .into(crownImage);
        }
        
        // Refuse to run under the sample package name
        String PACKAGE_NAME = "com.example";
        // The test is a prefix match, so any package beginning with "com.example", such as
        // "com.example.app", makes onCreate throw before billing starts.
        if (getPackageName().startsWith(PACKAGE_NAME)) {
            throw new RuntimeException("Please change the sample's package name! See README.");
        }
        
        // Public key of the app from the Google Play developer console
        String base64EncodedPublicKey =
                "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        
        Log.d(TAG, "Creating IAB helper.");
        billingHelper = new BillingHelper(this, base64EncodedPublicKey);
        billingHelper.enableDebugLogging(true);
        
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        // The callback runs later, on setup completion. It switches to the progress bar whatever
        // the outcome, and only a successful setup goes on to the inventory query.
        billingHelper.startSetup(result -> {
            Log.d(TAG, "Setup finished.");
            showProgressBar();
            if (!result.isSuccess()) {
                showError("Problem setting up in-app billing: " + result);
                return;
            }
            
            // Have we been disposed of in the meantime? If so, quit.
            if (billingHelper == null) return;
            
            // IAB is fully set up. Now, let's get an inventory of stuff we own.
            Log.d(TAG, "Setup successful. Querying inventory.");
            // Any exception from starting the query is caught and only reported as a message; the
            // progress bar stays as set above.
            try {
                billingHelper.queryInventoryAsync(inventoryListener);
            } catch (Exception e) {
                showError("Error querying inventory. Another async operation in progress.");
            }
            
        });
    }
    
    /**
     * Verifies the purchase
     *
     * @param purchase Purchase which was made by user
     * @return always true
     */
    public boolean verifyPurchase(BillingPurchase purchase) {
        purchase.verify();
        return true;
    }
    
    /**
     * Listener that's called when we finish querying the items we own
     */
    public BillingHelper.InventoryListener inventoryListener = (result, inventory) -> {
        // The purchase layout is shown and the purchase flow launched before the disposal and
        // failure checks. As a result, launchPurchaseFlow's showProgress(true) runs whatever the
        // query result.
        Log.d(TAG, "Query inventory finished.");
        showPurchaseLayout();
        launchPurchaseFlow();
        
        // Have we been disposed of in the meantime? If so, quit.
        if (billingHelper == null) return;
        
        // Is it a failure?
        if (result.isFailure()) {
            cancelButton.setText("Exit");
            String error = result.toString();
            // The result text is matched by substring: "7:" + "Item Already Owned" is searched as
            // "7:Item Already Owned". Only the 7 case returns a result to the caller. Case 5 shows
            // a Toast and returns without touching the message or the buy button; every other
            // failure falls through to hide the buy button.
            if (error.contains("1003:" + "Purchase signature verification failed")) {
                showError("Purchase verification failed");
            } else if (error.contains("7:" + "Item Already Owned")) {
                showError("You are already in premium mode");
                hideBuyButton();
                BillingPurchase purchase = inventory.getPurchase(premiumSku);
                purchaseToken = purchase.getToken();
                Log.e(TAG, "**** Item Already Owned error");
                finishWithResult();
                return;
            } else if (error.contains("4:" + "Item unavailable")) {
                showError("Product is not available for purchase");
                Toast.makeText(context,"4:Item unavailable",Toast.LENGTH_LONG).show();
            } else if (error.contains("5:" + "Developer Error")) {
                Toast.makeText(context, "5:Developer Error Occurred", Toast.LENGTH_LONG).show();
                return;
            } else {
                String unknown = "Unknown error is occur during purchase please try after some time";
                showError(unknown);
                Toast.makeText(context,unknown,Toast.LENGTH_LONG).show();
            }
            hideBuyButton();
            return;
        }
        
        
        Log.d(TAG, "Query inventory was successful.");
        
        // Do we have the premium upgrade?
        BillingPurchase premiumPurchase = inventory.getPurchase(premiumSku);
        //Get Purchase Token
        if (premiumPurchase != null) {
            purchaseToken = premiumPurchase.getToken();
        }
        // The && short-circuits, so verifyPurchase runs only on a non-null purchase; because it
        // returns true, any purchase found makes the user premium.
        isPremium = premiumPurchase != null && verifyPurchase(premiumPurchase);
        Log.d(TAG, "User is " + (isPremium ? "PREMIUM" : "NOT PREMIUM"));
        
        //refresh ui depending on user status
        refreshUi();
        // finishWithResult finishes the activity, but finish only schedules closing, so the lines
        // below still run.
        if (isPremium) {
            finishWithResult();
        }
        
        showProgress(false);
        Log.d(TAG, "Initial inventory query finished; enabling main UI.");
    };
    
    /**
     * Refreshes the UI
     */
    public void refreshUi() {
        //hide the buy button or show the default message depending on user state
        if (isPremium) {
            hideBuyButton();
        } else {
            showDefaultMessage();
        }
    }
    
    /**
     * Listener that's called when a purchase is finished
     */
    public BillingHelper.PurchaseFinishedListener purchaseListener = (result, purchase) -> {
        // On failure, control falls to the bottom lines, which hide the progress and the buy
        // button and relabel cancel as Exit. A verified purchase of the matching SKU marks premium
        // and returns the result. A verified purchase of any other SKU returns with no UI change.
        Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
        
        // if we were disposed of in the meantime, quit.
        if (billingHelper == null) return;
        
        
        if (result.isFailure()) {
            showError("Error occurred during purchase ");
            Log.d(TAG, "Error purchasing: " + result);
            
        } else if (verifyPurchase(purchase)) {
            Log.d(TAG, "Purchase successful.");
            
            // premiumSku is the receiver's argument here, so a null premiumSku just compares
            // unequal rather than throwing.
            if (purchase.getSku().equals(premiumSku)) {
                // bought the premium upgrade!
                Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
                isPremium = true;
                refreshUi();
                finishWithResult();
                
                showProgress(false);
            }
            return;
        } else {
            showError("Error purchasing. Authenticity verification failed.");
        }
        
        showProgress(false);
        hideBuyButton();
        cancelButton.setText("Exit");
    };
    
    /**
     * Shows the progress UI
     *
     * @param show if true progress UI is shown otherwise it's hidden
     */
    public void showProgress(boolean show) {
        // Looks up the same two views that progressBarLayout and purchaseLayout hold. show=true
        // matches showProgressBar and show=false matches showPurchaseLayout.
        findViewById(R.id.purchase_layout).setVisibility(show ? View.GONE : View.VISIBLE);
        findViewById(R.id.progress_bar_layout).setVisibility(show ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Launches a purchase flow
     */
    public void launchPurchaseFlow() {
        Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");
        showProgress(true);
        
        String payload = "";
        
        try {
            // Purchases start only when NetworkUtils reports a connection. Otherwise the purchase
            // layout returns with the default message text.
            boolean isConnected = NetworkUtils.isNetworkAvailable(this);
            if (isConnected) {
                // The outcome arrives in purchaseListener, and the Play screen's result comes back
                // through onActivityResult with request code RC_REQUEST.
                billingHelper.launchPurchaseFlow(this, premiumSku, RC_REQUEST, purchaseListener, payload);
            } else {
                showError("Internet connection is not available");
                showPurchaseLayout();
                showDefaultMessage();
            }
        } catch (Exception e) {
            showError("Error launching purchase flow. Another async operation in progress.");
            showProgress(false);
        }
        
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Results that arrive after onDestroy cleared the helper are ignored.
        if (billingHelper == null) return;
        
        // A successful purchase screen returns its token in the PURCHASE_TOKEN extra, and
        // finishWithResult turns it into RESULT_OK for the caller.
        if (requestCode == RC_REQUEST && resultCode == RESULT_OK) {
            purchaseToken = data.getStringExtra(AppConstants.ExtraKeys.PURCHASE_TOKEN);
            finishWithResult();
            finish();
        }
        // Any other request or result code also closes the activity. Because finish does not stop
        // this method, the result is still passed to the helper below.
        finish();
        
        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }
    
    @Override
    public void onBackPressed() {
        // Only the two album callers get an explicit RESULT_CANCELED intent, matched
        // case-sensitively here. A MusicPlayerActivity caller receives the default canceled result
        // with no data.
        if (callingActivity.equals(AllAlbumsActivity.sourceTag)) {
            Intent intent = new Intent(getApplicationContext(), AllAlbumsActivity.class);
            intent.putExtra(AppConstants.ExtraKeys.CALLING_ACTIVITY, "PurchaseActivityNew");
            setResult(RESULT_CANCELED, intent);
        }
        
        if (callingActivity.equals("MyAlbumsActivity")) {
            Intent intent = new Intent(getApplicationContext(), MyAlbumsActivity.class);
            intent.putExtra(AppConstants.ExtraKeys.CALLING_ACTIVITY, "PurchaseActivityNew");
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }
    
    /**
     * Mirrors onBackPressed, except the extra key is the literal "callingActivity" rather than
     * AppConstants.ExtraKeys.CALLING_ACTIVITY.
     */
    public void onCancelButtonClick(View v) {
        if (callingActivity.equals(AllAlbumsActivity.sourceTag)) {
            Intent intent = new Intent(getApplicationContext(), AllAlbumsActivity.class);
            intent.putExtra("callingActivity", "PurchaseActivityNew");
            setResult(RESULT_CANCELED, intent);
        }
        if (callingActivity.equals("MyAlbumsActivity")) {
            Intent intent = new Intent(getApplicationContext(), MyAlbumsActivity.class);
            intent.putExtra("callingActivity", "PurchaseActivityNew");
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }
    
    @Override
    public void onDestroy() {
        // Disposing and nulling the helper makes every pending billing callback and
        // onActivityResult return early.
        super.onDestroy();
        
        Log.d(TAG, "Destroying helper.");
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
    }
    
    public void showError(String message) {
        // The message is both logged with a marker prefix and shown in messageText, replacing what
        // was there.
        Log.e(TAG, "**** Purchase Error: " + message);
        messageText.setText(message);
    }
    
    public void showPurchaseLayout() {
        progressBarLayout.setVisibility(View.GONE);
        purchaseLayout.setVisibility(View.VISIBLE);
    }
    
    public void hideBuyButton() {
        buyButton.setVisibility(View.GONE);
    }
    
    public void showProgressBar() {
        progressBarLayout.setVisibility(View.VISIBLE);
        purchaseLayout.setVisibility(View.GONE);
    }
    
    public void showDefaultMessage() {
        messageText.setText(getResources().getString(R.string.purchase_activity_msg));
    }
    
    /**
     * To get back the details of the purchase from here to calling activity
     */
    public void finishWithResult() {
        // Album callers match ignoring case; "myalbumsactivity", for example, still qualifies.
        // They get RESULT_OK with the token and PURCHASED=true.
        if (callingActivity != null && (callingActivity.equalsIgnoreCase(AllAlbumsActivity.sourceTag) ||
                                        callingActivity.equalsIgnoreCase("MyAlbumsActivity"))) {
            Intent intent = null;
            if (callingActivity.equalsIgnoreCase(AllAlbumsActivity.sourceTag)) {
                intent = new Intent(getApplicationContext(), AllAlbumsActivity.class);
            } else if (callingActivity.equalsIgnoreCase("MyAlbumsActivity")) {
                intent = new Intent(getApplicationContext(), MyAlbumsActivity.class);
            }
            intent.putExtra(AppConstants.ExtraKeys.CALLING_ACTIVITY, "PurchaseActivityNew");
            intent.putExtra(AppConstants.ExtraKeys.PURCHASE_TOKEN, purchaseToken);
            intent.putExtra(AppConstants.ExtraKeys.PURCHASED, true);
            setResult(RESULT_OK, intent);
            finish();
        }
        
        // This test is case-sensitive and runs after the album branch. An album caller therefore
        // also reaches the else branch, setting the error text on the finishing activity. A caller
        // matching neither branch gets that text and finishes with no result set.
        if (callingActivity.equals("MusicPlayerActivity")) {
            Intent intent = new Intent(getApplicationContext(), MusicPlayerActivity.class);
            intent.putExtra(AppConstants.ExtraKeys.CALLING_ACTIVITY, "PurchaseActivityNew");
            intent.putExtra(AppConstants.ExtraKeys.PURCHASE_TOKEN, purchaseToken);
            intent.putExtra(AppConstants.ExtraKeys.PURCHASED, true);
            setResult(RESULT_OK, intent);
        } else {
            showError("You are already Purchase the full Version!");
        }
        finish();
    }
}
