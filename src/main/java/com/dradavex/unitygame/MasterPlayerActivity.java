/*
 * Extends the Unity player activity so that each lifecycle callback is mirrored to a single
 * ActivityProxyObjectHelper. The helper is created in onCreate, and every later callback
 * dereferences it. Most callbacks run the framework's super implementation first and then notify
 * the proxies. onSaveInstanceState reverses that order, and onKeyDown lets proxies answer before
 * the framework does.
 */
package com.dradavex.unitygame;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayerActivity;

public class MasterPlayerActivity extends UnityPlayerActivity
{
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Helper construction and discovery run after super.onCreate, so the Unity player exists
		// before any proxy sees the activity; any exception is only logged.
		try
		{
			_proxyHelper = new ActivityProxyObjectHelper(this);
			_proxyHelper.onCreate(savedInstanceState);
		}
		catch (Exception e)
		{
			Log.i("MasterActivity", "Failed to create proxyHelper: " + e.getMessage());
		}
	}
	
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		_proxyHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		_proxyHelper.onNewIntent(intent);
	}

	@Override protected void onStart()
	{
		super.onStart();
		_proxyHelper.onStart();
	}

	@Override protected void onStop()
	{
		super.onStop();
		_proxyHelper.onStop();
	}
	
	@Override protected void onDestroy()
	{
		super.onDestroy();
		_proxyHelper.onDestroy();
	}
	
    @Override protected void onRestart() 
    {
        super.onRestart();
		_proxyHelper.onRestart();
    }

	@Override public void onPause()
	{
		super.onPause();
		_proxyHelper.onPause();
	}

	@Override public void onResume()
	{
		super.onResume();
		_proxyHelper.onResume();
	}

	/**
	 * The default back handling has already run before proxies are notified, so a proxy cannot
	 * prevent it here.
	 */
	@Override public void onBackPressed()
	{
		super.onBackPressed();
		_proxyHelper.onBackPressed();
	}
	
	/**
	 * Proxies write their state into the bundle before the framework adds its own entries.
	 */
	@Override public void onSaveInstanceState(Bundle outState)
	{
		_proxyHelper.onSaveInstanceState(outState);		
		super.onSaveInstanceState(outState);
	}

	@Override public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		_proxyHelper.onRestoreInstanceState(savedInstanceState);
	}

	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		_proxyHelper.onConfigurationChanged(newConfig);
	}

	/**
	 * A proxy returning true consumes the event, and UnityPlayerActivity never sees that key.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (_proxyHelper.onKeyDown(keyCode, event))
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private ActivityProxyObjectHelper _proxyHelper;
}
