/*
 * Login screen that opens the "gps" preferences, starts NetworkService, prefills the fields from
 * saved credentials and asks the server whether a newer app version exists. A click on the login
 * button reads NetworkService.isOffline(), compares the trimmed input with one fixed pair and,
 * after a one-second delay, saves the pair, opens MainActivity and finishes. The version check
 * answers with a string: null, "2" or "3" mean failure, "0" means current, and anything else is
 * parsed as JSON. In that JSON, an IsUpdate of "1" shows a dialog that can start UpdateService
 * with the DownPath URL.
 */
package android.daqsoft.com.xz_gps_gd;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.daqsoft.com.xz_gps_gd.http.WebService;
import android.daqsoft.com.xz_gps_gd.http.WebServiceImpl;
import android.daqsoft.com.xz_gps_gd.utils.HelpUtils;
import android.daqsoft.com.xz_gps_gd.utils.NetworkService;
import android.daqsoft.com.xz_gps_gd.utils.UpdateService;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类名：LoginActivity
 * @描述：登录界面
 */

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText et_login_account, et_login_pwd;
    private Button btn_login;

    /**
     * Shared by onClick and its delayed Runnable, which reads these fields when it runs rather
     * than when it was posted.
     */
    private String account = "", pwd = "";
    /**
     * The no-argument Handler binds to the looper of the creating thread, the main thread for an
     * activity, so the posted Runnable can touch views.
     */
    private Handler handler = new Handler();

    private SharedPreferences sharedPreferences;
    private Intent intent;

    private String localVersion = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Must be assigned before initView, which reads the saved username and password from this
        // file.
        sharedPreferences = getSharedPreferences("gps", Context.MODE_PRIVATE);
        startService(new Intent(LoginActivity.this, NetworkService.class));// 开启网络监听
        initView();
        checkUpdate();
    }

    /**
     * 界面初始化
     */
    public void initView() {
        et_login_account = (EditText) findViewById(R.id.et_login_account);
        et_login_pwd = (EditText) findViewById(R.id.et_login_pwd);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);

        // Fields are filled only when both saved values pass HelpUtils.isnotNull, so a saved
        // account with a blank password leaves both fields empty.
        account = sharedPreferences.getString("username", "");
        pwd = sharedPreferences.getString("password", "");
        if (HelpUtils.isnotNull(account) && HelpUtils.isnotNull(pwd)) {
            et_login_account.setText(account);
            et_login_pwd.setText(pwd);
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is shown before any check; the wrong-credentials branch and the delayed
        // success Runnable hide it.
        HelpUtils.showDialog(LoginActivity.this, "", "登录出错,请稍后重试！", 15);
        account = et_login_account.getText().toString().trim();
        pwd = et_login_pwd.getText().toString().trim();

        if (!NetworkService.isOffline()) {// 根据网络状态判断
            // Only this literal account and password pair is accepted, after trimming, and no
            // server request is made.
            if (account.equals("13800000000") && pwd.equals("000000")) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HelpUtils.hideDialog();
                        // Credentials are persisted only after a successful match, so the next
                        // launch prefills them through initView.
                        save(account, pwd);
                        HelpUtils.showToast(LoginActivity.this, "登录成功");//加载成功跳转
                        intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        // finish removes the login screen from the back stack, so Back in
                        // MainActivity does not return here.
                        finish();
                    }
                }, 1000);
            } else {
                HelpUtils.showToast(LoginActivity.this, "用户名或密码错误");
                HelpUtils.hideDialog();
            }
        } else {
            HelpUtils.showToast(LoginActivity.this, "网络错误");
        }
    }

    // 保存登录用户的帐号和密码
    public void save(String user, String password) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("username", user);
        editor.putString("password", password);
        // commit writes synchronously and returns a success flag, which is ignored here.
        editor.commit();
    }

    /**
     * 检查版本更新
     */
    public void checkUpdate() {
        // If the package lookup fails, localVersion stays "" and that value is still sent to
        // checkVersion.
        try {
            // 获取本地应用的版本信息
            PackageManager manager = this.getApplicationContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            localVersion = info.versionName;//读取本地版本号
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        WebServiceImpl webService = new WebServiceImpl();
        // 通过软件的版本检查是否需要升级
        webService.checkVersion(localVersion, new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                if (result == null || result.equals("3") || result.equals("2")) {//读取失败
                    HelpUtils.showToast(LoginActivity.this, "新版本检测失败！");
                } else if (result.equals("0")) {//已是最新版本
                    HelpUtils.showToast(LoginActivity.this, "已是最新版本！");
                } else {//获得最新版本URL等信息

                    try {
                        JSONObject jnewdata = new JSONObject(result);

                        // get returns an Object, so toString lets both numeric 1 and string "1"
                        // count as an available update.
                        if (jnewdata.get("IsUpdate").toString().equals("1")) {//发现新版本
                            // Concatenating with "" turns a non-string AppUpdateInfo into text;
                            // DownPath is trimmed before use as the download URL.
                            alertUserDown(jnewdata.get("AppUpdateInfo") + "", jnewdata.get("DownPath").toString().trim());

                        } else {//已是最新版本
                            HelpUtils.showToast(LoginActivity.this, "已是最新版本！");
                        }

                    } catch (JSONException e) {
                        HelpUtils.showToast(LoginActivity.this, "新版本检测失败！");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });

    }

    /**
     * 弹框提示更新
     */
    public void alertUserDown(String text, final String url) {
        // Shown before the window content is replaced, so the custom layout is not overwritten
        // when the dialog first builds its own layout.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.z_system_of_dialog_page);
        TextView tvTitle = (TextView) window.findViewById(R.id.z_system_dialog_tv_dialog_title);
        TextView view = (TextView) window.findViewById(R.id.z_genxing_dialog_line2);
        tvTitle.setText("系统更新");

        WebView tvDescription = (WebView) window.findViewById(R.id.z_system_dialog_tv_dialog_description);
        // The update notes are rendered as HTML with no base URL.
        tvDescription.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
        tvDescription.getSettings().setJavaScriptEnabled(true);

        Button btnCancel = (Button) window.findViewById(R.id.z_system_dialog_btn_dialog_cancel);
        Button btnSure = (Button) window.findViewById(R.id.z_system_dialog_btn_dialog_sure);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // UpdateService receives the app name and the download URL as extras.
                Intent updateIntent = new Intent(LoginActivity.this, UpdateService.class);
                updateIntent.putExtra("app_name", getResources().getString(R.string.app_name));
                updateIntent.putExtra("updatepath",url);
                startService(updateIntent);
                dialog.dismiss();
            }
        });
    }
}
