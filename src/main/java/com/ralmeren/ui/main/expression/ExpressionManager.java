/*
 * Forwards each received Expression straight to the one listener set by init; with no listener it
 * is dropped, and nothing is stored.
 */
package com.ralmeren.ui.main.expression;

public class ExpressionManager {
    private ExpressionListener listener;

    public interface ExpressionListener {
        void receive(Expression expression);
    }

    private static ExpressionManager instance = new ExpressionManager();

    public static ExpressionManager getInstance() {
        return instance;
    }

    public void addExpression(Expression newExpression) {
        if (listener != null) {
            listener.receive(newExpression);
        }
    }

    public void init(ExpressionListener listener) {
        this.listener = listener;
    }

    public void exit() {

    }

}
