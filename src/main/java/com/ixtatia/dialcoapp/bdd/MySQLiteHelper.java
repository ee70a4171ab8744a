/*
 * Keeps a local SQLite cache of contacts, receivers, business units, master groups and log
 * messages, and fills it from JSON arrays. Each Store…IntoDB method walks its array, asks a
 * get…ById (or, for contacts, getContactByNumber) method whether the row exists, then calls add…
 * or update… to write it. The receiver, business unit and master group passes then purge every row
 * whose last_update is older than the moment the pass began. Contact name, type and phone fields
 * go through encryptIt before storage and decryptIt after reading, while the other tables hold
 * plain text. Each add, get, update and delete method opens its own database handle and closes it
 * before returning.
 */
package com.ixtatia.dialcoapp.bdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Base64;

import com.ixtatia.dialcoapp.helper.JSONHelper;
import com.ixtatia.dialcoapp.helper.Logger;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySQLiteHelper extends SQLiteOpenHelper {
	
	private static final String TAG = "MySQLiteHelper";

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, which drops and rebuilds every
	 * table, so all cached rows are lost on the next open.
	 */
	private static final int DATABASE_VERSION = 20;
	private static final String DATABASE_NAME = "Contact101.db";
	
	/**
	 * Source of the DES key bytes for both encryptIt and decryptIt; rows written under one value
	 * can be read back only under that same value, otherwise decryptIt fails and hands back the
	 * stored text unchanged.
	 */
	private static final String cryptoPass = "";

	public static final String CONTACT_TABLE = "contacts";
	  public static final String KEY_ID = "id";
	  public static final String KEY_LAST_UPDATE = "last_update";
	  public static final String KEY_FIRST_NAME = "first_name";
	  public static final String KEY_LAST_NAME = "last_name";
	  public static final String KEY_TYPE = "type";
	  public static final String KEY_PHONE = "phone";
	  
	  /**
	   * Projection used by getContactByNumber; its order does not matter, because every reader
	   * looks columns up by name through getColumnIndex.
	   */
	  private static final String[] CONTACT_COLUMNS = {
	    KEY_ID,
	    KEY_LAST_UPDATE,	    
	    KEY_FIRST_NAME,
	    KEY_LAST_NAME,
	    KEY_TYPE,
	    KEY_PHONE
	    };	

	  public static final String RECEIVER_TABLE = "receivers";
	  public static final String KEY_BUSINESSUNIT_ID = "businessunit_id";
	  public static final String KEY_ADRESSE = "adresse";
	  public static final String KEY_TITRE = "titre";
	  public static final String KEY_IS_INDESIRABLE = "is_indesirable";

	  private static final String[] RECEIVER_COLUMNS = {
	    KEY_ID,
	    KEY_LAST_UPDATE,
	    KEY_BUSINESSUNIT_ID,
	    KEY_FIRST_NAME,
	    KEY_LAST_NAME,
	    KEY_TITRE,
	    KEY_ADRESSE,
	    KEY_IS_INDESIRABLE,
	    KEY_PHONE
	    };	  

	  public static final String BUSINESSUNIT_TABLE = "businessunits";
	  public static final String KEY_MASTERGROUP_ID = "mastergroup_id";
	  public static final String KEY_NAME	 = "name";
	  
	  private static final String[] BUSINESSUNIT_COLUMNS = {
	    KEY_ID,
	    KEY_LAST_UPDATE,
	    KEY_MASTERGROUP_ID,
	    KEY_NAME,
	    KEY_PHONE
	    };	  
	  
	  public static final String MASTERGROUP_TABLE = "mastergroups";
	  public static final String KEY_PHONE2	 = "phone2";
	  public static final String KEY_PHONE_PATIENT = "ligne_patient";
	  
	  private static final String[] MASTERGROUP_COLUMNS = {
	    KEY_ID,
	    KEY_LAST_UPDATE,
	    KEY_NAME,
	    KEY_PHONE,
	    KEY_PHONE2,
	    KEY_PHONE_PATIENT
	    };	  

	  public static final String LOG_TABLE = "logs";
	  public static final String KEY_MESSAGE	 = "message";

	  private static final String[] LOG_COLUMNS = {
	    KEY_ID,
	    KEY_LAST_UPDATE,
	    KEY_MESSAGE
	    };
	  
	  /**
	   * Unlike the other tables, id here is not a primary key, so several rows may share an id;
	   * contacts are found and updated by their encrypted phone instead.
	   */
	  private static final String CREATE_CONTACT_TABLE = 
			  "CREATE TABLE " + CONTACT_TABLE
	    + " ( "
	    + "id INTEGER, "
	    + KEY_LAST_UPDATE + " TEXT, "
	    + KEY_FIRST_NAME + " TEXT, "	    
	    + KEY_LAST_NAME + " TEXT, "
	    + KEY_TYPE + " TEXT, "
	    + KEY_PHONE + " TEXT"
	    + " )";
	  
	  /**
	   * id is an INTEGER PRIMARY KEY, so inserting an id that already exists fails;
	   * StoreReceiversIntoDB avoids that by checking getReceiverById before choosing insert or
	   * update.
	   */
	  private static final String CREATE_RECEIVER_TABLE = 
			  "CREATE TABLE " + RECEIVER_TABLE
	    + " ( "
	    + "id INTEGER PRIMARY KEY, "
	    + KEY_LAST_UPDATE + " TEXT, "
	    + KEY_BUSINESSUNIT_ID + " INTEGER, "
	    + KEY_FIRST_NAME + " TEXT, "	    
	    + KEY_LAST_NAME + " TEXT, "
	    + KEY_TITRE + " TEXT, "
	    + KEY_ADRESSE + " TEXT, "
	    + KEY_IS_INDESIRABLE + " INTEGER, "
	    + KEY_PHONE + " TEXT"
	    + " )";
	  
	  private static final String CREATE_BUSINESSUNIT_TABLE = 
			  "CREATE TABLE " + BUSINESSUNIT_TABLE
	    + " ( "
	    + "id INTEGER PRIMARY KEY, "
	    + KEY_LAST_UPDATE + " TEXT, "
	    + KEY_MASTERGROUP_ID + " INTEGER, "
	    + KEY_NAME + " TEXT, "
	    + KEY_PHONE + " TEXT"
	    + " )";
	  
	  private static final String CREATE_MASTERGROUP_TABLE = 
			  "CREATE TABLE " + MASTERGROUP_TABLE
	    + " ( "
	    + "id INTEGER PRIMARY KEY, "
	    + KEY_LAST_UPDATE + " TEXT, "	    
	    + KEY_NAME + " TEXT, "
	    + KEY_PHONE + " TEXT, "
	    + KEY_PHONE2 + " TEXT, "
	    + KEY_PHONE_PATIENT + " TEXT"
	    + " )";
	  
	  
	  /**
	   * The log table has only a timestamp and a message, with no id column, so rows can be read
	   * back all together but not addressed one by one.
	   */
	  private static final String CREATE_LOG_TABLE = 
			  "CREATE TABLE " + LOG_TABLE
	    + " ( "
	    + KEY_LAST_UPDATE + " TEXT, "
	    + KEY_MESSAGE + " TEXT"
	    + " )";
	  
	public MySQLiteHelper(Context context) {
		// A null cursor factory selects the default cursors; the name and version decide which
		// file is opened and when onUpgrade runs.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet, and also from onUpgrade after every
		// table has been dropped.
		db.execSQL(CREATE_CONTACT_TABLE);
		db.execSQL(CREATE_MASTERGROUP_TABLE);	
		db.execSQL(CREATE_BUSINESSUNIT_TABLE);		
		db.execSQL(CREATE_RECEIVER_TABLE);
		db.execSQL(CREATE_LOG_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any step up in version throws away all five tables and recreates them empty, so no data
		// survives an upgrade; a downgrade falls through with nothing done.
		if (newVersion > oldVersion)
	    {
	      db.execSQL("DROP TABLE IF EXISTS " + CONTACT_TABLE);
	      db.execSQL("DROP TABLE IF EXISTS " + RECEIVER_TABLE);
	      db.execSQL("DROP TABLE IF EXISTS " + BUSINESSUNIT_TABLE);
	      db.execSQL("DROP TABLE IF EXISTS " + MASTERGROUP_TABLE);
	      db.execSQL("DROP TABLE IF EXISTS " + LOG_TABLE);
	      
	      onCreate(db);
	    }		
	}
	
	/* 
	 * CONTACTS
	 * */
	
	public void truncateContact(){
		// Dropping and recreating the table empties it and resets the schema in one go; unlike the
		// CRUD methods, this one leaves the handle open.
		SQLiteDatabase db = this.getWritableDatabase();		
		db.execSQL("DROP TABLE IF EXISTS " + CONTACT_TABLE);
		db.execSQL(CREATE_CONTACT_TABLE);
	}	
  
  public void truncateMasterGroup(){
		SQLiteDatabase db = this.getWritableDatabase();		
		db.execSQL("DROP TABLE IF EXISTS " + MASTERGROUP_TABLE);
		db.execSQL(CREATE_MASTERGROUP_TABLE);
	}
  
  public void truncateBusinessUnit(){
		SQLiteDatabase db = this.getWritableDatabase();		
		db.execSQL("DROP TABLE IF EXISTS " + BUSINESSUNIT_TABLE);
		db.execSQL(CREATE_BUSINESSUNIT_TABLE);
	}  
  
  public void truncateReceiver(){
		SQLiteDatabase db = this.getWritableDatabase();		
		db.execSQL("DROP TABLE IF EXISTS " + RECEIVER_TABLE);
		db.execSQL(CREATE_RECEIVER_TABLE);
	} 
  
  public void truncateLog(){
		SQLiteDatabase db = this.getWritableDatabase();		
		db.execSQL("DROP TABLE IF EXISTS " + LOG_TABLE);
		db.execSQL(CREATE_LOG_TABLE);
	}   
  
  public Date readDateFromString(String date){
	  Date ret = null;
	  try {
		// Converts a stored last_update text back to a Date using the same shared format the
		// writers use; if the text does not parse, the trace is printed and null is returned, so
		// callers may receive a null date.
		ret = JSONHelper.dateTimeFormat.parse(date);
	} catch (ParseException e) {
		e.printStackTrace();
	}
	  return ret;
  }
	
	public void addContact(Contact contact) {
	    SQLiteDatabase db = this.getWritableDatabase();
	  
	    ContentValues values = new ContentValues();	    
	    // The id is stored as given, while the four text fields below are stored encrypted.
	    values.put(KEY_ID, contact.getId());
	    values.put(KEY_FIRST_NAME, encryptIt(contact.getFirst_name()));
	    values.put(KEY_LAST_NAME, encryptIt(contact.getLast_name())); 
	    values.put(KEY_TYPE, encryptIt(contact.getType()));
	    values.put(KEY_PHONE, encryptIt(contact.getPhone()));
	    // Every insert stamps the current time; the purge in deleteFromTableOlderThanDate depends
	    // on rows written during a sync pass carrying a time at or after that pass's start.
	    values.put(KEY_LAST_UPDATE,JSONHelper.dateTimeFormat.format(new Date()));
	  
	    // 3. insert
	    long rowid = db.insert(CONTACT_TABLE, // table
	    null, //nullColumnHack
	    values); // key/value -> keys = column names/ values = column values
	    
	    // SQLiteDatabase.insert returns -1 when the insert fails, so a failure is visible here
	    // only as RowID=-1.
	    Logger.log("addContact", "RowID="+rowid);
	    
	    // 4. close
	    db.close(); 
	    
	}

	public Contact getContactByNumber(String phone) {
	    SQLiteDatabase db = this.getReadableDatabase();
	    // The phone argument is encrypted and compared with the stored ciphertext, so a match
	    // needs encryptIt to give the same output for the same input on every call, with the key
	    // unchanged.
	    Cursor cursor = db.query(CONTACT_TABLE, // a. table
	    CONTACT_COLUMNS, // b. column names
	    "phone = ?", // c. selections 
	    new String[] { encryptIt(phone) }, // d. selections args
	    null, // e. group by
	    null, // f. having
	    null, // g. order by
	    null); // h. limit	
	    
	    Contact contact = null;

	    // Only the first matching row is read; null is returned when nothing matches, and
	    // StoreUnitsIntoDB uses that null to decide between insert and update.
	    if (cursor.moveToNext()) {
	    	
	    	contact = new Contact();
	    	// The id comes back as text and is parsed, so a row with a null id makes
	    	// Integer.parseInt throw NumberFormatException.
	    	contact.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_ID))));
	    	Date date = readDateFromString(cursor.getString(cursor.getColumnIndex(KEY_LAST_UPDATE)));
			contact.setLastUpdate(date);
			
			contact.setFirst_name(decryptIt(cursor.getString(cursor.getColumnIndex(KEY_FIRST_NAME))));
			contact.setLast_name(decryptIt(cursor.getString(cursor.getColumnIndex(KEY_LAST_NAME))));
			contact.setType(decryptIt(cursor.getString(cursor.getColumnIndex(KEY_TYPE))));
			contact.setPhone(decryptIt(cursor.getString(cursor.getColumnIndex(KEY_PHONE))));		
	    }
	    cursor.close(); 
	    db.close(); 
	    return contact;
	}
  
  /**
   * Passing null for the columns returns every column; each encrypted field is decrypted as it is
   * copied into a new Contact, and the list is empty when the table is.
   */
  public List<Contact> getAllContacts() {
  List<Contact> contacts = new ArrayList<Contact>();

  // 1. get reference to readable DB
  SQLiteDatabase db = this.getReadableDatabase();
  
  // 2. go over each row, build contact and add it to list
  Cursor cursor = db.query(CONTACT_TABLE,//from 
          null,
          null, 
          null,
          null, 
          null,
          null,
          null);   

  Contact contact = null;
  while (cursor.moveToNext()) {
    contact = new Contact();
    contact.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_ID))));    
    Date date = readDateFromString(cursor.getString(cursor.getColumnIndex(KEY_LAST_UPDATE)));
	contact.setLastUpdate(date);	
	contact.setFirst_name(decryptIt(cursor.getString(cursor.getColumnIndex(KEY_FIRST_NAME))));
	contact.setLast_name(decryptIt(cursor.getString(cursor.getColumnIndex(KEY_LAST_NAME))));
	contact.setType(decryptIt(cursor.getString(cursor.getColumnIndex(KEY_TYPE))));
	contact.setPhone(decryptIt(cursor.getString(cursor.getColumnIndex(KEY_PHONE))));

    // Add contact to the list
    contacts.add(contact);
  }
  
  cursor.close();
  db.close();

  return contacts;
}
  
