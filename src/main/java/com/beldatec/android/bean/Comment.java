package com.beldatec.android.bean;

import android.text.TextUtils;

import com.beldatec.android.util.SignUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 评价基本信息
 */
public class Comment implements Serializable {

	public String id;// 用户任务评价索引
	public String userId;// 评价人
	public String objectId;// 评价用户（被评价人）
	public String title;// 评价标题
	public String context;// 评价内容
	public String type;// 评价类型 01:评价用户 02：评价任务
	public String createTm;// 评价时间
	public String state; // 评价状态 00：无效 01：有效
	public String seq; // 序号
	public String level; // 评级
	public String reId; // 任务编号
	public String objUserId; // 被评价人id
	public String funType; // 功能类型
	public String rwwc; // 任务完成速度 01:一般 02:中等 03:快 04:非常快
	public String jsnl; // 技术水平 01:一般 02:中等 03:高超 04:非常高超
	public String gtnl; // 交流能力 01:一般 02:中等 03:强 04:非常强
	public String fwtd; // 服务态度 01:一般 02:中等 03:好 04:非常好

	/**
	 * Signs only the non-empty fields; a null or "" field is left out entirely. If every field is
	 * empty, the result is "".
	 */
	public String getCommentMd5() {
		StringBuffer sb = new StringBuffer();
		// Each present field becomes "name=value#". For example, id "7" and userId "u1" give
		// "id=7#userId=u1#".
		sb.append(TextUtils.isEmpty(id) ? "" : ("id=" + id + "#"));
		sb.append(TextUtils.isEmpty(userId) ? "" : ("userId=" + userId + "#"));
		sb.append(TextUtils.isEmpty(objectId) ? "" : ("objectId=" + objectId + "#"));
		sb.append(TextUtils.isEmpty(title) ? "" : ("title=" + title + "#"));
		sb.append(TextUtils.isEmpty(context) ? "" : ("context=" + context + "#"));
		sb.append(TextUtils.isEmpty(type) ? "" : ("type=" + type + "#"));
		sb.append(TextUtils.isEmpty(createTm) ? "" : ("createTm=" + createTm + "#"));
		sb.append(TextUtils.isEmpty(state) ? "" : ("state=" + state + "#"));
		sb.append(TextUtils.isEmpty(seq) ? "" : ("seq=" + seq + "#"));
		sb.append(TextUtils.isEmpty(level) ? "" : ("level=" + level + "#"));
		sb.append(TextUtils.isEmpty(reId) ? "" : ("reId=" + reId + "#"));
		sb.append(TextUtils.isEmpty(objUserId) ? "" : ("objUserId=" + objUserId + "#"));
		sb.append(TextUtils.isEmpty(funType) ? "" : ("funType=" + funType + "#"));
		sb.append(TextUtils.isEmpty(rwwc) ? "" : ("rwwc=" + rwwc + "#"));
		sb.append(TextUtils.isEmpty(jsnl) ? "" : ("jsnl=" + jsnl + "#"));
		sb.append(TextUtils.isEmpty(gtnl) ? "" : ("gtnl=" + gtnl + "#"));
		sb.append(TextUtils.isEmpty(fwtd) ? "" : ("fwtd=" + fwtd + "#"));
		String available = sb.toString();
		Map<String, String> signData = new HashMap<>();
		if (!TextUtils.isEmpty(available)) {
			// Splitting on '#' gives ["id=7", "userId=u1"]. The trailing '#' adds no piece because
			// split drops trailing empty strings.
			// Only a '#' followed by a field name and '=' ends a piece, so a '#' or '='
			// in a value stays in it.
			String[] available_arr = available.split("#(?=[A-Za-z]+=)");
			if (available_arr != null && available_arr.length > 0) {
				for (String field : available_arr) {
					if (TextUtils.isEmpty(field)) continue;
					String[] item_arr = field.split("=", 2);
					// Each piece is split on '=' into a name and a value, for example {id=7,
					// userId=u1}, and that map is what SignUtils.buildSign receives.
					signData.put(item_arr[0], item_arr[1]);
				}
			}
			if (!signData.isEmpty())
				return SignUtils.buildSign(signData);
		}
		return "";
	}
}
