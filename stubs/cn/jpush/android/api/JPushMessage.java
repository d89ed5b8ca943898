// Stand-in for JPush: the result of an alias / tag operation. The app sets no alias through the SDK
// (the alias is bound on the app's own server), so onAliasOperatorResult is never called; the type
// exists for the receiver's signature.
package cn.jpush.android.api;

public class JPushMessage {
}
