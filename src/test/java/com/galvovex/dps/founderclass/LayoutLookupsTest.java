/*
 * Inflates each app layout named in LOOKUPS and checks that every view id its code looks up is
 * present and of the type that code casts it to. Where an entry says so, it also checks the type
 * of the view's direct parent. A LayoutInflater factory replaces any fully qualified view class
 * that cannot be loaded with a FrameLayout, and records the tag name by id in absent. The loop
 * then compares names instead of types for those views, which lets a layout be checked while such
 * a class is missing. absent is shared between the factory and the loop and is cleared before each
 * inflate. Entries are space-separated id:Type tokens: widget supplies the android.widget package,
 * and field reads R constants by reflection.
 */
package com.galvovex.dps.founderclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the resources alone, without the app's start-up
public class LayoutLookupsTest {
	/**
	 * This is the namespace of the android:id attribute, which the factory reads from each
	 * substituted tag.
	 */
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	/**
	 * PANEL + "music.metronome.widget.WheelView" gives the full name
	 * com.galvovex.dps.view.controlpanel.music.metronome.widget.WheelView, which must match either
	 * a loadable class or the recorded tag.
	 */
	private static final String PANEL = "com.galvovex.dps.view.controlpanel.";

	/**
	 * Each layout with the views its code looks up, as id:Type, where "." is the root, a Type without
	 * a package is in android.widget, and @Type names the parent type that the code relies on. First
	 * the screens before the reader, then the reader, its plugins, records, panel and classroom.
	 */
	private static final String[][] LOOKUPS = {
		{"notify_message_tip", ".:FrameLayout notify_message_tip_count:TextView"},
		{"receive_broadcast_screen", "img_receive_broadcast_screen:ImageView"},
		{"exitout_dialog", "exitout_ok_btn:TextView exitout_cancel_btn:TextView"},
		{"login_learningcenter", "username:EditText password:EditText txt_landclass_name:TextView"
				+ " txt_landclass_name_num:TextView loginButton:Button img_login_setting:ImageView"
				+ " login_version_log:ImageView"},
		{"setting", "edt_input_linearlayout:FrameLayout layout_input_ip_address:LinearLayout"
				+ " img_setting_sure_or_complete:ImageView edt_input_center_ip:EditText"
				+ " setting_ip_address:ImageButton setting_switch_ip:ImageButton"},
		{"setting_ip_address", "clode_platform_ip_address:EditText clode_storage_ip_address:EditText"
				+ " edt_message_send_address:EditText edt_message_receive_address:EditText"
				+ " setting_ip_address_ok:ImageView"},
		{"switch_ip_popwindow_layout", "swith_ip_pop_listview:ListView"},
		{"switch_ip_list_item", "swithc_ip_list_item:RelativeLayout swithc_ip_list_item_name:TextView"
				+ " swithc_ip_list_item_imageview:ImageView"},
		{"active_client", "img_paid_one_time:ImageView img_un_paid_one_time:ImageView back:ImageView"
				+ " next:ImageView"},
		{"active_device", "img_device_all:ImageView img_device_back:ImageView img_device_has_active:ImageView"
				+ " img_device_unactive:ImageView list_landclass_server:ListView gridview_device_list:GridView"},
		{"device_list_item", "img_device_state:ImageView txt_device_no:TextView"},
		{"device_server_list_item", "txt_server_name:TextView"},
		{"update_show_notice_dialog", "update_msg:TextView update_now:Button update_later:Button"},
		{"update_progress", "update_progress:ProgressBar update_progress_text:TextView update_btn:Button"},
		{"main_page", "txt_class_name:ImageView txt_username:TextView img_user_picture:ImageView"
				+ " img_user_logout:ImageView txt_switch_class:TextView home_user_layout:android.view.View"
				+ " txt_date:TextView img_myhomework:ImageView img_mytest:ImageView img_mytextbook:ImageView"
				+ " img_mytimetable:ImageView home_bottom_bar_layout:android.view.View img_mylibrary:ImageView"
				+ " img_home_version_log:ImageView img_home_un_mute:ImageView img_home_mute:ImageView"
				+ " img_home_black_screen:ImageView img_home_un_black_screen:ImageView"
				+ " img_home_monitor:ImageView img_home_un_lock:ImageView img_home_forscreen:ImageView"
				+ " img_home_cancel_forscreen:ImageView img_home_screen_broadcast:ImageView"
				+ " img_home_cancel_screen_broadcast:ImageView"},
		{"main_login_out", "home_logout_title:TextView home_logout_ok_btn:TextView"
				+ " home_logout_cancel_btn:TextView"},
		{"main_page_about_us", "annotation_version:TextView show_version:TextView app_version:TextView"},
		{"main_page_selectpicture_dialog", "mainpage_close_photo_dialog_btn:ImageView"
				+ " mainpage_temp_photo_view:ImageView mainpage_select_pic_btn:ImageView"
				+ " mainpage_capture_btn:ImageView"},
		{"main_select_class", "home_select_class_listview:ListView"},
		{"main_select_listview_item", ".:TextView"},
		{"textbook_item", "img_textbook_item_cover:ImageView txt_textbook_item_name:TextView"
				+ " selecting_book:ImageView download_state:ImageView progressbar:ProgressBar"
				+ " img_textbook_item_tag_img:ImageView"},
		{"bookdetail_dialog", "bookdetail_coverImg:ImageView bookdetail_name_textView:TextView"
				+ " bookdetail_downtime_textView:TextView bookdetail_publishname_textView:TextView"
				+ " bookdetail_semester_textView:TextView bookdetail_discipline_textView:TextView"
				+ " bookdetail_version_textView:TextView bookdetail_exitbtn:Button bookdetail_openbtn:ImageView"},
		{"books_group_view", ".:RelativeLayout my_books_groups:ListView add_my_group:Button edit_my_group:Button"
				+ " rename_my_group:Button delete_my_group:Button complete_my_group:Button"},
		{"group_item_view", "group_item_name:TextView check_item_menu:CheckBox"},
		{"group_categroy_listview", ".:ListView"},
		{"discipline_list_item", "discipline_list_item:RelativeLayout name:TextView"
				+ " discipline_list_imageview:ImageView"},
		{"timetable", "lvTimetable:ListView tag:ImageView tvDate:TextView state02:android.view.View"
				+ " ibChooseDate:ImageView ibRetrun:Button ibRefresh:ImageView discipline_spinner:Spinner"
				+ " grade_spinner:Spinner class_spinner:Spinner tv1:TextView tv4:TextView tv7:TextView"},
		{"timetable_item", ".:LinearLayout tvClassNum:TextView tv1:TextView tv2:TextView tv3:TextView"
				+ " tv4:TextView tv5:TextView tv6:TextView tv7:TextView"},
		{"course", "tvCourseName:TextView ibRetrun:Button ibBookMark:ImageView ibOutline:ImageView"
				+ " ibResource:ImageView ibMaterial:ImageView ibTest:ImageView ibHomework:ImageView"
				+ " flContent:FrameLayout"},
		{"teach_resource", ".:FrameLayout gridview_teaching_resource:GridView"},
		{"material_item", ".:RelativeLayout cover_icon:ImageView material_name:TextView download_image:ImageView"
				+ " percent_text:TextView center_icon:ImageView"},
		{"table_discipline_list_item", "discipline_list_item:LinearLayout name:TextView type:ImageView"},
		{"view_empower", "empower_adduser_btn:Button empower_back_btn:Button empower_allbooks:Button"
				+ " empower_notinpad:Button empower_left_listView:ListView empower_gridView:GridView"
				+ " empower_left_pannel:RelativeLayout empower_content:FrameLayout empower_refresh_btn:ImageView"},
		{"empower_user_list_item", "empower_user_list_item_name:TextView"
				+ " empower_user_list_item__imageview:ImageView"},
		{"empower_gridview_item", "empower_book_pic:ImageView empower_book_type_image:ImageView"
				+ " empower_book_name:TextView empower_book_publishingfirm:TextView"
				+ " empower_book_totlenum:TextView empower_book_remainder:TextView"
				+ " empower_book_state_btn:ImageButton"},
		{"empower_login", "empower_login_btn:Button empower_login_username_edit:EditText"
				+ " empower_login_userpassword_edit:EditText empower_login_exit:Button"},
		{"display_material", "title:TextView back_button:Button content:FrameLayout"},
		{"activity_test_homework", "ibRetrun:Button refesh_button:ImageButton tvViewName:TextView"
				+ " homework_test_sliding_drawer:com.galvovex.dps.base.home.testandhomework.MultiDirectionSlidingDrawer"
				+ " test_homework_discipline_list:ListView display_area:FrameLayout"},
		{"page_bottom_menu", "btn_annotation:Button prepage:Button nextpage:Button btn_note:Button btn_laserpen:Button"},
		{"page_top_menu", ".:RelativeLayout question:Button sendbraodcast:Button setSlienceBroadcast:Button"
				+ " return_page:Button slidbar:Button browseview:Button screenShot:Button screenShotManager:Button"
				+ " education_record:Button mark:Button btn_glossary:Button search:Button"},
		{"screenlight", "seekBar:SeekBar"},
		{"screenshotmanager_view", ".:LinearLayout screenshot_exitbtn:android.view.View"
				+ " screenshot_imageswitcher:ImageSwitcher screenshot_listView:ListView"},
		{"book_mark_dialog", "marklist:ListView addmark:Button"},
		{"bookmark_listview_item", ".:TextView bookmark_item_textview:TextView"},
		{"page_list_item", "rl:RelativeLayout im:ImageView tv:TextView"},
		{"textframe_input_txt", ".:EditText"},
		{"quiz", "retrun:Button display_area:FrameLayout"},
		{"recorder_file_list", ".:ListView"},
		{"recorder_list_item", "txt_recorder_list_item:TextView"},
		{"accompant_gridview", ".:GridView"},
		{"accompant_gridview_item", "img_accompant_item:ImageView"},
		{"video_control_bar", ".:LinearLayout play:ImageButton zoom:ImageButton seek_bar:SeekBar"
				+ " currenttime:TextView alltime:TextView"},
		{"repeater_control_bar", "seek_bar:SeekBar repeater_play_1:ImageButton currenttime:TextView"
				+ " buttons:android.view.View repeater_switch:android.view.View repeater_a:android.view.View"
				+ " repeater_b:android.view.View repeater:android.view.View repeater_mark:android.view.View"
				+ " repeater_mark_setting:android.view.View"},
		{"repeater_mark_list", "list:ListView delete:android.view.View done:android.view.View"},
		{"repeater_mark_list_item", "time:TextView checkBox:CheckBox"},
		{"ppt_layout", "main_window:ImageView directory_list:ListView video:VideoView"},
		{"ppt_directory_item", "image:ImageView"},
		{"audio_annotation", "audio_annotation_save:Button audio_annotation_clear:Button"
				+ " audio_annotation_paintView:touchvg.view.PaintView audio_annotation_layout:FrameLayout"
				+ " audio_annotation_buttons:RelativeLayout"},
		{"html5_dialog", "html5dialog_webview:FrameLayout html5dialog_back_btn:Button html5dialog_forward_btn:Button"
				+ " html5dialog_exit_btn:Button"},
		{"custom_screen", "main_content:FrameLayout fullscreen_custom_content:FrameLayout tool_layout:android.view.View"
				+ " back:android.view.View forward:android.view.View"},
		{"custom_full_screen", "main_content:FrameLayout fullscreen_custom_content:FrameLayout"
				+ " tool_layout:android.view.View back:android.view.View forward:android.view.View"},
		{"html5_layout", "html5layout_title_textview:TextView html5layout_addresseditview:EditText"
				+ " html5_toolbar_backbtn:Button html5_toolbar_forwardbtn:Button html5layout_webview:FrameLayout"
				+ " html5layout_exitbtn:android.view.View html5_toolbar_refrash:android.view.View"
				+ " html5_toolbar_mainpage:android.view.View html5layout_gobtn:android.view.View"},
		{"browseview", "channelname_browseview:TextView pageproportion_browseview:TextView about_browseview:TextView"
				+ " exit_browseview:android.view.View imageswitcher:ImageSwitcher gallery:Gallery"},
		{"search_dialog", "edit_search:EditText list:ListView"},
		{"search_list_item", "page_number:TextView type:TextView"},
		{"glossary", "img_glossary_back:android.view.View edt_search:EditText listview_glossary:ListView"
				+ " listview_search_words:ListView webview_word:android.webkit.WebView"},
		{"glossary_listview_item_letter", ".:TextView"},
		{"glossary_listview_item_word", ".:TextView"},
		{"listview_item_search_word", "txt_search_word:TextView"},
		{"note_widget", "edt_note_content:EditText txt_words_limit:TextView img_note_delete:android.view.View"},
		{"educationrecord", "educationrecord_all:ImageButton educationrecord_annotation:ImageButton"
				+ " educationrecord_screencapture:ImageButton educationrecord_notewidget:ImageButton"
				+ " educationrecord_recordscreen:ImageButton educationrecord_allBookrecord:ImageButton"
				+ " educationrecord_pagerecord:ImageButton educationrecord_edit:ImageButton"
				+ " educationrecord_sync_btn:ImageButton educationRecord_searchView:SearchView"
				+ " educationrecord_listView:ListView educationrecord_finish:ImageButton educationrecord_delete:ImageButton"
				+ " educationrecord_page_book_edit_sync_layout:android.view.View"
				+ " educationrecord_selectall_delete_finish_layout:android.view.View educationrecord_selectall:ImageButton"
				+ " educationrecord_left_panel_layout:android.view.View educationrecord_left_panel_own:Button"
				+ " educationrecord_left_panel_all:Button educationrecord_left_panel_share:Button"},
		{"educationrecord_sync_notify", "educationrecord_upload_textview:TextView educationrecord_download_textview:TextView"},
		{"show_picture", "show_img_layout:FrameLayout show_img_view:ImageView pic_close_btn:Button"},
		{"notify_message", "layout_message_detail:LinearLayout txt_detail_tip_count:TextView img_into_tip:ImageView"
				+ " message_listview:ListView layout_message_tip:FrameLayout txt_message_tip_count:TextView"},
		{"notify_message_item", "layout_message_item_tip:RelativeLayout img_message_expand:ImageView"
				+ " img_message_item_tag:ImageView txt_message_send_time:TextView txt_message_content:TextView"
				+ " layout_message_item_detail:LinearLayout txt_message_item_content:TextView"
				+ " txt_message_item_linked:TextView txt_message_item_from:TextView"},
		{"comman_button_setting", ".:LinearLayout img_setting_complete:ImageView cbx_auto_sync:CheckBox"
				+ " cbx_show_annotate:CheckBox cbx_show_double_row:CheckBox cbx_show_name_in_toolbar:CheckBox"
				+ " cbx_show_random_button:CheckBox btn_perform_sync_at_once:Button rabtn_buoy_slide:RadioButton"
				+ " rabtn_buoy_splash:RadioButton seekbar_brightness_control:SeekBar communicatin_group:RadioGroup"
				+ " rabtn_tcp:RadioButton@RadioGroup rabtn_udp:RadioButton@RadioGroup"
				+ " wheelview_single_bit:" + PANEL + "music.metronome.widget.WheelView"
				+ " wheelview_ten_bit:" + PANEL + "music.metronome.widget.WheelView"},
		{"hide_menus_replacebar", "hide_menus_replacebar_gridview:GridView"},
		{"monitor", "img_monitor_back:ImageView img_monitor_edit:ImageView spinner:Spinner@RelativeLayout"
				+ " btn_compare:ImageButton btn_screen:ImageButton btn_icon:ImageButton@RelativeLayout"
				+ " btn_reflash:ImageButton btn_had_monitor:ImageButton btn_un_monitor:ImageButton"
				+ " btn_all_show:ImageButton gridview_students:GridView"},
		{"monitor_student_icon_item", "img_student_selected_tag:ImageView img_student_state_blackscreen:ImageView"
				+ " img_student_state_book_sync:ImageView img_student_state_locked:ImageView"
				+ " img_student_state_mute:ImageView txt_monitor_student_true_name:TextView"
				+ " txt_monitor_student_nickname:TextView img_monitor_student_icon:ImageView"
				+ " layout_student_state_detail_info:android.view.View"},
		{"monitor_student_screen_item", "img_monitor_screen_reflash:ImageView img_student_screen:ImageView"
				+ " img_student_selected_tag:ImageView txt_monitor_screen_user_name:TextView"
				+ " txt_monitor_screen_time:TextView img_monitor_screen_user_icon:ImageView layout1:android.view.View"},
		{"monitor_sendemail", "monitor_send_to_parent:TextView monitor_send_to_students:TextView"},
		{"monitor_screen_compare", "btn_screen_compare_back:ImageView layout_screen_content:FrameLayout"
				+ " listview_students:ListView layout_screen_compare_top:RelativeLayout layout_bottom_bar:android.view.View"
				+ " drawer_layout:android.support.v4.widget.DrawerLayout"
				+ " layout_student_list_container:RelativeLayout@android.support.v4.widget.DrawerLayout"},
		{"screen_compare_student_list_item", "gender:ImageView txt_student_name:TextView"},
		{"monitor_for_screen", ".:FrameLayout photo_viewpager:" + PANEL + "monitor.screencompare.HackyViewPager"
				+ " img_photo_default:ImageView txt_forscreen_student_name:TextView img_forscreen_student_icon:ImageView"
				+ " txt_screen_tag:TextView txt_forscreen_created_time:TextView img_forscreen_exit:ImageView"
				+ " img_forscreen_student_reflash:ImageView img_forscreen_student_score:ImageView"
				+ " img_forscreen_student_list:ImageView gallery_screen:Gallery"
				+ " layout_top_for_screen:android.view.View@FrameLayout layout_bottom_for_screen:android.view.View@FrameLayout"},
		{"student_score", "photo_view:" + PANEL + "monitor.screencompare.photoview.PhotoView"
				+ " layout_student_score:RelativeLayout txt_score_student_name:TextView txt_be_scored_student_name:TextView"
				+ " img_score_close:ImageView txt_scored_value:TextView seekbar_score:SeekBar btn_score_commit:Button"},
		{"teacher_score", "corrdinates:" + PANEL + "monitor.score.ICorrdinates img_teacher_score_close:ImageView"},
	};

