/*
 * Drives GooglePlayAuth's sign-in against a test PlayGames whose static player, serverAuthCode and
 * failing fields choose each outcome. Sign-in runs as tasks that finish on the main looper, so
 * each request idles it. A success fills player id, name and auth code and reports
 * onGooglePlayDidLogin. Any failed step leaves them null and reports onGooglePlayDidFail. Only one
 * request runs at a time, a failure frees the way for the next, and logout clears the stored
 * values.
 */
package com.dradavex.googleplay;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dradavex.gamenative.GameNative;
import com.dradavex.unitygame.MasterPlayerActivity;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayAuthTest {
    @Before
    public void startGame() {
        // Static test state is reset so each test starts with no player and no failing step.
        PlayGames.player = null;
        PlayGames.serverAuthCode = null;
        PlayGames.failing = null;
        // the game activity hands onCreate to GooglePlayAuth as a proxy
        Robolectric.buildActivity(MasterPlayerActivity.class).setup();
        GameNative.calls.clear();
    }

    /** Lets the sign-in's tasks deliver their results on the main thread. */
    private static void finishTasks() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void signIn(boolean silently) {
        GooglePlayAuth.requestAuthCode(silently);
        finishTasks();
    }

    @Test
    public void signInFillsPlayerAndAuthCode() {
        PlayGames.player = new Player("g-1", "Gina");
        PlayGames.serverAuthCode = "code-1";
        // Silent and interactive requests must end in the same stored values and one login
        // callback each.
        for (boolean silently : new boolean[] {true, false}) {
            GameNative.calls.clear();
            signIn(silently);
            assertEquals("g-1", GooglePlayAuth.getPlayerId());
            assertEquals("Gina", GooglePlayAuth.getDisplayName());
            assertEquals("code-1", GooglePlayAuth.getAuthToken());
            assertTrue(GooglePlayAuth.getHasSignedIn());
            assertEquals(asList("onGooglePlayDidLogin()"), GameNative.calls);
        }
    }

    @Test
    public void connectNeedsOnCreate() {
        GooglePlayAuth.connect(false);
        assertTrue(GooglePlayAuth.isConnected());
        // With webclientId cleared, as if onCreate had not run, connect reports
        // onConnectionFailed.
        ReflectionHelpers.setStaticField(GooglePlayAuth.class, "webclientId", null);
        GooglePlayAuth.connect(false);
        assertEquals(asList("onConnected()", "onConnectionFailed()"), GameNative.calls);
    }

    @Test
    public void everyFailedStepReportsFailureAndFreesTheNextRequest() {
        // With no player set, the silent request is not authenticated and fails, giving the first
        // of the five failures.
        signIn(true);   // not authenticated
        PlayGames.player = new Player("g-2", "Hal");
        for (String step : new String[] {"isAuthenticated", "signIn", "getCurrentPlayer", "requestServerSideAccess"}) {
            PlayGames.failing = step;
            // The "signIn" step is run only by an interactive request, so that case passes
            // silently as false; the other steps are tested silently.
            signIn(!step.equals("signIn"));
            assertNull(step, GooglePlayAuth.getPlayerId());
            assertNull(step, GooglePlayAuth.getAuthToken());
        }
        assertEquals(asList("onGooglePlayDidFail()", "onGooglePlayDidFail()", "onGooglePlayDidFail()",
                "onGooglePlayDidFail()", "onGooglePlayDidFail()"), GameNative.calls);

        // After five failures a new request still succeeds, so every failure path must release the
        // in-progress request.
        PlayGames.failing = null;
        signIn(true);
        assertEquals("g-2", GooglePlayAuth.getPlayerId());
    }

    @Test
    public void oneSignInAtATimeThenLogoutClears() {
        PlayGames.player = new Player("g-3", "Ivo");
        PlayGames.serverAuthCode = "code-3";
        GooglePlayAuth.requestAuthCode(true);
        // This second request comes while the first is still pending and produces no second
        // callback.
        GooglePlayAuth.requestAuthCode(false);
        // A logout before the tasks finish neither cancels the pending sign-in nor reports a
        // logout.
        GooglePlayAuth.logout();
        finishTasks();
        assertEquals(asList("onGooglePlayDidLogin()"), GameNative.calls);
        assertEquals("g-3", GooglePlayAuth.getPlayerId());

        GooglePlayAuth.logout();
        assertNull(GooglePlayAuth.getPlayerId());
        assertNull(GooglePlayAuth.getDisplayName());
        assertNull(GooglePlayAuth.getAuthToken());
        assertEquals(asList("onGooglePlayDidLogin()", "onGooglePlayDidLogout()"), GameNative.calls);
    }
}
