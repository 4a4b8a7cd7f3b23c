/*
 * Bridges Amazon account authorization to native code through static methods. onCreate must run
 * first: it stores the activity and builds a RequestContext whose listener receives the results of
 * authorize(). getToken() first tries to reuse an existing token and fetches the user profile when
 * it gets one; when no token is returned it falls back to an interactive authorize(). Every
 * outcome reaches native code through the native callbacks, and profile data and the token are
 * pushed before OnSuccess. The activity and request context are shared static state, so a later
 * onCreate replaces both.
 */
package com.dradavex.amazonlogin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.authorization.User;
import com.amazon.identity.auth.device.api.workflow.RequestContext;

public class AmazonAuthActivity
{
	/**
	 * Created only in onCreate; onResume and authorize dereference it, so calling them before
	 * onCreate throws a NullPointerException.
	 */
	private static RequestContext requestContext;
	/**
	 * Used by getToken, fetchUserProfile and logout as the context for Amazon SDK calls.
	 */
	private static Activity activity;

	public static void onCreate(Bundle savedInstanceState, Activity activity) 
	{
		Log.d("AmazonAuthActivity", "onCreate");

		AmazonAuthActivity.activity = activity;

		requestContext = RequestContext.create(activity);
		// This listener, not authorize(), receives the result of every authorize request built on
		// this context, including the fallback started from getToken.
		requestContext.registerListener(new AuthorizeListener() 
			{
				public void onSuccess(AuthorizeResult result)
				{
					Log.d("AmazonAuthActivity", "authorize onSuccess");
							/* Your app is now authorized for the requested scopes */
					final User user = result.getUser();
					// Profile and token are pushed before OnSuccess, so both are already set when
					// the native success callback runs.
					SetProfileData(user.getUserId(), user.getUserName());
					SetAuthToken(result.getAccessToken());		
					OnSuccess();	
			
				}
				public void onError(AuthError ae) 
				{
					Log.d("AmazonAuthActivity", "authorize onError");
							/* Authorization failed, check ae for more details */
					OnError();				
				}
				public void onCancel(AuthCancellation cancellation) 
				{
					Log.d("AmazonAuthActivity", "authorize onCancel");
							/* User canceled the authorization request */
					OnCancel();
				}
			});
	}

		public static void onResume() 
		{
			Log.d("AmazonAuthActivity", "onResume");
			// Forwards the resume so the context can deliver the result of an authorization flow
			// that left the app.
			requestContext.onResume();
		}

	public static void authorize() 
	{
		Log.d("AmazonAuthActivity", "authorize");
		// Asks for the profile and user id scopes with user data and an access token; the outcome
		// arrives later at the listener registered in onCreate.
		AuthorizationManager.authorize(new AuthorizeRequest
											.Builder(requestContext)
											.addScopes(ProfileScope.profile(), ProfileScope.userId())
											.shouldReturnUserData(true)
											.forGrantType(AuthorizeRequest.GrantType.ACCESS_TOKEN)
											.build());
	}

	public static void getToken()
	{
		Log.d("AmazonAuthActivity", "getToken");
		// The same two scopes that authorize requests, so a token granted there satisfies this
		// lookup.
		final Scope[] scopes = {
				ProfileScope.profile(),
				ProfileScope.userId()
		};
		AuthorizationManager.getToken(activity, scopes, new Listener<AuthorizeResult, AuthError>() {
				/* authorization request succeeded */
			public void onSuccess(AuthorizeResult result) {
				if (result.getAccessToken() != null) 
				{
						/* The user has both authorized the app and is signed
						 * in on this device */
					Log.d("AmazonAuthActivity", "getToken- onSuccess");
					fetchUserProfile(result.getAccessToken());
				}
				else 
				{
						/* The user has authorized your application, but not
						 * signed into their Amazon account on this device */
						Log.d("AmazonAuthActivity", "FAILED to get TOKEN");
						// Native code is told first, then the interactive flow starts; its result
						// comes back through the onCreate listener.
						OnTokenAuthFailed();
						authorize();
				}
			}
			public void onError(AuthError ae) { 
				/* An error occurred in the authorization request */
				Log.d("AmazonAuthActivity", "onError - getToken - no user logged in");
				OnError();
			}
		});
	}

	/**
	 * User.fetch does not return the token, so the token from getToken is captured here and
	 * forwarded with the profile.
	 */
	private static void fetchUserProfile(final String token) {
		/* If there is already a valid access token, fetch the profile data
			* for the current user */
		Log.d("AmazonAuthActivity", "fetchUserProfile");

		User.fetch(activity, new Listener<User, AuthError>() {
				/* fetch request succeeded */
				@Override
				public void onSuccess(User user) {
					Log.d("AmazonAuthActivity", "onSuccess - fetchUserProfile");
					SetProfileData(user.getUserId(), user.getUserName());
					SetAuthToken(token);
					OnSuccess();
				}
				/* fetch request failed */
				@Override
				public void onError(AuthError ae) {
					Log.d("AmazonAuthActivity", "onError - fetchUserProfile");
					OnError();
				}
		});
	}

	public static void logout()
	{
		// The outcome is reported only through OnLogoutSuccess or OnLogoutError.
		AuthorizationManager.signOut(
				activity,
				new Listener<Void, AuthError>() {
					/* signOut succeeded */
					@Override
					public void onSuccess(Void response) {
						Log.d("AmazonAuthActivity", "logout - onSuccess");
						OnLogoutSuccess();
					}
					/* signOut failed */
					@Override
					public void onError(AuthError ae) {
						Log.d("AmazonAuthActivity", "logout - onError");
						OnLogoutError();
					}
				});
	}

	/**
	 * Implemented in a native library; calling any of these before that library is loaded raises
	 * UnsatisfiedLinkError.
	 */
	public static native void OnSuccess();
	public static native void OnError();
	public static native void OnCancel();
	public static native void OnTokenAuthFailed();
	public static native void OnLogoutSuccess();
	public static native void OnLogoutError();

	public static native void SetProfileData(String id, String name);
	public static native void SetAuthToken(String token);
}
