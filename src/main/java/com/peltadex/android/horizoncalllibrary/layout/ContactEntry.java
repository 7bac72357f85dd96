/*
 * Holds one of a contact's numbers or addresses, with its type code and a selected flag that
 * starts false. Type and number are fixed after construction; only the flag changes.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class ContactEntry{

    /**
     * A type code kept as a string. The adapter parses it as an integer phone type to look up a
     * label.
     */
    private final String type;
    private final String number;
    private boolean selected;
    final ViewContactActivity activity;

    public ContactEntry(ViewContactActivity activity, String type, String number){
        this.activity=activity;
        this.type=type;
        this.number=number;
        selected=false;
    }

    public String getType(){
    	return type;
    }

    public void setSelected(boolean selected){
    	this.selected=selected;
    }

    public String getNumber(){
    	return number;
    }

    public boolean isSelected(){
    	return selected;
    }
}
