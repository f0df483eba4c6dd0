/*
 * Reads and writes rows of the cart table in DBHelper's database, keyed by product, user and
 * combination ids. Each method opens its own connection through DBHelper, does one job and closes
 * it in finally, so a method that calls others, as addCartData does with queryAll and
 * addItemCount, opens several connections in turn. Exceptions are printed and not rethrown, so a
 * failed query returns whatever rows it had collected.
 */
package com.rentezo.linqibike.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rentezo.linqibike.bean.CartDataBean;
import com.rentezo.linqibike.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class DBForCart {
    private static final String TABLE_NAME = "cart";

    DBHelper dbHelper;
    Context context;

    public DBForCart(Context context) {
        this.context = context;
        dbHelper = new DBHelper(context);
    }

    /**
     * Inserts a new row, or, when the user's cart already holds a bean equal to the new one by
     * CartDataBean.equals, adds the amount to that row through addItemCount. The bean constructor
     * takes product id, amount, user id, combination id and type in that order, which differs from
     * this method's parameter order.
     */
    public void addCartData(int product_id, int combination_id, int amount, int user_id, int type) {
        DebugLog.e("bid_id_uid:" + combination_id + " " + product_id + " " + user_id);

        SQLiteDatabase db = null;
        List<CartDataBean> cartList = queryAll(user_id);
        CartDataBean model = new CartDataBean(product_id, amount, user_id, combination_id, type);
        try {
            if (cartList.contains(model)) {
                addItemCount(model);
            } else {
                db = dbHelper.getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put("product_id", model.getId());
                contentValues.put("amount", model.getCount());
                contentValues.put("combination_id", model.getSpecId());
                contentValues.put("user_id", model.getuId());
                contentValues.put("type", model.getType());
                db.insert(TABLE_NAME, null, contentValues);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In the addItemCount branch db is still null, which closeDB ignores.
            dbHelper.closeDB(db);
        }
    }

    /**
     * For each bean, deletes the row matching all three of its product, user and combination ids;
     * an empty list deletes nothing.
     */
    public void deleteCartData(List<CartDataBean> dels) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            for (CartDataBean s : dels) {
                db.delete(TABLE_NAME, "product_id=? AND user_id=? AND combination_id=?",
                        new String[]{s.getId() + "", s.getuId() + "", s.getSpecId() + ""});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.closeDB(db);
        }
    }

    /**
     * Matches only product and user id, so every combination of that product in the user's cart is
     * removed.
     */
    public void deleteCartData02(List<CartDataBean> dels) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            for (CartDataBean s : dels) {
                db.delete(TABLE_NAME, "product_id=? AND user_id=?",
                        new String[]{s.getId() + "", s.getuId() + ""});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.closeDB(db);
        }
    }

    /**
     * The delete uses the parameter's keys and is issued once per row the user has, so a user with
     * an empty cart gets no delete at all.
     */
    public void deleteCartData(CartDataBean paramter) {
        SQLiteDatabase db = null;
        List<CartDataBean> dels = queryAll(paramter.getuId());

        try {
            db = dbHelper.getWritableDatabase();
            for (CartDataBean s : dels) {
                db.delete(TABLE_NAME, "product_id=? AND user_id=? AND combination_id=?",
                        new String[]{paramter.getId() + "", paramter.getuId() + "", paramter.getSpecId() + ""});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.closeDB(db);
        }
    }

    /**
     * Adds the parameter's count to the stored amount and overwrites type: a stored 2 plus a count
     * of 3 leaves 5. Without a matching row nothing changes.
     */
    public CartDataBean addItemCount(CartDataBean paramter) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        CartDataBean h = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query(TABLE_NAME, null,
                    "product_id=? AND user_id=? AND combination_id=?",
                    new String[]{paramter.getId() + "", paramter.getuId() + "", paramter.getSpecId() + ""},
                    null, null, null);
            if (cursor.moveToNext()) {
                ContentValues cursorToValues = new ContentValues();
                cursorToValues.put("amount", cursor.getInt(cursor.getColumnIndex("amount")) + paramter.getCount());
                cursorToValues.put("type", paramter.getType());
                db.update(TABLE_NAME, cursorToValues, "product_id=? AND user_id=? AND combination_id=?",
                        new String[]{paramter.getId() + "", paramter.getuId() + "", paramter.getSpecId() + ""});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            dbHelper.closeDB(db);
        }
        return h;
    }

    /**
     * Sets amount to the parameter's count outright and leaves type unchanged: a stored 2 with a
     * count of 3 leaves 3. Without a matching row there is no update.
     */
    public CartDataBean changeItemCount(CartDataBean paramter) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        CartDataBean h = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query(TABLE_NAME, null,
                    "product_id=? AND user_id=? AND combination_id=?",
                    new String[]{paramter.getId() + "", paramter.getuId() + "", paramter.getSpecId() + ""},
                    null, null, null);
            if (cursor.moveToNext()) {
                ContentValues cursorToValues = new ContentValues();
                cursorToValues.put("amount", paramter.getCount());
                db.update(TABLE_NAME, cursorToValues, "product_id=? AND user_id=? AND combination_id=?",
                        new String[]{paramter.getId() + "", paramter.getuId() + "", paramter.getSpecId() + ""});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            dbHelper.closeDB(db);
        }
        return h;
    }

    /**
     * Returns the user's rows ordered by the autoincrement id, which is insertion order; the list
     * is empty, never null, when there are no rows or the query fails.
     */
    public List<CartDataBean> queryAll(int userid) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<CartDataBean> list = new ArrayList<CartDataBean>();
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query(TABLE_NAME, null,
                    "user_id=?",
                    new String[]{userid + ""},
                    null, null, "id ASC");
            while (cursor.moveToNext()) {
                // Fields are passed in the same constructor order that addCartData uses.
                CartDataBean temp = new CartDataBean(cursor.getInt(cursor.getColumnIndex("product_id")),
                        cursor.getInt(cursor.getColumnIndex("amount")), cursor.getInt(cursor.getColumnIndex("user_id")),
                        cursor.getInt(cursor.getColumnIndex("combination_id")), cursor.getInt(cursor.getColumnIndex("type")));
                list.add(temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            dbHelper.closeDB(db);
        }
        return list;
    }

}
