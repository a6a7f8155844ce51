/*
 * Shows a dialog with two linked spinners for choosing a province and then a city within it,
 * starting from values passed in by the host activity. onCreate inflates the layout, finds the
 * views, fills the province spinner and applies the preset, then wires the buttons, in that order.
 * The two selection listeners keep the province and city fields in step with the spinners, and a
 * province change swaps the city spinner's data. OK copies those two fields into text views in the
 * host activity's layout and closes the dialog.
 */
package com.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.Global.UserStatus;
import com.Zalveren.Tiao58.R;

public class LocationDialog extends Dialog{
	
	private Button ok;
	private Button cancel;
	
	private Spinner spinner_pro;
	private Spinner spinner_city;
	
	/**
	 * adapter_city stays null until a city row has been loaded, either by the preset in setView or
	 * by the province listener; that listener reads null as "no city row loaded yet".
	 */
	private ArrayAdapter<String> adapter_pro;
	private ArrayAdapter<String> adapter_city;
	
	/**
	 * Whenever another province is picked, the city spinner gets a new adapter built from cityData
	 * at the same index. This is why cityData rows must stay in the same order as provinceData.
	 * The preset province, whose selection is reported after setView, keeps its preset city.
	 */
	private AdapterView.OnItemSelectedListener pro_selectListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// pos equals position here and indexes cityData, so picking 江苏 at index 3 loads the
			// row that starts with 南京.
			int pos = spinner_pro.getSelectedItemPosition();
			// The null test matters when the preset province was not found: no city row exists
			// yet, so the first report still builds one, even for a name equal to province.
			if (adapter_city != null && spinner_pro.getSelectedItem().toString().equals(province))
				return;
			province = spinner_pro.getSelectedItem().toString();
			// A new adapter puts the city spinner back at its first entry; once the spinner
			// reports it, the city listener sets city to that entry, e.g. 杭州 after switching to 浙江
			// at index 4.
			adapter_city = new ArrayAdapter<String>(con, android.R.layout.simple_spinner_item, cityData[pos]);
			adapter_city.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_city.setAdapter(adapter_city);
			if(UserStatus.DeBUG){
				
			}
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	/**
	 * Keeps the city field in step with the city spinner. This listener is registered in setView,
	 * whatever the preset province.
	 */
	private AdapterView.OnItemSelectedListener city_selectListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// city takes whatever the spinner reports, so a preset city that is not in the
			// province's row is replaced by that row's first entry.
			city = spinner_city.getSelectedItem().toString();
			if(UserStatus.DeBUG){
				
			}
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	//TextView
	private TextView tv_province;
	/**
	 * Both text views belong to the host activity's layout; this class never reads them, and only
	 * OK writes to them.
	 */
	private TextView tv_city;
	
