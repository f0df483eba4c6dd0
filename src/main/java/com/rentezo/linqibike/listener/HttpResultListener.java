/*
 * Callback reporting whether a request succeeded, together with its result text.
 */
package com.rentezo.linqibike.listener;

public interface HttpResultListener {

	void httpResult(boolean isSuccess, String result);

}
