/*
 * Tests BBBMediator against the ad SDK classes it drives, reading its reports from the messages
 * sent to the UnityAdManager object. Every test starts the game activity fresh, which starts the
 * ads, and then clears the message list. adManagerMessages both reads and clears that list, so
 * each assertion sees only what happened since the last one. Reports read method
 * network&placement&detail, with an empty network when no network is involved.
 */
package com.dradavex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dradavex.unitygame.MasterPlayerActivity;
import com.fyber.FairBid;
import com.fyber.fairbid.ads.OfferWall;
import com.fyber.fairbid.user.UserInfo;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJStatus;
import com.tapjoy.Tapjoy;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BBBMediatorTest {
    private ActivityController<MasterPlayerActivity> game;

    /** The game starts: its activity's proxy CustomActivity starts the ads. */
    @Before
    public void startGame() {
        // These static switches keep their values between tests, so each test starts from a
        // connect that succeeds and an ad that loads.
        Tapjoy.connectSucceeds = true;
        Tapjoy.contentAvailable = true;
        Tapjoy.requestError = null;
        game = Robolectric.buildActivity(MasterPlayerActivity.class).setup();
        // Drops the start-up messages so each test sees only what it causes.
        UnityPlayer.sentMessages.clear();
    }

    /** The messages UnityAdManager got, as "method network&placement...". */
    static List<String> adManagerMessages() {
        List<String> out = new ArrayList<>();
        for (String[] m : UnityPlayer.sentMessages) {
            // Keeps only UnityAdManager messages, as the method plus its argument; a message with
            // an empty argument ends in a space.
            if (m[0].equals("UnityAdManager")) out.add(m[1] + " " + m[2]);
        }
        UnityPlayer.sentMessages.clear();
        return out;
    }

    /** Unity hears whether the mediation is ready: settings unreadable, or read and networks created. */
    @Test
    public void unityHearsWhetherTheMediationIsReady() {
        // placements is saved here and restored afterwards, so the static state the other tests
        // rely on comes back.
        Object running = ReflectionHelpers.getStaticField(BBBMediator.class, "placements");
        // Text that is not JSON makes readMediation report mediationFailed.
        ReflectionHelpers.callStaticMethod(BBBMediator.class, "readMediation", ClassParameter.from(String.class, "not json"));
        // Cleared so onCreate starts without placements; onCreate then reports mediationSucceeded.
        ReflectionHelpers.setStaticField(BBBMediator.class, "placements", null);
        BBBMediator.onCreate();
        ReflectionHelpers.setStaticField(BBBMediator.class, "placements", running); // the networks the broadcaster knows
        assertEquals(List.of("mediationFailed ", "mediationSucceeded "), adManagerMessages());
    }

    @Test
    public void loadTriesThePlacementsNetworksInOrder() {
        BBBMediator.loadPlacement("interstitial", "");
        // With content available, Tapjoy loads the interstitial.
        assertEquals(List.of("adDidLoad Tapjoy&interstitial"), adManagerMessages());

        Tapjoy.contentAvailable = false;
        BBBMediator.loadPlacement("interstitial", "");
        // With no content the load fails, naming no network and giving the generic load-failure
        // reason.
        assertEquals(List.of("adDidFailLoad &interstitial&NETWORK_LOAD_FAILED"), adManagerMessages());

        Tapjoy.requestError = new TJError(7, "no fill");
        BBBMediator.loadPlacement("interstitial", "");
        // An error from the request is passed on as JSON with its code and message.
        assertEquals(List.of("adDidFailLoad &interstitial&NETWORK_ERROR_CALLBACK {\"errorCode\":7,\"errorMsg\":\"no fill\"}"),
                adManagerMessages());

        BBBMediator.loadPlacement("nowhere", "");
        // A placement the settings don't name fails at once.
        assertEquals(List.of("adDidFailLoad &nowhere&unknown placement"), adManagerMessages());
    }

    @Test
    public void showReportsShowClickAndDismiss() {
        BBBMediator.loadPlacement("interstitial", "");
        BBBMediator.showPlacement("interstitial", "", false, false);
        TJPlacement.shown.click();
        TJPlacement.shown.dismiss();
        // The order is load, will-show, did-show, click, dismiss, and the click report ends in an
        // empty field.
        assertEquals(List.of("adDidLoad Tapjoy&interstitial", "adWillShow Tapjoy&interstitial", "adDidShow Tapjoy&interstitial",
                "adWasClicked Tapjoy&interstitial&", "adDidDismiss Tapjoy&interstitial"), adManagerMessages());

        // the shown ad is used up: without auto-load the next show fails, with it a load comes first
        BBBMediator.showPlacement("interstitial", "", false, false);
        // Showing uses up the loaded ad, so a second show without auto-load fails with not loaded.
        assertEquals(List.of("adDidFailShow &interstitial&not loaded"), adManagerMessages());
        // With the third argument true the show loads first, so the messages start with a fresh
        // adDidLoad.
        BBBMediator.showPlacement("interstitial", "", true, false);
        TJPlacement.shown.dismiss();
        assertEquals(List.of("adDidLoad Tapjoy&interstitial", "adWillShow Tapjoy&interstitial", "adDidShow Tapjoy&interstitial",
                "adDidDismiss Tapjoy&interstitial"), adManagerMessages());

        // auto-load whose waterfall fails fails the show too
        Tapjoy.contentAvailable = false;
        BBBMediator.showPlacement("interstitial", "", true, false);
        // The failed load's reason is reused for the failed show.
        assertEquals(List.of("adDidFailLoad &interstitial&NETWORK_LOAD_FAILED", "adDidFailShow &interstitial&NETWORK_LOAD_FAILED"),
                adManagerMessages());
    }

    @Test
    public void adColonyLoadsWhenAvailableAndReportsItsShow() {
        // The zone is made unavailable before loading, so the load has to wait.
        AdColony.setAvailable(false, AdsData.AdColony.zoneId);
        // AdColony was configured when the game started, before any load.
        assertTrue("configured on create", AdColony.configured);
        BBBMediator.loadPlacement("video", "");
        // Nothing is reported while the zone has no ad; making it available below is what brings
        // adDidLoad.
        assertTrue("waits for availability", adManagerMessages().isEmpty());
        AdColony.setAvailable(true, AdsData.AdColony.zoneId);
        BBBMediator.showPlacement("video", "", false, false);
        // Ending the playing video reports the dismissal.
        AdColonyVideoAd.playing.finish();
        assertEquals(List.of("adDidLoad AdColony&video", "adWillShow AdColony&video", "adDidShow AdColony&video",
                "adDidDismiss AdColony&video"), adManagerMessages());

        BBBMediator.loadPlacement("video", "");
        AdColony.setAvailable(false, AdsData.AdColony.zoneId);
        // The zone becomes unavailable between load and show, so the show fails after adWillShow
        // with an empty reason.
        BBBMediator.showPlacement("video", "", false, false);
        assertEquals(List.of("adDidLoad AdColony&video", "adWillShow AdColony&video", "adDidFailShow AdColony&video&"),
                adManagerMessages());

        game.pause();
        // Pausing the activity pauses AdColony too.
        assertTrue(AdColony.paused);
    }

    @Test
    public void consentUserIdAndAgeReachEveryNetwork() {
        // Consent is checked in Tapjoy's privacy policy and in the GDPR and CCPA values read from
        // FairBid's OfferWall.
        FairBid.start("109613", game.get());
        BBBMediator.giveDataTrackingConsent(true);
        assertEquals(TJStatus.TRUE, Tapjoy.getPrivacyPolicy().userConsent);
        assertTrue(((com.fyber.fairbid.sdk.privacy.OfferWallPrivacyConsent.GDPR) OfferWall.d).getConsentGiven$fairbid_sdk_release());
        assertEquals("1YNN", ((com.fyber.fairbid.sdk.privacy.OfferWallPrivacyConsent.CCPA) OfferWall.c).getPrivacyString$fairbid_sdk_release());

        BBBMediator.giveDataTrackingConsent(false);
        assertFalse(BBBMediator.hasDataConsent);
        assertEquals(TJStatus.FALSE, Tapjoy.getPrivacyPolicy().userConsent);
        // Revoking consent also sets Tapjoy's US privacy string, while FairBid's CCPA string
        // changes from 1YNN to 1YYN.
        assertEquals("1YYY", Tapjoy.getPrivacyPolicy().usPrivacy);
        assertFalse(((com.fyber.fairbid.sdk.privacy.OfferWallPrivacyConsent.GDPR) OfferWall.d).getConsentGiven$fairbid_sdk_release());
        assertEquals("1YYN", ((com.fyber.fairbid.sdk.privacy.OfferWallPrivacyConsent.CCPA) OfferWall.c).getPrivacyString$fairbid_sdk_release());

        BBBMediator.setUserId("player-42");
        assertEquals("player-42", BBBMediator.getUserId());
        assertEquals("player-42", Tapjoy.userId);
        assertEquals("player-42", UserInfo.getUserId());

        // Preset to UNKNOWN so the next assertion shows that an adult age writes nothing.
        Tapjoy.getPrivacyPolicy().belowConsentAge = TJStatus.UNKNOWN;
        BBBMediator.setUserAge(30);
        assertEquals(TJStatus.UNKNOWN, Tapjoy.getPrivacyPolicy().belowConsentAge);
        // Age 9 makes the user a child: child directed, below consent age, and the advertising ID
        // opted out.
        BBBMediator.setUserAge(9);
        assertTrue(BBBMediator.isChildDirected());
        assertEquals(TJStatus.TRUE, Tapjoy.getPrivacyPolicy().belowConsentAge);
        assertTrue(Tapjoy.advertisingIdOptedOut);
    }

    @Test
    public void networkSettingsComeFromAdsData() throws Exception {
        BBBTapjoy tapjoy = new BBBTapjoy();
        // Network settings are looked up by name in the mediator's network string and match
        // AdsData.
        assertEquals(AdsData.Tapjoy.sdkKey, tapjoy.getJSONNetwork("Tapjoy", BBBMediator.getNetworkString()).getString("sdkKey"));
        assertEquals(AdsData.AdColony.zoneId, tapjoy.getJSONNetwork("AdColony", BBBMediator.getNetworkString()).getString("zoneId"));
        // An unknown network gives null.
        assertNull(tapjoy.getJSONNetwork("Nothing", BBBMediator.getNetworkString()));
        assertEquals(1, BBBMediator.mediationID);
    }
}
