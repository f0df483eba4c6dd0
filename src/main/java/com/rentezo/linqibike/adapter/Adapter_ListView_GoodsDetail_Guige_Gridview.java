/*
 * Renders the values of one spec group as clickable cells and decides which values may be picked.
 * getView multiplies the group sizes and compares the result with the size of combinationList.
 * When they are equal, a cell shows only its checked flag. Otherwise it builds a key from the
 * values checked in earlier groups plus this value, then greys out and unchecks any value that no
 * listed combination starts with. The click listener runs the same test. On success it clears this
 * grid and the later groups, checks the clicked value, redraws this grid and sends message 4 to
 * the handler. Adapters of other groups share these flags but redraw only when they are notified
 * themselves.
 */
package com.rentezo.linqibike.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.OptionValueListEntity;
import com.rentezo.linqibike.bean.OptionValuesEntity;

import java.util.List;

/**
 * Grid of the values of one spec group, the group at index listViewPosition in optionGroups.
 * Selection lives in the entities' checked flags, which this adapter reads and changes in place.
 * Keys built here join value ids with "-" and match the combinationList strings that begin with
 * them, whole ids only ("3-7" matches "3-7-9" but not "13-7").
 */
public class Adapter_ListView_GoodsDetail_Guige_Gridview extends BaseAdapter {
    private Context context;
    /**
     * Values shown as cells; their checked flags are the selection state and are changed in place.
     */
    private List<OptionValuesEntity> optionList;
    /**
     * All spec groups in order. Checked values of groups before listViewPosition form the key
     * prefix, and groups from listViewPosition on are cleared by a click.
     */
    private List<OptionValueListEntity> optionGroups;
    /**
     * Index of this grid's group in optionGroups; 0 means the key has no prefix.
     */
    private int listViewPosition = 0;
    /**
     * In-stock combinations, each a string of value ids joined by "-".
     */
    private List<String> combinationList;
    /**
     * Overwritten on every getView call; the click listener does not read it.
     */
    private HolderView holderView = null;
    /**
     * Only the setters and getters below touch this and selectedPosition1; getView works from the
     * checked flags instead.
     */
    private int selectedPosition = 0;// 选中的位置
    private int selectedPosition1 = 0;
    /**
     * Gets empty message 4 after each click that changes the selection.
     */
    private Handler handler;

    public Adapter_ListView_GoodsDetail_Guige_Gridview(Context context, List<OptionValuesEntity> optionList, int listViewPosition, List<OptionValueListEntity> optionGroups, List<String> combinationList, Handler handler) {
        this.context = context;
        this.optionList = optionList;
        this.listViewPosition = listViewPosition;
        this.optionGroups = optionGroups;
        this.combinationList = combinationList;
        this.handler = handler;
    }

    public int getCount() {
        // A null or empty list gives zero cells, so getView is never asked for a row.
        return (optionList == null || optionList.size() == 0) ? 0 : optionList.size();
    }

    public Object getItem(int position) {
        return optionList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Cleared first so it never carries the previous row's holder.
        holderView = null;
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_goods_guige_list_guige, null);

