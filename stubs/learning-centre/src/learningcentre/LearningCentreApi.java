/*
 * Part of the learning-centre stand-in (see LearningCentreServer): the learning-centre server's /api
 * methods and /admin pages, computed from the data file learning-centre.json in the data folder, which
 * is read at start and written back on every change. The licence methods always refuse.
 */
package learningcentre;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The learning-centre server's answers over the data file. Every method runs under one lock, so a
 * change and its write-back are seen whole.
 */
class LearningCentreApi {

	static final String DATA_FILE = "learning-centre.json";
	private static final String LICENCE_REFUSAL = "客户端授权不可用：此服务器不发放、不续期授权";

	private final File dataDir;
	private final File dataFile;
	private final JsonObject data;
	private final Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
	/** Web sessions of the /admin pages: cookie value to user id. */
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

	LearningCentreApi(File dataDir) throws IOException {
		this.dataDir = dataDir;
		dataFile = new File(dataDir, DATA_FILE);
		data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
				.getAsJsonObject();
	}

	synchronized JsonObject call(String method, LearningCentreServer.Request r) throws IOException {
		if (method.equals("isClientActive") || method.equals("clientActive") || method.equals("clientUpgrade")) {
			return refuse(LICENCE_REFUSAL);
		}
		if (method.equals("serverList")) {
			JsonArray list = new JsonArray();
			for (JsonObject server : list("servers")) {
				list.add(pick(server, "id", "name"));
			}
			return ok(list);
		}
		if (method.equals("deviceList")) {
			JsonObject server = find("servers", "id", r.get("server_id"));
			if (server == null) {
				return refuse("没有这个互动课堂服务器");
			}
			JsonArray list = new JsonArray();
			for (JsonElement e : array(server, "devices")) {
				JsonObject device = pick(e.getAsJsonObject(), "id", "name");
				device.addProperty("is_active", str(e.getAsJsonObject(), "udid").isEmpty() ? "0" : "1");
				list.add(device);
			}
			return ok(list);
		}
		if (method.equals("deviceActive")) {
			return deviceActive(r.get("server_id"), r.get("device_id"), r.get("udid"));
		}
		if (method.equals("isDeviceActive")) {
			for (JsonObject server : list("servers")) {
				for (JsonElement e : array(server, "devices")) {
					if (!r.get("udid").isEmpty() && str(e.getAsJsonObject(), "udid").equals(r.get("udid"))) {
						JsonObject answer = new JsonObject();
						answer.add("databus", pick(server, "id", "name"));
						answer.add("device", pick(e.getAsJsonObject(), "id", "name"));
						return ok(answer);
					}
				}
			}
			return refuse("此设备尚未激活");
		}
		if (method.equals("userAuth")) {
			// the app percent-encodes the name once more before the form does
			return userAuth(URLDecoder.decode(r.get("user_name"), "UTF-8"), r.get("user_pwd"), r.base);
		}
		if (method.equals("getStudentsByTid")) {
			return students(r.get("t_id"), r.base);
		}
		if (method.equals("getNewMessage")) {
			int count = 0;
			for (JsonObject message : list("messages")) {
				if (str(message, "user_id").equals(r.get("user_id")) && !flag(message, "read")) {
					count++;
				}
			}
			JsonObject answer = new JsonObject();
			answer.addProperty("count", count);
			return ok(answer);
		}
		if (method.equals("getEmaterialsByServerId")) {
			return textbooks(r.get("server_id"), r.base);
		}
		if (method.equals("getDiciplineList")) {
			JsonArray list = new JsonArray();
			for (JsonObject discipline : list("disciplines")) {
				list.add(pick(discipline, "id", "name", "timemodified"));
			}
			return ok(list);
		}
		if (method.equals("getTimeTable")) {
			return timetable(r.get("user_id"), r.get("search_date"));
		}
		if (method.equals("getSingleCourse")) {
			return course(r.get("course_id"), r.base);
		}
		if (method.equals("userAvatarUpdate")) {
			return avatar(r);
		}
		if (method.equals("recordUpload")) {
			return recordUpload(r);
		}
		if (method.equals("recordDelete")) {
			return recordDelete(r.get("user_id"), r.get("records"));
		}
		if (method.equals("recordList")) {
			return records(r.get("user_id"), r.get("book_id"), false, -1, r.base);
		}
		if (method.equals("getShareRecord")) {
			String page = r.get("page");
			return records(r.get("user_id"), r.get("book_id"), true, page.isEmpty() ? -1 : Integer.parseInt(page), r.base);
		}
		return refuse("未知的方法：" + method);
	}

