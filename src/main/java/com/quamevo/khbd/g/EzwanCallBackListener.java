/*
 * Single-method callback that hands back one result of type T.
 */
package com.quamevo.khbd.g;

public interface EzwanCallBackListener<T> {
    void onCallback(T value);
}
