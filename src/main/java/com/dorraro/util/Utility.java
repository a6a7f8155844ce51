/*
 * Static helpers used across the app: they sort gift items, turn numeric codes into display labels
 * or drawables (gender, member tier, level, province, city, message type), parse and format dates,
 * compute MD5 and file hex digests, and show network, login and exit dialogs. The only shared
 * state is a per-pattern SimpleDateFormat cache that parseDate fills and reuses. The exit path
 * runs from exitDialog to exitApp, which finishes every activity in UserStatus.activityList,
 * clears notifications and ends the process. The dialog helpers need a Context that can show an
 * AlertDialog, in practice an Activity.
 */
package com.dorraro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.provider.Settings;

import com.Global.UserStatus;
import com.Zalveren.Tiao58.GiftItemEntity;
import com.Zalveren.Tiao58.Login;
import com.Zalveren.Tiao58.R;
import com.dorraro.exception.NetAPIException;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every member is static, so callers use the class directly and no instance state exists.
 */
public class Utility {

	/**
	 * Filled lazily by parseDate, one SimpleDateFormat per pattern string, so repeated parses with
	 * the same pattern reuse one instance instead of building a new formatter each time.
	 */
	private static Map<String, SimpleDateFormat> formatMap = new HashMap<String, SimpleDateFormat>();
	/**
	 * Lookup table indexed by a 4-bit value (0..15), used by toHexString to emit lowercase hex
	 * digits.
	 */
	private static char[] hexChar = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Sorts the caller's list in place, ascending by the integer value of sType, then by sSort
	 * within the same sType; for example (sType 2, sSort 1), (1, 5), (1, 3) becomes (1, 3), (1,
	 * 5), (2, 1).
	 */
	public static void compareList(List<GiftItemEntity> list) {

		Collections.sort(list, new Comparator<GiftItemEntity>() {
			@Override
			public int compare(GiftItemEntity object1, GiftItemEntity object2) {
				int result;
				// Both fields are read through Integer.valueOf on every comparison, so the order
				// is numeric; equal sType falls through to the sSort tie-break below.
				if (Integer.valueOf(object1.sType) < Integer
						.valueOf(object2.sType)) {
					result = -1;
				} else if (Integer.valueOf(object1.sType).equals(Integer
						.valueOf(object2.sType))) {
					// Items equal in both keys compare as 0, and Collections.sort is stable, so
					// they keep their original relative order.
					if (Integer.valueOf(object1.sSort) < Integer
							.valueOf(object2.sSort))
						result = -1;
					else if (Integer.valueOf(object1.sSort).equals(Integer
							.valueOf(object2.sSort)))
						result = 0;
					else
						result = 1;
				} else {
					result = 1;
				}

				return result;
			}
		});

	}

	/**
	 * Only 0 maps to the female label; every other value, including negatives or 2, gets the male
	 * label.
	 */
	public static String getGender(int g) {
		String str_g = "";
		if (g == 0) {
			str_g = "女";
		} else {
			str_g = "男";
		}

		return str_g;
	}

	/**
	 * Maps a member tier code to a label; codes 0-29 ignore gender, while crown codes 30, 31, 32
	 * and 35 choose a variant by u_gender (1 or 0).
	 */
	public static String getStatus(int item, int u_gender) {

		String _status = "";
		/**
		 * <11 ---普通 11-14 ---红色vip 15-29 ---紫色vip 30 ---红色
		 * 31---紫色 32 ---超级 35---至尊
		 * */
		if (item < 11) {
			// Negative codes also land here, since the first test is just item < 11.
			_status = "普通";
		} else if (item >= 11 && item < 15) {
			_status = "红色vip";
		} else if (item >= 15 && item < 30) {
			_status = "紫色vip";
		} else if (item == 30) {
			// A crown code with u_gender other than 1 or 0 leaves the result as the empty string.
			if (u_gender == 1) {
				_status = "红色皇冠";
			} else if (u_gender == 0) {
				_status = "红色后冠";
			}

		} else if (item == 31) {
			if (u_gender == 1) {
				_status = "紫色皇冠";
			} else if (u_gender == 0) {
				_status = "紫色后冠";
			}
		} else if (item == 32) {
			if (u_gender == 1) {
				_status = "超级皇冠";
			} else if (u_gender == 0) {
				_status = "超级后冠";
			}
		} else if (item == 35) {
			if (u_gender == 1) {
				_status = "至尊皇冠";
			} else if (u_gender == 0) {
				_status = "至尊后冠";
			}
		}

		// Codes 33, 34 and anything above 35 match no branch and return the empty string.
		return _status;
	}

