/*
 * Callback that reports a single position index to its listener.
 */
package com.solnelin.internbird.help;

/**
 * 位置回调
 */
public interface PosInterface {
    void setPosCallback(int pos);
}
