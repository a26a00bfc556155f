/*
 * A lazily created singleton wraps one AsyncHttpClient whose cookie store is HttpManager.COOKIES,
 * so a login made through either class carries over to the other. get turns both outcomes into an
 * HttpMessage via UploadCallback.text. post forces multipart and hands the response straight to
 * the given UploadCallback.
 */
package abe.http;

import org.apache.http.Header;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Asynchronous GET and multipart upload on android-async-http, sharing the session cookie with
 * {@link HttpManager}.
 */
public class HttpClient {
	private static HttpClient instance;
	private AsyncHttpClient client;

	private HttpClient() {
		client = new AsyncHttpClient();
		client.setCookieStore(HttpManager.COOKIES);
	}

	public static synchronized HttpClient getClient() {
		if (instance == null) {
			instance = new HttpClient();
		}
		return instance;
	}

	public void get(Context context, String url, RequestParams params, final AsyncCallBack callBack) {
		client.get(context, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				callBack.onFinish(new HttpMessage(true, UploadCallback.text(body, null)));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				// On failure, the content is the body text when there is one, else the error
				// message, else an empty string.
				callBack.onFinish(new HttpMessage(false, UploadCallback.text(body, error)));
			}
		});
	}

	public void post(Context context, String url, RequestParams params, UploadCallback callback) {
		params.setForceMultipartEntityContentType(true);
		client.post(context, url, params, callback);
	}
}
