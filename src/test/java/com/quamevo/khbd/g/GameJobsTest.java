/*
 * Robolectric tests that each start MainActivity as the launcher would and walk one user path
 * through the GameFlow helpers: permission prompts, the consent dialogs, Google and Facebook
 * login, page calls over the HBSDK bridge, logout and the back key. Results are read from what the
 * app leaves behind, such as the last JavaScript it evaluated, log lines under a tag, dialogs,
 * started intents and stored preferences.
 */
package com.quamevo.khbd.g;

import static com.quamevo.khbd.g.GameFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import kotlin.time.jdk8.DurationConversionsJDK8Kt$$ExternalSyntheticApiModelOutline1;

/** Jobs 2-7, 9 and 10, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

    /**
     * Static fields such as tryCount and the sign-in flags outlive one activity, so without this
     * reset a login from an earlier test would already be set when the next one launches.
     */
    @Before
    public void setUp() throws Exception {
        reset();
    }

    /**
     * Joins every message logged under the tag, one per line, so tests can use contains or
     * startsWith across all of them; gives an empty string when nothing was logged.
     */
    private static String logs(String tag) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    /**
     * Decodes the app's last call into the page. For callFromSDK("{\"callTag\":\"goback\"}") the
     * 12-character prefix and the closing parenthesis are cut, the tokener reads the quoted
     * argument as the string {"callTag":"goback"}, and that text is parsed as an object; an
     * unquoted object literal takes the same path through its toString.
     */
    private static JSONObject sdkCall(MainActivity activity) throws Exception {
        String js = lastJS(activity);
        assertTrue(js, js.startsWith("callFromSDK("));
        return new JSONObject(new org.json.JSONTokener(js.substring(12, js.length() - 1)).nextValue().toString());
    }

    @Test
    public void grantedPermissionsOpenTheGameView() throws Exception {
        MainActivity activity = startGame();
        WebView webView = webView(activity);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://cdn.h5game.example/zqH5web/app/index.html?v="));
        assertNotNull(shadowOf(webView).getJavascriptInterface("HBSDK"));
        assertEquals(WebSettings.LOAD_DEFAULT, webView.getSettings().getCacheMode());
        // Adjust logs each event as its text, where the callback parameters print as a map in
        // insertion order; here the single key is the event token itself.
        assertTrue(logs("Adjust").contains("event token:4odbfk callbackParameters:{4odbfk=app_start}"));
        assertTrue(logs("FCMDemo").startsWith("token: "));
    }

    /**
     * Denying twice ends at the settings screen: the first denial shows a dialog whose positive
     * button asks again, starting with READ_PHONE_STATE, and the second offers a game-exit button
     * or the app's settings page.
     */
    @Test
    public void refusedPermissionsAskAgainThenOfferSettings() throws Exception {
        MainActivity activity = launch();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        answerPermissions(activity, false);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().startsWith("권한 거부시"));
        click(confirm, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        answerPermissions(activity, false);
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("게임 종료", last.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        click(last, AlertDialog.BUTTON_NEGATIVE);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.quamevo.khbd.g", settings.getDataString());

        // The grant is made before the result arrives, and the result is RESULT_CANCELED with no
        // data, so the app must check the permission again itself rather than rely on the result
        // code.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(Manifest.permission.READ_MEDIA_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    /**
     * Without stored consent, a loaded page first shows the privacy dialog, then the terms dialog,
     * and only after both are accepted starts MyLoginActivity.
     */
    @Test
    public void consentShowsPrivacyThenTermsThenLogin() throws Exception {
        MainActivity activity = startGame();
        pageLoaded(activity);
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertEquals("개인정보 처리방침", ((TextView) privacy.findViewById(R.id.tv_title)).getText().toString());
        String text = ((TextView) privacy.findViewById(R.id.tv_content)).getText().toString();
        // The text must show real line breaks and no literal <br/>, so markup in the policy text
        // has to be turned into plain text before display.
        assertTrue(text, text.contains("개인정보 처리방침\n본 게임은") && !text.contains("<br/>"));
        privacy.findViewById(R.id.btn_enter).performClick();
        assertEquals("1", EzwanUtils.get(activity, "privacy", "0"));
        assertEquals("0", EzwanUtils.get(activity, "policy", "0"));
        assertFalse(privacy.isShowing());

        Dialog terms = ShadowDialog.getLatestDialog();
        assertEquals("서비스 이용 약관", ((TextView) terms.findViewById(R.id.tv_title)).getText().toString());
        terms.findViewById(R.id.btn_enter).performClick();
        assertEquals("1", EzwanUtils.get(activity, "policy", "0"));
        assertEquals(MyLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void consentExitClosesTheGame() throws Exception {
        MainActivity activity = startGame();
        pageLoaded(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("0", EzwanUtils.get(activity, "privacy", "0"));
    }

    @Test
    public void googleLoginSendsLoginedToThePage() throws Exception {
        MainActivity activity = startGame();
        MyLoginActivity login = openLogin(activity);
        // The login screen logs the app's key hash under the tag KeyHash:, which depends on the
        // signature that loginScreen added through signApp.
        assertFalse(logs("KeyHash:").isEmpty());
        googleAnswers(login, "g-100");
        assertTrue(login.isFinishing());
        JSONObject logined = sdkCall(activity);
        assertEquals("Logined", logined.getString("callTag"));
        assertEquals("g-100", logined.getString("userid"));
        assertEquals("g-100@mail.example", logined.getString("email"));
        assertEquals("Player g-100", logined.getString("playName"));
        assertEquals("1", logined.getString("sdkversion"));
        assertTrue(logs("Adjust").contains("event token:ibr2zf callbackParameters:{ibr2zf=app_login}"));
    }

    @Test
    public void cancelledGoogleLoginKeepsTheScreenForAnotherTry() throws Exception {
        MainActivity activity = startGame();
        MyLoginActivity login = openLogin(activity);
        // A cancel must leave no dialog up and the screen usable, which the second, successful
        // answer then proves.
        googleAnswers(login, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
        assertFalse(MySignInMgr.signedInWithGoogle);
        googleAnswers(login, "g-2");
        assertTrue(login.isFinishing());
    }

    /**
     * Taps the Facebook button and answers the screen it started; that intent must ask for exactly
     * one permission, gaming_profile, since the list prints as [gaming_profile].
     */
    private static void facebookAnswers(MyLoginActivity login, int resultCode, Intent data) {
        login.findViewById(R.id.myFbButton).performClick();
        Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals("[gaming_profile]", String.valueOf(started.getStringArrayListExtra("permissions")));
        shadowOf(login).receiveResult(started, resultCode, data);
        idle();
    }

    @Test
    public void facebookLoginSendsLoginedWithToken() throws Exception {
        MainActivity activity = startGame();
        MyLoginActivity login = openLogin(activity);
        facebookAnswers(login, Activity.RESULT_CANCELED, null);
        assertFalse(login.isFinishing());
        facebookAnswers(login, Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        assertFalse(login.isFinishing());

        // A result carrying user_id, application_id and access_token counts as a login; those
        // three come back in the Logined call as userid, applicationId and token.
        facebookAnswers(login, Activity.RESULT_OK, new Intent().putExtra("user_id", "fb-7")
                .putExtra("application_id", "app-9").putExtra("access_token", "tok-3"));
        assertTrue(login.isFinishing());
        JSONObject logined = sdkCall(activity);
        assertEquals("Logined", logined.getString("callTag"));
        assertEquals("fb-7", logined.getString("userid"));
        assertEquals("app-9", logined.getString("applicationId"));
        assertEquals("tok-3", logined.getString("token"));
    }

    @Test
    public void pageCallsAnswerTheGame() throws Exception {
        MainActivity activity = startGame();
        callFromJS(activity, "getEnvirParam", "{}");
        JSONObject env = sdkCall(activity);
        // The test measures the height itself and requires it to be positive, so iswk is compared
        // with a real value and not with zero, which DisplayCutoutDemo.getStatusBarHeight gives
        // when the resource is missing.
        int statusBar = activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue(statusBar > 0);
        assertEquals(String.valueOf(statusBar), env.getString("iswk"));
        assertEquals("4", env.getString("offset"));
        assertEquals("0", env.getString("isIos"));
        assertTrue(env.has("memery"));

        // An adjust call with token lv5t0k and value level_5 becomes an event whose callback
        // parameter maps the token to the value and whose callback id is the value.
        callFromJS(activity, "adjust", "{\"token\":\"lv5t0k\",\"value\":\"level_5\"}");
        assertTrue(logs("Adjust").contains("event token:lv5t0k callbackParameters:{lv5t0k=level_5} callbackId:level_5"));

        // The page's calls arrive on the WebView's bridge thread, not on the UI thread.
        MainActivity.JavaScriptInterface bridge = (MainActivity.JavaScriptInterface) shadowOf(webView(activity)).getJavascriptInterface("HBSDK");
        // The thread is joined before idle so that whatever the call posts to the main looper is
        // already queued when idle runs it; the exit dialog can only appear after that.
        Thread page = new Thread(() -> bridge.callFromJS("exit", ""));
        page.start();
        page.join();
        idle();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(exit).getMessage().toString().startsWith("게임 을 종료"));
        click(exit, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void logoutSignsOutAndReloadsToLogInAgain() throws Exception {
        MainActivity activity = loggedIn("g-5");
        assertTrue(MySignInMgr.signedInWithGoogle);
        // Loading about:blank first makes the next URL check prove that Logout itself reloaded the
        // game page, not that the first load is still recorded.
        webView(activity).loadUrl("about:blank");
        callFromJS(activity, "Logout", "{}");
        assertFalse(MySignInMgr.signedInWithGoogle);
        assertTrue(shadowOf(webView(activity)).getLastLoadedUrl().startsWith("https://cdn.h5game.example/zqH5web/app/index.html?v="));
        pageLoaded(activity);
        MyLoginActivity login = loginScreen(activity);
        assertFalse(login.isFinishing());
    }

    @Test
    public void backKeyGoesBackInGameAndAsksToExitOnLogin() throws Exception {
        MainActivity activity = startGame();
        // In the game view the back key is passed on to the page as a goback call.
        activity.onBackPressed();
        idle();
        assertEquals("goback", sdkCall(activity).getString("callTag"));

        MyLoginActivity login = openLogin(activity);
        login.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertTrue(shadowOf(exit).getMessage().toString().startsWith("게임 을 종료"));
    }

    @Test
    public void smallerPublicCalls() throws Exception {
        MainActivity activity = startGame();
        // printHashKey reads the package's signatures, which stay empty under Robolectric until
        // signApp sets one.
        signApp(activity);
        MainActivity.printHashKey(activity);
        assertTrue(logs("vh5web").contains("printHashKey() Hash Key: "));

        assertFalse(MySignInMgr.getIsAllAllowed());
        MySignInMgr.setIsAllAllowed();
        assertTrue(MySignInMgr.getIsAllAllowed());

        java.util.StringJoiner joiner = DurationConversionsJDK8Kt$$ExternalSyntheticApiModelOutline1.m(", ", "[", "]");
        assertEquals("[a, b]", joiner.add("a").add("b").toString());
    }
}