	/**
	 * 根据等级获取对应资源 <20 20-39 40-59 60-79 80-99 >=100
	 * */
	public static int getLevelIcon(int frogLevel, int u_gender) {

		// Stays 0 when u_gender is neither 1 nor 0, so callers may receive 0 instead of a drawable
		// id.
		int frogDrawable = 0;

		// Levels fall into bands of 20, each band picking a male (1) or female (0) drawable; for
		// example level 45 is in the 40-59 band and gender 0 yields frog_40_mm, while any level of
		// 100 or more uses the top band.
		if (frogLevel < 20) {
			if (u_gender == 1) {
				frogDrawable = R.drawable.frog_0_gg;
			} else if (u_gender == 0) {
				frogDrawable = R.drawable.frog_0_mm;
			}

		} else if (frogLevel < 40) {
			if (u_gender == 1) {
				frogDrawable = R.drawable.frog_20_gg;
			} else if (u_gender == 0) {
				frogDrawable = R.drawable.frog_20_mm;
			}

		} else if (frogLevel < 60) {
			if (u_gender == 1) {
				frogDrawable = R.drawable.frog_40_gg;
			} else if (u_gender == 0) {
				frogDrawable = R.drawable.frog_40_mm;
			}

		} else if (frogLevel < 80) {
			if (u_gender == 1) {
				frogDrawable = R.drawable.frog_60_gg;
			} else if (u_gender == 0) {
				frogDrawable = R.drawable.frog_60_mm;
			}

		} else if (frogLevel < 100) {
			if (u_gender == 1) {
				frogDrawable = R.drawable.frog_80_gg;
			} else if (u_gender == 0) {
				frogDrawable = R.drawable.frog_80_mm;
			}

		} else if (frogLevel >= 100) {
			if (u_gender == 1) {
				frogDrawable = R.drawable.frog_100_gg;
			} else if (u_gender == 0) {
				frogDrawable = R.drawable.frog_100_mm;
			}

		} else {
			frogDrawable = R.drawable.none;
		}

		return frogDrawable;
	}

	/**
	 * Province codes are mostly odd numbers from 1 to 73 (with 72 and 73 as well); these same
	 * codes select the city arrays in getCitys.
	 */
	public static String getProvince(int id) {
		String _s = "";
		switch (id) {

		case 1:
			_s = "广西";
			break;
		case 5:
			_s = "广东";
			break;
		case 7:
			_s = "上海";
			break;
		case 9:
			_s = "江苏";
			break;
		case 11:
			_s = "浙江";
			break;
		case 13:
			_s = "湖南";
			break;
		case 15:
			_s = "湖北";
			break;
		case 17:
			_s = "重庆";
			break;
		case 19:
			_s = "四川";
			break;
		case 21:
			_s = "云南";
			break;
		case 23:
			_s = "贵州";
			break;
		case 25:
			_s = "江西";
			break;
		case 27:
			_s = "福建";
			break;
		case 29:
			_s = "安徽";
			break;
		case 31:
			_s = "北京";
			break;
		case 33:
			_s = "天津";
			break;
		case 35:
			_s = "河南";
			break;
		case 37:
			_s = "河北";
			break;
		case 39:
			_s = "陕西";
			break;
		case 41:
			_s = "山东";
			break;
		case 43:
			_s = "山西";
			break;
		case 45:
			_s = "黑龙江";
			break;
		case 47:
			_s = "辽宁";
			break;
		case 49:
			_s = "吉林";
			break;
		case 51:
			_s = "内蒙古";
			break;
		case 53:
			_s = "甘肃";
			break;
		case 55:
			_s = "宁夏";
			break;
		case 57:
			_s = "新疆";
			break;
		case 59:
			_s = "西藏";
			break;
		case 61:
			_s = "青海";
			break;
		case 65:
			_s = "香港";
			break;
		case 69:
			_s = "海南";
			break;
		case 71:
			_s = "海外";
			break;
		case 72:
			_s = "台湾";
			break;
		case 73:
			_s = "澳门";
			break;

		}

		// Any code not listed, such as 2 or 63, returns the empty string rather than null.
		return _s;
	}

