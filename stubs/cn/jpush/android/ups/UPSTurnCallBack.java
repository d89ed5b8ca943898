// Stand-in for JPush UPS: the callback type of turnOnPush / turnOffPush. The app always passes null,
// so no result is modelled.
package cn.jpush.android.ups;

public interface UPSTurnCallBack {
}
