/*
 * Shows one home-list entry, either as a category header or as a reminder with name or number,
 * message, alarm time and an on/off toggle; loadInfo picks the layout from the CrnReminder type.
 * Horizontal swipes work as on category rows. A RIGHT swipe swaps the alarm text for a delete
 * button, a LEFT swipe swaps it for share when the show_share_btn setting is on, and the opposite
 * swipe restores the alarm. Tapping the name and message area opens EditorActivity, and a long tap
 * dials. Every listener reads theReminder, so loadInfo must run first. Toggle and delete changes
 * are saved through PersistenceController and passed on to the parent ListView's
 * ManagerListAdapter.
 */
package com.dalrolor.android.callreminder.activitys.homescreen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dalrolor.android.callreminder.CrnUtils;
import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.editorscreen.EditorActivity;
import com.dalrolor.android.callreminder.persistence.PersistenceController;
import com.dalrolor.android.callreminder.persistence.PhoneBookProxy;
import com.dalrolor.android.callreminder.pojo.CrnReminder;
import com.dalrolor.android.callreminder.pojo.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

public class CrnReminderView extends RelativeLayout  {

	private enum SWIPE_DIRECTION {LEFT, RIGHT, NONE};
	
	/**
	 * The reminder currently shown, set by loadInfo and read by every listener.
	 */
	private CrnReminder theReminder;
	/**
	 * Raw x positions of the current gesture. They are reset on ACTION_DOWN and appended on each
	 * move, by both the intercept path and the touch path.
	 */
	private List<Float> gesturePoints = new ArrayList<Float>();	
	private SWIPE_DIRECTION lastSwipe = SWIPE_DIRECTION.NONE;
	
	private RelativeLayout categoryBar;
	private TextView categoryName;
	
	private RelativeLayout reminderBar;
	private TextView alarm;		
	private Button delete;
	private Button share ;
	private TextView name;
	private TextView message;
	private ToggleButton bubble;
	private RelativeLayout nameAndMessageLayer;	
	
	public CrnReminderView(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}
	
	@Override
	protected void onFinishInflate() {		
		super.onFinishInflate();
		categoryBar = (RelativeLayout) findViewById(R.id.category_bar);
		categoryName = (TextView) findViewById(R.id.category_name);
		reminderBar = (RelativeLayout) findViewById(R.id.reminder_bar);
		bubble = (ToggleButton) findViewById(R.id.bubble);
		alarm = (TextView) findViewById(R.id.alarm);
		delete = (Button) findViewById(R.id.delete);
		share = (Button) findViewById(R.id.share);
		name = (TextView) findViewById(R.id.name);
		message = (TextView) findViewById(R.id.message);	
		nameAndMessageLayer = (RelativeLayout) findViewById(R.id.layer_name_and_message);

		// Listeners are attached once after inflation. loadInfo later detaches the toggle listener
		// and attaches it again around setChecked.
		registerBubbleListener();
		registerOnTapAndLongTapListeners();
	}

	/**
	 * Returns true only once a move is more than 30 px from the first point, so taps and long taps
	 * still reach nameAndMessageLayer and the toggle.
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
	
	/**
	 * The point is added before the check, so the list is never empty here and the distance runs
	 * from the start of the gesture to this move.
	 */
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
	 * Returns true so the rest of a taken gesture, including the up event that calls
	 * handleGesture, keeps arriving here.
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
	 * From NONE, RIGHT shows delete and LEFT shows share. With sharing turned off, LEFT leaves the
	 * state at NONE. Once a button is shown, only the opposite direction hides both buttons and
	 * brings back the alarm. Repeating the same direction does nothing.
	 */
	private void handleGesture() {
        SWIPE_DIRECTION currentSwipe = getSwipeDirection();   
        
        if (lastSwipe == SWIPE_DIRECTION.NONE && currentSwipe != SWIPE_DIRECTION.NONE) {        	
        	if (currentSwipe == SWIPE_DIRECTION.RIGHT){
        		alarm.setVisibility(GONE);        		        		
            	delete.setVisibility(VISIBLE);	         
            	delete.setOnClickListener(getDeleteListener());            	
            	lastSwipe = currentSwipe;
        	} else {
        		if (PersistenceController.isSettingEnabled(getContext(), "show_share_btn")) {
        			alarm.setVisibility(GONE);        			
        			share.setVisibility(VISIBLE);	
    	        	share.setOnClickListener(getShareListener());           	
    				lastSwipe = currentSwipe;
        		}
        	}
        } else if ( (lastSwipe == SWIPE_DIRECTION.LEFT && currentSwipe == SWIPE_DIRECTION.RIGHT) || 
        			(lastSwipe == SWIPE_DIRECTION.RIGHT && currentSwipe == SWIPE_DIRECTION.LEFT) ) {
        	
        	delete.setOnClickListener(null);
        	share.setOnClickListener(null);
        	delete.setVisibility(GONE);
        	share.setVisibility(GONE);
        	alarm.setVisibility(VISIBLE);      	
        	lastSwipe = SWIPE_DIRECTION.NONE;
        }
	}
	