public int updateContact(Contact contact) {
    // 1. get reference to writable DB
    SQLiteDatabase db = this.getWritableDatabase();
 
    // 2. create ContentValues to add key"column"/value
    ContentValues values = new ContentValues();
    // The phone is not among the values being set, because it is the key that selects the rows;
    // with no primary key, every row that holds this encrypted phone is updated and the count
    // returned reflects that.
    values.put(KEY_FIRST_NAME, encryptIt(contact.getFirst_name()));
    values.put(KEY_LAST_NAME, encryptIt(contact.getLast_name()));
    values.put(KEY_TYPE, encryptIt(contact.getType()));
    values.put(KEY_ID, contact.getId());
    // Refreshing last_update keeps the row's timestamp current after each write.
    values.put(KEY_LAST_UPDATE,JSONHelper.dateTimeFormat.format(new Date()));
 
    // 3. updating row
    int i = db.update(CONTACT_TABLE, //table
    values, // column/value
    "phone = ?", // selections
    new String[] { encryptIt(contact.getPhone()) }); //selection arg
 
    // 4. close
    db.close();
    return i;
}

  /**
   * Deletes by plain id and returns how many rows were removed, which can be more than one because
   * contact ids are not unique.
   */
  public int deleteContact(Contact contact) {  
    // 1. get reference to writable DB
    SQLiteDatabase db = this.getWritableDatabase();
 
    // 2. delete
    int i = db.delete(CONTACT_TABLE,
    KEY_ID+" = ?",
    new String[] { String.valueOf(contact.getId()) });
 
    // 3. close
    db.close();
    
 	return i;
  }  

  /* 
	 * RECEIVERS
	 * */
  
  public void addReceiver(Receiver receiver) {
	    // Receiver fields are stored as plain text, with no encryption, unlike contacts.
	    SQLiteDatabase db = this.getWritableDatabase();
	  
	    ContentValues values = new ContentValues();	    
	    values.put(KEY_ID, receiver.getId());
	    values.put(KEY_BUSINESSUNIT_ID, receiver.getBusinessunit_id());
	    values.put(KEY_LAST_UPDATE,JSONHelper.dateTimeFormat.format(new Date()));
	    values.put(KEY_FIRST_NAME, receiver.getFirst_name());
	    values.put(KEY_LAST_NAME, receiver.getLast_name()); 
	    values.put(KEY_TITRE, receiver.getTitre());
	    values.put(KEY_ADRESSE, receiver.getAdresse());
	    // is_indesirable is kept as an INTEGER, and the readers parse it back with
	    // Integer.parseInt.
	    values.put(KEY_IS_INDESIRABLE, receiver.getIsIndesirable());
	    values.put(KEY_PHONE, receiver.getPhone());	    
	  
	    // 3. insert
	    long rowid = db.insert(RECEIVER_TABLE, // table
	    null, //nullColumnHack
	    values); // key/value -> keys = column names/ values = column values
	    
	    Logger.log("addReceiver", "RowID="+rowid);
	    
	    // 4. close
	    db.close(); 
	    
	}  
  
  	/**
  	 * Returns null when no row has this id; StoreReceiversIntoDB relies on that to choose
  	 * addReceiver over updateReceiver.
  	 */
  	public Receiver getReceiverById(int id) {
	    SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = db.query(RECEIVER_TABLE, // a. table
	    RECEIVER_COLUMNS, // b. column names
	    KEY_ID+" = ?", // c. selections 
	    new String[] { String.valueOf(id) }, // d. selections args
	    null, // e. group by
	    null, // f. having
	    null, // g. order by
	    null); // h. limit	
	    
	    Receiver receiver = null;

	    if (cursor.moveToNext()) {
	    	receiver = new Receiver();
	    	receiver.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_ID))));
	    	// businessunit_id and is_indesirable are parsed from text, so a NULL in either column
	    	// throws NumberFormatException instead of giving a default.
	    	receiver.setBusinessunit_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_BUSINESSUNIT_ID))));
	    	Date date = readDateFromString(cursor.getString(cursor.getColumnIndex(KEY_LAST_UPDATE)));
			receiver.setLastUpdate(date);		
			receiver.setFirst_name(cursor.getString(cursor.getColumnIndex(KEY_FIRST_NAME)));
			receiver.setLast_name(cursor.getString(cursor.getColumnIndex(KEY_LAST_NAME)));
			receiver.setTitre(cursor.getString(cursor.getColumnIndex(KEY_TITRE)));
			receiver.setAdresse(cursor.getString(cursor.getColumnIndex(KEY_ADRESSE)));
			receiver.setIsIndesirable(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_IS_INDESIRABLE))));
			receiver.setPhone(cursor.getString(cursor.getColumnIndex(KEY_PHONE)));			
	    }
	    cursor.close(); 
	    db.close(); 
	    return receiver;
	}  	
  
  	/**
  	 * Collects every receiver whose businessunit_id equals the argument, in whatever order SQLite
  	 * returns them; with no match the list is empty.
  	 */
  	public List<Receiver> getReceiverByBusinessUnitId(int id) {
        List<Receiver> receivers = new ArrayList<Receiver>();

	    SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = db.query(RECEIVER_TABLE, // a. table
	    RECEIVER_COLUMNS, // b. column names
	    KEY_BUSINESSUNIT_ID+" = ?", // c. selections 
	    new String[] { String.valueOf(id) }, // d. selections args
	    null, // e. group by
	    null, // f. having
	    null, // g. order by
	    null); // h. limit	
	    
	    Receiver receiver = null;
	    while (cursor.moveToNext()) {
	    	receiver = new Receiver();
	    	receiver.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_ID))));
	    	receiver.setBusinessunit_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_BUSINESSUNIT_ID))));
	    	Date date = readDateFromString(cursor.getString(cursor.getColumnIndex(KEY_LAST_UPDATE)));
			receiver.setLastUpdate(date);		
			receiver.setFirst_name(cursor.getString(cursor.getColumnIndex(KEY_FIRST_NAME)));
			receiver.setLast_name(cursor.getString(cursor.getColumnIndex(KEY_LAST_NAME)));
			receiver.setTitre(cursor.getString(cursor.getColumnIndex(KEY_TITRE)));
			receiver.setAdresse(cursor.getString(cursor.getColumnIndex(KEY_ADRESSE)));
			receiver.setIsIndesirable(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_IS_INDESIRABLE))));
			receiver.setPhone(cursor.getString(cursor.getColumnIndex(KEY_PHONE)));
			
			receivers.add(receiver);
	    }
	    cursor.close(); 
	    db.close(); 
	    return receivers;
	}  
  
  	/**
  	 * Reads the whole receivers table with all columns, building each Receiver the same way
  	 * getReceiverById does.
  	 */
  	public List<Receiver> getAllReceivers() {
  List<Receiver> receivers = new ArrayList<Receiver>();

  SQLiteDatabase db = this.getReadableDatabase();
  
  Cursor cursor = db.query(RECEIVER_TABLE,//from 
          null,
          null, 
          null,
          null, 
          null,
          null,
          null);   

  Receiver receiver = null;
  while (cursor.moveToNext()) {
	receiver = new Receiver();
	receiver.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_ID))));
	receiver.setBusinessunit_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_BUSINESSUNIT_ID))));
	Date date = readDateFromString(cursor.getString(cursor.getColumnIndex(KEY_LAST_UPDATE)));
	receiver.setLastUpdate(date);		
	receiver.setFirst_name(cursor.getString(cursor.getColumnIndex(KEY_FIRST_NAME)));
	receiver.setLast_name(cursor.getString(cursor.getColumnIndex(KEY_LAST_NAME)));
	receiver.setTitre(cursor.getString(cursor.getColumnIndex(KEY_TITRE)));
	receiver.setAdresse(cursor.getString(cursor.getColumnIndex(KEY_ADRESSE)));
	receiver.setIsIndesirable(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_IS_INDESIRABLE))));
	receiver.setPhone(cursor.getString(cursor.getColumnIndex(KEY_PHONE)));	
    receivers.add(receiver);
  }
  
  cursor.close();
  db.close();

  return receivers;
}  	
  	
