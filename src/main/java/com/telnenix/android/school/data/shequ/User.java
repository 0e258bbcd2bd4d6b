/*
 * Serializable contact record with identity, profile and class fields, plus helpers that turn
 * users into text. toString feeds parserList, which joins users into a bracketed list; getType
 * maps the numeric type to a label used by both detail methods, and getName picks name or nickname
 * for display.
 */
package com.telnenix.android.school.data.shequ;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * ClassName: User <br/>
 * Function: 添加联系人用得user信息
 */
public class User implements Serializable{

	/**
	 * userId
	 */
	public long id;

	/**
	 * 用户帐号id
	 */
	public long accountId;

	public String name;

	/**
	 * 用户类型 1老师，2学生，3家长
	 */
	public int type;

	public long remote_id;

	public String province_add;

	public int iscommon = 0;

	public String nickname;

	public String profile_url;

	public static final int FmlNumTypeBase = 10;

	/**
	 * 时间戳
	 */
	public String timestamp;

	/**
	 * 是否已勾选
	 */
	public boolean checked;

	public String school;

	public String sex;

	public List<Clazz> clazz;

	/**
	 * 班级名称
	 */
	public String classname;

	public String tel;

	public long groupId;


	@Override
	public String toString() {
		return "{\n" + "  id:" + id + ",\n" + "  name:" + name + ",\n" + "  type:" + type
				+ ",\n" + "  remoteId:" + remote_id + ",\n" + "  provinceAdd:" + province_add
				+ ",\n" + "  nickname:" + nickname + ",\n" + "  profileUrl:" + profile_url + ",\n"
				+ "}";

	}

	public static String parserList(List<User> users) {

		if (users != null) {
			String nn = "[\n";
			StringBuffer sb = new StringBuffer(nn);
			for (User item : users) {
				// sb starts with only the opening bracket, so a comma goes before the second and
				// later items; two users give "[\n{...},{...}\n]".
				if (sb.length() > nn.length()) {
					sb.append(",");
				}
				sb.append(item.toString());
			}
			sb.append("\n]");
			return sb.toString();
		}
		// A null list gives an empty string, while an empty list gives "[\n\n]".
		return "";
	}

	public static String getType(int type) {

		switch (type) {
			case 1:
				return "教师";
			case 2:
				return "学生";
			case 3:
				return "家长";
			default:
				return "";
		}
	}

	/**
	 * User获取名字
	 */
	public static String getName(User user) {
		// The text "null" counts as missing, so a name of "null" falls through to nickname; with
		// both missing the result is empty. user itself must not be null.
		if (!TextUtils.isEmpty(user.name) && !"null".equals(user.name)) {
			return user.name;
		} else if (!TextUtils.isEmpty(user.nickname) && !"null".equals(user.nickname)) {
			return user.nickname;
		}
		return "";
	}

	/**
	 * 获取详细信息
	 */
	public String getDetailInfo() {

		// Null fields are joined as the text "null", and an unknown type leaves an empty label
		// between the spaces.
		return sex + " " + getType(type) + " " + school;

	}

	public String getDetailInfo2() {

		// Only type 2 gets sex, school and class; every other type gets just its label, which is
		// empty outside 1 to 3.
		if (type == 2) {
			return sex + " " + school + " " + classname;
		} else {
			return getType(type);
		}

	}

}
