/*
 * Callback receiving a change notice as a type string and a message.
 */
package com.rentezo.linqibike.listener;

public interface ObserverListener {
    void onChanged(String type, String msg);
}
