/*
 * Lets the user pick a province, then a city, then a county from the nested AddressData tables,
 * and returns the pick to the caller as a space-separated string under the result key "address".
 * onCreate reads the "address_info" and "type" extras, then init splits the old address into
 * province, chengshi and xianqu, wires the listeners, and initData builds the bean tree and finds
 * pr_num and ct_num for the old address. The three ListViews share one screen with one visible at
 * a time, and the three labels above them let the user step back a level. In "mine_info" mode a
 * city tap returns at once; in "address" mode a county tap returns.
 */
package com.rentezo.linqibike.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentezo.linqibike.BaseActivity;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.adapter.Adapter_ListView_Choose_Address;
import com.rentezo.linqibike.adapter.Adapter_ListView_Choose_Address_City;
import com.rentezo.linqibike.adapter.Adapter_ListView_Choose_Address_Country;
import com.rentezo.linqibike.bean.AddressBeanChoose;
import com.rentezo.linqibike.view.address.AddressData;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地址Activity
 */
public class Choose_Address_Activity extends BaseActivity {

	private ImageView back;

	private ListView listView_Province;
	private ListView listView_City;
	private ListView listView_County;

	private Adapter_ListView_Choose_Address adapter_ListView_Choose_Address;
	private Adapter_ListView_Choose_Address_City adapter_ListView_Choose_Address_City;
	private Adapter_ListView_Choose_Address_Country adapter_ListView_Choose_Address_Country;

	/**
	 * Static, so every instance of this activity shares it; initData clears and refills it, so it
	 * holds the tree built by the most recent initData call.
	 */
	private static List<AddressBeanChoose> addressBeanChoosesList = new ArrayList<AddressBeanChoose>();

	/**
	 * Cities of the province picked last; the city adapter is built over this list, so it is
	 * cleared and refilled in place rather than replaced.
	 */
	private List<AddressBeanChoose.CityEntity> cityEntityList 		= new ArrayList<AddressBeanChoose.CityEntity>();
	private List<AddressBeanChoose.CityEntity.CountryEntity> countryEntityList 	= new ArrayList<AddressBeanChoose.CityEntity.CountryEntity>();

	private TextView address_province;
	private TextView address_city;
	private TextView address_county;

	/**
	 * Parallel tables: CITIES[i] lists the cities of PROVINCES[i], and COUNTIES[i][j] lists the
	 * counties of CITIES[i][j].
	 */
	public static final String[] PROVINCES = AddressData.PROVINCES;
	public static final String[][] CITIES = AddressData.CITIES;
	public static final String[][][] COUNTIES = AddressData.COUNTIES;

	private String province 	= "";
	private String chengshi 	= "";
	private String xianqu 		= "";

	/**
	 * Address handed in by the caller, read as "province city" or "province city county" with
	 * single spaces between the parts.
	 */
	private String address_info = "";
	// 用于选定后重新赋值
	private String choose_address_info = "";