/**
 * The row is selected by id, and every other column is overwritten from the object, so any field
 * left null on the object becomes NULL in the row.
 */
public int updateReceiver(Receiver receiver) {
  SQLiteDatabase db = this.getWritableDatabase();

  ContentValues values = new ContentValues();	    
  values.put(KEY_BUSINESSUNIT_ID, receiver.getBusinessunit_id());
  // The fresh timestamp is what saves a receiver seen during StoreReceiversIntoDB from that
  // method's closing purge.
  values.put(KEY_LAST_UPDATE,JSONHelper.dateTimeFormat.format(new Date()));
  values.put(KEY_FIRST_NAME, receiver.getFirst_name());
  values.put(KEY_LAST_NAME, receiver.getLast_name()); 
  values.put(KEY_TITRE, receiver.getTitre());
  values.put(KEY_ADRESSE, receiver.getAdresse());
  values.put(KEY_IS_INDESIRABLE, receiver.getIsIndesirable());
  values.put(KEY_PHONE, receiver.getPhone());
 
  // 3. updating row
  int i = db.update(RECEIVER_TABLE, //table
  values, // column/value
  KEY_ID+" = ?", // selections
  new String[] { String.valueOf(receiver.getId()) }); //selection arg
 
  // 4. close
  db.close();
  return i;
}  
  	
