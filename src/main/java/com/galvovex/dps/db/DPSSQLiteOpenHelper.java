/*
 * Creates and migrates the local SQLite file dps_client.db through the Android SQLiteOpenHelper
 * callbacks. On a fresh install, onCreate runs each table class's create statement in turn and
 * seeds bookgroup with its default group 0. On a file stored with a lower version, onUpgrade
 * applies a chain of cumulative steps instead. Tables added later, such as the screen tables,
 * appear both in onCreate and in an upgrade step, so both paths reach the same schema.
 */
package com.galvovex.dps.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvovex.dps.db.table.TableActiveClient;
import com.galvovex.dps.db.table.TableAnnotation;
import com.galvovex.dps.db.table.TableAuthorize;
import com.galvovex.dps.db.table.TableBookCert;
import com.galvovex.dps.db.table.TableBookGroup;
import com.galvovex.dps.db.table.TableCohort;
import com.galvovex.dps.db.table.TableCourse;
import com.galvovex.dps.db.table.TableDiscipline;
import com.galvovex.dps.db.table.TableGlossary;
import com.galvovex.dps.db.table.TableMaterial;
import com.galvovex.dps.db.table.TableMaterialGroup;
import com.galvovex.dps.db.table.TableScreen;
import com.galvovex.dps.db.table.TableScreenScore;
import com.galvovex.dps.db.table.TableStudent;
import com.galvovex.dps.db.table.TableTextBook;
import com.galvovex.dps.db.table.TableTimetable;
import com.galvovex.dps.db.table.TableUser;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.table.TableEducationRecord;

public class DPSSQLiteOpenHelper extends SQLiteOpenHelper {
	public static final String TAG = "DPSSQLiteOpenHelper";

	public static final String DB_NAME = "dps_client.db";

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade for files stored with a lower
	 * version, passing the stored value as oldVersion.
	 */
	public static final int VERSION = 9;

