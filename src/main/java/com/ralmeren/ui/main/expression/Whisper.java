package com.ralmeren.ui.main.expression;

/*
message


Whisper 悄悄话接口

 */

public class Whisper {
    /**
     * dataType 4 sets this apart from Expression (3) and Cheers (5) payloads.
     */
    public int dataType = 4;
    public String whisperId;
    /**
     * 1.申请
     * 2.开始
     * 3.结束
     */
    public int currentEvent;
    public int senderUid;
    public int toUid;

}
