// Stand-in for Agora RTM 1.x: a text message. Made by RtmClient.createMessage; each receiver gets
// its own copy carrying the same text.
package io.agora.rtm;

public class RtmMessage {
    private String text;

    RtmMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
