/*
 * Shows contact suggestions as rows of SuggestionItem objects for an AbbeyContactFilter, reading
 * its static filterText, highlightColor and defaultAvatar. Each getView call binds one row: it
 * fills the id, name and space-free number, resets the avatar, colours the first match of the
 * filter text in the number, and attaches a SuggestionClickListener carrying that number and name.
 * selectContact writes a chosen contact back into the filter's fields and hides the suggestion
 * list. A single ViewHolder is shared by all rows and overwritten on every bind, so it only holds
 * the views of the last row bound.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.layout.RowType;
import com.peltadex.android.horizoncalllibrary.protocol.SuggestionItem;

import java.util.List;
import java.util.Random;

public class ContactSuggestionAdapter extends ArrayAdapter
        {
        protected LayoutInflater inflater;
        ViewHolder viewHolder=new ViewHolder(this);
        final AbbeyContactFilter filter;
        public ContactSuggestionAdapter(AbbeyContactFilter filter,Context context,List contacts)
                {
                super(context,LayoutResources.suggested_contacts_list_item,contacts);
                this.filter=filter;
                inflater=LayoutInflater.from(context);
                }
        protected void highlightMatch(TextView aView,String fullText)
                {
                // Only the first occurrence is coloured: filter text "77" in "07700977" gives idx
                // 1 and endIdx 3.
                int idx=fullText.indexOf(AbbeyContactFilter.filterText);
                int endIdx=idx + AbbeyContactFilter.filterText.length();
                // idx above -1 means a match, and a match always ends inside the text, so endIdx
                // never exceeds its length. With no match the view keeps the plain text already
                // set.
                if (idx>-1 && endIdx<(fullText.length()+1))
                        {
                        Spannable spannable=Spannable.Factory.getInstance().newSpannable(fullText);
                        spannable.setSpan(new ForegroundColorSpan(AbbeyContactFilter.highlightColor),idx,endIdx,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        aView.setText(spannable);
                        }
                }
        // fills the filter fields with the chosen suggestion and hides the suggestions
        protected void selectContact(String number,String name)
                {
                // The name is written to numberField and the number to searchField; searchField is
                // emptied first so that append leaves only the number.
                filter.numberField.setText(name);
                filter.searchField.setText("");
                filter.searchField.append(number);
                filter.suggestionsView.setVisibility(View.INVISIBLE);
                }
        @Override
        public int getItemViewType(int arg0)
                {
                // Every row reports LIST_ITEM, so recycled views always come from that one pool,
                // even though getViewTypeCount reports every RowType.
                return RowType.LIST_ITEM.ordinal();
                }
        @Override
        public View getView(int position,View view,ViewGroup parent)
                {
                View newView=view;
                // A recycled row is reused as is and only a missing one is inflated; attachToRoot
                // is false so the list adds the row itself.
                if (view==null)
                        {
                        newView=inflater.inflate(LayoutResources.suggested_contacts_list_item,parent,false);
                        }
                viewHolder.contactLayout=(RelativeLayout)newView.findViewById(ViewIds.linearLayoutContact);
                viewHolder.displayNameView=(TextView)newView.findViewById(ViewIds.textViewDisplayName);
                viewHolder.phoneNumberView=(TextView)newView.findViewById(ViewIds.textViewPhoneNumber);
                viewHolder.contactIdView=(TextView)newView.findViewById(ViewIds.textViewContactId);
                viewHolder.contactImage=(ImageView)newView.findViewById(ViewIds.imageViewContact);
                viewHolder.userImage=(ImageView)newView.findViewById(ViewIds.imageViewUser);
                SuggestionItem aContact=(SuggestionItem)super.getItem(position);
                long contactId=aContact.getContactId();
                String displayName=aContact.getName();
                String phoneNumber=aContact.getNumber();
                // Spaces are removed once, and the result is used for display, highlighting and
                // the click listener: "+44 7700 900123" becomes "+447700900123".
                String displayPhoneNumber=phoneNumber.replace(" ","");
                viewHolder.contactImage.setTag("R" + new Random(System.currentTimeMillis()));
                viewHolder.contactImage.setImageBitmap(AbbeyContactFilter.defaultAvatar);
                // The avatar and user badge are reset on every bind, so a recycled row shows
                // nothing from its previous contact.
                viewHolder.userImage.setVisibility(View.INVISIBLE);
                if (contactId>-1 && StringUtils.isNotEmpty(displayPhoneNumber))
                        {
                        try
                                {
                                Long.parseLong(Session.normalizePhoneNumber(displayPhoneNumber));
                                }
                        catch (Exception e)
                                {
                                }
                        }
                viewHolder.contactIdView.setText(contactId+"");
                viewHolder.displayNameView.setText(displayName);
                viewHolder.phoneNumberView.setText(displayPhoneNumber);
                // Must follow setText, since highlightMatch only replaces the text when it finds a
                // match.
                highlightMatch(viewHolder.phoneNumberView,displayPhoneNumber);
                // A new listener per bind captures this row's number and name, so a recycled view
                // never acts on its old contact.
                viewHolder.contactLayout.setOnClickListener(new SuggestionClickListener(this,displayPhoneNumber,displayName));
                return newView;
                }
        @Override
        public int getViewTypeCount()
                {
                return RowType.values().length;
                }
        }
