/*
 * A login dialog that checks its two fields locally, then posts gid, account and password to the
 * game server's /login through DalnezoUtil.post. Answers come back on the main thread, so the
 * success path can write preferences, dismiss the dialog and call the listeners directly. On
 * success the optional float listener is told first and the login listener second. On failure the
 * dialog stays open for another try.
 */
package com.dalnezo.gp.UILogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalnezo.gp.SdkTool.DalnezoUtil;
import com.dalnezo.gp.SdkTool.LogTools;
import com.dalnezo.gp.listenerCallback.OnFloatLintener;
import com.dalnezo.gp.listenerCallback.OnLoginCallbackListener;
import com.dalnezo.usdklib.R;

import org.json.JSONObject;

/**
 * The login dialog, shown by its constructor. Logs the account in at the game server, saves the
 * session ("paysdkUid", "token" in the "LoginCount" preferences) and reports the uid.
 */
public class MLoginUserDialog extends Dialog {

    private final Activity activity;
    private final OnLoginCallbackListener onLoginCallbackListener;
    private final OnFloatLintener onFloatLintener;
    private final EditText account;
    private final EditText password;

    public MLoginUserDialog(Activity activity, OnLoginCallbackListener onLoginCallbackListener, OnFloatLintener onFloatLintener) {
        super(activity);
        this.activity = activity;
        this.onLoginCallbackListener = onLoginCallbackListener;
        this.onFloatLintener = onFloatLintener;
        setContentView(R.layout.dialog_login);
        // Back presses and outside touches do nothing, so only a successful login closes the
        // dialog.
        setCancelable(false);
        account = findViewById(R.id.login_account);
        password = findViewById(R.id.login_password);
        Button login = findViewById(R.id.login_button);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
        // The constructor shows the dialog, so creating it is all a caller has to do.
        show();
    }

    private void login() {
        // The account is trimmed but the password is sent as typed, so spaces in the password
        // count.
        final String name = account.getText().toString().trim();
        String pass = password.getText().toString();
        // If either field is empty, a toast is shown and no request goes out.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pass)) {
            Toast.makeText(activity, R.string.login_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // If uInitialize has not run, getInstance makes a blank instance, and GAME_ID and the
        // server address are then empty strings.
        DalnezoUtil util = DalnezoUtil.getInstance();
        util.post("/login", new String[]{"gid", util.GAME_ID, "account", name, "password", pass}, new DalnezoUtil.Result() {
            @Override
            public void onAnswer(JSONObject answer) {
                // optString gives "" for a missing uid or token, and those empty values are still
                // saved and reported.
                String uid = answer.optString("uid");
                String token = answer.optString("token");
                SharedPreferences.Editor editor = activity.getSharedPreferences("LoginCount", Activity.MODE_PRIVATE).edit();
                editor.putString("paysdkUid", uid);
                editor.putString("token", token);
                // commit writes synchronously before the callbacks run, so PayDialog and logout
                // see the new uid at once.
                editor.commit();
                LogTools.k("login " + name + " uid=" + uid);
                dismiss();
                if (onFloatLintener != null) {
                    onFloatLintener.onLoginSuccess(uid);
                }
                onLoginCallbackListener.onLoginSuccess(uid, token);
            }

            @Override
            public void onFail(String msg) {
                // The toast shows a generic message; only the listener receives the server's msg.
                Toast.makeText(activity, R.string.login_failure, Toast.LENGTH_SHORT).show();
                onLoginCallbackListener.onLoginFail(msg);
            }
        });
    }
}