	/** Binds a classroom device to the tablet's udid; the tablet leaves any device it had. */
	private JsonObject deviceActive(String serverId, String deviceId, String udid) throws IOException {
		JsonObject server = find("servers", "id", serverId);
		JsonObject device = null;
		for (JsonElement e : server == null ? new JsonArray() : array(server, "devices")) {
			if (str(e.getAsJsonObject(), "id").equals(deviceId)) {
				device = e.getAsJsonObject();
			}
		}
		if (device == null || udid.isEmpty()) {
			return refuse("没有这个设备");
		}
		String bound = str(device, "udid");
		if (!bound.isEmpty() && !bound.equals(udid)) {
			return refuse("该设备已被其他平板激活");
		}
		for (JsonObject s : list("servers")) {
			for (JsonElement e : array(s, "devices")) {
				if (str(e.getAsJsonObject(), "udid").equals(udid)) {
					e.getAsJsonObject().addProperty("udid", "");
				}
			}
		}
		device.addProperty("udid", udid);
		save();
		JsonObject answer = new JsonObject();
		answer.addProperty("success", 1);
		answer.addProperty("data", str(device, "name"));
		return answer;
	}

	private JsonObject userAuth(String name, String password, String base) {
		JsonObject user = find("users", "name", name);
		if (user == null) {
			return refuse("用户名不存在");
		}
		if (!str(user, "password").equals(password)) {
			return refuse("密码错误");
		}
		JsonObject answer = pick(user, "id", "name", "true_name", "email", "qq", "address", "mobile", "phone");
		answer.addProperty("icon_path", LearningCentreServer.url(base, str(user, "icon")));
		answer.addProperty("sex", "男".equals(str(user, "sex")) ? 1 : 0);
		answer.addProperty("role", user.get("role").getAsInt());
		JsonArray cohorts = new JsonArray();
		for (JsonElement id : array(user, "cohorts")) {
			JsonObject cohort = find("cohorts", "id", id.getAsString());
			if (cohort != null) {
				cohorts.add(pick(cohort, "id", "class_name", "grade", "begin_year"));
			}
		}
		answer.add("cohort", cohorts);
		return ok(answer);
	}

	/** The teacher's cohorts, each with the students (role 1) in it. */
	private JsonObject students(String teacherId, String base) {
		JsonObject teacher = find("users", "id", teacherId);
		if (teacher == null) {
			return refuse("用户不存在");
		}
		JsonArray list = new JsonArray();
		for (JsonElement cohortId : array(teacher, "cohorts")) {
			JsonArray students = new JsonArray();
			for (JsonObject user : list("users")) {
				if (user.get("role").getAsInt() == 1 && array(user, "cohorts").contains(cohortId)) {
					JsonObject student = pick(user, "id", "name", "true_name", "sex", "email", "qq", "mobile", "phone");
					student.addProperty("status", 1);
					student.addProperty("icon_path", LearningCentreServer.url(base, str(user, "icon")));
					students.add(student);
				}
			}
			JsonObject cohort = new JsonObject();
			cohort.add("cohort_id", cohortId);
			cohort.add("students", students);
			list.add(cohort);
		}
		return ok(list);
	}

