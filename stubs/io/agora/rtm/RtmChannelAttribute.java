// Stand-in for Agora RTM 1.x: a channel attribute. The stand-in keeps no channel attributes, so
// onAttributesUpdated is never called; the type exists for the listener's signature.
package io.agora.rtm;

public class RtmChannelAttribute {
}
