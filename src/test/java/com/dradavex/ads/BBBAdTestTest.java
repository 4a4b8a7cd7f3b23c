/*
 * Drives the ad test overlay the way a tester would: it finds the buttons by resource name, clicks
 * them, and checks what each screen does to the mediator, the logger and the log text. One long
 * test walks the screens in order, so later steps rely on state left by earlier ones. The consent
 * flag toggled on the main screen shows again in settings, and the ad loaded on the inspect screen
 * is the one shown. The test ends by deleting the overlay.
 */
package com.dradavex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dradavex.unitygame.MasterPlayerActivity;
import com.fyber.FairBid;
import com.fyber.fairbid.sdk.testsuite.views.TestSuiteActivity;
import com.tapjoy.TJPlacement;
import com.tapjoy.Tapjoy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BBBAdTestTest {
    private Activity activity;

    private View view(String id) {
        // getIdentifier turns the name into the app's id at runtime; findViewById then returns
        // null once the overlay's views are gone, which the delete checks depend on.
        return activity.getWindow().getDecorView().findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private void click(String id) {
        // performClick is true only when a click listener ran, and the id is the failure message
        // so a dead button is named. Idling the main looper runs the UI work the click posted
        // before anything is checked.
        assertTrue(id, view(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    private static String shownTexts(View view) {
        // Button extends TextView, so button labels are collected too; other leaf views add
        // nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(shownTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    private String log() {
        return ((TextView) view("ad_text_log")).getText().toString();
    }

    @Test
    public void overlayScreensDriveMediatorLoggerAndSettings() {
        // Tapjoy's static switches outlive a test, so they are set here: connect succeeds, content
        // is available and requests report no error.
        Tapjoy.connectSucceeds = true;
        Tapjoy.contentAvailable = true;
        Tapjoy.requestError = null;
        activity = Robolectric.buildActivity(MasterPlayerActivity.class).setup().get();
        FairBid.start("123456", activity);
        // Removes any overlay already present, so the test starts with none.
        BBBAdTest.DestroyUI();
        ShadowLooper.idleMainLooper();
        // Set before the overlay opens so the settings screen shows them; age 10 is why CHILD
        // DIRECTED reads true there.
        BBBMediator.setUserId("user-42");
        BBBMediator.setUserAge(10);

        BBBAdTest.createUIOverlay(Arrays.asList(
                new BBBAdTest.TestPlacementInfo("interstitial", new ArrayList<>(Arrays.asList("AdMob", "Tapjoy"))),
                new BBBAdTest.TestPlacementInfo("video", new ArrayList<>(Arrays.asList("UnityAds", "AdColony")))));
        ShadowLooper.idleMainLooper();
        assertTrue(BBBAdTest.isActive());
        for (String id : new String[] {"ad_test_show", "ad_test_logs", "ad_test_settings", "ad_test_fyber", "ad_test_delete"}) {
            // Each main button must exist, be a Button and have a label.
            assertTrue(id, view(id) instanceof Button && ((Button) view(id)).getText().length() > 0);
        }

        // placement list from the given placements; consent toggle flips the flag and the label
        click("ad_test_show");
        ViewGroup grid = (ViewGroup) view("ad_test_placement_grid");
        // There is one grid cell per placement, in the order given, and each cell's first child is
        // the placement's button.
        assertEquals(2, grid.getChildCount());
        assertEquals("interstitial", ((Button) ((ViewGroup) grid.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals("video", ((Button) ((ViewGroup) grid.getChildAt(1)).getChildAt(0)).getText().toString());
        boolean consent = BBBMediator.hasDataConsent;
        click("ad_test_toggle_data_consent");
        assertEquals(!consent, BBBMediator.hasDataConsent);
        // The label offers the opposite of the new state: if consent was false, the click makes it
        // true and the button reads Revoke Consent.
        assertEquals(consent ? "Grant Consent" : "Revoke Consent", ((Button) view("ad_test_toggle_data_consent")).getText().toString());

        // inspect: Load walks the waterfall, Show shows the loaded ad, Show w/o preload fails with nothing loaded
        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("interstitial", ((TextView) view("ad_placement_title")).getText().toString());
        // The inspect screen's log opens with the placement's networks joined by a comma and a
        // space.
        assertTrue(log(), log().startsWith("Networks = AdMob, Tapjoy\n"));
        click("ad_test_load");
        // AdMob fails and Tapjoy loads, so the waterfall tries the networks in list order and
        // stops at the first success.
        assertTrue(log(), log().contains("Requested: Load placement\nAdapter = AdMob\nResponse : Load failed on network = AdMob\n"
                + "Adapter = Tapjoy\nResponse : Load succeeded on network = Tapjoy\n"));
        click("ad_test_show");
        assertTrue(log(), log().contains("Requested: Show placement\nResponse : Show succeed on network = Tapjoy\n"));
        // Closes the ad shown above, and the overlay logs the dismissal with the placement name.
        TJPlacement.shown.dismiss();
        assertTrue(log(), log().contains("Response : Ad dismissed = interstitial\n"));
        click("ad_test_show_nopreload");
        // The show above used up the loaded ad, so this show finds nothing and names no network;
        // the space after preload is part of the expected text.
        assertTrue(log(), log().endsWith("Requested: Show placement w/o preload \nResponse : Show failed on network = \n"));
        click("ad_test_back");
        click("ad_test_hide");

        // log levels set the logger and return to main; only at level 5 does FairBid open its test suite
        click("ad_test_logs");
        ViewGroup levels = (ViewGroup) view("ad_test_log_level_grid");
        // Cell i sets level i + 1: cell 4 gives level 5 here, and cell 2 gives level 3 below.
        assertEquals(5, levels.getChildCount());
        ((ViewGroup) levels.getChildAt(4)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(5, BBBLogger.getLevel());
        click("ad_test_fyber");
        // getNextStartedActivity removes the intent it returns, so the null check after level 3
        // sees only activities started since this point.
        Intent suite = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestSuiteActivity.class.getName(), suite.getComponent().getClassName());
        // Builds the suite screen from that intent and checks its texts for FairBid's version
        // label.
        Activity suiteScreen = Robolectric.buildActivity(TestSuiteActivity.class, suite).setup().get();
        assertTrue(shownTexts(suiteScreen.getWindow().getDecorView()).contains("FairBid SDK 3.59.0"));
        suiteScreen.finish();
        click("ad_test_logs");
        ((ViewGroup) ((ViewGroup) view("ad_test_log_level_grid")).getChildAt(2)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, BBBLogger.getLevel());
        click("ad_test_fyber");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // settings: the mediator's settings, then AdsData's keys masked
        click("ad_test_settings");
        String settings = log();
        // DATA CONSENT shows the value flipped by the toggle above; the Tapjoy and NativeX lines
        // come from AdsData.
        for (String line : new String[] {"USER ID: user-42", "PLATFORM NAME: google", "MEDIATION ID: 1", "DATA CONSENT: " + !consent,
                "CHILD DIRECTED: true", "USER AGE: 10", "CONTENT RATING: ", "DEVICE PARAMS: ",
                "Tapjoy: sdkKey = YOUR-----------_KEY enabled = true", "NativeX:", "appID = 0", "appKey = EM-TY"}) {
            assertTrue(line + " in " + settings, settings.contains(line));
        }
        // The mediator's settings come first and AdsData's networks after them.
        assertTrue(settings.indexOf("Tapjoy:") > settings.indexOf("DEVICE PARAMS: "));
        // The key must appear masked, never in its raw form.
        assertFalse(settings.contains("YOUR_TAPJOY_SDK_KEY"));

        // delete removes the overlay; a later createUIOverlay builds it again
        click("ad_test_delete");
        assertNull(view("ad_test_hide"));
        assertNull(view("ad_test_show"));
        assertFalse(BBBAdTest.isActive());
        // null placements are accepted, and only the main buttons are checked after the rebuild.
        BBBAdTest.createUIOverlay(null);
        ShadowLooper.idleMainLooper();
        assertTrue(BBBAdTest.isActive());
        assertNotNull(view("ad_test_show"));
        // Leaves no overlay behind for later tests in the same run.
        click("ad_test_delete");
    }
}
