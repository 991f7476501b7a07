/*
 * Callback that takes any number of strings, none included, received as an array.
 */
package com.solnelin.internbird.help;

/**
 * 字符串回调
 */
public interface CommonStrInter {
    void setStrCallback(String... s);
}
