/*
 * Two MsgProcesser clients, one per role, hand every received frame to a listener that queues it,
 * one queue per client, where the tests poll for it with timeouts. startServerAndClients binds a
 * MessageServer on a free loopback port before connecting the clients, while connectClients alone
 * leaves them pointed at a port with nothing behind it. Delivery only starts once a client's
 * registration reaches the server, so first sends are repeated in a loop. Messages are built as
 * the clients write them: "type=", a two-character code, JSON from the non-default JsonBinder and,
 * for frames with an image, a length field and the image bytes. tearDown destroys both clients and
 * closes the server only if one was created.
 */
package com.galvovex.dps.core.broadcast.zmq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galvovex.cebx.internal.utils.JsonBinder;
import com.galvovex.dps.core.broadcast.msg.Message;
import com.galvovex.dps.core.broadcast.msg.Msg;
import com.galvovex.dps.core.broadcast.msg.ZmqMsg;
import com.galvovex.stubs.MessageServer;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.zeromq.ZMQ;
import org.zeromq.ZMQException;

/**
 * Teacher and student message clients (MsgProcesser over the native client) talking through the
 * stand-in message server on loopback, with messages in the app's wire format.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MsgProcesserTest {
	/**
	 * Passed as the last argument of connect: a seven-character prefix, differing between the
	 * roles only in its last digit, then a JSON array naming classroom c1 and the users, which
	 * matches the "c1" every send below uses.
	 */
	private static final String TEACHER_REQUEST = "0000000[\"c1\",\"t1\",\"s1\"]";
	private static final String STUDENT_REQUEST = "0000001[\"c1\",\"s1\"]";

	private MessageServer server;
	private int port;
	private MsgProcesser teacher = new MsgProcesser();
	private MsgProcesser student = new MsgProcesser();
	/**
	 * JUnit builds a new instance for each test, so these queues and clients always start empty.
	 */
	private BlockingQueue<byte[]> toTeacher = new LinkedBlockingQueue<byte[]>();
	private BlockingQueue<byte[]> toStudent = new LinkedBlockingQueue<byte[]>();

	@After
	public void tearDown() throws Exception {
		teacher.destroy();
		student.destroy();
		// Tests that only call connectClients never create a server.
		if (server != null) {
			server.close();
		}
	}

	@Test
	public void teacherCommandAndBroadcastFrameReachStudent() throws Exception {
		startServerAndClients();
		// lock on page 0: role, type and page are all 0 on the wire
		Msg msg = new Msg();
		msg.setRole(Msg.ROLE.TEACHER);
		msg.setClassroomID("c1");
		Message message = new Message();
		message.setType(Message.TPYE_SYNC);
		message.setSyncState(true);
		message.setPageNum(0);
		msg.setMessage(message);
		// A plain command has no length field, unlike the frames built by withImage.
		byte[] command = ("type=01" + JsonBinder.buildNonDefaultBinder().toJson(msg)).getBytes("utf-8");

		byte[] got = null;
		// At most 50 tries of 200 ms, about 10 seconds, before got is still null and the array
		// assert fails.
		for (int i = 0; i < 50 && got == null; i++) {
			teacher.sendCommand("c1", command); // repeated until the student's subscription has arrived
			got = toStudent.poll(200, TimeUnit.MILLISECONDS);
		}
		assertArrayEquals(command, got);
		Msg received = new ZmqMsg(got).getMsg();
		// Because absent fields decode as -1, reading 0 back shows these zero values were written
		// into the JSON.
		assertEquals(0, received.getRole());
		assertEquals(0, received.getMessage().getType());
		assertEquals(0, received.getMessage().getPageNum());

		byte[] frame = withImage("04", msg, new byte[] { 0, -1, 'J', 0, 1 });
		// Copies of the repeated command may still be queued; clear drops those already there and
		// nextOtherThan skips any that arrive later.
		toStudent.clear();
		// Sent once, with no retry loop, since the first exchange has already shown the student
		// receives.
		teacher.sendPicture("c1", frame);
		assertArrayEquals(frame, nextOtherThan(toStudent, command));
	}

	@Test
	public void studentScreenReachesTeacher() throws Exception {
		startServerAndClients();
		Msg msg = new Msg();
		msg.setRole(Msg.ROLE.STUDENT);
		msg.setClassroomID("c1");
		Message message = new Message();
		message.setType(Message.TYPE_COMMIT_STUDENT_SCREEN);
		message.setScreenType(4);
		message.setUserID("s1");
		msg.setMessage(message);
		// 70000 bytes, more than 16 bits can count, with (byte) i cycling 0..127 then -128..-1 so
		// a lost or shifted byte changes the array.
		byte[] image = new byte[70000];
		for (int i = 0; i < image.length; i++) {
			image[i] = (byte) i;
		}
		byte[] screen = withImage("02", msg, image);

		byte[] got = null;
		for (int i = 0; i < 50 && got == null; i++) {
			student.sendCommand("c1", screen);
			got = toTeacher.poll(200, TimeUnit.MILLISECONDS);
		}
		assertArrayEquals(screen, got);
		ZmqMsg zmqMsg = new ZmqMsg(got);
		assertEquals(1, zmqMsg.getMsg().getRole());
		assertEquals("s1", zmqMsg.getMsg().getMessage().getUserID());
		// getImageBuffer must return exactly the bytes withImage appended after the JSON.
		assertArrayEquals(image, zmqMsg.getImageBuffer());
	}

	@Test
	public void clientWithoutServerReportsNoDelivery() throws Exception {
		port = freePort();
		connectClients();
		// With no server on the port, sendCommand returns false, is_server_work stays false and
		// nothing reaches the student.
		assertFalse(teacher.sendCommand("c1", "type=01{\"role\":0,\"classroomID\":\"c1\"}".getBytes("utf-8")));
		assertFalse(teacher.is_server_work());
		assertNull(toStudent.poll(300, TimeUnit.MILLISECONDS));
	}

	/** A student's client reports its connection to the message server, as a teacher's does. */
	@Test
	public void studentClientReportsTheServerAtWork() throws Exception {
		startServerAndClients();
		Context app = RuntimeEnvironment.getApplication();
		// The server address goes into the "data" preferences as host:port before the client is
		// created; commit writes it synchronously.
		app.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
				.putString("message_server_send_ip_address", "127.0.0.1:" + port).commit();
		ZMQStudentClient client = new ZMQStudentClient(app);
		client.start();
		// Waits up to 50 × 100 ms for the flag to turn true.
		for (int i = 0; i < 50 && !client.is_server_work(); i++) {
			Thread.sleep(100);
		}
		assertTrue(client.is_server_work());
		client.destory();
	}

	/** Request sends each part's payload as a frame of one message, which "0" closes. */
	@Test
	public void requestSendsThePartsItIsGiven() throws Exception {
		port = freePort();
		connectClients();
		ZMQ.Context context = ZMQ.context(1);
		ZMQ.Socket reply = context.socket(ZMQ.REP);
		// A second free port, so the REP socket does not collide with the one the clients were
		// given.
		String address = "tcp://127.0.0.1:" + freePort();
		reply.bind(address);
		// With a 5 s timeout, recvStr returns null instead of blocking if a frame never comes.
		reply.setReceiveTimeOut(5000);
		Request request = new Request(address);
		Thread.sleep(200); // it connects on a thread of its own
		request.sendMoreMessage("a".getBytes("utf-8"), true);
		request.sendMoreMessage("b".getBytes("utf-8"), false);
		assertEquals("a", reply.recvStr());
		assertEquals("b", reply.recvStr());
		assertEquals("0", reply.recvStr());
		request.destroy();
		reply.close();
		context.term();
	}

	private void startServerAndClients() throws Exception {
		// At most 10 attempts, because i == 9 rethrows; freePort only checks the port itself, and
		// it is released before the server binds it.
		for (int i = 0; server == null; i++) {
			port = freePort();
			try {
				server = new MessageServer("127.0.0.1", port);
			} catch (ZMQException e) {
				if (i == 9) {
					throw e; // port + 1 taken every time
				}
			}
		}
		server.start();
		connectClients();
	}

	private void connectClients() {
		// Listeners are set before connect, so frames delivered as soon as a client connects
		// already have a queue.
		teacher.setOnZMQReceiveListener(collector(toTeacher));
		student.setOnZMQReceiveListener(collector(toStudent));
		teacher.connect("Teacher", "127.0.0.1", port, TEACHER_REQUEST);
		student.connect("Student", "127.0.0.1", port, STUDENT_REQUEST);
	}

	private static IZMQReceiveListener collector(final BlockingQueue<byte[]> queue) {
		return new IZMQReceiveListener() {
			@Override
			public void receiveMessage(int type, byte[] data) {
				queue.add(data);
			}
		};
	}

	private static int freePort() throws Exception {
		// Port 0 lets the OS pick a free port; closing the socket releases it, so it is only
		// likely to stay free.
		ServerSocket socket = new ServerSocket(0);
		int free = socket.getLocalPort();
		socket.close();
		return free;
	}

	/** "type=" TT, the JSON's length in five digits, the JSON, the image: as the clients write it. */
	private static byte[] withImage(String type, Msg msg, byte[] image) throws Exception {
		byte[] json = JsonBinder.buildNonDefaultBinder().toJson(msg).getBytes("utf-8");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// For a 123-byte JSON and code "04" the header is "type=0400123".
		out.write(("type=" + type + String.format("%05d", json.length)).getBytes("utf-8"));
		out.write(json);
		out.write(image);
		return out.toByteArray();
	}

	/** The next message that is not a late copy of an earlier repeated one. */
	private static byte[] nextOtherThan(BlockingQueue<byte[]> queue, byte[] earlier) throws Exception {
		while (true) {
			// Each wait lasts up to 5 seconds; assertNotNull fails the test if nothing new
			// arrives.
			byte[] next = queue.poll(5, TimeUnit.SECONDS);
			assertNotNull(next);
			if (!java.util.Arrays.equals(next, earlier)) {
				return next;
			}
		}
	}
}
