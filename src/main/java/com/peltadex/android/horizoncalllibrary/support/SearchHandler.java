/*
 * Runs a contact search for every message it receives, whatever the message holds. The current
 * search field text becomes the shared AbbeyContactFilter.filterText, and then searchContacts and
 * refreshSuggestions run in that order.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.os.Handler;
import android.os.Message;

import shared.contacts.search.lookup.errors.ContactLookupException;

class SearchHandler extends Handler
        {
        final AbbeyContactFilter filter;
        SearchHandler(AbbeyContactFilter filter)
                {
                this.filter=filter;
                }
        @Override
        public void handleMessage(Message msg)
                {
                // Stored before the search because ContactSuggestionAdapter reads this static
                // value when it highlights rows.
                AbbeyContactFilter.filterText=filter.searchField.getText().toString();
                try
                        {
                        // If the lookup throws ContactLookupException, refreshSuggestions is
                        // skipped and the error is dropped, so the suggestions are not refreshed.
                        filter.searchContacts(filter.activity,AbbeyContactFilter.filterText);
                        filter.refreshSuggestions();
                        }
                catch (ContactLookupException e)
                        {
                        }
                }
        }
