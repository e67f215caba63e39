/*
 * Supplies the call-log screen with a list read once, in the constructor, from the system call
 * log. pullCallsFromSystem queries number, cached name and date, newest first, and merges each run
 * of consecutive calls to the same number into its newest entry. getView fills each row with name,
 * number and formatted date. The list is never refreshed afterwards, and item ids are simply
 * positions.
 */
package com.dalrolor.android.callreminder.activitys.calllogscreen;

import android.app.Activity;
import android.database.Cursor;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrolor.android.callreminder.CrnUtils;
import com.dalrolor.android.callreminder.R;

import java.util.ArrayList;
import java.util.List;

class CallLogListAdapter extends BaseAdapter{
	
	private final Activity context;
	private final List<CallEntry> listOfCalls;
	private final LayoutInflater theBlower;
	
	CallLogListAdapter(Activity aContext){
		super();
		
		this.context = aContext;
		this.listOfCalls = this.pullCallsFromSystem();
		this.theBlower = this.context.getLayoutInflater();
		
	}
	
	@Override
	public int getCount() {
		return this.listOfCalls.size();
	}

	@Override
	public CallEntry getItem(int i) {
		return this.listOfCalls.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		final CallEntry entry = this.listOfCalls.get(i);
				
		View rowView = view;

		// A recycled row is reused as is; all three text fields are overwritten below, so no old
		// text remains.
		if (view == null) {
			// Inflate the view-holder
			rowView = this.theBlower.inflate(R.layout.calllog_adapter_li, null);
		} 

		// extract the text views from the view-holder
		TextView name = (TextView)rowView.findViewById(R.id.name);
		name.setText(entry.name);
		
		TextView phoneNumber = (TextView)rowView.findViewById(R.id.phone_number);
		phoneNumber.setText(entry.number);
		
		TextView time = (TextView)rowView.findViewById(R.id.time);
		time.setText(CrnUtils.prettyPrintDate(this.context, entry.date));
		
		return rowView;

	}

	
	private List<CallEntry> pullCallsFromSystem(){

		// reading all data in descending order according to Date
		String[] projections = new String[] {
				CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE
		};
		
		String orderBy = android.provider.CallLog.Calls.DATE + " DESC";
		// Rows whose number column is -1 or -2 are left out of the query.
		String where = android.provider.CallLog.Calls.NUMBER + " != -1 AND " +android.provider.CallLog.Calls.NUMBER  + "!= -2" ;
		final Cursor mCallCursor = this.context.getContentResolver()
				.query(CallLog.Calls.CONTENT_URI, projections, where, null, orderBy);

		List<CallEntry> smallCallog = new ArrayList<CallEntry>();
		
		// Index of the last entry added, -1 while the list is empty; only that entry is compared,
		// so a number that comes back after a different one gets a new row.
		int idx = -1;
		

		/**
		 * Consecutive calls with the same number are collapsed into one entry
		 */

		if (mCallCursor.moveToFirst()) {

			CallEntry latest;
			do {
				//grab the latest
				if(idx < 0){
					latest = null;
				}else{
					latest = smallCallog.get(idx);
				}
				
				//new one
				CallEntry current = new CallEntry();
				// Column indexes follow the projection order: 0 number, 1 cached name, 2 date.
				current.number = mCallCursor.getString(0);
				current.name = mCallCursor.getString(1);
				current.date = mCallCursor.getLong(2);
				
				//if different one than the latest, such we want to add
				if((latest != null && !latest.equals(current)) || latest == null){
					smallCallog.add(current);
					idx ++;
				}
			} while (mCallCursor.moveToNext());
		}
		mCallCursor.close();
		
		return smallCallog;
	}
	
	static class CallEntry{
		String number;
		String name;
		long date;

		@Override
		public boolean equals(Object o){
			if(o instanceof CallEntry){
				CallEntry other = (CallEntry)o;
				// Equality looks only at the number, through PhoneNumberUtils.compare, so
				// differently formatted forms of one number can match; name and date are ignored.
				if(PhoneNumberUtils.compare(this.number, other.number)){
					return true;
				}
			}
			return false;
		}
	}

}
