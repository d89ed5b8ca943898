/*
 * Channel payload sending expressionId from senderUid to toUid.
 */
package com.ralmeren.ui.main.expression;

/*
表情接口


 */

public class Expression {
    public int dataType = 3;
    public int senderUid;
    public int toUid;
    public int expressionId;
}