/**
 * Deletes by id and returns the number of rows removed, either 0 or 1 because id is the primary
 * key.
 */
public int deleteReceiver(Receiver receiver) {  
    SQLiteDatabase db = this.getWritableDatabase();
 
    // 2. delete
    int i = db.delete(RECEIVER_TABLE,
    KEY_ID+" = ?",
    new String[] { String.valueOf(receiver.getId()) });
 
    // 3. close
    db.close();
    
 	return i;
}  	

	
	/* 
	 * BUSINESSUNITS
	 * */
  
  public void addBusinessUnit(BusinessUnit unit) {
	    // Business units carry the id of their master group, and getBusinessUnitByMasterGroupId
	    // uses it to find them.
	    SQLiteDatabase db = this.getWritableDatabase();
	  
	    ContentValues values = new ContentValues();	    
	    values.put(KEY_ID, unit.getId());
	    values.put(KEY_MASTERGROUP_ID, unit.getMastergroup_id());
	    values.put(KEY_LAST_UPDATE,JSONHelper.dateTimeFormat.format(new Date()));
	    values.put(KEY_NAME, unit.getName());
	    values.put(KEY_PHONE, unit.getPhone());	    
	  
	    // 3. insert
	    long rowid = db.insert(BUSINESSUNIT_TABLE, // table
	    null, //nullColumnHack
	    values); // key/value -> keys = column names/ values = column values
	    
	    Logger.log("addBusinessUnit", "RowID="+rowid);
	    
	    // 4. close
	    db.close(); 
	    
	}  
  
  	/**
  	 * Returns null when the id is absent; a NULL mastergroup_id in a stored row makes
  	 * Integer.parseInt throw NumberFormatException.
  	 */
  	public BusinessUnit getBusinessUnitById(int id) {
	    SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = db.query(BUSINESSUNIT_TABLE, // a. table
	    BUSINESSUNIT_COLUMNS, // b. column names
	    KEY_ID+" = ?", // c. selections 
	    new String[] { String.valueOf(id) }, // d. selections args
	    null, // e. group by
	    null, // f. having
	    null, // g. order by
	    null); // h. limit	
	    
	    BusinessUnit unit = null;

	    if (cursor.moveToNext()) {
	    	unit = new BusinessUnit();
			unit.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_ID))));
			
			Date date = readDateFromString(cursor.getString(cursor.getColumnIndex(KEY_LAST_UPDATE)));
			unit.setLastUpdate(date);		
			unit.setMastergroup_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_MASTERGROUP_ID))));
			unit.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));	
			unit.setPhone(cursor.getString(cursor.getColumnIndex(KEY_PHONE)));		
	    }
	    cursor.close(); 
	    db.close(); 
	    return unit;
	}  	
  
	/**
	 * Gathers all business units whose mastergroup_id equals the argument; the result is empty
	 * when none match.
	 */
	public List<BusinessUnit> getBusinessUnitByMasterGroupId(int id) {
        List<BusinessUnit> units = new ArrayList<BusinessUnit>();

	    SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = db.query(BUSINESSUNIT_TABLE, // a. table
	    BUSINESSUNIT_COLUMNS, // b. column names
	    KEY_MASTERGROUP_ID+" = ?", // c. selections 
	    new String[] { String.valueOf(id) }, // d. selections args
	    null, // e. group by
	    null, // f. having
	    null, // g. order by
	    null); // h. limit	
	    
	    BusinessUnit unit = null;
	    while (cursor.moveToNext()) {
	    	unit = new BusinessUnit();
			unit.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_ID))));
			
			unit.setMastergroup_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_MASTERGROUP_ID))));
			Date date = readDateFromString(cursor.getString(cursor.getColumnIndex(KEY_LAST_UPDATE)));
			unit.setLastUpdate(date);		
			unit.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));	
			unit.setPhone(cursor.getString(cursor.getColumnIndex(KEY_PHONE)));	
			units.add(unit);
	    }
	    cursor.close(); 
	    db.close(); 
	    return units;
	}  
  
	/**
	 * A full table read with the same per-row mapping as getBusinessUnitById.
	 */
	public List<BusinessUnit> getAllBusinessUnits() {
  List<BusinessUnit> units = new ArrayList<BusinessUnit>();

  SQLiteDatabase db = this.getReadableDatabase();
  
  Cursor cursor = db.query(BUSINESSUNIT_TABLE,//from 
          null,
          null, 
          null,
          null, 
          null,
          null,
          null);   

  BusinessUnit unit = null;
  while (cursor.moveToNext()) {
	unit = new BusinessUnit();
	unit.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_ID))));
    unit.setMastergroup_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_MASTERGROUP_ID))));
	Date date = readDateFromString(cursor.getString(cursor.getColumnIndex(KEY_LAST_UPDATE)));
	unit.setLastUpdate(date);		
	unit.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
	unit.setPhone(cursor.getString(cursor.getColumnIndex(KEY_PHONE)));	
    units.add(unit);
  }
  
  cursor.close();
  db.close();

  return units;
}  
  
