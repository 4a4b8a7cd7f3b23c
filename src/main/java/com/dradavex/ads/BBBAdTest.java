/*
 * Builds a debug overlay for testing ad placements on top of the current activity's root view,
 * showing one inflated screen at a time: main menu, placement list, placement inspector, log-level
 * picker or settings. Every screen builder removes the layout held in grid, inflates its own
 * layout by resource name through getResId, wires its buttons and attaches the new layout on the
 * UI thread. createUIOverlay must run first to supply the placement list, and DestroyUI resets the
 * shared static state so the overlay can be built again. The public response methods send one line
 * each to the visible log through appendToLog.
 */
package com.dradavex.ads;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fyber.FairBid;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BBBAdTest{
	private final static String LOG_TAG = "BBBAdTest";
	/**
	 * Buttons per row in the placement and log-level grids; at 1, i % gridWidth is always 0, so
	 * every button opens a new row and that row is added straight away.
	 */
	private final static int gridWidth = 1;
	/**
	 * Upper bound on how many characters getCensoredKey leaves visible at each end of a key.
	 */
	private final static int uncensoredKeyDigits = 4;
	/**
	 * The single screen layout attached to parentView; null means no overlay is shown, which
	 * createUIOverlay uses to refuse building a second one.
	 */
	private static LinearLayout grid;
	/**
	 * Root view of the activity's decor view, resolved the first time createMainGUI runs and
	 * cleared by DestroyUI so the next overlay resolves it again.
	 */
	private static ViewGroup parentView;
	private static List <PlacementButton> placementButtons = new ArrayList<>();
	private static List <TestPlacementInfo> testPlacements = new ArrayList<>();
	private static List<LogButton> logButtons = new ArrayList<>();
	/**
	 * Placement shown on the inspect screen; its button listeners read it at click time, and every
	 * other screen resets it to null.
	 */
	private static TestPlacementInfo currentPlacement = null;
	private static boolean testModeActive = false;
	/**
	 * Log view of the visible screen; only the inspect and settings layouts set it, so appendToLog
	 * text sent while any other screen shows is dropped.
	 */
	private static TextView textLog;
	private static String lastLogMessage = "";

	/**
	 * The placement list is stored before the early return, so a repeated call still replaces the
	 * list the next placement screen shows. A null list becomes empty, so the placement grid
	 * simply gets no buttons.
	 */
	public static void createUIOverlay(List<TestPlacementInfo> placements){
		BBBLogger.log(3, LOG_TAG, "Create UI Overlay");
		testPlacements = placements;
		if(testPlacements == null)
			testPlacements = new ArrayList<>();
		if(grid != null){
			BBBLogger.log(3, LOG_TAG, "the ui was already made and was not destroyed");
			return;
		}
		createMainGUI();
		// Set once the build is posted; the layout itself may be attached later, on the UI thread.
		testModeActive = true;
	} // end of createUIOverlay method

	public static boolean isActive(){
		return testModeActive;
	}//end of isActive method

	private static void createMainGUI(){
		BBBLogger.log(4, LOG_TAG, "Creating Main GUI");
		if(grid != null){
			parentView.removeView(grid);
		}

		//make parent view if it isn't set
		if(parentView == null)
			parentView = (ViewGroup) BBBAds.getActivity().getWindow().getDecorView().getRootView();
		// Clearing these means response lines arriving while the main menu shows go nowhere.
		currentPlacement = null;
		textLog = null;

		BBBAds.getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run(){
				// Inflating against parentView without attaching gives the layout suitable layout
				// params; addView at the end of the runnable attaches it.
				grid = (LinearLayout)LayoutInflater.from(BBBAds.getActivity()).inflate(getResId("adtestmain", "layout"), parentView, false);
				//set button listeners
				grid.findViewById(getResId("ad_test_show", "id")).setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						createPlacementSelectGUI();
					}
				});
				grid.findViewById(getResId("ad_test_logs", "id")).setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						createLogSelectGUI();
					}
				});
				grid.findViewById(getResId("ad_test_settings", "id")).setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						createSettingsGUI();
					}
				});
				grid.findViewById(getResId("ad_test_fyber", "id")).setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						// The result depends on the logger level, as launchFyberTestSuite checks
						// it before doing anything.
						launchFyberTestSuite();
					}
				});

				grid.findViewById(getResId("ad_test_delete", "id")).setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						DestroyUI();
					}
				});


				parentView.addView(grid);
			}
		} );
	} //end of createMainGUI method

	private static void createLogSelectGUI(){
		BBBLogger.log(3, LOG_TAG, "create Log select GUI");
		if(grid != null){
			parentView.removeView(grid);
		}

		currentPlacement = null;
		textLog = null;

		BBBAds.getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run(){
				// The "hide" button goes back to the main menu, and "delete" tears the whole
				// overlay down.
				grid = (LinearLayout)LayoutInflater.from(BBBAds.getActivity()).inflate(getResId("adtestlogselect", "layout"), parentView, false);
				grid.findViewById(getResId("ad_test_hide", "id")).setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						createMainGUI();
					}
				});
				grid.findViewById(getResId("ad_test_delete", "id")).setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						DestroyUI();
					}
				});

				// Each row gets a weight of 1.0 so the rows share the scroll layout's space
				// evenly.
				TableLayout.LayoutParams layoutParameters = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				LinearLayout scrollViewLayout = (LinearLayout) grid.findViewById(getResId("ad_test_log_level_grid", "id"));
				LinearLayout horizontalLayout = new LinearLayout(BBBAds.getContext());
				horizontalLayout.setGravity(Gravity.CENTER);
				logButtons.clear();
				// Builds buttons for levels 1 to 5; the i == 5 test adds the last row even if
				// gridWidth did not divide the count evenly.
				for(int i = 1; i < 6; i++){
					if((i) % gridWidth == 0){
						horizontalLayout = new LinearLayout(BBBAds.getContext());
						horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
						horizontalLayout.setLayoutParams(layoutParameters);
						horizontalLayout.setGravity(Gravity.CENTER);
					}
					// Log buttons reuse the placement button layout; LogButton sets their label
					// and click action.
					Button btn = (Button)LayoutInflater.from(BBBAds.getActivity()).inflate(getResId("adtestplacementbutton", "layout"), parentView, false);
					logButtons.add(new LogButton(btn, i));
					horizontalLayout.addView(btn);

					if((i) % gridWidth == 0 || i == 5)
						scrollViewLayout.addView(horizontalLayout);
				}
				parentView.addView(grid);
			}
		} );
	} //end of createLogSelectGUI method

	/**
	 * Here the old grid is removed inside the runnable. When this runs from a click, runOnUiThread
	 * executes at once on the UI thread, so textLog is set before the appendToLog calls below and
	 * their lines reach the new log view.
	 */
	private static void createSettingsGUI(){
		BBBLogger.log(3, LOG_TAG, "Create Info GUI");
		BBBAds.getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run(){
				if(grid != null)
					parentView.removeView(grid);
				grid = (LinearLayout)LayoutInflater.from(BBBAds.getActivity()).inflate(getResId("adtestsettings", "layout"), parentView, false);
				grid.findViewById(getResId("ad_test_hide", "id")).setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						createMainGUI();
					}
				});
				grid.findViewById(getResId("ad_test_delete", "id")).setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						DestroyUI();
					}
				});
				textLog = (TextView) grid.findViewById(getResId("ad_text_log", "id"));
				parentView.addView(grid);
			}
		} );

		//add the current infomation to the log
		appendToLog("---------------------------- CURRENT SETTINGS ----------------------------");
		appendToLog("USER ID: " + BBBMediator.getUserId());
		appendToLog("PLATFORM NAME: " + BBBMediator.platformName);
		appendToLog("MEDIATION ID: " + BBBMediator.mediationID);
		// Prints the raw boolean field, while the next line reads child-directed status through a
		// method.
		appendToLog("DATA CONSENT: " + BBBMediator.hasDataConsent); // true/false
		appendToLog("CHILD DIRECTED: " + BBBMediator.isChildDirected());
		appendToLog("USER AGE: " + BBBMediator.userAge);
		appendToLog("CONTENT RATING: " + BBBMediator.contentRating);
		appendToLog("DEVICE PARAMS: "+ BBBMediator.deviceParams);
		appendToLog("---------------------------------------------------------------------------");
		// Network keys are appended after the settings block, so they appear below it in the same
		// log view.
		printKeysToLog();
	} //end of createSettingsGUI method

	/**
	 * One line per AdsData network, read from BBBMediator.getNetworkString(). String fields are
	 * masked with getCensoredKey, other fields are printed as they are.
	 */
	private static void printKeysToLog(){
		appendToLog("------------------------------- NETWORK KEYS -------------------------------");
		try{
			// Expects a JSON object that maps each network name to an object of its fields; a
			// value that is not an object makes getJSONObject throw, ending the listing at that
			// point.
			JSONObject networks = new JSONObject(BBBMediator.getNetworkString());
			Iterator<String> names = networks.keys();
			while(names.hasNext()){
				String name = names.next();
				JSONObject fields = networks.getJSONObject(name);
				String line = name + ":";
				Iterator<String> keys = fields.keys();
				while(keys.hasNext()){
					String key = keys.next();
					Object value = fields.get(key);
					// Only string values are masked, so with i = 4 a key "abcdef1234" prints as
					// "abcd--1234", while numbers and booleans print unchanged.
					line += " " + key + " = " + (value instanceof String ? getCensoredKey((String)value) : value);
				}
				appendToLog(line);
			}
		}catch(JSONException e){
			// On a parse error the lines already appended stay, and the closing rule below is
			// still written.
			BBBLogger.log(1, LOG_TAG, "printKeysToLog failed: " + e);
		}
		appendToLog("---------------------------------------------------------------------------");
	} //end of printKeysToLog method

	/**
	 * Opens the FairBid test suite only when the logger level is 5 or higher; otherwise it only
	 * logs a hint.
	 */
	private static void launchFyberTestSuite(){
		BBBLogger.log(3, LOG_TAG, "Launch Fyber Test Suite");
		if(BBBLogger.getLevel() >= 5){
			try{
				// Looked up by reflection as showTestSuite(Activity); FairBid.class is passed as
				// the receiver, which reflection ignores for a static method.
				Method showTestSuite = FairBid.class.getMethod("showTestSuite", new Class[]{Activity.class});
				showTestSuite.invoke(FairBid.class, BBBAds.getActivity());
			}catch(Exception e){
				// Any lookup or invocation failure is reported through Android's Log, not
				// BBBLogger.
				Log.e(LOG_TAG, "Error Launching Fyber Test Suite: " + e.toString());
			}
		}else{
			BBBLogger.log(3, LOG_TAG, "Must set log level to 5 before launching");
		}
	} // end of launchFyberTestSuite method

	private static void createPlacementSelectGUI(){
		BBBLogger.log(3, LOG_TAG, "Create Placement Select GUI");
		if(grid != null)
			parentView.removeView(grid);
		currentPlacement = null;
		textLog = null;

		BBBAds.getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run(){
				grid = (LinearLayout)LayoutInflater.from(BBBAds.getActivity()).inflate(getResId("adtestplacements", "layout"), parentView, false);
				grid.findViewById(getResId("ad_test_hide", "id")).setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						createMainGUI();
					}
				});
				// The label shows the action a click will take: "Revoke" while consent is held,
				// "Grant" while it is not.
				final Button dataButton = (Button) grid.findViewById(getResId("ad_test_toggle_data_consent", "id"));
				if(BBBMediator.hasDataConsent){
					dataButton.setText("Revoke Consent");
				}else{
					dataButton.setText("Grant Consent");
				}
				dataButton.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						toggleDataConsent();
						// Re-reads hasDataConsent after the toggle, so the label follows whatever
						// value giveDataTrackingConsent left.
						if(BBBMediator.hasDataConsent){
							dataButton.setText("Revoke Consent");
						}else{
							dataButton.setText("Grant Consent");
						}
					}
				});
				grid.findViewById(getResId("ad_test_delete", "id")).setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						DestroyUI();
					}
				});

				TableLayout.LayoutParams layoutParameters = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				LinearLayout scrollViewLayout = (LinearLayout) grid.findViewById(getResId("ad_test_placement_grid", "id"));
				LinearLayout horizontalLayout = new LinearLayout(BBBAds.getContext());
				horizontalLayout.setGravity(Gravity.CENTER);
				placementButtons.clear();
				// One button per placement; the i == size - 1 test adds the last row even when it
				// is not full.
				for(int i = 0; i < testPlacements.size() ; i++){
					if((i) % gridWidth == 0){
						horizontalLayout = new LinearLayout(BBBAds.getContext());
						horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
						horizontalLayout.setLayoutParams(layoutParameters);
						horizontalLayout.setGravity(Gravity.CENTER);
					}
					Button btn = (Button) LayoutInflater.from(BBBAds.getActivity()).inflate(getResId("adtestplacementbutton", "layout"), parentView, false);
					// PlacementButton labels the button with the placement name and opens the
					// inspect screen for it on click.
					placementButtons.add(new PlacementButton(btn, testPlacements.get(i)));
					horizontalLayout.addView(btn);

					if((i) % gridWidth == 0 || i == testPlacements.size() - 1){
						scrollViewLayout.addView(horizontalLayout);
					}
				}
				parentView.addView(grid);
			}
		} );
	} //end of createPlacementSelectGUI method

	/**
	 * currentPlacement is set before the UI work is posted, so the title and the button listeners
	 * all see the chosen placement.
	 */
	private static void createPlacementInspectGUI(TestPlacementInfo placement){
		BBBLogger.log(3, LOG_TAG, "Create Placement Inspect GUI");
		currentPlacement = placement;

		BBBAds.getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run(){
				if(grid != null)
					parentView.removeView(grid);
				grid = (LinearLayout)LayoutInflater.from(BBBAds.getActivity()).inflate(getResId("adtestplacementinspect", "layout"), parentView, false);
				grid.findViewById(getResId("ad_test_back", "id")).setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						createPlacementSelectGUI();
					}
				});
				//loads
				grid.findViewById(getResId("ad_test_load", "id")).setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						appendToLog("Requested: Load placement");
						// Reads currentPlacement when clicked, not when the listener was made.
						BBBMediator.loadPlacement(currentPlacement.name, "");
					}
				});
				//show auto load
				grid.findViewById(getResId("ad_test_show", "id")).setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						appendToLog("Requested: Show placement");
						// The two show buttons differ only in the third argument to showPlacement:
						// true here, false for the no-preload button.
						BBBMediator.showPlacement(currentPlacement.name, "", true, false);
					}
				});
				//show without auto load
				grid.findViewById(getResId("ad_test_show_nopreload", "id")).setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						appendToLog("Requested: Show placement w/o preload ");
						BBBMediator.showPlacement(currentPlacement.name, "", false, false);
					}
				});
				TextView title = (TextView)grid.findViewById(getResId("ad_placement_title", "id"));
				title.setText(currentPlacement.name);
				textLog = (TextView) grid.findViewById(getResId("ad_text_log", "id"));
				parentView.addView(grid);
			}
		} );
		// When called from a placement button click, the runnable above has already run on the UI
		// thread, so this line lands in the new log view.
		if(currentPlacement != null)
			appendToLog("Networks = " + getNetworkListString(currentPlacement));
	} //end of createPlacementInspectGUI method

	/**
	 * Every reset runs on the UI thread; clearing grid and testModeActive lets a later
	 * createUIOverlay build the overlay again.
	 */
	public static void DestroyUI(){
		BBBLogger.log(3, LOG_TAG, "Destroy UI");
		BBBAds.getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run(){
				if(grid != null)
					parentView.removeView(grid);
				textLog = null;
				grid = null;
				testModeActive = false;
				parentView = null;
			}
		} );
	}

	/**
	 * lastLogMessage is written on the caller's thread, but the text view changes only on the UI
	 * thread; a null text prints as "null message", and each message is appended with a trailing
	 * newline.
	 */
	private static void appendToLog(final String text){
		lastLogMessage = text;
		BBBAds.getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run(){
				String message = text;
				if(message == null)
					message = "null message";
				if(textLog != null)
					textLog.setText(textLog.getText() + message + "\n");
			}
		} );
	}

	/**
	 * Flips consent based on the mediator's current flag; the caller reads the flag again
	 * afterwards to update its label.
	 */
	private static void toggleDataConsent(){
		if(BBBMediator.hasDataConsent){
			BBBLogger.log(3, LOG_TAG, "Revoking Data Consent");
			BBBMediator.giveDataTrackingConsent(false);
		}else{
			BBBLogger.log(3, LOG_TAG, "Granting Data Consent");
			BBBMediator.giveDataTrackingConsent(true);
		}
	}

	/**
	 * Dumps the placement's network list and on-screen log to Android debug output; it does
	 * nothing off the main looper or when no inspect screen is active.
	 */
	private static void printDisplayLogToDebug(){
		if(textLog == null || currentPlacement == null)
			return;

		if(Looper.myLooper() == Looper.getMainLooper()){
			Log.d(LOG_TAG, "------------------------------------------ Start of log for Placement : " + currentPlacement.name + " ----------------------------------------");
			Log.d(LOG_TAG, "Networks = " + getNetworkListString(currentPlacement));
			Log.d(LOG_TAG, "" + textLog.getText());
			Log.d(LOG_TAG, "------------------------------------------ End of log for Placement : " + currentPlacement.name + " ----------------------------------------");
		}
	}

	/**
	 * Tries to keep 4, then 3, 2 or 1 characters at each end, using the largest count whose double
	 * is below the length, and dashes out the middle. A 10-character key keeps 4 + 2 dashes + 4,
	 * an 8-character key keeps 3 + 2 dashes + 3, a 3-character key becomes first + "-" + last, and
	 * keys of 2 characters or fewer come back unchanged.
	 */
	private static String getCensoredKey(String apiKey){
		if(apiKey == null)
			return "null";

		for(int i = uncensoredKeyDigits; i >= 1; i--){
			if(apiKey.length() > i * 2){
				String dash = "";
				for(int ii = 0; ii < apiKey.length() - (i * 2); ii++){
					dash += "-";
				}
				if(apiKey.length() > (i*2)){
					String retValue = apiKey.substring(0, i) + dash + apiKey.substring(apiKey.length() - i, apiKey.length());
					return retValue;
				}
			}
		}
		return apiKey;
	}

	/**
	 * Joins network names with ", ", so ["a", "b", "c"] gives "a, b, c" and an empty list gives
	 * "".
	 */
	private static String getNetworkListString(TestPlacementInfo placement){
		String retVal = "";
		for(int i = 0; i < placement.networks.size(); i++){
			retVal += placement.networks.get(i);
			if(i != placement.networks.size() - 1)
				retVal += ", ";
		}
		BBBLogger.log(4, LOG_TAG, "Network List String: " + retVal);
		return retVal;
	}

	/**
	 * Looks up a resource by name in the activity's own package; getIdentifier returns 0 when no
	 * such resource exists.
	 */
	private static int getResId(String resName, String resType){
		return BBBAds.getActivity().getResources().getIdentifier(resName, resType, BBBAds.getActivity().getPackageName());
	}

	//responses
