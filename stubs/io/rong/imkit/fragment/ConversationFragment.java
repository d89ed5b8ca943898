/*
 * Shows one conversation's locally kept messages and sends typed text and plugin-picked images
 * through RongIM.sendMessage. The list re-reads the messages on the main thread through a change
 * listener that is registered in onCreateView and removed in onDestroyView.
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralmeren.R;

import io.rong.imkit.IExtensionClickListener;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Stand-in for RongCloud IMKit 2.x ConversationFragment: one conversation (setUri with
 * rong://<package>/conversation/<type>?targetId=..) shown from the messages the RongIMClient
 * stand-in keeps, newest at the bottom, refreshed on every change; a text input with a send
 * button (sent through RongIM.sendMessage), a voice / text switch (rc_voice_toggle ->
 * rc_audio_input_toggle; no recording in the stand-in), and a plugin board (rc_plugin_toggle)
 * built from the registered extension modules. Images picked by plugins (onImageResult) are sent
 * as ImageMessages. Taps on a sender name / a message go to RongIM's ConversationClickListener.
 * While resumed, the conversation is marked open: its unread marks are cleared.
 * Layouts: rc_fr_conversation, rc_item_message, rc_item_plugin.
 */
public class ConversationFragment extends Fragment implements IExtensionClickListener {
    private Conversation.ConversationType conversationType;
    private String targetId;
    private final List<Message> messages = new ArrayList<>();
    private final List<IPluginModule> plugins = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable changeListener = () -> handler.post(this::refresh);
    private MessageAdapter adapter;
    private RongExtension extension;
    private EditText editText;
    private Button audioInputToggle;
    private ViewGroup pluginBoard;

    public void setUri(Uri uri) {
        targetId = uri.getQueryParameter("targetId");
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            if (type.getName().equals(uri.getLastPathSegment())) {
                conversationType = type;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rc_fr_conversation, container, false);
        adapter = new MessageAdapter();
        ((ListView) view.findViewById(R.id.rc_list)).setAdapter(adapter);
        extension = view.findViewById(R.id.rc_extension);
        editText = view.findViewById(R.id.rc_edit_text);
        audioInputToggle = view.findViewById(R.id.rc_audio_input_toggle);
        pluginBoard = view.findViewById(R.id.rc_plugin_board);
        ViewGroup inputLayout = view.findViewById(R.id.rc_input_bar);
        view.findViewById(R.id.rc_voice_toggle).setOnClickListener(v -> onSwitchToggleClick(v, inputLayout));
        view.findViewById(R.id.rc_plugin_toggle).setOnClickListener(v -> onPluginToggleClick(v, inputLayout));
        view.findViewById(R.id.rc_send_toggle).setOnClickListener(v -> sendText());

        // 插件面板：按注册顺序取各扩展模块的插件
        plugins.clear();
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            plugins.addAll(module.getPluginModules(conversationType));
        }
        for (IPluginModule plugin : plugins) {
            View item = inflater.inflate(R.layout.rc_item_plugin, pluginBoard, false);
            ((ImageView) item.findViewById(R.id.rc_plugin_icon)).setImageDrawable(plugin.obtainDrawable(getContext()));
            ((TextView) item.findViewById(R.id.rc_plugin_title)).setText(plugin.obtainTitle(getContext()));
            item.setOnClickListener(v -> plugin.onClick(this, extension));
            pluginBoard.addView(item);
        }

