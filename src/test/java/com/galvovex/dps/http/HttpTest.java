/*
 * Runs HttpUtils and HttpRequestAPI against an HttpServer bound to a free loopback port, created
 * before each test and stopped after it. One handler at "/" serves every path and builds its
 * answer from the request: the login path echoes the decoded loginname and the query string back
 * in a user record, and the list paths wrap the raw form body in a one-item list, so tests can see
 * exactly what was sent. The busyCalls counter is written by the handler thread and read by a test
 * once its call has returned.
 */
package com.galvovex.dps.http;

import static org.junit.Assert.assertEquals;

import com.galvovex.dps.db.entity.Discipline;
import com.galvovex.dps.db.entity.User;
import com.galvovex.dps.http.bean.BaseClass;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Server probes and form posts against a loopback server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpTest {
	private HttpServer server;
	private String base;
	private int busyCalls;

	@Before
	public void setUp() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// "/" answers 200, "/other" 404, and "/userCenter/SingleVersion" and "/api" echo their form;
		// "/busy" answers 404 twice, then as "/api"
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				String form = IOUtils.toString(exchange.getRequestBody(), "UTF-8");
				String answer = "";
				int status = 200;
				if (path.equals("/userCenter/SingleVersion")) {
					// The regex keeps the value after loginname= up to the next &, so a name
					// holding a space or & only comes back whole if it was URL-encoded; decoding
					// then restores the original text.
					String name = URLDecoder.decode(form.replaceAll(".*loginname=([^&]*).*", "$1"), "UTF-8");
					// The query string is placed in loginname, so a test can check the URL's query
					// reached the server alongside the form body.
					answer = "{\"status\":\"1\",\"email\":\"\",\"truename\":\"" + name
							+ "\",\"userid\":\"9\",\"loginname\":\"" + exchange.getRequestURI().getQuery()
							+ "\",\"secretKey\":\"k\",\"personRole\":\"0\",\"usertype\":\"4\"}";
				} else if (path.equals("/api") || path.equals("/busy") && ++busyCalls > 2) {
					// The form is wrapped in brackets inside timemodified, so an empty body shows
					// as "[]".
					answer = "{\"success\":1,\"data\":[{\"id\":\"3\",\"name\":\"math\",\"timemodified\":\"[" + form
							+ "]\"}]}";
				} else if (!path.equals("/")) {
					status = 404;
				}
				byte[] bytes = answer.getBytes("UTF-8");
				// HttpServer reads a length of 0 as chunked and -1 as no body, so empty answers
				// send -1.
				exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void settingProbeTellsAServerA404AndNoServerApart() throws IOException {
		assertEquals(200, HttpUtils.checkSettingNetwork(base));
		assertEquals(404, HttpUtils.checkSettingNetwork(base + "/other"));
		// Binding port 0 and closing the socket yields a port with, most likely, no listener, so
		// the probe meets a refused connection and returns -1.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		assertEquals(-1, HttpUtils.checkSettingNetwork("http://127.0.0.1:" + port));
	}

	@Test
	public void cloudLoginPostsItsFormInUtf8() {
		Map<String, String> params = new HashMap<String, String>();
		// A space, an ampersand and non-ASCII characters come back unchanged only if the form is
		// UTF-8 encoded and the & is escaped.
		params.put("loginname", "李雷 & co");
		params.put("pwd", "p");
		BaseClass<User> answer = new HttpRequestAPI().getUserMessage(base + "/userCenter/SingleVersion?itname=login",
				params);
		assertEquals(1, answer.getReturnType());
		assertEquals("李雷 & co", answer.getE().getTrueName());
		// getName holds the loginname field, which the handler filled with the query string, and
		// the answer's usertype "4" is read back as type 1.
		assertEquals("itname=login", answer.getE().getName());
		assertEquals(1, answer.getE().getType());
	}

	@Test
	public void disciplineListIsPostedWithoutParams() {
		ArrayList<Discipline> list = new HttpRequestAPI().getDisciplineListMessage(base + "/api?method=getDiciplineList",
				null);
		assertEquals(1, list.size());
		assertEquals("math", list.get(0).getName());
		assertEquals("[]", list.get(0).getDescription());
	}

	@Test
	public void answerToTheLastRetryIsKept() {
		// The third call is the first to get a list, so three calls show the API retried after
		// each 404 and kept the last answer.
		ArrayList<Discipline> list = new HttpRequestAPI().getDisciplineListMessage(base + "/busy", null);
		assertEquals(3, busyCalls);
		assertEquals(1, list.size());
	}
}
