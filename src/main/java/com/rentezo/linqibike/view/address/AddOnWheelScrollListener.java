package com.rentezo.linqibike.view.address;

/** 
 * Wheel scrolled listener interface. 
 */  
public interface AddOnWheelScrollListener {  
    /** 
     * Callback method to be invoked when scrolling started. 
     * @param wheel the wheel view whose state has changed. 
     */  
    void onScrollingStarted(AddWheelView wheel);  
      
    /** 
     * Callback method to be invoked when scrolling ended. 
     * @param wheel the wheel view whose state has changed. 
     */  
    void onScrollingFinished(AddWheelView wheel);  
}