            holderView.opName = (TextView) convertView.findViewById(R.id.goods_guige_info);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }


        holderView.opName.setClickable(true);


        // Number of possible combinations is the product of every group's size. Groups of 2 and 3
        // values give 6; if combinationList also has 6 entries, every combination is in stock and
        // nothing is greyed out. With no groups possibleCombinations stays 1.
        int possibleCombinations = 1;
        for (int i = 0; i < optionGroups.size(); i++) {
            List<OptionValuesEntity> op = optionGroups.get(i).getList();
            possibleCombinations *= op.size();

        }

        if (possibleCombinations == combinationList.size()) {//当前列表中所有的规格都有有货的组合
            if (optionList.get(position).isChecked()) {//点击
                holderView.opName.setBackgroundResource(R.drawable.rounded_bg_guige_color_click);
            } else {//没有点击
                holderView.opName.setBackgroundResource(R.drawable.rounded_bg_guige_color);
            }
        } else {//只有部分规格有货
            if (optionGroups.size() > 1) {  //规格选项大于1的规格列表
                String key = "";
                // For the first group no availability test runs here, so its values are never
                // greyed out; only the checked test at the end of this branch sets a background.
                if (listViewPosition != 0) {
                    for (int i = 0; i < listViewPosition; i++) {
                        OptionValueListEntity oEntity = optionGroups.get(i);
                        for (int j = 0; j < oEntity.getList().size(); j++) {
                            // A group with nothing checked adds nothing, so the key gets shorter.
                            // With nothing checked in group 0, value 7 of group 1 gives the key
                            // "7", which is compared with the first id of each combination.
                            if (oEntity.getList().get(j).isChecked()) {
                                key = key + "-" + oEntity.getList().get(j).getId();
                            }
                        }
                    }
                    key += "-" + optionList.get(position).getId();
                    // Every id was added with a leading "-", so dropping the first character gives
                    // "3-7". A combination counts as available when it begins with the key, whole
                    // ids only.
                    key = key.substring(1, key.length());
                    boolean available = false;
                    for (String str : combinationList) {
                        // Adding "-" to both sides keeps partial ids from matching. "3-70-" does
                        // not start with "3-7-", while "3-7-9-" does. The loop keeps scanning
                        // after a hit, which does not change the result.
                        if ((str + "-").startsWith(key + "-")) {
                            available = true;
                        }
                    }
                    if (!available) {
                        // Drawing a cell also changes data: an unavailable value loses its checked
                        // flag, so it cannot stay selected.
                        optionList.get(position).setChecked(false);
                        holderView.opName.setBackgroundResource(R.drawable.rounded_bg_guige_color_click_un);
                    } else {
                        if (optionList.get(position).isChecked()) {//点击
                            holderView.opName.setBackgroundResource(R.drawable.rounded_bg_guige_color_click);
                        } else {//没有点击
                            holderView.opName.setBackgroundResource(R.drawable.rounded_bg_guige_color);
                        }
                    }
                }
                // A checked value always ends with the clicked background. For the first group
                // this is the only background set in this branch.
                if (optionList.get(position).isChecked()) {//点击
                    holderView.opName.setBackgroundResource(R.drawable.rounded_bg_guige_color_click);
                }
            } else {   //只有一个规格列表的时候

                // Reads the id from group 0's list at this position rather than from optionList;
                // the key is that bare id, so "5" matches "5" and "5-2" but not "52".
                OptionValueListEntity oEntity = optionGroups.get(0);
                String key = "";
                key += oEntity.getList().get(position).getId();
                boolean available = false;
                for (String str : combinationList) {
                    if ((str + "-").startsWith(key + "-")) {
                        available = true;
                    }
                }
                if (!available) {
                    optionList.get(position).setChecked(false);
                    holderView.opName.setBackgroundResource(R.drawable.rounded_bg_guige_color_click_un);
                } else {
                    if (optionList.get(position).isChecked()) {//点击
                        holderView.opName.setBackgroundResource(R.drawable.rounded_bg_guige_color_click);
                    } else {//没有点击
                        holderView.opName.setBackgroundResource(R.drawable.rounded_bg_guige_color);
                    }
                }
                if (optionList.get(position).isChecked()) {//点击
                    holderView.opName.setBackgroundResource(R.drawable.rounded_bg_guige_color_click);
                }

            }
        }
        holderView.opName.setText(optionList.get(position).getName());
        // A new listener is attached on every bind and captures this row's final position.
        holderView.opName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recounted at click time, so it uses the groups as they are now rather than as
                // they were when the cell was drawn.
                int possibleCombinations = 1;
                for (int i = 0; i < optionGroups.size(); i++) {
                    List<OptionValuesEntity> op = optionGroups.get(i).getList();
                    possibleCombinations *= op.size();
                }
                if (possibleCombinations != combinationList.size()) {
                    if (optionGroups.size() > 1) {
                        String key = "";
                        // A click in the first group skips the availability test and falls through
                        // to the selection below, which always succeeds.
                        if (listViewPosition != 0) {
                            for (int i = 0; i < listViewPosition; i++) {
                                OptionValueListEntity oEntity = optionGroups.get(i);
                                for (int j = 0; j < oEntity.getList().size(); j++) {
                                    if (oEntity.getList().get(j).isChecked()) {
                                        key = key + "-" + oEntity.getList().get(j).getId();
                                    }
                                }
                            }
                            key += "-" + optionList.get(position).getId();
                            key = key.substring(1, key.length());
                            // On the first combination beginning with the key, this grid and every
                            // later group are cleared, since later choices depend on this one.
                            // This value is then checked and the owner is told through message 4.
                            for (String str : combinationList) {
                                if ((str + "-").startsWith(key + "-")) {
                                    for (int i = 0; i < optionList.size(); i++) {
                                        optionList.get(i).setChecked(false);
                                    }
                                    for (int i = listViewPosition; i < optionGroups.size(); i++) {
                                        OptionValueListEntity oEntity = optionGroups.get(i);
                                        for (int j = 0; j < oEntity.getList().size(); j++) {
                                            oEntity.getList().get(j).setChecked(false);
                                        }
                                    }
                                    optionList.get(position).setChecked(true);
                                    Adapter_ListView_GoodsDetail_Guige_Gridview.this.notifyDataSetChanged();
                                    handler.sendEmptyMessage(4);
                                    // Returning at the first match keeps later matches from
                                    // clearing and checking again or sending a second message.
                                    return;
                                }
                            }
                            // 没有可用的组合时不改变选择
                            return;
                        }
                        // Reached only for the first group of several. Its choice clears every
                        // later group, because their availability depends on it.
                        for (int i = 0; i < optionList.size(); i++) {
                            optionList.get(i).setChecked(false);
                        }
                        for (int i = listViewPosition; i < optionGroups.size(); i++) {
                            OptionValueListEntity oEntity = optionGroups.get(i);
                            for (int j = 0; j < oEntity.getList().size(); j++) {
                                oEntity.getList().get(j).setChecked(false);
                            }
                        }
                        optionList.get(position).setChecked(true);
                        Adapter_ListView_GoodsDetail_Guige_Gridview.this.notifyDataSetChanged();
                        handler.sendEmptyMessage(4);
                    } else {
                        String key = "";
                        key = "";
                        // The key is the id alone; the "-" prepended here is stripped on the next
                        // line. If no combination is that id, the click changes nothing.
                        key += "-" + optionList.get(position).getId();
                        key = key.substring(1, key.length());
                        // If no combination starts with the id, nothing changes, the grid is not
                        // redrawn and no message is sent.
                        for (String str : combinationList) {
                            if ((str + "-").startsWith(key + "-")) {
                                for (int i = 0; i < optionList.size(); i++) {
                                    optionList.get(i).setChecked(false);
                                }
                                for (int i = listViewPosition; i < optionGroups.size(); i++) {
                                    OptionValueListEntity oEntity = optionGroups.get(i);
                                    for (int j = 0; j < oEntity.getList().size(); j++) {
                                        oEntity.getList().get(j).setChecked(false);
                                    }
                                }
                                optionList.get(position).setChecked(true);
                                Adapter_ListView_GoodsDetail_Guige_Gridview.this.notifyDataSetChanged();
                                handler.sendEmptyMessage(4);
                                return;
                            }
                        }
                    }
                } else {
                    // When every combination is in stock, only this grid is cleared and later
                    // groups keep their checked values.
                    for (int i = 0; i < optionList.size(); i++) {
                        optionList.get(i).setChecked(false);
                    }
                    optionList.get(position).setChecked(true);
                    Adapter_ListView_GoodsDetail_Guige_Gridview.this.notifyDataSetChanged();
                    handler.sendEmptyMessage(4);
                }
            }
        });
        return convertView;
    }

    /**
     * Keeps the TextView found at inflation so recycled cells skip findViewById.
     */
    public class HolderView {
        private TextView opName;
    }

    /**
     * Only swaps the list reference; the caller must call notifyDataSetChanged for the grid to
     * show it.
     */
    public void addList(List<OptionValuesEntity> list) {
        this.optionList = list;
    }

    // 设置选中的position
    public void setSelectedPosition(int selection) {
        selectedPosition = selection;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public int getSelectedPosition1() {
        return selectedPosition1;
    }

    public void setSelectedPosition1(int selectedPosition1) {
        this.selectedPosition1 = selectedPosition1;
    }
}
