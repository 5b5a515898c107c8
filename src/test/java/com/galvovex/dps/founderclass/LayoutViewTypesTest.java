package com.galvovex.dps.founderclass;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the resources alone, without the app's start-up
public class LayoutViewTypesTest {
	private static final int ROOT = 0;

	/**
	 * Per layout of the screens before the reader: each id that its code looks up, and the type that
	 * the code casts it to (ROOT: the inflated root itself). Layouts holding views that are not
	 * compiled yet (BookShelfView, MultiDirectionSlidingDrawer) are left out: shelf_activity,
	 * material, activity_test_homework.
	 */
	private static final Object[][] LAYOUTS = {
		{ R.layout.notify_message_tip, ROOT, FrameLayout.class, R.id.notify_message_tip_count, TextView.class },
		{ R.layout.receive_broadcast_screen, R.id.img_receive_broadcast_screen, ImageView.class },
		{ R.layout.exitout_dialog, R.id.exitout_ok_btn, TextView.class, R.id.exitout_cancel_btn, TextView.class },
		{ R.layout.login_learningcenter, R.id.username, EditText.class, R.id.password, EditText.class,
			R.id.txt_landclass_name, TextView.class, R.id.txt_landclass_name_num, TextView.class,
			R.id.loginButton, Button.class, R.id.img_login_setting, ImageView.class, R.id.login_version_log, ImageView.class },
		{ R.layout.setting, R.id.edt_input_linearlayout, FrameLayout.class, R.id.layout_input_ip_address, LinearLayout.class,
			R.id.img_setting_sure_or_complete, ImageView.class, R.id.edt_input_center_ip, EditText.class,
			R.id.setting_ip_address, ImageButton.class, R.id.setting_switch_ip, ImageButton.class },
		{ R.layout.setting_ip_address, R.id.clode_platform_ip_address, EditText.class, R.id.clode_storage_ip_address, EditText.class,
			R.id.edt_message_send_address, EditText.class, R.id.edt_message_receive_address, EditText.class,
			R.id.setting_ip_address_ok, ImageView.class },
		{ R.layout.switch_ip_popwindow_layout, R.id.swith_ip_pop_listview, ListView.class },
		{ R.layout.switch_ip_list_item, R.id.swithc_ip_list_item, RelativeLayout.class, R.id.swithc_ip_list_item_name, TextView.class,
			R.id.swithc_ip_list_item_imageview, ImageView.class },
		{ R.layout.active_client, R.id.img_paid_one_time, ImageView.class, R.id.img_un_paid_one_time, ImageView.class,
			R.id.back, ImageView.class, R.id.next, ImageView.class },
		{ R.layout.active_device, R.id.img_device_all, ImageView.class, R.id.img_device_back, ImageView.class,
			R.id.img_device_has_active, ImageView.class, R.id.img_device_unactive, ImageView.class,
			R.id.list_landclass_server, ListView.class, R.id.gridview_device_list, GridView.class },
		{ R.layout.device_list_item, R.id.img_device_state, ImageView.class, R.id.txt_device_no, TextView.class },
		{ R.layout.device_server_list_item, R.id.txt_server_name, TextView.class },
		{ R.layout.update_show_notice_dialog, R.id.update_msg, TextView.class, R.id.update_now, Button.class, R.id.update_later, Button.class },
		{ R.layout.update_progress, R.id.update_progress, ProgressBar.class, R.id.update_progress_text, TextView.class, R.id.update_btn, Button.class },
		{ R.layout.main_page, R.id.txt_class_name, ImageView.class, R.id.txt_username, TextView.class,
			R.id.img_user_picture, ImageView.class, R.id.img_user_logout, ImageView.class, R.id.txt_switch_class, TextView.class,
			R.id.home_user_layout, View.class, R.id.txt_date, TextView.class, R.id.img_myhomework, ImageView.class,
			R.id.img_mytest, ImageView.class, R.id.img_mytextbook, ImageView.class, R.id.img_mytimetable, ImageView.class,
			R.id.home_bottom_bar_layout, View.class, R.id.img_mylibrary, ImageView.class, R.id.img_home_version_log, ImageView.class,
			R.id.img_home_un_mute, ImageView.class, R.id.img_home_mute, ImageView.class, R.id.img_home_black_screen, ImageView.class,
			R.id.img_home_un_black_screen, ImageView.class, R.id.img_home_monitor, ImageView.class, R.id.img_home_un_lock, ImageView.class,
			R.id.img_home_forscreen, ImageView.class, R.id.img_home_cancel_forscreen, ImageView.class,
			R.id.img_home_screen_broadcast, ImageView.class, R.id.img_home_cancel_screen_broadcast, ImageView.class },
		{ R.layout.main_login_out, R.id.home_logout_title, TextView.class, R.id.home_logout_ok_btn, TextView.class,
			R.id.home_logout_cancel_btn, TextView.class },
		{ R.layout.main_page_about_us, R.id.annotation_version, TextView.class, R.id.show_version, TextView.class, R.id.app_version, TextView.class },
		{ R.layout.main_page_selectpicture_dialog, R.id.mainpage_close_photo_dialog_btn, ImageView.class,
			R.id.mainpage_temp_photo_view, ImageView.class, R.id.mainpage_select_pic_btn, ImageView.class, R.id.mainpage_capture_btn, ImageView.class },
		{ R.layout.main_select_class, R.id.home_select_class_listview, ListView.class },
		{ R.layout.main_select_listview_item, ROOT, TextView.class },
		{ R.layout.textbook_item, R.id.img_textbook_item_cover, ImageView.class, R.id.txt_textbook_item_name, TextView.class,
			R.id.selecting_book, ImageView.class, R.id.download_state, ImageView.class, R.id.progressbar, ProgressBar.class,
			R.id.img_textbook_item_tag_img, ImageView.class },
		{ R.layout.bookdetail_dialog, R.id.bookdetail_coverImg, ImageView.class, R.id.bookdetail_name_textView, TextView.class,
			R.id.bookdetail_downtime_textView, TextView.class, R.id.bookdetail_publishname_textView, TextView.class,
			R.id.bookdetail_semester_textView, TextView.class, R.id.bookdetail_discipline_textView, TextView.class,
			R.id.bookdetail_version_textView, TextView.class, R.id.bookdetail_exitbtn, Button.class, R.id.bookdetail_openbtn, ImageView.class },
		{ R.layout.books_group_view, ROOT, RelativeLayout.class, R.id.my_books_groups, ListView.class, R.id.add_my_group, Button.class,
			R.id.edit_my_group, Button.class, R.id.rename_my_group, Button.class, R.id.delete_my_group, Button.class,
			R.id.complete_my_group, Button.class },
		{ R.layout.group_item_view, R.id.group_item_name, TextView.class, R.id.check_item_menu, CheckBox.class },
		{ R.layout.group_categroy_listview, ROOT, ListView.class },
		{ R.layout.discipline_list_item, R.id.discipline_list_item, RelativeLayout.class, R.id.name, TextView.class,
			R.id.discipline_list_imageview, ImageView.class },
		{ R.layout.timetable, R.id.lvTimetable, ListView.class, R.id.tag, ImageView.class, R.id.tvDate, TextView.class,
			R.id.state02, View.class, R.id.ibChooseDate, ImageView.class, R.id.ibRetrun, Button.class, R.id.ibRefresh, ImageView.class,
			R.id.discipline_spinner, Spinner.class, R.id.grade_spinner, Spinner.class, R.id.class_spinner, Spinner.class,
			R.id.tv1, TextView.class, R.id.tv4, TextView.class, R.id.tv7, TextView.class },
		{ R.layout.timetable_item, ROOT, LinearLayout.class, R.id.tvClassNum, TextView.class, R.id.tv1, TextView.class,
			R.id.tv2, TextView.class, R.id.tv3, TextView.class, R.id.tv4, TextView.class, R.id.tv5, TextView.class,
			R.id.tv6, TextView.class, R.id.tv7, TextView.class },
		{ R.layout.course, R.id.tvCourseName, TextView.class, R.id.ibRetrun, Button.class, R.id.ibBookMark, ImageView.class,
			R.id.ibOutline, ImageView.class, R.id.ibResource, ImageView.class, R.id.ibMaterial, ImageView.class,
			R.id.ibTest, ImageView.class, R.id.ibHomework, ImageView.class, R.id.flContent, FrameLayout.class },
		{ R.layout.teach_resource, ROOT, FrameLayout.class, R.id.gridview_teaching_resource, GridView.class },
		{ R.layout.material_item, ROOT, RelativeLayout.class, R.id.cover_icon, ImageView.class, R.id.material_name, TextView.class,
			R.id.download_image, ImageView.class, R.id.percent_text, TextView.class, R.id.center_icon, ImageView.class },
		{ R.layout.table_discipline_list_item, R.id.discipline_list_item, LinearLayout.class, R.id.name, TextView.class,
			R.id.type, ImageView.class },
		{ R.layout.view_empower, R.id.empower_adduser_btn, Button.class, R.id.empower_back_btn, Button.class,
			R.id.empower_allbooks, Button.class, R.id.empower_notinpad, Button.class, R.id.empower_left_listView, ListView.class,
			R.id.empower_gridView, GridView.class, R.id.empower_left_pannel, RelativeLayout.class,
			R.id.empower_content, FrameLayout.class, R.id.empower_refresh_btn, ImageView.class },
		{ R.layout.empower_user_list_item, R.id.empower_user_list_item_name, TextView.class,
			R.id.empower_user_list_item__imageview, ImageView.class },
		{ R.layout.empower_gridview_item, R.id.empower_book_pic, ImageView.class, R.id.empower_book_type_image, ImageView.class,
			R.id.empower_book_name, TextView.class, R.id.empower_book_publishingfirm, TextView.class,
			R.id.empower_book_totlenum, TextView.class, R.id.empower_book_remainder, TextView.class,
			R.id.empower_book_state_btn, ImageButton.class },
		{ R.layout.empower_login, R.id.empower_login_btn, Button.class, R.id.empower_login_username_edit, EditText.class,
			R.id.empower_login_userpassword_edit, EditText.class, R.id.empower_login_exit, Button.class },
		{ R.layout.display_material, R.id.title, TextView.class, R.id.back_button, Button.class, R.id.content, FrameLayout.class },
	};

	/** Each layout inflates, and each id its code looks up is there with the type the code casts it to. */
	@Test
	public void layoutsHoldTheLookedUpViewsOfTheirTypes() {
		Application app = RuntimeEnvironment.getApplication();
		LayoutInflater inflater = LayoutInflater.from(app);
		for (Object[] row : LAYOUTS) {
			int layout = (Integer) row[0];
			String name = app.getResources().getResourceEntryName(layout);
			View root = inflater.inflate(layout, new FrameLayout(app), false);
			for (int i = 1; i < row.length; i += 2) {
				int id = (Integer) row[i];
				Class<?> type = (Class<?>) row[i + 1];
				View view = id == ROOT ? root : root.findViewById(id);
				String what = name + "/" + (id == ROOT ? "root" : app.getResources().getResourceEntryName(id));
				assertNotNull(what, view);
				assertTrue(what + " is " + view.getClass().getSimpleName(), type.isInstance(view));
			}
		}
	}
}
