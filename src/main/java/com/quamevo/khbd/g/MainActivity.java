/*
 * Hosts a web game in a full-screen WebView and connects it to native sign-in, purchases, Adjust
 * analytics events and Firebase push-token retrieval. In onCreate the activity picks the
 * permission groups for the OS level. It then either builds the page at once or runs a chain of
 * explanation dialogs, runtime requests and settings visits that ends in initView once every group
 * is granted. When the page finishes loading, two stored consent flags show a privacy dialog and
 * then a terms dialog before MyLoginActivity opens. The page calls native code through the "HBSDK"
 * object's callFromJS, and native results reach the page through callJS, which invokes the page's
 * callFromSDK with a JSON string.
 */
package com.quamevo.khbd.g;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared mutable state ties the flows together: permissions is set in onCreate before any check
 * reads it, googlePay exists only after a successful login callback, and privacyType records which
 * consent dialog is showing.
 */
public class MainActivity extends Activity {

    private static final String logtag = "vh5web";
    /**
     * Static, so it counts denied requests for the whole process and is never reset. The first
     * denial shows the retry dialog, and every later one shows the exit-or-settings dialog.
     */
    private static int tryCount = 0;
    /**
     * Each load appends the current time as a query parameter, so the page itself is not served
     * from a cached copy.
     */
    private final String url = "https://cdn.h5game.example/zqH5web/app/index.html";
    private final String cdn = "https://cdn.h5game.example/zqH5web";
    /**
     * Folder name under the app files directory; it is the WebView database path and is removed on
     * every start by clearCache.
     */
    private final String cache = "zqh5web_cache_google";
    /**
     * Stays null until the login callback in txLogin creates it.
     */
    private NewEzwanGooglePay googlePay;
    private LinearLayout layout;
    private WebView mWebView;
    private Boolean useDisplayCutout = true;
    /**
     * Stays 0 unless the display-cutout branch of onCreate runs; the page receives it as the
     * "iswk" string.
     */
    private int statusBarHeight = 0;
    /**
     * Sent unchanged to the page as the "offset" string, for example "4".
     */
    private int offset = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any WebView is created, so stale database and cache files are removed before
        // a WebView could open them.
        clearCache();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        layout = new LinearLayout(getApplicationContext());
        // Full-screen mode is opened before the content view is set, and controlView runs only
        // after the layout is attached.
        if (useDisplayCutout && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutoutDemo cutoutDemo = new DisplayCutoutDemo(this);
            cutoutDemo.openFullScreenModel();
            this.setContentView(layout);
            cutoutDemo.controlView();
            statusBarHeight = cutoutDemo.getStatusBarHeight(getApplicationContext());
        } else {
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            setContentView(layout, layoutParam);
        }
        // An SDK level above 32 means API 33 or newer, where the media permissions group is used
        // in place of external storage.
        if (Build.VERSION.SDK_INT > 32) {
            permissions = permissions33;
        } else {
            permissions = permissions32;
        }
        // Runs before the permission check, so it happens even when startup stops to ask for
        // permissions.
        EzwanSDK.getInstance().initGameActivity(this);
        // 初始化登录类
        MySignInMgr.initSignIn(this);

