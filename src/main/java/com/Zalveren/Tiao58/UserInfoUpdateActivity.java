/*
 * Loads the signed-in account's profile, shows it in an editable form, and sends the edited fields
 * back to the server. onCreate binds the views, then starts AsyncShowUserTask. Its callback
 * fetches the user through ChatRoomAPI with the id and password held by the UserStatus application
 * object, fills the form, and turns the submit, birthday and location rows on or off depending on
 * the outcome. The shared params map gathers the outgoing values: birthday is written when the
 * profile loads or a date is picked, and the submit handler adds the remaining fields just before
 * it runs AsyncUserInfoUpdateTask.
 */
package com.Zalveren.Tiao58;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.Global.UserInfo;
import com.Global.UserStatus;
import com.mobclick.android.MobclickAgent;
import com.dorraro.entity.User;
import com.dorraro.exception.NetAPIException;
import com.dorraro.net.AsyncShowUserTask;
import com.dorraro.net.AsyncUserInfoUpdateTask;
import com.dorraro.net.ChatRoomAPI;
import com.dorraro.util.Utility;
import com.ui.LocationDialog;

import java.util.Calendar;
import java.util.HashMap;

public class UserInfoUpdateActivity extends Activity {
	private Spinner spinner_pro, spinner_city;
	private ArrayAdapter<String> adapter_pro, adapter_city;
	private RelativeLayout birthdayLayout, locationLayout;
	private Button header_left, submit;
	private EditText screen_name;
	private TextView account_id, gender, birthday, tv_province, tv_city;
	private AsyncShowUserTask userTask;
	private AsyncUserInfoUpdateTask updateTask;
	/**
	 * Stays null until the profile load succeeds; the submit, birthday and location handlers all
	 * check it before doing anything.
	 */
	private User user;
	/**
	 * Request body shared by the loader, the pickers and the submit handler; put replaces any
	 * earlier value, so each key carries the latest edit. "birthday" is present only if the loaded
	 * profile had one or the date picker was used.
	 */
	private HashMap<String, Object> params = new HashMap<String, Object>();
	/**
	 * Holds whichever date or location dialog was opened last.
	 */
	Dialog dialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before getView looks up views, and the views must be bound
		// before setView and setListener use them.
		setContentView(R.layout.user_info_update);	
		// Paired with the unregister call in onDestroy.
		UserStatus.register(this);
		getView();
		setView();
		setListener();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		UserStatus.unregister(this);
	}
	
	private void getView(){
		header_left = (Button) findViewById(R.id.userInfoUpdate_header_left);
		submit = (Button) findViewById(R.id.userInfoUpdate_submit);
		account_id = (TextView) findViewById(R.id.userInfoUpdate_account_id);
		gender = (TextView) findViewById(R.id.userInfoUpdate_gender);
		screen_name = (EditText) findViewById(R.id.userInfoUpdate_screenName);
		birthdayLayout = (RelativeLayout) findViewById(R.id.userInfoUpdate_birthday_Layout);
		birthday = (TextView) findViewById(R.id.userInfoUpdate_birthday);
		tv_province = (TextView) findViewById(R.id.userInfoUpdate_province);
		tv_city = (TextView) findViewById(R.id.userInfoUpdate_city);
		locationLayout = (RelativeLayout) findViewById(R.id.userInfoUpdate_location_layout);
	}
	
	private void setView(){
		// Form fields are filled asynchronously from the loader's callback, not here.
		initUserInfo();
	}
	
	private void setListener(){
		header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfoUpdateActivity.this.finish();
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null user means the load failed or has not finished, so there is no key to
				// send.
				if(user != null){
					// The uid comes from the application-level login state converted to Long, not
					// from the loaded User.
					params.put("uid", Long.valueOf(((UserStatus)UserInfoUpdateActivity.this.getApplicationContext()).m_UserInfo.GetID()));
					// Sends the displayed gender label produced by Utility.getGender, not the raw
					// user.gender value.
					params.put("gender", gender.getText().toString().trim());
					params.put("screen_name", screen_name.getText().toString().trim());
					params.put("province", tv_province.getText().toString().trim());
					params.put("city", tv_city.getText().toString().trim());
					// The key comes from the profile returned by showUser.
					params.put("key", user.key);
					// A still-running earlier update is cancelled so that only the latest
					// submission goes ahead.
					if (updateTask != null && updateTask.getStatus() == AsyncTask.Status.RUNNING) {
						updateTask.cancel(true);
					}
					updateTask = new AsyncUserInfoUpdateTask(UserInfoUpdateActivity.this);
					updateTask.execute(params);
				}else{
					 Toast.makeText(UserInfoUpdateActivity.this, 
							 	getString(R.string.userInfoUpdate_no_info), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		birthdayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens only when the profile has a birthday, because it needs a start
				// date; Calendar.MONTH is zero-based, the same as DatePickerDialog expects.
				if(user != null && user.birthday != null){
					Calendar c = Calendar.getInstance();
					c.setTime(user.birthday);
					dialog = new DatePickerDialog(UserInfoUpdateActivity.this,dateListener,c.get(Calendar.YEAR),
								c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
					dialog.show();
				}
			}
		});
				
		locationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if(user != null){
						// The dialog is seeded with the province and city from the loaded profile,
						// not the values currently shown in the text views.
						dialog = new LocationDialog(UserInfoUpdateActivity.this,user.province,user.city);
						dialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void initUserInfo(){
		try {
			// A load still running from a previous call is cancelled before a new one starts.
			if (userTask != null && userTask.getStatus() == AsyncTask.Status.RUNNING) {
				userTask.cancel(true);
			}
			userTask = new AsyncShowUserTask(this, asyncShowUserCallback);
			userTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private AsyncShowUserTask.Callback asyncShowUserCallback = new AsyncShowUserTask.Callback() {
		// Tri-state outcome read by onFinish: a User on success, a String error message from the
		// server, or null for a failure with status "-1".
		private Object result;
		@Override
		public void onStart() {
			try {
				UserInfo accountUser = ((UserStatus)getApplicationContext()).m_UserInfo;
				result = ChatRoomAPI.getInstance().showUser(Long.valueOf(accountUser.GetID()), 
						accountUser.GetPassword());
			} catch (NetAPIException e) {
				// Status "-1" is reported as a connection timeout in onFinish, while any other
				// status shows the server's own message.
				if(e.getStatusCode().equals("-1"))
				{
					result = null;
				}else{
					result = e.getErrorMSG();
				}
				if (UserStatus.DeBUG) {
					System.out.println("::::" + result);
				}
			}
		}
		@Override
		public void onPrepare() {
		}
		
		@Override
		public void onFinish() {
			try {
				if (result == null) {
					Toast.makeText(UserInfoUpdateActivity.this, 
							getString(R.string.network_connection_outtime), 
							Toast.LENGTH_SHORT).show();
					// With no profile, the edit rows are hidden and submit is disabled, so nothing
					// can be edited or sent.
					setBtnEnable(false);
				} else if (result instanceof String) {
					Toast.makeText(UserInfoUpdateActivity.this, (String) result, Toast.LENGTH_SHORT).show();
					setBtnEnable(false);
				} else {
					setBtnEnable(true);
					user = (User) result;
					setMyselfInfoView(user);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * The birthday is stored in two formats: compact for the request and dashed for display. For
	 * example, 5 March 1990 becomes "19900305" in params and "1990-03-05" on screen.
	 */
	private void setMyselfInfoView(User user){
		account_id.setText(String.valueOf(user.id));
		screen_name.setText(user.screen_name);
		gender.setText(Utility.getGender(user.gender));
		if(user.birthday != null){
			params.put("birthday", Utility.formatDate(user.birthday, "yyyyMMdd"));
			birthday.setText(Utility.formatDate(user.birthday, "yyyy-MM-dd"));
		}
		tv_province.setText(user.province);
		tv_city.setText(user.city);
	}
	
	/**
	 * true shows and enables the birthday and location rows and the submit button, and false
	 * disables them and sets them to GONE, so they also take no layout space.
	 */
	private void setBtnEnable(boolean flag){
		if(flag){
			submit.setEnabled(true);
			birthdayLayout.setEnabled(true);
			locationLayout.setEnabled(true);
			birthdayLayout.setVisibility(View.VISIBLE);
			locationLayout.setVisibility(View.VISIBLE);
		}else{
			submit.setEnabled(false);
			birthdayLayout.setEnabled(false);
			locationLayout.setEnabled(false);
			birthdayLayout.setVisibility(View.GONE);
			locationLayout.setVisibility(View.GONE);
		}

	}
	
	private AdapterView.OnItemSelectedListener pro_selectListener = new AdapterView.OnItemSelectedListener(){

		public void onItemSelected(AdapterView<?> adapterView, View view, int position,long id) {
			// The selected province position indexes the matching row of cityData, whose row order
			// follows provinceData.
			int pos = spinner_pro.getSelectedItemPosition();
			// A fresh city adapter is built on every province change, so the city list always
			// belongs to the chosen province.
			adapter_city = new ArrayAdapter<String>(
					UserInfoUpdateActivity.this, 
					android.R.layout.simple_spinner_item, cityData[pos]);
			adapter_city.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_city.setAdapter(adapter_city);
			params.remove("province");
			params.put("province", spinner_pro.getSelectedItem().toString());
			if(UserStatus.DeBUG)
			{
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	
	private AdapterView.OnItemSelectedListener city_selectListener = new AdapterView.OnItemSelectedListener(){

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			params.remove("city");
			// Records the chosen city under the same key that the submit handler writes from
			// tv_city.
			params.put("city", spinner_city.getSelectedItem().toString());
			if(UserStatus.DeBUG)
			{
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
		
	};
	
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener(){
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is zero-based, so one is added to it; values under 9 and days under 10
			// are zero-padded to two digits. For example, year 1990, monthOfYear 2, day 5 gives
			// "19900305" in params and "1990-03-05" on screen.
			String str_month = "" + (monthOfYear + 1);
			String str_day = "" + dayOfMonth;
			if(monthOfYear < 9){
				str_month = "0" + (monthOfYear + 1);
			}
			if(dayOfMonth < 10){
				str_day = "0" + dayOfMonth;
			}
			String str_birthday = String.valueOf(year) + str_month + str_day;
			params.remove("birthday");
			params.put("birthday", str_birthday);
			// Only the label and params change; user.birthday keeps its loaded value, so reopening
			// the picker starts from the original date.
			birthday.setText(String.valueOf(year) + "-" + str_month + "-" + str_day);
			if(UserStatus.DeBUG){
				System.out.println("修改后的生日：：" + str_birthday);
			}
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume, so the analytics session brackets the
		// time this screen is in the foreground.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Parallel to cityData: entry i names the region whose cities are in cityData[i]. Both arrays
	 * have 35 entries, so any position from the province spinner is a valid row index.
	 */
	private String [] provinceData = {"广西","广东","上海","江苏","浙江","湖南","湖北","重庆","四川",
			"云南","贵州","江西","福建","安徽","北京","天津","河南","河北","陕西",
			"山东","山西","黑龙江","辽宁","吉林","内蒙古","甘肃","宁夏","新疆","西藏",
			"青海","香港","海南","海外","台湾","澳门"
	};
	
	/**
	 * Rows are indexed by provinceData position; for example, row 2 lists the districts for 上海.
	 */
	private String [][] cityData = {
			{"南宁","柳州","钦州","百色","玉林","防城港","桂林","梧州","河池","北海","来宾","贵港","崇左","贺州"},
			{"深圳","广州","佛山","湛江","珠海","肇庆","惠州","汕尾","茂名","汕头","梅州","韶关","江门","清远","潮州","阳江","河源","揭阳","云浮","东莞","中山"},
			{"徐汇区","长宁区","普陀区","闸北区","虹口区","杨浦区","黄浦区","卢湾区","静安区","宝山区","闵行区","嘉定区","金山区","松江区","青浦区","崇明县","奉贤区","南汇区","川沙区"},
			{"南京","苏州","无锡","徐州","常州","镇江","连云港","盐城","扬州","南通","淮安","泰州","宿迁"},
			{"杭州","温州","宁波","绍兴","湖州","嘉兴","台州","金华","丽水","衢州","舟山"},
			{"长沙","株洲","益阳","岳阳","常德","湘西","娄底","怀化","衡阳","邵阳","郴州","张家界","湘潭","永州"},
			{"武汉","黄石","鄂州","襄樊","咸宁","十堰","宜昌","恩施","荆州","黄冈","荆门","孝感","随州","博尔塔拉蒙古","蒲圻","神农架","荆沙","天门","仙桃","潜江"},
			{"重庆","奉节","武隆","忠县","巫山","开县","永川","荣昌","巴县","铜梁","石柱","合川","双桥","南川","长寿","巫溪","黔江","云阳","垫江","梁平","万县","大足","北碚","壁山","江北","潼南","涪陵","江津","丰都","南桐","城口","綦江","渝中区",
			"大渡口区","沙坪坝区","九龙坡区","南岸区","万盛区","渝北区","巴南区","万州区","秀山土家族苗族自治县","酉阳土家族苗族自治县","彭水苗族土家族自治县"},
			{"成都","乐山","绵阳","阿坝","雅安","甘孜","广元","南充","达州","内江","自贡","宜宾","泸州","攀枝花","德阳","资阳","广安","眉山","凉山","巴中","遂宁"},
			{"昆明","曲靖","昭通","红河","文山","思茅","大理","楚雄","临沧","保山","玉溪","德宏","怒江","迪庆","丽江","西双版纳傣族自治州","畹町"},
			{"贵阳","六盘水","铜仁","黔东南","黔南","安顺","遵义","毕节","黔西南"},
			{"南昌","九江","景德镇","上饶","鹰潭","宜春","萍乡","赣州","吉安","抚州","新余"},
			{"福州","厦门","泉州","南平","宁德","漳州","龙岩","三明","莆田"},
			{"合肥","淮南","蚌埠","宿州","阜阳","六安","巢湖","滁州","芜湖","安庆","黄山","铜陵","宣城","池州","亳州","马鞍山","淮北"},
			{"东城区","西城区","崇文区","宣武区","朝阳区","丰台区","石景山区","海淀区","门头沟区","房山区","通州区","顺义区","昌平区","大兴区","怀柔区","平谷区","密云县","延庆县"},
			{"武清区","宁河区","天津区","宝坻区","静海区","蓟县","和平区","河东区","河西区","南开区","河北区","红桥区","塘沽区","汉沽区","大港区","东丽区","西青区","北辰区","津南区"},
			{"郑州","新乡","安阳","许昌","驻马店","漯河","信阳","周口","洛阳","平顶山","三门峡","南阳","开封","商丘","鹤壁","濮阳","焦作"},
			{"石家庄","衡水","邢台","邯郸","沧州","唐山","廊坊","秦皇岛","承德","保定","张家口"},
			{"西安","渭南","延安","榆林","宝鸡","安康","汉中","铜川","咸阳","商洛"},
			{"青岛","威海","济南","淄博","聊城","德州","东营","潍坊","烟台","济宁","泰安","临沂","枣庄","日照","滨州","菏泽","莱芜","荣城"},
			{"太原","忻州","大同","临汾","运城","阳泉","长治","晋城","吕梁","晋中","朔州"},
			{"哈尔滨","绥化","佳木斯","牡丹江","齐齐哈尔","黑河","大庆","鸡西","双鸭山","鹤岗","七台河","大兴安岭","伊春"},
			{"沈阳","铁岭","抚顺","鞍山","营口","大连","本溪","丹东","锦州","朝阳","阜新","盘锦","辽阳","葫芦岛","铁法"},
			{"长春","吉林","延边","通化","四平","白城","松原","辽源","白山","磐石"},
			{"呼和浩特","包头","乌海","赤峰","锡林郭勒盟","通辽","乌兰察布","鄂尔多斯","巴彦淖尔","兴安盟","呼伦贝尔","阿拉善盟"},
			{"兰州","张掖","武威","酒泉","金昌","天水","定西","平凉","甘南","白银","陇南","临夏","嘉峪关","庆阳"},
			{"中卫","银川","固原","石嘴山","吴忠","陶乐"},
			{"乌鲁木齐","塔城","克拉玛依","伊犁哈萨克","阿勒泰","哈密","吐鲁番","阿克苏","喀什","和田","巴音郭楞蒙古","昌吉","克孜勒苏柯尔克孜","博尔塔拉蒙古","石河子","巴音郭楞","阿拉尔","咯什","马里坤"},
			{"拉萨","那曲","昌都","日喀则","林芝","山南","阿里"},
			{"西宁","玉树","海西","海南","黄南","海东","海北","果洛","冷湖","茫崖"},
			{"香港","九龙","新界","中西区","东区","观塘区","南区","深水埗区","黄大仙区","湾仔区","油尖旺区","离岛区","葵青区","北区","西贡区","沙田区","屯门区","大埔区","荃湾区","元朗区",},
			{"海口","三亚","通什"},
			{"美国","加拿大","泰国","马来西亚","印度尼西亚","菲律宾","新加坡","韩国","缅甸","越南","柬埔寨","老挝","日本","澳大利亚","英国","法国","德国","俄罗斯","新西兰","印度","文莱","巴基斯坦","朝鲜","尼泊尔","斯里兰卡","土耳其","乌克兰","意大利","芬兰","荷兰","挪威","葡萄牙","西班牙","瑞典","瑞士","阿根廷","巴西","智利","墨西哥","秘鲁","奥地利","比利时","丹麦","希腊","匈牙利","哥伦比亚","委内瑞拉","爱尔兰","保加利亚","冰岛","卢森堡","罗马尼亚","以色列","埃及","南非","奥克兰","喀麦隆","毛里求斯","马达加斯加","其它地区"},
			{"台湾"},
			{"澳门"}
			};
}
