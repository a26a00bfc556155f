package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Messages, feedback and the version check. Read from msg/MsgListAct, MsgCenterDataSource,
 * index/v2/UserSuggessAct, UserSuggessRecord, UserSuggessDetail, abe/vrice/GlobalApp's version
 * parser and com.github.lanvetix.anyversion.AnyVersion.
 */
public class MsgApi {

	/** A message to one user (seed "messages"): list shows title, synopsis, sendTime; detail the contact text. */
	static class Message {
		int id;
		int userId;
		String title;
		String synopsis;
		String contact;
		String sendTime;
	}

	/** A feedback the user sent, with the back office's replies. */
	static class Feedback {
		int feedBackId;
		int userId;
		String mesg;
		String img1 = "";
		String img2 = "";
		String createdTime;
		List<Reply> replies = new ArrayList<>();
	}

	static class Reply {
		String mesg;
		String createdTime;
	}

	/** A published release of the app (seed "versions"); the last one is the newest. */
	static class Release {
		String version;
		String remark;
		String downloadurl;
	}

	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put("message!list.action", MsgApi::messageList);
		routes.put("message!detail.action", MsgApi::messageDetail);
		routes.put("feedback!saveFeedBack.action", MsgApi::saveFeedBack);
		routes.put("feedback!queryFeedBackList.action", MsgApi::queryFeedBackList);
		routes.put("feedback!queryFeedBackSessionList.action", MsgApi::queryFeedBackSessionList);
		routes.put("version!verifyVersion.action", MsgApi::verifyVersion);
	}

	/** The logged-in user's messages, newest first. */
	static Map<String, Object> messageList(Request r) {
		User u = r.user();
		List<Map<String, Object>> data = new ArrayList<>();
		for (Message m : r.state.messages) {
			if (m.userId == u.id) {
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("id", m.id);
				row.put("title", m.title);
				row.put("synopsis", m.synopsis);
				row.put("sendTime", m.sendTime);
				data.add(0, row);
			}
		}
		return ok(data);
	}

	static Map<String, Object> messageDetail(Request r) {
		User u = r.user();
		for (Message m : r.state.messages) {
			if (String.valueOf(m.id).equals(r.param("messageId")) && m.userId == u.id) {
				Map<String, Object> data = new LinkedHashMap<>();
				data.put("id", m.id);
				data.put("title", m.title);
				data.put("contact", m.contact);
				return ok(data);
			}
		}
		return fail("消息不存在", null);
	}

	/** Multipart: userId, feedBackInput.mesg, and the photos feedBackInput.img1 / img2. */
	static Map<String, Object> saveFeedBack(Request r) {
		User u = r.user();
		String mesg = r.param("feedBackInput.mesg");
		if (mesg == null || mesg.trim().isEmpty()) {
			return fail("请输入反馈内容", null);
		}
		Feedback f = new Feedback();
		f.feedBackId = r.state.feedbacks.size() + 1;
		f.userId = u.id;
		f.mesg = mesg;
		f.createdTime = now();
		if (r.files.containsKey("feedBackInput.img1")) {
			f.img1 = "https://www.feedback-server.example/upload/feedback" + f.feedBackId + "_1.jpg";
		}
		if (r.files.containsKey("feedBackInput.img2")) {
			f.img2 = "https://www.feedback-server.example/upload/feedback" + f.feedBackId + "_2.jpg";
		}
		r.state.feedbacks.add(f);
		return ok("反馈成功，感谢您的宝贵意见");
	}

	/**
	 * The user's feedback, newest first: title is the text sent, answer the latest reply. data is ""
	 * when there is none (the app's empty state).
	 */
	static Map<String, Object> queryFeedBackList(Request r) {
		User u = r.user();
		List<Map<String, Object>> data = new ArrayList<>();
		for (Feedback f : r.state.feedbacks) {
			if (f.userId == u.id) {
				Reply last = f.replies.isEmpty() ? null : f.replies.get(f.replies.size() - 1);
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("feedBackId", f.feedBackId);
				row.put("title", f.mesg);
				row.put("answer", last == null ? "" : last.mesg);
				row.put("createdTime", f.createdTime);
				row.put("processTime", last == null ? "" : last.createdTime);
				row.put("status", last == null ? 0 : 1);
				data.add(0, row);
			}
		}
		return ok(data.isEmpty() ? "" : data);
	}

	/** One feedback's conversation: the question (type 0, with its photos), then the replies (type 1). */
	static Map<String, Object> queryFeedBackSessionList(Request r) {
		User u = r.user();
		for (Feedback f : r.state.feedbacks) {
			if (String.valueOf(f.feedBackId).equals(r.param("feedBackId")) && f.userId == u.id) {
				List<Map<String, Object>> data = new ArrayList<>();
				data.add(entry(0, f.mesg, f.createdTime, f.img1, f.img2));
				for (Reply reply : f.replies) {
					data.add(entry(1, reply.mesg, reply.createdTime, "", ""));
				}
				return ok(data);
			}
		}
		return fail("反馈不存在", null);
	}

	/**
	 * The newest release; upgrade 0 (offer it) when it is newer than the installed app's
	 * versionName, read from the app's manifest, else 1.
	 */
	static Map<String, Object> verifyVersion(Request r) {
		Release latest = r.state.versions.get(r.state.versions.size() - 1);
		Map<String, Object> versionBo = new LinkedHashMap<>();
		versionBo.put("version", latest.version);
		versionBo.put("remark", latest.remark);
		versionBo.put("downloadurl", latest.downloadurl);
		versionBo.put("upgrade", compare(latest.version, installedVersion()) > 0 ? 0 : 1);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("versionBo", versionBo);
		return ok(data);
	}

	/** Admin hooks (see StubServer.admin): a back office's reply, a new release. */
	static String admin(String name, Request r, State state) {
		if (name.equals("replyFeedback")) {
			for (Feedback f : state.feedbacks) {
				if (f.replies.isEmpty()) {
					Reply reply = new Reply();
					reply.mesg = r.param("text");
					reply.createdTime = now();
					f.replies.add(reply);
					return String.valueOf(f.feedBackId);
				}
			}
		} else if (name.equals("publishVersion")) {
			Release release = new Release();
			release.version = r.param("version");
			release.remark = "新版本 " + release.version;
			release.downloadurl = "https://www.carshare.example/download/carshare-" + release.version + ".apk";
			state.versions.add(release);
			return "ok";
		}
		return "";
	}

	/** Test hook: the back office answers the oldest feedback without a reply. */
	public static void replyFeedback(String text) {
		StubServer.callAdmin("replyFeedback?text=" + text);
	}

	/** Test hook: publishes a new release of the app. */
	public static void publishVersion(String version) {
		StubServer.callAdmin("publishVersion?version=" + version);
	}

	private static Map<String, Object> entry(int type, String mesg, String time, String img1, String img2) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("type", type);
		row.put("mesg", mesg);
		row.put("createdTime", time);
		row.put("img1", img1);
		row.put("img2", img2);
		return row;
	}

	private static String installedVersion() {
		File manifest = new File(StubServer.dir(), "../../src/main/AndroidManifest.xml");
		try {
			Matcher m = Pattern.compile("android:versionName=\"([^\"]+)\"")
					.matcher(new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8));
			m.find();
			return m.group(1);
		} catch (IOException e) {
			throw new IllegalStateException("can't read " + manifest, e);
		}
	}

	/** Compares dotted version numbers part by part. */
	private static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
