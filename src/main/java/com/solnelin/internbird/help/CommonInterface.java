/*
 * Single callback with no arguments, for listeners that only need to know an action happened.
 */
package com.solnelin.internbird.help;

/**
 * 确认回调
 */
public interface CommonInterface {
    void setFirst();
}
