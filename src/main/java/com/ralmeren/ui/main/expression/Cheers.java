/*
 * Channel payload for a cheers round: sender uid and each player's state.
 */
package com.ralmeren.ui.main.expression;

import java.util.List;

/*
cheers送酒接口



 */

public class Cheers {
    public int dataType = 5;
    public int senderUid;
    public List<CheersPlayer> players;
}