        RongIMClient.getInstance().addChangeListener(changeListener);
        refresh();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.getInstance().setOpenConversation(conversationType, targetId);
    }

    @Override
    public void onPause() {
        super.onPause();
        RongIMClient.getInstance().setOpenConversation(null, null);
    }

    @Override
    public void onDestroyView() {
        RongIMClient.getInstance().removeChangeListener(changeListener);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (IPluginModule plugin : plugins) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** 语音/文字输入切换 */
    public void onSwitchToggleClick(View v, ViewGroup inputLayout) {
        boolean toVoice = audioInputToggle.getVisibility() != View.VISIBLE;
        audioInputToggle.setVisibility(toVoice ? View.VISIBLE : View.GONE);
        editText.setVisibility(toVoice ? View.GONE : View.VISIBLE);
        if (toVoice) {
            extension.collapseExtension();
        }
    }

    /** 打开/关闭插件面板（打开时回到文字输入） */
    public void onPluginToggleClick(View v, ViewGroup inputLayout) {
        if (pluginBoard.getVisibility() == View.VISIBLE) {
            pluginBoard.setVisibility(View.GONE);
        } else {
            audioInputToggle.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            pluginBoard.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onImageResult(LinkedHashMap<String, Integer> selectedMedia, boolean origin) {
        for (String uri : selectedMedia.keySet()) {
            RongIM.getInstance().sendMessage(conversationType, targetId, new ImageMessage(Uri.parse(uri)));
        }
    }

    private void sendText() {
        String text = editText.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        if (RongIM.getInstance().sendMessage(conversationType, targetId, TextMessage.obtain(text)) != null) {
            editText.setText("");
        }
    }

    private void refresh() {
        if (adapter == null || getView() == null) {
            return;
        }
        messages.clear();
        messages.addAll(RongIMClient.getInstance().getLocalMessages(conversationType, targetId));
        adapter.notifyDataSetChanged();
    }

    private UserInfo userInfoOf(Message message) {
        UserInfo userInfo = message.getContent() == null ? null : message.getContent().getUserInfo();
        return userInfo != null ? userInfo : RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).getMessageId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_message, parent, false);
            Message message = messages.get(position);
            boolean mine = message.getSenderUserId().equals(RongIMClient.getInstance().getCurrentUserId());
            UserInfo userInfo = userInfoOf(message);
            ((LinearLayout) row).setGravity(mine ? Gravity.END : Gravity.START);

            // The sender's name takes the place of a portrait here, so the portrait click and
            // long-click callbacks fire from taps on the name. IMKit instead shows the sender's
            // portrait image for these taps.
            TextView name = row.findViewById(R.id.rc_item_name);
            name.setText(userInfo != null ? userInfo.getName() : message.getSenderUserId());
            TextView content = row.findViewById(R.id.rc_item_content);
            content.setBackgroundResource(mine ? R.color.rc_msg_bg_self : R.color.rc_msg_bg_other);
            ImageView image = row.findViewById(R.id.rc_item_image);
            if (message.getContent() instanceof ImageMessage) {
                image.setImageURI(((ImageMessage) message.getContent()).getLocalUri());
                image.setVisibility(View.VISIBLE);
                content.setVisibility(View.GONE);
            } else {
                // Text is shown plain, with no link detection, so onMessageLinkClick is never
                // called here. IMKit calls it when a link in a text message is tapped. Content
                // other than text or an image is shown as its class name in brackets, where IMKit
                // draws it with a registered message template.
                content.setText(message.getContent() instanceof TextMessage
                        ? ((TextMessage) message.getContent()).getContent()
                        : "[" + message.getContent().getClass().getSimpleName() + "]");
                content.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
            }

            // 点击监听在点击时读取（页面在 onResume 里才设置它）
            name.setOnClickListener(v -> {
                RongIM.ConversationClickListener listener = RongIM.getInstance().getConversationClickListener();
                if (listener != null) {
                    listener.onUserPortraitClick(v.getContext(), conversationType, userInfo, targetId);
                }
            });
            name.setOnLongClickListener(v -> {
                RongIM.ConversationClickListener listener = RongIM.getInstance().getConversationClickListener();
                return listener != null && listener.onUserPortraitLongClick(v.getContext(), conversationType, userInfo, targetId);
            });
            View body = image.getVisibility() == View.VISIBLE ? image : content;
            body.setOnClickListener(v -> {
                RongIM.ConversationClickListener listener = RongIM.getInstance().getConversationClickListener();
                if (listener != null) {
                    listener.onMessageClick(v.getContext(), v, message);
                }
            });
            body.setOnLongClickListener(v -> {
                RongIM.ConversationClickListener listener = RongIM.getInstance().getConversationClickListener();
                return listener != null && listener.onMessageLongClick(v.getContext(), v, message);
            });
            return row;
        }
    }
}
