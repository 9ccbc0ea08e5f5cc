/*
 * Runs the login screen: it offers Google and Facebook sign-in, and once either one yields a user
 * id it hands the result to MySignInMgr.onLoaderUrl and closes. Facebook results flow from the SDK
 * callback into handleFacebookAccessToken. Google results flow through onActivityResult into
 * MySignInMgr. Both paths end in updateUI, which reads the static flags and the shared user record
 * in MySignInMgr. On Android 8.0, translucent or floating themes get their fixed orientation
 * cleared through reflection, and later orientation requests are ignored.
 */
package com.quamevo.khbd.g;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.SignInButton;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class MyLoginActivity extends Activity implements View.OnClickListener
{
    private static String TAG = "MyLoginActivity";
    private Button myFbButton;
    /**
     * Created in onCreate before registerCallback; onActivityResult forwards every result to it so
     * the Facebook callback below can fire.
     */
    private CallbackManager mCallbackManager;
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Runs before super.onCreate so that the orientation stored in the activity info is
        // already cleared when the base setup runs.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()){
            boolean result = fixOrientation();
            Log.i("onCreate", "result==" + result);
        }
        super.onCreate(savedInstanceState);
        PackageInfo info;
        try {
            // Logs a Base64 SHA digest of each signing certificate. If the package lookup or the
            // digest algorithm fails, logging is skipped and the screen still loads.
            info = getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);
            for (android.content.pm.Signature signature : info.signatures) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.d("KeyHash:", keyHash);
            }
        } catch (PackageManager.NameNotFoundException e1) {
        } catch (NoSuchAlgorithmException e) {
        }
        this.setContentView(R.layout.mylogin);
        this.setFinishOnTouchOutside(false);
        // Must run before the Google button can be used, because signInGoogle dereferences the
        // static client built here.
        MySignInMgr.initGoogleSignClient(this);

        mCallbackManager = CallbackManager.Factory.create();

        myFbButton = findViewById(R.id.myFbButton);
        SignInButton googleButton = findViewById(R.id.buttonGoogleLogin);
        googleButton.setOnClickListener(this);
        // Success stores the token and may close the screen through updateUI; cancel and error
        // only dismiss the progress dialog.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>(){
            @Override
            public void onSuccess(LoginResult result) {
                Log.d(TAG, "facebook:onSuccess:" + result);
                handleFacebookAccessToken(result.getAccessToken());
            }
            @Override
            public void onCancel() {
                Log.d(TAG, "facebook:onCancel");
                hideProgress();
            }
            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "facebook:onError" + error.getMessage());
                hideProgress();
            }
        });
        // Static sign-in state outlives this activity, so a user already signed in during this
        // process is forwarded and the screen finishes at once.
        updateUI();
    }
    private void updateUI() {
        // Either provider flag is enough, but the uid must also be set. A Google failure, for
        // example, calls back without setting a uid, so the screen stays open.
        if((MySignInMgr.signedInWithFacebook || MySignInMgr.signedInWithGoogle) && MySignInMgr.ezwanuser.getUid()!=null){
            sendMessage2SDK();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id: the Google branch shows progress and launches the Google sign-in
        // intent; the Facebook branch only shows progress.
        int i = v.getId();
        if (i == R.id.buttonGoogleLogin) {
            Log.i(TAG, "发起google登陆");
            showProgress(this);
            MySignInMgr.signInGoogle(this);
        }else if(i == R.id.buttonFacebookLogin){
            showProgress(this);
            Log.i(TAG, "发起facebook登陆");
        }
    }

    /**
     * Copies user id, application id and token into the shared record and sets the Facebook flag.
     * updateUI then forwards the data and finishes the activity.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        Log.d(TAG, "handleFacebookAccessToken:" + token);
        EzwanUerInfo ezwanuser = MySignInMgr.ezwanuser;
        ezwanuser.setUid(token.getUserId());
        ezwanuser.setApplicationId(token.getApplicationId());
        ezwanuser.setIdToken(token.getToken());
        MySignInMgr.signedInWithFacebook = true;
        updateUI();
    }

    public void onClickFacebookButton(View v) {
        // Acts only for myFbButton. It asks for the gaming_profile read permission, and the
        // outcome returns through onActivityResult to mCallbackManager.
        if (v == myFbButton) {
            LoginManager.getInstance().logInWithReadPermissions(MyLoginActivity.this, Arrays.asList("gaming_profile"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "MyLoginActivity:onActivityResult-------");
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is offered to both handlers; MySignInMgr acts only on its own Google
        // request code.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        MySignInMgr.onActivityResult(MyLoginActivity.this, requestCode, resultCode, data, new EzwanCallBackListener<Void>() {
            @Override
            public void onCallback(Void nothing) {
                updateUI();
                hideProgress();
            }
        });
    }

    public void showProgress(final Context c)
    {
        // The dialog is built on the UI thread. A new one is made only when none is showing, so
        // repeated taps do not stack dialogs.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (progressDialog == null || !progressDialog.isShowing())
                {
                    progressDialog = new ProgressDialog(c);
                    progressDialog.setMessage("로그인중..");
                    progressDialog.show();
                }
            }
        });
    }
    public void sendMessage2SDK(){
        MySignInMgr.onLoaderUrl();
    }
    @Override
    protected void onDestroy()
    {
        hideProgress();
        super.onDestroy();
    }

    public void hideProgress()
    {
        // Does nothing if no dialog was ever created. The reference is kept, so a later
        // showProgress replaces it because isShowing is then false.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }
    @Override
    public void onBackPressed()
    {
        Log.i(TAG, "MyLoginActivity:onBackPressed-------");
        // super.onBackPressed is not called, so Back never simply closes this screen; it asks for
        // confirmation instead.
        exitGame();
    }
    private void exitGame()
    {
        // Confirming ends the whole process with System.exit(0); the negative button only closes
        // the dialog.
        new AlertDialog.Builder(this).setTitle("알림:").setMessage("게임 을 종료 하 시 겠 습 니 까?").setPositiveButton("확인", (dialog, which) -> System.exit(0)).setNegativeButton("취소", null).show();
    }
    // Android 8.0 workaround: translucent or floating activities must not request a fixed orientation
    private boolean fixOrientation() {
        try {
            // Reads the private activity info through reflection; any failure is printed and
            // reported as false, which onCreate logs.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            // The fixed orientation from the manifest is dropped.
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Under the same Oreo condition as onCreate, requests are dropped and only logged;
        // otherwise they pass through unchanged.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()){
            Log.i("setRequestedOrientation","avoid calling setRequestedOrientation when Oreo.");
        }else{
            super.setRequestedOrientation(requestedOrientation);
        }
    }
    private boolean isTranslucentOrFloating(){
        boolean result = false;
        try {
            // Reads the internal Window styleable array, resolves it against the current theme and
            // calls the hidden static ActivityInfo.isTranslucentOrFloating. Any reflection failure
            // leaves the result false, so the workaround is then skipped.
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            result = (boolean)m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
