// Stand-in for JPush: a command result. The stand-in runs no commands, so onCommandResult is
// never called; the type exists for the receiver's signature.
package cn.jpush.android.api;

public class CmdMessage {
}