	/**
	 * Subtracts the first x from the last x. For example, 300 to 250 gives -50, so RIGHT; 300 to
	 * 340 gives +40, so LEFT. Any change under 30 px, or fewer than two points, gives NONE.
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
	
	/**
	 * A null reminder is stored, but the views keep what they showed before.
	 */
	public void loadInfo(CrnReminder reminder) {
		theReminder = reminder;
		
		if (reminder != null) {
			// DUMMY_CATEGORY entries show only the category bar with the name; every other type
			// shows the reminder bar.
			if (theReminder.getType() != CrnReminder.Type.DUMMY_CATEGORY) {
				// reminder layout		
				categoryBar.setVisibility(GONE);	
				reminderBar.setVisibility(VISIBLE);		
				delete.setVisibility(GONE);
				share.setVisibility(GONE);
				alarm.setVisibility(VISIBLE);
				// Clears any delete or share state left from data shown before, to match the
				// visibilities just set.
				lastSwipe = SWIPE_DIRECTION.NONE;			
				
				// Notes carry no name or number, so the name line is hidden.
				if (theReminder.getType() == CrnReminder.Type.NOTE) {	
					name.setVisibility(GONE);
				} else {
					name.setVisibility(VISIBLE);
					name.setText(reminder.getNameOrPhone());
				}
				
				message.setText(reminder.getMsgText());		
				// display alarm if set
				alarm.setText(theReminder.hasAlarm() ? CrnUtils.prettyPrintTimeAndDate(getContext(), reminder.getAlarmTime()) : "");	
				// display bubble; listener removed so that setChecked doesn't trigger it
				bubble.setBackgroundResource(R.drawable.home_btn_green_red_toggle);
				bubble.setOnCheckedChangeListener(null);
				// The toggle is on for every status except INACTIVE.
				bubble.setChecked(reminder.getStatus() != CrnReminder.Status.INACTIVE);	
				registerBubbleListener();
			} else {
				// category layout	
				categoryBar.setVisibility(VISIBLE);	
				reminderBar.setVisibility(GONE);				
				categoryName.setText(theReminder.getNameOrPhone());
			}			
		}
	}
	