	/**
	 * The position of each name here is its row index in cityData, so moving or inserting a
	 * province needs the matching row moved or inserted in cityData.
	 */
	private String[] provinceData = {
			"广西",
			"广东",
			"上海",
			"江苏",
			"浙江",
			"湖南",
			"湖北",
			"重庆",
			"四川",
			"云南",
			"贵州",
			"江西",
			"福建",
			"安徽",
			"北京",
			"天津",
			"河南",
			"河北",
			"陕西",
			"山东",
			"山西",
			"黑龙江",
			"辽宁",
			"吉林",
			"内蒙古",
			"甘肃",
			"宁夏",
			"新疆",
			"西藏",
			"青海",
			"香港",
			"海南",
			"海外",
			"台湾",
			"澳门"
			};
	/**
	 * Row i holds the choices for provinceData[i]; the 海外 row lists countries, and the last two
	 * rows repeat their province name as their only entry.
	 */
	private String cityData[][] = {
			{
				"南宁",
				"柳州",
				"钦州",
				"百色",
				"玉林",
				"防城港",
				"桂林",
				"梧州",
				"河池",
				"北海",
				"来宾",
				"贵港",
				"崇左",
				"贺州"
			},
			{
				"深圳",
				"广州",
				"佛山",
				"湛江",
				"珠海",
				"肇庆",
				"惠州",
				"汕尾",
				"茂名",
				"汕头",
				"梅州",
				"韶关",
				"江门",
				"清远",
				"潮州",
				"阳江",
				"河源",
				"揭阳",
				"云浮",
				"东莞",
				"中山"
			},
			{
				"徐汇区",
				"长宁区",
				"普陀区",
				"闸北区",
				"虹口区",
				"杨浦区",
				"黄浦区",
				"卢湾区",
				"静安区",
				"宝山区",
				"闵行区",
				"嘉定区",
				"金山区",
				"松江区",
				"青浦区",
				"崇明县",
				"奉贤区",
				"南汇区",
				"川沙区"
			},
			{
				"南京",
				"苏州",
				"无锡",
				"徐州",
				"常州",
				"镇江",
				"连云港",
				"盐城",
				"扬州",
				"南通",
				"淮安",
				"泰州",
				"宿迁"
			},
			{
				"杭州",
				"温州",
				"宁波",
				"绍兴",
				"湖州",
				"嘉兴",
				"台州",
				"金华",
				"丽水",
				"衢州",
				"舟山"
			},
			{
				"长沙",
				"株洲",
				"益阳",
				"岳阳",
				"常德",
				"湘西",
				"娄底",
				"怀化",
				"衡阳",
				"邵阳",
				"郴州",
				"张家界",
				"湘潭",
				"永州"
			},
			{
				"武汉",
				"黄石",
				"鄂州",
				"襄樊",
				"咸宁",
				"十堰",
				"宜昌",
				"恩施",
				"荆州",
				"黄冈",
				"荆门",
				"孝感",
				"随州",
				"博尔塔拉蒙古",
				"蒲圻",
				"神农架",
				"荆沙",
				"天门",
				"仙桃",
				"潜江"
			},
			{
				"重庆",
				"奉节",
				"武隆",
				"忠县",
				"巫山",
				"开县",
				"永川",
				"荣昌",
				"巴县",
				"铜梁",
				"石柱",
				"合川",
				"双桥",
				"南川",
				"长寿",
				"巫溪",
				"黔江",
				"云阳",
				"垫江",
				"梁平",
				"万县",
				"大足",
				"北碚",
				"壁山",
				"江北",
				"潼南",
				"涪陵",
				"江津",
				"丰都",
				"南桐",
				"城口",
				"綦江",
				"渝中区",
				"大渡口区",
				"沙坪坝区",
				"九龙坡区",
				"南岸区",
				"万盛区",
				"渝北区",
				"巴南区",
				"万州区",
				"秀山土家族苗族自治县",
				"酉阳土家族苗族自治县",
				"彭水苗族土家族自治县"
			},
			{
				"成都",
				"乐山",
				"绵阳",
				"阿坝",
				"雅安",
				"甘孜",
				"广元",
				"南充",
				"达州",
				"内江",
				"自贡",
				"宜宾",
				"泸州",
				"攀枝花",
				"德阳",
				"资阳",
				"广安",
				"眉山",
				"凉山",
				"巴中",
				"遂宁"
			},
			{
				"昆明",
				"曲靖",
				"昭通",
				"红河",
				"文山",
				"思茅",
				"大理",
				"楚雄",
				"临沧",
				"保山",
				"玉溪",
				"德宏",
				"怒江",
				"迪庆",
				"丽江",
				"西双版纳傣族自治州",
				"畹町"
			},
			{
				"贵阳",
				"六盘水",
				"铜仁",
				"黔东南",
				"黔南",
				"安顺",
				"遵义",
				"毕节",
				"黔西南"
			},
			{
				"南昌",
				"九江",
				"景德镇",
				"上饶",
				"鹰潭",
				"宜春",
				"萍乡",
				"赣州",
				"吉安",
				"抚州",
				"新余"		
			},
			{
				"福州",
				"厦门",
				"泉州",
				"南平",
				"宁德",
				"漳州",
				"龙岩",
				"三明",
				"莆田"
			},
			{
				"合肥",
				"淮南",
				"蚌埠",
				"宿州",
				"阜阳",
				"六安",
				"巢湖",
				"滁州",
				"芜湖",
				"安庆",
				"黄山",
				"铜陵",
				"宣城",
				"池州",
				"亳州",
				"马鞍山",
				"淮北"
			},
			{
				"东城区",
				"西城区",
				"崇文区",
				"宣武区",
				"朝阳区",
				"丰台区",
				"石景山区",
				"海淀区",
				"门头沟区",
				"房山区",
				"通州区",
				"顺义区",
				"昌平区",
				"大兴区",
				"怀柔区",
				"平谷区",
				"密云县",
				"延庆县"
			},
			{
				"武清区",
				"宁河区",
				"天津区",
				"宝坻区",
				"静海区",
				"蓟县",
				"和平区",
				"河东区",
				"河西区",
				"南开区",
				"河北区",
				"红桥区",
				"塘沽区",
				"汉沽区",
				"大港区",
				"东丽区",
				"西青区",
				"北辰区",
				"津南区"
			},
			{
				"郑州",
				"新乡",
				"安阳",
				"许昌",
				"驻马店",
				"漯河",
				"信阳",
				"周口",
				"洛阳",
				"平顶山",
				"三门峡",
				"南阳",
				"开封",
				"商丘",
				"鹤壁",
				"濮阳",
				"焦作"
			},
			{
				"石家庄",
				"衡水",
				"邢台",
				"邯郸",
				"沧州",
				"唐山",
				"廊坊",
				"秦皇岛",
				"承德",
				"保定",
				"张家口"
			},
			{
				"西安",
				"渭南",
				"延安",
				"榆林",
				"宝鸡",
				"安康",
				"汉中",
				"铜川",
				"咸阳",
				"商洛"
			},
			{
				"青岛",
				"威海",
				"济南",
				"淄博",
				"聊城",
				"德州",
				"东营",
				"潍坊",
				"烟台",
				"济宁",
				"泰安",
				"临沂",
				"枣庄",
				"日照",
				"滨州",
				"菏泽",
				"莱芜",
				"荣城"
			},
			{
				"太原",
				"忻州",
				"大同",
				"临汾",
				"运城",
				"阳泉",
				"长治",
				"晋城",
				"吕梁",
				"晋中",
				"朔州"
			},
			{
				"哈尔滨",
				"绥化",
				"佳木斯",
				"牡丹江",
				"齐齐哈尔",
				"黑河",
				"大庆",
				"鸡西",
				"双鸭山",
				"鹤岗",
				"七台河",
				"大兴安岭",
				"伊春"
			},
			{
				"沈阳",
				"铁岭",
				"抚顺",
				"鞍山",
				"营口",
				"大连",
				"本溪",
				"丹东",
				"锦州",
				"朝阳",
				"阜新",
				"盘锦",
				"辽阳",
				"葫芦岛",
				"铁法"
			},
			{
				"长春",
				"吉林",
				"延边",
				"通化",
				"四平",
				"白城",
				"松原",
				"辽源",
				"白山",
				"磐石"
			},
			{
				"呼和浩特",
				"包头",
				"乌海",
				"赤峰",
				"锡林郭勒盟",
				"通辽",
				"乌兰察布",
				"鄂尔多斯",
				"巴彦淖尔",
				"兴安盟",
				"呼伦贝尔",
				"阿拉善盟"
			},
			{
				"兰州",
				"张掖",
				"武威",
				"酒泉",
				"金昌",
				"天水",
				"定西",
				"平凉",
				"甘南",
				"白银",
				"陇南",
				"临夏",
				"嘉峪关",
				"庆阳"
			},
			{
				"中卫",
				"银川",
				"固原",
				"石嘴山",
				"吴忠",
				"陶乐"
			},
			{
				"乌鲁木齐",
				"塔城",
				"克拉玛依",
				"伊犁哈萨克",
				"阿勒泰",
				"哈密",
				"吐鲁番",
				"阿克苏",
				"喀什",
				"和田",
				"巴音郭楞蒙古",
				"昌吉",
				"克孜勒苏柯尔克孜",
				"博尔塔拉蒙古",
				"石河子",
				"巴音郭楞",
				"阿拉尔",
				"咯什",
				"马里坤"
			},
			{
				"拉萨",
				"那曲",
				"昌都",
				"日喀则",
				"林芝",
				"山南",
				"阿里"
			},
			{
				"西宁",
				"玉树",
				"海西",
				"海南",
				"黄南",
				"海东",
				"海北",
				"果洛",
				"冷湖",
				"茫崖"
			},
			{
				"香港",
				"九龙",
				"新界",
				"中西区",
				"东区",
				"观塘区",
				"南区",
				"深水埗区",
				"黄大仙区",
				"湾仔区",
				"油尖旺区",
				"离岛区",
				"葵青区",
				"北区",
				"西贡区",
				"沙田区",
				"屯门区",
				"大埔区",
				"荃湾区",
				"元朗区"
			},
			{
				"海口",
				"三亚",
				"通什"
			},
			{
				"美国",
				"加拿大",
				"泰国",
				"马来西亚",
				"印度尼西亚",
				"菲律宾",
				"新加坡",
				"韩国",
				"缅甸",
				"越南",
				"柬埔寨",
				"老挝",
				"日本",
				"澳大利亚",
				"英国",
				"法国",
				"德国",
				"俄罗斯",
				"新西兰",
				"印度",
				"文莱",
				"巴基期坦",
				"朝鲜",
				"尼泊尔",
				"斯里兰卡",
				"土耳其",
				"乌克兰",
				"意大利",
				"芬兰",
				"荷兰",
				"挪威",
				"葡萄牙",
				"西班牙",
				"瑞典",
				"瑞士",
				"阿根廷",
				"巴西",
				"智利",
				"墨西哥",
				"秘鲁",
				"奥地利",
				"比利时",
				"丹麦",
				"希腊",
				"匈牙利",
				"哥伦比亚",
				"委内瑞拉",
				"爱尔兰",
				"保加利亚",
				"冰岛",
				"卢森堡",
				"罗马尼亚",
				"以色列",
				"埃及",
				"南非",
				"奥克兰",
				"喀麦隆",
				"毛里求斯",
				"马达加斯加",
				"其它地区",
			},
			{
				"台湾"
			},
			{
				"澳门"
			}
	};
	
	
	
	
	/**
	 * Starts as the preset from the constructor and is then overwritten by each new province
	 * selection; matching is by exact string equality, so a preset that equals no entry selects
	 * nothing in setView.
	 */
	private String province;
	/**
	 * Starts as the preset city and then follows the city spinner; OK writes it out unchanged.
	 */
	private String city;
	
