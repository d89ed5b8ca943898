/*
 * Base activity that wires each screen into the framework in a fixed order during onCreate. It
 * registers for EventBus, sets the layout, attaches a presenter and creates the permission helper.
 * It then calls the subclass hooks, setting up the toolbar between initView and initListener.
 * MyEventEntity messages arrive on the main thread and go to onEventBus, and activity and
 * permission results are forwarded to the Rx and permission helpers. onDestroy unregisters and
 * detaches the presenter before the superclass runs.
 */
package com.elvatra.mvpframework.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.elvatra.mvpframework.R;
import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.utils.XPermissionUtilOld;
import com.elvatra.mvpframework.utils.YContentView;
import com.elvatra.mvpframework.view.IBaseView;
import com.elvatra.mvpframework.view.Toolbar;
import com.renvaren.base.utils.log.YLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity 基类。
 * 顺序：注册EventBus -> 布局(@YContentView 或 getLayout()) -> createPresenter/attachView
 * -> xPermissionUtil -> initView -> toolbar -> initListener -> initData
 */
public abstract class BaseActivity<T extends BasePresenter> extends AppCompatActivity implements IBaseView {

    protected Activity mContext;
    protected T mPresenter;
    protected Toolbar toolbar;
    public XPermissionUtilOld xPermissionUtil;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Guarded because the activity may already be registered, and EventBus throws on a second
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Class<?> clazz = getClass();
        int layout;
        // The annotation takes precedence over getLayout(), and a layout id of 0 means
        // setContentView is not called here.
        if (clazz.isAnnotationPresent(YContentView.class)) {
            layout = clazz.getAnnotation(YContentView.class).value();
        } else {
            layout = getLayout();
        }
        if (layout != 0) {
            setContentView(layout);
        }
        mPresenter = createPresenter();
        // A plain BasePresenter is used when the subclass returns null, so mPresenter is non-null
        // from here on.
        if (mPresenter == null) {
            mPresenter = (T) new BasePresenter();
        }
        mPresenter.attachView(this);
        mPresenter.setContext(this);
        // Created before initView so the subclass hooks can request permissions through it.
        xPermissionUtil = new XPermissionUtilOld(this);
        // initView runs before initToolbar, so a subclass may assign toolbar itself there instead
        // of relying on the R.id.toolbar lookup.
        initView();
        initToolbar();
        initListener();
        initData();
    }

    private void initToolbar() {
        if (toolbar == null) {
            View view = findViewById(R.id.toolbar);
            if (view instanceof Toolbar) {
                toolbar = (Toolbar) view;
            }
        }
        if (toolbar == null) {
            return;
        }
        // 布局中 app:title 设置的标题，setSupportActionBar 会用窗口标题覆盖它
        CharSequence layoutTitle = null;
        // Takes the text of the first TextView child as the layout title, e.g. a first text child
        // reading Settings keeps Settings as the title.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                layoutTitle = ((TextView) child).getText().toString();
                break;
            }
        }
        try {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // The action bar's own title is hidden so only the Toolbar's title view shows
                // text.
                actionBar.setDisplayShowTitleEnabled(false);
            }
        } catch (Exception e) {
            // 主题自带ActionBar时不能再设置
            YLog.e(e);
        }
        // Restores the captured title, or clears it when none was found, then wires the back
        // button to this activity.
        toolbar.setTitle(TextUtils.isEmpty(layoutTitle) ? "" : layoutTitle);
        toolbar.setBack(this);
    }

    /**
     * 标题显示在 toolbar 自己的标题上（setTitle(int) 也会走到这里）
     */
    @Override
    public void setTitle(CharSequence title) {
        // Before initToolbar has run, toolbar is still null and only the window title changes.
        super.setTitle(title);
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to the Rx helper, whatever its request code.
        X.rx().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code and grant results are forwarded; the permission names are not
        // passed on.
        if (xPermissionUtil != null) {
            xPermissionUtil.onRequestPermissionsResult(this, requestCode, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        // Mirrors the guarded registration in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }

    protected abstract T createPresenter();

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();

    protected int getLayout() {
        // Default 0 means no layout is set unless @YContentView is present.
        return 0;
    }

    protected void onEventBus(MyEventEntity myEventEntity) {
    }

    /**
     * Public subscriber method that EventBus calls on the main thread; it forwards to the
     * overridable onEventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventBusMain(MyEventEntity myEventEntity) {
        onEventBus(myEventEntity);
    }

    @Override
    public void showLoading(long total, long current) {
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void callFinish() {
        finish();
    }
}