	/** The school's own textbooks (source 2), each with its package file and cover as URLs. */
	private JsonObject textbooks(String serverId, String base) {
		if (find("servers", "id", serverId) == null) {
			return refuse("没有这个互动课堂服务器");
		}
		JsonArray list = new JsonArray();
		for (JsonObject book : list("textbooks")) {
			JsonObject item = pick(book, "id", "name", "author", "publisher", "version", "discipline_id", "grade");
			item.addProperty("source", 2);
			item.addProperty("main_xml", "");
			item.addProperty("file_path", LearningCentreServer.url(base, str(book, "file")));
			item.addProperty("icon_path", LearningCentreServer.url(base, str(book, "icon")));
			list.add(item);
		}
		return ok(list);
	}

	/**
	 * The weekly timetable rows of the user (a student's cohorts, a teacher's own lessons), dated in
	 * the Monday-to-Sunday week of search_date (epoch seconds, this machine's time zone); a row's id
	 * carries its day, so each week's rows are rows of their own.
	 */
	private JsonObject timetable(String userId, String searchDate) {
		JsonObject user = find("users", "id", userId);
		if (user == null || !searchDate.matches("\\d+")) {
			return refuse("用户不存在或日期无效");
		}
		ZoneId zone = ZoneId.systemDefault();
		LocalDate monday = java.time.Instant.ofEpochSecond(Long.parseLong(searchDate)).atZone(zone).toLocalDate()
				.with(DayOfWeek.MONDAY);
		JsonArray list = new JsonArray();
		for (JsonObject row : list("timetable")) {
			boolean mine = user.get("role").getAsInt() == 0 ? str(row, "teacher_id").equals(userId)
					: array(user, "cohorts").contains(row.get("cohort_id"));
			if (!mine) {
				continue;
			}
			LocalDate day = monday.plusDays(Integer.parseInt(str(row, "week_day")) - 1);
			long time = day.atTime(7 + Integer.parseInt(str(row, "class_node")), 0).atZone(zone).toEpochSecond();
			JsonObject course = find("courses", "id", str(row, "course_id"));
			JsonObject teacher = find("users", "id", str(row, "teacher_id"));
			JsonObject cohort = find("cohorts", "id", str(row, "cohort_id"));
			JsonObject server = find("servers", "id", str(row, "server_id"));
			JsonObject discipline = find("disciplines", "id", str(row, "discipline_id"));
			JsonObject item = pick(row, "week_day", "class_node", "cohort_id");
			item.addProperty("id", str(row, "id") + "_" + day.format(DateTimeFormatter.BASIC_ISO_DATE));
			item.addProperty("course_id", course == null ? "null" : str(course, "id"));
			item.addProperty("course_name", course == null ? "" : str(course, "name"));
			item.addProperty("discipline_name", str(discipline, "name"));
			item.addProperty("data_bus_id", str(row, "server_id"));
			item.addProperty("data_bus_name", str(server, "name"));
			item.addProperty("ematerial_ids", str(row, "textbook_ids"));
			item.addProperty("user_publish_id", str(row, "teacher_id"));
			item.addProperty("user_publish_name", str(teacher, "true_name"));
			item.addProperty("cohort_name", str(cohort, "class_name"));
			item.addProperty("date_time", String.valueOf(time));
			list.add(item);
		}
		return ok(list);
	}

	/** One course with its resources (files under the data folder) and resource groups. */
	private JsonObject course(String courseId, String base) {
		JsonObject course = find("courses", "id", courseId);
		if (course == null) {
			return refuse("没有这个课程");
		}
		JsonObject answer = pick(course, "id", "name", "teaching_goals", "teaching_important_points",
				"teaching_difficult_points");
		JsonArray resources = new JsonArray();
		for (JsonElement e : array(course, "resources")) {
			JsonObject resource = e.getAsJsonObject();
			JsonObject item = pick(resource, "id", "name");
			String file = str(resource, "file");
			String type = java.net.URLConnection.guessContentTypeFromName(file);
			item.addProperty("mime_type", resource.has("mime_type") ? str(resource, "mime_type")
					: type == null ? "application/octet-stream" : type);
			item.addProperty("size", String.valueOf(new File(dataDir, file).length()));
			item.addProperty("file_path", LearningCentreServer.url(base, file));
			resources.add(item);
		}
		answer.add("resources", resources);
		JsonArray groups = new JsonArray();
		for (JsonElement e : array(course, "resource_group")) {
			groups.add(pick(e.getAsJsonObject(), "id", "name", "resourceIDs"));
		}
		answer.add("resource_group", groups);
		return ok(answer);
	}

