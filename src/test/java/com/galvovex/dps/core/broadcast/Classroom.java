package com.galvovex.dps.core.broadcast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.LicensedClient;
import com.galvovex.dps.core.broadcast.udp.UDPClient;
import com.galvovex.dps.core.broadcast.udp.UDPStudentClient;
import com.galvovex.dps.core.broadcast.zmq.ZMQStudentClient;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.db.business.StudentSQLiteDatabase;
import com.galvovex.dps.db.entity.Student;
import com.galvovex.dps.view.controlpanel.monitor.Monitorctivity;
import com.galvovex.stubs.MessageServer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.zeromq.ZMQException;

/**
 * Test state: a class on this machine, in this one process: the message server stand-in on
 * loopback, the teacher's tablet (teacher t1 and its BroadcastService) and a student's tablet
 * (student s1 and the message client its BroadcastService makes; a second student, s2, is not
 * online). The tablets share the app's one client slot, its preferences and its user type, so
 * {@link #asTeacher()} and {@link #asStudent()} switch the signed-in user before a tablet's screen
 * is built ({@link #open}) or acts. Robolectric only records startService and stopService:
 * {@link #deliver()} hands each recorded command to the tablet whose role sends it, and a stop to
 * the signed-in user's tablet; the student's client hands its local commands to the student's
 * screens.
 */
public class Classroom {
	public static final String TEACHER = "t1";
	public static final String STUDENT = "s1";

	public final Application app = RuntimeEnvironment.getApplication();
	private MessageServer server;
	private int messagePort;
	private String learningCentre;
	private ServiceController<BroadcastService> teacherService;
	private Client student;
	private final List<Activity> studentScreens = new ArrayList<Activity>();

	/** Starts the server and the teacher's service, then joins the student's client to the class. */
	public Classroom() throws Exception {
		for (int i = 0; server == null; i++) {
			messagePort = freePort();
			try {
				server = new MessageServer("127.0.0.1", messagePort);
			} catch (ZMQException e) {
				if (i == 9) {
					throw e; // port + 1 taken every time
				}
			}
		}
		server.start();
		// the learning centre is not running; the message server is
		learningCentre = "127.0.0.1:" + freePort();
		LicensedClient.logIn(app, learningCentre, STUDENT, 1);
		LicensedClient.logIn(app, learningCentre, TEACHER, 0);
		app.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
				.putString("message_server_send_ip_address", "127.0.0.1:" + messagePort).commit();
		StudentSQLiteDatabase students = new StudentSQLiteDatabase(app);
		students.insertStudent(student(STUDENT, "李同学", false));
		students.insertStudent(student("s2", "张同学", true));
		// no monitor showing, no book being read (statics that screens left open by earlier tests set)
		Monitorctivity.inMonitorState = false;
		ReaderActivity.IS_READING_BOOK = false;
		teacherService = Robolectric.buildService(BroadcastService.class).create();
		teacher(BroadcastCommand.NONE, new Intent());
		asStudent();
		student = new ZMQStudentClient(studentService);
		student.start();
		asTeacher();
		joined();
	}

	private static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	private static Student student(String id, String name, boolean boy) {
		Student s = new Student();
		s.setStudentId(id);
		s.setStudentName(id);
		s.setStudentTrueName(name);
		s.setBoy(boy);
		s.setGradeId(LicensedClient.CLASS_ID);
		return s;
	}

	public int messagePort() {
		return messagePort;
	}

	/** The learning centre's address ({@code host:port}, nothing listening). */
	public String learningCentre() {
		return learningCentre;
	}

	public void asTeacher() {
		signIn(TEACHER, 0, "王老师");
	}

	public void asStudent() {
		signIn(STUDENT, 1, "李同学");
	}

	private void signIn(String id, int role, String name) {
		app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("user_id", id).putInt("user_type", role)
				.putString("user_name", id).putString("user_true_name", name).commit();
		DPSApplication.mUserType = role == 0 ? "teacher" : "student";
	}

