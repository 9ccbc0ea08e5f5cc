/*
 * Holds process-wide sign-in state for Google and Facebook in static fields. The login activity
 * first builds the Google client, then starts sign-in, then passes results back here. Each
 * provider fills the one shared user record and sets its own flag. onLoaderUrl turns that record
 * into a JSON string for _callBack, and logOut signs out of whichever provider is flagged.
 */
package com.quamevo.khbd.g;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MySignInMgr
{
    private static String TAG = "MySignInMgr";
    /**
     * Null until initGoogleSignClient runs. signInGoogle needs it, while signOutGoogle handles the
     * null case.
     */
    private static GoogleSignInClient mGoogleSignInClient;
    /**
     * Links startActivityForResult in signInGoogle to the check in onActivityResult; other request
     * codes are ignored there.
     */
    private static final int RC_SIGN_IN = 9001;
    public static boolean signedInWithFacebook = false;
    public static boolean signedInWithGoogle = false;
    /**
     * One record shared by both providers; whichever signs in last overwrites the fields it sets.
     */
    public static EzwanUerInfo ezwanuser = new EzwanUerInfo();
    public static EzwanCallBackListener<String> _callBack;
    /**
     * onLoaderUrl sends nothing unless this is true, and it then sends to _callBack.
     */
    public static boolean isLoginCallBack = false;

    public static EzwanUerInfo getEzwanuser() {
        return ezwanuser;
    }

    private static EzwanCallBackListener<String> getCallBack(){
        return _callBack;
    }

    public static void initGoogleSignClient(Activity activity){
        // Asks for an ID token for the client id stored in resources, plus the email, which
        // onLoaderUrl later sends for Google users.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.google_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    public static void initSignIn(Activity activity){

    }
    //利用google账号进行登陆
    public static void signInGoogle(Activity activity) {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }
    //退出google账号登陆
    public static void signOutGoogle(final Activity activity,final EzwanCallBackListener<Void> callBack) {
        // Both branches clear the Google flag and run the callback on the UI thread, so callers
        // see the same path with or without a client.
        if(mGoogleSignInClient!=null){
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            signedInWithGoogle=false;
                            activity.runOnUiThread(new Runnable(){
                                @Override
                                public void run(){
                                    callBack.onCallback(null);
                                }
                            });
                        }
                    });
        }else{
            signedInWithGoogle=false;
            activity.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    callBack.onCallback(null);
                }
            });
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data,EzwanCallBackListener<Void> listener)
    {
        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent()
        if (requestCode == RC_SIGN_IN)
        {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try
            {
                // getResult throws ApiException when sign-in failed or was cancelled. The catch
                // still calls the listener so the activity can dismiss its progress dialog.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // On success the Google account fields are copied, the flag is set, and the
                // listener is called, which lets the activity run updateUI.
                if(account!=null){
                    ezwanuser.setUid(account.getId());
                    ezwanuser.setEmail(account.getEmail());
                    ezwanuser.setDisplayName(account.getDisplayName());
                    ezwanuser.setGivenName(account.getGivenName());
                    ezwanuser.setIdToken(account.getIdToken());
                    ezwanuser.setPhotoUrl(account.getPhotoUrl());
                    signedInWithGoogle=true;
                    listener.onCallback(null);
                }
            } catch (ApiException e)
            {
                Log.e(TAG, "Google sign in failed" + e);
                listener.onCallback(null);
            }
        }
    }
    public static void signOutFacebook(Activity activity,EzwanCallBackListener<Void> callBack){
        // Logout is synchronous here; only the callback is posted to the UI thread.
        LoginManager.getInstance().logOut();
        signedInWithFacebook=false;
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                callBack.onCallback(null);
            }
        });
    }

    public static boolean getIsAllAllowed() {
        // Both methods use the private "share" preferences of the SDK's current activity. The flag
        // defaults to false until setIsAllAllowed writes true with a synchronous commit.
        SharedPreferences settings = EzwanSDK.getInstance().getActivity().getSharedPreferences("share", Context.MODE_PRIVATE);
        return settings.getBoolean("isAllAllowed", false);
    }

    public static void setIsAllAllowed() {
        SharedPreferences settings = EzwanSDK.getInstance().getActivity().getSharedPreferences("share", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isAllAllowed", true);
        editor.commit();
    }
    public static void logOut(EzwanCallBackListener<Void> callBack){
        // Google is checked first, so with both flags set only Google is signed out. With neither
        // flag set, callBack is not invoked.
        if(signedInWithGoogle){
            MySignInMgr.signOutGoogle(EzwanSDK.getInstance().getActivity(), new EzwanCallBackListener<Void>(){
                @Override
                public void onCallback(Void nothing){
                    Log.i(MySignInMgr.TAG, "退出google登陆");
                    callBack.onCallback(null);
                }
            });
        }else if(signedInWithFacebook){
            MySignInMgr.signOutFacebook(EzwanSDK.getInstance().getActivity(), new EzwanCallBackListener<Void>(){
                @Override
                public void onCallback(Void nothing){
                    Log.i(MySignInMgr.TAG, "退出facebook登陆");
                    callBack.onCallback(null);
                }
            });
        }
    }
    public static void onLoaderUrl() {
        if(MySignInMgr.isLoginCallBack){
            EzwanUerInfo eu = MySignInMgr.getEzwanuser();
            // The keys depend on the provider. A Facebook user yields userid, applicationId and
            // token; any other sign-in yields userid, email, playName and token.
            Map<String,String> param = new HashMap<String,String>();
            param.put("userid",eu.getUid());
            if(MySignInMgr.signedInWithFacebook){
                param.put("applicationId",eu.getApplicationId());
                param.put("token",eu.getIdToken());
            }else{
                param.put("email",eu.getEmail());
                param.put("playName",eu.getDisplayName());
                param.put("token",eu.getIdToken());
            }
            JSONObject object = new JSONObject(param);
            MySignInMgr.getCallBack().onCallback(object.toString());
        }
    }
}
