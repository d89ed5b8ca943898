/*
 * Builds and shows styled AlertDialogs: a two-button choice, a one-button tip, a loading dialog,
 * and a buttonless tip that is only created, never shown here. The static create methods inflate a
 * layout, fill in text, colors and alignment, and register an OnShowListener that resizes the
 * window through setDialogParams. The instance show methods bail out when the activity is
 * finishing, record each dialog in a per-kind list, and show it. Choice and tip buttons go through
 * PackageOnActionListener, which takes the dialog out of its list and closes it before calling the
 * caller's listener. The dismissAll methods close and empty the lists.
 */
package com.renvaren.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elvatra.mvpframework.R;
import com.renvaren.base.utils.TextViewUtils;
import com.renvaren.base.utils.YScreenUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 对话框
 */
public class BaseUiDialog {
    /**
     * Must be non-null, because every show method calls isFinishing on it; it is also the context
     * passed to the create methods.
     */
    private Activity activity;
    /**
     * Holds choice dialogs from showBaseChoiceDialog; an entry leaves when one of its buttons is
     * clicked or when dismissAllChoiceDialog clears the list.
     */
    private List<Dialog> choiceDialogList = Collections.synchronizedList(new LinkedList<Dialog>());  //选择
    /**
     * Holds tip dialogs from showBaseTipDialog; an entry leaves when its ok button runs the
     * wrapper or when dismissAllTipDialog clears the list.
     */
    private List<Dialog> tipDialogList = Collections.synchronizedList(new LinkedList<Dialog>());   //提示
    /**
     * Holds load dialogs from showBaseLoadDialog; they have no button, so they leave only through
     * dismissAllLoadDialog or dismissAllListDialog.
     */
    private List<Dialog> loadDialogList = Collections.synchronizedList(new LinkedList<Dialog>());   //加载

