package com.galvovex.dps.core.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.activity.ReceiveBroadcastScreenActivity;
import com.galvovex.dps.core.broadcast.udp.UDPTeacherClient;
import com.galvovex.dps.base.home.HomeActivity;
import com.galvovex.dps.core.broadcast.zmq.MsgProcesser;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.core.readerpage.view.ReaderPageView;
import com.galvovex.dps.db.business.ScreenSQLiteDatabase;
import com.galvovex.dps.db.entity.Screen;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.view.controlpanel.Panel;
import com.galvovex.dps.view.controlpanel.monitor.forscreen.ForScreenActivity;
import com.galvovex.dps.view.controlpanel.monitor.score.Corrdinates;
import com.galvovex.dps.view.dialog.AskQuestionDialog;
import com.galvovex.dps.view.plugins.PluginBook;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The teacher's commands reaching a student's tablet through the message server, and back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ClassroomTest {
	private Classroom classroom;
	private Activity student;

	@Before
	public void open() throws Exception {
		classroom = new Classroom();
		classroom.asStudent();
		student = classroom.open(HomeActivity.class, null).get();
		classroom.asTeacher();
	}

	@After
	public void close() throws Exception {
		classroom.close();
	}

	/**
	 * The teacher locks the class while teaching a book on its third page: the student's tablet
	 * opens its copy of that book at that page and shows the lock; Home's unlock frees it, and
	 * turns the teacher's panel's lock cell off (not its black-screen cell).
	 */
	@Test
	public void lockOpensTheTeachersPageAndHomeUnlocks() throws Exception {
		classroom.asStudent();
		String book = importSampleBook();
		classroom.asTeacher();
		ActivityController<HomeActivity> home = classroom.open(HomeActivity.class, null);
		Panel panel = new Panel(home.get());
		panel.tap();
		classroom.app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("bookID", book)
				.putString("book_name", "sample").commit();
		ReaderPageView.PAGE_NUM_INDEX = 2;
		new BroadcastOrders().sendBroadcastByPic(classroom.app, R.drawable.generalbtn_lock_a, true);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return Classroom.icon(student, R.drawable.lock_screen_state) != null;
			}
		});
		Intent reader = shadowOf(classroom.app).getNextStartedActivity();
		assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(book, reader.getStringExtra("bookID"));
		assertEquals(2, reader.getIntExtra("pagerIndex", -1));
		assertTrue(Client.isStudentLocked());

		// back on the teacher's Home, its panel shows the class locked; Home's black screen lights its cell
		home.pause().resume();
		assertNotNull(panel.cell(R.drawable.generalbtn_lock_a_un));
		home.get().findViewById(R.id.img_home_black_screen).performClick();
		assertNotNull(panel.cell(R.drawable.generalbtn_black_a_un));

		home.get().findViewById(R.id.img_home_un_lock).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return Classroom.icon(student, R.drawable.lock_screen_state) == null;
			}
		});
		assertFalse(Client.isStudentLocked());
		// Home's unlock turns the panel's lock cell off and leaves the black-screen cell on
		assertNotNull(panel.cell(R.drawable.generalbtn_lock_a));
		assertNotNull(panel.cell(R.drawable.generalbtn_black_a_un));
	}

	/** Home's black-screen button blacks out the student's screen; the other button lifts it. */
	@Test
	public void blackScreenFromHome() throws Exception {
		Activity teacher = classroom.open(HomeActivity.class, null).get();
		teacher.findViewById(R.id.img_home_black_screen).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return Classroom.blackScreen(student) != null;
			}
		});
		teacher.findViewById(R.id.img_home_un_black_screen).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return Classroom.blackScreen(student) == null;
			}
		});
	}

	/**
	 * Home's mute (img_home_un_mute sends it) silences the student's tablet under a mute icon;
	 * img_home_mute lifts it.
	 */
	@Test
	public void muteFromHome() throws Exception {
		Activity teacher = classroom.open(HomeActivity.class, null).get();
		AudioManager audio = (AudioManager) student.getSystemService(Context.AUDIO_SERVICE);
		teacher.findViewById(R.id.img_home_un_mute).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return Classroom.icon(student, R.drawable.mute_state) != null;
			}
		});
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		teacher.findViewById(R.id.img_home_mute).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return Classroom.icon(student, R.drawable.mute_state) == null;
			}
		});
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	/**
	 * The teacher keeps the class in step: a muted student who turned the sound back on is muted
	 * again when its state reaches the teacher (here its login report).
	 */
	@Test
	public void studentOutOfStepIsMutedAgain() throws Exception {
		final AudioManager audio = (AudioManager) student.getSystemService(Context.AUDIO_SERVICE);
		classroom.teacher(BroadcastCommand.TEACHER_MUTE, new Intent());
		await(new Callable<Boolean>() {
			public Boolean call() {
				return audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
			}
		});
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		student.startService(new Intent(student, BroadcastService.class)
				.putExtra(BroadcastService.COMMAND, BroadcastCommand.STUDENT_COMMIT_USER_STATE.ordinal())
				.putExtra("state_logined", true));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
			}
		});
	}

	/**
	 * A message the learning centre pushes to the class through the message server: the student
	 * sees it as a toast, and the message badge counts it.
	 */
	@Test
	public void learningCentreMessageReachesTheStudent() throws Exception {
		// the badge's count from the learning centre (not running: none) has come back
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0;
			}
		});
		MsgProcesser learningCentre = new MsgProcesser();
		learningCentre.connect("LC", "127.0.0.1", classroom.messagePort(), "0000000[\"lc\",\"lc\"]");
		try {
			String push = "{\"head\":\"" + classroom.learningCentre() + "c1\",\"id\":7,\"contentData\":"
					+ "{\"type\":\"1\",\"message\":{\"content\":\"明天交作业\",\"sendname\":\"王老师\",\"url\":\"\"}}}";
			learningCentre.sendCommand("c1", push.getBytes("utf-8"));
			await(new Callable<Boolean>() {
				public Boolean call() {
					return "明天交作业".equals(ShadowToast.getTextOfLatestToast());
				}
			});
			assertEquals("1", ((TextView) student.findViewById(R.id.notify_message_tip_count)).getText().toString());
		} finally {
			learningCentre.destroy();
		}
	}

	/**
	 * The student asks from the reader's 提问 (its top menu): the question shows on the teacher's
	 * screen with the student's name.
	 */
	@Test
	public void studentsQuestionReachesTheTeacher() throws Exception {
		classroom.asStudent();
		String book = importSampleBook();
		DPSApplication.excutionService.loadJournalData(new File(Constant.DOWNLOADSPATH, book));
		ReaderActivity reader = classroom.open(ReaderActivity.class,
				new Intent(classroom.app, ReaderActivity.class).putExtra("bookID", book)).get();
		reader.mPageMenu.show();
		reader.mPageMenu.getPageTopMenu().findViewById(R.id.question).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		PluginBook.find(ask.getWindow().getDecorView(), EditText.class).setText("老师，第三题怎么做？");
		((ViewGroup) ask.findViewById(100)).getChildAt(0).performClick(); // 发送
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "李同学：老师，第三题怎么做？".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * Projection: Home's projection button opens the teacher's list of sent screens and puts the
	 * send icon on the student's screen; a tap on it sends the student's screen, which the teacher
	 * sees with the student's name; leaving the list takes the icon away.
	 */
	@Test
	public void projectionSendsTheStudentsScreenToTheTeacher() throws Exception {
		ActivityController<HomeActivity> home = classroom.open(HomeActivity.class, null);
		home.get().findViewById(R.id.img_home_forscreen).performClick();
		Intent started = shadowOf(classroom.app).getNextStartedActivity();
		assertEquals(ForScreenActivity.class.getName(), started.getComponent().getClassName());
		home.pause();
		final ActivityController<ForScreenActivity> list = classroom.open(ForScreenActivity.class, started);
		tapForScreenIcon();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "1/1".equals(text(list.get(), R.id.txt_screen_tag));
			}
		});
		assertEquals("李同学", text(list.get(), R.id.txt_forscreen_student_name));

		list.get().findViewById(R.id.img_forscreen_exit).performClick();
		assertTrue(list.get().isFinishing());
		list.pause().stop().destroy();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return Classroom.icon(student, R.drawable.student_for_screen) == null;
			}
		});
	}

	/**
	 * Projection onto a list that went to the background and came back (the teacher's screen off
	 * and on): a screen the student sends is kept and shown once.
	 */
	@Test
	public void projectionListBackInFrontKeepsOneCopyOfAScreen() throws Exception {
		final ActivityController<ForScreenActivity> list = classroom.open(ForScreenActivity.class, null);
		list.pause().resume();
		classroom.teacher(BroadcastCommand.TEACHER_FOR_SCREEN, new Intent());
		tapForScreenIcon();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text(list.get(), R.id.txt_screen_tag).contains("/");
			}
		});
		assertEquals("1/1", text(list.get(), R.id.txt_screen_tag));
		assertEquals(1, new ScreenSQLiteDatabase(classroom.app).queryScreens().size());
	}

	/**
	 * Scoring: the teacher's score button sends the shown screen (张同学's) to the class; the
	 * student's score panel shows it, and the score given there reaches the teacher's chart, with
	 * the scorer's name and id.
	 */
	@Test
	public void scoreReachesTheTeacherWithTheScorer() throws Exception {
		Screen screen = new Screen();
		screen.setID("shot1");
		screen.setUserID("s2");
		screen.setUserName("张同学");
		screen.setTimeCreated(System.currentTimeMillis());
		new ScreenSQLiteDatabase(classroom.app).insert(screen);
		File png = new File("/mnt/sdcard/FounderClass/data/screen/shot1.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		ActivityController<ForScreenActivity> list = classroom.open(ForScreenActivity.class, null);
		list.get().findViewById(R.id.img_forscreen_student_score).performClick();
		final Corrdinates chart = (Corrdinates) ShadowDialog.getLatestDialog().findViewById(R.id.corrdinates);
		classroom.asStudent(); // the score panel is the student's
		await(new Callable<Boolean>() {
			public Boolean call() {
				return scorePanel() != null;
			}
		});
		View panel = scorePanel();
		assertEquals("李同学同学请给张同学同学打分", text(panel, R.id.txt_score_student_name));
		assertEquals(320, ((BitmapDrawable) ((ImageView) panel.findViewById(R.id.photo_view)).getDrawable()).getBitmap().getWidth());
		((SeekBar) panel.findViewById(R.id.seekbar_score)).setProgress(8);
		panel.findViewById(R.id.btn_score_commit).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return chart.getSumScore() == 8;
			}
		});
		Intent score = null;
		for (Intent sent : shadowOf(classroom.app).getBroadcastIntents()) {
			if ("com.galvovex.receive.student.score.action".equals(sent.getAction())) {
				score = sent;
			}
		}
		assertEquals("shot1", score.getStringExtra("screenID"));
		assertEquals("李同学", score.getStringExtra("userName"));
		assertEquals(Classroom.STUDENT, score.getStringExtra("userID"));
	}

	/**
	 * The student's score panel stays over a screen that goes to the background and comes back;
	 * the score given there then closes it.
	 */
	@Test
	public void scorePanelClosesAfterItsScreenComesBack() throws Exception {
		File png = new File("/mnt/sdcard/FounderClass/data/screen/shot1.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		classroom.asStudent();
		ActivityController<HomeActivity> home = classroom.open(HomeActivity.class, null);
		student = home.get();
		classroom.asTeacher();
		classroom.teacher(BroadcastCommand.TEACHER_REQUEST_SCORE,
				new Intent().putExtra("screenID", "shot1").putExtra("studentName", "张同学"));
		classroom.asStudent();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return scorePanel() != null;
			}
		});
		home.pause().resume();
		scorePanel().findViewById(R.id.btn_score_commit).performClick();
		assertNull(scorePanel());
		classroom.teacher(BroadcastCommand.TEACHER_CANCEL_SCORE, new Intent()); // the teacher's scoring ends
	}

	/**
	 * Screen broadcast: Home's broadcast button sends the teacher's screen every 2.5 s; the
	 * student's tablet shows it full screen, frame after frame, until the teacher stops.
	 */
	@Test
	public void screenBroadcastShowsTheTeachersScreen() throws Exception {
		Activity teacher = classroom.open(HomeActivity.class, null).get();
		teacher.findViewById(R.id.img_home_screen_broadcast).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadowOf(classroom.app).peekNextStartedActivity();
				return next != null && ReceiveBroadcastScreenActivity.class.getName().equals(next.getComponent().getClassName());
			}
		});
		classroom.asStudent();
		final ActivityController<ReceiveBroadcastScreenActivity> shown = classroom.open(ReceiveBroadcastScreenActivity.class,
				shadowOf(classroom.app).getNextStartedActivity());
		final ImageView image = (ImageView) shown.get().findViewById(R.id.img_receive_broadcast_screen);
		final Drawable first = image.getDrawable();
		assertEquals(teacher.getWindow().getDecorView().getWidth(), ((BitmapDrawable) first).getBitmap().getWidth());
		await(new Callable<Boolean>() {
			public Boolean call() {
				return image.getDrawable() != first;
			}
		});

		classroom.asTeacher();
		teacher.findViewById(R.id.img_home_cancel_screen_broadcast).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shown.get().isFinishing();
			}
		});
	}

	/**
	 * The teacher's settings switch the class to UDP: the teacher's service takes a UDP client at
	 * once, and Home's black screen reaches a student listening on UDP.
	 */
	@Test
	public void settingsSwitchTheClassToUdp() throws Exception {
		classroom.studentUsesUdp();
		Activity teacher = classroom.open(HomeActivity.class, null).get();
		Panel panel = new Panel(teacher);
		panel.tap();
		panel.cell(R.drawable.generalbtn_set_a).performClick();
		Dialog settings = ShadowDialog.getLatestDialog();
		((RadioButton) settings.findViewById(R.id.rabtn_udp)).setChecked(true);
		settings.findViewById(R.id.img_setting_complete).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return BroadcastFactory.getClientInstance() instanceof UDPTeacherClient;
			}
		});
		assertEquals(0, classroom.app.getSharedPreferences("data", Context.MODE_PRIVATE).getInt("communication_mode", 1));

		teacher.findViewById(R.id.img_home_black_screen).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return Classroom.blackScreen(student) != null;
			}
		});
	}

	/**
	 * In UDP mode the teacher logs out from Home with no datagram coming: the logout takes the
	 * teacher's client down at once, and a question the student asks afterwards shows nothing.
	 */
	@Test
	public void teachersLogoutInUdpModeReturnsAtOnce() throws Exception {
		classroom.studentUsesUdp();
		classroom.app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putInt("communication_mode", 0).commit();
		classroom.teacher(BroadcastCommand.TEACHER_SWITCH_COMMUNICATION_MODE, new Intent());
		assertTrue(BroadcastFactory.getClientInstance() instanceof UDPTeacherClient);
		Activity teacher = classroom.open(HomeActivity.class, null).get();
		teacher.findViewById(R.id.img_user_logout).performClick();
		classroom.inTime(new Callable<Void>() {
			public Void call() {
				ShadowDialog.getLatestDialog().findViewById(R.id.home_logout_ok_btn).performClick();
				classroom.idle();
				return null;
			}
		});
		assertNull(BroadcastFactory.getClientInstance());

		classroom.asStudent();
		classroom.app.startService(new Intent().putExtra("broadcast_service", BroadcastCommand.STUDENT_QUESTTION.ordinal())
				.putExtra(AskQuestionDialog.ASK_QUESTION, "老师，第三题怎么做？").setClass(classroom.app, BroadcastService.class));
		for (long until = System.currentTimeMillis() + 1000; System.currentTimeMillis() < until; Thread.sleep(10)) {
			classroom.idle();
		}
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	private View scorePanel() {
		for (View view : Classroom.overlays(student)) {
			if (view.findViewById(R.id.btn_score_commit) != null) {
				return view;
			}
		}
		return null;
	}

	/** The student's projection icon, once the teacher's call has put it on the screen, is tapped. */
	private void tapForScreenIcon() throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return Classroom.icon(student, R.drawable.student_for_screen) != null;
			}
		});
		tap(Classroom.icon(student, R.drawable.student_for_screen));
	}

	private void await(Callable<Boolean> done) throws Exception {
		classroom.await(done);
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/**
	 * The sample book (stubs/sample-book, zipped as sample.dpub) put on the signed-in user's shelf
	 * by the shelf's import.
	 */
	private String importSampleBook() throws Exception {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		File dpub = new File(Constant.TEXTBOOK_DPUBPATH, "sample.dpub");
		dpub.getParentFile().mkdirs();
		Files.copy(new File("stubs/learning-centre/data/books/sample.dpub").toPath(), dpub.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		return PluginBook.unpack(dpub).getName();
	}
}
