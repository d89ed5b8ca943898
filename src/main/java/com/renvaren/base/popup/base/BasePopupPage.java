/*
 * Base for full-screen popup pages that inflate a layout, bind a presenter and imitate activity
 * lifecycle callbacks across a stack of open popups. A static list holds the pages being shown, in
 * show order. Showing a page stops the one below, appends itself, registers with EventBus and
 * calls onStart and onResume. Dismissing it destroys it, removes it and restarts the new top. By
 * default only one page per class may be listed, and a swipe down on the content dismisses the
 * page through the gesture helper.
 */
package com.renvaren.base.popup.base;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.presenter.XBasePresenter;
import com.elvatra.mvpframework.utils.YContentView;
import com.elvatra.mvpframework.view.IBaseView;
import com.renvaren.base.utils.ActivityUtils;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.log.YLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BasePopupPage<T extends XBasePresenter> extends BasePopupWindow implements IBaseView, View.OnTouchListener {

    /**
     * 当前显示中的弹窗页面
     */
    private final static List<BasePopupPage> popupPageList = Collections.synchronizedList(new LinkedList<BasePopupPage>());
    /**
     * Called from the show listener. In single-instance mode it finds another listed page of the
     * same class, removes it and dismisses it with callLastLifeCycle cleared, so that dismissal
     * does not resume the page underneath while the new one is being shown. It then appends the
     * new page as the top.
     */
    private static final synchronized void attach(BasePopupPage topRecord) {
        if(topRecord.isSingleExist()){
            try {
                String name = topRecord.getClass().getName();
                BasePopupPage remove = null;
                for (BasePopupPage basePopupPage : popupPageList) {
                    if(basePopupPage.getClass().getName().equals(name)&&basePopupPage!=topRecord){
                        remove = basePopupPage;
                        break;
                    }
                }
                if(remove != null){
                    popupPageList.remove(remove);
                    if(remove.isShowing()){
                        remove.callLastLifeCycle = false;
                        remove.dismiss();
                    }
                }
            }catch (Exception e){
                YLog.e(e);
            }
        }
        popupPageList.add(topRecord);
    }
    private static final synchronized void detach(BasePopupPage stackRequiresRecord) {
        popupPageList.remove(stackRequiresRecord);
    }
    /**
     * much counts down from the top: 0 is the most recently shown page, 1 the one below; returns
     * null on an empty list, and a value outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public final synchronized static BasePopupPage getTopBasePopupPage(int much){
        if(EmptyUtils.isEmpty(popupPageList)){
            return null;
        }
        return popupPageList.get(popupPageList.size() - 1 -  much);
    }

    protected Activity mContext;
    protected View rootView;

    protected T mPresenter;

    /**
     * Set once dismissal has run; a page is single-use, since any later show dismisses it at once.
     */
    private boolean isOnDismiss;
    /**
     * When false, this page's show and dismiss leave the page below it without onStop or onResume
     * calls.
     */
    protected boolean callLastLifeCycle;
    protected boolean singleExist;
    protected BasePopupPage basePopupPage;

    /**
     * Order matters: onCreate hooks the show and dismiss listeners, then the layout comes from the
     * YContentView annotation or getLayout(), then the presenter. onCreate runs before subclass
     * field initializers, so an override must not rely on them.
     */
    public BasePopupPage(Activity context) {
        super();
        this.mContext = context;
        basePopupPage = this;
        callLastLifeCycle = true;
        singleExist = true;
        onCreate(context);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        Class<? extends BasePopupPage> clazz = getClass();
        if (clazz.isAnnotationPresent(YContentView.class)) {
            YContentView contentView = clazz.getAnnotation(YContentView.class);
            rootView = inflater.inflate(contentView.value(), null);
        } else {
            int layout = getLayout();
            rootView = inflater.inflate(layout, null);
        }
        // If createPresenter() returns null, an empty anonymous XBasePresenter keeps mPresenter
        // non-null for onDestroy().
        mPresenter = createPresenter();
        if (mPresenter == null) {
            mPresenter = (T) new XBasePresenter() {
            };
        }
        mPresenter.attachView(this);
        mPresenter.setContext(context);
        // Errors from the init hooks are logged and sent to Bugly, so construction still
        // completes; the inflation above sits outside this block and can still throw.
        try {
            setContentView(rootView);
            initOnTouchListener(rootView);
            initView(rootView);
            initListener();
            initData();
        } catch (Throwable e) {
            e.printStackTrace();
            YLog.e(e);
            CrashReport.postCatchedException(e);
        }
    }

    @Override
    public void callFinish() {
        dismiss();
    }

    /**
     * Runs after this page is detached, so the top of the list is the page that was under it; that
     * page gets onStart and onResume if it is still showing.
     */
    private void callLastOnResume(){
        if(isCallLastLifeCycle()){
            BasePopupPage last = getTopBasePopupPage(0);
            if(last != null && last != this && last.isShowing()){
                try {
                    last.onStart();
                    last.onResume();
                }catch (Exception e){
                    YLog.e(e);
                }
            }
        }
    }
    /**
     * Runs before this page is attached, so the top is still the previously shown page, which
     * receives onStop.
     */
    private void callLastOnStop(){
        if(isCallLastLifeCycle()){
            BasePopupPage last = getTopBasePopupPage(0);
            if(last != null && last != this && last.isShowing()){
                try {
                    last.onStop();
                }catch (Exception e){
                    YLog.e(e);
                }
            }
        }
    }

    /**
     * 是否自动回调popupPageList的最后一个元素的popup的生命周期
     */
    protected boolean isCallLastLifeCycle() {
        return callLastLifeCycle;
    }
    /**
     * 是否同一种页面只保留一个实例
     */
    protected boolean isSingleExist() {
        return singleExist;
    }

    public void onCreate(Activity context) {
        isOnDismiss = false;
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Stops a second dismiss callback from running onDestroy and detach twice.
                if (isOnDismiss) {
                    YLog.e("窗口已经关闭");
                    return;
                }
                onDestroy();
                isOnDismiss = true;
                BasePopupPage.detach(basePopupPage);
                callLastOnResume();
            }
        });
        addOnShowListener(new OnShowListener() {
            @Override
            public void onShow(BasePopupWindow basePopupWindow) {
                // A dismissed page cannot be shown again; it closes immediately.
                if (isOnDismiss) {
                    YLog.e("窗口已经关闭,不能再次显示");
                    dismiss();
                    return;
                }
                // Must come before attach, which would make this page the top and hide the
                // previous page from callLastOnStop.
                callLastOnStop();
                if (!EventBus.getDefault().isRegistered(basePopupPage)) {
                    EventBus.getDefault().register(basePopupPage);
                }
                BasePopupPage.attach(basePopupPage);
                onStart();
                onResume();
            }
        });
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Pairs with attachView in the constructor.
        mPresenter.detachView();
        System.gc();
    }

    @Override
    @Deprecated
    public void showLoading(long delayMillis, long finishDelayMillis) {
    }

    @Deprecated
    public void onStart() {
    }

    public void onResume() {
        YLog.i("BasePopupPage:onResume");
    }

    public void onStop() {
        YLog.i("BasePopupPage:onStop");
    }

    @Override
    @Deprecated
    public void onFinished() {
    }

    @Override
    @Deprecated
    public void onError(Throwable e) {
    }

    protected void onEventBus(MyEventEntity myEventEntity) {

    }

    /**
     * Receives each MyEventEntity posted on the main thread between show and dismissal, while the
     * page is registered, and forwards it to onEventBus.
     */
    @Deprecated
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventBusMain(MyEventEntity myEventEntity) {
        onEventBus(myEventEntity);
    }

    protected abstract void initData();

    protected abstract void initListener();

    protected abstract void initView(View parent);

    protected abstract T createPresenter();

    /**
     * Used only when the class lacks YContentView; one of the two must supply a real layout
     * resource.
     */
    protected int getLayout() {
        return 0;
    }

    /**
     * Does nothing when ActivityUtils reports the activity as unavailable.
     */
    public void show() {
        if (ActivityUtils.isAvailable(mContext)) {
            // 从底部显示弹窗
            showAtLocation(mContext.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    protected BasePopupOnTouchListenerPack basePopupOnTouchListenerPack;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The touched view handles the event first, and its result is returned; the gesture helper
        // only observes, and its return value is ignored.
        boolean onTouchEvent = v.onTouchEvent(event);
        if (basePopupOnTouchListenerPack != null) {
            basePopupOnTouchListenerPack.onTouch(v, event);
        }
        return onTouchEvent;
    }

    protected void initOnTouchListener(View rootView) {
        setTouchInterceptor(this);
        // A recognised downward swipe, which needs the content under the finger at its top, closes
        // the page.
        basePopupOnTouchListenerPack = new BasePopupOnTouchListenerPack(mContext, rootView) {
            @Override
            public void onMoveDown() {
                super.onMoveDown();
                dismiss();
            }
        };
    }
}