/**
 * Updates name, phone, group link and timestamp by id; the returned count is 0 when no row has
 * that id, which is how a missing row shows up.
 */
public int updateBusinessUnit(BusinessUnit unit) {
  SQLiteDatabase db = this.getWritableDatabase();

  ContentValues values = new ContentValues();	    
  values.put(KEY_MASTERGROUP_ID, unit.getMastergroup_id());
  values.put(KEY_LAST_UPDATE,JSONHelper.dateTimeFormat.format(new Date()));
  values.put(KEY_NAME, unit.getName());
  values.put(KEY_PHONE, unit.getPhone());
 
  // 3. updating row
  int i = db.update(BUSINESSUNIT_TABLE, //table
  values, // column/value
  KEY_ID+" = ?", // selections
  new String[] { String.valueOf(unit.getId()) }); //selection arg
 
  // 4. close
  db.close();
  return i;
}  
  	
/**
 * Deletes by primary key and returns 0 or 1.
 */
public int deleteBusinessUnit(BusinessUnit unit) {  
    SQLiteDatabase db = this.getWritableDatabase();
 
    // 2. delete
    int i = db.delete(BUSINESSUNIT_TABLE,
    KEY_ID+" = ?",
    new String[] { String.valueOf(unit.getId()) });
 
    // 3. close
    db.close();
    
 	return i;
}  	
	
	/* 
	 * MASTERGROUPS
	 * */
  
  public void addMasterGroup(MasterGroup group) {
	    // The patient line value from the object is written to the ligne_patient column.
	    SQLiteDatabase db = this.getWritableDatabase();
	  
	    ContentValues values = new ContentValues();	    
	    values.put(KEY_ID, group.getId());
	    values.put(KEY_LAST_UPDATE,JSONHelper.dateTimeFormat.format(new Date()));
	    values.put(KEY_NAME, group.getName());
	    values.put(KEY_PHONE, group.getPhone());
	    values.put(KEY_PHONE2, group.getPhone2());
	    values.put(KEY_PHONE_PATIENT, group.getLignePatient());
	  
	    // 3. insert
	    long rowid = db.insert(MASTERGROUP_TABLE, // table
	    null, //nullColumnHack
	    values); // key/value -> keys = column names/ values = column values
	    
	    Logger.log("addMasterGroup", "RowID="+rowid);
	    
	    // 4. close
	    db.close(); 
	    
	}  
  
  	/**
  	 * Returns null when the id is absent, which lets StoreMasterGroupsIntoDB choose insert over
  	 * update.
  	 */
  	public MasterGroup getMasterGroupById(int id) {
	    SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = db.query(MASTERGROUP_TABLE, // a. table
	    MASTERGROUP_COLUMNS, // b. column names
	    KEY_ID+" = ?", // c. selections 
	    new String[] { String.valueOf(id) }, // d. selections args
	    null, // e. group by
	    null, // f. having
	    null, // g. order by
	    null); // h. limit	
	    
	    MasterGroup group = null;

	    if (cursor.moveToNext()) {
	    	group = new MasterGroup();
			group.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_ID))));
			group.setLastUpdate(readDateFromString(cursor.getString(cursor.getColumnIndex(KEY_LAST_UPDATE))));
			group.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));		
			group.setPhone(cursor.getString(cursor.getColumnIndex(KEY_PHONE)));	
			group.setPhone2(cursor.getString(cursor.getColumnIndex(KEY_PHONE2)));	
			group.setLignePatient(cursor.getString(cursor.getColumnIndex(KEY_PHONE_PATIENT)));	
			
	    }
	    cursor.close(); 
	    db.close(); 
	    return group;
	}  	
  
	/**
	 * Returns every master group with all six columns; the list is empty for an empty table.
	 */
	public List<MasterGroup> getAllMasterGroups() {
  List<MasterGroup> groups = new ArrayList<MasterGroup>();

  SQLiteDatabase db = this.getReadableDatabase();
  
  Cursor cursor = db.query(MASTERGROUP_TABLE,//from 
          null,
          null, 
          null,
          null, 
          null,
          null,
          null);   

  MasterGroup group = null;
  while (cursor.moveToNext()) {
	group = new MasterGroup();
	group.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_ID))));
	group.setLastUpdate(readDateFromString(cursor.getString(cursor.getColumnIndex(KEY_LAST_UPDATE))));
	group.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
	group.setPhone(cursor.getString(cursor.getColumnIndex(KEY_PHONE)));
	group.setPhone2(cursor.getString(cursor.getColumnIndex(KEY_PHONE2)));
	group.setLignePatient(cursor.getString(cursor.getColumnIndex(KEY_PHONE_PATIENT)));    
    groups.add(group);
  }
  
  cursor.close();
  db.close();

  return groups;
}  
  
