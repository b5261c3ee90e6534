/*
 * Wraps every screen's layout in a shared shell. setContentView inflates activity_base, places the
 * screen's layout in its content frame and wires the back area to onBackPressed. It then picks the
 * presenter and runs the screen's setup hooks, so all subclass setup happens inside the subclass's
 * own setContentView call. Title-bar setters look their views up on every call, so they work only
 * after setContentView. The many similarly named setters share a few implementations.
 */
package com.veldavio.common.base.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavio.common.R;
import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.widget.LoadingDialog;

/**
 * Base of the common library's screens. setContentView puts the layout under a title bar (back,
 * title, operator text and images), then runs the hooks in order: presenter, views, data,
 * listeners. Toasts and the loading dialog may be called from any thread.
 */
public abstract class BaseActivity<P extends BasePresenter> extends AppCompatActivity implements View.OnClickListener {
    protected P presenter;
    /**
     * Always the same object as presenter; both are set together in setContentView, so subclasses
     * may use either name.
     */
    protected P mPresenter;
    /**
     * Set before onCreate by screens that draw under the status bar themselves.
     */
    protected boolean isAutoStatusBarHeightEnabled = true;
    protected boolean swipeBackEnable = true;
    /**
     * Gate for setStatusBarColor: once set to false, later color calls do nothing.
     */
    private boolean statusBarEnabled = true;
    /**
     * Holds a showTitleBar choice made before setContentView, so the title bar is built with that
     * visibility.
     */
    private boolean titleBarShown = true;
    private View titleBar;
    /**
     * Kept from onCreate so that setContentView can hand it to initData(Bundle). It is null on a
     * fresh start and also null if setContentView runs before onCreate.
     */
    private Bundle savedInstanceState;
    private LoadingDialog loadingDialog;

    // The presenter hooks under their several names: the first that returns one is used.
    protected P createPresenter() {
        return null;
    }

    protected P initPresenter() {
        return null;
    }

    protected P buildPresenter() {
        return null;
    }

    protected P getPresenter() {
        return null;
    }

    /**
     * setContentView runs these empty hooks in a fixed order: initView, initViews,
     * initData(Bundle), initData, initListener, initListeners, initEvents, setListeners. Views are
     * therefore found before data is loaded and listeners are set, and a subclass overrides
     * whichever names it uses.
     */
    protected void initView() {
    }

    protected void initViews() {
    }

    protected void initData(Bundle savedInstanceState) {
    }

    protected void initData() {
    }

    protected void initListener() {
    }

    protected void initListeners() {
    }

    protected void initEvents() {
    }

