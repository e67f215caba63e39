/*
 * Base adapter that serves list rows from a caller-supplied List and leaves each row's view to
 * subclasses. The constructor rejects a null context or list and keeps a reference to the list,
 * not a copy. getCount, getItem and getItemId then read that list directly.
 */
package com.dalrolor.android.callreminder.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalrolor.android.callreminder.exception.CRInvalidArgumentEception;

import java.util.List;

public abstract class CRListAdapter<E> extends BaseAdapter
{

    protected List<E> itemsList;
    protected Context currentContext;


    public CRListAdapter(Context context, List<E> listOfItems ) throws CRInvalidArgumentEception 
    {
        if (context == null )
            throw new CRInvalidArgumentEception("The 'context' parameter for CRListAdapter() can't be null!");
        if (listOfItems == null)
            throw new CRInvalidArgumentEception("The 'remindersList' parameter for CRListAdapter() can't be null!");
        
        itemsList = listOfItems;
        currentContext = context;
    }

    @Override
    public int getCount()
    {
        return itemsList.size();
    }

    @Override
    public E getItem(int position)
    {
        // if the index is valid
        if ((position>=0) && (position<itemsList.size()))
        {
            return itemsList.get(position);
        }
        
        // Out-of-range positions, such as -1 or size(), yield null instead of throwing.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are just the row position, so an item's id changes when items move.
        return position;
    }

    
    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

}