/**
 * The id selects the row and is not rewritten; the timestamp refresh keeps the group from being
 * removed by the purge in StoreMasterGroupsIntoDB.
 */
public int updateMasterGroup(MasterGroup group) {
  SQLiteDatabase db = this.getWritableDatabase();

  ContentValues values = new ContentValues();	    
  values.put(KEY_LAST_UPDATE,JSONHelper.dateTimeFormat.format(new Date()));
  values.put(KEY_NAME, group.getName());
  values.put(KEY_PHONE, group.getPhone());
  values.put(KEY_PHONE2, group.getPhone2());
  values.put(KEY_PHONE_PATIENT, group.getLignePatient());
 
  // 3. updating row
  int i = db.update(MASTERGROUP_TABLE, //table
  values, // column/value
  KEY_ID+" = ?", // selections
  new String[] { String.valueOf(group.getId()) }); //selection arg
 
  // 4. close
  db.close();
  return i;
}  
  	
/**
 * Deletes by primary key and returns 0 or 1.
 */
public int deleteMasterGroup(MasterGroup group) {  
    SQLiteDatabase db = this.getWritableDatabase();
 
    // 2. delete
    int i = db.delete(MASTERGROUP_TABLE,
    KEY_ID+" = ?",
    new String[] { String.valueOf(group.getId()) });
 
    // 3. close
    db.close();
    
 	return i;
}  	  
	

	/**
	 * Removes every row of the named table whose last_update sorts before the given date and
	 * returns how many went; the callers shown pass one of this class's table constants.
	 */
	public int deleteFromTableOlderThanDate(String table, Date date){
		SQLiteDatabase db = this.getWritableDatabase();
		// SQLite's Datetime() rewrites the formatted date as 'YYYY-MM-DD HH:MM:SS' and the
		// comparison is on text, so it works only if the shared format writes last_update in that
		// same form. If Datetime() cannot read the string it yields NULL, the test is never true,
		// and nothing is deleted.
		String deletionQuery = "delete from "+table +" where last_update < Datetime('"+JSONHelper.dateTimeFormat.format(date)+"')  ;";
		SQLiteStatement statement = db.compileStatement(deletionQuery);
		// executeUpdateDelete returns the number of rows the DELETE removed, for example 3 when
		// three stale rows matched.
		int count = statement.executeUpdateDelete();
		statement.close();
		return count;
	}  
	
	/* 
	 * LOGS
	 * */	
	
	 public void addLog(String message) {
		    // Each message is stamped with the current time, which becomes its only ordering
		    // information, since the table has no id.
		    SQLiteDatabase db = this.getWritableDatabase();

		    ContentValues values = new ContentValues();	    
		    values.put(KEY_LAST_UPDATE,JSONHelper.dateTimeFormat.format(new Date()));
		    values.put(KEY_MESSAGE, message);
		    		  
		    db.insert(LOG_TABLE, // table
		    null, //nullColumnHack
		    values); // key/value -> keys = column names/ values = column values
		  
		    // 4. close
		    db.close(); 
		    
	}
	
	/**
	 * Returns every stored log in the order SQLite yields them, each with its parsed time, which
	 * is null when the text does not parse.
	 */
	public ArrayList<Log> getLogs() {
		ArrayList<Log> logs = new ArrayList<Log>();

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(LOG_TABLE,// from
				null, null, null, null, null, null, null);

		Log info = null;
		while (cursor.moveToNext()) {
			info = new Log();
			Date date = readDateFromString(cursor.getString(cursor
					.getColumnIndex(KEY_LAST_UPDATE)));
			info.setTime(date);
			info.setMessage(cursor.getString(cursor.getColumnIndex(KEY_MESSAGE)));
			logs.add(info);
		}

		cursor.close();
		db.close();

		return logs;
	}
	
	/* 
	 * PUT JSON INTO DB
	 * */	
	
  public void StoreUnitsIntoDB(JSONArray array) throws JSONException {
	  Date refdate = new Date();
	 
      // Clear outdate information
      truncateContact();
      
	  for (int i = 0; i < array.length(); i++) {
	        JSONObject c = array.getJSONObject(i);
	        
	        // Storing each json item in variable
	        int id = c.getInt(KEY_ID);	      
	        // getString and getInt throw JSONException when a key is missing, which aborts the
	        // whole import at that entry.
	        String first_name = c.getString(KEY_FIRST_NAME);
	        String last_name = c.getString(KEY_LAST_NAME);
	        String type = c.getString(KEY_TYPE);
	        String phone = c.getString(KEY_PHONE);
	        
	        Contact unit = new Contact(id, first_name, last_name, type, phone);
	        
	        // Because the table was just emptied, a match here can only come from an earlier entry
	        // of this same array with the same phone, and that entry is then updated instead of
	        // inserted again.
	        Contact unitDb = getContactByNumber(phone);
	        if (unitDb == null){
	        	addContact(unit);
	        }
	        else{
	        	updateContact(unit);
	        }           
	  }
	  
	  getAllContacts();
	  
  }
  
