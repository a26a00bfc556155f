package abe.http;

/**
 * Called once on the caller's thread when a {@link HttpClient#get} request ends.
 */
public interface AsyncCallBack {
	/**
	 * result is never null. On failure its content is the error body, or else the error message,
	 * or else "".
	 */
	void onFinish(HttpMessage result);
}
