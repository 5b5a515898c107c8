/*
 * Stand-in for the servers that the app talks to and that can't be had here, all on one port:
 * - the school's learning-centre server (pref "serverIP"): the /api methods, the /admin web pages and the
 *   files of the data folder, computed from the data file learning-centre.json that it reads at start and
 *   writes back on change (LearningCentreApi);
 * - the client licence checks on that server (isClientActive, clientActive, clientUpgrade): always refused;
 * - the cloud platform (pref "cloud_platform_ip_address"), a sign-in and licence service: every call is
 *   refused, except the update check /ossFront/service/version/getVersion, answered from the data file;
 * - cloud storage (pref "cloud_storage_ip_address"): /cloudstore/ITUserBehavior and ITTestScore store the
 *   uploaded file and answer YES.
 * Start: LearningCentreServer PORT DATA_FOLDER (see the README, "stubs/").
 */
package learningcentre;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.util.Streams;

import com.google.gson.JsonObject;

/**
 * The HTTP side: routes each request, reads form and multipart bodies, serves files with Range and
 * answers the cloud platform and cloud storage. The learning-centre methods and pages are in
 * LearningCentreApi.
 */
public class LearningCentreServer implements HttpHandler {

	private final HttpServer server;
	private final LearningCentreApi api;
	private final File dataDir;

	/** One request: its query and form fields, and the files of a multipart body. */
	static class Request {
		final HttpExchange exchange;
		final Map<String, String> fields = new LinkedHashMap<String, String>();
		final List<Upload> files = new ArrayList<Upload>();
		/** "http://host:port", as the client reached this server; file URLs are built on it. */
		final String base;

		Request(HttpExchange exchange) {
			this.exchange = exchange;
			String host = exchange.getRequestHeaders().getFirst("Host");
			if (host == null) {
				host = exchange.getLocalAddress().getHostString() + ":" + exchange.getLocalAddress().getPort();
			}
			base = "http://" + host;
		}

		String get(String name) {
			String value = fields.get(name);
			return value == null ? "" : value;
		}
	}

	/** One uploaded file of a multipart body. */
	static class Upload {
		String name;
		byte[] bytes;
	}

	/** An answer: status, content type and body. */
	static class Answer {
		int status = 200;
		String type;
		byte[] body;
		String location;
		String cookie;

		static Answer json(JsonObject object) {
			return text("application/json; charset=utf-8", object.toString());
		}

		static Answer text(String type, String text) {
			Answer answer = new Answer();
			answer.type = type;
			answer.body = text.getBytes(StandardCharsets.UTF_8);
			return answer;
		}
	}

	private LearningCentreServer(InetSocketAddress address, File dataDir) throws IOException {
		this.dataDir = dataDir;
		api = new LearningCentreApi(dataDir);
		server = HttpServer.create(address, 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newFixedThreadPool(8));
		server.start();
	}

