package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for RongCloud IM 2.x ImageMessage: an image message body pointing at a local image
 * (sent from the conversation's album / camera plugins).
 */
public class ImageMessage extends MessageContent {
    private Uri localUri;

    public ImageMessage(Uri localUri) {
        this.localUri = localUri;
    }

    public Uri getLocalUri() {
        return localUri;
    }
}
