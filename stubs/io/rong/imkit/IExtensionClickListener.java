package io.rong.imkit;

import java.util.LinkedHashMap;

/**
 * Stand-in for RongCloud IMKit 2.x IExtensionClickListener, implemented by ConversationFragment:
 * images picked by a plugin come back here and are sent to the conversation.
 */
public interface IExtensionClickListener {
    /**
     * @param selectedMedia image uri ("file://...") to media type, in the order picked
     * @param origin        send the original image (the stand-in always sends the picked file)
     */
    void onImageResult(LinkedHashMap<String, Integer> selectedMedia, boolean origin);
}
