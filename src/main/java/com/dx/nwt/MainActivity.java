/*
 * Cordova activity that puts a full-screen login popup over the web game and connects it to EgSDK
 * for login, logout, payment, role reporting and lifecycle events. onCreate forces portrait full
 * screen, registers the activity with the SDK, then builds the popup and shows it after 500 ms.
 * The popup's button starts the SDK login. On success, launchUrl is loaded with the channel, user
 * id and token, and one second later the popup and splash are dismissed. A login failure or logout
 * brings the popup back. Role data sent from the web side is kept in static fields that exitGame
 * reuses, and pay keeps the JS callback that the pay listener answers on success.
 */
package com.dx.nwt;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.easygame.union.R;
import com.easygame.union.api.EgSDK;
import com.easygame.union.api.OnExitListener;
import com.easygame.union.api.OnLoginListener;
import com.easygame.union.api.OnLogoutListener;
import com.easygame.union.api.OnPayListener;
import com.easygame.union.api.PayInfo;
import com.easygame.union.api.RoleInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CordovaActivity implements View.OnClickListener{
    /**
     * Holds this same instance; pay passes it to EgSDK.invokePay.
     */
    public MainActivity activity = this;
    public static  String LOG_TAG="nwt";
    /**
     * Both are assigned in initPopwindow during onCreate; the show and dismiss helpers check
     * popupWindow for null before using it.
     */
    PopupWindow popupWindow;
    View contentview;
    /**
     * Cordova JS 回调
     */
    public CallbackContext loginCallBack;
    /**
     * Replaced on every pay call, so only the callback from the most recent pay request receives
     * the success result.
     */
    public CallbackContext payCallback;
    public CallbackContext reGistback;

    /**
     * Set to true when the delayed show runs and to false on dismiss.
     */
    private boolean showingPopUpWindow=true;
    /**
     * Only initSplashWindow creates this; hideSplashWindow and showSplashWindow do nothing while
     * it is null.
     */
    private SplashDialogFragment mdf;
    private FragmentManager fragmentManager;
    private SplashDialogFragment newFragment;
    private FragmentTransaction ft;
    /**
     * Only used to post delayed runnables: the 500 ms popup show and the 1000 ms cleanup after
     * login.
     */
    private Handler mHandler = new Handler() {

    };

    /**
     * Both values are added as query parameters to the game URL built in setUserInfo.
     */
    private static String td_channelid = "dayan_bt_az";
    private static String channel = "dayanbtaz";

    // 角色信息
    private static String roleName = "";
    /**
     * These are static, so they are shared by all instances; commitRoleInfo writes them and
     * exitGame reads them. They stay empty until the web side reports a role.
     */
    private static String roleId = "";
    private static String roleLevel = "";
    private static String serverId = "";
    private static String serverName = "";
    private static String eventType = "";

    /**
     * 固定竖屏、全屏，初始化SDK和登陆框
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();
        // The orientation is changed only when it is not already portrait.
        if(this.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {//如果不是竖屏

            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设定为竖屏
        }
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);//隐藏底栏
        // The SDK is registered before the popup is built, so the login button cannot reach EgSDK
        // before onActivityCreate has run.
        initSdk();
        initPopwindow();
    }

    /**
     * 初始化SDK
     */
    public void initSdk(){
        try{
            // If either permission is missing, both are requested together with request code 1;
            // otherwise only the no-title window feature is requested.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                    ||ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }else{
                requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
        }catch (Exception e){
            // Any exception during the check falls back to requesting both permissions.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        EgSDK.onActivityCreate(this);
        // The logout listener makes any logout started by the SDK reopen the login popup through
        // loginFail.
        EgSDK.setOnLogoutListener(mOnLogoutListener);
    }

    /**
     * 用户登录
     */
    public void sdkLogin(){
        // The result arrives in mOnLoginListener, which either loads the game or shows the popup
        // again.
        EgSDK.invokeLogin(this, mOnLoginListener);
    }

    /**
     * JS接口
     */

    public void setUserInfo(String userId,String token){
        System.out.println("userId:"+userId);
        // If either value is null, nothing happens and the login popup stays visible.
        if (userId!=null&&token!=null) {
            Log.d(TAG,"登陆成功");
            // Values are concatenated as given, e.g. userId 42 and token abc give
            // launchUrl?channel=dayanbtaz&td_channelid=dayan_bt_az&userId=42&token=abc.
            final String url = launchUrl+"?channel="+channel+"&td_channelid="+td_channelid+"&userId=" + userId + "&token=" + token;
            // loadUrl is posted to the UI thread whatever thread called this method.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadUrl(url);
                }
            });

            // The delay gives the page a second to start loading before the overlays are removed;
            // hideSplashWindow does nothing if no splash was created.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideSplashWindow();
                    unShowPopupWindow();
                }
            },1000);
        }
    }

    private void exitApp(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Confirming finishes the activity; the negative button has no listener, so it
                // only closes the dialog.
                new AlertDialog.Builder(MainActivity.this).setTitle("退出").setMessage("是否退出游戏?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setNegativeButton("取消", null).show();
            }
        });
    }
    /**
     * 用户退出游戏
     */
    private void exitGame(){
        // The role fields are the last ones stored by commitRoleInfo, or empty strings if none has
        // arrived yet.
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setRoleId(roleId);
        roleInfo.setRoleName(roleName);
        roleInfo.setRoleLevel(roleLevel);
        roleInfo.setServerId(serverId);
        roleInfo.setServerName(serverName);

        // The exit callback is empty, so nothing is done here when the SDK reports that the user
        // exited.
        EgSDK.invokeExit(this, roleInfo, new OnExitListener() {
            @Override
            public void onSdkExit() {
            }
        });
    }

    /**
     * 用户注销
     */
    public void Logout(){
        Log.d(TAG,"注销");
        EgSDK.invokeLogout(this);
        // The listener is called directly with a null bundle, so the popup reappears even if the
        // SDK fires no logout callback; the listener ignores the bundle.
        mOnLogoutListener.onLogout(null);
    }
    /**
     * 登陆接口监听器
     */
    private OnLoginListener mOnLoginListener = new OnLoginListener() {
        @Override
        public void onLoginSuccess(Bundle params) {
            // Bundle.getString returns null for a missing key, and setUserInfo then does nothing.
            String userId = params.getString("key_user_id");
            String token = params.getString("key_token");
            setUserInfo(userId, token);
        }

        @Override
        public void onLoginFailed(String errMsg) {
            loginFail();
        }
    };
    /**
     * 注销接口监听器
     */
    private OnLogoutListener mOnLogoutListener = new OnLogoutListener() {
        @Override
        public void onLogout(Bundle bundle) {
            loginFail();
        }
    };

    /**
     * 登陆失败，显示SDK登陆窗口
     */
    public void  loginFail(){
        showPopupWindow();
    }
    /**
     * Shows the message as a long-duration toast on this activity.
     */
    public  void showToastTips(String msg){
        Toast.makeText(MainActivity.this,msg,Toast.LENGTH_LONG).show();
    }

    /**
     * 显示SDK登陆框
     */
    private void showPopupWindow(){
        System.out.println("popupWindow");
        // The show is delayed by 500 ms and anchored at the bottom of contentview; with a null
        // popup the call does nothing.
        if (popupWindow!=null){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showingPopUpWindow=true;
                    System.out.println("显示popupWindow");
                    popupWindow.showAtLocation(contentview, Gravity.BOTTOM, 0, 0);
                }
            },500);
        }
    }

    /**
     * 取消显示SDK登陆框
     */
    private void unShowPopupWindow(){
        // Dismissing clears the flag first, so the flag reads false as soon as this returns.
        if (popupWindow!=null){
            showingPopUpWindow=false;
            popupWindow.dismiss();
        }

    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // This is the same constant initPopwindow uses to find the login button, so only that
        // button starts the login.
        if (id == R.string.eg_if_sure_to_exit_game) {
            System.out.println("点击登录按钮");
        sdkLogin();
    }
    }

    /**
     * 初始化SDK登陆框
     */
    private Button btnLogin;
    private void initPopwindow(){
        initPopContentView();

        // The popup fills the screen, takes focus, and does not close on outside touches, so the
        // game is covered until login succeeds.
        popupWindow = new PopupWindow(contentview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        // The button's clicks are routed to onClick on this activity.
        btnLogin = contentview.findViewById(R.string.eg_if_sure_to_exit_game);
        btnLogin.setOnClickListener(this);
        // The popup is shown once at startup; later it is reshown only through loginFail.
        showPopupWindow();
    }

    // 未使用
    private void initQkNotifiers() {
    }
    // 未使用
    /**
     * 初始化游戏过渡画面
     */
    private void initSplashWindow(){
        mdf = new SplashDialogFragment();
        // The dialog is shown with a fade transition under the tag df.
        ft = getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        mdf.show(ft, "df");
    }

    /**
     * 隐藏游戏过渡画面
     */
    private void hideSplashWindow(){
        if (mdf!=null){
            mdf.dismissDialog();
        }
    }

    /**
     * 显示游戏过渡画面
     */
    private void showSplashWindow(){
        if (mdf!=null){
            // A new transaction is started for each show, because DialogFragment.show commits the
            // transaction it is given.
            ft = getFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            mdf.show(ft, "df");
        }
    }

    /**
     * 初始化SDK登陆框 内容view
     */
    private void initPopContentView(){
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent and measured with unspecified specs before it is
        // given to the PopupWindow.
        contentview = inflater.inflate(com.ycnwtswqcz.easygame.R.layout.pop, null);
        contentview.setFocusableInTouchMode(true);
        contentview.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

    }

    /**
     * web端调用，提交用户的角色信息
     * @param args
     */
    public void commitRoleInfo(JSONObject args,CallbackContext callbackContext){
        try {
            // The keys are read in order. A missing key throws JSONException and stops the
            // remaining reads, so later fields keep their previous values while earlier ones are
            // already updated.
            roleName = args.get("roleName").toString();
            roleId = args.get("roleId").toString();
            roleLevel = args.get("roleLevel").toString();
            serverId = args.get("serverId").toString();
            serverName = args.get("serverName").toString();
            eventType = args.get("eventType").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setRoleId(roleId);
        roleInfo.setRoleName(roleName);
        roleInfo.setRoleLevel(roleLevel);
        roleInfo.setServerId(serverId);
        roleInfo.setServerName(serverName);
        // Only the exact string 0 reports entering the game; any other value, including a stale or
        // empty one, is reported as a role change.
        if("0".equals(eventType)) {
            EgSDK.onEnterGame(roleInfo);
        }else{
            EgSDK.onRoleInfoChange(roleInfo);
        }
    }
    /**
     * Formats the current time to whole seconds and parses it back, so milliseconds are dropped
     * and the result is Unix seconds as a string. A parse failure returns 0.
     */
    private String getTime(){
        SimpleDateFormat df= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        String time = df.format(new Date());// new Date()为获取当前系统时间
        long t=0;
        try{
             t = (df.parse(time).getTime())/1000;
        }catch(ParseException e){
            e.printStackTrace();
        }
        return String.valueOf(t);
    }

    /**
     * 充值回调监听器
     */
    private OnPayListener mOnPayListener = new OnPayListener() {

        @Override

        public void onPaySuccess(Bundle bundle) {

            String orderId = bundle.getString("key_order_id");


            // Only a stored callback is answered, and it receives {"succCode":"0"}. The cancel and
            // failure handlers below send nothing back to the web side.
            if(payCallback!=null){
                Log.d(TAG,"payCallback");
                JSONObject result = new JSONObject();
                try {
                    result.put("succCode","0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG,"充值成功");
                payCallback.success(result);
            }

        }



        @Override

        public void onPayCancel() {

        }



        @Override

        public void onPayFailed(String error) {

        }

    };



    public void pay(JSONObject args,CallbackContext callbackContext){
        Log.d(TAG,args.toString());
        // The callback is stored before parsing so that mOnPayListener can answer it later.
        payCallback = callbackContext;
        String orderId="";
        String price = "";
        String serverId1 = "";
        String serverName1  = "";
        String roleId1 = "";
        String roleName1 = "";
        String roleLevel1 = "";
        String ext1 = "";
        String ext2 = "";
            try {
                // As in commitRoleInfo, the first missing key stops the reads, and the remaining
                // values keep their empty-string defaults.
                orderId = args.get("orderid").toString();
                price = args.get("price").toString();
                ext2 = args.get("ext2").toString();
                serverId1 = args.get("serverId").toString();
                serverName1 = args.get("serverName").toString();
                roleId1 = args.get("roleId").toString();
                roleName1 = args.get("roleName").toString();
                roleLevel1 = args.get("roleLevel").toString();
                ext1 = args.get("ext1").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }


        final	PayInfo info = new PayInfo();
        // Integer.parseInt throws NumberFormatException for a price such as 6.00 or an empty
        // string; nothing here catches it, so invokePay is then not reached.
        info.setPrice(Integer.parseInt(price));
        // The price unit is always set to 0.
        info.setPriceUnit(0);
        info.setOrderId(orderId);
        info.setServerId(serverId1);
        info.setServerName(serverName1);
        info.setRoleId(roleId1);
        info.setRoleName(roleName1);
        info.setRoleLevel(roleLevel1);
        info.setExt1(ext1);
        info.setExt2(ext2);
        EgSDK.invokePay(activity, info, mOnPayListener);
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EgSDK.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        EgSDK.onActivityNewIntent(this, intent);
    }
    @Override
    protected void onStart() {
        super.onStart();
        EgSDK.onActivityStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        EgSDK.onActivityRestart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EgSDK.onActivityPause(this);
    }
    @Override
    protected void onStop() {
        super.onStop();
        EgSDK.onActivityStop(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        EgSDK.onActivityResume(this);
    }

    
    @Override
    public void onDestroy() {
        super.onDestroy();
        EgSDK.onActivityDestroy(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EgSDK.onActivityBackPressed(this);
    }

    /**
     * The back key is consumed and starts the SDK exit flow with the stored role info; all other
     * keys go to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            exitGame();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }


    /**
     * Uses the same id check and login call as onClick.
     */
    public void button_click(View v) {
        int id = v.getId();
        if (id == R.string.eg_if_sure_to_exit_game) {
            System.out.println("点击登录按钮");
        sdkLogin();
        }
    }

    public void enterGame(JSONObject args,CallbackContext callbackContext){
    }
}
