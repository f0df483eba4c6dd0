package com.rentezo.linqibike.view.address;

import android.content.Context;

/**
 * The simple Array wheel adapter
 * @param <T> the element type
 */
public class AddArrayWheelAdapter<T> extends AddAbstractWheelTextAdapter {
	
    // items  
    private T items[];  
    /** 
     * Constructor 
     * @param context the current context 
     * @param items the items 
     */  
    public AddArrayWheelAdapter(Context context, T items[]) {  
        super(context);  
        // The array is kept by reference, so later changes to it show up in the wheel.
        this.items = items;  
    }  
    
	@Override
	public CharSequence getItemText(int index) {
        // An index outside 0 to length-1 gives null rather than throwing.
        if (index >= 0 && index < items.length) {
        	T item = items[index];
        	// CharSequence items are returned as they are; anything else goes through toString.
        	if (item instanceof CharSequence) {
        		return (CharSequence) item;
        	}
        	return item.toString();
        }
        return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
