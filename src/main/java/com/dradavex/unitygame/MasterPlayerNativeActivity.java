/*
 * Hosts the Unity player and forwards each lifecycle, intent, result, back-press, state and
 * configuration callback to an ActivityProxyObjectHelper built in onCreate. Each override calls
 * the Unity superclass first and then the helper with the same arguments. The one exception is
 * onSaveInstanceState, where the helper runs before super.
 */
package com.dradavex.unitygame;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerNativeActivity;

public class MasterPlayerNativeActivity extends UnityPlayerNativeActivity
{
    /**
     * Set once in onCreate. Every later callback uses it without a null check.
     */
    private ActivityProxyObjectHelper _proxyHelper;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // This covers both building the helper and its onCreate call. Any exception from either is
        // logged at info level, and activity creation still completes.
        try {
            _proxyHelper = new ActivityProxyObjectHelper(this);
            _proxyHelper.onCreate(savedInstanceState);
        } catch (Exception e) {
            Log.i("MasterNativeActivity", "Failed to create proxyHelper: " + e.getMessage());
        }
    }
    
    @Override
    protected void onActivityResult(int request, int response, Intent data)
    {
        super.onActivityResult(request, response, data);
        _proxyHelper.onActivityResult(request, response, data);
    }
    
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        _proxyHelper.onNewIntent(intent);
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        _proxyHelper.onStart();
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        _proxyHelper.onStop();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        _proxyHelper.onDestroy();
    }
    
    @Override
    protected void onRestart()
    {
        super.onRestart();
        _proxyHelper.onRestart();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        _proxyHelper.onPause();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        _proxyHelper.onResume();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        _proxyHelper.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) 
    {
        // The helper sees the outgoing bundle before super handles it, so both write into the same
        // Bundle instance.
        _proxyHelper.onSaveInstanceState(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) 
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Super restores its state first. The helper then receives the same bundle that was passed
        // into onSaveInstanceState.
        _proxyHelper.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
        _proxyHelper.onConfigurationChanged(newConfig);
    }
}