	/** Stores the uploaded picture as avatars/USER.png and makes it the user's icon. */
	private JsonObject avatar(LearningCentreServer.Request r) throws IOException {
		JsonObject user = find("users", "id", r.get("user_id"));
		if (user == null || r.files.isEmpty()) {
			return refuse("用户不存在或没有图片");
		}
		String path = "avatars/" + plainName(str(user, "id")) + ".png";
		write(path, r.files.get(0).bytes);
		user.addProperty("icon", path);
		save();
		return ok(new JsonObject());
	}

	/**
	 * Stores one education record: fields user_id, book_id, record (the record's JSON as
	 * EducationRecordUtil.educationRecordToJson writes it) and an optional file part (the record's
	 * folder, zipped). A record sent again replaces the stored one and gets the next version.
	 */
	private JsonObject recordUpload(LearningCentreServer.Request r) throws IOException {
		String userId = r.get("user_id");
		JsonObject record;
		try {
			record = JsonParser.parseString(r.get("record")).getAsJsonObject();
		} catch (RuntimeException e) {
			return refuse("记录格式错误");
		}
		String id = str(record, "ID").isEmpty() ? str(record, "id") : str(record, "ID");
		if (find("users", "id", userId) == null || id.isEmpty()) {
			return refuse("用户不存在或记录没有ID");
		}
		int version = 1;
		JsonArray records = array(data, "records");
		for (int i = records.size() - 1; i >= 0; i--) {
			JsonObject old = records.get(i).getAsJsonObject();
			if (str(old, "ID").equals(id) && str(old, "user_id").equals(userId)) {
				version = old.get("version").getAsInt() + 1;
				records.remove(i);
			}
		}
		record.addProperty("ID", id);
		record.addProperty("user_id", userId);
		record.addProperty("book_id", r.get("book_id").isEmpty() ? str(record, "book_id") : r.get("book_id"));
		record.addProperty("version", version);
		String file = "";
		if (!r.files.isEmpty()) {
			file = "records/" + plainName(userId) + "/" + plainName(id) + ".zip";
			write(file, r.files.get(0).bytes);
		}
		record.addProperty("file", file);
		records.add(record);
		data.add("records", records);
		save();
		JsonObject answer = new JsonObject();
		answer.addProperty("id", id);
		answer.addProperty("version", version);
		return ok(answer);
	}

	/** Deletes the user's records listed in records (a JSON array of {id, version}, as the delete log holds). */
	private JsonObject recordDelete(String userId, String ids) throws IOException {
		JsonArray wanted;
		try {
			wanted = JsonParser.parseString(ids).getAsJsonArray();
		} catch (RuntimeException e) {
			return refuse("记录列表格式错误");
		}
		int count = 0;
		JsonArray records = array(data, "records");
		for (JsonElement w : wanted) {
			String id = str(w.getAsJsonObject(), "id");
			for (int i = records.size() - 1; i >= 0; i--) {
				JsonObject old = records.get(i).getAsJsonObject();
				if (str(old, "ID").equals(id) && str(old, "user_id").equals(userId)) {
					records.remove(i);
					if (!str(old, "file").isEmpty()) {
						new File(dataDir, str(old, "file")).delete();
					}
					count++;
				}
			}
		}
		data.add("records", records);
		save();
		JsonObject answer = new JsonObject();
		answer.addProperty("count", count);
		return ok(answer);
	}