	/**
	 * City codes run consecutively and are grouped by province in the same province order as
	 * getCitys, for example 1-14 are the Guangxi cities and 15-35 the Guangdong ones.
	 */
	public static String getCity(int id) {
		String _s = "";
		switch (id) {

		case 1:
			_s = "南宁";
			break;
		case 2:
			_s = "柳州";
			break;
		case 3:
			_s = "钦州";
			break;
		case 4:
			_s = "百色";
			break;
		case 5:
			_s = "玉林";
			break;
		case 6:
			_s = "防城港";
			break;
		case 7:
			_s = "桂林";
			break;
		case 8:
			_s = "梧州";
			break;
		case 9:
			_s = "河池";
			break;
		case 10:
			_s = "北海";
			break;
		case 11:
			_s = "来宾";
			break;
		case 12:
			_s = "贵港";
			break;
		case 13:
			_s = "崇左";
			break;
		case 14:
			_s = "贺州";
			break;
		case 15:
			_s = "深圳";
			break;
		case 16:
			_s = "广州";
			break;
		case 17:
			_s = "佛山";
			break;
		case 18:
			_s = "湛江";
			break;
		case 19:
			_s = "珠海";
			break;
		case 20:
			_s = "肇庆";
			break;
		case 21:
			_s = "惠州";
			break;
		case 22:
			_s = "汕尾";
			break;
		case 23:
			_s = "茂名";
			break;
		case 24:
			_s = "汕头";
			break;
		case 25:
			_s = "梅州";
			break;
		case 26:
			_s = "韶关";
			break;
		case 27:
			_s = "江门";
			break;
		case 28:
			_s = "清远";
			break;
		case 29:
			_s = "潮州";
			break;
		case 30:
			_s = "阳江";
			break;
		case 31:
			_s = "河源";
			break;
		case 32:
			_s = "揭阳";
			break;
		case 33:
			_s = "云浮";
			break;
		case 34:
			_s = "东莞";
			break;
		case 35:
			_s = "中山";
			break;
		case 36:
			_s = "浦东新区";
			break;
		case 37:
			_s = "徐汇区";
			break;
		case 38:
			_s = "长宁区";
			break;
		case 39:
			_s = "普陀区";
			break;
		case 40:
			_s = "闸北区";
			break;
		case 41:
			_s = "虹口区";
			break;
		case 42:
			_s = "杨浦区";
			break;
		case 43:
			_s = "黄浦区";
			break;
		case 44:
			_s = "卢湾区";
			break;
		case 45:
			_s = "静安区";
			break;
		case 46:
			_s = "宝山区";
			break;
		case 47:
			_s = "闵行区";
			break;
		case 48:
			_s = "嘉定区";
			break;
		case 49:
			_s = "金山区";
			break;
		case 50:
			_s = "松江区";
			break;
		case 51:
			_s = "青浦区";
			break;
		case 52:
			_s = "崇明县";
			break;
		case 53:
			_s = "奉贤区";
			break;
		case 54:
			_s = "南汇区";
			break;
		case 55:
			_s = "川沙区";
			break;
		case 56:
			_s = "南京";
			break;
		case 57:
			_s = "苏州";
			break;
		case 58:
			_s = "无锡";
			break;
		case 59:
			_s = "徐州";
			break;
		case 60:
			_s = "常州";
			break;
		case 61:
			_s = "镇江";
			break;
		case 62:
			_s = "连云港";
			break;
		case 63:
			_s = "盐城";
			break;
		case 64:
			_s = "扬州";
			break;
		case 65:
			_s = "南通";
			break;
		case 66:
			_s = "淮安";
			break;
		case 67:
			_s = "泰州";
			break;
		case 68:
			_s = "宿迁";
			break;
		case 69:
			_s = "杭州";
			break;
		case 70:
			_s = "温州";
			break;
		case 71:
			_s = "宁波";
			break;
		case 72:
			_s = "绍兴";
			break;
		case 73:
			_s = "湖州";
			break;
		case 74:
			_s = "嘉兴";
			break;
		case 75:
			_s = "台州";
			break;
		case 76:
			_s = "金华";
			break;
		case 77:
			_s = "丽水";
			break;
		case 78:
			_s = "衢州";
			break;
		case 79:
			_s = "舟山";
			break;
		case 80:
			_s = "长沙";
			break;
		case 81:
			_s = "株洲";
			break;
		case 82:
			_s = "益阳";
			break;
		case 83:
			_s = "岳阳";
			break;
		case 84:
			_s = "常德";
			break;
		case 85:
			_s = "湘西";
			break;
		case 86:
			_s = "娄底";
			break;
		case 87:
			_s = "怀化";
			break;
		case 88:
			_s = "衡阳";
			break;
		case 89:
			_s = "邵阳";
			break;
		case 90:
			_s = "郴州";
			break;
		case 91:
			_s = "张家界";
			break;
		case 92:
			_s = "湘潭";
			break;
		case 93:
			_s = "永州";
			break;
		case 94:
			_s = "武汉";
			break;
		case 95:
			_s = "黄石";
			break;
		case 96:
			_s = "鄂州";
			break;
		case 97:
			_s = "襄樊";
			break;
		case 98:
			_s = "咸宁";
			break;
		case 99:
			_s = "十堰";
			break;
		case 100:
			_s = "宜昌";
			break;
		case 101:
			_s = "恩施";
			break;
		case 102:
			_s = "荆州";
			break;
		case 103:
			_s = "黄冈";
			break;
		case 104:
			_s = "荆门";
			break;
		case 105:
			_s = "孝感";
			break;
		case 106:
			_s = "随州";
			break;
		case 107:
			_s = "博尔塔拉蒙古";
			break;
		case 108:
			_s = "蒲圻";
			break;
		case 109:
			_s = "神农架";
			break;
		case 110:
			_s = "荆沙";
			break;
		case 111:
			_s = "天门";
			break;
		case 112:
			_s = "仙桃";
			break;
		case 113:
			_s = "潜江";
			break;
		case 114:
			_s = "重庆";
			break;
		case 115:
			_s = "奉节";
			break;
		case 116:
			_s = "武隆";
			break;
		case 117:
			_s = "忠县";
			break;
		case 118:
			_s = "巫山";
			break;
		case 119:
			_s = "开县";
			break;
		case 120:
			_s = "永川";
			break;
		case 121:
			_s = "荣昌";
			break;
		case 122:
			_s = "巴县";
			break;
		case 123:
			_s = "铜梁";
			break;
		case 124:
			_s = "石柱";
			break;
		case 125:
			_s = "合川";
			break;
		}

		// Codes outside 1..125 return the empty string.
		return _s;
	}

