/*
 * Callback with a required position and optional extra ints; SearchPopAdapter passes the position
 * alone.
 */
package com.solnelin.internbird.help;

/**
 * 位置回调，可附带多个整数
 */
public interface IntVarargs {
    void setInt(int pos, int... args);
}
