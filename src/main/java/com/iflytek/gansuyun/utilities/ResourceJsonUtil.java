package com.iflytek.gansuyun.utilities;

import com.iflytek.gansuyun.models.ResCommentModel;
import com.iflytek.gansuyun.models.ResFilterModel;
import com.iflytek.gansuyun.models.ResourceInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceJsonUtil {
	
	// 获取资源总数
    public static String getResourceCount(String jsonString) {
        // Stays 0 when parsing fails or "total" is missing or not numeric, since getInt throws
        // JSONException in those cases; the result is then "000000".
        int jsonRes = 0;
        try {
        	// Loops because more than one mark may precede the JSON text.
        	while (jsonString.startsWith("\ufeff")) {
                jsonString = jsonString.substring(1);
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            jsonRes = jsonObject.getInt("total");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Left-pads the count with zeros to exactly six characters, e.g. 42 gives "000042"; a
        // count of more than six digits keeps only its first six, so 1234567 gives "123456".
        String res = String.valueOf(jsonRes);
        if (res == null) {
        	res = "000000";
        } else if (res.length() == 1) {
        	res = "00000" + res;
        } else if (res.length() == 2) {
        	res = "0000" + res;
        } else if (res.length() == 3) {
        	res = "000" + res;
        } else if (res.length() == 4) {
        	res = "00" + res;
        } else if (res.length() == 5) {
        	res = "0" + res;
        } else if (res.length() == 6) {
        	res = "" + res;
        } else {
        	res = res.substring(0,6);
        }
        return res;
    }
    
	// 获取筛选器年级列表
	public static List<ResFilterModel> getGradeList(String jsonFile) {
			
		List<ResFilterModel> resList = new ArrayList<ResFilterModel>();

		try {
			// Expects a bare top-level array of objects with "code" and "name" and, unlike most
			// parsers here, strips no byte-order mark. A missing code or name makes getString
			// throw, which stops the loop and returns the entries added before it.
			JSONArray entries = new JSONArray(jsonFile);
			for (int i = 0; i < entries.length(); i++) {				
				JSONObject entry = entries.getJSONObject(i);
				ResFilterModel grade = new ResFilterModel();
				grade.setFilterCode(entry.getString("code"));
				grade.setFilterName(entry.getString("name"));
				resList.add(grade);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resList;
	}
    
	// 获取资源列表
    public static List<ResourceInfo> getResourceList(String jsonString) {

		List<ResourceInfo> resList = new ArrayList<ResourceInfo>();
		try {
			while (jsonString.startsWith("\ufeff")) {
                jsonString = jsonString.substring(1);
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            // A missing or non-array "data" makes getJSONArray throw, so the result is an empty
            // list.
            JSONArray jsonData = jsonObject.getJSONArray("data");
            // One formatter serves the whole loop and renders in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (int i = 0; i < jsonData.length(); i++) {
                JSONObject jsonObject2 = jsonData.getJSONObject(i);
                ResourceInfo resource = new ResourceInfo();
                // optString yields "" and optInt 0 for absent keys, so incomplete items are still
                // added with blank fields.
                resource.setResName(jsonObject2.optString("nametitle"));
                resource.setResId(jsonObject2.optString("vendorResId"));
                // The first ten characters of "utime" are read as seconds, converted to
                // milliseconds and passed to format.
                // Fewer than ten characters or a non-digit throws an unchecked exception that the
                // JSONException handler does not catch.
                resource.setLastModify(sdf.format(Long.parseLong(jsonObject2.optString("utime").substring(0, 10)) * 1000L));
                resource.setExtension(jsonObject2.optString("extension"));
                resource.setViewCount(jsonObject2.optInt("vcount"));
                resource.setThumbUrl(jsonObject2.optString("thumbUrl"));
                resource.setResUrl(jsonObject2.optString("fileurl"));
                resource.setResDescription(jsonObject2.optString("desc"));
                // The item's "commentscore" is stored as the score count.
                resource.setScoreCount(jsonObject2.optInt("commentscore"));
                resList.add(resource);
            }
        } catch (JSONException e) {
			e.printStackTrace();
		}
		return resList;
	}
    
	// 获取资源详情信息
    public static ResourceInfo getResourceInfo(String jsonString) {
        ResourceInfo resource = null;
        try {
            // Created before parsing so that partly filled fields are discarded when the catch
            // sets it back to null.
            resource = new ResourceInfo();
            // Both "data" and its "res" object are required; without either, getJSONObject throws
            // and the method returns null.
            JSONObject jsonData = new JSONObject(jsonString).getJSONObject("data");
            JSONObject jsonRes = jsonData.getJSONObject("res");
            resource.setResName(jsonRes.optString("title"));
            resource.setResId(jsonRes.optString("id"));
            // The modification time is kept as the raw string, unlike the list parser, which
            // formats "utime".
            resource.setLastModify(jsonRes.optString("lastmodify"));
            resource.setExtension(jsonRes.optString("extension"));
            // The "statistics", "prop" and "scoreInfo" objects must also be present: optJSONObject
            // returns null for an absent key and the following opt call then throws a
            // NullPointerException, which the JSONException handler does not catch.
            resource.setViewCount(jsonRes.optJSONObject("statistics").optInt("viewcount"));
            resource.setThumbUrl(jsonRes.optString("thumburl"));
            resource.setResUrl(jsonRes.optString("fileurl"));
            resource.setResDescription(jsonRes.optString("description"));
            resource.setPreviewUrl(jsonRes.optString("previewurl"));
            JSONObject size = jsonData.optJSONObject("prop");
            resource.setResSize(size.optString("size"));
            resource.setScoreCount(jsonRes.optJSONObject("statistics").optInt("score"));
            resource.setCommentCount(jsonRes.optJSONObject("statistics").optInt("commentcount"));
            resource.setResLength(jsonRes.optLong("length"));
            JSONObject cscore = jsonData.optJSONObject("scoreInfo");
            // Evaluate becomes true only for a nonzero score, e.g. 4; a score of 0 and an absent
            // score both give false.
            if (cscore.optInt("score") == 0) {
                resource.setEvaluate(false);
            } else {
                resource.setEvaluate(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            resource = null;
        }

        return resource;
    }

    // 获取筛选器筛选条件列表
    public static Map<String, List<ResFilterModel>> getResCatalog(String jsonLists) {

		// Holds up to three lists under the keys "phases", "subjects" and "publishers"; a
		// JSONException in a later group leaves the earlier lists in the map.
		Map<String, List<ResFilterModel>> resMap = new HashMap<String, List<ResFilterModel>>();

		try {
			while (jsonLists.startsWith("\ufeff")) {
                jsonLists = jsonLists.substring(1);
            }
            JSONObject jsonRes = new JSONObject(jsonLists);
            // 学段筛选器列表
            JSONArray gradeResArray = jsonRes.optJSONArray("phases");
            List<ResFilterModel> gradeResList = new ArrayList<ResFilterModel>();
            // Each list begins with a catch-all entry coded "0000" at position 0, so server
            // entries take positions 1 to n; two phases give positions 0, 1 and 2.
            gradeResList.add(new ResFilterModel("0000", "全部学段", false, 0));
            for (int i = 0; i < gradeResArray.length(); i++) {
                ResFilterModel resFilterModel = new ResFilterModel();
                JSONObject jsonItem = gradeResArray.getJSONObject(i);
                resFilterModel.setFilterCode(jsonItem.getString("phaseCode"));
                resFilterModel.setFilterName(jsonItem.getString("phaseName"));
                resFilterModel.setSelected(false);
                resFilterModel.setPosition(i + 1);
                gradeResList.add(resFilterModel);
            }
            resMap.put("phases", gradeResList);
            // 学科筛选器列表
            JSONArray subjectResArray = jsonRes.optJSONArray("subjects");
            List<ResFilterModel> subjectResList = new ArrayList<ResFilterModel>();
            // Same layout as the phase list: catch-all entry first, then server entries from
            // position 1.
            subjectResList.add(new ResFilterModel("0000", "全部学科", false, 0));
            for (int i = 0; i < subjectResArray.length(); i++) {
                ResFilterModel resFilterModel = new ResFilterModel();
                JSONObject jsonItem = subjectResArray.getJSONObject(i);
                resFilterModel.setFilterCode(jsonItem.getString("subCode"));
                resFilterModel.setFilterName(jsonItem.getString("subName"));
                resFilterModel.setPosition(i + 1);
                resFilterModel.setSelected(false);
                subjectResList.add(resFilterModel);
            }
            resMap.put("subjects", subjectResList);
            // 版本筛选器列表
            JSONArray publisherResArray = jsonRes.optJSONArray("publishers");
            List<ResFilterModel> publisherResList = new ArrayList<ResFilterModel>();
            publisherResList.add(new ResFilterModel("0000", "全部版本", false, 0));
            for (int i = 0; i < publisherResArray.length(); i++) {
                ResFilterModel resFilterModel = new ResFilterModel();
                JSONObject jsonItem = publisherResArray.getJSONObject(i);
                resFilterModel.setFilterCode(jsonItem.getString("pubverCode"));
                resFilterModel.setFilterName(jsonItem.getString("pubverName"));
                resFilterModel.setPosition(i + 1);
                resFilterModel.setSelected(false);
                publisherResList.add(resFilterModel);
            }
            resMap.put("publishers", publisherResList);
        } catch (JSONException e) {
			e.printStackTrace();
		}
		return resMap;
	}
    
    // 获取资源评论列表
    public static List<ResCommentModel> getResCommentList(String jsonString) {
    	List<ResCommentModel> resCommentLists = new ArrayList<ResCommentModel>();
        try {
        	while (jsonString.startsWith("\ufeff")) {
                jsonString = jsonString.substring(1);
            }
        	JSONObject jsonRes = new JSONObject(jsonString);
            JSONArray commentArray = jsonRes.optJSONArray("commentLists");
            // The total arrives in "commentCounts" as a string; optString gives "" when it is
            // absent, and Integer.parseInt then throws an uncaught NumberFormatException.
            int commentCount = Integer.parseInt((jsonRes.optString("commentCounts")));
            for (int i = 0; i < commentArray.length(); i++) {
                JSONObject jsonItem = commentArray.optJSONObject(i);
                ResCommentModel resCommentModel = new ResCommentModel();
                resCommentModel.setCommentId(jsonItem.optString("comment_id"));
                resCommentModel.setAvatar(jsonItem.optString("avatar"));
                resCommentModel.setCommentContent(jsonItem.optString("content"));
                resCommentModel.setCommentTime(jsonItem.optString("ctime"));
                resCommentModel.setLogin(jsonItem.optString("login"));
                resCommentModel.setLoginName(jsonItem.optString("uname"));
                resCommentModel.setToCommentId(jsonItem.optString("to_comment_id"));
                resCommentModel.setResId(jsonItem.optString("rid"));
                resCommentModel.setUserId(jsonItem.optString("uid"));
                // Every model carries the same response-wide total.
                resCommentModel.setCommentCount(commentCount);
                resCommentLists.add(resCommentModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resCommentLists;
    }
    
}