	/** Starts a server on the address (port 0 picks a free one) over the given data folder. */
	public static LearningCentreServer start(InetSocketAddress address, File dataDir) throws IOException {
		return new LearningCentreServer(address, dataDir);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2 || !args[0].matches("\\d{1,4}")) {
			System.err.println("usage: LearningCentreServer PORT(1-9999) DATA_FOLDER");
			System.exit(2);
		}
		File dir = new File(args[1]);
		LearningCentreServer s = start(new InetSocketAddress(Integer.parseInt(args[0])), dir);
		System.out.println("learning centre, cloud platform and cloud storage stand-in on port " + s.getPort()
				+ ", data " + dir.getAbsolutePath());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Answer answer;
		try {
			Request request = read(exchange);
			answer = route(request);
		} catch (Exception e) {
			e.printStackTrace();
			answer = Answer.text("text/plain; charset=utf-8", "server error: " + e);
			answer.status = 500;
		}
		send(exchange, answer);
	}

	private Answer route(Request request) throws IOException {
		String path = request.exchange.getRequestURI().getPath();
		if (path.equals("/api") || path.equals("/api/")) {
			return Answer.json(api.call(request.get("method"), request));
		}
		if (path.startsWith("/admin/")) {
			return api.page(path.substring("/admin/".length()), request);
		}
		if (path.equals("/ossFront/service/version/getVersion")) {
			return Answer.json(api.version(request.get("version"), request.base));
		}
		if (path.startsWith("/userCenter/") || path.startsWith("/ossFront/")) {
			// the cloud platform signs in, hands out book certificates and binds licences: never here
			JsonObject refusal = new JsonObject();
			refusal.addProperty("status", "0");
			refusal.addProperty("errorcode", "云平台服务不可用：此服务器不提供登录与授权");
			refusal.addProperty("msg", "云平台服务不可用：此服务器不提供登录与授权");
			return Answer.json(refusal);
		}
		if (path.equals("/cloudstore/ITUserBehavior") || path.equals("/cloudstore/ITTestScore")) {
			return Answer.text("text/plain; charset=utf-8", store(path.substring("/cloudstore/".length()), request));
		}
		return file(path, request);
	}

	/** Cloud storage: keeps each uploaded file under cloudstore/NAME/; "YES" once stored. */
	private String store(String name, Request request) throws IOException {
		if (request.files.isEmpty()) {
			return "no";
		}
		File dir = new File(dataDir, "cloudstore" + File.separator + name);
		dir.mkdirs();
		String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date());
		for (Upload upload : request.files) {
			Files.write(new File(dir, stamp + "-" + LearningCentreApi.plainName(upload.name)).toPath(), upload.bytes);
		}
		return "YES";
	}

	/** GET or HEAD of a file under the data folder (not the data file itself), honouring one Range. */
	private Answer file(String path, Request request) throws IOException {
		String method = request.exchange.getRequestMethod();
		if (path.equals("/")) {
			return Answer.text("text/html; charset=utf-8", "<html><body>学习中心</body></html>");
		}
		File root = dataDir.getCanonicalFile();
		File f = new File(root, path).getCanonicalFile();
		if (!(method.equals("GET") || method.equals("HEAD")) || !f.getPath().startsWith(root.getPath() + File.separator)
				|| !f.isFile() || f.getName().equals(LearningCentreApi.DATA_FILE)) {
			Answer missing = Answer.text("text/plain; charset=utf-8", "not found");
			missing.status = 404;
			return missing;
		}
		long length = f.length();
		long from = 0;
		long to = length - 1;
		Answer answer = new Answer();
		String range = request.exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d*-\\d*") && !range.equals("bytes=-")) {
			String[] ends = range.substring("bytes=".length()).split("-", -1);
			if (ends[0].isEmpty()) {
				from = Math.max(0, length - Long.parseLong(ends[1]));
			} else {
				from = Long.parseLong(ends[0]);
				if (!ends[1].isEmpty()) {
					to = Math.min(to, Long.parseLong(ends[1]));
				}
			}
			if (from >= length || from > to) {
				answer.status = 416;
				answer.body = new byte[0];
				request.exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
				return answer;
			}
			answer.status = 206;
			request.exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
		}
		request.exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		String type = URLConnection.guessContentTypeFromName(f.getName());
		answer.type = type == null ? "application/octet-stream" : type;
		answer.body = read(f, from, (int) (to - from + 1));
		return answer;
	}

	private static byte[] read(File f, long from, int count) throws IOException {
		byte[] bytes = new byte[count];
		java.io.RandomAccessFile in = new java.io.RandomAccessFile(f, "r");
		try {
			in.seek(from);
			in.readFully(bytes);
		} finally {
			in.close();
		}
		return bytes;
	}

	/** Query fields, then form fields (charset from the Content-Type, UTF-8 if none) or multipart parts. */
	private static Request read(final HttpExchange exchange) throws Exception {
		Request request = new Request(exchange);
		parseForm(exchange.getRequestURI().getRawQuery(), "UTF-8", request.fields);
		final String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/")) {
			FileItemIterator items = new FileUpload().getItemIterator(new RequestContext() {
				public String getCharacterEncoding() {
					return "UTF-8";
				}

				public String getContentType() {
					return type;
				}

				public int getContentLength() {
					return -1;
				}

				public InputStream getInputStream() {
					return exchange.getRequestBody();
				}
			});
			while (items.hasNext()) {
				FileItemStream item = items.next();
				InputStream in = item.openStream();
				if (item.isFormField()) {
					request.fields.put(item.getFieldName(), Streams.asString(in, charset(item.getContentType(), "UTF-8")));
				} else {
					Upload upload = new Upload();
					upload.name = item.getName();
					upload.bytes = readAll(in);
					request.files.add(upload);
				}
			}
		} else {
			byte[] body = readAll(exchange.getRequestBody());
			String charset = charset(type, "UTF-8");
			parseForm(new String(body, "ISO-8859-1"), charset, request.fields);
		}
		return request;
	}

	private static String charset(String contentType, String fallback) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring("charset=".length()).replace("\"", "");
				}
			}
		}
		return fallback;
	}

	private static void parseForm(String text, String charset, Map<String, String> into)
			throws UnsupportedEncodingException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(name, charset), URLDecoder.decode(value, charset));
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, Answer answer) throws IOException {
		if (answer.type != null) {
			exchange.getResponseHeaders().set("Content-Type", answer.type);
		}
		if (answer.location != null) {
			exchange.getResponseHeaders().set("Location", ascii(answer.location));
		}
		if (answer.cookie != null) {
			exchange.getResponseHeaders().add("Set-Cookie", answer.cookie);
		}
		boolean head = exchange.getRequestMethod().equals("HEAD");
		if (head) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(answer.body.length));
		}
		exchange.sendResponseHeaders(answer.status, head || answer.body.length == 0 ? -1 : answer.body.length);
		OutputStream out = exchange.getResponseBody();
		if (!head) {
			out.write(answer.body);
		}
		out.close();
	}

	/** The URL with each byte of its UTF-8 form above ASCII percent-encoded (a header is sent as ISO-8859-1). */
	static String ascii(String url) {
		StringBuilder ascii = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			ascii.append(b < 0 ? String.format("%%%02X", b & 0xff) : String.valueOf((char) b));
		}
		return ascii.toString();
	}

	/** A path under the data folder as a URL on this server, each segment encoded. */
	static String url(String base, String relativePath) {
		if (relativePath == null || relativePath.isEmpty()) {
			return "";
		}
		StringBuilder url = new StringBuilder(base);
		try {
			for (String segment : relativePath.split("/")) {
				url.append('/').append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return url.toString();
	}
}