	/**
	 * Returns a newly built array on each call for the given province code (the same codes as
	 * getProvince), so a caller may change it without affecting later calls.
	 */
	public static String[] getCitys(int id) {
		String[] _s = null;
		switch (id) {

		// Each case comment names the province for that code; the array order is the order the
		// cities are offered in.
		case 1:// 广西
			_s = new String[] { "南宁", "柳州", "钦州", "百色", "玉林", "防城港",
					"桂林", "梧州", "河池", "北海", "来宾", "贵港", "崇左", "贺州" };
			break;
		case 5:// 广东
			_s = new String[] { "深圳", "广州", "佛山", "湛江", "珠海", "肇庆",
					"惠州", "汕尾", "茂名", "汕头", "梅州", "韶关", "江门", "清远", "潮州",
					"阳江", "河源", "揭阳", "云浮", "东莞", "中山" };
			break;
		case 7:// 上海
			_s = new String[] { "徐汇区", "长宁区", "普陀区", "闸北区", "虹口区",
					"杨浦区", "黄浦区", "卢湾区", "静安区", "宝山区", "闵行区", "嘉定区",
					"金山区", "松江区", "青浦区", "崇明县", "奉贤区", "南汇区", "川沙区" };
			break;
		case 9:// 江苏
			_s = new String[] { "南京", "苏州", "无锡", "徐州", "常州", "镇江",
					"连云港", "盐城", "扬州", "南通", "淮安", "泰州", "宿迁" };
			break;
		case 11:// 浙江
			_s = new String[] { "杭州", "温州", "宁波", "绍兴", "湖州", "嘉兴",
					"台州", "金华", "丽水", "衢州", "舟山" };
			break;
		case 13:// 湖南
			_s = new String[] { "长沙", "株洲", "益阳", "岳阳", "常德", "湘西",
					"娄底", "怀化", "衡阳", "邵阳", "郴州", "张家界", "湘潭", "永州" };
			break;
		case 15:// 湖北
			_s = new String[] { "武汉", "黄石", "鄂州", "襄樊", "咸宁", "十堰",
					"宜昌", "恩施", "荆州", "黄冈", "荆门", "孝感", "随州", "博尔塔拉蒙古",
					"蒲圻", "神农架", "荆沙", "天门", "仙桃", "潜江" };
			break;
		case 17:// 重庆
			_s = new String[] { "重庆", "奉节", "武隆", "忠县", "巫山", "开县",
					"永川", "荣昌", "巴县", "铜梁", "石柱", "合川", "双桥", "南川",
					"长寿", "巫溪", "黔江", "云阳", "垫江", "梁平", "万县", "大足",
					"北碚", "壁山", "江北", "潼南", "涪陵", "江津", "丰都", "南桐",
					"城口", "綦江", "渝中区", "大渡口区", "沙坪坝区", "九龙坡区", "南岸区",
					"万盛区", "渝北区", "巴南区", "万州区", "秀山土家族苗族自治县",
					"酉阳土家族苗族自治县", "彭水苗族土家族自治县" };
			break;
		case 19:// 四川
			_s = new String[] { "成都", "乐山", "绵阳", "阿坝", "雅安", "甘孜",
					"广元", "南充", "达州", "内江", "自贡", "宜宾", "泸州", "攀枝花",
					"德阳", "资阳", "广安", "眉山", "凉山", "巴中", "遂宁" };
			break;
		case 21:// 云南
			_s = new String[] { "昆明", "曲靖", "昭通", "红河", "文山", "思茅",
					"大理", "楚雄", "临沧", "保山", "玉溪", "德宏", "怒江", "迪庆", "丽江",
					"西双版纳傣族自治州", "畹町" };
			break;
		case 23:// 贵州
			_s = new String[] { "贵阳", "六盘水", "铜仁", "黔东南", "黔南", "安顺",
					"遵义", "毕节", "黔西南" };
			break;
		case 25:// 江西
			_s = new String[] { "南昌", "九江", "景德镇", "上饶", "鹰潭", "宜春",
					"萍乡", "赣州", "吉安", "抚州", "新余" };
			break;
		case 27:// 福建
			_s = new String[] { "福州", "厦门", "泉州", "南平", "宁德", "漳州",
					"龙岩", "三明", "莆田" };
			break;
		case 29:// 安徽
			_s = new String[] { "合肥", "淮南", "蚌埠", "宿州", "阜阳", "六安",
					"巢湖", "滁州", "芜湖", "安庆", "黄山", "铜陵", "宣城", "池州", "亳州",
					"马鞍山", "淮北" };
			break;
		case 31:// 北京
			_s = new String[] { "东城区", "西城区", "崇文区", "宣武区", "朝阳区",
					"丰台区", "石景山区", "海淀区", "门头沟区", "房山区", "通州区", "顺义区",
					"昌平区", "大兴区", "怀柔区", "平谷区", "密云县", "延庆县" };
			break;
		case 33:// 天津
			_s = new String[] { "武清区", "宁河区", "天津区", "宝坻区", "静海区",
					"蓟县", "和平区", "河东区", "河西区", "南开区", "河北区", "红桥区",
					"塘沽区", "汉沽区", "大港区", "东丽区", "西青区", "北辰区", "津南区" };
			break;
		case 35:// 河南
			_s = new String[] { "郑州", "新乡", "安阳", "许昌", "驻马店", "漯河",
					"信阳", "周口", "洛阳", "平顶山", "三门峡", "南阳", "开封", "商丘",
					"鹤壁", "濮阳", "焦作" };
			break;
		case 37:// 河北
			_s = new String[] { "石家庄", "衡水", "邢台", "邯郸", "沧州", "唐山",
					"廊坊", "秦皇岛", "承德", "保定", "张家口" };
			break;
		case 39:// 陕西
			_s = new String[] { "西安", "渭南", "延安", "榆林", "宝鸡", "安康",
					"汉中", "铜川", "咸阳", "商洛" };
			break;
		case 41:// 山东
			_s = new String[] { "青岛", "威海", "济南", "淄博", "聊城", "德州",
					"东营", "潍坊", "烟台", "济宁", "泰安", "临沂", "枣庄", "日照", "滨州",
					"菏泽", "莱芜", "荣城" };
			break;
		case 43:// 山西
			_s = new String[] { "太原", "忻州", "大同", "临汾", "运城", "阳泉",
					"长治", "晋城", "吕梁", "晋中", "朔州" };
			break;
		case 45:// 黑龙江
			_s = new String[] { "哈尔滨", "绥化", "佳木斯", "牡丹江", "齐齐哈尔",
					"黑河", "大庆", "鸡西", "双鸭山", "鹤岗", "七台河", "大兴安岭", "伊春" };
			break;
		case 47:// 辽宁
			_s = new String[] { "沈阳", "铁岭", "抚顺", "鞍山", "营口", "大连",
					"本溪", "丹东", "锦州", "朝阳", "阜新", "盘锦", "辽阳", "葫芦岛", "铁法" };
			break;
		case 49:// 吉林
			_s = new String[] { "长春", "吉林", "延边", "通化", "四平", "白城",
					"松原", "辽源", "白山", "磐石" };
			break;
		case 51:// 内蒙古
			_s = new String[] { "呼和浩特", "包头", "乌海", "赤峰", "锡林郭勒盟",
					"通辽", "乌兰察布", "鄂尔多斯", "巴彦淖尔", "兴安盟", "呼伦贝尔", "阿拉善盟" };
			break;
		case 53:// 甘肃
			_s = new String[] { "兰州", "张掖", "武威", "酒泉", "金昌", "天水",
					"定西", "平凉", "甘南", "白银", "陇南", "临夏", "嘉峪关", "庆阳" };
			break;
		case 55:// 宁夏
			_s = new String[] { "中卫", "银川", "固原", "石嘴山", "吴忠", "陶乐" };
			break;
		case 57:// 新疆
			_s = new String[] { "乌鲁木齐", "塔城", "克拉玛依", "伊犁哈萨克", "阿勒泰",
					"哈密", "吐鲁番", "阿克苏", "喀什", "和田", "巴音郭楞蒙古", "昌吉",
					"克孜勒苏柯尔克孜", "博尔塔拉蒙古", "石河子", "巴音郭楞", "阿拉尔",
					"咯什", "马里坤" };
			break;
		case 59:// 西藏
			_s = new String[] { "拉萨", "那曲", "昌都", "日喀则", "林芝", "山南",
					"阿里" };
			break;
		case 61:// 青海
			_s = new String[] { "西宁", "玉树", "海西", "海南", "黄南", "海东",
					"海北", "果洛", "冷湖", "茫崖" };
			break;
		case 65:// 香港
			_s = new String[] { "香港", "九龙", "新界", "中西区", "东区", "观塘区",
					"南区", "深水埗区", "黄大仙区", "湾仔区", "油尖旺区", "离岛区", "葵青区",
					"北区", "西贡区", "沙田区", "屯门区", "大埔区", "荃湾区", "元朗区" };
			break;
		case 69:// 海南
			_s = new String[] { "海口", "三亚", "通什" };
			break;
		case 71:// 海外
			_s = new String[] { "美国", "加拿大", "泰国", "马来西亚", "印度尼西亚",
					"菲律宾", "新加坡", "韩国", "缅甸", "越南", "柬埔寨", "老挝", "日本",
					"澳大利亚", "英国", "法国", "德国", "俄罗斯", "新西兰", "印度", "文莱",
					"巴基斯坦", "朝鲜", "尼泊尔", "斯里兰卡", "土耳其", "乌克兰", "意大利",
					"芬兰", "荷兰", "挪威", "葡萄牙", "西班牙", "瑞典", "瑞士", "阿根廷",
					"巴西", "智利", "墨西哥", "秘鲁", "奥地利", "比利时", "丹麦", "希腊",
					"匈牙利", "哥伦比亚", "委内瑞拉", "爱尔兰", "保加利亚", "冰岛", "卢森堡",
					"罗马尼亚", "以色列", "埃及", "南非", "奥克兰", "喀麦隆", "毛里求斯",
					"马达加斯加", "其它地区" };
			break;
		case 72:// 台湾
			_s = new String[] { "台湾" };
			break;
		case 73:// 澳门
			_s = new String[] { "澳门" };
			break;

		}

		// Unlike the other lookups, an unknown province code returns null here, so callers must
		// check before using the array's length or elements.
		return _s;
	}

