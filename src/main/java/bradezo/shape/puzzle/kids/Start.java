/*
 * Launcher activity that prepares shared app state and then hands off to ShapeMain. onCreate sets
 * up the AppBrain SDK and a fullscreen window, and stores the application context and the startup
 * configuration. It then loads the saved preferences and applies the stored sound setting, records
 * the screen height, and starts ShapeMain. Start stays in the back stack, and onResume closes it
 * with an interstitial ad once isStartFinished is true.
 */
package bradezo.shape.puzzle.kids;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.appbrain.AppBrain;

import bradezo.library.GetScreenResolution;
import bradezo.library.Music;

public class Start extends Activity {

    public static final String PREFS_NAME = "ShapeCollectionPrefs";
    /**
     * Read in onResume. While false, returning to this activity leaves it open.
     */
    public static boolean isStartFinished = false;
	static SharedPreferences.Editor editor;
	static SharedPreferences settings;
	/**
	 * Display height in pixels, with 20 pixels removed on the Kindle Fire model.
	 */
	public static int heightPixels;
	static boolean isTablet;
	Configuration PortraitConfig;
    public static String AdMobBannerId = "ca-app-pub-0000000000000000/0000000000";

	
	
	 @Override 
	    public void onConfigurationChanged(Configuration newConfig)
	    {
		// Resources stay bound to the configuration captured at startup
		 super.onConfigurationChanged(PortraitConfig);
		}
    
    

	private static Context context;

	public static Context getAppContext() {
		return Start.context;
	}   	
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppBrain.init(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		{
			System.gc(); 
			Start.context = getApplicationContext(); 
			
			
			 
			 // Saved once here so that onConfigurationChanged can pass this same object up.
			 PortraitConfig = 
			  getResources().getConfiguration();
			 
			


			System.gc(); 
			settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			editor = settings.edit();
			// SoundIsOn defaults to true, so sound is enabled when no value has been stored yet.
			Music.turnSoundOnOff(settings.getBoolean("SoundIsOn", true));
			
			isTablet = getResources().getBoolean(R.bool.isTablet);
			DisplayMetrics metrics;
			metrics = GetScreenResolution.GetDispMetrics(getWindowManager());
			heightPixels = metrics.heightPixels;

			// Matches only the exact model string; for example, a measured height of 600 is stored
			// as 580.
			if ("Kindle Fire".equals(Build.MODEL)) {
				metrics = GetScreenResolution.GetDispMetrics(getWindowManager());
				heightPixels = metrics.heightPixels - 20;

			}
			
			Intent i = new Intent(Start.this, ShapeMain.class);
			// ShapeMain opens in a new task. Start is not finished, so onResume runs again when
			// the user comes back to it.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);		
			
		}
    }
    
    @Override
	public void onResume() {
		super.onResume();	
		
		// The interstitial request is made before finish(), so it is shown from this activity as
		// it closes.
		if(isStartFinished){
		    AppBrain.getAds().showInterstitial(this);
			finish();
		}
		
	}

}
