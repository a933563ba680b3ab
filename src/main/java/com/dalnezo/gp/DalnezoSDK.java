/*
 * Serves as the game-facing singleton that holds back startup until privacy consent, then starts
 * the floating-view service and initializes the shared DalnezoUtil, TapTap and the upgrade check.
 * sdkInitialize stores the activity, application and init listener in static fields and builds the
 * single instance. Its constructor shows the consent dialog unless consent was saved before, and
 * on consent binds FloatViewService and runs initSDK. Login, logout and pay hand off to dialogs,
 * and checkFailBill forwards to the DalnezoPay that DalnezoUtil supplies. onResume, onStop and
 * onDestroy drive the floating view and teardown.
 */
package com.dalnezo.gp;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.dalnezo.gp.SdkTool.LanucherMonitor;
import com.dalnezo.gp.SdkTool.LoadingPrivacy;
import com.dalnezo.gp.SdkTool.LogTools;
import com.dalnezo.gp.SdkTool.MResource;
import com.dalnezo.gp.SdkTool.DalnezoButtonUtil;
import com.dalnezo.gp.SdkTool.DalnezoUtil;
import com.dalnezo.gp.UILogin.MLoginUserDialog;
import com.dalnezo.gp.UILogin.PayDialog;
import com.dalnezo.gp.listenerCallback.IFuntionCheck;
import com.dalnezo.gp.listenerCallback.OnFloatLintener;
import com.dalnezo.gp.listenerCallback.OnInitListener;
import com.dalnezo.gp.listenerCallback.OnInitPrivacyListener;
import com.dalnezo.gp.listenerCallback.OnInitSDKListener;
import com.dalnezo.gp.listenerCallback.OnLoginCallbackListener;
import com.dalnezo.gp.listenerCallback.OnUpGradeListener;
import com.dalnezo.gp.listenerCallback.OnWebPayCallbackListener;
import com.dalnezo.gp.service.FloatViewService;
import com.dalnezo.gp.widget.FloatView;
import com.dalnezo.usdklib.R;

public class DalnezoSDK {

    private static Dialog privacyDialog;
    private static Activity mActivity;
    private static Application mApp;
    public Button btn_no_agreee;
    public Button btn_agree;
    public TextView privacy;
    public TextView privacy_share;
    private static OnInitSDKListener onSDKInit;

    /**
     * The static activity, application and listener are overwritten on every call, even when an
     * instance exists, but the instance is built only once; the second null check inside the lock
     * stops two threads from both building it. These statics must be set first because the
     * constructor's initPrivacy reads mActivity.
     */
    public static DalnezoSDK sdkInitialize(Activity activity, Application application, OnInitSDKListener onInitSDKListener) {
        mActivity = activity;
        onSDKInit = onInitSDKListener;
        mApp = application;
        if (instance == null) {
            synchronized (DalnezoSDK.class) {
                if (instance == null) {
                    instance = new DalnezoSDK(activity);
                    LogTools.k("修改了jar========");
                    LogTools.k("20220919,googleBiing:4.0" + "  facebookSDK:" + "13");
                }
            }
        }
        return instance;
    }

    /**
     * After onDestroy clears the instance, this rebuilds it from the values saved by the last
     * sdkInitialize call, which runs the consent check and binds the service again.
     */
    public static DalnezoSDK getInstance() {
        if (instance == null) {
            synchronized (DalnezoSDK.class) {
                if (instance == null) {
                    sdkInitialize(mActivity, mApp, onSDKInit);
                }
            }
        }
        return instance;
    }

    /**
     * The service start and initSDK run only in the consent success callback: at once if consent
     * was saved, otherwise when the user agrees.
     */
    public DalnezoSDK(Context context) {
        initPrivacy(context, new OnInitPrivacyListener() {
            @Override
            public void success() {
                // A started service keeps running apart from the binding, and the binding delivers
                // the binder to mServiceConnection. Failures are swallowed, so initSDK still runs
                // without a floating view.
                try {
                    Intent intent = new Intent(context, FloatViewService.class);
                    context.startService(intent);
                    LogTools.k("mServiceConnection-startService====" + mServiceConnection);
                    mBindContext = context;
                    context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
                    LogTools.k("mServiceConnection-bindService====" + mServiceConnection);
                } catch (Exception e) {
                }
                initSDK(context);
            }

            @Override
            public void fail() {

            }
        });
    }

