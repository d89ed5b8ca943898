// Stand-in for Agora RTC 3.x media I/O: a custom video source and its life cycle
// (onInitialize, onStart, onStop, onDispose).
package io.agora.rtc.mediaio;

public interface IVideoSource {
    boolean onInitialize(IVideoFrameConsumer consumer);

    boolean onStart();

    void onStop();

    void onDispose();

    int getBufferType();
}