    public BaseUiDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * 销毁所有窗口
     */
    public void dismissAllListDialog() {
        // Empties the three lists in turn: choice, then tip, then load.
        dismissAllChoiceDialog();
        dismissAllTipDialog();
        dismissAllLoadDialog();
    }
    public void dismissAllChoiceDialog(){
        dismissAllDialog(choiceDialogList);
    }
    public void dismissAllTipDialog(){
        dismissAllDialog(tipDialogList);
    }
    public void dismissAllLoadDialog(){
        dismissAllDialog(loadDialogList);
    }
    /**
     * Closes every dialog in the given list, then clears the list. An exception from a single
     * dialog is printed and the loop moves on. An exception from the iteration itself is printed
     * and the whole pass restarts on the same list.
     */
    public void dismissAllDialog(List<Dialog> dialogList){
        // A null list is a no-op.
        if (dialogList == null){
            return;
        }
        try{
            for (Dialog dialog : dialogList){
                try{
                    if (dialog.isShowing()){
                        dialog.dismiss();
                    }
                    // cancel runs for every dialog, including ones that were already hidden and so
                    // skipped dismiss.
                    dialog.cancel();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // The clear comes after the loop, so the list ends empty even when some dialog's
            // dismiss or cancel threw.
            dialogList.clear();
        }catch (Exception e){
            e.printStackTrace();
            // Retries the full pass with the same list; dialogs already closed fail isShowing and
            // only get cancel again.
            dismissAllDialog(dialogList);
        }
    }

    /**
     * Centers the dialog and sets its window width to 80% of the width that YScreenUtils reports.
     * Height is left unchanged. Each create method calls this from its OnShowListener, so it runs
     * every time the dialog is shown.
     */
    public static void setDialogParams(Dialog d){
        Window mWindow = d.getWindow();
        mWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp =
                mWindow.getAttributes();
        // The int cast truncates: a reported width of 1080 gives 864.0, so 864, and 1081 gives
        // 864.8, also 864.
        lp.width = (int) (YScreenUtils.getScreenWidth(d.getContext().getApplicationContext()) * 0.8);
        mWindow.setAttributes(lp);
    }

    //======一些自定义窗口=====
    /**
     * 创建 基础选择 AlertDialog
     */
    public static AlertDialog createBaseChoiceDialog(final Context context,
                                                     boolean isFillet, //是否圆角
                                                     boolean showLine,
                                                     boolean titleCenter,
                                                     boolean msgCenter,
                                                     boolean rightButtons,
                                                     CharSequence title,
                                                     CharSequence message,
                                                     int titleColor,
                                                     int msgColor,
                                                     CharSequence cancelText,
                                                     CharSequence okText,
                                                     int cancelColor,
                                                     int okColor,
                                                     final OnActionListener cancel,
                                                     final OnActionListener ok) {
        // Creates the choice dialog without showing it. isFillet picks the rounded or square
        // style. The builder is non-cancelable, so back presses and outside touches do not close
        // the dialog; only the buttons or code do.
        AlertDialog.Builder builder = null;
        if (isFillet){
            builder = new AlertDialog.Builder(context, R.style.MSDY_Dialog_Fillet);  //圆角
        }else{
            builder = new AlertDialog.Builder(context, R.style.MSDY_Dialog_NoFillet);  //非圆角
        }
        //加载布局
        View layout = null;
        // Both layouts must contain line1, line2, the title, the message, bt_cancel and bt_Ok,
        // because the views are used without null checks.
        if (rightButtons) {
            layout = LayoutInflater.from(context).inflate(R.layout.msdy_baseui_dialog_choice_right, null);
        }else{
            layout = LayoutInflater.from(context).inflate(R.layout.msdy_baseui_dialog_choice, null);
        }
        builder.setView(layout);
        builder.setCancelable(false);  //是否能取消
        View line1 = layout.findViewById(R.id.line1);
        View line2 = layout.findViewById(R.id.line2);
        TextView baseuiTvTitles = (TextView) layout.findViewById(R.id.msdy_baseui_tv_title);
        TextView baseuiTvMsg = (TextView) layout.findViewById(R.id.msdy_baseui_tv_msg);
        TextView bt_cancel = (TextView) layout.findViewById(R.id.bt_cancel);
        TextView bt_ok = (TextView) layout.findViewById(R.id.bt_Ok);

        // INVISIBLE rather than GONE keeps the space of the divider lines in the layout when they
        // are hidden.
        if (showLine){
            line1.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);
        }else{
            line1.setVisibility(View.INVISIBLE);
            line2.setVisibility(View.INVISIBLE);
        }

        //支持tv包含绝对超链接等东西
        baseuiTvMsg.setMovementMethod(LinkMovementMethod.getInstance());

        //设置颜色
        TextViewUtils.setTextColor(baseuiTvTitles,titleColor);
        // Color values are passed through as given; the default-color show overloads pass 0 for
        // every color.
        TextViewUtils.setTextColor(baseuiTvMsg,msgColor);
        TextViewUtils.setTextColor(bt_cancel,cancelColor);
        TextViewUtils.setTextColor(bt_ok,okColor);

        //设置对其方式
        TextViewUtils.setTextViewGravityByLinearLayout(baseuiTvTitles,titleCenter);
        // Title and message alignment are set independently, from titleCenter and msgCenter.
        TextViewUtils.setTextViewGravityByLinearLayout(baseuiTvMsg,msgCenter);

        TextViewUtils.setTextViewText(baseuiTvTitles, title);
        TextViewUtils.setTextViewText(baseuiTvMsg, message);
        //自定义按钮文字
        if (!TextUtils.isEmpty(cancelText)){
            // Reached only for non-empty text, so a null or empty cancelText or okText keeps the
            // label defined in the layout.
            bt_cancel.setText(cancelText);
        }
        if (!TextUtils.isEmpty(okText)){
            bt_ok.setText(okText);
        }

        // The dialog is created before the listeners so they can capture it as a final local.
        final AlertDialog dialog = builder.create();
        //点击事件
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal happens before the matching callback, so the callback runs with this
                // dialog already closed.
                dialog.dismiss();
                // Both buttons share this listener, and the id picks which callback runs; a null
                // callback means the click only dismisses.
                if (v.getId() == R.id.bt_cancel) {
                    if (cancel != null) {
                        cancel.OnClickCallBack();
                    }
                } else if (v.getId() == R.id.bt_Ok) {
                    if (ok != null) {
                        ok.OnClickCallBack();
                    }
                }
            }
        };
        bt_cancel.setOnClickListener(clickListener);
        bt_ok.setOnClickListener(clickListener);

