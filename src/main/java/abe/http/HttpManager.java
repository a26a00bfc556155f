package abe.http;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Synchronous form POST used from worker threads. The server keeps the login as a session
 * cookie, so one cookie store serves this client and {@link HttpClient}.
 */
public class HttpManager {
	private static HttpManager instance;
	/**
	 * There is one static store for both clients: logging in through either one sets the session
	 * for all requests.
	 */
	static final CookieStore COOKIES = new BasicCookieStore();
	private DefaultHttpClient client;

	private HttpManager() {
		HttpParams params = new BasicHttpParams();
		// The connect timeout is 10 s and the read timeout 20 s. Either timeout ends in the catch,
		// and the method returns null.
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// The thread-safe connection manager lets several worker threads use this one client at
		// the same time.
		client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		client.setCookieStore(COOKIES);
	}

	public static synchronized HttpManager getInstance() {
		if (instance == null) {
			instance = new HttpManager();
		}
		return instance;
	}

	/**
	 * Posts params form-encoded in UTF-8 and returns the body, or null when the request fails or
	 * the status is not 200.
	 */
	public String sendPostRequestReturnStr(String fullUrl, List<NameValuePair> params) {
		try {
			HttpPost post = new HttpPost(fullUrl);
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = client.execute(post);
			// The body is read before the status check, which consumes the entity and frees the
			// pooled connection even on a non-200 reply.
			String body = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			if (response.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			return body;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
