/*
 * Shows a popup whose text body is fetched from the server when show(int) is called. The page
 * opens at once, and the request fills the text view later. A failed request shows an error toast
 * and closes the page again. The page closes from the close icon or from a tap on the area around
 * the content card, while taps inside the card are absorbed.
 */
package com.ralmeren.ui.popup.gameInfo;

import android.app.Activity;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.elvatra.mvpframework.utils.YContentView;
import com.ralmeren.Api;
import com.ralmeren.R;
import com.ralmeren.ui.main.game.model.GameIntro;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.popup.base.BasePopupPage;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout;

@YContentView(R.layout.popup_page_geme_info)
public class GameInfoPopupPage extends BasePopupPage<GameInfoPresenter> implements GameInfoView, View.OnClickListener {

    protected ImageView ivClose;
    private TextView tvContent;
    private QMUIRoundLinearLayout qrlMain;
    protected ImageView ivHead;

    public GameInfoPopupPage(Activity activity) {
        super(activity);
    }

    @Override
    protected GameInfoPresenter createPresenter() {
        return new GameInfoPresenter();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view) {
        setAnimationStyle(0);

        ivClose = (ImageView) view.findViewById(R.id.iv_close);
        tvContent = (TextView) view.findViewById(R.id.tv_content);
        qrlMain = (QMUIRoundLinearLayout) view.findViewById(R.id.qrl_main);
        ivHead = (ImageView) view.findViewById(R.id.iv_head);
        ivClose.setOnClickListener(this);

        basePopupOnTouchListenerPack = null;
        // Setting a null click listener still marks the card and the head image clickable, so taps
        // on them are consumed there. They never reach the outer view's dismiss handler set below.
        qrlMain.setOnClickListener(null);
        ivHead.setOnClickListener(null);

        view.setOnClickListener(v -> dismiss());
    }

    @Override
    protected void initListener() {

    }

    public void show(int type) {//初始化页面
        // Type 1 requests document "11", and any other type, such as 2 or 0, requests "12".
        String documentId = type == 1 ? "11" : "12";
        BaseApi.request(BaseApi.createApi_1(Api.class).getDocument(documentId),
                new ObserverPack<CommonJEntity<GameIntro>>() {
                    @Override
                    public void onNext(CommonJEntity<GameIntro> value) {
                        GameIntro data = value.getData();
                        if (data != null) {
                            // Content of type 1 is shown as plain text, and any other type is
                            // parsed as HTML so its tags become formatting.
                            if (data.getType() == 1) {
                                tvContent.setText(data.getContent());
                            } else {
                                tvContent.setText(Html.fromHtml(data.getContent()));
                            }
                            tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        YToastUtils.showError(e);
                        dismiss();
                    }
                });
        // The page is shown before the response arrives, so the text stays as laid out until
        // onNext runs.
        super.show();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            dismiss();
        }
    }
}