	// address表示逐级选择省、市、区县；mine_info表示选择省、市后直接返回
	private String 	type	= "";
	/**
	 * Positions of the chosen province in addressBeanChoosesList and of the chosen city in that
	 * province's city list; -1 means nothing chosen yet.
	 */
	private int pr_num = -1;
	private int ct_num = -1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mine_myinfo_choose_address);

		address_info = getIntent().getStringExtra("address_info");
		// The working copy starts as the old address so that the city steps can rebuild it from
		// its province part.
		choose_address_info = address_info;

		type = getIntent().getStringExtra("type");

		init();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化基本信息
	 */
	private void init() {

		back = (ImageView) findViewById(R.id.choose_address_back);
		listView_Province 	= (ListView) findViewById(R.id.choose_address_listview_province);
		listView_City 		= (ListView) findViewById(R.id.choose_address_listview_city);
		listView_County 	= (ListView) findViewById(R.id.choose_address_listview_country);

		address_province 			= (TextView) findViewById(R.id.choose_address_province);
		address_city 			= (TextView) findViewById(R.id.choose_address_city);
		address_county 			= (TextView) findViewById(R.id.choose_address_country);

		// Splitting on spaces: "P C X" gives three parts, so the county label is filled; "P C"
		// gives two, so the county label is hidden.
		if (address_info != null && !"".equals(address_info.trim())) {
			province = address_info.split(" ")[0];
			chengshi = address_info.split(" ")[1];

			address_province.setText(address_info.split(" ")[0]);
			address_city.setText(address_info.split(" ")[1]);

			if (address_info.split(" ").length == 3) {
				address_county.setText(address_info.split(" ")[2]);
				xianqu = address_info.split(" ")[2];
			} else {
				address_county.setVisibility(View.GONE);
			}
		}

		initView();

		listView_Province.setVisibility(View.VISIBLE);
		listView_City.setVisibility(View.GONE);
		listView_County.setVisibility(View.GONE);

		// Runs after province and chengshi are parsed above, because initData compares them with
		// the tables to set pr_num and ct_num.
		initData();

	}
	/**
	 * 设置监听
	 */
	private void initView() {

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		address_province.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The province label only brings back the province list once a province is known.
				if (province != null && !"".equals(province)) {
					listView_Province.setVisibility(View.VISIBLE);
					listView_City.setVisibility(View.GONE);
					listView_County.setVisibility(View.GONE);
				}
			}
		});

		address_city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The city label reopens the city list only in "address" mode and only after a
				// city has been set.
				if (type != null && !"".equals(type) && type.equals("address") && chengshi != null && !"".equals(chengshi)) {
					// A pr_num above zero reloads the remembered province's cities and city
					// ct_num; otherwise, at 0 or -1, the first province and its first city are
					// used.
					if (pr_num > 0) {
						cityEntityList.clear();
						cityEntityList.addAll(addressBeanChoosesList.get(pr_num).getCityEntityList());
						AddressBeanChoose.CityEntity cityEntity	= cityEntityList.get(ct_num);

						// Keeps the text before the first space and appends the city, so "P C"
						// becomes "P" and then "P C".
						if (choose_address_info.indexOf(" ") >= 0) {
							choose_address_info = choose_address_info.substring(0, choose_address_info.indexOf(" "));
						}
						choose_address_info = choose_address_info + " " + cityEntity.getCity();
						adapter_ListView_Choose_Address_City = new Adapter_ListView_Choose_Address_City(Choose_Address_Activity.this, cityEntityList);
						listView_City.setAdapter(adapter_ListView_Choose_Address_City);

						adapter_ListView_Choose_Address_City.notifyDataSetChanged();

						listView_Province.setVisibility(View.GONE);
						listView_City.setVisibility(View.VISIBLE);
						listView_County.setVisibility(View.GONE);
					} else {
						cityEntityList.clear();
						cityEntityList.addAll(addressBeanChoosesList.get(0).getCityEntityList());
						AddressBeanChoose.CityEntity cityEntity	= cityEntityList.get(0);

						if (choose_address_info.indexOf(" ") >= 0) {
							choose_address_info = choose_address_info.substring(0, choose_address_info.indexOf(" "));
						}
						choose_address_info = choose_address_info + " " + cityEntity.getCity();
						adapter_ListView_Choose_Address_City = new Adapter_ListView_Choose_Address_City(Choose_Address_Activity.this, cityEntityList);
						listView_City.setAdapter(adapter_ListView_Choose_Address_City);

						adapter_ListView_Choose_Address_City.notifyDataSetChanged();

						listView_Province.setVisibility(View.GONE);
						listView_City.setVisibility(View.VISIBLE);
						listView_County.setVisibility(View.GONE);
					}
				}
			}
		});

		listView_Province.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Emptied before the tapped province is read; it is refilled below from that
				// province's cities.
				cityEntityList.clear();
				AddressBeanChoose addressBeanChoose = addressBeanChoosesList.get(position);
				// A different province, or any province while pr_num is still -1, resets the city
				// index to 0, restarts the address string with the province name and blanks the
				// city and county labels; tapping the same province again keeps them.
				if (pr_num != position ) {
					ct_num = 0;
					choose_address_info = "";
					choose_address_info = addressBeanChoose.getProvince();
					address_province.setText(addressBeanChoose.getProvince());
					address_city.setText("");
					address_county.setText("");
					province = addressBeanChoose.getProvince();
				}

				pr_num = position;
				cityEntityList.addAll(addressBeanChoose.getCityEntityList());

				// A fresh adapter is built over the same list on every tap.
				adapter_ListView_Choose_Address_City = new Adapter_ListView_Choose_Address_City(Choose_Address_Activity.this, cityEntityList);
				listView_City.setAdapter(adapter_ListView_Choose_Address_City);

				adapter_ListView_Choose_Address_City.notifyDataSetChanged();

				listView_Province.setVisibility(View.GONE);
				listView_City.setVisibility(View.VISIBLE);
				listView_County.setVisibility(View.GONE);
			}
		});

		listView_City.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				AddressBeanChoose.CityEntity cityEntity = cityEntityList.get(position);


				if (type != null && !"".equals(type)) {
					if (type.equals("address")) {

							// Example: with ct_num at 2, tapping row 2 keeps the labels and
							// tapping row 3 replaces the city; when ct_num is 0 the city is always
							// rewritten.
							if (ct_num == 0 || ct_num != position) {

								if (choose_address_info.indexOf(" ") >= 0) {
									choose_address_info = choose_address_info.substring(0, choose_address_info.indexOf(" "));
								}
								choose_address_info = choose_address_info + " " + cityEntity.getCity();
								address_city.setText(cityEntity.getCity());
								address_county.setText("");
								chengshi = cityEntity.getCity();
							}

							// The tapped city becomes current, and its counties fill
							// countryEntityList for the county list shown next.
							ct_num = position;
							countryEntityList.clear();
							countryEntityList.addAll(cityEntity.getCountryList());

							adapter_ListView_Choose_Address_Country = new Adapter_ListView_Choose_Address_Country(Choose_Address_Activity.this, countryEntityList);
							listView_County.setAdapter(adapter_ListView_Choose_Address_Country);

							adapter_ListView_Choose_Address_Country.notifyDataSetChanged();

							listView_Province.setVisibility(View.GONE);
							listView_City.setVisibility(View.GONE);
							listView_County.setVisibility(View.VISIBLE);

					} else if (type.equals("mine_info")){
						// In "mine_info" mode the pick ends at the city, so the result is the
						// province field and the tapped city, for example "P C".
						choose_address_info = province + " " + cityEntity.getCity();
						Intent resultIntent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("address", choose_address_info);
						resultIntent.putExtras(bundle);

						setResult(Activity.RESULT_OK, resultIntent);
						finish();
					}
				}
			}
		});

		listView_County.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				AddressBeanChoose.CityEntity.CountryEntity countryEntity = countryEntityList.get(position);
					// The picked province, city and county give for example "P C X". It
					// is returned under the key "address".
					choose_address_info = province + " " + chengshi + " " + countryEntity.getCountry();
					address_county.setText(countryEntity.getCountry());

				// Packs the full address into the result and closes the screen with RESULT_OK,
				// handing control back to the caller.
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("address", choose_address_info);
				resultIntent.putExtras(bundle);

				setResult(Activity.RESULT_OK, resultIntent);
				finish();

			}
		});

	}


	/**
	 * 初始化数据
	 */
	public void initData() {
		// Clearing first stops the static list from growing each time the activity is created
		// again.
		addressBeanChoosesList.clear();
		for (int i = 0; i < PROVINCES.length; i++) {

			AddressBeanChoose addressBeanChoose	= new AddressBeanChoose();

			addressBeanChoose.setId(i);
			addressBeanChoose.setProvince(PROVINCES[i]);

			// pr_num becomes the index whose name equals the parsed province; if a name occurred
			// twice, the later index would win.
			if (province != null && !"".equals(province)) {
				if (province.equals(PROVINCES[i])) {
					pr_num = i;
				}
			}

			List<AddressBeanChoose.CityEntity> cityEntities = new ArrayList<AddressBeanChoose.CityEntity>();

			for (int j = 0; j < CITIES[i].length; j++) {
				AddressBeanChoose.CityEntity	cityEntity 			= new AddressBeanChoose.CityEntity();

				// Ids are the table positions: province i, city j and county k.
				cityEntity.setId(j);
				cityEntity.setCity(CITIES[i][j]);

				if (chengshi != null && !"".equals(chengshi)) {
					// Only the remembered province's cities count, so ct_num indexes its list.
					if (i == pr_num && chengshi.equals(CITIES[i][j])) {
						ct_num = j;
					}
				}

				List<AddressBeanChoose.CityEntity.CountryEntity> countryEntities 	= new ArrayList<AddressBeanChoose.CityEntity.CountryEntity>();

				// Each city gets its own county list copied from COUNTIES[i][j], so the lists of
				// different cities are never shared.
				for (int k = 0; k < COUNTIES[i][j].length; k++) {
					AddressBeanChoose.CityEntity.CountryEntity	countryEntity = new AddressBeanChoose.CityEntity.CountryEntity();
					countryEntity.setId(k);
					countryEntity.setCountry(COUNTIES[i][j][k]);

					countryEntities.add(countryEntity);
				}
				cityEntity.setCountryList(countryEntities);

				cityEntities.add(cityEntity);

			}
			addressBeanChoose.setCityEntityList(cityEntities);

			addressBeanChoosesList.add(addressBeanChoose);
		}

		// The province adapter covers the whole tree; the city and county adapters are made later
		// from the chosen branch.
		adapter_ListView_Choose_Address = new Adapter_ListView_Choose_Address(Choose_Address_Activity.this,addressBeanChoosesList);
		listView_Province.setAdapter(adapter_ListView_Choose_Address);

		adapter_ListView_Choose_Address.notifyDataSetChanged();

	}

}