	/**
	 * The records of a book: the user's own (shared false), or those that other users shared
	 * (share_state -1), handed back as shared to this user (share_state 1), on the 0-based page or the
	 * whole book (page -1). Each carries version and fileName, the URL of its zipped folder ("" if none).
	 */
	private JsonObject records(String userId, String bookId, boolean shared, int page, String base) {
		JsonArray list = new JsonArray();
		for (JsonObject record : list("records")) {
			boolean own = str(record, "user_id").equals(userId);
			boolean wanted = shared ? !own && record.has("share_state") && record.get("share_state").getAsInt() == -1
					&& (page < 0 || record.has("page_num") && record.get("page_num").getAsInt() == page) : own;
			if (wanted && str(record, "book_id").equals(bookId)) {
				JsonObject item = record.deepCopy();
				item.remove("file");
				item.addProperty("fileName", LearningCentreServer.url(base, str(record, "file")));
				if (shared) {
					item.addProperty("share_state", 1);
				}
				list.add(item);
			}
		}
		return ok(list);
	}

	/**
	 * The cloud platform's update check: an update (state 1) only when the data's "app" names a
	 * version above the asking one and its apk file is there.
	 */
	synchronized JsonObject version(String asking, String base) {
		JsonObject app = data.has("app") ? data.getAsJsonObject("app") : new JsonObject();
		JsonObject update = new JsonObject();
		boolean newer = app.has("version") && asking.matches("\\d+")
				&& app.get("version").getAsInt() > Integer.parseInt(asking)
				&& new File(dataDir, str(app, "apk")).isFile();
		update.addProperty("state", newer ? 1 : 0);
		update.addProperty("downloadUrl", newer ? LearningCentreServer.url(base, str(app, "apk")) : "");
		update.addProperty("updateLog", newer ? str(app, "log") : "");
		JsonObject answer = new JsonObject();
		answer.add("data", update);
		return answer;
	}

	/**
	 * The web pages: auth/login?name&password&rediurl signs in (a cookie) and goes on to rediurl;
	 * information/... lists the user's messages (and marks them read), textassignment/... homework,
	 * quiz/... tests, wrongquestion/... the question bank; ".../dname/D" keeps discipline D, ".../id/C"
	 * course C.
	 */
	synchronized LearningCentreServer.Answer page(String path, LearningCentreServer.Request r) throws IOException {
		if (path.equals("auth/login")) {
			JsonObject user = find("users", "name", r.get("name"));
			if (user == null || !str(user, "password").equals(r.get("password"))) {
				LearningCentreServer.Answer refused = html("登录失败", "<p>用户名或密码错误</p>");
				refused.status = 403;
				return refused;
			}
			String session = UUID.randomUUID().toString();
			sessions.put(session, str(user, "id"));
			LearningCentreServer.Answer answer = html("登录", "<p><a href=\"" + escape(r.get("rediurl")) + "\">继续</a></p>");
			answer.status = 302;
			answer.location = r.get("rediurl").isEmpty() ? "/" : r.get("rediurl");
			answer.cookie = "lc_session=" + session + "; Path=/";
			return answer;
		}
		JsonObject user = find("users", "id", sessions.get(cookie(r)));
		if (user == null) {
			LearningCentreServer.Answer refused = html("未登录", "<p>请先登录</p>");
			refused.status = 403;
			return refused;
		}
		List<String> parts = Arrays.asList(path.split("/"));
		String discipline = parts.indexOf("dname") >= 0 && parts.indexOf("dname") + 1 < parts.size()
				? parts.get(parts.indexOf("dname") + 1) : null;
		String courseId = parts.indexOf("id") >= 0 && parts.indexOf("id") + 1 < parts.size()
				? parts.get(parts.indexOf("id") + 1) : null;
		StringBuilder body = new StringBuilder("<ul>");
		if (parts.get(0).equals("information")) {
			for (JsonObject message : list("messages")) {
				if (str(message, "user_id").equals(str(user, "id"))) {
					body.append("<li><b>").append(escape(str(message, "title"))).append("</b><p>")
							.append(escape(str(message, "content"))).append("</p></li>");
					message.addProperty("read", true);
				}
			}
			save();
			return html("消息", body.append("</ul>").toString());
		}
		String kind = parts.get(0).equals("textassignment") ? "homework" : parts.get(0).equals("quiz") ? "test"
				: parts.get(0).equals("wrongquestion") ? "question" : null;
		if (kind == null) {
			LearningCentreServer.Answer missing = html("没有此页", "<p>没有此页</p>");
			missing.status = 404;
			return missing;
		}
		for (JsonObject item : list("assignments")) {
			String itemDiscipline = str(find("disciplines", "id", str(item, "discipline_id")), "name");
			if (str(item, "kind").equals(kind) && array(user, "cohorts").contains(item.get("cohort_id"))
					&& (discipline == null || discipline.equals(itemDiscipline))
					&& (courseId == null || courseId.equals(str(item, "course_id")))) {
				body.append("<li><b>").append(escape(str(item, "title"))).append("</b> (")
						.append(escape(itemDiscipline)).append(")<p>").append(escape(str(item, "content")))
						.append("</p></li>");
			}
		}
		return html(kind.equals("homework") ? "作业" : kind.equals("test") ? "测验" : "题库", body.append("</ul>").toString());
	}