	/**
	 * The host activity, used as the context for both adapters and as the source of the text views
	 * that OK fills.
	 */
	private Activity con;
	
	public LocationDialog(Context context) {
		super(context);
	}

	public LocationDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public LocationDialog(Context context, int theme) {
		super(context, theme);
	}
	
	
	/**
	 * Stores the host activity and the preset province and city that setView tries to select.
	 */
	public LocationDialog(Activity context, String pro, String city){
		super(context);
		con = context;
		province = pro;
		this.city = city;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_dialog);
		// setContentView must run first so the dialog's findViewById calls in getView find the
		// spinners and buttons; getView must precede setView and setListener, which use those
		// fields.
		getView();
		setView();
		setListener();
	}
	
	private void getView(){
		spinner_pro = (Spinner) findViewById(R.id.dialog_province);
		spinner_city = (Spinner) findViewById(R.id.dialog_city);
		ok = (Button)findViewById(R.id.dialog_button_ok);
		cancel = (Button)findViewById(R.id.dialog_button_cancel);
		// Looked up through con, so these come from the activity's layout, not the dialog's.
		tv_province = (TextView)con.findViewById(R.id.userInfoUpdate_province);
		tv_city = (TextView)con.findViewById(R.id.userInfoUpdate_city);
	}
	
	private void setView(){
		adapter_pro = new ArrayAdapter<String>(con, android.R.layout.simple_spinner_item, provinceData);
		adapter_pro.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_pro.setAdapter(adapter_pro);
		// Listeners are registered before the preset is applied, so they receive the spinners'
		// reports of the preset selections; the province listener then returns early for a found
		// preset, while the city listener records the selected city.
		spinner_pro.setOnItemSelectedListener(pro_selectListener);
		spinner_city.setOnItemSelectedListener(city_selectListener);
		//设置默认
		for(int i = 0; i < provinceData.length; i++){
			// Province names are distinct, so at most one row is loaded although the loop does not
			// stop. If none matches, the province spinner stays at index 0 and its first report
			// loads row 0 through the listener.
			if(provinceData[i].equals(province)){
				spinner_pro.setSelection(i,true);
				adapter_city = new ArrayAdapter<String>(con, android.R.layout.simple_spinner_item, cityData[i]);
				adapter_city.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner_city.setAdapter(adapter_city);
				spinner_city.setOnItemSelectedListener(city_selectListener);
				// A preset city missing from the row leaves the city spinner at index 0, e.g.
				// preset 广东 with an unknown city ends on 深圳 once the city listener runs.
				for(int j = 0; j < cityData[i].length; j++){
					if(cityData[i][j].equals(city))
						spinner_city.setSelection(j,true);
				}
			}
		}
	}
	private void setListener(){
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes the latest listener values, which are what the spinners last reported and
				// can differ from the constructor's presets even if the user changed nothing.
				tv_province.setText(province);
				tv_city.setText(city);
				dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel writes nothing to the activity's views, but province and city on this
				// instance may already hold the spinners' last choice.
				dismiss();
			}
		});
	}	
}
