/*
 * Reads the default display's size and density through a window manager into a fresh
 * DisplayMetrics, which goes back to the caller.
 */
package bradezo.library;

import android.util.DisplayMetrics;
import android.view.WindowManager;

public class GetScreenResolution {

    /** The display's current metrics. */
    public static DisplayMetrics GetDispMetrics(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
