/*
 * Launches the app from a cleared state and checks its first screen: the window keeps the screen
 * on, EzwanSDK holds the new activity, and the permission explanation dialog is showing.
 */
package com.quamevo.khbd.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 1, and the README's start command: MainActivity started as the launcher would start it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void start() throws Exception {
        // There is no @Before here, so the static state is cleared by hand.
        GameFlow.reset();
        MainActivity activity = GameFlow.launch();
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertSame(activity, EzwanSDK.getInstance().getActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("권한 설명:", shadowOf(dialog).getTitle().toString());
        // Prints the started component and the dialog's title and message, so running this test
        // shows what the user first sees.
        System.out.println("Started " + activity.getComponentName().flattenToShortString() + ", showing: "
                + shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage());
    }
}
