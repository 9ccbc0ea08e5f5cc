package com.quamevo.khbd.g;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Plays the device, the user and the page around the app, from its start. */
final class GameFlow {
    /**
     * Kept so a test can move the launched activity through later lifecycle steps, as PayTest does
     * with pause, stop and destroy.
     */
    static org.robolectric.android.controller.ActivityController<? extends Activity> main;

    /** Clears the static state that outlives one test. */
    static void reset() throws Exception {
        // Statics survive from one test to the next in the same run. Without this reset, a test
        // would start with an earlier test's permission retry count.
        java.lang.reflect.Field tryCount = MainActivity.class.getDeclaredField("tryCount");
        tryCount.setAccessible(true);
        tryCount.setInt(null, 0);
        MySignInMgr.signedInWithGoogle = false;
        MySignInMgr.signedInWithFacebook = false;
        MySignInMgr.isLoginCallBack = false;
        MySignInMgr.ezwanuser = new EzwanUerInfo();
    }

    /** Resolves the manifest's MAIN/LAUNCHER activity, then creates, starts and resumes it. */
    static MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Gives null when the manifest has no launcher entry, and the next line then fails.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, in that order.
        main = Robolectric.buildActivity(launcher, intent).setup();
        return (MainActivity) main.get();
    }

    static void idle() {
        // Runs everything queued on the main looper, so posted work and dialog callbacks finish
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    /** Answers the last permission request as the system would, granting it or not. */
    static void answerPermissions(MainActivity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A new int array is all 0, which is PERMISSION_GRANTED, so only a denial needs a fill.
        // Granting in the shadow also makes later permission checks agree.
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /** Starts the app, agrees to the explanation and grants every group asked for: the game view. */
    static MainActivity startGame() throws Exception {
        MainActivity activity = launch();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        answerPermissions(activity, true);
        // Once the first group is granted, the app asks next for READ_MEDIA_AUDIO, which the
        // second answer grants.
        assertEquals(Manifest.permission.READ_MEDIA_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answerPermissions(activity, true);
        return activity;
    }

    static WebView webView(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The WebView is the first child of the first child of the content view, so any change to
        // that layout breaks this lookup.
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    static void pageLoaded(MainActivity activity) {
        WebView webView = webView(activity);
        // Robolectric loads no page, so the page-finished callback is called by hand with the last
        // loaded URL.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        idle();
    }

    /**
     * Calls the HBSDK bridge directly, on the test thread, as the page would.
     */
    static void callFromJS(MainActivity activity, String tag, String value) {
        ((MainActivity.JavaScriptInterface) shadowOf(webView(activity)).getJavascriptInterface("HBSDK")).callFromJS(tag, value);
        idle();
    }

    static String lastJS(MainActivity activity) {
        return shadowOf(webView(activity)).getLastEvaluatedJavascript();
    }

    /** An installed app always has a signing certificate; Robolectric leaves it out. */
    static void signApp(Activity activity) {
        // Gives the package a signature so that the key-hash logging has one to read.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[]{new Signature("30820108a0030201020204")};
    }

    /** Opens the login screen that MainActivity started, on a device that signed the app. */
    static MyLoginActivity loginScreen(MainActivity activity) {
        // getNextStartedActivity also removes the intent from the queue, so each started screen
        // can be taken only once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyLoginActivity.class.getName(), started.getComponent().getClassName());
        signApp(activity);
        return Robolectric.buildActivity(MyLoginActivity.class, started).setup().get();
    }

    /** Page loaded after the consent was given: the login screen. */
    static MyLoginActivity openLogin(MainActivity activity) {
        // With both consents stored, the privacy and terms dialogs are skipped and the page load
        // goes straight to the login screen.
        EzwanUtils.put(activity, "privacy", "1");
        EzwanUtils.put(activity, "policy", "1");
        pageLoaded(activity);
        return loginScreen(activity);
    }

    /** Google's sign-in screen answers the started sign-in intent; a null id is a cancel. */
    static void googleAnswers(MyLoginActivity login, String id) {
        login.findViewById(R.id.buttonGoogleLogin).performClick();
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        Intent data = id == null ? null : new Intent().putExtra("id", id).putExtra("email", id + "@mail.example")
                .putExtra("displayName", "Player " + id).putExtra("idToken", "id-token-" + id);
        // receiveResult delivers the answer to onActivityResult with the request code of the
        // started sign-in intent.
        shadowOf(login).receiveResult(signIn, id == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        idle();
    }

    /** From the app's start to a Google login. */
    static MainActivity loggedIn(String id) throws Exception {
        MainActivity activity = startGame();
        googleAnswers(openLogin(activity), id);
        return activity;
    }
}
