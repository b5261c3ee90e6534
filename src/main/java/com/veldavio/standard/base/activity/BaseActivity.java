/*
 * Common base for the screens. setContentView wraps the screen's layout in activity_base, whose
 * title bar supplies back, title and operator controls. It then creates the presenter, reads the
 * intent extras, and runs the hooks in a fixed order before starting to listen for connectivity
 * broadcasts. Loading, toast and login helpers hop onto the UI thread, and onDestroy undoes the
 * receiver and the loading dialog.
 */
package com.veldavio.standard.base.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavio.common.widget.LoadingDialog;
import com.veldavio.standard.R;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.login.BindPhoneDialog;
import com.veldavio.standard.login.LoginDialog;
import com.veldavio.standard.login.VerificationCodeDialog;
import com.veldavio.standard.module.me.model.entity.UserProfile;

/**
 * Base of the app's screens. setContentView puts the layout under a title bar (back, title,
 * operator text and image), then runs the hooks in order: presenter, bundle, views, data,
 * listeners. Toasts and the loading dialog may be called from any thread.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Created inside setContentView, so it is still null until the subclass calls setContentView.
     */
    protected BasePresenter presenter;
    /**
     * Created lazily on first show and reused after that.
     */
    private LoadingDialog loadingDialog;
    /**
     * While this is false, setStatusBarColor does nothing.
     */
    private boolean statusBarEnabled = true;
    /**
     * Stays null unless setContentView(int) has run.
     */
    private BroadcastReceiver networkReceiver;
    private LoginDialog loginDialog;
    private BindPhoneDialog bindPhoneDialog;

    /**
     * Runs before any init hook, so those hooks can already use presenter.
     */
    protected abstract BasePresenter createPresenter();

    /**
     * Both bundle hooks receive the same extras, which are never null.
     */
    protected void onBundleReceived(Bundle bundle) {
    }

    protected void getBundleExtras(Bundle bundle) {
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    protected void initData(Bundle bundle) {
    }

    protected void initListener() {
    }

    /**
     * Empty by default; subclasses override it to refresh after a login change.
     */
    public void updateLoginState() {
    }

    /**
     * 0 no network, 1 WiFi, 2 mobile data.
     */
    public void onNetworkChanged(int type) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void setContentView(int layoutResID) {
        // The base layout goes in first; the screen's own layout is inflated into flBaseContent.
        super.setContentView(R.layout.activity_base);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.flBaseContent), true);
        // By default, back finishes the screen; setBackListener replaces this.
        findViewById(R.id.lyBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The order matters: the presenter first, then both bundle hooks, then views, data and
        // listeners, so each stage can use what the one before it set up.
        presenter = createPresenter();
        // Screens started without extras get an empty Bundle, so the hooks never see null.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        onBundleReceived(extras);
        getBundleExtras(extras);
        initView();
        initViews();
        initData();
        initData(extras);
        initListener();
        registerNetworkReceiver();
    }

    private void registerNetworkReceiver() {
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The type codes match FoodStandardApplication.getNetworkType: 0 none, 1 WiFi, 2
                // anything else connected.
                ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info == null || !info.isConnected()) {
                    onNetworkChanged(0);
                } else {
                    onNetworkChanged(info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2);
                }
            }
        };
        // Registered after the hooks run, so onNetworkChanged cannot fire before the views exist.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        // The null check skips unregistering when setContentView(int) never ran.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        // Dismissing before super.onDestroy keeps a dialog from outliving its window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    public void setStatusBarEnabled(boolean enabled) {
        statusBarEnabled = enabled;
    }

    public void setStatusBarColor(int colorRes) {
        // Does nothing when disabled or when the platform is older than Lollipop.
        if (statusBarEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, colorRes));
        }
    }

    /**
     * This overloads rather than overrides Activity.setTitle(CharSequence). A String argument
     * picks this method and writes to the bar's tvTitle.
     */
    public void setTitle(String title) {
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
    }

    public void setHeadTitle(String title) {
        setTitle(title);
    }

    public void setHeadBackground(int colorRes) {
        findViewById(R.id.rlTitleBar).setBackgroundColor(ContextCompat.getColor(this, colorRes));
    }

    public void setBackVisible(boolean visible) {
        findViewById(R.id.lyBack).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showBackButton(boolean visible) {
        setBackVisible(visible);
    }

    /**
     * Assumes lyBack is an ImageView in activity_base; the cast fails otherwise.
     */
    public void setBackImage(int drawableRes) {
        ((ImageView) findViewById(R.id.lyBack)).setImageResource(drawableRes);
    }

    public void setBackIcon(int drawableRes) {
        setBackImage(drawableRes);
    }

    public void setBackListener(View.OnClickListener listener) {
        findViewById(R.id.lyBack).setOnClickListener(listener);
    }

    public void setOperatorVisible(boolean visible) {
        findViewById(R.id.tvOperator).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showOperator(boolean visible) {
        setOperatorVisible(visible);
    }

    /**
     * Setting text also shows the operator, so no separate visibility call is needed.
     */
    public void setOperatorText(String text) {
        TextView tvOperator = (TextView) findViewById(R.id.tvOperator);
        tvOperator.setText(text);
        tvOperator.setVisibility(View.VISIBLE);
    }

    public void setOperatorTextColor(int color) {
        ((TextView) findViewById(R.id.tvOperator)).setTextColor(color);
    }

    public void setOperatorOnClickListener(View.OnClickListener listener) {
        findViewById(R.id.tvOperator).setOnClickListener(listener);
    }

    public void setOperatorImageVisible(boolean visible) {
        findViewById(R.id.ivOperator).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOperatorImage(int drawableRes) {
        ((ImageView) findViewById(R.id.ivOperator)).setImageResource(drawableRes);
    }

    public void setOperatorImageOnClickListener(View.OnClickListener listener) {
        findViewById(R.id.ivOperator).setOnClickListener(listener);
    }

    public void showLoadingWithMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped once the screen is finishing, because showing a dialog on a closing
                // window fails.
                if (isFinishing()) {
                    return;
                }
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(BaseActivity.this);
                }
                loadingDialog.setMessage(message);
                // A second call while the dialog is showing only updates its message.
                loadingDialog.show();
            }
        });
    }

    public void showLoading(String message) {
        showLoadingWithMessage(message);
    }

    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Safe to call when nothing was ever shown.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    public void showShortToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showToast(String message) {
        showShortToast(message);
    }

    public void showShortToastRes(int res) {
        showShortToast(getString(res));
    }

    public void showToastResWithDuration(final int res, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // duration is passed through as given, for example Toast.LENGTH_LONG.
                Toast.makeText(BaseActivity.this, res, duration).show();
            }
        });
    }

    public void showChoiceDialog(String title, String message, String positive, String negative,
                                 DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
        showChoiceDialogWithDismiss(title, message, positive, negative, onPositive, onNegative, null);
    }

    public void showChoiceDialogWithDismiss(String title, String message, String positive, String negative,
                                            DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative,
                                            DialogInterface.OnDismissListener onDismiss) {
        // A null listener makes a button just close the dialog. This method does not switch
        // threads, so it must run on the UI thread.
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(positive, onPositive).setNegativeButton(negative, onNegative)
                .setOnDismissListener(onDismiss).show();
    }

    /**
     * The "please log in" prompt of the screens that need a reader: opens the login dialog.
     */
    public void showLoginDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The login dialog is kept and reused, so hideLoginDialog can find it.
                if (loginDialog == null) {
                    loginDialog = new LoginDialog(BaseActivity.this);
                }
                loginDialog.showWithInput();
            }
        });
    }

    public void hideLoginDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loginDialog != null && loginDialog.isShowing()) {
                    loginDialog.dismiss();
                }
            }
        });
    }

    /**
     * Opens the code dialog for the profile's phone number (login, or binding a third-party account).
     */
    public void showVerificationCodeDialog(final UserProfile profile) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new dialog is made on each call and no reference is kept, so no method here
                // dismisses it.
                new VerificationCodeDialog(BaseActivity.this, profile).showWithInput();
            }
        });
    }

    /**
     * Opens the bind-phone dialog for a third-party account that has no phone yet.
     */
    public void showBindPhoneDialog(final UserProfile profile) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call replaces the stored dialog; hideBindPhoneDialog reaches only the
                // latest one.
                bindPhoneDialog = new BindPhoneDialog(BaseActivity.this, profile);
                bindPhoneDialog.showWithInput();
            }
        });
    }

    public void hideBindPhoneDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing when no bind dialog was opened or it is already closed.
                if (bindPhoneDialog != null && bindPhoneDialog.isShowing()) {
                    bindPhoneDialog.dismiss();
                }
            }
        });
    }
}