    protected void setListeners() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The base layout becomes the window content, and the screen's layout is inflated and
        // attached inside flBaseContent. That makes it the frame's child 0, which
        // setBackgroundColor relies on.
        super.setContentView(R.layout.activity_base);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.flBaseContent), true);
        titleBar = findViewById(R.id.rlTitleBar);
        // Applies a showTitleBar choice made before this call.
        titleBar.setVisibility(titleBarShown ? View.VISIBLE : View.GONE);
        findViewById(R.id.lyBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // For example, if createPresenter returns null and initPresenter returns p, then p is used
        // and buildPresenter and getPresenter are never called. If all four hooks return null,
        // presenter stays null.
        P p = createPresenter();
        p = p != null ? p : initPresenter();
        p = p != null ? p : buildPresenter();
        presenter = p != null ? p : getPresenter();
        mPresenter = presenter;
        initView();
        initViews();
        initData(savedInstanceState);
        initData();
        initListener();
        initListeners();
        initEvents();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the window goes away, since a dialog still showing on a destroyed
        // activity leaks its window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    private void setVisible(int id, boolean visible) {
        // Needs setContentView first; before that the id is not found and this throws
        // NullPointerException. GONE rather than INVISIBLE lets the hidden item give up its space.
        findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showTitleBar(boolean show) {
        titleBarShown = show;
        // Before setContentView there is no title bar yet, so only titleBarShown records the
        // choice, and setContentView applies it.
        if (titleBar != null) {
            titleBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setShowTitleBar(boolean show) {
        showTitleBar(show);
    }

    public void showHead(boolean show) {
        showTitleBar(show);
    }

    public void hideTitleBar(boolean hide) {
        showTitleBar(!hide);
    }

    public void setTitleBarColor(int colorRes) {
        // colorRes is a color resource id that ContextCompat resolves; a raw ARGB value is not a
        // resource id.
        findViewById(R.id.rlTitleBar).setBackgroundColor(ContextCompat.getColor(this, colorRes));
    }

    public void setTitleBarBackground(int colorRes) {
        setTitleBarColor(colorRes);
    }

    public void setTitleBackground(int colorRes) {
        setTitleBarColor(colorRes);
    }

    public void setHeadBackground(int colorRes) {
        setTitleBarColor(colorRes);
    }

    public void setBackgroundColor(int colorRes) {
        ((ViewGroup) findViewById(R.id.flBaseContent)).getChildAt(0)
                .setBackgroundColor(ContextCompat.getColor(this, colorRes));
    }

    /**
     * An overload, not an override: a String argument lands here and sets the title-bar text.
     * Activity's setTitle(CharSequence) and setTitle(int) remain and do not touch tvTitle.
     */
    public void setTitle(String title) {
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setHeadTitle(String title) {
        setTitle(title);
    }

    public void showTitle(boolean show) {
        setVisible(R.id.tvTitle, show);
    }

    public void setTitleVisible(boolean visible) {
        showTitle(visible);
    }

    /**
     * Overrides Activity's setTitleColor, so unlike setTitleBarColor it takes a color value, not a
     * resource id.
     */
    @Override
    public void setTitleColor(int color) {
        ((TextView) findViewById(R.id.tvTitle)).setTextColor(color);
    }

    public void setHeadTitleColor(int color) {
        setTitleColor(color);
    }

    public void showBackButton(boolean show) {
        setVisible(R.id.lyBack, show);
    }

    public void showBack(boolean show) {
        showBackButton(show);
    }

    public void setBackVisible(boolean visible) {
        showBackButton(visible);
    }

    public void setLeftVisible(boolean visible) {
        showBackButton(visible);
    }

    public void setShowBack(boolean show) {
        showBackButton(show);
    }

    public void setShowBackButton(boolean show) {
        showBackButton(show);
    }

    public void setShowHomeAsUp(boolean show) {
        showBackButton(show);
    }

    public void showLeftButton(boolean show) {
        showBackButton(show);
    }

    /**
     * Casts lyBack to ImageView, so this works only when the layout's back view is an ImageView.
     */
    public void setBackIcon(int drawableRes) {
        ((ImageView) findViewById(R.id.lyBack)).setImageResource(drawableRes);
    }

    public void setBackImage(int drawableRes) {
        setBackIcon(drawableRes);
    }

    public void setBackListener(View.OnClickListener listener) {
        // Replaces the onBackPressed listener that setContentView installed.
        findViewById(R.id.lyBack).setOnClickListener(listener);
    }

    public void setOperatorText(String text) {
        // Setting text also makes the operator view visible, so no separate showOperator(true) is
        // needed.
        TextView tvOperator = (TextView) findViewById(R.id.tvOperator);
        tvOperator.setText(text);
        tvOperator.setVisibility(View.VISIBLE);
    }

    public void setRightText(String text) {
        setOperatorText(text);
    }

    public void setOperatorTextColor(int color) {
        ((TextView) findViewById(R.id.tvOperator)).setTextColor(color);
    }

    public void setRightTextColor(int color) {
        setOperatorTextColor(color);
    }

    public void showOperator(boolean show) {
        setVisible(R.id.tvOperator, show);
    }

    public void setRightVisible(boolean visible) {
        showOperator(visible);
    }

    public void setOperatorOnClickListener(View.OnClickListener listener) {
        findViewById(R.id.tvOperator).setOnClickListener(listener);
    }

    public void setOperatorTwoVisible(boolean visible) {
        setVisible(R.id.ivOperatorTwo, visible);
    }

    public void setOperatorTwoImage(int drawableRes) {
        ((ImageView) findViewById(R.id.ivOperatorTwo)).setImageResource(drawableRes);
    }

    public void setOperatorTwoImageOnClickListener(View.OnClickListener listener) {
        findViewById(R.id.ivOperatorTwo).setOnClickListener(listener);
    }

    public void showDivider(boolean show) {
        setVisible(R.id.vTitleDivider, show);
    }

    public void setStatusBarEnabled(boolean enabled) {
        statusBarEnabled = enabled;
    }

    public void setStatusBarColor(int colorRes) {
        // Window.setStatusBarColor exists from Lollipop on; older devices skip the call, and so
        // does a disabled statusBarEnabled.
        if (statusBarEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
        }
    }

    /**
     * Dark status bar icons on a light background.
     */
    public void setStatusBarLightMode(boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            // Only the light-status-bar bit is set or cleared, so the other system UI flags keep
            // their values. The flag exists from Marshmallow on, so older devices are left
            // unchanged.
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public void setStatusBarLight(boolean light) {
        setStatusBarLightMode(light);
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    public void setSwipeBack(boolean enable) {
        setSwipeBackEnable(enable);
    }

    public void setMainListener(boolean main) {
    }

    public void showLoading(final String message) {
        // Posted through runOnUiThread so background threads may call it; on the UI thread the
        // Runnable runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Showing is skipped on a finishing activity, whose window is going away.
                if (isFinishing()) {
                    return;
                }
                // One dialog is created lazily and then reused, so a second showLoading only
                // replaces its message.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(BaseActivity.this);
                }
                loadingDialog.setMessage(message);
                loadingDialog.show();
            }
        });
    }

    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing if no dialog was ever created or it is already hidden.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    public void dismissLoading() {
        hideLoading();
    }

    public void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * res is a string resource id, and duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public void showResToast(final int res, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, res, duration).show();
            }
        });
    }

    public void showDialog(String title, String message, String positive, String negative,
                           DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
        // Unlike the toasts, this is not posted to the UI thread, so it must be called from the UI
        // thread.
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(positive, onPositive).setNegativeButton(negative, onNegative).show();
    }
}
