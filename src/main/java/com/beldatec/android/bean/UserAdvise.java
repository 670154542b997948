/*
 * Holds a user's suggestion (author, title, content, creation time) and derives a signature from
 * its non-empty fields by joining them as name=value#, splitting that text back into a map and
 * handing it to SignUtils.buildSign.
 */
package com.beldatec.android.bean;

import android.text.TextUtils;

import com.beldatec.android.util.SignUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户建议
 */
public class UserAdvise implements Serializable {

	public String  id;// 主键
	public String  userId;// 用户id
	public String  title;// 建议标题
	public String  content;// 建议内容
	public String  createTime;// 创建时间

	/**
	 * All five fields take part, createTime included; with every one empty the method returns an
	 * empty string and never calls SignUtils.
	 */
	public String getAdviseMd5() {

		StringBuffer sb = new StringBuffer();

		sb.append(TextUtils.isEmpty(id) ? "" : ("id=" + id + "#"));
		sb.append(TextUtils.isEmpty(userId) ? "" : ("userId=" + userId + "#"));
		sb.append(TextUtils.isEmpty(title) ? "" : ("title=" + title + "#"));
		sb.append(TextUtils.isEmpty(content) ? "" : ("content=" + content + "#"));
		sb.append(TextUtils.isEmpty(createTime) ? "" : ("createTime=" + createTime + "#"));
		String available = sb.toString();
		Map<String, String> signData = new HashMap<>();
		if (!TextUtils.isEmpty(available)) {
			// Only a '#' followed by a field name and '=' ends a piece, so a '#' or '='
			// in a value stays in it.
			String[] available_arr = available.split("#(?=[A-Za-z]+=)");
			if (available_arr != null && available_arr.length > 0) {
				for (String field : available_arr) {
					if (TextUtils.isEmpty(field)) continue;
					String[] item_arr = field.split("=", 2);
					// The last value keeps the final '#' because that '#' is not followed by a
					// name and '=', e.g. content=hi# maps content to hi#.
					signData.put(item_arr[0], item_arr[1]);
				}
			}
			if (!signData.isEmpty())
				return SignUtils.buildSign(signData);
		}
		return "";
	}
}
