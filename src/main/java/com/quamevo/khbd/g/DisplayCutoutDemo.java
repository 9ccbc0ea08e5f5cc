package com.quamevo.khbd.g;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Full-screen layout that also uses the display cutout area (Android P and newer).
 */
public class DisplayCutoutDemo {
    private final Activity mActivity;

    public DisplayCutoutDemo(Activity activity) {
        mActivity = activity;
    }

    // Must run before setContentView, since it requests a window feature.
    public void openFullScreenModel() {
        // requestWindowFeature throws once the content has been set, so this line has to stay
        // first here.
        mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = mActivity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams lp = window.getAttributes();
        // SHORT_EDGES lets the window draw into a cutout on the short edges of the screen, in
        // portrait and landscape.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        // Changes to lp take effect only once they are passed back through setAttributes.
        window.setAttributes(lp);
    }

    // Lays the content out under the status bar and the cutout, with the system bars hidden.
    public void controlView() {
        mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Reads the platform's own status_bar_height dimension in pixels. getIdentifier gives 0 when
     * no such resource exists, so 0 is returned then.
     */
    public int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