	/** Custom views whose class is not built yet, by id: their tag is compared instead of their type. */
	private final Map<Integer, String> absent = new HashMap<Integer, String>();

	/** Each layout inflates and holds every view its code looks up, of the type the code casts it to. */
	@Test
	public void everyLookedUpViewHasTheTypeItsCodeCastsTo() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// cloneInContext gives a fresh inflater because a factory can be set only once per
		// inflater, and the shared one from LayoutInflater.from may already have one.
		LayoutInflater inflater = LayoutInflater.from(context).cloneInContext(context);
		// The factory is asked about every tag before the inflater's default creation; returning
		// null hands the tag back to the default path.
		inflater.setFactory2(new LayoutInflater.Factory2() {
			@Override
			public View onCreateView(View parent, String name, Context c, AttributeSet attrs) {
				// Dotless names are framework widgets such as TextView, and loadable classes can
				// be built normally, so both fall through. Only a dotted name missing from the
				// classpath reaches the substitute.
				if (name.indexOf('.') < 0 || load(name) != null) {
					return null;
				}
				// The substitute's android:id resource is recorded against the tag name; a tag
				// with no id records 0.
				absent.put(attrs.getAttributeResourceValue(ANDROID_NS, "id", 0), name);
				// Built with the tag's attributes, the FrameLayout keeps its id, and as a
				// ViewGroup it can hold whatever children the tag declares, so inflation continues
				// past it.
				return new FrameLayout(c, attrs);
			}

			@Override
			public View onCreateView(String name, Context c, AttributeSet attrs) {
				// The parentless callback delegates, so both factory entry points substitute in
				// the same way.
				return onCreateView(null, name, c, attrs);
			}
		});
		for (String[] layout : LOOKUPS) {
			// Cleared for each layout so that an id recorded in one layout cannot match a view
			// with the same id in the next.
			absent.clear();
			// The layout is inflated with no parent, and its root is what the name "." refers to.
			// field fails the test if R.layout has no such name.
			View root = inflater.inflate(field(R.layout.class, layout[0]), null);
			// "rabtn_tcp:RadioButton@RadioGroup" gives the name rabtn_tcp and the types
			// [RadioButton, RadioGroup], and "main_select_listview_item"'s ".:TextView" checks the
			// root itself.
			for (String lookup : layout[1].split(" ")) {
				String name = lookup.substring(0, lookup.indexOf(':'));
				String[] types = lookup.substring(name.length() + 1).split("@");
				// Failure messages start with layout/id, e.g. "monitor/spinner".
				String where = layout[0] + "/" + name;
				// findViewById searches the whole inflated tree. An id missing from R.id makes
				// field throw NoSuchFieldException; an id in R but not in this layout gives null
				// and fails the next assertion.
				View view = name.equals(".") ? root : root.findViewById(field(R.id.class, name));
				assertNotNull(where, view);
				// Only the first type describes the view itself; widget turns "TextView" into
				// "android.widget.TextView" before either check.
				String type = widget(types[0]);
				// Both conditions mark a substitute: the recorded id, and a class that is exactly
				// FrameLayout, which is what the factory creates.
				if (absent.containsKey(view.getId()) && view.getClass() == FrameLayout.class) {
					// For a substitute, the full expected type must equal the recorded tag name.
					// For example, wheelview_single_bit passes only if its tag names that same
					// WheelView class.
					assertEquals(where, type, absent.get(view.getId()));
				} else {
					// isInstance accepts subclasses, just as the code's cast would. A type in
					// LOOKUPS that cannot be loaded makes load return null, and the resulting
					// NullPointerException fails the test.
					assertTrue(where + " is a " + view.getClass().getName(), load(type).isInstance(view));
				}
				if (types.length > 1) {
					// The part after @ is checked against the direct parent only; for example,
					// layout_top_for_screen must sit directly in a FrameLayout.
					assertTrue(where + "'s parent", load(widget(types[1])).isInstance(view.getParent()));
				}
			}
		}
	}

	private static String widget(String type) {
		// Dotless names get the android.widget prefix, so "ListView" becomes
		// "android.widget.ListView", while "android.view.View" and custom classes are kept as
		// given.
		return type.indexOf('.') < 0 ? "android.widget." + type : type;
	}

	private static Class<?> load(String name) {
		try {
			// Returning null instead of throwing lets the factory use load as a test for whether a
			// class exists.
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	private static int field(Class<?> type, String name) throws Exception {
		// Reads a public static int constant by name, such as R.layout.quiz or R.id.seek_bar;
		// getInt(null) works because the fields are static.
		return type.getField(name).getInt(null);
	}
}
