/*
 * Manages one WebView overlay on top of the game activity. Init builds it on the UI thread inside
 * a FrameLayout that covers the activity content and is shared statically. The other public
 * methods post their work to the UI thread and do nothing while mWebView is still null. Page
 * loads, errors, URLs with registered custom schemes and animation completions are reported to the
 * game through CWebViewPluginInterface. A global-layout listener estimates whether the soft
 * keyboard is showing. Init must come first because every method uses the activity field; Destroy
 * detaches the layout and destroys the view.
 */
package com.dradavex.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class CWebViewPlugin {
	private WebView mWebView;
	private CWebViewPluginInterface mWebViewPlugin;
	/**
	 * canGoBack and canGoForward are refreshed on the UI thread from each WebViewClient callback.
	 */
	private boolean canGoBack;
	private boolean canGoForward;
	private Activity activity;
	/**
	 * The layout is static, so it is shared by all instances. A second Init reuses the existing
	 * layout, and any Destroy clears it for everyone.
	 */
	private static FrameLayout layout;
	/**
	 * Written by the global-layout listener and read by IsKeyboardVisible.
	 */
	private boolean isKeyboardVisible = false;
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

	// Custom URI scheme
	private ArrayList<String> customURISchemes = new ArrayList<String>();

	// Animation
	private Animation mAnimation = null;

	public Activity GetActivity() {
		return activity;
	}

	/**
	 * Becomes true only after the runnable posted by Init has run, so it can still be false right
	 * after Init returns.
	 */
	public boolean IsInitialized() {
		return (mWebView != null);
	}

	/**
	 * instance is handed to CWebViewPluginInterface to identify this plugin in callbacks;
	 * transparent clears the page background.
	 */
	public void Init(Activity staticActivity, final long instance, final boolean transparent) {
		activity = staticActivity;
		Log.d("Webview", "Init Webview");

		final CWebViewPlugin self = this;

		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Guards against a repeated Init creating a second WebView.
				if (mWebView != null) {
					Log.d("Webview", "webview isn't null");
					return;
				}
				Log.d("Webview", "Create Webview");
				WebView webView = new WebView(activity);
				// The view starts hidden and appears only through SetVisibility or SlideIn.
				webView.setVisibility(View.GONE);
				webView.setFocusable(true);
				webView.setFocusableInTouchMode(true);

				// Disabling the cache means every load fetches fresh content.
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

				webView.setWebChromeClient(new WebChromeClient() {
					@Override
					public boolean onConsoleMessage(ConsoleMessage cm) {
						Log.d("Webview", cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
						// Returning true marks the console message as handled after it is logged
						// here.
						return true;
					}
				});

				mWebViewPlugin = new CWebViewPluginInterface(self, instance);
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						Log.d("Webview", "onReceivedError ------------- " + description);
						// The failed page is replaced with a blank one before reporting. The game
						// receives the code, description and URL as one string joined by tab
						// characters.
						webView.loadUrl("about:blank");

						canGoBack = webView.canGoBack();
						canGoForward = webView.canGoForward();

						mWebViewPlugin.CallOnError(errorCode + "\t" + description + "\t" + failingUrl);
					}

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						canGoBack = webView.canGoBack();
						canGoForward = webView.canGoForward();
						Log.d("Webview", "onPageStarted");
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						canGoBack = webView.canGoBack();
						canGoForward = webView.canGoForward();
						Log.d("Webview", "onPageFinished");

						mWebViewPlugin.CallOnLoaded(url);
					}

					@Override
					public void onLoadResource(WebView view, String url) {
						canGoBack = webView.canGoBack();
						canGoForward = webView.canGoForward();
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						canGoBack = webView.canGoBack();
						canGoForward = webView.canGoForward();
						// Routing rules: http, https, file and javascript URLs load in the WebView
						// because the method returns false. URLs that start with a registered
						// custom scheme go to the game through CallFromJS. Anything else, for
						// example "mailto:x" with no matching scheme, is opened by another app via
						// ACTION_VIEW. Every path except the first returns true, which stops the
						// WebView from loading that URL.
						if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://") || url.startsWith("javascript:")) {
							return false;
						} else if (StartsWithCustomURIScheme(url)) {
							mWebViewPlugin.CallFromJS(url);
						} else {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							try {
								view.getContext().startActivity(intent);
							} catch (ActivityNotFoundException e) {
								Log.d("Webview", "No app for " + url);
							}
						}
						return true;
					}
				});

				// Page JavaScript reaches the interface object as window.BridgeToGame.
				webView.addJavascriptInterface(mWebViewPlugin, "BridgeToGame");

				WebSettings webSettings = webView.getSettings();
		        webSettings.setSupportZoom(false);

				webSettings.setJavaScriptEnabled(true);
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setUseWideViewPort(true);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					// This setter exists only from API 16, hence the version check.
					webSettings.setAllowUniversalAccessFromFileURLs(false);
				}
				// HTML5 API flags
				webSettings.setAllowFileAccess(true);
				webSettings.setDatabaseEnabled(true);
				webSettings.setDomStorageEnabled(true);
				// The WebSQL database files are stored in the app's private "databases" directory.
				webSettings.setDatabasePath(webView.getContext().getDir("databases", Context.MODE_PRIVATE).getPath());

				// Transparent background
				if (transparent) {
					webView.setBackgroundColor(Color.TRANSPARENT);
				}

				// Add the webview
				if (layout == null) {
					layout = new FrameLayout(activity);
					activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					layout.setFocusable(true);
					layout.setFocusableInTouchMode(true);
				}

				layout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.FILL));

				// Assign webview variables
				mWebView = webView;
			}
		});

		// Setup keyboard detection
		final View activityRootView = activity.getWindow().getDecorView().getRootView();
		// Runs after each layout pass. It compares the root view height with the visible window
		// frame: when the keyboard covers part of the screen, the visible frame shrinks and
		// heightDiff grows.
		mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				// Determine height of rootView
				Rect r = new Rect();
				activityRootView.getWindowVisibleDisplayFrame(r);
				Display display = activity.getWindowManager().getDefaultDisplay();

				int heightDisplay = 0;
				try {
					// >= 13
					Point size = new Point();
					// Display.getSize exists from API 13. On older devices the NoSuchMethodError
					// falls back to getHeight.
					display.getSize(size);
					heightDisplay = size.y;
				} catch (NoSuchMethodError e) {
					// < 13
					heightDisplay = display.getHeight();
				}

				// If SDK >= 17, check how much of the screen we have lost
				int additionalPadding = 0;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					Point realSize = new Point();
					display.getRealSize(realSize);

					int RootviewLoc[] = new int[2];
					View rootview = activityRootView.getRootView();
					rootview.getLocationOnScreen(RootviewLoc);

					// This is the screen height below the root view's bottom edge. For example, a
					// real height of 2340 with the root at y=0 and 2220 tall gives 120.
					additionalPadding = realSize.y - (RootviewLoc[1] + rootview.getHeight());
				}

				int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);

				// Worked example: a root of 1920 with a visible frame of 1000 gives heightDiff
				// 920. With a display height of 1920 and padding 0, the threshold is 640. Since
				// 920 > 640, the keyboard is counted as visible; a diff of 0 never is.
				if (heightDiff > 0 && ((heightDiff + additionalPadding) > (heightDisplay + additionalPadding) / 3)) {
					isKeyboardVisible = true;
				} else {
					isKeyboardVisible = false;
				}
			}
		};

		// Removed again in Destroy, but only if a WebView exists when Destroy runs.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
	}

	/**
	 * The order matters: the listener is removed, loading is stopped, the view is detached, and
	 * only then is the WebView destroyed. Because the whole block is skipped when mWebView is
	 * null, a Destroy before Init has finished leaves the listener registered.
	 */
	public void Destroy() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (mWebView == null) {
					Log.d("Webview", "Destroy null webview");
					return;
				}
				Log.d("Webview", "Destroy start");
				if (mGlobalLayoutListener != null) {
					activity.getWindow().getDecorView().getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
					mGlobalLayoutListener = null;
				}
			
				mWebView.stopLoading();
				
				// Remove from everything
				((ViewGroup)layout.getParent()).removeView(layout);
				// The WebView is removed from the layout after the layout itself has been detached
				// from the activity.
				layout.removeView(mWebView);

				// Free the layout before the webview
				layout = null;

				// destroy is called only once the view is no longer attached to any parent.
				mWebView.destroy();
				mWebView = null;
				Log.d("Webview", "Destroy end");
			}
		});
	}

	public void AddScheme(final String customURIScheme) {
		if (!customURISchemes.contains(customURIScheme)) {
			customURISchemes.add(customURIScheme);
		}
	}

	/**
	 * Scans the schemes in insertion order and returns true on the first prefix match.
	 */
	private boolean StartsWithCustomURIScheme(String url) {
		// check url starts with schemes
		for (final String customURIScheme : customURISchemes) {
			if (url.startsWith(customURIScheme)) {
				return true;
			}
		}
		return false;
	}

	public void LoadURL(final String url) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (mWebView == null) {
					Log.d("Webview", "LoadURL webview is null");
					return;
				}
				Log.d("Webview", "LoadURL");
				mWebView.loadUrl(url);
			}
		});
	}

	public void LoadHTML(final String html, final String baseURL) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (mWebView == null) {
					return;
				}
				// baseURL sets the origin used for relative links in the HTML; the history URL is
				// null.
				mWebView.loadDataWithBaseURL(baseURL, html, "text/html", "UTF8", null);
			}
		});
	}

	public void EvaluateJS(final String js) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (mWebView == null) {
					return;
				}
				// The script runs as a javascript: URL, which shouldOverrideUrlLoading lets
				// through to the WebView.
				mWebView.loadUrl("javascript:" + js);
			}
		});
	}

	public void GoBack() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (mWebView == null) {
					return;
				}

				mWebView.goBack();
			}
		});
	}

	public void GoForward() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (mWebView == null) {
					return;
				}
				mWebView.goForward();
			}
		});
	}

	/**
	 * The params are built on the caller's thread and applied on the UI thread. With NO_GRAVITY,
	 * the margins inset the view from each edge of the layout.
	 */
	public void SetMargins(final int left, final int top, final int right, final int bottom) {
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
				Gravity.NO_GRAVITY);
		params.setMargins(left, top, right, bottom);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (mWebView == null) {
					return;
				}
				mWebView.setLayoutParams(params);
			}
		});
	}

	public void SetVisibility(final boolean visibility) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				SetVisible(visibility);
			}
		});
	}

	/**
	 * Must run on the UI thread; it is called from posted runnables and from animation callbacks.
	 */
	private void SetVisible(final boolean visibility) {
		if (mWebView == null) {
			return;
		}

		Log.d("Webview", "SetVisibility " + visibility);
		if (visibility) {
			mWebView.setVisibility(WebView.VISIBLE);

			// Focus webview for keyboard events; both the layout and the webview get focus
			layout.requestFocus();
			// Focus goes first to the layout and then to the WebView, so the WebView ends up
			// holding focus.
			mWebView.requestFocus();
		} else {
			mWebView.setVisibility(WebView.GONE);
		}
	}

	/**
	 * Dereferences mWebView directly; its only caller checks for null first.
	 */
	private boolean IsVisible() {
		if (mWebView.getVisibility() == View.VISIBLE) {
			return true;
		}

		return false;
	}

	/**
	 * Reflects the most recent layout pass and stays false until the first pass runs.
	 */
	public boolean IsKeyboardVisible() {
		return isKeyboardVisible;
	}

	public void SlideIn() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (mWebView == null) {
					return;
				}
				// The completion listener is attached before the animation starts, so
				// CallOnShowAnimComplete fires when the slide ends.
				mAnimation = AnimationUtils.loadAnimation(activity.getBaseContext(), R.anim.slide_up);
				Log.d("Webview", "Animate In ------------- ");
				mAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						Log.d("Webview", "onAnimationEnd ------------- ");
						mWebViewPlugin.CallOnShowAnimComplete();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
						Log.d("Webview", "onAnimationStart ------------- ");
					}
				});
				Animate();
				// The view is made visible in the same UI-thread step that starts the animation,
				// so it slides in from the animation's start position.
				SetVisible(true);
			}
		});
	}

	public void SlideOut() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (mWebView == null) {
					return;
				}
				// If the view is already hidden, completion is reported at once so the game's
				// close callback still fires.
				if (IsVisible()) {
					mAnimation = AnimationUtils.loadAnimation(activity.getBaseContext(), R.anim.slide_down);
					Log.d("Webview", "Animate Out------------- ");
					mAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							Log.d("Webview", "onAnimationEnd ------------- ");
							// The view is hidden only after the slide has finished, so the
							// animation stays visible while it plays.
							SetVisible(false);
							mWebViewPlugin.CallOnCloseAnimComplete();
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationStart(Animation animation) {
							Log.d("Webview", "onAnimationStart ------------- ");
						}
					});
					Animate();
				} else {
					Log.d("Webview", "Not Visible skip close anim ------------- ");
					mWebViewPlugin.CallOnCloseAnimComplete();
				}
			}
		});
	}

	// Triggers the animation, called from SlideIn/SlideOut
	private void Animate() {
		// Clearing the current animation first lets a SlideIn or SlideOut restart cleanly while
		// another animation is still running.
		mWebView.clearAnimation();
		mWebView.startAnimation(mAnimation);
	}
}
