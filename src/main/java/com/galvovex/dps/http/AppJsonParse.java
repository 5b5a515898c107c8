/*
 * Turns JSON responses from the server into the app's entity objects, one method per response
 * shape. Most methods wrap the outcome in BaseClass or BaseListClass with a return type of 0 when
 * no content arrived, 1 on success and 2 when the server reported failure, plus an error message.
 * The timetable and course parsers also write what they parse into local SQLite helpers, opening
 * and closing them within each call. Exceptions during parsing are caught and logged, so callers
 * get whatever was filled in before the exception rather than a thrown error.
 */
package com.galvovex.dps.http;

import android.content.Context;

import com.galvovex.dps.base.httpforcloud.IHttpConnectingListener;
import com.galvovex.dps.db.business.CourseSQLiteData;
import com.galvovex.dps.db.business.MaterialGroupSQLiteDatabase;
import com.galvovex.dps.db.business.MaterialSQLiteData;
import com.galvovex.dps.db.business.TimetableSQLiteData;
import com.galvovex.dps.db.entity.ActiveInfo;
import com.galvovex.dps.db.entity.AuthoResByUserMsg;
import com.galvovex.dps.db.entity.Authorize;
import com.galvovex.dps.db.entity.BookCert;
import com.galvovex.dps.db.entity.Course;
import com.galvovex.dps.db.entity.Discipline;
import com.galvovex.dps.db.entity.Material;
import com.galvovex.dps.db.entity.MaterialGroup;
import com.galvovex.dps.db.entity.TextBook;
import com.galvovex.dps.db.entity.TimetableItem;
import com.galvovex.dps.db.entity.User;
import com.galvovex.dps.http.bean.BaseClass;
import com.galvovex.dps.http.bean.BaseListClass;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.LogTag;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppJsonParse {

	private static final String IS_SUCCESSED = "1";
	public Object parseLoginJson(String content) {
		return null;
	}
	
	//激活接口，解析json转ActiveInfo
	public BaseClass<ActiveInfo> parseActiveInfoJson(String content, Map<String, String> vars) {
		// Activation responses signal success with an integer "success" field rather than the
		// string "status" used by the login and certificate parsers further down.
		BaseClass<ActiveInfo> baseClass=new BaseClass<ActiveInfo>();
		ActiveInfo info=null;
		// Null content means no response arrived and is reported as return type 0 with a network
		// hint.
		if (content == null) {
			baseClass.setReturnType(0);
			baseClass.setErrorMsg("请检查网络");
		} else {
			try {
								
				JSONObject result = new JSONObject(content);
				int isSuccessed = result.getInt("success");
				
				// Only a success value of 1 builds an ActiveInfo; any other value is returned as
				// type 2 with the server's "message" and a null payload.
				if (isSuccessed == 1) {
					baseClass.setReturnType(1);
					baseClass.setErrorMsg("升级成功");
					JSONObject rss = result.getJSONObject("data");
				    info = new ActiveInfo(rss);
				} else {
					baseClass.setReturnType(2);
					baseClass.setErrorMsg(result.getString("message"));
				}
				baseClass.setE(info);
				
			} catch (JSONException e) {
				LogTag.i("exception", e.getMessage());
				// Only the message is replaced here, so if "data" is missing after success was
				// read, the return type stays 1 while the message becomes the parse error.
				baseClass.setErrorMsg("JSON解析错误");
			} catch (Exception e) {
				LogTag.i("exception", e.getMessage());
			}
		}

		return baseClass;
	}
	
	//Timetable,课表接口解析json转ArrayList<TimetableItem>列表
	public ArrayList<TimetableItem> parseTimetableJson(Context context,long timeSelected,String content) {
		// Stays null when content is null, success is not 1, or parsing fails before the list is
		// created; a failure inside the loop returns the items parsed so far.
		ArrayList<TimetableItem> timetableList = null;
		if (content != null) {
			try {
				JSONObject result = new JSONObject(content);
				int isSuccessed = result.getInt("success");
				if (isSuccessed == 1) {
					timetableList = new ArrayList<TimetableItem>();
					
					// Used only as a set of the ids in this response, checked after the loop to
					// find stored rows that are no longer listed.
					Map<String, String> lasttimetable = new HashMap<String, String>(); 
					
					JSONArray data = result.getJSONArray("data");
					TimetableItem timetable;
					TimetableSQLiteData timetableData = new TimetableSQLiteData(context);
					try {
					// Read before any insert so the cleanup compares against what was stored for
					// this time beforehand, not against the rows this loop writes.
					List<TimetableItem> oldtimetableList = timetableData.getTimetablesFromDB(timeSelected);
					for (int i = 0; i < data.length(); i++) {
						JSONObject item = data.getJSONObject(i);
						timetable = new TimetableItem(item.getString("id"),
								item.getString("course_id"),
								item.getString("course_name"),
								item.getString("discipline_name"),
								item.getString("data_bus_id"),
								item.getString("ematerial_ids"),
								item.getString("cohort_id"),
								item.getString("user_publish_id"),
								item.getString("user_publish_name"),
								item.getString("class_node"),
								item.getString("week_day"),
								item.getString("date_time"),
								item.getString("cohort_name"),
								item.getString("data_bus_name"));
						lasttimetable.put(item.getString("id"), "");
						timetableList.add(timetable);
						// Each item is written to the local table as soon as it is parsed, so
						// items read before a parse failure are already stored.
						timetableData.insertOrUpdate(timetable);
					}
					//删除无用课程
					if(oldtimetableList!=null&&oldtimetableList.size()>0){
						for(int i=0;i<oldtimetableList.size();i++){
							if(!lasttimetable.containsKey(oldtimetableList.get(i).getId())){
								timetableData.deleteTimetable(oldtimetableList.get(i).getId());
							}
						}
					}
					
					} finally {
					// Closes the helper even when parsing throws; the exception then reaches the
					// outer handlers.
					timetableData.close();
					}
				}
			} catch (JSONException e) {
				LogTag.i("exception", e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return timetableList;
	}

	//Discipline,学科列表接口解析json转ArrayList<Discipline>列表
	public ArrayList<Discipline> parseDisciplineListJson(String content) {

		// Returned even on failure, so callers get an empty list, or the items read before an
		// error, instead of null.
		ArrayList<Discipline> disciplineList = new ArrayList<Discipline>();

		try {
			JSONObject result = new JSONObject(content);
			int isSuccessed = result.getInt("success");
			if (isSuccessed == 1) {
				JSONArray data = result.getJSONArray("data");
				Discipline discipline;
				for (int i = 0; i < data.length(); i++) {
					JSONObject item = data.getJSONObject(i);
					// Each item needs id, name and timemodified; a missing key throws and ends the
					// loop with the earlier items kept.
					discipline = new Discipline(item.getString("id"), item
							.getString("name"), item
							.getString("timemodified"));

					disciplineList.add(discipline);
				}
			}
		} catch (JSONException e) {
			LogTag.i("exception", e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			LogTag.i("exception", e.getMessage());
		}
		return disciplineList;
	}
     //Course 课文接口解析json转Course
	public Course parseCourseJson(Context context, String content) {
		// Null unless content parses with success 1; once created, the Course is returned even if
		// a later step throws, but in that case it is not saved by insertOrUpdate.
		Course courseInfo = null;
		if (content != null) {
			try {
				JSONObject result = new JSONObject(content);
				int isSuccessed = result.getInt("success");
				if (isSuccessed == 1) {
					courseInfo = new Course();
					Material material = null;
					// Both helpers are opened before parsing and closed in the finally below,
					// whatever happens in between.
					MaterialSQLiteData materialData = new MaterialSQLiteData(context);
					CourseSQLiteData coursedata = new CourseSQLiteData(context);
					try {

					JSONObject data = result.getJSONObject("data");
					String courseID = data.getString("id");
					courseInfo.setCourse_id(courseID);
					courseInfo.setTeaching_important_points(data
							.getString("teaching_important_points"));
					courseInfo.setTeaching_difficult_points(data
							.getString("teaching_difficult_points"));
					courseInfo.setTeaching_goals(data
							.getString("teaching_goals"));
					courseInfo.setCourse_name(data.getString("name"));

					// 解析课文资源
					JSONArray resourceInfo = data.getJSONArray("resources");
					ArrayList<Material> materialList = new ArrayList<Material>();
					StringBuffer materialIds = new StringBuffer();
					for (int i = 0; i < resourceInfo.length(); i++) {
						JSONObject item = resourceInfo.getJSONObject(i);
						String materialID = item.getString("id");
						material = new Material(materialID,
								item.getString("name"),
								item.getString("mime_type").replaceAll(" ", ""),
								item.getString("size"),
								item.getString("file_path"));
						materialList.add(material);
						// Materials already in the table are left as they are; only unknown ids
						// are inserted.
						if (!materialData.isExists(material.getId())) {
							materialData.insert(material);
						}
						materialIds.append(materialID);
						// The separator goes only between ids, so ids 7 and 9 give "7,9".
						if (i + 1 < resourceInfo.length()) {
							materialIds.append(",");
						}
					}
					courseInfo.setMaterial_ids(materialIds.toString());

					// 解析课文资源分组
					StringBuffer groupIDs = new StringBuffer();
					JSONArray materialGroupObj = data.getJSONArray("resource_group");
					// An empty group array skips this block, leaving the course's stored groups
					// untouched and its group id list unset.
					if(materialGroupObj!=null&&materialGroupObj.length()>0){
						MaterialGroupSQLiteDatabase materialGroupSQLiteDatabase=new MaterialGroupSQLiteDatabase(context);
						try {
						int cout=materialGroupObj.length();
						// Clears the course's groups first so the stored groups match this
						// response instead of piling up across calls.
						materialGroupSQLiteDatabase.deleteMaterialGroupByCourseID(courseID);
						for(int i=0;i<cout;i++){
							JSONObject jsonObject=materialGroupObj.getJSONObject(i);
							String id=jsonObject.getString("id");
							MaterialGroup materialGroup=new MaterialGroup(id, jsonObject.getString("name"), jsonObject.getString("resourceIDs"), courseID);
							groupIDs.append(id);
							// A comma follows every id; the trailing one is cut off after the
							// loop.
							groupIDs.append(",");
							materialGroupSQLiteDatabase.insertGroup(materialGroup);
						}
						} finally {
							materialGroupSQLiteDatabase.close();
						}
					}
					// Drops the final comma, so groups 3 and 5 become "3,5"; with no groups the
					// field is not set.
					if(groupIDs.length()>0)
					courseInfo.setMaterialGroupIds(groupIDs.substring(0, groupIDs.length()-1));
					
					// Saved only after materials and groups are stored, with both id lists already
					// filled in.
					coursedata.insertOrUpdate(courseInfo);
					} finally {
					materialData.close();
					coursedata.close();
					}
				}
				

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return courseInfo;
	}

	//Ematerial，课本接口数据json转ArrayList<TextBook>列表
	public Object parseEmaterialJson(String content) {
		// This list is what the method returns, typed as Object; it is empty when content fails to
		// parse or success is not 1.
		ArrayList<TextBook> textBookList = new ArrayList<TextBook>();
		try {
			JSONObject result = new JSONObject(content);
			int isSuccessed = result.getInt("success");
			if (isSuccessed == 1) {
				JSONArray data = result.getJSONArray("data");
				TextBook localTextBook;
				for (int i = 0; i < data.length(); i++) {
					JSONObject item = data.getJSONObject(i);
					localTextBook = new TextBook();
					localTextBook.setAuthor(item.getString("author"));

					// Grade and term arrive as strings and are parsed to int; a non-numeric value
					// throws and the Exception handler ends the loop, keeping earlier books.
					localTextBook.setGrade(Integer.parseInt(item.getString("grade")));
					localTextBook.setTerm(Integer.parseInt(item.getString("term")));
					// Local cover, cover name and net disk path start unset and the decompression
					// flag starts at 0 for a freshly listed book.
					localTextBook.setCoverLocal(null);
					localTextBook.setCoverName(null);
					localTextBook.setCoverUrl(item.getString("icon_path"));
					localTextBook.setDiscipline(item.getString("discipline_id"));
					localTextBook.setDescription("");
					localTextBook.setFileUrl(item.getString("file_path"));
					localTextBook.setHasDeCompressed(0);
					// The server's name fills both the local and the display name.
					localTextBook.setLocalBookName(item.getString("name"));
					localTextBook.setNetDiskPath(null);
					localTextBook.setTextBookId(item.getString("id"));
					localTextBook.setTextBookName(item.getString("name"));
					// Stamped with the parse time, not a value from the response.
					localTextBook.setTime(System.currentTimeMillis());
					textBookList.add(localTextBook);
				}
			}
		} catch (JSONException e) {
			LogTag.i("exception", e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			LogTag.i("exception", e.getMessage());
		}
		return textBookList;
	}

	//解析登陆用户的信息
	public BaseClass<User> parseUserJson(String content) {
		// Login responses use a string "status" field, and only "1" counts as success.
		User user = new User();
		BaseClass<User>  baseClass=new BaseClass<User>();
		if (content == null) {
			baseClass.setReturnType(0);
			baseClass.setErrorMsg("请检查网络！");
		} else {
			try {
				JSONObject result = new JSONObject(content);
				String status = result.getString("status");
				if ("1".equals(status)) {
					user.setEmail(result.getString("email"));
					user.setTrueName(result.getString("truename"));
					user.setUserID(result.getString("userid"));
					user.setName(result.getString("loginname"));
					user.setGeneralKey(result.getString("secretKey"));// 通用密钥
					// 服务端角色码转换为本地角色
					if (result.getString("personRole").equals("0")) {
						user.setRole(1);
					} else {
						user.setRole(0);
					}
					// 服务端用户类型码转换为本地类型
					if (result.getString("usertype").equals("0")) {
						user.setType(0);
					} else if (result.getString("usertype").equals("1")) {
						user.setType(2);
					} else if (result.getString("usertype").equals("4")) {
						user.setType(1);
					}
					baseClass.setReturnType(1);
					baseClass.setE(user);
				} else {

					baseClass.setReturnType(2);					
					baseClass.setE(null);
					// errorcode is preferred over msg; when neither key is present no error
					// message is set.
					if(result.has("errorcode"))
					baseClass.setErrorMsg(result.getString("errorcode"));
					else if(result.has("msg"))
					baseClass.setErrorMsg(result.getString("msg"));
				}
			} catch (JSONException e) {
				// Neither handler sets a return type or message; they only log.
				LogTag.i("exception", e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				LogTag.i("exception", e.getMessage());
			}
		}

		return baseClass;
	}

	//绑定阅读券接口，返回Authorize数据列表
	public BaseListClass<List<Authorize>> parseAuthorizeJson(String content, Map<String, String> vars, String learncenterId, IHttpConnectingListener iHttpConnectListener) {
		List<Authorize> authorizes=new ArrayList<Authorize>();
		BaseListClass<List<Authorize>> baseListClass=new BaseListClass<List<Authorize>>();
		if (content == null) {
			baseListClass.setReturnType(0);
			baseListClass.setErrorMsg("请检查网络！");
		} else {
			try {
				JSONObject result = new JSONObject(content);
				String status = result.getString("status");
				if ("1".equals(status)) {
					// The listener receives the raw response before the lists are read, so it is
					// notified even when a later field fails to parse.
					if(iHttpConnectListener!=null)
					iHttpConnectListener.returnData(result);
					// Device bindings become entries with book type 5 and delete flag 0, tied to
					// vars "userId"; vars is read on success, so a null map ends parsing in the
					// Exception handler.
					JSONArray udidJsonArray=result.getJSONArray("bindUdidData");
					int size=udidJsonArray.length();
					Authorize authorize;
					for(int i=0;i<size;++i){
						authorize=new Authorize();
						authorize.setUuid(udidJsonArray.getJSONObject(i).getString("uuid"));
						authorize.setBook_type(5);
						authorize.setUser_id(vars.get("userId"));
						authorize.setIs_delete(0);
						authorize.setInstitutionalUser_id(learncenterId);
						authorizes.add(authorize);
					}
					// User bindings use book type 3 and delete flag 1 and carry four date strings
					// converted by Formater.getDayFormat.
					JSONArray userJsonArray=result.getJSONArray("bindUserData");
					size=userJsonArray.length();
					for(int i=0;i<size;++i){
						authorize=new Authorize();
						authorize.setUuid(userJsonArray.getJSONObject(i).getString("uuid"));
						authorize.setBook_type(3);
						authorize.setBegin_date(Formater.getDayFormat(userJsonArray.getJSONObject(i).getString("beginDate")));
						authorize.setCan_active_date(Formater.getDayFormat(userJsonArray.getJSONObject(i).getString("canActiveDate")));
						authorize.setEnd_date(Formater.getDayFormat(userJsonArray.getJSONObject(i).getString("endDate")));
						authorize.setEnd_date_extend(Formater.getDayFormat(userJsonArray.getJSONObject(i).getString("endDateExtend")));
						// The use time is the year taken from the converted begin date.
						authorize.setUse_time(Formater.getYear(Formater.getDayFormat(userJsonArray.getJSONObject(i).getString("beginDate"))));
						authorize.setUser_id(vars.get("userId"));
						authorize.setIs_delete(1);
						authorize.setInstitutionalUser_id(learncenterId);
						authorizes.add(authorize);
					}
					baseListClass.setReturnType(1);
					baseListClass.setList(authorizes);
				} else {
					baseListClass.setReturnType(2);
					baseListClass.setList(null);
					if(result.has("errorcode"))
					baseListClass.setErrorMsg(result.getString("errorcode"));
					else if(result.has("msg"))
					baseListClass.setErrorMsg(result.getString("msg"));
				}
			} catch (JSONException e) {
				LogTag.i("exception", e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				LogTag.i("exception", e.getMessage());
			}
		}

		return baseListClass;
	}

	//解析阅读券信息，返回BookCert列表
	public BaseListClass<List<BookCert>> parseBookCertJson(String content) {
		List<BookCert> list=new ArrayList<BookCert>();
		BaseListClass<List<BookCert>>  baseListClass=new BaseListClass<List<BookCert>>();
		if (content == null) {
			baseListClass.setReturnType(0);
			baseListClass.setErrorMsg("请检查网络！");
		} else {
			try {
				JSONObject result = new JSONObject(content);
				String status = result.getString("status");
				if ("1".equals(status)) {
				
					// userId is read from the response root and shared by every certificate in
					// "data".
					String userId=result.getString("userId");
					JSONArray rss=result.getJSONArray("data");
					BookCert bookCert;
					JSONObject rs;
					int size=rss.length();
					for(int i=0;i<size;++i){
						bookCert=new BookCert();
						rs=rss.getJSONObject(i);
						bookCert.setUuid(rs.getString("uuid"));
						bookCert.setSum_num(rs.getInt("sumNum"));
						bookCert.setUse_num(rs.getInt("useNum"));
						bookCert.setUser_id(userId);
						int renew_type = rs.getInt("type");
						// Only the yearly type gets renew type 3 and dates; every other type
						// becomes renew type 2 with only the counts set.
						if (BookCert.BOOKTYPE_YEAR == (int)(renew_type)) {// 阅读券为包年包月
							bookCert.setRenew_type(3);
							// Dates arrive in seconds and are multiplied by 1000 to get
							// milliseconds, so 60 becomes 60000.
							bookCert.setBegin_date(rs.getLong("beginDate") * 1000);
							bookCert.setCan_active_date(rs.getLong("canActiveDate") * 1000);
							bookCert.setEnd_date(rs.getLong("endDate") * 1000);
							bookCert.setEnd_date_extend(rs.getLong("endDateExtend") * 1000);
							// The use time is the year of canActiveDate, not of beginDate as in
							// the binding parser.
							bookCert.setUse_time(Formater.getYear(rs.getLong("canActiveDate") * 1000));
						}else{//按次数续费
							bookCert.setRenew_type(2);
						}

						list.add(bookCert);
					}
					baseListClass.setReturnType(1);
					baseListClass.setList(list);
				} else {
					baseListClass.setReturnType(2);
					baseListClass.setList(null);
					if(result.has("errorcode"))
					baseListClass.setErrorMsg(result.getString("errorcode"));
					else if(result.has("msg"))
					baseListClass.setErrorMsg(result.getString("msg"));
				}
			} catch (JSONException e) {
				LogTag.i("exception", e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				LogTag.i("exception", e.getMessage());
			}
		}

		return baseListClass;
	}
	
	//解析个人购买的商品uuid，每个uuid生成一个BookCert
	public BaseListClass<List<BookCert>> parsePersonCertJson(String content, IHttpConnectingListener iHttpConnectListener){
		List<BookCert> list=new ArrayList<BookCert>();
		BaseListClass<List<BookCert>>  baseListClass=new BaseListClass<List<BookCert>>();
		if (content == null) {
			baseListClass.setReturnType(0);
			baseListClass.setErrorMsg("请检查网络！");
		} else {
			try {
				JSONObject result = new JSONObject(content);
				String status = result.getString("status");
				if ("1".equals(status)) {
					if(iHttpConnectListener!=null)
					iHttpConnectListener.returnData(result);
					String userId=result.getString("userId");
					String buyGoodsUuIds=result.getString("buyGoodsUuId");
					// The comma split gives one certificate per id, so "a,b" yields two; a
					// trailing comma adds no entry because String.split drops trailing empty
					// strings.
					String[] buyGoodsUuId=buyGoodsUuIds.split(",");
					BookCert bookCert;
					for(int i=0;i<buyGoodsUuId.length;++i){
						bookCert=new BookCert();
						bookCert.setUuid(buyGoodsUuId[i]);
						bookCert.setUser_id(userId);
						// Each purchased item becomes a single-use certificate: renew type 1, sum
						// and use counts both 1, auth state 0.
						bookCert.setAuth_state(0);
						bookCert.setRenew_type(1);
						bookCert.setSum_num(1);
						bookCert.setUse_num(1);
						list.add(bookCert);
					}
					baseListClass.setReturnType(1);
					baseListClass.setList(list);
				} else {
					baseListClass.setReturnType(2);
					baseListClass.setList(null);				
					if(result.has("errorcode"))
					baseListClass.setErrorMsg(result.getString("errorcode"));						
					else if(result.has("msg"))							
					baseListClass.setErrorMsg(result.getString("msg"));
				}
			} catch (JSONException e) {
				LogTag.i("exception", e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				LogTag.i("exception", e.getMessage());
			}
		}
		return baseListClass;
	}

	//用uuid换取课本信息
	public BaseClass<TextBook> parseTextBookJson(String content, Map<String, String> vars){
		TextBook textBook=new TextBook();
		BaseClass<TextBook>  baseClass=new BaseClass<TextBook>();
		if (content == null) {
			baseClass.setReturnType(0);
			baseClass.setErrorMsg("请检查网络！");
			
		} else {
			try {
				JSONObject result = new JSONObject(content);
				String status = result.getString("status");
				if ("1".equals(status)) {
					JSONObject object=result.getJSONObject("data");					
					// The book id comes from the request's vars "uuid", not from the response, so
					// vars must hold it.
					textBook.setTextBookId(vars.get("uuid"));
					textBook.setTextBookName(object.getString("name"));
					if(object.has("disciplineId"))
					textBook.setDiscipline(object.getString("disciplineId"));
					// Optional fields are set only when present; an empty grade or term string
					// becomes 0 before getInt is attempted.
					if(object.has("grade"))
					textBook.setGrade(object.getString("grade").equals("")?0:object.getInt("grade"));
					if(object.has("term"))
					textBook.setTerm(object.getString("term").equals("")?0:object.getInt("term"));
					if(object.has("author"))
					textBook.setAuthor(object.getString("author"));
					if(object.has("publisher"))
					textBook.setPublisher(object.getString("publisher"));
					if(object.has("version"))
					textBook.setVersion(object.getString("version"));
					if(object.has("iconPath"))
					textBook.setCoverUrl(object.getString("iconPath"));
					// The local cover path is built from a fixed directory plus "ematerial_" and
					// the uuid, regardless of the response.
					textBook.setCoverLocal("/mnt/sdcard/FounderClass/COVER"+File.separator+"ematerial_"+vars.get("uuid"));
					if(object.has("filePath"))
					textBook.setFileUrl(object.getString("filePath"));
					baseClass.setReturnType(1);
					baseClass.setE(textBook);
				} else {
					baseClass.setReturnType(2);
					baseClass.setE(null);				
					if(result.has("errorcode"))
					baseClass.setErrorMsg(result.getString("errorcode"));						
					else if(result.has("msg"))							
					baseClass.setErrorMsg(result.getString("msg"));
				}
			} catch (JSONException e) {
				LogTag.i("exception", e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				LogTag.i("exception", e.getMessage());
			}
		}
		return baseClass;
	}

	/**	
	 * 解析main.xml路径，成功时路径在"rs"字段
	 */
	public BaseClass<String> parseMainXmlJson(String content, Map<String, String> vars) {
		BaseClass<String>  baseClass=new BaseClass<String>();
		if (content == null) {
			baseClass.setReturnType(0);
			baseClass.setErrorMsg("请检查网络！");
		} else {
			try {
				JSONObject result = new JSONObject(content);
				String status = result.getString("status");
				if ("1".equals(status)) {
					// On success the path string is the whole payload; failures prefer errorcode
					// over msg.
					String str = result.getString("rs");
					baseClass.setE(str);
					baseClass.setReturnType(1);
				} else {
					baseClass.setReturnType(2);
					baseClass.setE(null);					
					if(result.has("errorcode"))
					baseClass.setErrorMsg(result.getString("errorcode"));
					else if(result.has("msg"))
					baseClass.setErrorMsg(result.getString("msg"));
				}
			} catch (JSONException e) {
				LogTag.i("exception", e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				LogTag.i("exception", e.getMessage());
			}
		}
		return baseClass;
	}
	/**
	 * 解析绑定uuid的结果，失败时优先取"msg"作为错误信息
	 */
	public BaseClass<String> parseBindUuid(String content, Map<String, String> vars) {
		BaseClass<String>  baseClass=new BaseClass<String>();
		if (content == null) {
			baseClass.setReturnType(0);
			baseClass.setErrorMsg("请检查网络！");
		} else {
			try {
				JSONObject result = new JSONObject(content);
				String status = result.getString("status");
				if ("1".equals(status)) {
					// Here "msg" is the success payload itself, not an error text.
					String str = result.getString("msg");
					baseClass.setE(str);;
					baseClass.setReturnType(1);
				} else {
					baseClass.setReturnType(2);
					baseClass.setE(null);
					// Failure prefers msg over errorcode, the reverse of the login and certificate
					// parsers.
					if(result.has("msg"))
					baseClass.setErrorMsg(result.getString("msg"));
					else if(result.has("errorcode"))
					baseClass.setErrorMsg(result.getString("errorcode"));
				}
			} catch (JSONException e) {
				LogTag.i("exception", e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				LogTag.i("exception", e.getMessage());
			}
		}
		return baseClass;
	}

	/**
	 * 解析用户授权结果，转为AuthoResByUserMsg
	 */
	public BaseClass<AuthoResByUserMsg> parseAuthoResByUser(String content, Map<String, String> vars) {
		BaseClass<AuthoResByUserMsg>  baseClass=new BaseClass<AuthoResByUserMsg>();
		if (content == null) {
			baseClass.setReturnType(0);
			baseClass.setErrorMsg("请检查网络！");
		} else {
			try {
				JSONObject result = new JSONObject(content);
				String status = result.getString("status");
				if ("1".equals(status)) {
					AuthoResByUserMsg authoResByUserMsg=new AuthoResByUserMsg();
					// All five fields are required on success; a missing one throws before the
					// payload and return type are set.
					authoResByUserMsg.setBeginDate(result.getString("beginDate"));
					authoResByUserMsg.setEndDate(result.getString("endDate"));
					authoResByUserMsg.setEndDateExtend(result.getString("endDateExtend"));
					authoResByUserMsg.setMsg(result.getString("msg"));
					authoResByUserMsg.setUseEndTime(result.getString("useEndTime"));
					baseClass.setE(authoResByUserMsg);
					baseClass.setReturnType(1);
				} else {
					baseClass.setReturnType(2);
					baseClass.setE(null);
					// As with the uuid binding parser, msg is preferred over errorcode on failure.
					if(result.has("msg"))
					baseClass.setErrorMsg(result.getString("msg"));
					else if(result.has("errorcode"))
					baseClass.setErrorMsg(result.getString("errorcode"));
				}
			} catch (JSONException e) {
				LogTag.i("exception", e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				LogTag.i("exception", e.getMessage());
			}
		}
		return baseClass;
	}
}
