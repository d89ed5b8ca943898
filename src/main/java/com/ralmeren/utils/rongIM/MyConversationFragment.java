/*
 * Customizes the instant-messaging conversation screen. The view built by the superclass gets a
 * transparent background and an extra toggle that opens the album plugin directly. Clicks on the
 * voice and plugin toggles are reported to an optional RunnablePack listener as a boolean. The
 * root view is kept in a field so later click handlers can find the extension bar, so those
 * handlers depend on onCreateView having run first.
 */
package com.ralmeren.utils.rongIM;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elvatra.mvpframework.X;
import com.ralmeren.R;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.utils.log.YLog;

import io.rong.imkit.RongExtension;
import io.rong.imkit.fragment.ConversationFragment;

public class MyConversationFragment extends ConversationFragment {
    /**
     * Root view returned by the superclass, kept so the click handlers below can look up
     * rc_extension after creation.
     */
    private View mView;
    /**
     * Optional; while null, toggle clicks are simply not reported.
     */
    private RunnablePack runnablePack_voiceInputShowListener;

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The superclass handles the result first, then X.rx() receives the same three values.
        X.rx().onActivityResult(requestCode, resultCode, data);
    }

    public void setVoiceInputShowListener(RunnablePack runnablePack_voiceInputShowListener) {
        this.runnablePack_voiceInputShowListener = runnablePack_voiceInputShowListener;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        mView = super.onCreateView(layoutInflater, viewGroup, bundle);
        mView.setBackgroundColor(Color.TRANSPARENT);

        mView.findViewById(R.id.rc_plugin_toggle_msdy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extension is looked up when tapped rather than at creation, so the album
                // plugin gets whatever rc_extension holds at that moment.
                RongExtension mExtension = (RongExtension) mView.findViewById(R.id.rc_extension);
                MyAlbumPlugin.getInstance().onClick(MyConversationFragment.this, mExtension);
            }
        });

        return mView;
    }

    @Override
    public void onSwitchToggleClick(View v, final ViewGroup mInputLayout) {
        super.onSwitchToggleClick(v, mInputLayout);
        YLog.e("onSwitchToggleClick:" + v.getId() + v);
        //点击了语音切换
        if (v.getId() == R.id.rc_voice_toggle) {
            RongExtension mExtension = (RongExtension) mView.findViewById(R.id.rc_extension);
            Button rc_audio_input_toggle = (Button) mExtension.findViewById(R.id.rc_audio_input_toggle);
            YLog.e("语音输入:" + rc_audio_input_toggle.getVisibility());
            // The superclass handler has already run, so this visibility is read after the switch:
            // a visible audio button reports false, a hidden one reports true.
            if (rc_audio_input_toggle.getVisibility() == View.VISIBLE) {
                if (runnablePack_voiceInputShowListener != null)
                    runnablePack_voiceInputShowListener.run(false);
            } else {
                if (runnablePack_voiceInputShowListener != null)
                    runnablePack_voiceInputShowListener.run(true);
            }
        }
    }

    @Override
    public void onPluginToggleClick(View v, final ViewGroup mInputLayout) {
        super.onPluginToggleClick(v, mInputLayout);
        YLog.e("onPluginToggleClick:" + v.getId() + v);
        // Opening the plugin panel always reports false, whatever the voice input state was
        // before.
        if (runnablePack_voiceInputShowListener != null)
            runnablePack_voiceInputShowListener.run(false);
    }
}
