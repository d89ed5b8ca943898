// Stand-in for Agora RTM 1.x: options of sendMessageToPeer. The stand-in keeps no offline or
// history store, so it has no options: a peer that is not logged in does not get the message.
package io.agora.rtm;

public class SendMessageOptions {
}
