package com.sydazo.broid.http;

/**
 * Called back on the main thread; V, the type argument of the subclass, is what the answer's JSON
 * is parsed into.
 */
public abstract class HttpCallback<V> {

	/** The step of a request that failed. */
	public enum Part {
		REQUEST, RESPONSE
	}

	protected abstract void onComplete(V result);

	protected abstract void onError(Part part, Throwable tr);
}
