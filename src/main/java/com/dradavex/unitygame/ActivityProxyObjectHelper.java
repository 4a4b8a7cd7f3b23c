/*
 * Finds activity proxy classes in the application's manifest meta-data and forwards each lifecycle
 * callback to them through reflection. onCreate reads the meta-data once and fills _proxyClasses,
 * so it must run before any other callback; until it does, every dispatch loops over an empty
 * list. Each dispatch method then looks up a public static method on every proxy class with the
 * same name and parameter types, and invokes it with a null receiver. Classes are called in the
 * order the meta-data keys were iterated. Any failure for one class, such as a missing method or
 * an exception thrown inside it, is swallowed so the remaining classes still run.
 */
package com.dradavex.unitygame;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/*
 * Helper to invoke calls broadcast to all activity proxy classes found in
 * the application's package manager meta-data.
 *
 * This class serves as helper for the master activity:
 * 1) The master activity class extends com.unity3d.player.UnityPlayerActivity
 *    and forwards its lifecycle calls to this helper.
 * 2) Each proxy class is registered in the AndroidManifest.xml with a meta-data entry whose
 *    name is the fully qualified proxy class name and whose value is the string
 *    "UnityPlayerActivityProxy".
 * 3) The matching static methods of every registered proxy class are invoked via reflection.
 */
public class ActivityProxyObjectHelper
{
	protected static final String TAG = "MasterActivityProxyHelper"; 
	
	/**
	 * Discovery and dispatch happen in one pass. The list is appended to without a duplicate
	 * check, so calling this twice registers every proxy class twice.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		String key = "";
		
        try
        {
            // ApplicationInfo.metaData is null when the manifest declares no meta-data entries.
            // keySet then throws NullPointerException, which the catch below logs, and no proxy is
            // registered.
            Bundle bundle = _context.getPackageManager().getApplicationInfo(_context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Set<String> keys = bundle.keySet();

            for (Iterator<String> i = keys.iterator(); i.hasNext(); )
            {
                key = i.next();
                
                try
                {
                    Object bundleValue = bundle.get(key);

                    // Only String values can name a proxy; integer, boolean and resource-reference
                    // entries are skipped.
                    if (!(bundleValue instanceof String))
                    {
                    	continue;
                    }
                    
                    String bundleString = (String)bundleValue;
                    // The value is matched ignoring case, while the key itself must be a fully
                    // qualified class name that Class.forName can load.
                    if (bundleString.equalsIgnoreCase("UnityPlayerActivityProxy"))
                    {
                    	try
                    	{
                    		// Class.forName also initializes the class, so the proxy's static
                    		// initializers run here during discovery.
                    		Class<?> proxyClass = Class.forName(key);
                    		
                    		_proxyClasses.add(proxyClass);
                    		Log.i("MasterActivity", "found Activity proxy class: " + proxyClass);                		
                    	}
                    	catch (ClassNotFoundException e)
                    	{
                    		Log.e("MasterActivity", "no proxy class found for " + key);
                    	}
                    }
                }
                catch (Exception e) 
                {
                }
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e("MasterActivity", "Failed to load meta-data, NameNotFound: " + e.getMessage());
        }
        catch (NullPointerException e)
        {
            Log.e("MasterActivity", "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
		
        // The two-argument (Bundle, Activity) form is tried first. Any exception falls through to
        // the one-argument form, including an InvocationTargetException raised because the
        // two-argument method exists but threw. In that case both forms may end up running.
        for (Class<?> currClass : _proxyClasses)
        {
        	try
        	{
            	Method methodOnCreate = currClass.getMethod("onCreate", Bundle.class, Activity.class);
                // The receiver is null because proxy methods must be static; an instance method
                // found by getMethod would throw here and fall into the fallback.
                methodOnCreate.invoke(null, savedInstanceState, _context);
            } 
        	catch (Exception e) 
        	{
	        	try
	        	{
	        		Method methodOnCreate = currClass.getMethod("onCreate", Bundle.class);
	        		methodOnCreate.invoke(null, savedInstanceState);
        		}
        		catch (Exception e2)
        		{
				}
        	}
        }
	}

    /**
     * The remaining dispatch methods follow the same pattern. A class that lacks a public static
     * method with exactly these parameter types is skipped without any log entry.
     */
    protected void onNewIntent(Intent intent)
    {
        for (Class<?> currClass : _proxyClasses)
        {
            try
            {
                Method methodOnNewIntent = currClass.getMethod("onNewIntent", Intent.class);
                methodOnNewIntent.invoke(null, intent);
            }
            catch (Exception e)
            {
            }
        }
    }