/***********************************************************************************************************************
START OF AD STANDARD METHODS
***********************************************************************************************************************/

	// this method is for when the adapter is known
	public static void adapterName(String adapterName){
		// Every response method below appends one line through appendToLog, so its text shows only
		// while the inspect or settings screen is visible.
		appendToLog("Adapter = " + adapterName);
	}

	public static void loadSucceeded(String adapterName, String placementName){
		appendToLog("Response : Load succeeded on network = " + adapterName);
	}

	public static void loadFailed(String adapterName){
		appendToLog("Response : Load failed on network = " + adapterName);
	}

	public static void showSucceeded(String adapterName){
		appendToLog("Response : Show succeed on network = " + adapterName);
	}

	public static void showFailed(String adapterName){
		appendToLog("Response : Show failed on network = " + adapterName);
	}

	public static void adWasClicked(String adapterName){
		appendToLog("Response : Ad clicked on network = " + adapterName);
	}

	public static void adDismissed(String placementName){
		appendToLog("Response : Ad dismissed = " + placementName);
	}

	public static void allNetworksFailed(String placementName){
		appendToLog("Response : All networks failed " + placementName);
	}

	// logger

	public static void logLevelChange(String level){
		// The level arrives already as a string, so it is printed as given.
		appendToLog("Logger : Log Level Changed to: " + level);
	}

	/***********************************************************************************************************************
	START OF HELPER CLASSES
	***********************************************************************************************************************/
	private static class PlacementButton{
		private TestPlacementInfo placement;
		/**
		 * The constructor finishes the inflated button itself; the object is kept in
		 * placementButtons only to hold that binding.
		 */
		public PlacementButton(Button button, TestPlacementInfo placement){
			this.placement = placement;
			button.setText(placement.name);
			button.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					createPlacementInspectGUI(placement);
				}
			});
		}
	}//end of PlacementButton class

	private static class LogButton{
		private int logLevel;
		/**
		 * A click sets the logger level and then rebuilds the main menu, leaving the log-select
		 * screen.
		 */
		public LogButton(Button button, final int level){
			logLevel = level;
			button.setText("Level " + logLevel);
			button.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					BBBLogger.setLevel(logLevel);
					createMainGUI();
				}
			});
		}
	}//end of LogButton class

	/**
	 * The networks list is read by getNetworkListString and must not be null when the placement is
	 * inspected.
	 */
	public static class TestPlacementInfo{
		public String name;
		public ArrayList<String> networks;
		public TestPlacementInfo(String placementName, ArrayList<String> networkNames){
			name = placementName;
			networks = networkNames;
		}
	} //end of TestPlacementInfo class


}//end of class
