package de.peldatec.common.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.InputDevice;

/**
 * Each query goes through reflection. A missing class or method, or any exception during the call,
 * makes the query return false.
 */
public class FeatureDetector {
	/**
	 * @return	true if a joystick is connected,
	 * 			false otherwise
	 */
    public static boolean hasJoystick() {
        boolean result = false;
        
        try {
        	// InputDevice is looked up by name. If the class is absent, the exception path below
        	// returns false.
        	for (int id : (int [])Class.forName("android.view.InputDevice").getMethod("getDeviceIds").invoke(null)) {
        		Object device = Class.forName("android.view.InputDevice").getMethod("getDevice", Integer.TYPE).invoke(null, id);
        		final int sources = ((Integer)device.getClass().getMethod("getSources").invoke(device)).intValue();
        		
        		// Only bit 0x10 of the low source byte is tested. The first device that has it
        		// ends the search.
        		if (((sources&InputDevice.SOURCE_CLASS_MASK) & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
        			result = true;
        			break;
        		}
        	}
        } catch (Exception e) {
        	result = false;
        }
        
        return result;
    }
    
    /**
     * Check if the device supports the android.hardware.touchscreen.multitouch feature
     * 
     * @param context   context to use
     * @return          true if the device supports the feature, false otherwise
     */
    public static boolean hasMultitouch(Context context) {
        return hasFeature(context, "android.hardware.touchscreen.multitouch");
    }

    /**
     * Check if the device supports the given feature
     * 
     * @param context   context to use
     * @param feature   feature name to check
     * @return          true if the device supports the feature, false otherwise
     */
    public static boolean hasFeature(Context context, String feature) {
        boolean result = false;

        try {
            PackageManager pm = context.getPackageManager();

            // A null context or a failed reflective call leaves result false, so an unknown
            // feature reads as unsupported.
            result = ((Boolean) pm.getClass().getMethod("hasSystemFeature", String.class).
                    invoke(pm, feature)).booleanValue();
        } catch (Exception ignored) {
            // ignored
        }

        return result;
    }

    /**
     * Check if the device supports the android.hardware.touchscreen.multitouch.distinct feature
     *
     * @param context   context to use
     * @return          true if the device supports the feature, false otherwise
     */
    public static boolean hasDistinctMultitouch(Context context) {
        return hasFeature(context, "android.hardware.touchscreen.multitouch.distinct");
    }
}