	/**
	 * Whatever the proxy method returns is discarded, so a boolean result from a proxy has no
	 * effect on the activity.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		
		for (Class<?> currClass : _proxyClasses)
		{
			try
			{
				Method methodOnActivityResult = currClass.getMethod("onActivityResult", int.class, int.class, Intent.class);
				methodOnActivityResult.invoke(null, requestCode, resultCode, data);
			} 
			catch (Exception e) 
			{
			}
		}
	}

	protected void onStart()
	{
		for (Class<?> currClass : _proxyClasses)
		{
			try
			{
				Method methodOnStart = currClass.getMethod("onStart");
				methodOnStart.invoke(null);
			} 
			catch (Exception e) 
			{
			}
		}
	}

	protected void onStop()
	{
		for (Class<?> currClass : _proxyClasses)
		{
			try
			{
				Method methodOnStop = currClass.getMethod("onStop");
				methodOnStop.invoke(null);
			} 
			catch (Exception e) 
			{
			}
		}
	}
	
	protected void onDestroy()
	{
		for (Class<?> currClass : _proxyClasses)
		{
			try
			{
				Method methodOnDestroy = currClass.getMethod("onDestroy");
				methodOnDestroy.invoke(null);
			} 
			catch (Exception e) 
			{
			}
		}
	}
	
	protected void onRestart()
	{
		for (Class<?> currClass : _proxyClasses)
		{
			try
			{
				Method methodOnRestart = currClass.getMethod("onRestart");
				methodOnRestart.invoke(null);
			} 
			catch (Exception e) 
			{
			}
		}
	}

	/**
	 * These are public, unlike the protected ones above, to match the visibility of the activity
	 * callbacks that call them.
	 */
	public void onPause()
	{
		for (Class<?> currClass : _proxyClasses)
		{
			try
			{
				Method methodOnPause = currClass.getMethod("onPause");
				methodOnPause.invoke(null);
			} 
			catch (Exception e) 
			{
			}
		}
	}

	public void onResume()
	{
		for (Class<?> currClass : _proxyClasses)
		{
			try
			{
				Method methodOnResume = currClass.getMethod("onResume");
				methodOnResume.invoke(null);
			} 
			catch (Exception e) 
			{
			}
		}
	}

	public void onBackPressed()
	{
		for (Class<?> currClass : _proxyClasses)
		{
			try
			{
				Method methodOnBackPressed = currClass.getMethod("onBackPressed");
				methodOnBackPressed.invoke(null);
			} 
			catch (Exception e) 
			{
			}
		}
	}

	/**
	 * Every proxy writes into the same outState bundle, so proxies must use distinct keys to avoid
	 * overwriting each other.
	 */
	public void onSaveInstanceState(Bundle outState)
	{
		for (Class<?> currClass : _proxyClasses)
		{
			try
			{
				Method methodOnSaveInstanceState = currClass.getMethod("onSaveInstanceState", Bundle.class);
				methodOnSaveInstanceState.invoke(null, outState);
			} 
			catch (Exception e) 
			{
			}
		}
	}

	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		for (Class<?> currClass : _proxyClasses)
		{
			try
			{
				Method methodOnRestoreInstanceState = currClass.getMethod("onRestoreInstanceState", Bundle.class);
				methodOnRestoreInstanceState.invoke(null, savedInstanceState);
			} 
			catch (Exception e) 
			{
			}
		}
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
		for (Class<?> currClass : _proxyClasses)
		{
			try
			{
				Method methodOnConfigurationChanged = currClass.getMethod("onConfigurationChanged", Configuration.class);
				methodOnConfigurationChanged.invoke(null, newConfig);
			} 
			catch (Exception e) 
			{
			}
		}
	}
	
	/**
	 * The first proxy that returns true consumes the key, and later proxies are not called for
	 * that event. A proxy whose onKeyDown is void returns null, so equals throws
	 * NullPointerException. A proxy returning another type fails the Boolean cast. Both are
	 * caught, and dispatch moves on to the next class.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		for (Class<?> currClass : _proxyClasses)
		{
			try
			{
				Method methodOnKeyDown = currClass.getMethod("onKeyDown", int.class, KeyEvent.class);
				Boolean result = (Boolean)methodOnKeyDown.invoke(null, keyCode, event);
				
				if (result.equals(true))
				{
					return true;
				}
			}
			catch (Exception e)
			{
			}
		}
		// Returning false tells the activity that no proxy consumed the key, so its default
		// handling runs.
		return false;
	}
	
	/**
	 * The activity serves both as the Context for the package-manager lookup and as the argument
	 * passed to two-argument onCreate proxies.
	 */
	public ActivityProxyObjectHelper(Activity context) 
	{
		_context = context;
	}
		
	private Activity _context;
	/**
	 * Filled only by onCreate, in discovery order; every dispatch method iterates this list.
	 */
	private List<Class<?>> _proxyClasses = new ArrayList<Class<?>>();
}