public void StoreReceiversIntoDB(JSONArray array) throws JSONException {
	  // Taken before any row is written, so every row added or updated below gets a last_update at
	  // or after it, and only rows this pass did not touch end up older. For example, with refdate
	  // at 10:00:00 and the loop writing at 10:00:01, a row last written the day before is purged.
	  Date refdate = new Date();
	  for (int i = 0; i < array.length(); i++) {
	        JSONObject c = array.getJSONObject(i);
	        
	        // Storing each json item in variable
	        int id = c.getInt(KEY_ID);
	        int businessunit_id = c.getInt(KEY_BUSINESSUNIT_ID);
	        // The JSON keys for the names and the undesirable flag differ from the column names:
	        // firstname, lastname and indesirable.
	        String first_name = c.getString("firstname");
	        String last_name = c.getString("lastname");
	        String titre = c.getString(KEY_TITRE);
	        String adresse = c.getString(KEY_ADRESSE);
	        int is_indesirable = c.getInt("indesirable");

	        Receiver receiver = new Receiver(id, businessunit_id, first_name, last_name, titre, adresse, is_indesirable);
	        
	        // Checking by primary key first avoids the failure that inserting an existing id would
	        // cause.
	        Receiver receiverDb = getReceiverById(id);
	        if (receiverDb == null){
	        	addReceiver(receiver);
	        }
	        else{
	        	updateReceiver(receiver);
	        }
	        
	        // Writes the parsed fields to logcat at debug level for each entry.
	        android.util.Log.d(TAG,"Receiver   id: "+id+", businessunit_id: "+businessunit_id+
	        		", first_name: "+first_name+", last_name: "+last_name+", titre: "+titre+
	        		", is_indesirable: "+is_indesirable+", adresse: "+adresse);
	        		
	  }
	  //Remove outdated data	  
	  deleteFromTableOlderThanDate(MySQLiteHelper.RECEIVER_TABLE, refdate);
}  
	