	private DPSSQLiteOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		// The name and version arguments are ignored, so every instance, including one built
		// through the public constructor with null and 0, opens DB_NAME at VERSION.
		super(context, DB_NAME, factory, VERSION);
	}

	public DPSSQLiteOpenHelper(Context context) {
		this(context, null, null, 0);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		TableTextBook tableTextBook = new TableTextBook();
		db.execSQL(tableTextBook.getCreateTableSQLString());
		LogTag.i(TAG, "创建教材表成功!");

		TableUser tableUser = new TableUser();
		db.execSQL(tableUser.getCreateTableSQLString());
		LogTag.i(TAG, "创建用户表成功!");

		TableActiveClient tableActiveInfo = new TableActiveClient();
		db.execSQL(tableActiveInfo.getCreateTableSQLString());
		LogTag.i(TAG, "创建设备激活表成功!");

		TableAnnotation tableAnnotation = new TableAnnotation();
		db.execSQL(tableAnnotation.getCreateTableSQLString());
		LogTag.i(TAG, "创建批注表成功!");

		TableGlossary tableGlossary = new TableGlossary();
		db.execSQL(tableGlossary.getCreateTableSQLString());
		LogTag.i(TAG, "创建单词表成功!");

		TableEducationRecord tableEducationRecord = new TableEducationRecord();
		db.execSQL(tableEducationRecord.getCreateTableSQLString());
		LogTag.i(TAG, "创建教材记录成功!");

		TableTimetable tableTimetable = new TableTimetable();
		db.execSQL(tableTimetable.getCreateTableSQLString());
		LogTag.i(TAG, "创建课程表的表成功!");

		TableCourse tableCourse = new TableCourse();
		db.execSQL(tableCourse.getCreateTableSQLString());
		LogTag.i(TAG, "创建课程的表成功!");

		TableMaterial tableMatrial = new TableMaterial();
		db.execSQL(tableMatrial.getCreateTableSQLString());
		LogTag.i(TAG, "创建素材表成功!");

		TableDiscipline tableDidcscipline = new TableDiscipline();
		db.execSQL(tableDidcscipline.getCreateTableSQLString());
		LogTag.i(TAG, "创建学科表成功!");

		TableCohort tableCohort = new TableCohort();
		db.execSQL(tableCohort.getCreateTableSQLString());
		LogTag.i(TAG, "创建班级表成功!");

		TableStudent tableStudent = new TableStudent();
		db.execSQL(tableStudent.getCreateTableSQLString());
		LogTag.i(TAG, "创建学生表成功！");

		TableBookCert tableBookCer = new TableBookCert();
		db.execSQL(tableBookCer.getCreateTableSQLString());
		LogTag.i(TAG, "创建机构证书表成功！");

		TableAuthorize tableAuthList = new TableAuthorize();
		db.execSQL(tableAuthList.getCreateTableSQLString());
		LogTag.i(TAG, "创建图书授权表成功！");

		TableBookGroup bookGroup = new TableBookGroup();
		db.execSQL(bookGroup.getCreateTableSQLString());

		// Seeds the default group with groupid 0, the same value used as the default for the
		// authorize.bookgroupid and textbook.groupid columns added in onUpgrade.
		String sql = "insert into bookgroup(groupid,groupname,user_id) values (0,'数字教材','');";
		db.execSQL(sql);
		LogTag.i(TAG, "创建图书分组表成功！");

		TableMaterialGroup materialGroup = new TableMaterialGroup();
		db.execSQL(materialGroup.getCreateTableSQLString());
		LogTag.i(TAG, "创建素材分组表成功！");

		TableScreen screen = new TableScreen();
		db.execSQL(screen.getCreateTableSQLString());
		LogTag.i(TAG, "创建学生截屏表成功");

		TableScreenScore screenScore = new TableScreenScore();
		db.execSQL(screenScore.getCreateTableSQLString());
		LogTag.i(TAG, "创建屏幕打分表成功");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// The blocks are not exclusive: each runs when the stored version is below its number. A
		// file at version 2 runs every step from 3 to 9 in order, while one at 6 runs only the
		// steps for 7, 8 and 9.
		if (oldVersion < 3) {

			// IF NOT EXISTS lets this statement succeed even when bookgroup is already present.
			String bookgroup = "CREATE TABLE IF NOT EXISTS bookgroup (groupid INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "groupname VARCHAR(50) NOT NULL ,"
					+ "user_id VARCHAR(50)"
					+ ");";
			db.execSQL(bookgroup);

			String initbookgroup = "insert into bookgroup(groupid,groupname,user_id) values (0,'数字教材','');";
			db.execSQL(initbookgroup);

			String tablename = "authorize";
			String insqlstr = "ALTER TABLE " + tablename
					+ " ADD COLUMN bookgroupid INTEGER default 0";
			// Existing authorize rows get bookgroupid 0 from the column default, which places them
			// in the default group.
			db.execSQL(insqlstr);

			LogTag.i(TAG, "数据库升级v2-》v3");
		}

		if (oldVersion < 4) {
			// Sets the name of group 0 on files that already had it, matching the name onCreate
			// inserts.
			String sql = "update bookgroup set groupname='数字教材' where groupid=0";
			db.execSQL(sql);

			LogTag.i("升级到数据库4");
		}

		if (oldVersion < 5) {

			TableMaterialGroup materialGroup = new TableMaterialGroup();
			db.execSQL(materialGroup.getCreateTableSQLString());
			LogTag.i(TAG, "数据库升级到v5,创建素材分组表成功！");

			// Existing course rows get material_group_ids as a text column.
			String sql = "alter table course add column material_group_ids text ";
			db.execSQL(sql);

		}

		// 增加教材挂靠在bookgroup表的groupid字段
		if (oldVersion < 6) {

			// 在教材表中新增一列groupid
			String addColumn = "alter table " + "textbook"
					+ " add column " + "groupid"
					+ " INTEGER DEFAULT 0";
			// Existing textbook rows start in group 0 through the column default; the loop below
			// then moves only those whose authorization names another group.
			db.execSQL(addColumn);

			// 更新教材的groupid
			String queryBookGroup = "SELECT " + "uuid"
					+ ", " + "bookgroupid" + " FROM "
					+ "authorize" + " WHERE "
					+ "bookgroupid" + " <> 0";
			Cursor cursor = db.rawQuery(queryBookGroup, null);

			// Each authorize row with a nonzero bookgroupid is copied onto the textbook row whose
			// textbook_id equals its uuid. For example, uuid "abc" with bookgroupid 3 sets groupid
			// 3 on textbook "abc". The uuid goes in as a bind argument, while groupid is read as
			// an int and appended to the SQL text.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					int groupid = cursor.getInt(cursor
							.getColumnIndexOrThrow("bookgroupid"));
					String uuid = cursor.getString(cursor
							.getColumnIndexOrThrow("uuid"));

					StringBuilder sql = new StringBuilder();
					sql.append("update ")
							.append("textbook")
							.append(" set ")
							.append("groupid")
							.append(" = ")
							.append(groupid)
							.append(" where ")
							.append("textbook_id")
							.append(" = ?");
					db.execSQL(sql.toString(), new Object[] { uuid });
				} while (cursor.moveToNext());
			}
			// Closed after the loop, and also when no row matched.
			if (cursor != null) {
				cursor.close();
			}

			LogTag.i(TAG, "数据库升级到v6");
		}

		if (oldVersion < 7) {
			// The two %s slots take the table and the column name, giving "alter table active_info
			// add column version nvarchar(100)".
			String alterTable = "alter table %s add column %s nvarchar(100)";
			String sql = String.format(alterTable, "active_info",
					"version");
			db.execSQL(sql);
		}

		if (oldVersion < 8) {
			String alterSql = "alter table %s add column %s TEXT";
			String sql = String.format(alterSql, "active_info",
					"plugin_datas");
			db.execSQL(sql);
		}

		// Runs the same two create statements as onCreate, so files upgraded from below 9 also get
		// the screen and score tables.
		if (oldVersion < 9) {
			TableScreen screen = new TableScreen();
			db.execSQL(screen.getCreateTableSQLString());
			LogTag.i(TAG, "创建学生截屏表成功");

			TableScreenScore screenScore = new TableScreenScore();
			db.execSQL(screenScore.getCreateTableSQLString());
			LogTag.i(TAG, "创建屏幕打分表成功");

		}


	}
}
