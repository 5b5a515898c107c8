/*
 * Reads and writes rows of the material table through the database inherited from DBInterface, and
 * maps each row to a Material. Writes use two ContentValues builders: one fills every column
 * except download for insert, and the other fills only download, cover_path and local_path for
 * update. insert first looks the id up with getMaterials and turns into an update when a row is
 * found. Every lookup uses getMaterialByCursor to turn the current cursor row into an object.
 * Batch lookup by a comma-separated id string pairs getMoreMaterials with formatMaterialIDs, which
 * must give one placeholder per id so the bound arguments line up.
 */
package com.galvovex.dps.db.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.galvovex.dps.db.DBInterface;
import com.galvovex.dps.db.entity.Material;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 材料数据操作的帮助类
 * 
 */
public class MaterialSQLiteData extends DBInterface {

	/** 数据库中Material表的名称 **/
	private static final String DATABASE_TABLE = "material";

	public MaterialSQLiteData(Context mContext) {
		super(mContext);

	}

	// 材料模型中的成员字段
	private static final String ID = "id";

	private static final String NAME = "material_name";

	private static final String MIME_TYPE = "mime_type";

	private static final String SIZE = "size";

	private static final String FILE_PATH = "file_path";

	private static final String LOCAL_PATH = "local_path";

	/**
	 * Only updateCVValue writes this column, and getMaterialByCursor reads it back as an int;
	 * insertCVValue leaves it out.
	 */
	private static final String DOWNLOAD = "download";

	private static final String COVER_PATH = "cover_path";

	/**
	 * 初始化ContentValues对象的变量
	 * 
	 * @param contentVal
	 * @param material
	 */
	private void insertCVValue(ContentValues contentVal, Material material) {

		// Copies every mapped column except download, so when insert falls back to an update, an
		// existing row's download value stays as it was.
		contentVal.put(ID, material.getId());
		contentVal.put(NAME, material.getName());
		contentVal.put(MIME_TYPE, material.getMime_type());
		contentVal.put(SIZE, material.getSize());
		contentVal.put(FILE_PATH, material.getFile_path());
		contentVal.put(LOCAL_PATH, material.getLocal_path());
		contentVal.put(COVER_PATH, material.getCover_path());
	}

	/**
	 * 初始化update用的ContentValues对象
	 * 
	 * @param contentVal
	 * @param material
	 */
	private void updateCVValue(ContentValues contentVal, Material material) {

		// Only these three columns change on update; id, name, mime type, size and file path stay
		// as stored.
		contentVal.put(DOWNLOAD, material.getDownload());
		contentVal.put(COVER_PATH, material.getCover_path());
		contentVal.put(LOCAL_PATH, material.getLocal_path());
	}

	/**
	 * 增加一条材料数据
	 * 
	 * @param material
	 *            要增加的材料内容
	 * @return 返回true表示增加成功，反之则为失败
	 */
	public boolean insert(Material material) {

		ContentValues initvalue = new ContentValues();
		insertCVValue(initvalue, material);
		// getMaterials returns null both when no row has this id and when its query throws, so
		// either case leads to a fresh insert rather than an update.
		List<Material> materials = getMaterials(material.getId());
		if (materials == null) {
			try {
				LogTag.i("DPSSQLiteDatabase", "material插入数据成功!");
				long id = getWritableDatabase().insert(DATABASE_TABLE, null,
						initvalue);
				// SQLiteDatabase.insert returns the new row id, or -1 on failure, so only a
				// positive id counts as success.
				return (id > 0) ? true : false;
			} catch (Exception e) {
				LogTag.i("DPSSQLiteDatabase", "material插入数据失败！");
				return false;
			}
		} else {
			// A row with this id already exists, so all columns from insertCVValue overwrite it;
			// success means at least one row was updated.
			String SQLString = ID + "=?";
			int id = getWritableDatabase().update(DATABASE_TABLE, initvalue,
					SQLString, new String[] { String.valueOf(material.getId()) });
			return (id > 0) ? true : false;
		}
	}

