/*
 * Bridges Play Games sign-in to native code through static state shared by every method. onCreate
 * must run first: it stores the activity, initializes the SDK and loads the web client id that the
 * server-access step needs. requestAuthCode clears the cached identity and then starts either a
 * silent check or an interactive sign-in. SignInListener chains three tasks: authentication,
 * current-player lookup and server-side access. It caches player id, display name and auth code
 * only when all three succeed, and reports the outcome through the native callbacks.
 */
package com.dradavex.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class GooglePlayAuth {
	protected static String APP_TAG = "GooglePlayAuth";

	public static GooglePlayAuth getInstance() {
		return mInstance;
	}

	protected static Context mContext;
	protected static Activity mActivity;
	private static GooglePlayAuth mInstance = null;
	private static boolean mIsConnected = false;
	/**
	 * True from the start of a sign-in until SignInListener reaches an outcome; each failure and
	 * success branch resets it, so a new sign-in or a logout can run again.
	 */
	private static boolean mIsSigningIn = false;
	private static String webclientId;

	static private String serverAuthCode = null;
	static private String displayName = null;
	static private String playerId = null;
	/**
	 * Set on the first full success and not cleared by logout or requestAuthCode, so it records
	 * that any sign-in has succeeded.
	 */
	static private boolean hasSignedIn = false;

	private static int RC_CONNECT = 9002;
	private static int RC_SIGN_IN = 9001;
	private static int RC_REQUEST_PERMISSIONS = 9003;


	private static boolean isValid()	{
		if (mInstance == null)	{
			return false;
		}
		return true;
	}

    private GooglePlayAuth() {
    }

	/**
	 * getIdentifier looks the string up by name at runtime; if no "webclient_id" resource exists
	 * it returns 0 and getString throws Resources.NotFoundException, so onCreate fails before
	 * webclientId is set.
	 */
	public static void onCreate(Bundle savedInstanceState, Activity activity) {
		Log.d(APP_TAG, "onCreate");
		mContext = activity;
		mActivity = activity;
		PlayGamesSdk.initialize(activity);
		mInstance = new GooglePlayAuth();

		Resources resources =  mContext.getResources();
		webclientId = resources.getString(resources.getIdentifier("webclient_id", "string", mContext.getPackageName()));
		Log.d(APP_TAG, "webclient_id " + webclientId);
	}

	public static void onStart() {
		Log.d(APP_TAG, "onStart");
	}

	public static void onStop() {
		Log.d(APP_TAG, "onStop()");
	}

	public static boolean isConnected() {
		return mIsConnected;
	}

	/**
	 * allowUserInput is not read; no Play Games call happens here, only a check that onCreate has
	 * loaded webclientId.
	 */
	public static void connect(boolean allowUserInput) {
		Log.d(APP_TAG, "connect?");

		if (webclientId == null) {
			Log.d(APP_TAG, "Error: webclientId is null please ensure onCreate was called");
			onConnectionFailed();
			return;
		}

		mIsConnected = true;
		onConnected();
	}

	public static void logout() {
		// While a sign-in is pending, logout returns without clearing anything or firing
		// onGooglePlayDidLogout, so the caller gets no callback.
		if (mIsSigningIn) {
			Log.w(APP_TAG, "logout mIsSigningIn: " + mIsSigningIn);
			return;
		}

		serverAuthCode = null;
		displayName = null;
		playerId = null;

		onGooglePlayDidLogout();
	}

	public static void requestAuthCode(boolean silently) {
		Log.d(APP_TAG, "request auth code");

		// Cleared before starting, so the getters return null until this request succeeds; if
		// another sign-in is already running, the request is dropped but the values stay cleared.
		serverAuthCode = null;
		displayName = null;
		playerId = null;

		if (silently) {
			signInSilently();
		} else {
			startSignInIntent();
		}
	}

	public static String getAuthToken()	{
		return serverAuthCode;
	}

	public static String getPlayerId() {
		return playerId;
	}

	public static String getDisplayName() {
		return displayName;
	}

	public static boolean getHasSignedIn() {
		return hasSignedIn;
	}

    // SIGN IN STUFF

	private static void signInSilently() {
		if (mIsSigningIn) {
			Log.w(APP_TAG, "signInSilently mIsSigningIn: " + mIsSigningIn);
			return;
		}
		Log.d(APP_TAG, "signInSilently");
		mIsSigningIn = true;

		GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(mActivity);
		// isAuthenticated only reports an existing sign-in and shows no UI, unlike signIn below.
		gamesSignInClient.isAuthenticated()
				.addOnCompleteListener(new SignInListener(gamesSignInClient, "signInSilently"));
	}

	// Start the explicit sign-in intent flow.
	private static void startSignInIntent() {
		if (mIsSigningIn) {
			Log.w(APP_TAG, "signInSilently mIsSigningIn: " + mIsSigningIn);
			return;
		}
		Log.d(APP_TAG, "startSignInIntent");
		mIsSigningIn = true;

		GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(mActivity);
		gamesSignInClient.signIn().addOnCompleteListener(new SignInListener(gamesSignInClient, "startSignInIntent"));
	}

	/**
	 * Shared by the silent and interactive flows; the label only tags log lines with the flow that
	 * started it.
	 */
	private static class SignInListener implements OnCompleteListener<AuthenticationResult> {
		private final GamesSignInClient mClient;
		private final String mLabel;
		public SignInListener(GamesSignInClient client, String label) {
			mClient = client;
			mLabel = label;
		}
		@Override
		public void onComplete(Task<AuthenticationResult> task) {
			if (!task.isSuccessful()) {
				Log.e(APP_TAG, mLabel + " isAuthenticated failed");
				mIsSigningIn = false;
				onGooglePlayDidFail();
				return;
			}
			Log.d(APP_TAG, mLabel + " isAuthenticated success");
			AuthenticationResult authenticationResult = task.getResult();

			// A successful task can still report that no player is signed in, which is treated the
			// same as a failure.
			if (!authenticationResult.isAuthenticated()) {
				Log.e(APP_TAG, mLabel + " isAuthenticated not authenticated", task.getException());
				mIsSigningIn = false;
				onGooglePlayDidFail();
				return;
			}

			Log.d(APP_TAG, mLabel + " isAuthenticated");

			PlayGames.getPlayersClient(mActivity).getCurrentPlayer().addOnCompleteListener(getCurrentPlayerTask -> {
				if (!getCurrentPlayerTask.isSuccessful()) {
					Log.e(APP_TAG, mLabel + " getCurrentPlayer failed");
					mIsSigningIn = false;
					onGooglePlayDidFail();
					return;
				}
				Log.d(APP_TAG, mLabel + " getCurrentPlayer success");

				Player currentPlayer = getCurrentPlayerTask.getResult();

				// The player from the previous step is captured so that all fields can be stored
				// together once the auth code arrives; false asks Play Games not to force a token
				// refresh.
				mClient.requestServerSideAccess(webclientId, false)
						.addOnCompleteListener(requestServerSideAccessTask -> {
							if (requestServerSideAccessTask.isSuccessful()) {
								// All values are stored before onGooglePlayDidLogin so native code
								// can read them through the getters inside that callback.
								hasSignedIn = true;
								playerId = currentPlayer.getPlayerId();
								displayName = currentPlayer.getDisplayName();
								serverAuthCode = requestServerSideAccessTask.getResult();

								Log.d(APP_TAG, mLabel + " requestServerSideAccess success");
								mIsSigningIn = false;

								onGooglePlayDidLogin();
								return;
							}

							Log.e(APP_TAG, mLabel + " requestServerSideAccess failed");
							mIsSigningIn = false;
							onGooglePlayDidFail();
						});
			});
		}
	}

	/**
	 * Implemented on the native side through JNI; here they are invoked from Task completion
	 * listeners.
	 */
	public static native void onConnected();
	public static native void onConnectionFailed();
	public static native void onGooglePlayDidLogin();
	public static native void onGooglePlayDidLogout();
	public static native void onGooglePlayDidFail();
}
