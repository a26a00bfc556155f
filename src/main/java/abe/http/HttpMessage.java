package abe.http;

/**
 * Result of an asynchronous request: whether it succeeded and the body (or the error text).
 */
public class HttpMessage {
	private boolean success;
	private String content;

	public HttpMessage(boolean success, String content) {
		this.success = success;
		this.content = content;
	}

	/**
	 * This is false both for network errors and for error statuses; getContent then holds the
	 * error text.
	 */
	public boolean getSuccess() {
		return success;
	}

	public String getContent() {
		return content;
	}
}
