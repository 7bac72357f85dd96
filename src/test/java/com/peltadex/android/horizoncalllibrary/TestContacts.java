/*
 * Backs the address book with SQLite tables (contacts, raw_contacts, phones, emails) created in
 * onCreate, and maps each URI the UriMatcher knows to a query on one of them. phone_lookup rows
 * are built in code by matching trailing digits. The static helpers write straight to the database
 * of the provider last installed, so install must come first in each test. Their changes reach
 * observers only when a test calls notifyChange. Unknown URIs get an empty cursor, and only
 * contacts/# can be updated or deleted; deleting also removes that contact's phones, emails and
 * raw contact.
 */
package com.peltadex.android.horizoncalllibrary;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The phone's address book for tests: a contacts provider (authority com.android.contacts) over an
 * in-memory database, answering the queries the app makes (contacts, contacts/#, data/phones,
 * data/emails, phone_lookup/NUMBER, data/emails/filter/X, raw_contacts, contacts/#/photo) with the
 * selection and sort order the app passes, and updates and deletes of contacts/#. Call {@link #install()} in each test, then {@link #add}.
 */
public final class TestContacts extends ContentProvider {
    /**
     * Codes MATCHER returns for each URI pattern; query, update and delete switch on them.
     */
    private static final int CONTACTS = 1, CONTACT = 2, PHONES = 3, EMAILS = 4, LOOKUP = 5, EMAIL_FILTER = 6, RAW = 7, PHOTO = 8;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * The provider from the latest install; every static helper reads its db, so they throw a
     * NullPointerException if called before install.
     */
    private static TestContacts current;
    private SQLiteDatabase db;

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", LOOKUP);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/emails/filter/*", EMAIL_FILTER);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", PHOTO);
    }

    /** Registers an empty address book for this test's application. */
    public static TestContacts install() {
        // setupContentProvider creates the provider, runs its onCreate and registers it under the
        // contacts authority, so the app's resolver queries reach it.
        current = Robolectric.setupContentProvider(TestContacts.class, ContactsContract.AUTHORITY);
        return current;
    }

    /** Adds a contact with its phone numbers; returns its contact id. */
    public static long add(String name, String... numbers) {
        SQLiteDatabase db = current.db;
        ContentValues c = new ContentValues();
        c.put("display_name", name);
        c.put("sort_key", name);
        // The row id that insert returns becomes the contact id, and the raw contact reuses it as
        // its own _id.
        long id = db.insert("contacts", null, c);
        db.execSQL("INSERT INTO raw_contacts (_id, contact_id, display_name) VALUES (?, ?, ?)", new Object[] {id, id, name});
        for (String number : numbers) {
            // One phones row per number; with no numbers the contact has no phone rows.
            db.execSQL("INSERT INTO phones (contact_id, display_name, data1) VALUES (?, ?, ?)", new Object[] {id, name, number});
        }
        return id;
    }

    /** Gives the contact an e-mail address. */
    public static void addEmail(long contactId, String address) {
        // The INSERT ... SELECT copies the contact's name; an unknown id inserts nothing.
        current.db.execSQL("INSERT INTO emails (contact_id, display_name, data1) SELECT _id, display_name, ? FROM contacts WHERE _id=?",
                new Object[] {address, contactId});
    }

    /** Gives the contact a photo (image file bytes), as the address book's thumbnail. */
    public static void setPhoto(long contactId, byte[] image) {
        current.db.execSQL("UPDATE contacts SET photo=? WHERE _id=?", new Object[] {image, contactId});
    }

    /** Renames the contact, as the phone's contact editor does. */
    public static void rename(long contactId, String name) {
        for (String table : new String[] {"contacts", "phones", "emails"}) {
            // contacts is keyed by _id and the other tables by contact_id, hence the column
            // switch.
            current.db.execSQL("UPDATE " + table + " SET display_name=? WHERE " + (table.equals("contacts") ? "_id" : "contact_id") + "=?",
                    new Object[] {name, contactId});
        }
    }

    /** The contact's favourite flag (starred), or -1 when the contact is gone. */
    public static int starred(long contactId) {
        try (Cursor c = current.db.rawQuery("SELECT starred FROM contacts WHERE _id=?", new String[] {String.valueOf(contactId)})) {
            // -1 only when no contacts row has the id; an existing contact gives its starred
            // value, 0 by default.
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    @Override
    public boolean onCreate() {
        // SQLiteDatabase.create(null) opens an in-memory database, so the address book lasts only
        // as long as this provider.
        db = SQLiteDatabase.create(null);
        // photo holds the image bytes that the contacts/#/photo query returns as data15.
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, sort_key TEXT, starred INTEGER DEFAULT 0,"
                + " in_visible_group INTEGER DEFAULT 1, has_phone_number INTEGER DEFAULT 1, photo_id INTEGER, lookup TEXT, photo BLOB)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, dirty INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, data1 TEXT,"
                + " data2 INTEGER DEFAULT 2, data3 TEXT)");
        db.execSQL("CREATE TABLE emails (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, data1 TEXT,"
                + " data2 INTEGER DEFAULT 1)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Removes the COLLATE LOCALIZED phrase and keeps the rest: display_name COLLATE LOCALIZED
        // ASC becomes display_name  ASC.
        String order = sortOrder == null ? null : sortOrder.replace("COLLATE LOCALIZED", "");
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return db.query("contacts", projection, selection, args, null, null, order);
            case CONTACT:
                // The id comes from the URI, and the caller's selection and arguments are ignored.
                return db.query("contacts", projection, "_id=" + Long.parseLong(uri.getLastPathSegment()), null, null, null, order);
            case PHONES:
                return db.query("phones", projection, selection, args, null, null, order);
            case EMAILS:
                return db.query("emails", projection, selection, args, null, null, order);
            case RAW:
                return db.query("raw_contacts", projection, selection, args, null, null, order);
            case EMAIL_FILTER:
                // Matches the filter text against data1 exactly, not as a prefix.
                return db.query("emails", projection, "data1=?", new String[] {uri.getLastPathSegment()}, null, null, order);
            case LOOKUP:
                return lookup(projection, uri.getLastPathSegment());
            case PHOTO:
                // getPathSegments().get(1) is the id in contacts/#/photo; a contact without a
                // photo gives an empty cursor.
                return db.rawQuery("SELECT photo AS data15 FROM contacts WHERE photo IS NOT NULL AND _id=?",
                        new String[] {uri.getPathSegments().get(1)});
            default:
                // Any other URI gets an empty cursor with the requested columns, or with none when
                // no projection is given.
                return new MatrixCursor(projection == null ? new String[0] : projection);
        }
    }

    /** PhoneLookup: the contacts with a number whose digits end with the other's last seven or more. */
    private Cursor lookup(String[] projection, String number) {
        // Keeps digits and drops leading zeros: +44 7700 100038 becomes 447700100038 and
        // 07700100038 becomes 7700100038, which then match because one ends with the other.
        String digits = number.replaceAll("[^0-9]", "").replaceFirst("^0+", "");
        String[] columns = projection == null ? new String[] {"_id", "display_name", "number"} : projection;
        MatrixCursor result = new MatrixCursor(columns);
        // Fewer than seven digits never matches, and stored numbers with fewer are skipped the
        // same way.
        if (digits.length() < 7) {
            return result;
        }
        try (Cursor c = db.rawQuery("SELECT contact_id, display_name, data1, data2, data3 FROM phones", null)) {
            while (c.moveToNext()) {
                String other = c.getString(2).replaceAll("[^0-9]", "").replaceFirst("^0+", "");
                if (other.length() < 7 || !(other.endsWith(digits) || digits.endsWith(other))) {
                    continue;
                }
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // Columns are filled by name; _id and contact_id both get the contact id, and
                    // unknown columns are null.
                    switch (columns[i]) {
                        case "_id":
                        case "contact_id":
                            row[i] = c.getLong(0);
                            break;
                        case "display_name":
                            row[i] = c.getString(1);
                            break;
                        case "number":
                            row[i] = c.getString(2);
                            break;
                        case "type":
                            row[i] = c.getInt(3);
                            break;
                        case "label":
                            row[i] = c.getString(4);
                            break;
                        default:
                            row[i] = null;
                    }
                }
                result.addRow(row);
            }
        }
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Only contacts/# is deleted; the phones, emails and raw contact of that id go first, and
        // the return is the number of contacts rows removed, 0 or 1.
        if (MATCHER.match(uri) != CONTACT) {
            return 0;
        }
        String[] id = {uri.getLastPathSegment()};
        for (String table : new String[] {"phones", "emails", "raw_contacts"}) {
            db.delete(table, "contact_id=?", id);
        }
        return db.delete("contacts", "_id=?", id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Applies the values to the contacts row whose id is in the URI, ignoring the selection;
        // other URIs change nothing and return 0.
        return MATCHER.match(uri) == CONTACT ? db.update("contacts", values, "_id=?", new String[] {uri.getLastPathSegment()}) : 0;
    }
}