	/**
	 * 更新一条材料数据
	 * 
	 * @param material
	 *            更新这条材料的内容
	 * @return 返回true表示更新成功，反之则为失败
	 */
	public boolean updateMaterial(Material material) {

		ContentValues initvalue = new ContentValues();
		updateCVValue(initvalue, material);
		// Unlike insert, this method does not create a missing row; it returns false instead.
		Material existing = getMaterial(material.getId());

		if (existing != null) {
			String SQLString = ID + "=?";
			int id = getWritableDatabase().update(DATABASE_TABLE, initvalue,
					SQLString, new String[] { String.valueOf(material.getId()) });

			return (id > 0) ? true : false;
		} else {
			return false;
		}

	}

	/**
	 * 获取指定类型的所有材料
	 * 
	 * @param type
	 *            材料类型
	 * @param IDs
	 *            页面中材料ID的集合
	 * @return 返回这个材料ID字符串，用逗号分割
	 */
	public String getIDsByType(String type, String IDs) {

		// LIKE with % on both sides matches type anywhere in mime_type, e.g. type "image" matches
		// "image/png".
		String SQLString = " select " + ID + " from " + DATABASE_TABLE
				+ " where " + MIME_TYPE + " like ?";
		Cursor cursor = null;

		StringBuffer materialIds = new StringBuffer();
		try {
			cursor = getReadableDatabase().rawQuery(SQLString,
					new String[] { "%" + type + "%" });
			if (cursor != null && cursor.moveToFirst()) {
				String id = "";
				do {
					id = cursor.getString(0);
					// Only ids that are one of the comma-separated IDs are kept.
					if (Arrays.asList(IDs.split(",")).contains(id)) {
						materialIds.append(id);
						materialIds.append(",");
					}
				} while (cursor.moveToNext());

				// Drops the trailing comma, e.g. with IDs "a,b,c" and matching rows a and c, the
				// buffer "a,c," becomes "a,c".
				return materialIds.toString().substring(0,
						materialIds.length() - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogTag.error("DPSSQLiteDatabase", "getIDsByType 出错！");
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// Reached when the query finds no rows of this type or when anything above throws.
		return "";
	}

	/**
	 * 删除一条材料数据
	 * 
	 * @param materialid
	 *            要删除的材料ID
	 * @return 返回true表示删除成功，反之则为失败
	 */
	public boolean deleteMaterial(String materialid) {

		String SQLString = "DELETE FROM " + DATABASE_TABLE + " WHERE " + ID
				+ "=?";

		try {
			// Returns true whenever execSQL does not throw, even when no row had this id.
			getWritableDatabase().execSQL(SQLString,
					new Object[] { String.valueOf(materialid) });
			LogTag.i("DPSSQLiteDatabase", "material删除答题记录成功！");
			return true;
		} catch (Exception e) {
			LogTag.i("DPSSQLiteDatabase", "material删除答题记录失败！");
			return false;
		}

	}

	/**
	 * 获取材料的内容
	 * 
	 * @param id
	 *            材料对应ID 匹配到页面中的Object
	 * @return 返回页面对象的内容
	 */
	public Material getMaterial(String id) {

		String SQLString = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + ID
				+ "=?";

		Cursor cursor = null;
		Material material = null;
		try {
			cursor = getReadableDatabase().rawQuery(SQLString,
					new String[] { String.valueOf(id) });
			// Only the first matching row is mapped; null is returned when nothing matches or the
			// query fails.
			if (cursor != null && cursor.moveToFirst()) {
				material = getMaterialByCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return material;
	}

	/**
	 * Returns every row with this id as a list, or null when there is none or the query throws;
	 * insert relies on that null to choose between insert and update.
	 */
	public List<Material> getMaterials(String id) {

		String SQLString = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + ID
				+ "=?";
		List<Material> materials = null;
		Cursor cursor = null;
		Material material = null;
		try {
			cursor = getReadableDatabase().rawQuery(SQLString,
					new String[] { String.valueOf(id) });
			if (cursor == null)
				return null;
			if (cursor.moveToFirst()) {
				materials = new ArrayList<Material>();
				do {
					material = getMaterialByCursor(cursor);
					materials.add(material);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return materials;
	}

	/**
	 * 查找对应的材料信息
	 * 
	 * @param cursor
	 * @return 返回查找的信息
	 */
	private Material getMaterialByCursor(Cursor cursor) {
		Material material = new Material();
		// Columns are found by name with getColumnIndexOrThrow, so the query behind the cursor
		// must select all eight columns, as SELECT * does; a missing one throws into the caller's
		// catch.
		material.setId(cursor.getString(cursor.getColumnIndexOrThrow(ID)));
		material.setDownload(cursor.getInt(cursor
				.getColumnIndexOrThrow(DOWNLOAD)));
		material.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
		material.setFile_path(cursor.getString(cursor
				.getColumnIndexOrThrow(FILE_PATH)));
		material.setMime_type(cursor.getString(cursor
				.getColumnIndexOrThrow(MIME_TYPE)));
		material.setLocal_path(cursor.getString(cursor
				.getColumnIndexOrThrow(LOCAL_PATH)));
		material.setSize(cursor.getString(cursor.getColumnIndexOrThrow(SIZE)));
		material.setCover_path(cursor.getString(cursor
				.getColumnIndexOrThrow(COVER_PATH)));
		return material;
	}

	/**
	 * 校验这条材料是否已存在于本地数据库
	 * 
	 * @param material_id
	 * @return 记录数大于0时返回true，反之返回false
	 */
	public boolean checkMaterialHasExist(String material_id) {

		boolean flag = false;
		String SQLString = " select count(*) from " + DATABASE_TABLE
				+ " where " + ID + "=?";

		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery(SQLString,
					new String[] { String.valueOf(material_id) });
			if (cursor != null && cursor.moveToFirst()) {
				
				// count(*) without grouping yields exactly one row, so moveToFirst succeeds
				// whenever the query runs.
				int count = cursor.getInt(0);
				if(count > 0)
					flag= true;
				else
					flag = false;

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return flag;
	}

	/**
	 * 获取所有的材料
	 * 
	 * @return 返回所有需要材料的列表
	 */
	public ArrayList<Material> getAllMaterials() {
		String SQLString = "SELECT * FROM " + DATABASE_TABLE;

		Cursor cursor = null;

		ArrayList<Material> materials = null;

		Material material;
		try {
			cursor = getReadableDatabase().rawQuery(SQLString, null);
			if (cursor == null)
				return null;
			// An empty table leaves materials null rather than an empty list, so callers must
			// check for null.
			if (cursor.moveToFirst()) {
				materials = new ArrayList<Material>();
				do {
					material = getMaterialByCursor(cursor);
					materials.add(material);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return materials;
	}

	/**
	 * Builds the where clause as literal text, quoting the id with sqlEscapeString, and passes it
	 * to the inherited isExists along with the table name.
	 */
	public boolean isExists(String mid) {
		return isExists(DATABASE_TABLE,
				ID + "= " + DatabaseUtils.sqlEscapeString(String.valueOf(mid)));
	}

	public ArrayList<Material> getMoreMaterials(String materialIDs) {

		// formatMaterialIDs gives one ? per id, e.g. "a,b" becomes "in (?,?)", which matches the
		// two args split below; for null or empty input the text ends in "in ()".
		String SQLString = "select * from material where " + ID + " in ("
				+ formatMaterialIDs(materialIDs) + ")";
		// split with limit -1 keeps trailing empty strings, just as formatMaterialIDs does, so the
		// number of args equals the number of placeholders; "a,b," gives three of each, and the
		// last arg is empty.
		String[] args = (materialIDs != null && materialIDs.length() > 0) ? materialIDs
				.split(",", -1) : new String[0];

		Cursor cur = null;

		// The result is never null: when nothing matches or an exception occurs, the caller gets
		// whatever rows were mapped, possibly none.
		ArrayList<Material> materials = new ArrayList<Material>();

		try {
			cur = getReadableDatabase().rawQuery(SQLString, args);
			if (cur != null && cur.moveToFirst()) {
				do {

					materials.add(getMaterialByCursor(cur));
				} while (cur.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogTag.error("DPSSQLiteDatabase", "getMoreMaterials 出错！");
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return materials;

	}

	/**
	 * 格式化材料ID
	 * 
	 * @param materialIDs
	 * @return
	 */
	private String formatMaterialIDs(String materialIDs) {

		String ids = "";
		if (materialIDs != null && materialIDs.length() > 0) {

			// Only the number of parts matters here; the ids themselves are bound as arguments and
			// never enter the SQL text.
			String[] parts = materialIDs.split(",", -1);
			StringBuilder placeholders = new StringBuilder();
			for (int i = 0; i < parts.length; i++) {
				if (i > 0) {
					placeholders.append(',');
				}
				placeholders.append('?');
			}
			ids = placeholders.toString();

			return ids;
		} else
			return ids;
	}
}