	private static String cookie(LearningCentreServer.Request r) {
		String header = r.exchange.getRequestHeaders().getFirst("Cookie");
		if (header != null) {
			for (String part : header.split(";")) {
				part = part.trim();
				if (part.startsWith("lc_session=")) {
					return part.substring("lc_session=".length());
				}
			}
		}
		return "";
	}

	private static LearningCentreServer.Answer html(String title, String body) {
		return LearningCentreServer.Answer.text("text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>"
				+ title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A name safe as one file name under the data folder. */
	static String plainName(String name) {
		String plain = name == null ? "" : name.replaceAll("[^A-Za-z0-9._-]", "_");
		return plain.isEmpty() || plain.startsWith(".") ? "_" + plain : plain;
	}

	private void write(String relativePath, byte[] bytes) throws IOException {
		File f = new File(dataDir, relativePath);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), bytes);
	}

	/** Writes the data back: a new file, then renamed over the old one, so that a reader always finds one. */
	private void save() throws IOException {
		File tmp = new File(dataDir, DATA_FILE + ".tmp");
		Files.write(tmp.toPath(), gson.toJson(data).getBytes(StandardCharsets.UTF_8));
		Files.move(tmp.toPath(), dataFile.toPath(), StandardCopyOption.ATOMIC_MOVE);
	}

	private static JsonObject ok(JsonElement answerData) {
		JsonObject answer = new JsonObject();
		answer.addProperty("success", 1);
		answer.add("data", answerData);
		return answer;
	}

	private static JsonObject refuse(String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("success", 0);
		answer.addProperty("message", message);
		return answer;
	}

	private List<JsonObject> list(String name) {
		List<JsonObject> list = new java.util.ArrayList<JsonObject>();
		for (JsonElement e : array(data, name)) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	private JsonObject find(String name, String key, String value) {
		for (JsonObject item : list(name)) {
			if (value != null && str(item, key).equals(value)) {
				return item;
			}
		}
		return null;
	}

	private static JsonArray array(JsonObject object, String key) {
		return object.has(key) && object.get(key).isJsonArray() ? object.getAsJsonArray(key) : new JsonArray();
	}

	/** The field as text ("" when absent or null); numbers and booleans as written. */
	private static String str(JsonObject object, String key) {
		if (object == null || !object.has(key) || object.get(key).isJsonNull()) {
			return "";
		}
		JsonElement e = object.get(key);
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static boolean flag(JsonObject object, String key) {
		return object.has(key) && object.get(key).getAsBoolean();
	}

	/** A new object with the given fields of the source, as they are (absent ones as ""). */
	private static JsonObject pick(JsonObject source, String... keys) {
		JsonObject object = new JsonObject();
		for (String key : keys) {
			object.add(key, source.has(key) ? source.get(key) : new com.google.gson.JsonPrimitive(""));
		}
		return object;
	}
}
