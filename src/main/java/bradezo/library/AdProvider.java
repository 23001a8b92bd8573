/*
 * Checks, from the display's metrics, whether the screen is wide enough in dp for a banner.
 */
package bradezo.library;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class AdProvider {

    /**
     * Whether the screen is at least widthDp density-independent pixels wide, so that a banner
     * of that width fits.
     */
    public static boolean canFit(int widthDp, Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Pixels over density gives dp. For example, 1080 px at density 3 is 360 dp, so 320 fits.
        return metrics.widthPixels / metrics.density >= widthDp;
    }
}
