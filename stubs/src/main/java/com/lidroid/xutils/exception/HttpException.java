// Stand-in for xUtils 2's HttpException (not served by Maven Central): the failure handed to RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	/**
	 * Only this constructor; xUtils also offers message and code ones.
	 */
	public HttpException(Throwable cause) {
		super(cause);
	}
}
