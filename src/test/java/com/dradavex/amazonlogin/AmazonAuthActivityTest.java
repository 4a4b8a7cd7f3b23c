/*
 * Drives AmazonAuthActivity's static authorize, getToken and logout against a test
 * AuthorizationManager. Its static user, accessToken and failing fields choose each outcome, and
 * the test reads the callbacks recorded in GameNative.calls. authorize reports nothing until the
 * game activity resumes, as it does when the sign-in screen closes. getToken and logout report at
 * once. A getToken that finds no token reports OnTokenAuthFailed, then finishes sign-in as
 * authorize would on the next resume.
 */
package com.dradavex.amazonlogin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.User;
import com.dradavex.gamenative.GameNative;
import com.dradavex.unitygame.MasterPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AmazonAuthActivityTest {
    private ActivityController<MasterPlayerActivity> game;

    @Before
    public void startGame() {
        // These fields are static and shared by every test, so each test starts with no user, no
        // token and no failing step.
        AuthorizationManager.user = null;
        AuthorizationManager.accessToken = null;
        AuthorizationManager.failing = null;
        // the game activity hands onCreate and onResume to AmazonAuthActivity as a proxy
        game = Robolectric.buildActivity(MasterPlayerActivity.class).setup();
        // Cleared after setup so that callbacks made while the game starts are not counted.
        GameNative.calls.clear();
    }

    /** The sign-in screen closes and the game activity resumes. */
    private void returnToGame() {
        // The resume reaches AmazonAuthActivity through the game activity's onResume proxy, and
        // pending authorize results are delivered there.
        game.pause().resume();
    }

    @Test
    public void authorizeHandsProfileAndTokenToTheGame() {
        AuthorizationManager.user = new User("amzn1.account.A", "Ann");
        AuthorizationManager.accessToken = "Atza|t1";
        AmazonAuthActivity.authorize();
        assertTrue(GameNative.calls.isEmpty());
        returnToGame();
        assertEquals(asList("SetProfileData(amzn1.account.A, Ann)", "SetAuthToken(Atza|t1)", "OnSuccess()"), GameNative.calls);
    }

    @Test
    public void authorizeCancelledOrFailed() {
        // With no user and no token, the result after resume is a cancel.
        AmazonAuthActivity.authorize();
        returnToGame();
        // failing names the AuthorizationManager step that should fail; here authorize itself
        // fails, giving OnError.
        AuthorizationManager.failing = "authorize";
        AmazonAuthActivity.authorize();
        returnToGame();
        assertEquals(asList("OnCancel()", "OnError()"), GameNative.calls);
    }

    @Test
    public void getTokenFetchesTheProfileOrFails() {
        AuthorizationManager.user = new User("amzn1.account.B", "Bo");
        AuthorizationManager.accessToken = "Atza|t2";
        AmazonAuthActivity.getToken();
        assertEquals(asList("SetProfileData(amzn1.account.B, Bo)", "SetAuthToken(Atza|t2)", "OnSuccess()"), GameNative.calls);

        GameNative.calls.clear();
        // A failure in the profile fetch or in getToken itself is reported the same way, as
        // OnError.
        AuthorizationManager.failing = "fetch";
        AmazonAuthActivity.getToken();
        AuthorizationManager.failing = "getToken";
        AmazonAuthActivity.getToken();
        assertEquals(asList("OnError()", "OnError()"), GameNative.calls);
    }

    @Test
    public void getTokenWithoutTokenFallsBackToAuthorize() {
        AuthorizationManager.user = new User("amzn1.account.C", "Cy");
        AmazonAuthActivity.getToken();
        // A user with no token leaves the game a pending authorize. Setting the token before
        // resume lets it succeed with profile, token and OnSuccess.
        assertEquals(asList("OnTokenAuthFailed()"), GameNative.calls);
        AuthorizationManager.accessToken = "Atza|t3";
        returnToGame();
        assertEquals(asList("OnTokenAuthFailed()", "SetProfileData(amzn1.account.C, Cy)", "SetAuthToken(Atza|t3)", "OnSuccess()"),
                GameNative.calls);
    }

    @Test
    public void logoutSucceedsOrFails() {
        // A plain logout succeeds. With signOut failing it reports OnLogoutError instead.
        AmazonAuthActivity.logout();
        AuthorizationManager.failing = "signOut";
        AmazonAuthActivity.logout();
        assertEquals(asList("OnLogoutSuccess()", "OnLogoutError()"), GameNative.calls);
    }
}
