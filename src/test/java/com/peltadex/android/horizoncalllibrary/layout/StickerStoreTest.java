/*
 * Exercises the sticker store end to end under Robolectric. The test seeds two sticker sets in the
 * server state and provisions a user. It then opens a conversation's sticker menu, goes into the
 * store, previews a set, downloads a free set, is refused and then charged for a priced set, and
 * returns to a menu that has grown tabs. Each test is wrapped in AppTestSupport.reset and finish.
 * The two helpers read the app's SQLite database directly and force a list layout, so that rows
 * exist as child views that can be inspected and clicked.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.AppTestSupport;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;
import com.peltadex.android.horizoncalllibrary.support.ActionType;
import com.peltadex.android.horizoncalllibrary.support.Constants;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ServerState;

/** The sticker store, served by the stand-in's media server, and the sticker menu. */
@RunWith(RobolectricTestRunner.class)
public class StickerStoreTest {
    /**
     * The phone number the user is provisioned under; the ownership check after the refused
     * purchase is made for this number too.
     */
    private static final long ME = 447700700101L;

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    @After
    public void tearDown() {
        AppTestSupport.finish();
    }

    /**
     * Runs a scalar query and returns the first column of the first row, or 0 when the cursor has
     * no rows; try-with-resources closes the cursor even when an assertion later fails.
     */
    private static int count(String sql, String... args) {
        try (android.database.Cursor c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /**
     * A ListView creates child views only after measure and layout, so the list is laid out at an
     * exact 480x800 before each lookup. getChildAt indexes the laid-out children, which match
     * adapter positions only while the list is unscrolled.
     */
    private static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    @Test
    public void storeIsBrowsedASetPreviewedDownloadedAndShownInTheStickerMenu() {
        // The third argument matches the sticker count shown for a row (4 for Cats). The fourth is
        // the price: 250 is displayed as 2.5 and takes a balance of 300 down to 50.
        ServerState.StickerSet cats = AppTestSupport.state().addStickerSet("Cats", "animals", 4, 0);
        ServerState.StickerSet dogs = AppTestSupport.state().addStickerSet("Dogs", "animals", 3, 250);
        ServerState.User me = AppTestSupport.provision(ME);
        MainActivity main = AppTestSupport.launchMain().get();
        AppTestSupport.dismissLicenceRefusal(main);

        // The start installed the default set: its stickers are on the phone and in the menu.
        assertEquals(1, Session.isStickerSetDownloaded("000000"));
        // The default set's stickers are counted straight from the Stickers table rather than
        // through the UI.
        assertEquals(19, count("SELECT COUNT(*) FROM Stickers WHERE fStickerSetID='000000'"));
        assertTrue(new File(Constants.getStickerPath("000000", "001")).isFile());

        MainActivity.openMessages(main, "+447700700102", ActionType.MESSAGE, null, null);
        MessagesActivity chat = AppTestSupport.startedActivity(main, MessagesActivity.class);
        chat.findViewById(ViewIds.buttonShowStickersMenu).performClick();
        LinearLayout tabs = (LinearLayout) chat.findViewById(ViewIds.linearLayoutStickerTabs);
        assertEquals(1, tabs.getChildCount());
        assertEquals(18, ((android.widget.GridView) chat.findViewById(ViewIds.gridViewStickers)).getAdapter().getCount());

        // The store lists the media server's sets, most recent first; a priced set shows its price.
        chat.findViewById(ViewIds.buttonStickerStore).performClick();
        StickerStoreActivity store = AppTestSupport.startedActivity(chat, StickerStoreActivity.class);
        ListView list = (ListView) store.findViewById(ViewIds.listViewStickerSets);
        AppTestSupport.waitFor("the sets", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 2); // with the sets of earlier tests
        // Rows are read only after both sets' graphics files exist on disk, so the row contents
        // are final.
        AppTestSupport.waitFor("the graphics", () -> new File(Constants.getStickerPath(cats.id, "001")).isFile()
                && new File(Constants.getStickerPath(dogs.id, "fff")).isFile());
        View dogsRow = row(list, 0), catsRow = row(list, 1);
        assertEquals("Dogs", ((TextView) dogsRow.findViewById(ViewIds.textViewSetName)).getText().toString());
        assertEquals("2.5", ((TextView) dogsRow.findViewById(ViewIds.textViewUnitsValue)).getText().toString());
        assertEquals(View.VISIBLE, dogsRow.findViewById(ViewIds.textViewUnits).getVisibility());
        assertEquals(View.GONE, catsRow.findViewById(ViewIds.textViewUnits).getVisibility());
        assertEquals("4", ((TextView) catsRow.findViewById(ViewIds.textViewStickerCountValue)).getText().toString());

        // A row shows the set's preview in place of the list; back returns to the list.
        catsRow.performClick();
        AppTestSupport.waitFor("the preview", () -> store.findViewById(ViewIds.PreviewLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        store.onBackPressed();
        assertEquals(View.VISIBLE, list.getVisibility());

        // The status icon downloads the set: its stickers are saved and listed.
        catsRow.findViewById(ViewIds.imageViewStatus).performClick();
        // Excluding the rows with IDs 000 and fff leaves exactly the set's four stickers; both the
        // downloaded flag and this count must hold before the wait ends.
        AppTestSupport.waitFor("the download", () -> Session.isStickerSetDownloaded(cats.id) == 1
                && count("SELECT COUNT(*) FROM Stickers WHERE fStickerSetID=? AND StickerIDinSet NOT IN ('000', 'fff')", cats.id) == 4);
        assertTrue(BitmapFactory.decodeFile(Constants.getStickerPath(cats.id, "004")) != null);
        // The row is fetched again on each poll instead of reusing catsRow, so a redrawn row is
        // what gets checked.
        AppTestSupport.waitFor("the tick", () -> row(list, 1).findViewById(ViewIds.imageViewStatus).getBackground() != null);

        // Not enough credit for the priced set: the server refuses and the app says so.
        dogsRow.findViewById(ViewIds.imageViewStatus).performClick();
        // The provisioned balance is below the 250 price, so the purchase must fail with the
        // out-of-credit dialog and leave the set neither downloaded nor owned.
        AppTestSupport.waitFor("the error", () -> AppTestSupport.shownDialogWith(StringResources.outOfCreditMessage) != null);
        assertEquals(0, Session.isStickerSetDownloaded(dogs.id));
        assertFalse(AppTestSupport.state().owns(ME, dogs));
        AppTestSupport.shownDialogWith(StringResources.outOfCreditMessage).dismiss();

        // With credit the server charges it and the set comes down.
        me.balance = 300;
        dogsRow.findViewById(ViewIds.imageViewStatus).performClick();
        AppTestSupport.waitFor("the bought set", () -> Session.isStickerSetDownloaded(dogs.id) == 1);
        // 300 - 250 = 50, so the server charged the set's price exactly once.
        assertEquals(50, me.balance);

        // Back in the conversation, the sticker menu has a tab per set.
        store.onBackPressed();
        chat.findViewById(ViewIds.buttonShowStickersMenu).performClick();
        chat.findViewById(ViewIds.buttonShowStickersMenu).performClick();
        // Three tabs: the default set plus Cats and Dogs.
        assertEquals(3, tabs.getChildCount());
        tabs.getChildAt(1).performClick();
        // Four grid entries, the number of stickers in Cats.
        assertEquals(4, ((android.widget.GridView) chat.findViewById(ViewIds.gridViewStickers)).getAdapter().getCount());
    }
}