	/**
	 * Parses in_sDate with the given SimpleDateFormat pattern, returning null for a null or empty
	 * string and raising NetAPIException when the text does not match.
	 */
	public static Date parseDate(String in_sDate, String in_sFormat)
			throws NetAPIException {
		Date date = null;

		// The empty or null check happens before any cache lookup, so such input never creates a
		// cached format.
		if (in_sDate != null && !"".equals(in_sDate)) {
			SimpleDateFormat sdf = formatMap
					.get(in_sFormat);
			if (sdf == null) {
				// Locale.ENGLISH keeps month and weekday names parsing in English whatever the
				// device locale; for example "yyyy-MM-dd" is built once on its first use and
				// fetched from formatMap afterwards.
				sdf = new SimpleDateFormat(in_sFormat, Locale.ENGLISH);
				formatMap.put(in_sFormat, sdf);
			}

			try {
				// A SimpleDateFormat keeps internal state while parsing, so the cached instance is
				// locked for the parse to stop two threads sharing it from interleaving.
				synchronized (sdf) {
					date = sdf.parse(in_sDate);
				}
			} catch (ParseException e) {
				// The original ParseException is not chained; only the failing input text is
				// carried in the message.
				throw new NetAPIException(
						"Unexpected format(" + in_sDate + ") returned from parseDate");
			}
		}
		return date;
	}