    public String isHasOpenLuanch;

    public void initSDK(Context context) {
        LogTools.w("---init facebook 之前");
        LogTools.w("___init iiuData之前");
        LogTools.w("----init---");
        DalnezoUtil.uInitialize(context);
        // An empty LOGINURL after uInitialize triggers onResetUgameUtil before the rest of
        // initialization.
        if (TextUtils.isEmpty(DalnezoUtil.getInstance().LOGINURL)) {
            DalnezoUtil.getInstance().onResetUgameUtil(context);
            LogTools.k("没有实例化,强制实例化");
        }
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        LanucherMonitor.LanucherInitialize(((Activity) context));
        initUData(context);
        LogTools.k("___init iiuData 之后");

    }
    private SharedPreferences sp ;

    /**
     * Consent is the string "isHasOpenLuanch" in the same "LoginCount" preferences the pay code
     * uses: "0" or absent shows the full-screen dialog, and any other value skips straight to both
     * success callbacks. The dialog is not cancelable, so the back key cannot close it and one
     * button must be pressed.
     */
    public void initPrivacy(Context context, OnInitPrivacyListener onInitPrivacyListener) {
        sp = mActivity.getSharedPreferences("LoginCount", Activity.MODE_PRIVATE);
        isHasOpenLuanch = sp.getString("isHasOpenLuanch", "0");//默认为0，为0时显示隐私面板
        privacyDialog = new Dialog(mActivity, MResource.getIdByName(mActivity, "style", "Dialog_Fullscreen"));
        LogTools.k("mActivity === " + mActivity);
        LogTools.k("privacyDialog === " + privacyDialog);
        privacyDialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(mActivity, "style", "dialogAnim");
        privacyDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        privacyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        privacyDialog.setContentView(MResource.getIdByName(mActivity, "layout", "dialog_privacy"));
        privacyDialog.setCancelable(false);
        // If dialog_privacy lacks one of these ids, findViewById returns null and the listener
        // setup below throws.
        this.btn_no_agreee = privacyDialog.findViewById(R.id.btn_no_agreee);
        this.btn_agree = privacyDialog.findViewById(R.id.btn_agree);
        this.privacy = privacyDialog.findViewById(R.id.privacy);
        this.privacy_share = privacyDialog.findViewById(R.id.privacy_share);
        this.privacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.privacy_share.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btn_no_agreee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining reports fail to the game's listener, then System.exit(0) ends the
                // process; nothing is saved, so the dialog appears again on the next launch.
                onSDKInit.fail();
                privacyDialog.dismiss();
                System.exit(0);
            }
        });

        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, LoadingPrivacy.class);
                intent.putExtra("url", "https://sdkapi.sdkvendor.example/privacy_cn.html");
                mActivity.startActivity(intent);
            }
        });
        privacy_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, LoadingPrivacy.class);
                intent.putExtra("url", "https://sdkapi.sdkvendor.example/share_cn.html");
                mActivity.startActivity(intent);
            }
        });
        btn_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The privacy callback starts the service and runs initSDK before consent is saved
                // and before onSDKInit.success, so the game hears of success only after SDK
                // initialization has begun.
                onInitPrivacyListener.success();
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("isHasOpenLuanch", "1");//已同意，之后不再显示隐私面板
                editor.commit();
                privacyDialog.dismiss();
                onSDKInit.success();
            }
        });
        if (isHasOpenLuanch.equals("0")) {
            privacyDialog.show();
        } else {
            onInitPrivacyListener.success();
            onSDKInit.success();
        }
    }

    /**
     * Until DalnezoUtil.init delivers the DalnezoPay through initGooglePay, googlePay stays null,
     * so getUgamePay returns null and checkFailBill skips the unfinished-bill query.
     */
    public void initUData(final Context context) {
        if (context == null) {
            return;
        }
        LogTools.d("initUData");
        initTapTap(context);
        DalnezoUtil.getInstance().changeLang(context);
        DalnezoUtil.getInstance().getKeyhash(context);
        DalnezoUtil.getInstance().init(context, new OnInitListener() {
            @Override
            public void initGooglePay(DalnezoPay ugamePay) {
                googlePay = ugamePay;
                LogTools.d("googlePay" + googlePay);
            }
        });

        // Both branches call sdkCollect, so collection runs whatever the upgrade result.
        DalnezoUtil.getInstance().getUpGradeGame(context, new OnUpGradeListener() {
            @Override
            public void success() {
                LogTools.k("UgameSDK-initEd更新");
                DalnezoUtil.getInstance().sdkCollect(context);
            }

            @Override
            public void faile() {
                DalnezoUtil.getInstance().sdkCollect(context);
                LogTools.k("UgameSDK-initEd失败");
            }
        });
    }

    /**
     * The token is masked as *** in the log when non-empty; the URL is read and logged but not
     * passed to TapTapSdkOptions.
     */
    public void initTapTap(Context context) {
        LogTools.w("initTapTap 开始=="+context);
        String taptap_id = DalnezoUtil.getDatainfo(context, "TAPTAP_ID");
        String taptap_token = DalnezoUtil.getDatainfo(context, "TAPTAP_TOKEN");
        String taptap_url = DalnezoUtil.getDatainfo(context, "TAPTAP_URL");

        LogTools.d("taptap_id==" + taptap_id);
        LogTools.d("taptap_token==" + (TextUtils.isEmpty(taptap_token) ? "" : "***"));
        LogTools.d("taptap_url==" + taptap_url);

        TapTapSdk.init(context, new TapTapSdkOptions(taptap_id, taptap_token, 0));

    }

    /**
     * 登录入口
     */
    public void login(final Activity ctx, final OnLoginCallbackListener onLoginCallbackListener) {
        // Auto-login is cleared before the dialog opens, and runOnUiThread lets callers on any
        // thread use this. onFloatLintener is set only once the service connects, so it may still
        // be null here.
        clearAutoLogin(ctx);
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MLoginUserDialog(ctx, onLoginCallbackListener, onFloatLintener);
            }
        });

    }

    private DalnezoPay googlePay;

    /**
     * @param activity        =当前的上下文所属的acitivty
     * @param serverId        =当前用户所在服务器id
     * @param roleId          =当前用户角色id
     * @param coOrderId       =服务器上传的cporderid
     * @param sku             =价格目录
     * @param Ctext           =cp透传参数
     * @param onWebPayCallbackListener
     */
    public void pay(Activity activity, String serverId, String roleId, String coOrderId,
                    String sku, String Ctext, final OnWebPayCallbackListener onWebPayCallbackListener) {
        new PayDialog(activity, serverId, roleId, coOrderId, sku, Ctext, onWebPayCallbackListener);
    }

    /**
     * The double-click guard applies only when googlePay exists, and when it fires the whole call
     * returns, skipping checkFuction. Otherwise checkFuction runs, and isChoolse becomes true so
     * onResume may show the floating view.
     */
    public void checkFailBill(Activity curActivity, String serverId, String pRoleId, String pSdkUid, String gid, IFuntionCheck mFuntionCheck) {
        if (googlePay != null) {
            if (DalnezoButtonUtil.isFastDoubleClick()) {
                return;
            }
            googlePay.queryUnfinishBill(curActivity, serverId, pRoleId, pSdkUid);
        }
        DalnezoUtil.getInstance().checkFuction(serverId, pRoleId, pSdkUid, gid, mFuntionCheck, mFloatViewService, floatView);
        isChoolse = true;
    }

    /**
     * 退出登录入口
     */
    public void logout(final Activity ctx, final OnLoginCallbackListener onLoginListener) {
        LogTools.k("退出登录");
        clearAutoLogin(ctx);
        DalnezoUtil.getInstance().logout(ctx);
        clearAutoLogin(ctx);

        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MLoginUserDialog(ctx, onLoginListener, onFloatLintener);
            }
        });

    }


    /**
     * 清除自动登录入口
     */
    public void clearAutoLogin(final Activity ctx) {
        DalnezoUtil.getInstance().clearAutoLogin(ctx);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogTools.d("login callback");
    }

    /**
     * Teardown order: the floating view is hidden, pay state reset, the singleton cleared so the
     * next getInstance or sdkInitialize builds a fresh one, DalnezoUtil cleaned, then the service
     * stopped and unbound.
     */
    public void onDestroy() {
        LogTools.k("iiu===onStop");
        onStop();
        LogTools.k("iiu====onDestroy");
        if (googlePay != null) {
            googlePay.onDestroy();
        }
        instance = null;
        DalnezoUtil.getInstance().clean();
        destroy();
    }


    public void onResume() {
        LogTools.k("onResume");
        // sp is assigned at the start of initPrivacy, which every constructor runs, so it is set
        // whenever an instance exists. The float is shown only when floatStatus is exactly "0" and
        // isChoolse is true.
        String show = sp.getString("floatStatus", "");
        String gift = sp.getString("floatgiftStatus", "");
        LogTools.k("onResume===" + show);
        LogTools.k("onResume===" + isChoolse);
        if ("0".equals(show) && isChoolse == true) {
            showFloatingView();
        }
    }

    public void onStop() {
        LogTools.k("onStop() onFloatLintener==" + onFloatLintener);
        hideFloatingView();
    }

    private FloatViewService mFloatViewService;
    // The context that bound the service; sdkInitialize may since have moved mActivity on.
    private Context mBindContext;
    public OnFloatLintener onFloatLintener;

    /**
     * The service is stopped only if a connection delivered it. Any exception, such as unbinding a
     * connection that was never bound, is caught and dropped, so teardown does not throw.
     */
    public void destroy() {
        try {
            if (mFloatViewService != null) {
                mActivity.stopService(new Intent(mActivity, FloatViewService.class));
            }
            mBindContext.unbindService(mServiceConnection);
        } catch (Exception e) {
        }
    }

    private FloatView floatView;


    /**
     * The binder must be both a FloatViewServiceBinder and an OnFloatLintener, since it is cast to
     * each; otherwise this callback throws ClassCastException. The FloatView is built on
     * mActivity, the activity from the latest sdkInitialize.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            LogTools.k("init,成功连接服务");
            FloatViewService.FloatViewServiceBinder binder = (FloatViewService.FloatViewServiceBinder) iBinder;
            mFloatViewService = binder.getService();
            onFloatLintener = (OnFloatLintener) iBinder;
            LogTools.k("init,成功连接服务" + onFloatLintener);
            LogTools.k("UgameSDK mFloatViewService==" + mFloatViewService);
            floatView = new FloatView(mActivity, mFloatViewService);
            isChoolse = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            LogTools.k("init,连接服务失败");
            // Only the service reference and isChoolse are cleared; onFloatLintener and floatView
            // keep their old objects.
            mFloatViewService = null;
            isChoolse = false;
        }
    };

    public void hideFloatingView() {
        LogTools.k("mFloatViewService hide====" + mFloatViewService);
        if (mFloatViewService != null) {
            mFloatViewService.hideFloat();
        }
    }

    /**
     * Set true on connect and by checkFailBill, and false on disconnect; onResume reads it to
     * decide whether to show the float.
     */
    public boolean isChoolse = false;

    public void showFloatingView() {
        LogTools.k("showFloatingView mFloatViewService====" + mFloatViewService);
        if (mFloatViewService != null) {
            mFloatViewService.showFloat();
        }
    }

    private static DalnezoSDK instance;

    public DalnezoPay getUgamePay() {
        return googlePay;
    }


}
