/*
 * Lists the goods of one order so each can be reviewed. The goods arrive as a JSON array string in
 * the "list" extra, along with an orderId. parseGoodsList builds entities from that string and
 * handler binds them to the list. Tapping an item that is not marked as commented sends that item,
 * the order id and its position to the item comment screen with request code 1. onActivityResult
 * then marks that row commented when the result carries a non-empty "comment_status".
 */
package com.rentezo.linqibike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.rentezo.linqibike.BaseActivity;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.adapter.Adapter_ListView_Order_Goods_List_Comment;
import com.rentezo.linqibike.bean.GoodsListEntityBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mine_Order_List_Goods_Comment_List_Activity extends BaseActivity {
	private ImageView back;
	private ListView listView;
	private Adapter_ListView_Order_Goods_List_Comment adapter_ListView_Order_Goods_List_Comment;
	/**
	 * Defaults to 0 when the extra is absent; it is read again on resume and passed on to the item
	 * screen.
	 */
	private int orderId = 0;
	/**
	 * Expected to hold a JSON array of objects with id, name, image1, type, count, maxPrice,
	 * minPrice and goodDesc.
	 */
	private String list = "";
	private List<GoodsListEntityBean.GoodsListEntity> goodsListEntities = new ArrayList<GoodsListEntityBean.GoodsListEntity>();// 订单中商品列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_goods_list_comment);
		orderId = getIntent().getIntExtra("orderId", 0);
		// A placeholder with no data that is never attached to listView; handler replaces it once
		// parsing adds an item.
		adapter_ListView_Order_Goods_List_Comment = new Adapter_ListView_Order_Goods_List_Comment(
				this, null, null);
		list = getIntent().getStringExtra("list");
		initview();
	}

	@Override
	protected void onResume() {
		super.onResume();
		orderId = getIntent().getIntExtra("orderId", 0);
	}

	private void initview() {
		back = (ImageView) findViewById(R.id.mine_order_goods_comment_back);
		listView = (ListView) findViewById(R.id.mine_order_goods_comment_listview);
		initListense();
		// A null or empty extra skips parsing, so the list stays empty and nothing can be tapped.
		if (list != null && !"".equals(list)) {
			parseGoodsList(list);
		}
	}

	public void initListense() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int postion, long arg3) {

				GoodsListEntityBean.GoodsListEntity gEntity = goodsListEntities
						.get(postion);
				// A status of 1 marks the item as already reviewed, and the item screen is not
				// opened again.
				if (gEntity.getCommentStatus() == 1) {
					showToast("您已经评论过该商品");
				} else {
					Gson gson = new Gson();
					// The entity is passed as Gson JSON, and the position goes with it so the
					// result can find the same row.
					String list = gson.toJson(gEntity);
					Intent intent = new Intent(
							Mine_Order_List_Goods_Comment_List_Activity.this,
							Mine_Order_List_Goods_Comment_List_Item_Activity.class);
					intent.putExtra("list", list);
					intent.putExtra("orderId", orderId);
					intent.putExtra("postion", postion);
					startActivityForResult(intent, 1);
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (data != null) {
				// Any non-empty value counts as success. The row comes from the "postion" extra of
				// the result, so the item screen must send it back.
				String success = data.getStringExtra("comment_status");
				if (success != null && !"".equals(success)) {
					int position = data.getIntExtra("postion",-1);
					goodsListEntities.get(position).setCommentStatus(1);
					adapter_ListView_Order_Goods_List_Comment.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void parseGoodsList(String info) {
		try {
			JSONArray jsonArray = new JSONArray(info);
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					GoodsListEntityBean.GoodsListEntity gEntity = new GoodsListEntityBean.GoodsListEntity();
					GoodsListEntityBean.GoodsListEntity.GoodsActivityEntity gActivityEntity = new GoodsListEntityBean.GoodsListEntity.GoodsActivityEntity();
					JSONObject jObject = jsonArray.getJSONObject(i);
					int gId = jObject.getInt("id");
					String gName = jObject.getString("name");
					String image1 = jObject.getString("image1");
					int type = jObject.getInt("type");
					int count = jObject.getInt("count");
					double officialPrice = jObject.getDouble("maxPrice");
					double minPrice = jObject.getDouble("minPrice");
					// Defaults to 100. For type 1 it becomes the paid price as a percentage of the
					// official one; for example, 80 over 100 gives 80.
					double percentage=100;
					if(type==1){
						percentage=(100*minPrice)/officialPrice;
					}
					String goodDesc = jObject.getString("goodDesc");
					gActivityEntity.setPercentage(percentage);
					gActivityEntity.setOfficialPrice(officialPrice);
					gEntity.setId(gId);
					gEntity.setName(gName);
					gEntity.setImage1(image1);
					gEntity.setType(type);
					gEntity.setCount(count);
					gEntity.setGoodDesc(goodDesc);
					gEntity.setGoodsActivityEntity(gActivityEntity);
					goodsListEntities.add(gEntity);
					// A message is sent after every item, so the adapter is rebuilt once per entry
					// and the last message shows the full list.
					handler.sendEmptyMessage(0);
				}
			}
		} catch (JSONException e) {
			// Parsing stops at the first bad entry; the entries added before it stay in the list
			// and have already been shown.
			e.printStackTrace();
		}
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Building a new adapter here also replaces the placeholder, so the
				// notifyDataSetChanged in onActivityResult reaches the adapter that is actually
				// shown.
				adapter_ListView_Order_Goods_List_Comment = new Adapter_ListView_Order_Goods_List_Comment(
						Mine_Order_List_Goods_Comment_List_Activity.this,
						goodsListEntities, listView);
				listView.setAdapter(adapter_ListView_Order_Goods_List_Comment);
				adapter_ListView_Order_Goods_List_Comment.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};
}
