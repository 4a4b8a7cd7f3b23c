package com.dradavex.unitygame;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows no content and starts no other activity.
 */
public class UnityPlayerProxyActivity extends Activity
{
    // Placeholder activity; does nothing on create beyond the platform's own setup.
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
};
