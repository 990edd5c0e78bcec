package com.selneria.jetaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import com.android.billingclient.api.Purchase;
import com.selneria.jetaudio.SFX.JpBGVSettingWnd;
import com.selneria.jetaudio.SFX.JpBongioviDSPSettingWnd;
import com.selneria.jetaudio.testing.FakeMediaStore;
import com.selneria.jetaudio.testing.ServiceHost;
import java.util.Arrays;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import unnamed.AdsUtils;
import unnamed.BillingConnection;

/**
 * The in-app store: the purchase screen (opened as the settings and the player open it) and a sound effect window
 * behind a purchase, against the Google billing stand-in, which sells nothing and owns only what a test puts in
 * BillingConnection.ownedPurchases.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        newProcess();
        FakeMediaStore.install();
        ServiceHost.host(MediaPlaybackService.class);
    }

    @After
    public void nothingOwned() {
        BillingConnection.ownedPurchases.clear();
        newProcess();
    }

    /** AdsUtils keeps the purchase state in statics: a new process starts with nothing loaded. */
    private static void newProcess() {
        AdsUtils.store = null;
        AdsUtils.loaded = false;
        AdsUtils.adPurchased = false;
        AdsUtils.bongioviPurchased = false;
    }

    /** Job: the screen lists the items as not purchased; buying one reaches the store, which refuses; it stays locked. */
    @Test
    public void purchaseEndsUnpurchased() {
        PurchaseActivity screen = open(PurchaseActivity.class);
        assertTrue(screen.adUnlockerButton.isShown() && screen.adUnlockerButton.isEnabled());
        assertTrue(screen.am3dButton.isShown() && screen.am3dButton.isEnabled());
        assertEquals(context.getString(R.string.sfx_short_desc_am3d), screen.am3dSummary.getText().toString());
        assertEquals(screen.STATE_INVENTORY_READY, screen.state);

        screen.adUnlockerButton.performClick();
        idle();
        assertEquals(screen.STATE_PURCHASE_FAILED, screen.state);
        assertEquals(context.getString(R.string.iab_error_purchase) + "\n\n-> " + context.getString(R.string.iab_error_item_unavailable),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(AdsUtils.isAdUnlockerPurchased(context));
        assertFalse(MediaUtils.isPurchasePending());
        assertTrue("the row stays offered", screen.adUnlockerButton.isEnabled());
    }

    /** Job: each row of the screen shows its title and summary. */
    @Test
    public void rowsShowTitleAndSummary() {
        PurchaseActivity screen = open(PurchaseActivity.class);
        for (int row : new int[] {R.id.btnPurchaseAdUnlocker, R.id.btnPurchaseUIUnlocker, R.id.btnPurchaseSoundUnlocker,
                R.id.btnPurchaseWidgetUnlocker, R.id.btnPurchaseAM3D, R.id.btnPurchaseBGV, R.id.btnPurchaseXTAL,
                R.id.btnPurchaseVis1, R.id.btnPurchaseCloud, R.id.btnCheckPrevPurchase}) {
            ViewGroup shown = screen.findViewById(row);
            assertTrue(shown.isShown());
            for (int i = 0; i < 2; i++) {
                assertFalse(((TextView) shown.getChildAt(i)).getText().toString().isEmpty());
            }
        }
        assertEquals(context.getString(R.string.adfree_plugin_title), screen.adUnlockerTitle.getText().toString());
    }

    /** Job: a sound effect sold as a plugin shows its purchase button and asks before buying. */
    @Test
    public void effectWindowAsksForThePurchase() {
        JpBGVSettingWnd window = open(JpBGVSettingWnd.class);
        Button buy = window.findViewById(R.id.btnPurchase);
        assertTrue(buy.isEnabled());
        assertEquals(context.getString(R.string.purchase), buy.getText().toString());

        buy.performClick();
        idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.inapp_msg_purchase_warning_basic), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("the premium bundle is offered first", context.getString(R.string.inapp_msg_premium_ask),
                shadowOf(offer).getMessage().toString());
        assertFalse(AdsUtils.isBgvPurchased());
    }

    /** Job: what the store reports as owned is recorded, kept across a restart, and unlocks the features. */
    @Test
    public void ownedPurchaseUnlocks() {
        BillingConnection.ownedPurchases.addAll(Arrays.asList(
                new Purchase(Collections.singletonList("adunlocker_plugin_v1_basic"), 1, "t1", true),
                new Purchase(Collections.singletonList(AdsUtils.bgvSku), 1, "t2", true)));
        PurchaseActivity screen = open(PurchaseActivity.class);
        String purchased = "(" + context.getString(R.string.purchased) + ")";
        assertEquals(purchased, screen.adUnlockerSummary.getText().toString());
        assertFalse(screen.adUnlockerButton.isEnabled());
        assertEquals(purchased, screen.bgvSummary.getText().toString());
        assertEquals(context.getString(R.string.sfx_short_desc_am3d), screen.am3dSummary.getText().toString());

        // a restart reads the recorded purchases back
        newProcess();
        AdsUtils.loadPurchases(context);
        assertTrue(AdsUtils.isAdUnlockerPurchased(context));
        assertTrue(AdsUtils.isBgvPurchased());
        assertFalse(AdsUtils.isAm3dPurchased());

        JpBGVSettingWnd window = open(JpBGVSettingWnd.class);
        assertEquals(context.getString(R.string.sfx_bgv_name_short) + " " + context.getString(R.string.info_header_title),
                ((Button) window.findViewById(R.id.btnPurchase)).getText().toString());
    }

    /** Job: "check previous purchases" finds none, and clears an unlock the store does not confirm. */
    @Test
    public void restoreFindsNone() {
        PurchaseActivity screen = open(PurchaseActivity.class);
        AdsUtils.setAdUnlockerPurchased(context, true);
        screen.checkPrevButton.performClick();
        idle();
        assertEquals(context.getString(R.string.iab_success_query_inventory) + "\n\n" + context.getString(R.string.purchased) + ":\n",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(AdsUtils.isAdUnlockerPurchased(context));
        assertTrue(screen.checkPrevButton.isEnabled());
        assertEquals(context.getString(R.string.sfx_short_desc_am3d), screen.am3dSummary.getText().toString());
    }

    /** Job: the older Bongiovi DSP screen (opened by nothing) starts the legacy billing, which is unavailable: no purchase. */
    @Test
    public void legacyBongioviScreenCantBuy() {
        JpBongioviDSPSettingWnd screen = open(JpBongioviDSPSettingWnd.class);
        assertEquals(screen.STATE_SETUP_FAILED, screen.state);
        assertFalse(((Button) screen.findViewById(R.id.btnPurchase)).isEnabled());
        assertFalse(screen.isFinishing());
    }

    private <T extends android.app.Activity> T open(Class<T> cls) {
        T activity = Robolectric.buildActivity(cls, new Intent(context, cls)).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