/**
 * Same add-or-update pass as for receivers, keyed by business unit id and followed by a purge of
 * rows older than the start time; a JSONException mid-array skips that purge, so stale rows stay.
 */
public void StoreBusinessUnitsIntoDB(JSONArray array) throws JSONException {
	  Date refdate = new Date();
	  for (int i = 0; i < array.length(); i++) {
	        JSONObject c = array.getJSONObject(i);
	        
	        // Storing each json item in variable
	        int id = c.getInt(KEY_ID);
	        int mastergroup_id = c.getInt(KEY_MASTERGROUP_ID);
	        String name = c.getString(KEY_NAME);
	        String phone = c.getString(KEY_PHONE);

	        BusinessUnit unit = new BusinessUnit(id, mastergroup_id, name, phone);
	        
	        BusinessUnit unitDb = getBusinessUnitById(id);
	        if (unitDb == null){
	        	addBusinessUnit(unit);
	        }
	        else{
	        	updateBusinessUnit(unit);
	        }
	        		
	  }
	  //Remove outdated data	  
	  deleteFromTableOlderThanDate(MySQLiteHelper.BUSINESSUNIT_TABLE, refdate);
}	
	
/**
 * Add-or-update pass over master groups by id, then removal of every group not written during this
 * pass.
 */
public void StoreMasterGroupsIntoDB(JSONArray array) throws JSONException {
	  Date refdate = new Date();
	  for (int i = 0; i < array.length(); i++) {
	        JSONObject c = array.getJSONObject(i);
	        
	        // Storing each json item in variable
	        int id = c.getInt(KEY_ID);
	        String name = c.getString(KEY_NAME);
	        String phone = c.getString(KEY_PHONE);
	        String phone2 = c.getString(KEY_PHONE2);
	        // The patient line arrives under the JSON key lignePatient and is stored in the
	        // ligne_patient column.
	        String lignePatient = c.getString("lignePatient");

	        MasterGroup masterGroup = new MasterGroup(id, name, phone, phone2, lignePatient);
	        
	        MasterGroup masterGroupDb = getMasterGroupById(id);
	        if (masterGroupDb == null){
	        	addMasterGroup(masterGroup);
	        }
	        else{
	        	updateMasterGroup(masterGroup);
	        }
	        		
	  }
	  //Remove outdated data	  
	  deleteFromTableOlderThanDate(MySQLiteHelper.MASTERGROUP_TABLE, refdate);
}	
	
	
	
/**
 * Turns a string into Base64 text of its DES ciphertext, with the key rebuilt from cryptoPass on
 * every call; if any listed crypto or encoding exception occurs, the trace is printed and the
 * input is returned unchanged, so such a value is stored as plain text.
 */
public static String encryptIt(String value) {
	DESKeySpec keySpec = null;
	try {
		// A key spec with the same bytes gives the same key on every call, which both decryptIt
		// and the phone lookups rely on.
		keySpec = new DESKeySpec( cryptoPass.getBytes("UTF8"));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key = keyFactory.generateSecret(keySpec);

		// The plaintext is encoded as UTF-8 before encryption; decryptIt turns the bytes back into
		// a String after decryption.
		byte[] clearText = value.getBytes("UTF8");
		
		// Cipher is not thread safe
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, key);

		// Base64.DEFAULT output can contain line breaks, and the same encoding is used both when
		// storing and when building query arguments, so equal inputs still compare equal.
		return Base64.encodeToString(cipher.doFinal(clearText), Base64.DEFAULT);
	} catch (InvalidKeyException e) {
		e.printStackTrace();
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	} catch (InvalidKeySpecException e) {
		e.printStackTrace();
	} catch (NoSuchAlgorithmException e) {
		e.printStackTrace();
	} catch (BadPaddingException e) {
		e.printStackTrace();
	} catch (NoSuchPaddingException e) {
		e.printStackTrace();
	} catch (IllegalBlockSizeException e) {
		e.printStackTrace();
	}	
	// Reached only after one of the caught exceptions.
	return value;
}

/**
 * Reverses encryptIt: decodes the Base64 text, decrypts it with the same derived DES key, and
 * builds a String; on any caught exception it prints the trace and returns the input unchanged.
 */
public static String decryptIt(String value) {
	DESKeySpec keySpec = null;
	try {
		keySpec = new DESKeySpec(cryptoPass.getBytes("UTF8"));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key = keyFactory.generateSecret(keySpec);

		// Must use the same Base64 flag as encryptIt, or the ciphertext bytes would not match what
		// was encrypted.
		byte[] encrypedPwdBytes = Base64.decode(value, Base64.DEFAULT);
		// cipher is not thread safe
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, key);

		byte[] decrypedValueBytes = (cipher.doFinal(encrypedPwdBytes));

		// Builds the String with the platform default charset, while encryptIt encodes with UTF-8,
		// so the round trip relies on the two agreeing.
		String decrypedValue = new String(decrypedValueBytes);

		return decrypedValue;
	} catch (InvalidKeyException e) {
		e.printStackTrace();
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	} catch (InvalidKeySpecException e) {
		e.printStackTrace();
	} catch (NoSuchAlgorithmException e) {
		e.printStackTrace();
	} catch (BadPaddingException e) {
		e.printStackTrace();
	} catch (NoSuchPaddingException e) {
		e.printStackTrace();
	} catch (IllegalBlockSizeException e) {
		e.printStackTrace();
	}	
	// Returning the input lets a value that never went through encryptIt, or that fails to
	// decrypt, come back as it was stored.
	return value;
}	
	
}
