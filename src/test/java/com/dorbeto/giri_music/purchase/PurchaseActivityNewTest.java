/*
 * Drives the purchase screen under Robolectric in two billing states. Left as it is, billing
 * reports no purchase, so the screen shows only its exit path and hands back a cancelled result.
 * When a test swaps in a BillingHelper whose ownedPurchase returns a purchase, querying the
 * inventory finishes the screen with an OK result that carries that purchase. Each test builds the
 * screen through open, which sets it up the way its callers do.
 */
package com.dorbeto.giri_music.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import org.robolectric.RuntimeEnvironment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import unnamed.AppConstants.ExtraKeys;
import unnamed.AppConstants.LibraryTypes;
import unnamed.BillingHelper;
import unnamed.BillingPurchase;

/**
 * The purchase screen with the billing stand-in: unpaid, the flow ends without a purchase and the
 * screen stays usable to leave; set paid by the test, it returns the purchase to its caller.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityNewTest {

    @Test
    public void unpaidPurchaseEndsWithoutBuyingAndCancelReturnsToTheCaller() {
        PurchaseActivityNew p = open("AllAlbumsActivity");

        // After setup with billing unpaid, the purchase layout stays visible with only the exit
        // button and an error message; the buy button is hidden.
        assertEquals(View.VISIBLE, p.purchaseLayout.getVisibility());
        assertEquals(View.VISIBLE, p.cancelButton.getVisibility());
        assertEquals(View.GONE, p.buyButton.getVisibility());
        assertEquals("Exit", p.cancelButton.getText().toString());
        assertEquals("Error occurred during purchase ", p.messageText.getText().toString());

        // Cancel finishes the screen with RESULT_CANCELED and a result intent whose
        // callingActivity extra names this screen.
        p.cancelButton.performClick();
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
        assertEquals("PurchaseActivityNew", shadowOf(p).getResultIntent().getStringExtra("callingActivity"));
    }

    @Test
    public void fromMyAlbumsBackLeavesWithoutAPurchase() {
        // My Albums' screen shows the album's stored picture, from external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The My Albums origin takes a different setup path than the album list, yet back still
        // leaves with a cancelled result.
        PurchaseActivityNew p = open("MyAlbumsActivity");

        p.onBackPressed();
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
    }

    @Test
    public void billingSetPaidByTheTestReturnsThePurchase() {
        PurchaseActivityNew p = open("AllAlbumsActivity");
        String json = "{\"orderId\":\"GPA.1\"}";
        // Overriding ownedPurchase makes every SKU the query checks come back owned, with the
        // given JSON as the purchase.
        p.billingHelper = new BillingHelper(p, "test") {
            @Override
            protected BillingPurchase ownedPurchase(String sku) {
                return new BillingPurchase(sku, json);
            }
        };

        // No looper idling follows, so the listener must finish the screen within this call for
        // the assertions below to hold.
        p.billingHelper.queryInventoryAsync(p.inventoryListener);

        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        Intent result = shadowOf(p).getResultIntent();
        assertTrue(result.getBooleanExtra(ExtraKeys.PURCHASED, false));
        // The token extra carries the purchase's JSON unchanged.
        assertEquals(json, result.getStringExtra(ExtraKeys.PURCHASE_TOKEN));
    }

    /** Opens the screen as the details screen (111) or My Albums starts it. */
    private PurchaseActivityNew open(String caller) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PurchaseActivityNew.class)
                .putExtra(ExtraKeys.ORIGIN, caller)
                .putExtra(ExtraKeys.BOOK_NAME, "Temple Bells" + LibraryTypes.DEMO_SUFFIX)
                .putExtra(ExtraKeys.BOOK_DISPLAY_NAME, "http://localhost:8765/files/albums/Temple Bells/small.png")
                .putExtra(ExtraKeys.PAY_MODE, "album_temple_bells");
        return Robolectric.buildActivity(PurchaseActivityNew.class, i).setup().get();
    }
}
