/*
 * Abstract FrameLayout shell for a game screen. The constructor inflates the subclass's content
 * through loadView and fills itself with it, and subclasses draw game state in renderView. exit
 * forwards to an IGameListener when one is set, while exitConfirm here only stores the callback
 * for a subclass to fire.
 */
package com.ralmeren.ui.main.game.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.ralmeren.ui.main.game.IGameListener;

public abstract class GameBaseView extends FrameLayout {
    public View contentView;
    protected IGameListener gameListener;

    protected ExitGameListener exitGameListener;

    public interface ExitGameListener{
        void ok();
    }

    public GameBaseView(Context context) {
        super(context);
        // This runs during super construction, before any subclass field initializers, so loadView
        // must not rely on subclass fields.
        contentView = loadView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentView, layoutParams);
    }

    public abstract View loadView(Context context);

    public void exitConfirm(ExitGameListener exitGameListener) {
        this.exitGameListener = exitGameListener;
    }

    public void exit() {
        if (gameListener != null) {
            gameListener.exit();
        }
    }

    public void setListener(IGameListener listener) {
        gameListener = listener;
    }

    public void onResume() {

    }

    public abstract void renderView(Bundle data);
}
