package com.peltadex.android.horizoncalllibrary.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.peltadex.android.horizoncalllibrary.Session;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String logTag = DatabaseHelper.class.getName();
	
	private static DatabaseHelper instance = null; 
	
	private DatabaseHelper(Context context) {
		// The file name is "Database" and the schema version is 50. Raising the number makes
		// SQLiteOpenHelper call onUpgrade on existing installs.
		super(context, "Database", null, 50);
	}
	
	/**
	 * Builds a qualified column name for joins, for example "Contacts" and "_id" give
	 * "Contacts._id".
	 */
	public static String joinDotted(String table, String column)
	{
		return table+"."+column;
	}
	
	/**
	 * Built lazily on first use from the application context, so the helper outlives any single
	 * Activity. Session.getContext() must already return a context by then.
	 */
	public static DatabaseHelper getInstance()
	{
		if (instance == null)
		{
			instance = new DatabaseHelper(Session.getContext().getApplicationContext());
		}
		
		return instance;
	}
	
	/**
	 * Contacts is dropped before the rename, so the two steps must stay in this order. If
	 * Contacts_New is missing, the rename throws after the old Contacts is already gone. After
	 * this call, Contacts_New no longer exists until resetContactsNew or createTables recreates
	 * it.
	 */
	public static void migrateContacts(SQLiteDatabase db)
	{		
		DatabaseHelper.dropTable(db, "Contacts");
		db.execSQL("ALTER TABLE Contacts_New RENAME TO Contacts;");
	}
	
	/**
	 * The table name is pasted into the SQL, so only fixed names from this class are passed. A
	 * missing table is not an error.
	 */
	protected static void dropTable(SQLiteDatabase db, String table)
	{
		db.execSQL("DROP TABLE IF EXISTS "+table);	
	}
	
	/**
	 * Recreates Contacts_New empty, discarding any rows in it. Its columns must stay identical to
	 * Contacts in createTables, because migrateContacts renames this table into Contacts.
	 */
	public static void resetContactsNew()
	{
		DatabaseHelper dbh = DatabaseHelper.getInstance();
		SQLiteDatabase db = dbh.getWritableDatabase();
		
		dropTable(db, "Contacts_New");
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("CREATE TABLE Contacts_New (");		
			sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
			sb.append("ContactID INTEGER, ");
			sb.append("DisplayName TEXT, ");
			sb.append("SortName TEXT, ");
			sb.append("IsAppUser INTEGER");
		sb.append(");");
				
		db.execSQL(sb.toString()); 
	}
	
	/**
	 * Aliass and FriendlyNames are not in this list, so their rows survive cleanDatabase.
	 * Chats_Temp is here so the leftover from the Chats rebuild goes too.
	 */
	public static void dropAllTables(SQLiteDatabase db)
	{
		dropTable(db, "Recent_Calls");
		dropTable(db, "Users");
		dropTable(db, "Messages");
		dropTable(db, "Chats");
		dropTable(db, "Chats_Temp");
		dropTable(db, "Groups");		
		dropTable(db, "Groups");
		dropTable(db, "Groups");
		dropTable(db, "LastUserUnfo");		
		dropTable(db, "HeaderId");
		dropTable(db, "Style");
		dropTable(db, "Horizon_Users");
		dropTable(db, "Users_Contact_ID");
		dropTable(db, "Adverts");
		dropTable(db, "StickerSet");
		dropTable(db, "Stickers");
		dropTable(db, "Contacts");
		dropTable(db, "Contacts_New");
	}
	
	/**
	 * The name is bound as a parameter, and only entries of type table count. Any failure is
	 * reported as false, so createTables would then try the CREATE and fail there instead.
	 */
	public static boolean tableExists(SQLiteDatabase db, String table)
	{
		Cursor c = null;
		try
		{
			c = db.rawQuery("SELECT * FROM sqlite_master WHERE name =? and type='table'", new String[] { table });		
			// True only when sqlite_master holds at least one matching row.
			return c.moveToFirst();
		}catch (Exception e)
		{
			return false;
		}
		finally
		{
			// The cursor is closed on every path, including the early returns above.
			if (c!=null && !c.isClosed())
				c.close();
		}
	}
	
	/**
	 * Drops every listed table, then recreates them empty with the current layout. Only
	 * SQLException is caught and logged. Other exceptions reach the caller.
	 */
	public static void cleanDatabase()
	{
		Session.logDebug(logTag, "Cleaning Db...");
		try
		{
			DatabaseHelper dbh = DatabaseHelper.getInstance();
			SQLiteDatabase db = dbh.getWritableDatabase();
			dropAllTables(db);
			createTables(db);
			Session.logDebug(logTag, "Cleaned.");
		}
		catch (SQLException e)
		{
			Session.logError(logTag, "DropDb Exception", e);
		}
	}

	/**
	 * Each table is created only when missing, so existing rows are kept and the method can run on
	 * both new and old databases. The column upgrades below run after all creates, because they
	 * probe tables that must exist by then.
	 */
	public static void createTables(SQLiteDatabase db) {
		 	
		if (!tableExists(db, "Recent_Calls"))
		{
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE Recent_Calls (");			
				sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
				sb.append("Type INTEGER, ");
				sb.append("Number TEXT, ");
				sb.append("Date DATE DEFAULT CURRENT_TIMESTAMP, ");
				sb.append("Duration INTEGER, ");
				sb.append("Units INTEGER, ");
				sb.append("Data_Used INTEGER");
			sb.append(");");
					
			db.execSQL(sb.toString()); 		
		}
		
		if (!tableExists(db, "Users"))
		{
			StringBuilder sb = new StringBuilder();
			
			sb.append("CREATE TABLE Users (");
				sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
				sb.append("Number TEXT");			
			sb.append(");");
			
			db.execSQL(sb.toString());			
		}
		
		if(!tableExists(db, "Aliass")) {
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE Aliass (");
				sb.append("Alias INTEGER, ");
				sb.append("UserExt INTEGER");
			sb.append(");");
			
			db.execSQL(sb.toString());
		}		
		
		if (!tableExists(db, "Messages"))
		{
			StringBuilder sb = new StringBuilder();
			
			sb.append("CREATE TABLE Messages (");
				sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
				sb.append("GroupID INTEGER, ");
				sb.append("Direction INTEGER, ");
				sb.append("Message TEXT, ");
				sb.append("Type INTEGER, ");
				sb.append("Date DATE DEFAULT CURRENT_TIMESTAMP, ");
				sb.append("Data2 DATE DEFAULT CURRENT_TIMESTAMP, ");
				sb.append("Status INT, ");				
				sb.append("Is_New INT, ");
				sb.append("Reference TEXT, ");
				sb.append("Reference2 TEXT, ");
				sb.append("Cost INTEGER, ");
				sb.append("MessageId INT, ");
				sb.append("HeaderId INT, ");
				sb.append("Is_CarbonCopy INT, ");
				sb.append("AckCount INT, ");
				sb.append("TTLTimeStamp DATE, ");
				sb.append("LinkID TEXT, ");
				sb.append("TTLDuration INTEGER, ");
				// SQLite accepts a foreign key naming a table that is created later, so Groups
				// appearing after Messages and Chats does not break creation.
				sb.append("FOREIGN KEY (GroupID) REFERENCES Groups(_id)");
			sb.append(");");
			
			
			db.execSQL(sb.toString());
		}
		
		if (!tableExists(db, "LastUserUnfo"))
		{
			StringBuilder sb = new StringBuilder();
			
			sb.append("CREATE TABLE LastUserUnfo (");
				sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
				sb.append("UserInfo TEXT");			
			sb.append(");");				
						
			db.execSQL(sb.toString());
		}
		
		if (!tableExists(db, "HeaderId"))
		{
			StringBuilder sb = new StringBuilder();
			
			sb.append("CREATE TABLE HeaderId (");
				sb.append("HeaderId INTEGER");			
			sb.append(");");
			
			db.execSQL(sb.toString());
		}
		
		if (!tableExists(db, "Chats"))
		{
			StringBuilder sb = new StringBuilder();
			
			sb.append("CREATE TABLE Chats (");
				sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
				sb.append("UserID INTEGER, ");
				sb.append("GroupID INTEGER, ");
				sb.append("StyleID INTEGER, ");
				sb.append("Date DATE DEFAULT CURRENT_TIMESTAMP, ");
				sb.append("NewTextMessages INTEGER, ");
				sb.append("NewVoicemails INTEGER, ");
				sb.append("UnsentMessages INTEGER, ");
				sb.append("UseSMS INTEGER, ");
				sb.append("FromLabel TEXT, ");
				sb.append("PrettyName TEXT, ");
				sb.append("UserPermissions TEXT, ");
				sb.append("NewMetaDataSent INTEGER DEFAULT 1, ");
				sb.append("IsPrivate INTEGER, ");
				sb.append("TTLDuration INTEGER, ");
				sb.append("FOREIGN KEY (UserID) REFERENCES Users(_id), ");
				sb.append("FOREIGN KEY (GroupID) REFERENCES Groups(_id), ");
				sb.append("FOREIGN KEY (StyleID)REFERENCES Style(_id)");
			sb.append(");");				
			
			db.execSQL(sb.toString());
		}
		if (!tableExists(db, "FriendlyNames"))
		{
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE FriendlyNames (");
				sb.append("UserExt TEXT, ");
				sb.append("FriendlyName TEXT ");
			sb.append(");");
			db.execSQL(sb.toString());
		}
		if (!tableExists(db, "Groups"))
		{
			StringBuilder sb = new StringBuilder();			
			sb.append("CREATE TABLE Groups (");
				sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
				sb.append("Number TEXT");
			sb.append(");");
				
			db.execSQL(sb.toString());
		}
		
		if (!tableExists(db, "Horizon_Users"))
		{
			StringBuilder sb = new StringBuilder();
			
			sb.append("CREATE TABLE Horizon_Users (");
			sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
			sb.append("Number TEXT, ");
			sb.append("Date TEXT, ");
			sb.append("Status INTEGER");
			sb.append(");");
			
			db.execSQL(sb.toString()); 
		}
		
		if (!tableExists(db, "Users_Contact_ID"))
		{
			StringBuilder sb = new StringBuilder();
		
			sb.append("CREATE TABLE Users_Contact_ID (");
			sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
			sb.append("ContactID INTEGER");
			sb.append(");");
			
			db.execSQL(sb.toString());		
		}
		
		if (!tableExists(db, "Style"))
		{
			StringBuilder sb = new StringBuilder();
			
			sb.append("CREATE TABLE Style (");
			sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
			sb.append("ConversationAvatar TEXT, ");// conversation avatar
			sb.append("ConversationListBackground TEXT, "); //Conversation list background
			sb.append("ConversationListTextColour TEXT, "); //Conversation list text colour
			sb.append("ConversationListBorderColour TEXT, "); //Conversation list border colour
			sb.append("ConversationBackground TEXT, "); // background of conversation 
			sb.append("ConversationTitlebarBackground TEXT, ");  //title text background
			sb.append("ConversationTitlebarTextColour TEXT, ");  //title text colour
			sb.append("ConversationBubbleFromBackground TEXT, ");//conversation bubble from colour
			sb.append("ConversationBubbleFromTextColour TEXT, ");//conversation text bubble from colour
			sb.append("ConversationBubbleToBackground TEXT, ");//conversation bubble to colour
			sb.append("ConversationBubbleToTextColour TEXT, ");//conversation bubble text to colour			
			sb.append("IncomingMessageTone TEXT, ");//incoming message
			sb.append("IncomingCallTone TEXT");//incoming call
			sb.append(");");
			
			db.execSQL(sb.toString());
		}
			
		if(!tableExists(db, "Adverts"))
		{
			StringBuilder sb = new StringBuilder();
			
			sb.append("CREATE TABLE Adverts (");
			sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
			sb.append("fMessageID INTEGER, ");
			sb.append("AdvertID INTEGER, ");
			sb.append("Duration INTEGER, ");
			sb.append("TotalBalance INTEGER, ");
			sb.append("CurrentBalance INTEGER, ");
			sb.append("BalanceUpdateTimestamp DATE DEFAULT CURRENT_TIMESTAMP, ");
			sb.append("AdvertBanner TEXT, ");
			sb.append("ExpirationDate DATE DEFAULT CURRENT_TIMESTAMP, ");
			sb.append("LargeAdvertImage TEXT, ");
			sb.append("FOREIGN KEY (fMessageID) REFERENCES Messages(_id)");
			sb.append(");");
			
			db.execSQL(sb.toString());
		}
		
		if(!tableExists(db, "StickerSet"))
		{
			StringBuilder sb = new StringBuilder();
			
			sb.append("CREATE TABLE StickerSet (");
			sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
			sb.append("SticketSetID TEXT, ");
			sb.append("Downloaded INT, ");
			sb.append("JSON TEXT");
			sb.append(");");
			
			db.execSQL(sb.toString());
		}
		
		if (!tableExists(db, "Stickers"))
		{
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE Stickers (");
			sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
			sb.append("StickerIDinSet TEXT, ");
			sb.append("JSON TEXT, ");
			sb.append("Date DATE DEFAULT CURRENT_TIMESTAMP, ");
			sb.append("fStickerSetID TEXT, ");
			sb.append("FOREIGN KEY (fStickerSetID) REFERENCES StickerSet(SticketSetID)");
			
			sb.append(");");
			
			db.execSQL(sb.toString());
		}
		
		if (!tableExists(db, "Contacts"))
		{
			StringBuilder sb = new StringBuilder();
			
			sb.append("CREATE TABLE Contacts (");
				sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
				sb.append("ContactID INTEGER, ");
				sb.append("DisplayName TEXT, ");
				sb.append("SortName TEXT, ");
				sb.append("IsAppUser INTEGER");
			sb.append(");");
					
			db.execSQL(sb.toString()); 
		}	

		if (!tableExists(db, "Contacts_New"))
		{
			StringBuilder sb = new StringBuilder();
			
			sb.append("CREATE TABLE Contacts_New (");		
				sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
				sb.append("ContactID INTEGER, ");
				sb.append("DisplayName TEXT, ");
				sb.append("SortName TEXT, ");
				sb.append("IsAppUser INTEGER");
			sb.append(");");
					
			db.execSQL(sb.toString());
		}
		
		/**
		 * Checking which columns need to be added - this is db versioning using ALTER TABLE
		 */
		
		// This is if the table is an old version and needs upgrading
		try
		{
			// Each probe works because rawQuery throws when the named column does not exist. The
			// catch then adds it, so createTables can be rerun on any older layout.
			// NewTextMessages alone decides whether all three Chats counters are added, so they
			// are treated as arriving together.
			db.rawQuery("SELECT NewTextMessages from Chats", null).close();
	
			//ok the table has the column so we've finished
		}
		catch (Exception e)
		{
			//adding the columns
			db.execSQL("ALTER TABLE Chats ADD COLUMN NewTextMessages INTEGER");
			db.execSQL("ALTER TABLE Chats ADD COLUMN NewVoicemails INTEGER");
			db.execSQL("ALTER TABLE Chats ADD COLUMN UnsentMessages INTEGER");
		}
		
		// This is if the table is an old version and needs upgrading
		try
		{
			db.rawQuery("SELECT Reference2 from Messages", null).close();
	
			//ok the table has the column so we've finished
		}
		catch (Exception e)
		{
			//adding the columns
			db.execSQL("ALTER TABLE Messages ADD COLUMN Reference2 TEXT");				
		}
		
		try
		{
			// Duration alone decides whether Duration, Units and Data_Used are all added.
			db.rawQuery("SELECT Duration from Recent_Calls", null).close();
	
			//ok the table has the column so we've finished
		}
		catch (Exception e)
		{
			//adding the columns
			db.execSQL("ALTER TABLE Recent_Calls ADD COLUMN Duration INTEGER");
			db.execSQL("ALTER TABLE Recent_Calls ADD COLUMN Units INTEGER");
			db.execSQL("ALTER TABLE Recent_Calls ADD COLUMN Data_Used INTEGER");
		}
		
		//Use SMS boolean
		try
		{
			db.rawQuery("SELECT UseSMS from Chats", null).close();
	
			//ok the table has the column so we've finished
		}
		catch (Exception e)
		{
			//adding the columns
			db.execSQL("ALTER TABLE Chats ADD COLUMN UseSMS INTEGER");			
		}
		
		//From Label
		try
		{
			db.rawQuery("SELECT FromLabel from Chats", null).close();
	
			//ok the table has the column so we've finished
		}
		catch (Exception e)
		{
			//adding the columns
			db.execSQL("ALTER TABLE Chats ADD COLUMN FromLabel TEXT");			
		}
		
		//Horizon_Users
		//Date
		try
		{
			db.rawQuery("SELECT Date from Horizon_Users", null).close();
	
			//ok the table has the column so we've finished
		}
		catch (Exception e)
		{
			//adding the columns
			db.execSQL("ALTER TABLE Horizon_Users ADD COLUMN Date TEXT");			
		}
		
		//Style ID
		
		try
		{
			// The StyleID change rebuilds Chats rather than altering it. The old table is renamed
			// to Chats_Temp, a new Chats is created with the full layout, and the old rows are
			// copied across. Keeping _id means Messages and other rows that point at a chat still
			// match. StyleID is copied as null. PrettyName, UserPermissions, IsPrivate and
			// TTLDuration are left empty. NewMetaDataSent takes its default of 1. Chats_Temp is
			// kept afterwards and only removed by dropAllTables.
			db.rawQuery("SELECT StyleID from Chats", null).close();
	
			//ok the table has the column so we've finished
		}catch (Exception e)
		{
			// rebuild the Chats table with the new layout and copy the old rows across
			try
			{
				db.execSQL("ALTER TABLE Chats RENAME TO Chats_Temp");
				
				StringBuilder sb = new StringBuilder();
				
				sb.append("CREATE TABLE Chats (");
					sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
					sb.append("UserID INTEGER, ");
					sb.append("GroupID INTEGER, ");
					sb.append("StyleID INTEGER, ");
					sb.append("Date DATE DEFAULT CURRENT_TIMESTAMP, ");
					sb.append("NewTextMessages INTEGER, ");
					sb.append("NewVoicemails INTEGER, ");
					sb.append("UnsentMessages INTEGER, ");
					sb.append("UseSMS INTEGER, ");
					sb.append("FromLabel TEXT, ");
					sb.append("PrettyName TEXT, ");
					sb.append("UserPermissions TEXT, ");
					sb.append("NewMetaDataSent INTEGER DEFAULT 1, ");		
					sb.append("IsPrivate INTEGER, ");		
					sb.append("TTLDuration INTEGER, ");		
					sb.append("FOREIGN KEY (UserID) REFERENCES Users(_id), ");
					sb.append("FOREIGN KEY (GroupID) REFERENCES Groups(_id), ");
					sb.append("FOREIGN KEY (StyleID)REFERENCES Style(_id)");
				sb.append(");");				
				
				db.execSQL(sb.toString());
				
				// The copy reads UseSMS and FromLabel from Chats_Temp, so this block must stay
				// after the probes that add those columns. If it ran first, the INSERT would fail
				// on an older table. Any failure here is logged and swallowed, unlike the other
				// upgrade steps, and createTables goes on. A leftover Chats_Temp makes the rename
				// fail and lands here too.
				db.execSQL("INSERT INTO Chats (_id, UserID, GroupID, StyleID, Date, NewTextMessages, NewVoicemails, UnsentMessages, UseSMS, FromLabel) SELECT _id, UserID, GroupID, null, Date, NewTextMessages, NewVoicemails, UnsentMessages, UseSMS, FromLabel FROM Chats_Temp");
			}catch (Exception e2){
				Session.logError(logTag, "Something happens: ", e2);
			}
		}
		
		//Status
		try
		{
			db.rawQuery("SELECT Status from Horizon_Users", null).close();
	
			//ok the table has the column so we've finished
		}
		catch (Exception e)
		{
			//adding the columns
			db.execSQL("ALTER TABLE Horizon_Users ADD COLUMN Status INTEGER");			
		}
		
		//Data2
		try
		{
			// Rows upgraded here get Data2 with no default. SQLite refuses ADD COLUMN with a
			// CURRENT_TIMESTAMP default, so only tables created fresh above fill it automatically.
			db.rawQuery("SELECT Data2 from Messages", null).close();
	
			//ok the table has the column so we've finished
		}
		catch (Exception e)
		{
			//adding the columns
			db.execSQL("ALTER TABLE Messages ADD COLUMN Data2 NULL");			
		}
		
		//MetaData 
		//New MetaData sent
		try
		{
			// ADD COLUMN with a constant default fills every existing chat with 1.
			db.rawQuery("SELECT NewMetaDataSent from Chats", null).close();
	
			//ok the table has the column so we've finished
		}
		catch (Exception e)
		{
			//adding the columns
			db.execSQL("ALTER TABLE Chats ADD COLUMN NewMetaDataSent INTEGER DEFAULT 1");			
		}
		
		//Adverts 
		//New Advert Image
		try
		{
			db.rawQuery("SELECT LargeAdvertImage from Adverts", null).close();
	
			//ok the table has the column so we've finished
		}
		catch (Exception e)
		{
			//adding the columns
			db.execSQL("ALTER TABLE Adverts ADD COLUMN LargeAdvertImage TEXT");			
		}
		
		//StickerSet
		//downloaded
		try
		{
			db.rawQuery("SELECT Downloaded from StickerSet", null).close();
	
			//ok the table has the column so we've finished
		}
		catch (Exception e)
		{
			//adding the columns
			db.execSQL("ALTER TABLE StickerSet ADD COLUMN Downloaded INTEGER");			
		}	
		
		//ACK Count
		try
		{
			db.rawQuery("SELECT AckCount from Messages", null).close();
	
			//ok the table has the column so we've finished
		}
		catch (Exception e)
		{
			//adding the columns
			db.execSQL("ALTER TABLE Messages ADD COLUMN AckCount INTEGER");			
		}	
		//is_carboncopy
		try
		{
			db.rawQuery("SELECT Is_CarbonCopy from Messages", null).close();
	
			//ok the table has the column so we've finished
		}
		catch (Exception e)
		{
			//adding the columns
			db.execSQL("ALTER TABLE Messages ADD COLUMN Is_CarbonCopy INTEGER");			
		}	
		//HeaderId
		try
		{
			db.rawQuery("SELECT HeaderId from Messages", null).close();
	
			//ok the table has the column so we've finished
		}
		catch (Exception e)
		{
			//adding the columns
			db.execSQL("ALTER TABLE Messages ADD COLUMN HeaderId INTEGER");			
		}		
		
		//MessageId
		try
		{
			db.rawQuery("SELECT MessageId from Messages", null).close();
	
			//ok the table has the column so we've finished
		}
		catch (Exception e)
		{
			//adding the columns
			db.execSQL("ALTER TABLE Messages ADD COLUMN MessageId INTEGER");			
		}	
		
		//IsPrivate-Chats
		try
		{
			// A Chats table rebuilt in the StyleID step above already has IsPrivate and
			// TTLDuration, so these later probes only add columns to tables that skipped the
			// rebuild.
			db.rawQuery("SELECT IsPrivate from Chats", null).close();
	
			//ok the table has the column so we've finished
		}
		catch (Exception e)
		{
			//adding the columns
			db.execSQL("ALTER TABLE Chats ADD COLUMN IsPrivate INTEGER");			
		}	
		
		//TTLTimeStamp-Messages
		try
		{
			db.rawQuery("SELECT TTLTimeStamp from Messages", null).close();
	
			//ok the table has the column so we've finished
		}
		catch (Exception e)
		{
			//adding the columns
			db.execSQL("ALTER TABLE Messages ADD COLUMN TTLTimeStamp DATE");			
		}	
		
		//Message-LinkID
		try
		{
			db.rawQuery("SELECT LinkID from Messages", null).close();
	
			//ok the table has the column so we've finished
		}
		catch (Exception e)
		{
			//adding the columns
			db.execSQL("ALTER TABLE Messages ADD COLUMN LinkID TEXT");			
		}	
		
		//TTLDuration-Chats
		try
		{
			db.rawQuery("SELECT TTLDuration from Chats", null).close();
	
			//ok the table has the column so we've finished
		}
		catch (Exception e)
		{
			//adding the columns
			db.execSQL("ALTER TABLE Chats ADD COLUMN TTLDuration INTEGER");			
		}	
		
		//TTLDuration-Messages
		try
		{
			db.rawQuery("SELECT TTLDuration from Messages", null).close();
	
			//ok the table has the column so we've finished
		}
		catch (Exception e)
		{
			//adding the columns
			db.execSQL("ALTER TABLE Messages ADD COLUMN TTLDuration INTEGER");			
		}	
		
	}
	
	@Override
	public SQLiteDatabase getWritableDatabase() {
		return super.getWritableDatabase();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

}