	/**
	 * Each change of the toggle sets the status, saves the reminder and asks the list adapter to
	 * redraw.
	 */
	private void registerBubbleListener() {
		bubble.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				theReminder.setStatus(checked);
				PersistenceController.updateReminder(getContext(), theReminder);
				notifyParentOfDataChanged();
			}
		});		
	}
	
	// tap opens the editor, long tap dials the contact
	private void registerOnTapAndLongTapListeners() {		
		OnClickListener clickListener = new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				startEditor();	
			}
		};			
		OnLongClickListener longClickListener = new OnLongClickListener() {			
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long tap even for notes, so it doesn't also count as
				// a tap that opens the editor.
				if (theReminder.getType() != CrnReminder.Type.NOTE) {
					callPhoneNumber();
				}				
				return true;
			}
		};
		
		nameAndMessageLayer.setOnClickListener(clickListener);
		nameAndMessageLayer.setOnLongClickListener(longClickListener);
	}
	
	private void startEditor() {
		Intent theIntent = new Intent(getContext(), EditorActivity.class);
		theIntent.putExtra("the_reminder", theReminder);
		getContext().startActivity(theIntent);
	}
	
	/**
	 * For an unknown contact, getNameOrPhone holds the number, which goes straight to the dialer.
	 * For a known contact, the phone book is queried by contact id. ACTION_DIAL only fills in the
	 * dialer and doesn't place the call.
	 */
	private void callPhoneNumber() {
		// unknown contact
		if (theReminder.getType() == CrnReminder.Type.WITH_UNKNOWN_CONTACT) {
			Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + theReminder.getNameOrPhone()));
            getContext().startActivity(dialIntent);
            return;
		}
		
		// contact
		final List<PhoneNumber> numbers = PhoneBookProxy.getPhoneNumbers(getContext(), theReminder.getContactId());			
		
		// One number dials directly, several open a picker that lists each number's toString, and
		// none shows a toast.
		if (numbers.size() == 1) {
			Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + numbers.get(0).getNumber()));
            getContext().startActivity(dialIntent);
		} else if(numbers.size() > 1){
			String[] displayedNumbers = new String[numbers.size()];
			
			for (int i = 0; i < numbers.size(); i++){
				displayedNumbers[i] = numbers.get(i).toString();
			}			
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle(R.string.choose_phone_number);
			// The tapped index picks from numbers, whose order matches displayedNumbers.
			builder.setItems(displayedNumbers, new DialogInterface.OnClickListener() {
			           @Override
			           public void onClick(DialogInterface dialog, int which) {
			        	   Intent dialIntent = new Intent(Intent.ACTION_DIAL,
										Uri.parse("tel:" + numbers.get(which).getNumber()));
	            		   getContext().startActivity(dialIntent);
			           }
			       });
			builder.create().show();		
		} else {
			Toast.makeText(getContext(), R.string.no_phone_number, Toast.LENGTH_SHORT).show();
		}
	}	

	private OnClickListener getDeleteListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View view) {				
				// The reminder is removed from storage first. The row leaves the list only when
				// its parent is a ListView backed by ManagerListAdapter.
				PersistenceController.removeReminder(getContext(), theReminder);
				ViewParent parent = getParent();
								
				if (parent instanceof ListView) {
					ListAdapter adapter = ((ListView) parent).getAdapter();					
					if (adapter instanceof ManagerListAdapter) {
						((ManagerListAdapter) adapter).remove(theReminder);						
					}
				}
			}
		};
	}
	
	/**
	 * Builds plain text by type. Contact reminders give name, all phone numbers and message,
	 * unknown contacts give number and message, and notes give the message. Any other type shares
	 * empty text. The user picks the target app from a chooser.
	 */
	private OnClickListener getShareListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View view) {
				Context ctx = getContext();
				StringBuilder builder = new StringBuilder();
				
				if (theReminder.getType() == CrnReminder.Type.WITH_CONTACT) {
					builder.append("Name: " + theReminder.getNameOrPhone());
					builder.append("\n");
					builder.append("Phone(s): " + CrnUtils.prettyPrintList(PhoneBookProxy.getPhoneNumbers(ctx, theReminder.getContactId())));
					builder.append("\n");
					builder.append("Reminder: " + theReminder.getMsgText());
					builder.append("\n\n");				
				} 

				if (theReminder.getType() == CrnReminder.Type.WITH_UNKNOWN_CONTACT) {
					builder.append("Phone: " + theReminder.getNameOrPhone());
					builder.append("\n");
					builder.append("Reminder: " + theReminder.getMsgText());
					builder.append("\n\n");							
				}

				if (theReminder.getType() == CrnReminder.Type.NOTE) {
					builder.append("Note: ");
					builder.append("\n");
					builder.append("Reminder: " + theReminder.getMsgText());
					builder.append("\n\n");								
				}
				
				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, builder.toString());
				ctx.startActivity(Intent.createChooser(share, ctx.getString(R.string.how_to_share)));
			}
		};
	}
	
	/**
	 * Does nothing unless this view sits directly in a ListView whose adapter is a
	 * ManagerListAdapter.
	 */
	private void notifyParentOfDataChanged() {
		ViewParent parent = getParent();
								
		if (parent instanceof ListView) {	
			ListAdapter adapter = ((ListView) parent).getAdapter();	
			
			if (adapter instanceof ManagerListAdapter) {
				((ManagerListAdapter) adapter).notifyDataSetChanged();				
			}
		}		
	}
}
