/*
 * Shows one category row whose radio button a horizontal swipe can swap for a delete button. Raw x
 * positions are collected in gesturePoints from ACTION_DOWN on. onInterceptTouchEvent takes the
 * gesture from the child views once it moves more than 30 px. On up or cancel, handleGesture reads
 * the direction from getSwipeDirection and updates lastSwipe and both buttons. onFinishInflate
 * must run before reset or any swipe, and setCallback must run before delete is tapped, because
 * the delete listener passes the stored index to the adapter.
 */
package com.dalrolor.android.callreminder.activitys.homescreen;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.homescreen.dialogs.CategoriesAdapter;

import java.util.ArrayList;
import java.util.List;

public class CategoryView extends RelativeLayout {
	
	private enum SWIPE_DIRECTION {LEFT, RIGHT, NONE};
	
	/**
	 * Row position given by setCallback. Rows 0 and 1 never reveal delete, and delete acts on this
	 * index.
	 */
	private int index;
	/**
	 * Raw x of each move in the current gesture. It is cleared on ACTION_DOWN and filled by both
	 * the intercept path and the touch path.
	 */
	private List<Float> gesturePoints = new ArrayList<Float>();	
	private SWIPE_DIRECTION lastSwipe = SWIPE_DIRECTION.NONE;	
	
	private RadioButton radioButton;		
	private Button deleteButton;	
	
	private CategoriesAdapter theAdapter;

	public CategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}
	
	public void reset() {
		radioButton.setVisibility(VISIBLE);		
		deleteButton.setVisibility(GONE);	
		lastSwipe = SWIPE_DIRECTION.NONE;
	}
	
	public void setCallback(CategoriesAdapter adapter, int posInAdapter) {
		theAdapter = adapter;
		index = posInAdapter;
	}
	
	@Override
	protected void onFinishInflate() {		
		super.onFinishInflate();
		radioButton = (RadioButton) findViewById(R.id.radio_button);		
		deleteButton = (Button) findViewById(R.id.delete);		
	}

	/**
	 * Returns true, taking the gesture from the children, only on a move more than 30 px from the
	 * first point, so plain taps still reach the radio button.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {		
		boolean handleInParent = false;
	    final int action = MotionEventCompat.getActionMasked(ev);
	    
	    if (action == MotionEvent.ACTION_DOWN) {	    	
	    	gesturePoints.clear();	    	
	    }	    
	    
	    if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {	    	
	    	handleGesture();
	    }
	    
	    if (action == MotionEvent.ACTION_MOVE) {	    	
	    	handleInParent = shouldHandleInParent(ev);
	    }	   
		return handleInParent;  
	}
	
	private boolean shouldHandleInParent(MotionEvent ev) {
		boolean handleInParent = false;  	
		gesturePoints.add(ev.getRawX());	
		 
		if (!gesturePoints.isEmpty()) {
	    	int lastIndex = gesturePoints.size() > 0 ? (gesturePoints.size() - 1) : 0;
	    	float delta = Math.abs(gesturePoints.get(0) - gesturePoints.get(lastIndex));
	    
	    	if (delta > 30.0F) {
	    		handleInParent = true;
	    	}
 	    }	   
		return handleInParent;  
	}
	
	/**
	 * Returning true keeps the rest of a taken gesture, including the up event that runs
	 * handleGesture, coming to this view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {	
		
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {   
        	gesturePoints.add(ev.getRawX());        	
        } else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL || ev.getActionMasked() == MotionEvent.ACTION_UP) {
        	handleGesture();
        }		
		return true;
	}
	
	/**
	 * From NONE, a RIGHT swipe on row 2 or later swaps the radio button for delete. After that,
	 * only a LEFT swipe restores it. A short swipe, a repeat of the same direction or a swipe on
	 * rows 0 and 1 changes nothing.
	 */
	private void handleGesture() {
        SWIPE_DIRECTION currentSwipe = getSwipeDirection();   
        
        if (lastSwipe == SWIPE_DIRECTION.NONE && currentSwipe != SWIPE_DIRECTION.NONE) {        	
        	if (currentSwipe == SWIPE_DIRECTION.RIGHT && index > 1){  // the first two entries can't be deleted 
        		radioButton.setVisibility(GONE);        		        		
            	deleteButton.setVisibility(VISIBLE);
            	deleteButton.setOnClickListener(getDeleteListener());            	
            	lastSwipe = currentSwipe;
        	}        	
        } else if ( (lastSwipe == SWIPE_DIRECTION.LEFT && currentSwipe == SWIPE_DIRECTION.RIGHT) || 
        			(lastSwipe == SWIPE_DIRECTION.RIGHT && currentSwipe == SWIPE_DIRECTION.LEFT) ) {
        	
        	deleteButton.setOnClickListener(null);
        	deleteButton.setVisibility(GONE);    
        	radioButton.setVisibility(VISIBLE);      	
        	lastSwipe = SWIPE_DIRECTION.NONE;
        }
	}
	
	private OnClickListener getDeleteListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View view) {				
				theAdapter.checkAndDeleteCategory(index);
			}
		};
	}
	
	/**
	 * Subtracts the first x from the last x. For example, 200 to 150 gives -50, so RIGHT; 200 to
	 * 230 gives +30, so LEFT; 200 to 220 gives NONE. Fewer than two points also gives NONE.
	 */
	private SWIPE_DIRECTION getSwipeDirection() {
        SWIPE_DIRECTION dir;
        
        if (gesturePoints.size() < 2) {
           dir = SWIPE_DIRECTION.NONE;
        } else {
           float delta = gesturePoints.get(gesturePoints.size()-1) - gesturePoints.get(0);
           
           if (Math.abs(delta) < 30.0F) {
               dir = SWIPE_DIRECTION.NONE;
           } else if (delta > 0) {
               dir = SWIPE_DIRECTION.LEFT;
           } else {
               dir = SWIPE_DIRECTION.RIGHT;
           }
         }
         return dir;
	}
}
