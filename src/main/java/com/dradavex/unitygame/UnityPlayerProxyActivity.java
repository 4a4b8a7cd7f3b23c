package com.dradavex.unitygame;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows no content and starts no other activity.
 */
public class UnityPlayerProxyActivity extends Activity
{
    // Placeholder activity; intentionally does nothing on create.
    @Override protected void onCreate(Bundle savedInstanceState)
    {
    }
};
