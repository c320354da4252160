package com.mc.httputils;

/**
 * Receives the body of an HTTP response; result is null when the request failed (or, for a
 * cached GET, when nothing usable was cached).
 */
public interface HttpRequestCallback<T> {

	/**
	 * Implementations must handle null, which stands for a failed or missing result.
	 */
	void onResult(T result);

}