	/** A screen of the signed-in user's tablet, in front. */
	public <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
		LicensedClient.inFront(app, screen);
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		if ("student".equals(DPSApplication.mUserType)) {
			studentScreens.add(controller.get());
		}
		return controller;
	}

	/**
	 * The student's service, as its client's context: its local commands reach the command
	 * receivers of the student's screens only, each with its screen as onReceive's context, as
	 * Android hands it (Robolectric hands the sender's).
	 */
	private final Context studentService = new ContextWrapper(app) {
		@Override
		public void sendBroadcast(final Intent intent) {
			if (!AbsLocalReceiver.ACTION_LOCAL_RECEIVER_ACTION.equals(intent.getAction())) {
				super.sendBroadcast(intent);
				return;
			}
			for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
				final BroadcastReceiver receiver = registered.broadcastReceiver;
				final Context screen = receiver instanceof AbsLocalReceiver ? (Context) ReflectionHelpers.getField(receiver, "mContext") : null;
				if (studentScreens.contains(screen) && registered.intentFilter.hasAction(intent.getAction())) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							receiver.onReceive(screen, intent);
						}
					});
				}
			}
		}
	};

	/**
	 * Waits until the student's client hears the teacher: the teacher cancels projection (nothing
	 * the student shows) until the student has taken it.
	 */
	private void joined() throws Exception {
		for (int i = 0; i < 100; i++) {
			Client.setStudentNeedForScreen(true);
			teacher(BroadcastCommand.TEACHER_CANCEL_FOR_SCREEN, new Intent());
			for (int wait = 0; wait < 20 && Client.studentNeedForScreen(); wait++) {
				Thread.sleep(5);
			}
			if (!Client.studentNeedForScreen()) {
				idle();
				return;
			}
		}
		throw new AssertionError("the student's client never joined the class");
	}

	/**
	 * The student's tablet in UDP mode (pref communication_mode 0), as its service makes it: on
	 * Wi-Fi at 127.0.0.1, so the class's broadcast address is 127.0.0.255.
	 */
	public void studentUsesUdp() throws Exception {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(DPSApplication.getWifiManager()).setConnectionInfo(wifi);
		student.destory();
		student = new UDPStudentClient(studentService);
		student.start();
	}

	/** A command started on the teacher's tablet. */
	public void teacher(BroadcastCommand command, Intent intent) {
		intent.setClass(app, BroadcastService.class);
		intent.putExtra(BroadcastService.COMMAND, command.ordinal());
		teacherService.get().onStartCommand(intent, 0, 1);
	}

	/** Hands each recorded start of BroadcastService to the tablet whose role sends the command. */
	public void deliver() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (!BroadcastService.class.getName().equals(intent.getComponent().getClassName())) {
				continue;
			}
			BroadcastCommand command = BroadcastCommand.values()[intent.getIntExtra(BroadcastService.COMMAND, 0)];
			if (command.name().startsWith("STUDENT_")) {
				student.doCommand(command, intent);
			} else {
				teacherService.get().onStartCommand(intent, 0, 1);
			}
		}
		// a stop of BroadcastService takes down the signed-in user's tablet's client
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			if ("teacher".equals(DPSApplication.mUserType)) {
				teacherService.destroy();
			} else {
				student.destory();
			}
		}
	}

	/** Runs the main looper and delivers commands until {@code done} holds (10 s at most). */
	public void await(Callable<Boolean> done) throws Exception {
		long until = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (done.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < until);
			Thread.sleep(10);
		}
	}

	public void idle() {
		deliver();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	/** The windows that {@code screen} has added over itself, bottom first. */
	public static List<View> overlays(Activity screen) {
		List<View> views = new ArrayList<View>();
		ShadowWindowManagerImpl windows = Shadow.extract(screen.getSystemService(Context.WINDOW_SERVICE));
		for (View view : windows.getViews()) {
			if (view.getParent() != null && view != screen.getWindow().getDecorView()
					&& ((WindowManager.LayoutParams) view.getLayoutParams()).token == screen.getWindow().getAttributes().token) {
				views.add(view);
			}
		}
		return views;
	}

	/** The icon window showing {@code drawable} over {@code screen}, or null. */
	public static ImageView icon(Activity screen, int drawable) {
		for (View view : overlays(screen)) {
			if (view instanceof ImageView) {
				Drawable d = ((ImageView) view).getDrawable();
				if (d != null && shadowOf(d).getCreatedFromResId() == drawable) {
					return (ImageView) view;
				}
			}
		}
		return null;
	}

	/** The black window over {@code screen}, or null. */
	public static View blackScreen(Activity screen) {
		for (View view : overlays(screen)) {
			if (view.getBackground() instanceof ColorDrawable && ((ColorDrawable) view.getBackground()).getColor() == 0xFF000000) {
				return view;
			}
		}
		return null;
	}

	/**
	 * Runs {@code action} within a time limit: a UDP client's end that still waits for a datagram
	 * after 10 s is ended by datagrams on both UDP ports, and fails.
	 */
	public void inTime(Callable<?> action) throws Exception {
		final boolean[] late = new boolean[1];
		Thread guard = new Thread() {
			@Override
			public void run() {
				try (DatagramSocket socket = new DatagramSocket()) {
					Thread.sleep(10000);
					late[0] = true;
					while (true) {
						for (int port : new int[] { UDPClient.TEACHER_SEND_TO_STUDENT, UDPClient.STUDENT_SEND_TO_TEACHER }) {
							socket.send(new DatagramPacket(new byte[1], 1, InetAddress.getByName("127.0.0.1"), port));
						}
						Thread.sleep(20);
					}
				} catch (Exception e) {
					// interrupted: the action has returned
				}
			}
		};
		guard.start();
		try {
			action.call();
		} finally {
			guard.interrupt();
			guard.join();
		}
		assertFalse("waited for a datagram", late[0]);
	}

	public void close() throws Exception {
		try {
			inTime(new Callable<Void>() {
				public Void call() {
					teacherService.destroy();
					student.destory();
					return null;
				}
			});
		} finally {
			server.close();
		}
	}
}
