/*
 * Shows a contacts cursor as a list grouped by the first letter of SortName, with one header row
 * before each letter that has contacts and a side bar of letter buttons. When the constructor gets
 * a cursor, setupSections builds three lookup tables that map between list positions, which
 * include headers, and cursor rows. getCount, getItemViewType, getItem and getView use these
 * tables to shift positions. Contact rows are made by newView and filled by bindView. The adapter
 * reads and writes static views held by ContactsFragment.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.call.ContactPhotoLoader;

import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

public class ContactsListAdapter extends CursorAdapter implements SectionIndexer
{
	/**
	 * Log tag, also used by SectionScrollListener when it logs scroll errors.
	 */
	final String TAG = ContactsListAdapter.class.getName();
	
    /**
     * Alphabet indexes (0 for '#', 1 to 26 for A to Z) of the sections that have at least one row,
     * in ascending order; its length is the number of header rows.
     */
    private int[] sectionStartPositions;
    /**
     * Maps each non-empty section index to the number of headers that come before its own header,
     * which is also how far that section's rows shift down in the list.
     */
    private SparseIntArray sectionOffsets;
    /**
     * After setupSections, maps each non-empty section index to the list position of its header;
     * sections without rows have no key.
     */
    private Map  sectionPositions;
    /**
     * AlphabetIndexer over SortName; the tables above are built from its section numbers and first
     * cursor rows.
     */
    private AlphabetIndexer sectionIndexer;
    protected LayoutInflater inflater;
	
	/**
	 * Set by getView for contact rows: true when no recycled view was passed in.
	 */
	boolean viewCreated = false;
	protected boolean newViewCreated = false;
	
	public ContactsListAdapter(Context context, Cursor cursor)
	{
		super(context, cursor, 0);
		
		if(cursor != null)
		{
	        this.inflater = LayoutInflater.from(context);
	        
	        setupSections(cursor);
		}
	}
	
    
    /**
     * Called by ContactClickListener; any failure while building or starting the intent is logged,
     * not thrown.
     */
    final void openContact(String contactId, String displayName)
    {
    	try
    	{	 			
		    Bundle bundle = new Bundle();
		    
		    bundle.putString("ARG_CONTACT_ID", contactId);
		    bundle.putString("ARG_CONTACT_NAME", displayName);  
		    
			Intent intent = new Intent(MainActivity.getInstance(), ViewContactActivity.class);
	    	intent.putExtras(bundle);
	    	
	    	MainActivity.instance.startActivity(intent);
    	}
    	catch(Exception ex)
    	{
    		Session.logError(TAG,  "Error Selecting Contact", ex);
    	}
    }
    
	/**
	 * Adds one letter view per alphabet section, in order, so a child's index in sideIndexBar
	 * equals its section index; SectionScrollListener relies on this. Letters with no contacts get
	 * a null tag and are set GONE. Each visible letter's tag is its header position, which
	 * SideIndexClickListener scrolls to.
	 */
	protected void buildSideIndex()
	{
		Object[] sections = null;
		Integer position = null;
		TextView sideIndexItem = null;
		
		if(ContactsFragment.sideIndexBar != null)
		{
			ContactsFragment.sideIndexBar.removeAllViews();
		}
		
		sections = sectionIndexer.getSections();
		
		// When no section has rows, no letters are added and sideIndexBar is pointed at
		// sideIndexLayout.
		if(sectionStartPositions.length == 0)
		{
			ContactsFragment.sideIndexBar = ContactsFragment.sideIndexLayout;
		}
		else
		{
			for(int i=0; i<sectionIndexer.getSections().length; i++)
			{
				position = (Integer) sectionPositions.get(i);
				
				sideIndexItem = (TextView) inflater.inflate(LayoutResources.side_index_item, null);
				String text = sections[i].toString();
				
				sideIndexItem.setTag(position);
				sideIndexItem.setText(text);
				
				sideIndexItem.setOnClickListener(new SideIndexClickListener(this));
				sideIndexItem.setOnTouchListener(new SideIndexTouchListener(this));
				
				if(ContactsFragment.sideIndexBar != null)
				{
				   ContactsFragment.sideIndexBar.addView(sideIndexItem);
				   
				   if(position == null)
				   {
					   sideIndexItem.setVisibility(View.GONE);
				   }
				}
			}
		}
	}
    
    /**
     * Must run before any position method, because they all read these tables. Example: if A holds
     * cursor rows 0-2 and C holds rows 3-4, the result is sectionStartPositions [1,3],
     * sectionOffsets {1:0, 3:1} and sectionPositions {1:0, 3:4}.
     */
    protected void setupSections(Cursor cursor)
    {            
    	sectionIndexer = new AlphabetIndexer(cursor, 
    			                             cursor.getColumnIndexOrThrow("SortName"), 
    			                             "#ABCDEFGHIJKLMNOPQRSTUVWXYZ"); 
    	                                 
        sectionPositions = new TreeMap<Object, Object>();
        sectionOffsets = new SparseIntArray();
                
        int cnt = super.getCount();
        
        // Walking backwards leaves each section's smallest row, its first contact, as the final
        // value.
        for (int i = cnt - 1; i >= 0; i--)
        {
            int section = sectionIndexer.getSectionForPosition(i);
            sectionPositions.put(section, i);
        }
        
        sectionStartPositions = new int[sectionPositions.keySet().size()];
        
        int count = 0;
        
        // TreeMap returns its keys in ascending order, so count is each section's ordinal among
        // the non-empty sections.
        for (int key : (Set<Integer>) sectionPositions.keySet())
        {
            sectionOffsets.put(key, count);
            sectionStartPositions[count] = key;
                        
            count++;
        }
        
        // Shift each section's first row by the number of headers placed before it
        for (int key : (Set<Integer>) sectionPositions.keySet())
        {
            int offset = sectionOffsets.get(key);
            int value = (Integer) sectionPositions.get(key);
            
            sectionPositions.put(key, value + offset);
        }

        buildSideIndex();
        
    	// The scroll listener highlights the side-bar letter of the first visible row.
    	ContactsFragment.contactsListView.setOnScrollListener(new SectionScrollListener(this));
    }
	
	/**
	 * Returning false makes ListView ask isEnabled for each row, so header rows can be disabled.
	 */
	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}
	
	/**
	 * Fills a contact row using the holder made by newView. The photo loads asynchronously for
	 * contactId, seeded with the avatar Session returns for the display name. The badge shows only
	 * when IsAppUser is nonzero; INVISIBLE keeps its space in the layout. A click opens the
	 * contact and a long click offers deletion.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		final ContactViewHolder holder = (ContactViewHolder) view.getTag();
		
		final int idCol     = cursor.getColumnIndex("ContactID");
		final int nameCol   = cursor.getColumnIndex("DisplayName");
		final int sortCol   = cursor.getColumnIndex("SortName");
		final int appUserCol = cursor.getColumnIndex("IsAppUser");
		
		final long contactId       = cursor.getLong(idCol);
		final String displayName   = cursor.getString(nameCol);
		final String sortName      = cursor.getString(sortCol);
		final boolean isAppUser    = (cursor.getInt(appUserCol) != 0);
		final String idString      = String.valueOf(contactId);	
		
        if(holder.rowType == RowType.HEADER_ITEM)
        {
            TextView headerText = (TextView)view.findViewById(ViewIds.textViewHeaderText);  
            headerText.setText(displayName);					            
        }
        else
        {
    		holder.photo.setTag("R" + new Random(System.currentTimeMillis()));
    		
    		if(viewCreated)
    		{
		        ContactPhotoLoader loader = new ContactPhotoLoader(
		        		MainActivity.getInstance(),
		        		holder.photo, 
		        		Session.getAvatarForNumber(displayName),
		        		-1L);
				loader.executeTask(new Long[]{contactId});	
			
				if(isAppUser)
				{
				    holder.userBadge.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.userBadge.setVisibility(View.INVISIBLE);
				}
    		}
    		else
    		{
    			if(isAppUser)
    			{
    			    holder.userBadge.setVisibility(View.VISIBLE);
    			}
    			else
    			{
    			    holder.userBadge.setVisibility(View.INVISIBLE);
    			}
    			
    			ContactPhotoLoader loader = new ContactPhotoLoader(
    					MainActivity.getInstance(),
    	        		holder.photo, 
    	        		Session.getAvatarForNumber(displayName),
    	        		-1L);
    			loader.executeTask(new Long[]{contactId});
    		}
		
			holder.displayNameText.setText(displayName);
			holder.contactIdText.setText(idString);
			
			holder.container.setOnClickListener(new ContactClickListener(this, idString, displayName));
			holder.container.setOnLongClickListener(new ContactLongClickListener(this, idString));
        }
	}
	
	/**
	 * Returns the cursor rows plus one header per non-empty section; for example, 5 contacts in A
	 * and C give 7. With no rows it returns 0 without reading sectionStartPositions, which stays
	 * unset when the constructor got no cursor.
	 */
	@Override
	public int getCount()
	{
		int count = 0;
		
		if(super.getCount() != 0)
		{
			count = super.getCount() + sectionStartPositions.length;
		}
		
	    return count;
	}
	
	/**
	 * Header rows return null. A contact row maps back to its cursor row by subtracting the
	 * headers up to and including its own; for example, position 5 in C (offset 1) gives cursor
	 * row 3.
	 */
	@Override
	public Object getItem(int position)
	{
		int pos = 0;
		Object item = null;
		
		if(getItemViewType(position) == 0)
		{
		    pos = position - sectionOffsets.get(getSectionForPosition(position)) - 1;
		    
		    item = super.getItem(pos);
		}
		    
	    return item;
	}
	
	/**
	 * Type 1 marks a header, whose position equals its section's header position (4 for C in the
	 * example); every other row is type 0.
	 */
	@Override
	public int getItemViewType(int position)
	{
		return position == getPositionForSection(getSectionForPosition(position)) ? 1 : 0;
	}
	
	/**
	 * Returns a section's header position. An empty section uses the next non-empty section after
	 * it, and a section past the last returns getCount(). Example: C gives first row 3 plus offset
	 * 1, which is 4; B is empty and also gives 4.
	 */
	@Override
	public int getPositionForSection(int section)
	{
        int pos = 0;
                
        if (sectionOffsets.get(section, -1) == -1)
        {
            int i = 0;
            int size = sectionStartPositions.length;
            
            while (i < size && section > sectionStartPositions[i])
            {
                i++;
            }
            
            if (i == size)
            {
                pos = getCount();
            }
            else
            {
                pos = sectionIndexer.getPositionForSection(sectionStartPositions[i]);
                pos = sectionOffsets.get(sectionStartPositions[i]) + pos;
            }
        }
        else
        {
            pos = sectionIndexer.getPositionForSection(section);
            pos = sectionOffsets.get(section) + pos;
        }
        
        return pos;
	}
	
	/**
	 * Counts the headers at or before position and returns the alphabet index of the last one; a
	 * count of zero is clamped to the first section. Example: position 5 passes the headers at 0
	 * and 4, giving sectionStartPositions[1], which is 3.
	 */
	@Override
	public int getSectionForPosition(int position)
	{
        int section = 0;
        
        int size = sectionStartPositions.length;
        
        while (section < size && position >= (Integer) sectionPositions.get(sectionStartPositions[section]))
        {
            section++;
        }
        
        if (section == 0)
        {
            section = 1;
        }
        
        return sectionStartPositions[section - 1];
	}
	
	@Override
	public Object[] getSections()
	{
		return sectionIndexer.getSections();
	}
	
	/**
	 * Header rows are built here, not by newView or bindView, and take their letter from
	 * getSections indexed by alphabet index. Contact rows are shifted back to their cursor row and
	 * drawn by CursorAdapter, which calls newView and bindView.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{				
		View view = null;
		
	    if(getItemViewType(position) == 1)
	    {
	    	if(convertView == null)
	    	{
	    		convertView = inflater.inflate(LayoutResources.contact_list_header, parent, false);
	    	}
	    	
            TextView headerText = (TextView)convertView.findViewById(ViewIds.textViewHeaderText);            
            headerText.setText((String) getSections()[getSectionForPosition(position)]);
            
            view = convertView;
	    }
	    else
	    {
	    	// Set before super.getView, which leads to the bindView call that reads this flag.
	    	viewCreated = (convertView == null);
	    	
	    	int dataPosition = position - sectionOffsets.get(getSectionForPosition(position)) - 1;
	    	
	    	if(dataPosition >  -1)
	    	{
	            view = super.getView(dataPosition, convertView, parent);
	    	}
	    }

	    return view;
	}
	
	/**
	 * There are two view types, header and contact, so ListView recycles each kind only into its
	 * own kind.
	 */
	@Override
	public int getViewTypeCount()
	{
	    return 2;
	}    
	
	/**
	 * Header rows cannot be selected or clicked.
	 */
	@Override
	public boolean isEnabled(int position)
	{		
		return getItemViewType(position) != 1;
	}
	
	/**
	 * Each new contact row starts with the default avatar and a hidden badge until bindView fills
	 * it; the holder is stored on the view's tag.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{				
		newViewCreated = true;
		
		int pos  = cursor.getPosition();
		ContactViewHolder holder = new ContactViewHolder();
		long id  = cursor.getLong(0);
		View view = inflater.inflate(LayoutResources.contacts_list_item, parent, false);
		
		holder.rowType = RowType.LIST_ITEM;
		holder.container =  (RelativeLayout) view.findViewById(ViewIds.linearLayoutContact);		
		holder.displayNameText = (TextView) view.findViewById(ViewIds.textViewContactDisplayName);		
		holder.contactIdText = (TextView) view.findViewById(ViewIds.textViewContactId);		
		holder.photo = (ImageView) view.findViewById(ViewIds.imageViewContact);		
		holder.userBadge = (ImageView) view.findViewById(ViewIds.imageViewUser);		
		holder.photo.setImageBitmap(ContactsFragment.defaultAvatar);		
		holder.userBadge.setVisibility(View.INVISIBLE);
		
		view.setTag(holder);
					
	    return view;
	}
}
