package com.greedygame.android.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.Surface;

/**
 * Provides utility functions to do conversions for display.
 * 
 */
public class DisplayUtils {
	
	/**
	 * Each field stays at -1 until saveMetrics runs with non-null metrics, so -1 means the values
	 * were never recorded.
	 */
	public static int screenWidth = -1;
	public static int screenHeight = -1;
	public static float screenDensity = (float) -1;
	
	public static void saveMetrics(DisplayMetrics metrics){
		// Null metrics leave the values from the last call in place.
		if(metrics != null){
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;
			screenDensity = metrics.density;
		}
	}
	
	/**
	 * Converts dp to px in the device context.
	 * 
	 * @param context The context of activity.
	 * @param dp The dp to convert to px.
	 * @return The corresponding px.
	 */
	public static float pxFromDp(Context context, float dp) {
	    float density = context.getResources().getDisplayMetrics().density;
	    // For example, 10 dp at density 1.5 gives 15 px.
	    return dp * density;
	}

	/**
	 * Converts px to dp in the device context.
	 * 
	 * @param context The context of activity.
	 * @param px The px to convert to dp.
	 * @return The corresponding dp.
	 */
	public static float dpFromPx(Context context, float px) {
	    float density = context.getResources().getDisplayMetrics().density;
	    return px / density;
	}
	
	/**
	 * Calculate distance in dp using pixels.
	 * 
	 * @param context The context of activity.
	 * @param x The x coordinate of the first point in px.
	 * @param y The y coordinate of the first point in px.
	 * @param x1 The x coordinate of the second point in px.
	 * @param y1 The y coordinate of the second point in px.
	 * @return The distance between the two points in dp.
	 */
	public static float distance (Context context, float x, float y, float x1, float y1){
		float dx = x - x1;
		float dy = y - y1;
		
	    // For example, dx = 30 and dy = 40 give 50 px, which is 25 dp at density 2.0.
	    float px = (float) Math.sqrt(dx * dx + dy * dy);
	    
	    return dpFromPx(context, px);
	}
	
	/**
	 * Returns the current screen orientation by determining the activity rotation and DisplayMetrics metrics.
	 * 
	 * @param activity The activity whose display is checked.
	 * @return The orientation ID. 
	 */
	public static int getCurrentScreenOrientation(Activity activity){
		
		// A null activity returns portrait.
		int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		
		if(activity != null){
		
			int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

			DisplayMetrics displaymetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

			int width = displaymetrics.widthPixels;
			int height = displaymetrics.heightPixels;
			
			// The device is taken to be naturally portrait when it is tall at rotation 0 or 180,
			// or wide at rotation 90 or 270. Rotation 0 then keeps the portrait default.
			if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width) ||
			        ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)) {
			    switch(rotation) {
			        case Surface.ROTATION_90:
			        	 orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			            break;
			        case Surface.ROTATION_180:
			        	orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			            break;
			        case Surface.ROTATION_270:
			        	orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			            break;
			        default:
			            break;
			    }
			}
			else {
			    // This branch covers naturally landscape devices and also square screens, since
			    // equal width and height fail both tests above. The rotation mapping is shifted by
			    // a quarter turn.
			    switch(rotation) {
			        case Surface.ROTATION_0:
			        	 orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			            break;
			        case Surface.ROTATION_90:
			        	 orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			            break;
			        case Surface.ROTATION_180:
			        	orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			            break;
			        case Surface.ROTATION_270:
			        	orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			            break;
			        default:
			        	orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			            break;
			    }
			}
		}	
		
		return orientation;
	}
}