        //绑定监听
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
              // Resizing happens on every show, so a dialog shown again is resized again.
              setDialogParams(dialog);
            }
        });
        // The caller owns the returned dialog and must call show(); nothing here adds it to a
        // list.
        return dialog;
    }

    /**
     * 直接展示对话框
     * 只支持，Activity
     */
    public void showBaseChoiceDialog(boolean isFillet, //是否圆角
                                     boolean showLine,
                                     boolean titleCenter,
                                     boolean msgCenter,
                                     boolean rightButtons,
                                     String title,
                                     String message,
                                     int titleColor,
                                     int msgColor,
                                     String cancelText,
                                     String okText,
                                     int cancelColor,
                                     int okColor,
                                     final OnActionListener cancelListener,
                                     final OnActionListener okListener){
        //activity 已经销毁 取消对话框显示
        if (activity.isFinishing()){
            // When the activity is finishing, nothing is built, added or shown, and neither
            // listener is ever called.
            return;
        }
        // Each button gets its own wrapper bound to choiceDialogList. The dialog does not exist
        // yet when the wrappers are passed in, so it is attached afterwards.
        PackageOnActionListener packageCancelListener = new PackageOnActionListener(cancelListener, choiceDialogList);
        PackageOnActionListener packageOkListener = new PackageOnActionListener(okListener,choiceDialogList);
        //构造一个展示窗口
       final AlertDialog choiceDialog =
                createBaseChoiceDialog(activity,
                        isFillet,
                        showLine,
                        titleCenter,
                        msgCenter,
                        rightButtons,
                        title,
                        message,
                        titleColor,
                        msgColor,
                        cancelText,
                        okText,
                        cancelColor,
                        okColor,
                        packageCancelListener,
                        packageOkListener);
        // These calls must come before any click. While a wrapper has no dialog, a click skips the
        // list removal and only forwards to the caller's listener.
        packageCancelListener.setDialog(choiceDialog);
        packageOkListener.setDialog(choiceDialog);

        // The dialog is added before show() and stays in the list until a button is clicked or
        // dismissAllChoiceDialog runs.
        choiceDialogList.add(choiceDialog);   //加入队列
       choiceDialog.show();  //显示
    }


    /**
     * 提示dialog
     * @param context 上下文环境
     * @param isFillet 是否圆角对话框
     * @param showLine 按钮处是否显示线
     * @param center 文字是否居中
     * @param title 标题
     * @param message 消息
     * @param titleColor 标题颜色
     *@param msgColor 消息颜色
     * @param okText ok文字
     * @param okColor ok按钮颜色
     * @param listener
     * @return
     */
    public static AlertDialog createBaseTipDialog(Context context,
                                                  boolean isFillet,
                                                  boolean showLine,
                                                  boolean center,
                                                  String title,
                                                  String message,
                                                  int titleColor,
                                                  int msgColor,
                                                  String okText,
                                                  int okColor,
                                                  OnActionListener listener){

        // Delegates with isClickDismiss set to true, so the ok button always dismisses the dialog
        // before calling the listener.
        return createBaseTipDialog(context, isFillet, showLine, center, title, message, titleColor, msgColor, okText, okColor,listener,true);
    }
    /**
     * 提示dialog
     * @param context 上下文环境
     * @param isFillet 是否圆角对话框
     * @param showLine 按钮处是否显示线
     * @param center 文字是否居中
     * @param title 标题
     * @param message 消息
     * @param titleColor 标题颜色
     *@param msgColor 消息颜色
     * @param okText ok文字
     * @param okColor ok按钮颜色
     * @param ok
     * @param isClickDismiss 是否点击按钮后销毁
     * @return
     */
    public static AlertDialog createBaseTipDialog(Context context,
                                                  boolean isFillet,
                                                  boolean showLine,
                                                  boolean center,
                                                  String title,
                                                  String message,
                                                  int titleColor,
                                                  int msgColor,
                                                  String okText,
                                                  int okColor,
                                                  final OnActionListener ok,
                                                  final boolean isClickDismiss){

        //构建对话窗口
        AlertDialog.Builder builder = null;
        // Built the same way as the choice dialog, but with the one-button tip layout and a single
        // center flag that is shared by the title and the message.
        if (isFillet){
            builder = new AlertDialog.Builder(context, R.style.MSDY_Dialog_Fillet);  //圆角
        }else{
            builder = new AlertDialog.Builder(context, R.style.MSDY_Dialog_NoFillet);  //非圆角
        }
        //加载布局
        View layout = LayoutInflater.from(context).inflate(R.layout.msdy_baseui_dialog_tip, null);
        builder.setView(layout);
        builder.setCancelable(false);  //是否能取消
        View line1 = layout.findViewById(R.id.line1);
        TextView baseuiTvTitles = (TextView) layout.findViewById(R.id.msdy_baseui_tv_title);
        TextView baseuiTvMsg = (TextView) layout.findViewById(R.id.msdy_baseui_tv_msg);
        TextView bt_ok = (TextView) layout.findViewById(R.id.bt_Ok);

        if (showLine){
            line1.setVisibility(View.VISIBLE);
        }else{
            line1.setVisibility(View.INVISIBLE);
        }
        //设置对其方式
        TextViewUtils.setTextViewGravityByLinearLayout(baseuiTvTitles,center);
        TextViewUtils.setTextViewGravityByLinearLayout(baseuiTvMsg,center);

        TextViewUtils.setTextViewText(baseuiTvTitles, title);
        TextViewUtils.setTextViewText(baseuiTvMsg, message);

        //设置颜色
        TextViewUtils.setTextColor(baseuiTvTitles,titleColor);
        TextViewUtils.setTextColor(baseuiTvMsg,msgColor);

        //自定义按钮文字
        if (!TextUtils.isEmpty(okText)){
            bt_ok.setText(okText);
        }
        //ok按钮颜色
        TextViewUtils.setTextColor(bt_ok,okColor);

        final AlertDialog dialog = builder.create();
        //点击事件
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // When isClickDismiss is false, clicking leaves the dialog open and only calls ok,
               // so closing it is left to that callback or other code.
               if (isClickDismiss){
                   dialog.dismiss();
               }
                // The listener is attached only to bt_Ok, so this id check always holds.
                if (v.getId() == R.id.bt_Ok) {
                    if (ok != null) {
                        ok.OnClickCallBack();
                    }
                }
            }
        });

        //绑定监听
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                setDialogParams(dialog);
            }
        });
        return dialog;
    }


    /**
     * 显示提示dialog
     */
    public void showBaseTipDialog(boolean isFillet,
                                  boolean showLine,
                                  boolean center,
                                  String title,
                                  String message,
                                  int titleColor,
                                  int msgColor,
                                  String okText,
                                  int okColor,
                                  OnActionListener okListener){
        //activity 已经销毁 取消对话框显示
        if (activity.isFinishing()){
            return;
        }
        // The wrapper is bound to tipDialogList. The 11-argument overload fixes isClickDismiss to
        // true, so a click first dismisses the dialog, then the wrapper removes it from the list,
        // cancels it and calls okListener.
        PackageOnActionListener packageOkListener = new PackageOnActionListener(okListener,tipDialogList);
        //构建一个弹出提示框
      final  AlertDialog tipDialog =
                createBaseTipDialog(activity, isFillet, showLine, center, title, message, titleColor, msgColor, okText, okColor, packageOkListener);
        // Attached after creation for the same reason as in the choice path: until this call, a
        // click would not remove the dialog from tipDialogList.
        packageOkListener.setDialog(tipDialog);
        // Added before show(); it stays until its button is clicked or dismissAllTipDialog runs.
        tipDialogList.add(tipDialog); //提示框加入到链表
        tipDialog.show();
    }

    /**
     * 提示窗口 没有按钮
     */
    public static AlertDialog createBaseTipNoBtDialog(Context context,
                                                      boolean isFillet,
                                                      boolean showLine,
                                                      boolean center,
                                                      String title,
                                                      String message,
                                                      int titleColor,
                                                      int msgColor){

        //构建对话窗口
        AlertDialog.Builder builder = null;
        // This is the only variant built as cancelable, so back presses and outside touches close
        // it. No show method here tracks it in a list.
        if (isFillet){
            builder = new AlertDialog.Builder(context, R.style.MSDY_Dialog_Fillet);  //圆角
        }else{
            builder = new AlertDialog.Builder(context, R.style.MSDY_Dialog_NoFillet);  //非圆角
        }
        //加载布局
        View layout = LayoutInflater.from(context).inflate(R.layout.msdy_baseui_dialog_tip_no_bt, null);
        builder.setView(layout);
        builder.setCancelable(true);  //是否能取消
        View line1 = layout.findViewById(R.id.line1);
        TextView baseuiTvTitles = (TextView) layout.findViewById(R.id.msdy_baseui_tv_title);
        TextView baseuiTvMsg = (TextView) layout.findViewById(R.id.msdy_baseui_tv_msg);
        if (showLine){
            line1.setVisibility(View.VISIBLE);
        }else{
            line1.setVisibility(View.INVISIBLE);
        }
        //设置对其方式
        TextViewUtils.setTextViewGravityByLinearLayout(baseuiTvTitles,center);
        TextViewUtils.setTextViewGravityByLinearLayout(baseuiTvMsg,center);

        TextViewUtils.setTextViewText(baseuiTvTitles, title);
        TextViewUtils.setTextViewText(baseuiTvMsg, message);

        //设置颜色
        TextViewUtils.setTextColor(baseuiTvTitles,titleColor);
        TextViewUtils.setTextColor(baseuiTvMsg,msgColor);

        final AlertDialog dialog = builder.create();
        //点击事件
       layout.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // The listener sits on the inflated root layout, so a tap on the layout closes the
               // dialog.
               dialog.dismiss();
           }
       });


        //绑定监听
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
               setDialogParams(dialog);
            }
        });
        return dialog;
    }

    /**
     * 创建基础加载Dialog
     */
    public static AlertDialog createBaseLoadDialog(Context context,
                                                   boolean isFillet,
                                                   boolean vertical,
                                                   String title,
                                                   String message,
                                                   int titleColor,
                                                   int msgColor){

        //构建对话窗口
        AlertDialog.Builder builder = null;
        // Non-cancelable and given no click listener, so once shown it stays open until code
        // dismisses it.
        if (isFillet){
            builder = new AlertDialog.Builder(context, R.style.MSDY_Dialog_Fillet);  //圆角
        }else{
            builder = new AlertDialog.Builder(context, R.style.MSDY_Dialog_NoFillet);  //非圆角
        }
        //加载布局
        View layout = LayoutInflater.from(context).inflate(R.layout.msdy_baseui_dialog_load, null);
        builder.setView(layout);
        builder.setCancelable(false);  //是否能取消
        LinearLayout linearLayout = (LinearLayout) layout.findViewById(R.id.msdy_baseui_linearLayout);
        TextView baseuiTvTitles = (TextView) layout.findViewById(R.id.msdy_baseui_tv_title);
        TextView baseuiTvMsg = (TextView) layout.findViewById(R.id.msdy_baseui_tv_msg);
        ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.msdy_baseui_progressBar);
        // vertical switches the container's orientation and also sets the title's alignment flag.
        if (vertical){
            linearLayout.setOrientation(LinearLayout.VERTICAL);
        }else{
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
        //设置对其方式
        TextViewUtils.setTextViewGravityByLinearLayout(baseuiTvTitles,vertical);
        // The message's alignment flag is fixed at true, whatever the orientation.
        TextViewUtils.setTextViewGravityByLinearLayout(baseuiTvMsg,true);

        TextViewUtils.setTextViewText(baseuiTvTitles, title);
        TextViewUtils.setTextViewText(baseuiTvMsg, message);

        //设置颜色
        TextViewUtils.setTextColor(baseuiTvTitles,titleColor);
        TextViewUtils.setTextColor(baseuiTvMsg,msgColor);

        final AlertDialog dialog = builder.create();


        //绑定监听
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
               setDialogParams(dialog);
            }
        });
        return dialog;
    }

    /**
     * 显示基础加载
     */
    public void showBaseLoadDialog(boolean isFillet,
                                   boolean vertical,
                                   String title,
                                   String message,
                                   int titleColor,
                                   int msgColor){
        //activity 已经销毁 取消对话框显示
        if (activity.isFinishing()){
            return;
        }
        //构建加载框
        AlertDialog loadDialog =
                createBaseLoadDialog(activity, isFillet, vertical, title, message,titleColor, msgColor);
         // Added with no wrapper; the only calls here that close it and remove it from the list
         // are dismissAllLoadDialog and dismissAllListDialog.
         loadDialogList.add(loadDialog);   //加入队列
        loadDialog.show();  //显示
    }

    //默认颜色
    public void showBaseChoiceDialog(boolean isFillet,
                                     boolean showLine,
                                     boolean titleCenter,
                                     boolean msgCenter,
                                     boolean rightButtons,
                                     String title,
                                     String message,
                                     String cancelText,
                                     String okText,
                                     final OnActionListener cancelListener,
                                     final OnActionListener okListener){
        // Passes 0 for the title, message, cancel and ok colors.
        showBaseChoiceDialog(isFillet, showLine,
                titleCenter, msgCenter, rightButtons
                , title, message,
                0, 0, cancelText, okText,
                0,0, cancelListener, okListener);
    }

    public void showBaseTipDialog(boolean isFillet,
                                  boolean showLine,
                                  boolean center,
                                  String title,
                                  String message,
                                  String okText,
                                  OnActionListener okListener){
        // Passes 0 for the title, message and ok colors.
        showBaseTipDialog(isFillet, showLine, center, title, message,0,0,okText,0,okListener);
    }

    public void showBaseLoadDialog(boolean isFillet,boolean vertical,String title,String message){
        // Passes 0 for both the title and message colors.
        showBaseLoadDialog(isFillet,vertical,title,message,0,0);
    }

    /**
     * 默认非圆角窗口 , 标题居中，有确定按钮
     * @param title
     * @param message
     * @param okListener
     */
    public void showTipDialog(String title,String message,OnActionListener okListener){
        // Square corners, divider line shown, text centered; a null okText keeps the button label
        // from the layout.
        showBaseTipDialog(false,true,true,title,message,null,okListener);
    }

    /**
     * 显示圆角窗口, 标题居中，有确定按钮
     * @param title
     * @param message
     * @param okListener
     */
    public void showFilletTipDialog(String title,String message,OnActionListener okListener){
        // Same as showTipDialog but with the rounded style.
        showBaseTipDialog(true,true,true,title,message,null,okListener);
    }

    //----回调函数-----
    private class PackageOnActionListener implements OnActionListener{
        /**
         * Bound after creation through setDialog; while it is null, OnClickCallBack skips closing
         * and only forwards to listener.
         */
        private Dialog dialog; //需要处理的窗口
        private OnActionListener listener;  //保存监听
        /**
         * The list the dialog is removed from on click; the show methods pass the same list they
         * add the dialog to.
         */
        private List<Dialog> dialogList;  //需要从列表中删除窗口

        /**
         * Leaves every field null, so OnClickCallBack does nothing until the setters are called.
         */
        public PackageOnActionListener() {
        }

        public PackageOnActionListener(OnActionListener listener, List<Dialog> dialogList) {
            this.listener = listener;
            this.dialogList = dialogList;
        }


        @Override
        public void OnClickCallBack() {
            // Removes the dialog from its list first, then closes it, and calls the caller's
            // listener last. The isShowing check avoids a second dismiss when the button's own
            // listener has already closed the dialog.
            if (dialog != null){
                if (dialogList != null){
                    dialogList.remove(dialog);
                }
                if (dialog.isShowing()){
                    dialog.dismiss();  //销毁
                }
                dialog.cancel();
            }
            if (listener != null){
                listener.OnClickCallBack();
            }
        }
        public Dialog getDialog() {
            return dialog;
        }

        public void setDialog(Dialog dialog) {
            this.dialog = dialog;
        }

        public OnActionListener getListener() {
            return listener;
        }

        public void setListener(OnActionListener listener) {
            this.listener = listener;
        }

        public List<Dialog> getDialogList() {
            return dialogList;
        }

        public void setDialogList(List<Dialog> dialogList) {
            this.dialogList = dialogList;
        }
    }
    /**
     * 点击回调监听
     */
    public interface OnActionListener {
        /**
         * Takes no arguments; the wrapper calls it after the dialog has been removed from its list
         * and closed.
         */
        void OnClickCallBack();
    }
}
