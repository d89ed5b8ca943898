package io.rong.imkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.ralmeren.R;

/**
 * Stand-in for RongCloud IMKit 2.x RongExtension: the input area of the conversation screen
 * (layout rc_fr_conversation: input bar rc_input_bar with rc_voice_toggle, rc_edit_text,
 * rc_audio_input_toggle, rc_plugin_toggle_msdy, rc_plugin_toggle, rc_send_toggle, and the
 * plugin board rc_plugin_board that ConversationFragment fills from the extension modules).
 */
public class RongExtension extends LinearLayout {
    public RongExtension(Context context) {
        super(context);
    }

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Closes the plugin board and the soft keyboard. */
    public void collapseExtension() {
        View board = findViewById(R.id.rc_plugin_board);
        if (board != null) {
            board.setVisibility(View.GONE);
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
}
