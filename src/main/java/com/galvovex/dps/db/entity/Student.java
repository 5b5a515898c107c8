/*
 * Serializable student record filled from a Cursor row, from a JSON object plus a grade ID, or
 * through setters. The two constructors read different key names for the same fields; for example
 * the Cursor path takes the student id from sutend_id, and the JSON path from id. The JSON path
 * also builds a local icon path from the student id.
 */
package com.galvovex.dps.db.entity;

import android.database.Cursor;

import com.galvovex.dps.utils.LogTag;

import java.io.Serializable;

import org.json.JSONObject;

public class Student implements Serializable {
	/**
	 * Changing this value makes earlier serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private boolean isBoy;
	private String studentId;
	private String studentName;
	private String studentTrueName;
	private String studentEmail;
	private String studentQQ;
	private String mobileNO;
	private String telephoneNO;

	private String iconURL;// 头像存储地址
	private String iconLocalPath;// 本地存储路径
	/**
	 * In the Cursor path this comes from the row's id column; in the JSON path it is the GradeID
	 * argument.
	 */
	private String gradeId;// 所在记录的班级id

	public String getStudentId() {
		return studentId;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getStudentTrueName() {
		return studentTrueName;
	}

	public void setStudentTrueName(String studentTrueName) {
		this.studentTrueName = studentTrueName;
	}

	public boolean isBoy() {
		return isBoy;
	}

	public void setBoy(boolean isBoy) {
		this.isBoy = isBoy;
	}

	public String getStudentEmail() {
		return studentEmail;
	}

	public void setStudentEmail(String studentEmail) {
		this.studentEmail = studentEmail;
	}

	public String getStudentQQ() {
		return studentQQ;
	}

	public void setStudentQQ(String studentQQ) {
		this.studentQQ = studentQQ;
	}

	public String getMobileNO() {
		return mobileNO;
	}

	public void setMobileNO(String mobileNO) {
		this.mobileNO = mobileNO;
	}

	public String getTelephoneNO() {
		return telephoneNO;
	}

	public void setTelephoneNO(String telephoneNO) {
		this.telephoneNO = telephoneNO;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public String getIconLocalPath() {
		return iconLocalPath;
	}

	public void setIconLocalPath(String iconLocalPath) {
		this.iconLocalPath = iconLocalPath;
	}

	public String getGradeId() {
		return gradeId;
	}

	public void setGradeId(String gradeId) {
		this.gradeId = gradeId;
	}

	public Student() {

	}

	/**
	 * The cursor must be on a row with all eleven columns, or getColumnIndexOrThrow throws
	 * IllegalArgumentException; only a sex value of 1 sets isBoy.
	 */
	public Student(Cursor cursor) {
		this.setBoy(cursor.getShort(cursor.getColumnIndexOrThrow("sex")) == 1);
		this.setGradeId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
		this.setIconLocalPath(cursor.getString(cursor
				.getColumnIndexOrThrow("local_path")));
		this.setIconURL(cursor.getString(cursor
				.getColumnIndexOrThrow("icon_url")));
		this.setMobileNO(cursor.getString(cursor
				.getColumnIndexOrThrow("mobile_number")));
		this.setStudentEmail(cursor.getString(cursor
				.getColumnIndexOrThrow("email")));
		this.setStudentId(cursor.getString(cursor
				.getColumnIndexOrThrow("sutend_id")));
		this.setStudentName(cursor.getString(cursor
				.getColumnIndexOrThrow("name")));
		this.setStudentQQ(cursor.getString(cursor.getColumnIndexOrThrow("qq")));
		this.setStudentTrueName(cursor.getString(cursor
				.getColumnIndexOrThrow("true_name")));
		this.setTelephoneNO(cursor.getString(cursor
				.getColumnIndexOrThrow("telephone_number")));
	}

	/**
	 * Fields are assigned in order, and any exception is logged and swallowed, so a missing key
	 * leaves that field and every later one unset. For example, without qq the id, names, sex and
	 * email are set, but the phone fields, icon URL, icon path and gradeId stay null.
	 */
	public Student(JSONObject jo, String GradeID) {
		try {
			this.studentId = jo.getString("id");
			this.studentName = jo.getString("name");
			this.studentTrueName = jo.getString("true_name");
			// isBoy is true only when sex equals the exact string 男; any other value, including an
			// empty one, gives false.
			this.isBoy = "男".equals(jo.getString("sex"));
			this.studentEmail = jo.getString("email");
			this.studentQQ = jo.getString("qq");
			this.mobileNO = jo.getString("mobile");
			this.telephoneNO = jo.getString("phone");
			this.iconURL = jo.getString("icon_path");
			// The path is the fixed icon directory plus studentId plus .png; for example id 42
			// ends in Icon/42.png.
			this.iconLocalPath = "/mnt/sdcard/FounderClass/UserInfos/Icon/"
					+ this.studentId + ".png";
			this.gradeId = GradeID;
		} catch (Exception e) {
			LogTag.i("Student的实体类", "解析Json字符串出错");
			e.printStackTrace();
		}
	}
}