	/**
	 * times is milliseconds since the epoch; the result uses the default time zone and locale, so
	 * 0 prints as "1970-01-01 00:00:00" only on a UTC device.
	 */
	public static String formatDate(long times) {

		// A new formatter on each call means no instance is shared across threads, at the cost of
		// building one per call.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		return sdf.format(new Date(times));

	}

	/**
	 * Same output pattern as the long overload, taking a Date directly.
	 */
	public static String formatDate(Date date) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		return sdf.format(date);

	}
	
	/**
	 * format is a SimpleDateFormat pattern; an invalid pattern throws IllegalArgumentException.
	 */
	public static String formatDate(Date date,String format) {

		// Built fresh on each call with the default locale; unlike parseDate nothing is cached.
		SimpleDateFormat sdf = new SimpleDateFormat(format);

		return sdf.format(date);

	}

	/**
	 * Returns the MD5 of plainText as 32 lowercase hex characters, or null if anything throws,
	 * including a null argument, since the catch takes every Exception.
	 */
	public static String md5(String plainText) {
		String md5Str = null;
		try {
			StringBuffer buf = new StringBuffer();
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes with no charset uses the platform default encoding, so non-ASCII input
			// hashes according to that encoding.
			md.update(plainText.getBytes());// 更新摘要
			byte b[] = md.digest();// 计算摘要
			int i;
			for (int offset = 0; offset < b.length; offset++) {
				// Java bytes are signed, so negative values are shifted into 0..255; for example
				// byte -1 becomes 255 and prints as "ff".
				i = b[offset];
				if (i < 0)
					i += 256;
				// Values below 16 need a leading zero so each byte always yields two characters;
				// byte 10 prints as "0a", not "a".
				if (i < 16)
					buf.append("0");// 小于16的整数转成16进制只有一位，此处补0
				buf.append(Integer.toHexString(i));
			}

			md5Str = buf.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On failure the stack trace is printed and null is returned instead of a digest.
		return md5Str;
	}

	/**
	 * Reads the file at fileName and returns its digest as lowercase hex; hashType is a
	 * MessageDigest algorithm name such as "MD5" or "SHA-1", and an unknown name or I/O error is
	 * thrown to the caller.
	 */
	public static String getHash(String fileName, String hashType)
			throws Exception {
		InputStream fis = new FileInputStream(fileName);
		byte[] buffer = new byte[1024];
		MessageDigest digest = MessageDigest.getInstance(hashType);
		int numRead = 0;
		// read returns -1 at end of file, ending the loop; each chunk of up to 1024 bytes is fed
		// into the digest in order.
		while ((numRead = fis.read(buffer)) > 0) {
			digest.update(buffer, 0, numRead);
		}

		fis.close();
		return toHexString(digest.digest());
	}

	/**
	 * Produces two lowercase hex characters per byte in order, the same format md5 builds by hand;
	 * for example byte 0xA7 gives "a7".
	 */
	private static String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xf0 before shifting takes the high nibble without sign extension, so
			// negative bytes still index 0..15.
			sb.append(hexChar[(b[i] & 0xf0) >>> 4]);
			sb.append(hexChar[b[i] & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * Maps message type 1, 2 or 3 to its label (activity, system or advertisement message); any
	 * other value returns the empty string.
	 */
	public static String getMessageTypeString(int type) {

		String str = "";

		switch (type) {
		case 1:
			str = "活动消息";
			break;
		case 2:
			str = "系统消息";
			break;
		case 3:
			str = "广告消息";
			break;
		}

		return str;
	}
	
	/**
	 * Returns false at once when there is no active network or it is not available, and also shows
	 * a dialog offering the wireless settings; the return value does not wait for the user's
	 * choice.
	 */
	public static boolean CheckConnection(final Context cont) {
		boolean status = true;

		ConnectivityManager manager = (ConnectivityManager) cont
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		// A null active NetworkInfo means no network at all, so it is tested before isAvailable is
		// called.
		if (networkinfo == null || !networkinfo.isAvailable()) {

			Dialog dialog = new AlertDialog.Builder(cont).setTitle("设置网络")
					.setMessage("无可用网络连接，请检查手机网络设置或尝试重启手机！").setPositiveButton(
							"确定", new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {

									// The settings screen is started from the passed Context, so
									// that Context must be able to start activities.
									Intent intent = new Intent(
											Settings.ACTION_WIRELESS_SETTINGS);
									cont.startActivity(intent);
								}
							}).setNeutralButton("取消",
							new DialogInterface.OnClickListener() {

								// An empty listener still gives a cancel button; the dialog closes
								// itself when the button is pressed.
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			dialog.show();

			status = false;
		}


		// True means a usable network was found and no dialog was shown.
		return status;

	}
	
	/**
	 * Same check and dialog as CheckConnection, except that the cancel button ends the whole
	 * process instead of just closing the dialog.
	 */
	public static boolean CheckConnectionOther(final Context cont) {
		boolean status = true;

		ConnectivityManager manager = (ConnectivityManager) cont
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		if (networkinfo == null || !networkinfo.isAvailable()) {

			Dialog dialog = new AlertDialog.Builder(cont).setTitle("设置网络")
					.setMessage("无可用网络连接，请检查手机网络设置或尝试重启手机！").setPositiveButton(
							"确定", new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {

									Intent intent = new Intent(
											Settings.ACTION_WIRELESS_SETTINGS);
									cont.startActivity(intent);
									dialog.dismiss();
								}
							}).setNeutralButton("取消",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									// System.exit ends the process without finishing activities or
									// clearing notifications, unlike exitApp.
									System.exit(0);
									dialog.dismiss();
								}
							}).create();
			dialog.show();

			status = false;
		}

		return status;

	}

	/**
	 * Asks for confirmation using string resources; only the confirm button leads to exitApp.
	 */
	public static void exitDialog(final Context con) {

		AlertDialog.Builder builder = new AlertDialog.Builder(con);
		builder.setMessage(con.getString(R.string.exit_app_msg));
		builder.setTitle(con.getString(R.string.exit_app_title));
		builder.setPositiveButton(con.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The dialog is dismissed before exitApp, because exitApp finishes the
						// activities and ends the process.
						exitApp(con);
					}
				});
		builder.setNegativeButton(con.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();

	}

	/**
	 * Synchronized on the Utility class, so two exit requests run one at a time.
	 */
	public synchronized static void exitApp(final Context con) {
		if (UserStatus.activityList != null) {
			// Activities already finishing are skipped so finish is requested once per activity; a
			// null list skips this step.
			for (Activity ac : UserStatus.activityList) {
				if (!ac.isFinishing()) {
					ac.finish();
				}
			}
		}
		NotificationManager nm = (NotificationManager) con
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears every notification this app posted so none remain after the process ends.
		nm.cancelAll();
		// Ends the process after the steps above; nothing after this call runs.
		System.exit(0);
	}

	/**
	 * Shows msg with a button that opens the Login screen; cancel only closes the dialog.
	 */
	public static void LoginDialog(final Context con,String msg) {

		Dialog dialog = new AlertDialog.Builder(con).setTitle("请登录")
				.setMessage(msg).setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {

								Intent intent = new Intent();
								intent.setClass(con, Login.class);
								// The "com_from" extra is set to 0 for the Login activity to read.
								intent.putExtra("com_from", 0);
								con.startActivity(intent);
							}
						}).setNeutralButton("取消",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
		dialog.show();

	}
	
	/**
	 * Returns true only when an active network is available and the WiFi NetworkInfo reports
	 * CONNECTED; a mobile-only connection returns false.
	 */
	public static boolean isWiFi(final Context con){
		boolean status = true;

		ConnectivityManager manager = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		if (networkinfo == null || !networkinfo.isAvailable()) {
			
			status = false;
		}else{
			// This path is reached only when some network is active, and the WiFi state is read
			// separately from that active network.
			State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			 // The state is compared by its enum name, so only the exact value CONNECTED counts;
			 // CONNECTING and the rest give false.
			 if(wifi.toString().equals("CONNECTED")){
				 status = true;
			 }else{
				 status = false; 
			 }
			
		}
		return status;
	}

}
