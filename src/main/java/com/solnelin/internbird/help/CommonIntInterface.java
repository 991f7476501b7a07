/*
 * Callback that takes any number of ints, none included, for listeners reporting a variable set of
 * values.
 */
package com.solnelin.internbird.help;

/**
 * 整数回调
 */
public interface CommonIntInterface {
    void setCommonCallback(int... arg);
}
