/*
 * A TextView that counts down to the end date of the activity attached to the item at its position
 * in MyApplication.list, redrawing once a second by posting itself as its own Runnable. Ticking
 * starts one second after construction, and setPosition restarts it at once for the new item.
 */
package com.rentezo.linqibike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.rentezo.linqibike.MyApplication;
import com.rentezo.linqibike.utils.DateUtils;

import java.util.Date;

public class TimeView extends TextView implements Runnable {
    /**
     * Index into MyApplication.list, read through MyApplication.get; it stays 0 until setPosition
     * is called.
     */
    private int position;

    public TimeView(Context context) {
        this(context, null);
    }

    public TimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The first tick comes before any setPosition call, so it reads the item at position 0.
        postDelayed(this, 1000);
    }

    public void setPosition(int position) {
        this.position = position;
        // A recycled view may have stopped ticking for its earlier item: tick now for this one.
        removeCallbacks(this);
        post(this);
    }

    @Override
    public void run() {
        // With a null or empty list this tick only logs, and no further tick is posted.
        if (MyApplication.list != null && MyApplication.list.size() > 0) {
            if (position <= MyApplication.list.size() - 1) {
                if(MyApplication.get(position).getGoodsActivityEntity()!=null&&MyApplication.get(position).getGoodsActivityEntity().getEndDate()!=null){
                    long time = DateUtils.getDate(Long.parseLong(MyApplication.get(position).getGoodsActivityEntity().getEndDate()))
                            .getTime() - new Date().getTime();
                    // The view reschedules itself only while more than 1000 ms remain. Every other
                    // branch, including a missing activity or end date, stops the ticks until the
                    // next setPosition.
                    if (time > 1000) {
                        try {
                            // tm is read in order as days, hours, minutes and seconds left.
                            String[] tm = DateUtils.getLastTime(DateUtils.getDate(Long.parseLong(MyApplication.get(position).getGoodsActivityEntity().getEndDate())), new Date());

                            setText("剩余" + tm[0] + "天" + tm[1] + "小时" + tm[2] + "分" + tm[3] + "秒");
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This runs even if formatting threw, so the old text stays until a later
                        // tick succeeds.
                        postDelayed(this, 1000);
                    } else {
                        setText("活动已结束");
                    }
                }
            } else {
                Log.e("活动已结束", "活动已结束");
            }
        } else {
            Log.e("2016年6月21日 18:43:16", "2016年6月21日 18:43:12");
        }
    }
}
