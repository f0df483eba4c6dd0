/*
 * Fills the goods rows of an order, each showing the item's image, name, option values, quantity
 * and a price that depends on the item's type. Rows are recycled through a holder kept in the
 * view's tag, so every bind resets the image and hides the struck-through price view before
 * filling them. getList hands back the same list the adapter was built with.
 */
package com.rentezo.linqibike.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.GoodsListEntityBean;
import com.rentezo.linqibike.utils.StrUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Adapter_ListView_Order_Goods_List extends BaseAdapter {
    private Context context;
    private HolderView holderView = null;
    private List<GoodsListEntityBean.GoodsListEntity> list;
    private ListView listView;

    public Adapter_ListView_Order_Goods_List(Context context, List<GoodsListEntityBean.GoodsListEntity> list, ListView listView) {
        this.context = context;
        this.list = list;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows.
        return ((list != null && list.size() != 0) ? list.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        holderView = null;
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_order_goods_item, null);
            //获取商品图片
            holderView.goods_image= (ImageView) convertView.findViewById(R.id.order_goods_item_image);
            //获取商品名字
            holderView.goods_name= (TextView) convertView.findViewById(R.id.order_goods_item_goods_name);
            //获取商品价格
            holderView.goods_privce= (TextView) convertView.findViewById(R.id.order_goods_item_shopPrice);
            //商品选项
            holderView.goods_option= (TextView) convertView.findViewById(R.id.order_goods_item_combination_name);
            //获取商品折扣
            holderView.zhekou= (TextView) convertView.findViewById(R.id.order_goods_item_shopPrice_zhekou);
            //获取商品数量
            holderView.goods_num= (TextView) convertView.findViewById(R.id.order_goods_item_num);
            convertView.setTag(holderView);
        }else {
            holderView= (HolderView) convertView.getTag();
        }


        // A recycled row first goes back to the fresh row's picture, dropping a load still on its way.
        Picasso.with(context).cancelRequest(holderView.goods_image);
        holderView.goods_image.setImageResource(R.drawable.ic_launcher);
        // Only a non-null, non-empty image address starts a load; otherwise the placeholder set
        // just above stays. fit() and centerCrop() scale the image to the view's size, and a
        // failed load also ends on the launcher icon.
        if (list.get(position).  getImage1()!= null && !"".equals(list.get(position).getImage1())) {
            //展示图片
            Picasso.with(context)
                    .load(list.get(position).getImage1())
                    .fit()
                    .centerCrop()
                    .error(R.drawable.ic_launcher)
                    .into(holderView.goods_image);
        }

        holderView.goods_name.setText(list.get(position).getName());
        // The struck-through original price is hidden by default so a row recycled from a
        // discounted item does not keep it.
        holderView.zhekou.setVisibility(View.GONE);

        holderView.goods_name.setText(list.get(position).getName());
        //根据商品类型显示商品价格
        if(list.get(position).getType()!=1){
            // Any type other than 1 shows the official price alone.
            holderView.goods_privce.setText("￥"+ StrUtil.decimalFormat00(list.get(position).getGoodsActivityEntity().getOfficialPrice()));
        }else if(list.get(position).getType()==1){
            // Type 1 is the discounted case: the price shown is percentage × official price / 100,
            // e.g. 80 and 50.0 give 40.0, with the official price shown struck through beside it.
            holderView.goods_privce.setText("￥"+StrUtil.decimalFormat00(list.get(position).getGoodsActivityEntity().getPercentage()
                    *list.get(position).getGoodsActivityEntity().getOfficialPrice()/100.0));
            holderView.zhekou.setVisibility(View.VISIBLE);
            holderView.zhekou.setText("￥"+StrUtil.decimalFormat00(list.get(position).getGoodsActivityEntity().getOfficialPrice()));
            holderView.zhekou.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);  //中划线
        }

        holderView.goods_num.setText("X"+list.get(position).getCount());

        // The label is followed by each option value plus a space, e.g. [red, L] gives the label
        // then "red L "; an empty list leaves only the label.
        String str="商品规格：";
        if(list.get(position).getOpTionValues().size()>0){
            for (String s:list.get(position).getOpTionValues()) {
                str+=(s+" ");
            }
        }
        holderView.goods_option.setText(str);

        return convertView;
    }

    /**
     * Returns the list reference the adapter holds, not a copy, so changes made through it show in
     * the rows after the next notifyDataSetChanged.
     */
    public List<GoodsListEntityBean.GoodsListEntity> getList() {
        return list;
    }

    public  class HolderView{

        private ImageView goods_image;
        private TextView goods_name;
        private TextView goods_privce;
        private TextView goods_option;
        private TextView zhekou;
        private TextView goods_num;
    }
}
