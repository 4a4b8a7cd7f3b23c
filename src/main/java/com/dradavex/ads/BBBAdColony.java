/*
 * Adapts the AdColony video SDK to BBBMediator. onCreate configures the SDK and registers one
 * shared availability listener. load reports success at once when an ad is already available;
 * otherwise it parks the adapter until that listener reports a change. show plays the video, and
 * its start and finish callbacks become showSucceeded, showFailed or dismissed reports. The
 * lifecycle methods skip their SDK calls whenever the class BBBAdColonyReward can be loaded.
 */
package com.dradavex.ads;

import android.util.Log;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;

public class BBBAdColony extends BBBNetwork implements AdColonyAdListener
{
	private static String mOptions = null;
	private static final String LOG_TAG = "BBBAdColony";
	/**
	 * Static, so every adapter instance shares it. onCreate must run before load reads it.
	 */
	private static AvailabilityListener availabilityListener = null;
	private AdColonyVideoAd mAd = null;

	@Override
	public void initReal(String platformID)
	{
		Log.d(LOG_TAG, "initAdColony");
	}

	@Override
	public void load(String param)
	{
		Log.d(LOG_TAG, "load");

		mAd = new AdColonyVideoAd(AdsData.AdColony.zoneId).withListener(this);

		// The listener keeps the last availability reported, so an ad that is already ready
		// answers without waiting.
		if (availabilityListener.isAvailable)
		{
			BBBMediator.loadSucceeded(this, "");
		}
		else
		{
			// Only the latest waiting adapter is kept. The next availability change reports to it
			// once and then clears it.
			availabilityListener.setWaitingAdapter(this);
		}
	}

	@Override
	public void show(String param)
	{
		Log.d(LOG_TAG, "show");

		// mAd is null when load never ran or when a finished attempt cleared it, so a fresh ad is
		// built before showing.
		if (mAd != null)
		{
			mAd.show();
		}
		else
		{
			mAd = new AdColonyVideoAd(AdsData.AdColony.zoneId).withListener(this);
			mAd.show();
		}
	}

	@Override
	public String getClassName()
	{
		return BBBAdColony.class.getSimpleName();
	}

	@Override
	public void registerEventListener()
	{
		BBBEventBroadcaster.getInstance().addEventListener(this);
	}

	public void onCreate()
	{
		BBBAds.getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					// Class.forName throws when BBBAdColonyReward is absent. Configuration happens
					// only in the catch branch.
					Class.forName("com.dradavex.ads.BBBAdColonyReward");
				}
				catch (Exception e)
				{
					// Only configure here when the reward variant is not present
					Log.e(LOG_TAG, "BBBAdColonyReward onCreate doesn't exist" + e.toString());
					Log.d(LOG_TAG, "onCreate");

					AdColony.configure(BBBAds.getActivity(), getOptions(),
							AdsData.AdColony.appId,
							AdsData.AdColony.zoneId);
				}
			}
		});

		// Registered on the calling thread whether or not the reward class exists.
		availabilityListener = new AvailabilityListener();
		AdColony.addAdAvailabilityListener(availabilityListener);
	}

	public void onPause()
	{
		try
		{
			Class.forName("com.dradavex.ads.BBBAdColonyReward");
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "BBBAdColonyReward onPause doesn't exist" + e.toString());
			Log.d(LOG_TAG, "onPause");

			AdColony.pause();
		}
	}

	public void onResume()
	{
		try
		{
			Class.forName("com.dradavex.ads.BBBAdColonyReward");
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "BBBAdColonyReward onResume doesn't exist" + e.toString());
			Log.d(LOG_TAG, "onResume");

			AdColony.resume(BBBAds.getActivity());
		}
	}

	public static String getOptions()
	{
		// Built once and cached. For example, version name "1.2" gives "version:1.2,store:google".
		if (mOptions == null)
		{
			mOptions = "version:" + BBBDeviceDataGrabber.getGameVersionName() + ",store:";

			mOptions += "google";
		}

		return mOptions;
	}

	private static class AvailabilityListener implements AdColonyAdAvailabilityListener
	{
		private boolean isAvailable;
		private BBBAdColony adapter;

		public AvailabilityListener()
		{
			Log.d(LOG_TAG, "creating AvailabilityListener");
			isAvailable = false;
			adapter = null;
		}

		public void setWaitingAdapter(BBBAdColony waitingAdapter)
		{
			Log.d(LOG_TAG, "network waiting...");

			adapter = waitingAdapter;
		}

		public void onAdColonyAdAvailabilityChange(boolean available, String zone_id)
		{
			Log.d(LOG_TAG, "status change, availability: " + available);

			// Stored even when no adapter is waiting, so a later load can answer at once.
			isAvailable = available;

			if (adapter != null)
			{
				Log.d(LOG_TAG, "network no longer waiting");

				if (available)
				{
					BBBMediator.loadSucceeded(adapter, "");
				}
				else
				{
					BBBMediator.loadFailed(adapter, "");
				}

				// Cleared so that each wait gets exactly one report.
				adapter = null;
			}
		}
	}

	@Override
	public void onAdColonyAdStarted(AdColonyAd ad)
	{
		Log.d(LOG_TAG, "ad shown for zone " + AdsData.AdColony.zoneId);
		BBBMediator.showSucceeded(this, "");
	}

	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd ad)
	{
		// A null ad, or one never shown, counts as a failure. Otherwise the video played and was
		// closed.
		if (ad == null || !ad.shown())
		{
			Log.d(LOG_TAG, "ad failed to show for zone " + AdsData.AdColony.zoneId);
			BBBMediator.showFailed(this, "");
		}
		else
		{
			Log.d(LOG_TAG, "ad dismissed for zone " + AdsData.AdColony.zoneId);
			BBBMediator.dismissed(this, "");
		}

		// The next show builds a new ad unless load runs first.
		mAd = null;
	}
}
