package stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

/**
 * One call to an endpoint: its parameters (query string, urlencoded or multipart form; file
 * parts go to {@link #files}), the caller's session and the server's state.
 */
public class Request {
	public final Map<String, String> params = new LinkedHashMap<>();
	public final Map<String, byte[]> files = new LinkedHashMap<>();
	public final State state;
	public final Session session;

	Request(HttpExchange ex, byte[] body, State state, Session session) throws UnsupportedEncodingException {
		this.state = state;
		this.session = session;
		parseUrlEncoded(ex.getRequestURI().getRawQuery());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
			if (m.find()) {
				parseMultipart(body, m.group(1));
			}
		} else {
			parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1));
		}
	}

	public String param(String name) {
		return params.get(name);
	}

	/**
	 * The user the call acts for: the userId parameter when the app sends one, else the session's
	 * user. A session whose login was taken over by another session is refused with mesgCode 403.
	 */
	public User user() {
		if (session.kicked) {
			throw new StubServer.Fail(StubServer.fail("账号已在其他设备登录",
					StubServer.mesg("403", "您的账号已在其他设备登录，请重新登录")));
		}
		String id = param("userId");
		User user = id != null && id.matches("\\d+") ? state.userById(Integer.parseInt(id))
				: state.userById(session.userId);
		if (user == null) {
			throw new StubServer.Fail(StubServer.fail("请先登录", StubServer.mesg("401", "登录已失效，请重新登录")));
		}
		return user;
	}

	private void parseUrlEncoded(String text) throws UnsupportedEncodingException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
	}

	private void parseMultipart(byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length + 2;
			int next = indexOf(body, delimiter, start);
			int headersEnd = indexOf(body, blank, start);
			if (next < 0 || headersEnd < 0 || headersEnd > next) {
				break;
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headersEnd + blank.length, next - 2);
			String name = attribute(headers, "name");
			if (name != null) {
				if (attribute(headers, "filename") != null) {
					files.put(name, content);
				} else {
					params.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			at = next;
		}
	}

	private static String attribute(String headers, String key) {
		Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