        // Stops at the first missing permission in any group and shows the explanation dialog
        // instead of the page. Any exception takes the same path, and initView runs only when
        // every permission is already granted.
        try {
            for (String[] permission : permissions) {
                for (String s : permission) {
                    // 首先判断是否具有权限
                    if (ContextCompat.checkSelfPermission(this, s) != PackageManager.PERMISSION_GRANTED) {
                        permissionIntroduce();
                        return;
                    }
                }
            }
            initView();
        } catch (Exception e) {
            permissionIntroduce();
        }
    }


    /**
     * Takes a SHA digest of each signing certificate and logs it in Base64; Base64.DEFAULT adds a
     * trailing newline to every logged key.
     */
    public static void printHashKey(Context pContext) {
        try {
            PackageInfo info = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {

                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.i(logtag, "printHashKey() Hash Key: " + hashKey);
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e(logtag, "printHashKey()", e);
        } catch (Exception e) {
            Log.e(logtag, "printHashKey()", e);
        }
    }

    /**
     * 判断是否获取到权限回调
     *
     * @param requestCode  权限请求码
     * @param permissions  权限数组
     * @param grantResults 权限处理结果数组
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, such as from a cancelled request, is ignored and no dialog
        // follows. On full grant, checkPermission moves on to the next group. Otherwise tryCount
        // decides: first denial gives 1 and the retry dialog, second denial gives 2 and the
        // exit-or-settings dialog.
        if (grantResults.length > 0) {
            boolean allGranted = true;
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                checkPermission();
            } else {
                tryCount++;
                if (tryCount > 1) {
                    permissionConfirm2();
                } else {
                    permissionConfirm();
                }
            }
        }
    }

    /**
     * Sends the app_start event first, then creates and configures the WebView before the bridge
     * is added and the page is loaded.
     */
    private void initView() {
        // onAdjust reads only "token" and "value"; "callTag" is carried along unused.
        Map map = new HashMap();
        map.put("callTag", "adjust");
        map.put("token", "4odbfk");
        map.put("value", "app_start");
        onAdjust(new JSONObject(map).toString());

        mWebView = new WebView(getApplicationContext());
        initViewCache();
        // 添加一个对象, 让JS可以访问该对象的方法, 该对象中可以调用JS中的方法
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "HBSDK");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Weight 1 lets the WebView take all the space in the horizontal layout.
        params.weight = 1;
        layout.addView(mWebView, params);
        mWebView.setVisibility(View.VISIBLE);
        initHtml();
        // The push token is only logged; it is not passed to the page.
        initFireBaseMessage();
    }

    private void initFireBaseMessage() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.e("FCMDemo", "getInstanceId failed", task.getException());
                            return;
                        }

                        // FCM registration token
                        String token = task.getResult();
                        Log.e("FCMDemo", "token: " + token);
                    }
                });
    }

    /**
     * Also runs after logout to reload the page. Each call installs a fresh WebViewClient, whose
     * onPageFinished runs later on the main thread.
     */
    private void initHtml() {
        mWebView.loadUrl(url + "?v=" + new Date().getTime());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("url", url);
                // Both flags default to "0". Both "1" starts login; privacy "0" shows the privacy
                // dialog as type 1; privacy "1" with policy "0" shows the terms dialog as type 2;
                // any other value shows nothing. The check repeats on every page finish, so a
                // reload after logout starts login again.
                String privacy = EzwanUtils.get(MainActivity.this, "privacy", "0").toString();
                String policy = EzwanUtils.get(MainActivity.this, "policy", "0").toString();
                if (privacy.equals("1") && policy.equals("1")) {
                    txLogin();
                } else {
                    if (privacy.equals("0")) {
                        privacyType = 1;
                        showPrivacy("privacy.txt", "개인정보 처리방침");
                    } else {
                        if (privacy.equals("1") && policy.equals("0")) {
                            privacyType = 2;
                            showPrivacy("policy.txt", "서비스 이용 약관");
                        }
                    }
                }
                Log.d(logtag, "页面加载完成");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
    }

    /**
     * Builds a non-cancellable dialog from an asset text file. The dialog is 90% of the screen
     * width, for example 972 px on a 1080 px display.
     */
    public void showPrivacy(String fileName, String title) {
        String content = initAssets(fileName);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_privacy_policy, null);
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText(title);
        TextView tv_content = view.findViewById(R.id.tv_content);
        // getString joins lines without separators, so line breaks in the dialog come only from
        // the "<br/>" markers in the asset.
        tv_content.setText(content.replace("<br/>", "\n"));

        TextView btn_exit = view.findViewById(R.id.btn_exit);
        TextView btn_enter = view.findViewById(R.id.btn_enter);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .show();
        // With cancel disabled, back and outside taps cannot skip consent; only the two buttons
        // close the dialog.
        dialog.setCancelable(false);
        Display d = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        dialog.getWindow().setAttributes(p); // 设置生效
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Flags are saved only on accept. Type 1 stores privacy=1, switches to type 2 and
                // shows the terms. Type 2 stores policy=1 and starts login.
                if (privacyType == 1) {
                    privacyType = 2;
                    EzwanUtils.put(MainActivity.this, "privacy", "1");
                    showPrivacy("policy.txt", "서비스 이용 약관");
                } else {
                    if (privacyType == 2) {
                        EzwanUtils.put(MainActivity.this, "policy", "1");
                        txLogin();
                    }
                }
            }
        });
    }


    /**
     * Returns null when the asset cannot be opened or read; try-with-resources closes the stream.
     */
    public String initAssets(String fileName) {
        try (InputStream inputStream = getAssets().open(fileName)) {
            return getString(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 读取流中的内容
     */
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    private void txLogin() {
        // The callback is set before MyLoginActivity starts so the sign-in result has somewhere to
        // go.
        MySignInMgr.isLoginCallBack = true;
        // 登录回调
        MySignInMgr._callBack = (value) -> {
            // A missing field throws JSONException, which skips the "Logined" call, payment setup
            // and the login event together. Facebook sign-ins send applicationId and token; other
            // sign-ins send email and playName.
            try {
                JSONObject v = new JSONObject(value);
                Map map = new HashMap();
                map.put("userid", v.getString("userid"));
                if (MySignInMgr.signedInWithFacebook) {
                    map.put("applicationId", v.getString("applicationId"));
                    map.put("token", v.getString("token"));
                } else {
                    map.put("email", v.getString("email"));
                    map.put("playName", v.getString("playName"));
                }
                map.put("sdkversion", "1");
                callJS("Logined", map);
                // 初始化支付
                googlePay = new NewEzwanGooglePay(this);
                // callJS has already serialized the map, so overwriting "token" here changes only
                // the event payload, not what the page received.
                map.put("callTag", "adjust");
                map.put("token", "ibr2zf");
                map.put("value", "app_login");
                onAdjust(new JSONObject(map).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };
        Intent intent = new Intent(this, MyLoginActivity.class);
        startActivity(intent);
    }

    // 事件统计,打点
    public void onAdjust(String value) {
        try {
            JSONObject v = new JSONObject(value);
            AdjustEvent adjustEvent = new AdjustEvent(v.getString("token"));
            adjustEvent.addCallbackParameter(v.getString("token"), v.getString("value"));
            adjustEvent.setCallbackId(v.getString("value"));
            Adjust.trackEvent(adjustEvent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 支付
    public void pay(String value) {
        try {
            JSONObject json = new JSONObject(value);
            googlePay.buy(json.getString("goodsId"), json.getString("productType"), json.getString("cpOrderNo"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 1 means the privacy dialog is current, 2 means the terms dialog.
     */
    private int privacyType = 1;

    // H5交互的实现类
    final class JavaScriptInterface {

        // 该函数中可以直接与js语句进行交互
        @JavascriptInterface
        public void callFromJS(String tag, String value) {
            Log.d(logtag, "callFromJS:" + tag + " " + value);
            // Tags not listed here are ignored.
            switch (tag) {
                case "Logout": // 登出
                    // After sign-out the page reloads, and its onPageFinished starts consent
                    // checks and login again.
                    MySignInMgr.logOut(v -> initHtml());
                    break;
                case "Pay":
                    // 支付
                    pay(value);
                    break;
                case "adjust":
                    // 调用adjust
                    onAdjust(value);
                    break;
                case "getEnvirParam":
                    getEnvirParam(value);
                    break;
                case "exit":
                    runOnUiThread(() -> exitGame());
                    break;
            }
        }
    }

    /**
     * Adds "callTag" to the map and quotes the JSON as a JavaScript string literal; U+2028 and
     * U+2029 are escaped because they end lines inside JavaScript strings. For tag "goback" with a
     * null map the call becomes callFromSDK("{\"callTag\":\"goback\"}"). Posting to the WebView
     * keeps the call on its own thread for every caller.
     */
    private void callJS(String tag, Map map) {
        if (map == null) {
            map = new HashMap();
        }
        map.put("callTag", tag);
        //讓 Webview 主動呼叫 Javascript 的 callFromSDK 函數
        String jsStr = new JSONObject(map).toString();
        Log.d(logtag, "callJS  tag=" + tag + "  value=" + jsStr);
        String jsArg = JSONObject.quote(jsStr)
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
        mWebView.post(() -> mWebView.evaluateJavascript("callFromSDK(" + jsArg + ")", null));
    }

    /**
     * The value from the page is not read. Every entry is sent as a string, with "memery" holding
     * total RAM in bytes.
     */
    private void getEnvirParam(String value) {

        try {
            Map map = new HashMap();
            map.put("memery", getSystemTotalMemorySize());
            map.put("isIos", "0");
            map.put("isMic", "0");
            map.put("iswk", statusBarHeight + "");
            map.put("offset", offset + "");
            callJS("getEnvirParam", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cache mode is chosen once, at creation: online uses normal loading, offline prefers
     * cached content.
     */
    public void initViewCache() {
        final WebSettings settings = mWebView.getSettings();
        // 启用JS
        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(false);
        //允许访问文件
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setAllowContentAccess(true);

        if (InternetUtil.isNetworkConnected(getApplicationContext())) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//从缓存取
        }
        //dom、db缓存
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Same folder name that clearCache deletes on the next start.
        settings.setDatabasePath(new File(getFilesDir(), cache).getPath());
    }

    private String getSystemTotalMemorySize() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Total device memory in bytes, as a decimal string.
        return String.valueOf(memoryInfo.totalMem);
    }


    /**
     * deleteFile takes a bare name inside the files directory, which is why only getName() is
     * passed.
     */
    private void clearCache() {
        try {
            this.deleteDatabase("webview.db");
            this.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        File cacheFile = new File(getFilesDir(), cache);
        File webviewCacheFile = new File(getFilesDir(), "webviewCache");

        if (webviewCacheFile.exists()) {
            deleteFile(webviewCacheFile.getName());
        }
        if (cacheFile.exists()) {
            deleteFile(cacheFile.getName());
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Back is handed to the page as "goback". The exit dialog appears only if this throws,
            // for example when mWebView is still null because startup stopped at the permission
            // check.
            callJS("goback", null);
        } catch (Exception e) {
            e.printStackTrace();
            exitGame();
        }
    }


    private void exitGame() {
        new AlertDialog.Builder(this).setTitle("알림:")
                .setMessage("게임 을 종료 하 시 겠 습 니까?")
                .setPositiveButton("확인", (dialog, which) -> {
                    //确认退出
                    System.exit(0);
                }).setNegativeButton("취소", null).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when login never completed, so there is nothing to release.
        if (googlePay != null) {
            googlePay.destroy();
        }
    }


    /**
     * Each inner array is one group asked for in a single request; groups are asked for one at a
     * time, in order.
     */
    String[][] permissions32 = {
            {Manifest.permission.READ_PHONE_STATE},
            {Manifest.permission.WRITE_EXTERNAL_STORAGE},
    };

    String[][] permissions33 = {
            {Manifest.permission.READ_PHONE_STATE},
            {Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES},
    };
    /**
     * Set in onCreate before any permission check reads it.
     */
    String[][] permissions;

    /**
     * 权限介绍说明
     */
    private void permissionIntroduce() {
        if (Build.VERSION.SDK_INT > 32) {
            new AlertDialog.Builder(this).setTitle("권한 설명:")
                    .setMessage("- READ_PHONE_STATE\n-- 유저에게 이벤트 보상을 지급하는데 사용\n" +
                            "- READ_MEDIA_AUDIO\n" +
                            "- READ_MEDIA_VIDEO\n" +
                            "- READ_MEDIA_IMAGES\n" +
                            "-- 빠른 로그인을 위해 계정을 저장하는데 사용")
                    .setPositiveButton("확인", (dialog, which) -> {
                        checkPermission();
                    }).show();
        } else {
            new AlertDialog.Builder(this).setTitle("권한 설명:")
                    .setMessage("- READ_PHONE_STATE\n-- 유저에게 이벤트 보상을 지급하는데 사용\n" +
                            "- WRITE_EXTERNAL_STORAGE\n" +
                            "-- 빠른 로그인을 위해 계정을 저장하는데 사용")
                    .setPositiveButton("확인", (dialog, which) -> checkPermission()).show();
        }
    }

    /**
     * 权限确认
     */
    private void permissionConfirm() {
        new AlertDialog.Builder(this).setTitle("알림:")
                .setMessage("권한 거부시 게임 이용이 제한 될 수 있습니다.\n다시 권한 설정을 진행해 주세요")
                .setPositiveButton("확인", (dialog, which) -> checkPermission()).show();
    }

    /**
     * Shown from the second denial on: the user can end the process or open this app's settings
     * page.
     */
    private void permissionConfirm2() {
        new AlertDialog.Builder(this).setTitle("알림:")
                .setMessage("권한 거부로 인하여 게임이용이 제한됩니다. \n거절하시겠습니까?")
                .setPositiveButton("게임 종료", (dialog, which) -> {
                    System.exit(0);
                }).setNegativeButton("재승인", (dialog, which) -> startAppSettings()).show();
    }

    /**
     * 权限检查
     */
    private void checkPermission() {
        try {
            for (int i = 0; i < permissions.length; i++) {
                String[] permission = permissions[i];
                boolean allGranted = true;
                for (String s : permission) {
                    // 首先判断是否具有权限
                    if (ContextCompat.checkSelfPermission(this, s) != PackageManager.PERMISSION_GRANTED) {
                        // 权限未授权
                        allGranted = false;
                        break;
                    }
                }
                if (!allGranted) {
                    // 动态申请权限
                    ActivityCompat.requestPermissions(this, permissions[i], (1000 + i));
                    return;
                }
            }
            initView();
        } catch (Exception e) {
            // Falls back to requesting the second group with request code 1.
            ActivityCompat.requestPermissions(this, permissions[1], 1);
        }
    }

    /**
     * Request code 1028 is matched in onActivityResult so the permissions are checked again on
     * return from settings.
     */
    public void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 1024 + 4);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; the permission state itself is read again.
        if (requestCode == 1024 + 4) {
            checkPermission();
        }
    }

}
