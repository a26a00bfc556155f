package abe.http;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Response handler of an upload. The id given at creation comes back in every callback; the end
 * of the request, success or not, is reported through onUploadOver.
 */
public abstract class UploadCallback extends AsyncHttpResponseHandler {
	private long id;

	public UploadCallback(long id) {
		this.id = id;
	}

	public abstract void onUploadOver(long id, HttpMessage resp);

	public void onProgress(long id, String total) {
	}

	@Override
	public void onProgress(long bytesWritten, long totalSize) {
		// bytesWritten is dropped. Only totalSize reaches the id-based overload, as a decimal
		// string.
		onProgress(id, String.valueOf(totalSize));
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] body) {
		onUploadOver(id, new HttpMessage(true, text(body, null)));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
		onUploadOver(id, new HttpMessage(false, text(body, error)));
	}

	/**
	 * A non-null body wins over error. The result is never null: body as UTF-8, else the error
	 * message, else "". UTF-8 is always supported, so the catch is not expected to run.
	 */
	static String text(byte[] body, Throwable error) {
		if (body != null) {
			try {
				return new String(body, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return "";
			}
		}
		return error != null && error.getMessage() != null ? error.getMessage() : "";
	}
}
