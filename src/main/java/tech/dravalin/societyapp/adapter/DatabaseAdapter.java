/*
 * Keeps the society app's local data in one SQLite database. It stores lists of buildings, flats,
 * society staff, maids and service providers, plus two tables of single string records keyed by
 * ids the caller supplies. Each adapter method opens the database through the nested helper. Bulk
 * inserts run inside a transaction, and reads walk a cursor into model objects. The helper owns
 * the schema and creates seven tables. A reset or a version upgrade drops and rebuilds the five
 * list tables but leaves the two record tables. String records are stored wrapped in single
 * quotes, and only the visitor reader strips them again.
 */
package tech.dravalin.societyapp.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import tech.dravalin.societyapp.helper.SharedPref;
import tech.dravalin.societyapp.helper.SocietyStaff;
import tech.dravalin.societyapp.model.Building;
import tech.dravalin.societyapp.model.Flat;
import tech.dravalin.societyapp.model.Maid;
import tech.dravalin.societyapp.model.Person;
import tech.dravalin.societyapp.model.Visitor;

/**
 * Every public method gets a database from the shared helper on each call and does not keep a
 * reference to it. Callers therefore need no open or close step around these methods.
 */
public class DatabaseAdapter {
	Context 			context				;
	/**
	 * SQLiteOpenHelper opens the database file lazily, so building the helper here does not touch
	 * storage. The file is opened, and created or upgraded if needed, on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	DatabaseHelper      helper              ;

	public DatabaseAdapter( Context ctx ) {
		this.context = ctx;
		helper = new DatabaseHelper( context );
		Log.e("helper",String.valueOf(helper));
	}
 
	/**
	 * Inserts one building row per name. The id column autoincrements, so calling this twice with
	 * the same names stores duplicates rather than replacing them.
	 */
	public void insertBuildingData( ArrayList<String> buildingList ) {
		SQLiteDatabase db 	= this.helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// One ContentValues is reused for every row. This is sound only because each pass
			// overwrites the same single key before inserting.
			ContentValues 	contentValues = new ContentValues();
			Iterator<String> eachValue 		= buildingList.iterator();
			while ( eachValue.hasNext() ) {
				String buildingName = eachValue.next();
				contentValues.put( DatabaseHelper.BUILDING_NAME, buildingName );
				// insert reports a rejected row by returning -1 rather than throwing. The loop
				// carries on, and the rows that did insert still commit.
				db.insert( DatabaseHelper.TABLE_NAME_BUILDING_LIST, null, contentValues );
			}
			// Marking success before endTransaction is what commits the batch. If an exception
			// skips this line, the finally block rolls back every row inserted so far.
			db.setTransactionSuccessful();
			Log.e("Data","###########################################################################################");
		} finally {
			db.endTransaction();
		}
	}
	/**
	 * Removes the single log record whose id matches exactly. Together with getStringData, a
	 * caller can read the oldest record and then delete it by its id. Errors are logged and
	 * swallowed, so a failed delete looks the same as a successful one to the caller.
	 */
	public void deleteData(String id) {
		SQLiteDatabase db 	= this.helper.getWritableDatabase();

		try {
			db.delete(DatabaseHelper.TABLE_NAME_LOG_DATA, DatabaseHelper.LOG_DATA_ID + " = ?",
					new String[] { id });
			Log.e("Testing","deleteData success "+id);
		} catch(Exception e) {
			e.printStackTrace();
			Log.e("Testing","deleteData fail "+id+" "+e.toString());
		}
	}
	/**
	 * Returns the text of the log record with the lowest id, still wrapped in the single quotes
	 * added on insert. It returns null when the table is empty or a read fails.
	 */
	public String getStringData(){
		SQLiteDatabase db = helper.getReadableDatabase();
		// With ASC LIMIT 1 the cursor holds at most one row, so the loop below runs at most once.
		// dataString ends as that row's text.
		String query = "SELECT * FROM "+helper.TABLE_NAME_LOG_DATA+" ORDER BY "+helper.LOG_DATA_ID+" ASC LIMIT 1";
		Cursor cursor = db.rawQuery(query,null);
		String dataString = null;
		try {
			cursor.moveToFirst();

			if (cursor.getCount() > 0) {
				while (cursor.isAfterLast() == false) {
					dataString = (cursor.getString(cursor.getColumnIndex(helper.LOG_DATA_STRING)));
					cursor.moveToNext();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			dataString = null;
		}finally{
			if(cursor != null) {
				cursor.close();
			}
		}
		return dataString;
	}

	/**
	 * Returns every log record's text in ascending id order, quotes included. It returns an empty
	 * list, never null, when the table is empty. If a read fails part way, the list holds whatever
	 * rows were read before the exception.
	 */
	public ArrayList<String> getAllStringData(){
		SQLiteDatabase db = helper.getReadableDatabase();
		ArrayList<String> dataList = new ArrayList<>();
		String query = "SELECT * FROM "+helper.TABLE_NAME_LOG_DATA+" ORDER BY "+helper.LOG_DATA_ID+" ASC";
		Cursor cursor = db.rawQuery(query,null);
		try {
			cursor.moveToFirst();

			if (cursor.getCount() > 0) {
				while (cursor.isAfterLast() == false) {
					dataList.add(cursor.getString(cursor.getColumnIndex(helper.LOG_DATA_STRING)));
					cursor.moveToNext();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return dataList;
	}

	/**
	 * Deletes every call record whose id is strictly less than the argument, not the one that
	 * matches. For example, with ids 5, 8 and 12 stored, passing "8" removes only 5.
	 */
	public void deleteVisitorData(String id) {
		SQLiteDatabase db 	= this.helper.getWritableDatabase();
		try {
			// The bound argument is a string. A column declared LONG gets numeric affinity in
			// SQLite, so digit strings compare as numbers against the stored ids.
			db.delete(DatabaseHelper.TABLE_NAME_LOCAL_CALL_DATA, DatabaseHelper.LOCAL_CALL_DATA_ID + " < ?",
					new String[] { id });
			Log.e("Testing","deleteData success "+id);
		} catch(Exception e) {
			e.printStackTrace();
			Log.e("Testing","deleteData fail "+id+" "+e.toString());
		}
	}

	/**
	 * Builds Visitor objects from the call records, newest id first. It returns null, not an empty
	 * list, when the table is empty or when any record throws while being parsed.
	 */
	public ArrayList<Visitor> getAllVisitorData(){
		List<String> allVisitor = new ArrayList<>();
		ArrayList<Visitor> dataList = new ArrayList<>();
		SQLiteDatabase db = helper.getReadableDatabase();
		String query = "SELECT * FROM "+helper.TABLE_NAME_LOCAL_CALL_DATA+" ORDER BY "+helper.LOCAL_CALL_DATA_ID+" DESC ";
		Cursor cursor = db.rawQuery(query,null);
		try {
			cursor.moveToFirst();

			if (cursor.getCount() <= 0) {
				return null;
			}
			while (cursor.isAfterLast() == false) {
				String stringMessage = cursor.getString(cursor.getColumnIndex(helper.LOCAL_CALL_DATA_STRING));
				if(stringMessage == null || stringMessage.isEmpty()){
					cursor.moveToNext();
					continue;
				}
				// Removes the single quotes that insertVisitorData wrapped around the text. It
				// also removes any quote inside the fields themselves.
				stringMessage = stringMessage.replace("'","");
				// The text is expected to be
				// "VISITOR<~>timestamp<~>name<~>phone<~>vehicle<~>address<~>status<~>purpose<~>flat<~>email",
				// which splits into ten parts, indexes 0 to 9. String.split drops trailing empty
				// parts, so a record ending in an empty email yields only nine parts.
				allVisitor = Arrays.asList(stringMessage.split("<~>"));

				// only entries tagged as VISITOR are turned into visitors
				if(allVisitor.size()>0 && !allVisitor.get(0).equalsIgnoreCase("VISITOR")){
					cursor.moveToNext();
					continue;
				}
				// Fields 1 to 9 map in order onto the visitor. A tagged record with fewer than ten
				// parts throws at one of these reads, and the catch below then discards the whole
				// list.
				Visitor visitor = new Visitor();
				visitor.setTimestamp(allVisitor.get(1));
				visitor.setName(allVisitor.get(2));
				visitor.setPhone(allVisitor.get(3));
				visitor.setVehicleNumber(allVisitor.get(4));
				visitor.setAddress(allVisitor.get(5));
				visitor.setStatus(allVisitor.get(6));
				visitor.setPurpose(allVisitor.get(7));
				visitor.setFlatNumber(allVisitor.get(8));
				visitor.setWatchmanEmail(allVisitor.get(9));
				dataList.add(visitor);
				cursor.moveToNext();
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}finally{
			if(cursor != null) {
				cursor.close();
			}
		}
		return dataList;
	}
	/**
	 * Stores one log record under the caller's id. Because the id is the primary key, reusing an
	 * id makes insert return -1 and the record is not stored. The exception is caught, so no error
	 * reaches the caller.
	 */
	public void insertData(long id, String data) {
		SQLiteDatabase db 	= this.helper.getWritableDatabase();

		try {
			ContentValues 	contentValues 	= new ContentValues();
			contentValues.put( DatabaseHelper.LOG_DATA_ID, id );
			// The data is stored wrapped in single quotes. For example, data abc is stored as
			// 'abc', and getStringData returns it in that form.
			contentValues.put( DatabaseHelper.LOG_DATA_STRING, "'"+data+"'" );
			db.insert( DatabaseHelper.TABLE_NAME_LOG_DATA,null,contentValues);
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Inserts pairs of ids and data as log records in one transaction. The id at position i goes
	 * with the data at position i.
	 */
	public void insertDataInBunch(ArrayList<Long> idList, ArrayList<String> dataList) {
		SQLiteDatabase db 	= this.helper.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues 	contentValues 	= new ContentValues();
			// If the two lists differ in length, nothing is inserted, but the empty transaction is
			// still marked successful and commits.
			if(idList.size() == dataList.size()) {
				for(int i = 0; i <  idList.size(); i++) {
					contentValues.put( helper.LOG_DATA_ID, idList.get(i) );
					contentValues.put( helper.LOG_DATA_STRING, "'" + dataList.get(i) + "'" );
					db.insert(helper.TABLE_NAME_LOG_DATA, null, contentValues);
				}
			}
			db.setTransactionSuccessful();
			Log.e("Data","###########################################################################################");
		} finally {
			db.endTransaction();
		}
	}
	/**
	 * Same as insertData but for the call-record table that getAllVisitorData reads. Data should
	 * follow the delimiter layout that reader expects.
	 */
	public void insertVisitorData(long id, String data) {
		SQLiteDatabase db 	= this.helper.getWritableDatabase();
		try {
			ContentValues 	contentValues 	= new ContentValues();
			contentValues.put( DatabaseHelper.LOCAL_CALL_DATA_ID, id );
			contentValues.put( DatabaseHelper.LOCAL_CALL_DATA_STRING, "'"+data+"'" );
			db.insert( DatabaseHelper.TABLE_NAME_LOCAL_CALL_DATA,null,contentValues);
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Inserts every flat in one transaction. Null getter results are stored as SQL NULL.
	 */
	public void insertFlatList( ArrayList<Flat> flatList ) {
		SQLiteDatabase db 	= this.helper.getWritableDatabase();
		db.beginTransaction();
		// All eight keys are put on every pass, so reusing one ContentValues cannot leak a field
		// from the previous flat into the next row.
		ContentValues 	contentValues = new ContentValues();
		try {
			for(Flat flat : flatList){
				contentValues.put( DatabaseHelper.FLAT_NAME, flat.getFlatNumber() );
				contentValues.put( DatabaseHelper.BUILDING_NAME, flat.getBuildingName() );
				contentValues.put( DatabaseHelper.FLAT_OWNER_NAME, flat.getOwnerName() );
				contentValues.put( DatabaseHelper.PRIMARY_PHONE, flat.getPrimaryPhone() );
				contentValues.put( DatabaseHelper.SECONDARY_PHONE1, flat.getSecondaryPhone1() );
				contentValues.put( DatabaseHelper.SECONDARY_PHONE2, flat.getSecondaryPhone2() );
				contentValues.put( DatabaseHelper.SMS_PHONE, flat.getPhoneSMS() );
				contentValues.put( DatabaseHelper.SMS_ONLY, flat.getOnlySMS() );
				db.insert( DatabaseHelper.TABLE_NAME_FLAT_LIST, null, contentValues );
			}
			db.setTransactionSuccessful();
			Log.e("Data","###########################################################################################");
		} finally {
			db.endTransaction();
		}
	}
	/**
	 * The staff table has no primary key, so repeated loads append duplicate rows until a reset
	 * drops the table.
	 */
	public void insertSocietyStaffData( ArrayList<SocietyStaff> societyStaffList ) {
		SQLiteDatabase db 	= this.helper.getWritableDatabase();
		db.beginTransaction();
		ContentValues 	contentValues = new ContentValues();
		try {
			for(SocietyStaff staff : societyStaffList){
				contentValues.put( helper.SOCIETY_STAFF_ID, staff.getPIN() );
				contentValues.put( helper.SOCIETY_STAFF_NAME, staff.getStaffName() );
				contentValues.put( helper.SOCIETY_STAFF_POSITION, staff.getStaffPosition() );

				db.insert( DatabaseHelper.TABLE_NAME_SOCIETY_STAFF, null, contentValues );
			}
			db.setTransactionSuccessful();
			Log.e("Data","###########################################################################################");
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Stores each maid's PIN, name, phone and flats as text columns. As with the staff table, no
	 * key stops duplicates.
	 */
	public void insertSocietyMaids( ArrayList<Maid> maids ) {
		SQLiteDatabase db 	= this.helper.getWritableDatabase();
		db.beginTransaction();
		ContentValues 	contentValues = new ContentValues();
		try {
			for(Maid maid : maids) {
				contentValues.put(helper.SOCIETY_Maid_ID, maid.getPIN());
				contentValues.put(helper.SOCIETY_Maid_NAME, maid.getName());
				contentValues.put(helper.SOCIETY_Maid_PHONE, maid.getPhone());
				contentValues.put(helper.SOCIETY_Maid_FLATS, maid.getFlats());

				db.insert(DatabaseHelper.TABLE_NAME_Maids, null, contentValues);
			}
			db.setTransactionSuccessful();
			Log.e("Data","###########################################################################################");
		} finally {
			db.endTransaction();
		}
	}



	/**
	 * The position value of each entry is written to the phone column. getServiceProviderListData
	 * reads that column back into the same position field, so the value round-trips unchanged.
	 */
	public void insertServiceProviderData( ArrayList<SocietyStaff> serviceProviderList ) {
		SQLiteDatabase db 	= this.helper.getWritableDatabase();
		db.beginTransaction();
		ContentValues 	contentValues = new ContentValues();
		try {
			for(SocietyStaff staff : serviceProviderList){
				contentValues.put( helper.SERVICE_PROVIDER_NAME, staff.getStaffName() );
				contentValues.put( helper.SERVICE_PROVIDER_PHONE, staff.getStaffPosition() );

				db.insert( DatabaseHelper.TABLE_NAME_SERVICE_PROVIDER, null, contentValues );
			}
			db.setTransactionSuccessful();
			Log.e("Data","###########################################################################################");
		} finally {
			db.endTransaction();
		}
	}
	/**
	 * Adds one flat row per name, storing the integer buildingID in the building name column.
	 * getFlatList filters on that column, so these rows come back when called with the same id as
	 * a string.
	 */
	public void insertPersonList( ArrayList<String> personList, int buildingID ) {
		SQLiteDatabase db 	= this.helper.getWritableDatabase();
		db.beginTransaction();
		try {
			
			ContentValues 	contentValues 	= new ContentValues();
			Iterator<String> eachValue 		= personList.iterator();
			while ( eachValue.hasNext() ) {
				String 	flatName 	= eachValue.next();
				contentValues.put( DatabaseHelper.FLAT_NAME, flatName );
				contentValues.put( DatabaseHelper.BUILDING_NAME, buildingID );
				db.insert( DatabaseHelper.TABLE_NAME_FLAT_LIST,null,contentValues);
			}
			db.setTransactionSuccessful();
			Log.e("Data","###########################################################################################");
		} finally {
			db.endTransaction();
		}
	}
	
	//  For fetch data from database
	public ArrayList<Building> getBuildingListData() {
		// Reads every building in table order. The loop uses moveToNext from the initial
		// before-first position, so an empty table gives an empty list.
		SQLiteDatabase	db			= this.helper.getWritableDatabase();
		Cursor 			c 			= null;
		ArrayList<Building>	cursorValue	= new ArrayList<>();
		c = db.query(DatabaseHelper.TABLE_NAME_BUILDING_LIST, new String[] {DatabaseHelper.BUILDING_ID, DatabaseHelper.BUILDING_NAME }, null, null, null, null, null);
		while (c.moveToNext()) {
			Building building = new Building();
			building.setBuildingID(c.getInt(c.getColumnIndex(helper.BUILDING_ID)));
			building.setBuildingName(c.getString(c.getColumnIndex(helper.BUILDING_NAME)));
			cursorValue.add(building);
		}
		c.close();
		return cursorValue;
	}
	/**
	 * Reads all staff rows. Name and PIN are always copied. The position is copied only when its
	 * text is non-empty, so an empty stored position leaves the SocietyStaff object's own value in
	 * place.
	 */
	public ArrayList<SocietyStaff> getSocietyStaffListData() {
		SQLiteDatabase	db			= this.helper.getWritableDatabase();
		Cursor 			c 			= null;
		ArrayList<SocietyStaff>	cursorValue	= new ArrayList<>();
		c = db.query(DatabaseHelper.TABLE_NAME_SOCIETY_STAFF, new String[] {DatabaseHelper.SOCIETY_STAFF_ID, DatabaseHelper.SOCIETY_STAFF_NAME, DatabaseHelper.SOCIETY_STAFF_POSITION}, null, null, null, null, null);
		while (c.moveToNext()) {
			SocietyStaff	staff 	= new SocietyStaff();
			staff.setStaffName(c.getString(c.getColumnIndex(helper.SOCIETY_STAFF_NAME)));
			staff.setPIN(c.getString(c.getColumnIndex(helper.SOCIETY_STAFF_ID)));
			int index = c.getColumnIndex(helper.SOCIETY_STAFF_POSITION);
			if( !c.getString( index ).isEmpty()) {
				staff.setStaffPosition(c.getString(index));
			}
			cursorValue.add(staff);
		}
		c.close();
		return cursorValue;
	}

	/**
	 * Reads all maids. PIN, flats and phone are set to the stored text when it is non-empty and to
	 * "" otherwise, so every returned Maid has those three fields set.
	 */
	public ArrayList<Maid> getSocietyMaidsListData() {
		SQLiteDatabase	db			= this.helper.getWritableDatabase();
		Cursor 			c 			= null;
		ArrayList<Maid>	cursorValue	= new ArrayList<>();
		c = db.query(DatabaseHelper.TABLE_NAME_Maids, new String[] {DatabaseHelper.SOCIETY_Maid_ID, DatabaseHelper.SOCIETY_Maid_NAME, DatabaseHelper.SOCIETY_Maid_PHONE, DatabaseHelper.SOCIETY_Maid_FLATS}, null, null, null, null, null);
		while (c.moveToNext()) {
			Maid mMaid 	= new Maid();
			mMaid.setName(c.getString(c.getColumnIndex(helper.SOCIETY_Maid_NAME)));
			int index = c.getColumnIndex(helper.SOCIETY_Maid_ID);
			if( !c.getString( index ).isEmpty()) {
				mMaid.setPIN(c.getString( index ));
			}else {
				mMaid.setPIN("");
			}
			index = c.getColumnIndex(helper.SOCIETY_Maid_FLATS);
			if( !c.getString( index ).isEmpty()) {
				mMaid.setFlats(c.getString( index ));
			}else {
				mMaid.setFlats("");
			}
			index = c.getColumnIndex(helper.SOCIETY_Maid_PHONE);
			if( !c.getString( index ).isEmpty()) {
				mMaid.setPhone(c.getString( index ));
			} else {
				mMaid.setPhone("");
			}

			cursorValue.add(mMaid);
		}
		c.close();
		return cursorValue;
	}

	/**
	 * Unlike the other list readers, opening the database, querying and reading are all inside
	 * try. Any failure returns the rows read so far, and the cursor is still closed.
	 */
	public ArrayList<SocietyStaff> getServiceProviderListData() {
		Cursor 			c 			= null;
		ArrayList<SocietyStaff>	cursorValue	= new ArrayList<>();
		try {
			SQLiteDatabase	db			= this.helper.getWritableDatabase();
			c = db.query(DatabaseHelper.TABLE_NAME_SERVICE_PROVIDER, new String[]{ DatabaseHelper.SERVICE_PROVIDER_NAME, DatabaseHelper.SERVICE_PROVIDER_PHONE }, null, null, null, null, null);
			while (c.moveToNext()) {
				SocietyStaff staff = new SocietyStaff();
				staff.setStaffName(c.getString(c.getColumnIndex(helper.SERVICE_PROVIDER_NAME)));
				int index = c.getColumnIndex(helper.SERVICE_PROVIDER_PHONE);
				if (!c.getString(index).isEmpty()) {
					staff.setStaffPosition(c.getString(index));
				}
				cursorValue.add(staff);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(c != null)
				c.close();
		}
		return cursorValue;
	}
	/**
	 * Returns the flats whose building name column equals the argument. The value is bound as a
	 * parameter, and == is SQLite's equality operator. An id with no rows gives an empty list.
	 */
	public ArrayList<Flat> getFlatList(String id) {
		SQLiteDatabase	db			= this.helper.getWritableDatabase();
		Cursor 			c 			= null;
		ArrayList<Flat>	cursorValue	= new ArrayList<>();
		c = db.query(DatabaseHelper.TABLE_NAME_FLAT_LIST, new String[] {DatabaseHelper.FLAT_ID, DatabaseHelper.FLAT_NAME, DatabaseHelper.FLAT_OWNER_NAME, DatabaseHelper.PRIMARY_PHONE, DatabaseHelper.SECONDARY_PHONE1, DatabaseHelper.SECONDARY_PHONE2, DatabaseHelper.SMS_PHONE, DatabaseHelper.SMS_ONLY }, DatabaseHelper.BUILDING_NAME + " == ?", new String[] { String.valueOf(id) }, null, null, null);
		while (c.moveToNext()) {
			Flat	flat 	= new Flat();
			flat.setFlatId(c.getInt(c.getColumnIndex(helper.FLAT_ID)));
			flat.setFlatNumber(c.getString(c.getColumnIndex(helper.FLAT_NAME)));
			flat.setOwnerName(c.getString(c.getColumnIndex(helper.FLAT_OWNER_NAME)));
			flat.setPrimaryPhone(c.getString(c.getColumnIndex(helper.PRIMARY_PHONE)));
			flat.setSecondaryPhone1(c.getString(c.getColumnIndex(helper.SECONDARY_PHONE1)));
			flat.setSecondaryPhone2(c.getString(c.getColumnIndex(helper.SECONDARY_PHONE2)));
			flat.setPhoneSMS(c.getString(c.getColumnIndex(helper.SMS_PHONE)));
			flat.setOnlySMS(c.getString(c.getColumnIndex(helper.SMS_ONLY)));
			cursorValue.add(flat);
		}
		c.close();
		return cursorValue;
	}
	/**
	 * Looks up one flat row by its primary key and copies its id and three phone numbers into a
	 * Person. When nothing matches, the Person comes back freshly constructed rather than null.
	 */
	public Person getPersonDetails(int id) {
		SQLiteDatabase	db			= this.helper.getWritableDatabase();
		Cursor 			c 			= null;
		Person			person		= new Person();
		// The id is joined into the selection text instead of being bound. It is an int, so only
		// digits and a sign can appear there.
		c = db.query(DatabaseHelper.TABLE_NAME_FLAT_LIST, new String[] {DatabaseHelper.FLAT_ID, DatabaseHelper.PRIMARY_PHONE, DatabaseHelper.SECONDARY_PHONE2, DatabaseHelper.SECONDARY_PHONE1 }, DatabaseHelper.FLAT_ID + " == " + id, null, null, null, null);
		if (c.moveToNext()) {
			person.setPersonID(c.getInt(c.getColumnIndex(helper.FLAT_ID)));
			person.setPrimaryPhone(c.getString(c.getColumnIndex(helper.PRIMARY_PHONE)));
			person.setSecondaryPhone1(c.getString(c.getColumnIndex(helper.SECONDARY_PHONE1)));
			person.setSecondaryPhone2(c.getString(c.getColumnIndex(helper.SECONDARY_PHONE2)));
		}
		c.close();
		return person;
	}

	/**
	 * Resets the five list tables to empty. dropTable already recreates them through onCreate, and
	 * CREATE TABLE IF NOT EXISTS makes the second create here a no-op. Passing null makes each
	 * step fetch its own writable database.
	 */
	public void deleteData() {
		helper.dropTable( null );
		helper.createTable( null );
	}


	/**
	 * Defines the schema as column and table constants and manages creating, dropping and
	 * upgrading it. The adapter reads these private constants directly, which Java allows because
	 * the class is nested in the adapter.
	 */
	static class DatabaseHelper extends SQLiteOpenHelper {

		private static final String		DATABASE_NAME 					        =	"SOCIETY_APP_DATABASE";
		/**
		 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open of an
		 * existing database file.
		 */
		private static final int        DATABASE_VERSION 	                    =    9;

		private static final String		BUILDING_ID 					=	    "SUBJECT_ID";
		private static final String		BUILDING_NAME 				        =	    "SUBJECT_NAME";

		private static final String		FLAT_ID 					=	    "FLAT_ID";
		private static final String		FLAT_NAME 					=	    "FLAT_NAME";
		private static final String		FLAT_OWNER_NAME 			=	    "FLAT_OWNER_NAME";
		private static final String		PRIMARY_PHONE 				=	    "PRIMARY_PHONE";
		private static final String		SECONDARY_PHONE1 				=	"SECONDARY_PHONE1";
		private static final String		SECONDARY_PHONE2 				=	"SECONDARY_PHONE2";
		private static final String		SMS_PHONE 				        =	"SMS_PHONE";
		private static final String		SMS_ONLY 					=	    "SMS_ONLY";

		private static final String		SOCIETY_STAFF_ID 					=	    "SOCIETY_STAFF_ID";
		private static final String		SOCIETY_STAFF_NAME 					=	    "SOCIETY_STAFF_NAME";
		private static final String		SOCIETY_STAFF_POSITION 					=	    "SOCIETY_STAFF_POSITION";

		private static final String SERVICE_PROVIDER_ID 					=	    "SERVICE_PROVIDER_ID";
		private static final String SERVICE_PROVIDER_NAME 					=	    "SERVICE_PROVIDER_NAME";
		private static final String SERVICE_PROVIDER_PHONE 					=	    "SERVICE_PROVIDER_PHONE";

		private static final String LOG_DATA_ID 	 					=	    "LOG_DATA_ID";
		private static final String LOG_DATA_STRING 					=	    "LOG_DATA_STRING";

		private static final String LOCAL_CALL_DATA_ID 	 					=	    "LOCAL_CALL_DATA_ID";
		private static final String LOCAL_CALL_DATA_STRING 					=	    "LOCAL_CALL_DATA_STRING";

		private static final String 		SOCIETY_Maid_ID 					=	    "SOCIETY_MAID_ID";
		private static final String			SOCIETY_Maid_NAME 					=	    "SOCIETY_MAID_NAME";
		private static final String			SOCIETY_Maid_PHONE 					=	    "SOCIETY_MAID_PHONE";
		private static final String		SOCIETY_Maid_FLATS 					=	    "SOCIETY_MAID_FLATS";


		private static final String		TABLE_NAME_BUILDING_LIST        =   "BUILDING_TABLE";
		private static final String		CREATE_TABLE_NAME_BUILDING_LIST =   "CREATE TABLE IF NOT EXISTS " 	+   TABLE_NAME_BUILDING_LIST+
                                                                            " ( "+BUILDING_ID+" INTEGER PRIMARY KEY AUTOINCREMENT ,"+BUILDING_NAME+" VARCHAR(200));";
		private static final String		DROP_TABLE_NAME_BUILDING_LIST 	=    "DROP TABLE IF EXISTS "    +   TABLE_NAME_BUILDING_LIST;

		private static final String		TABLE_NAME_FLAT_LIST             =   "FLAT_TABLE";
		private static final String		CREATE_TABLE_NAME_FLAT_LIST 	=   "CREATE TABLE IF NOT EXISTS " 	+   TABLE_NAME_FLAT_LIST+" ( "+FLAT_ID+" " +
                                                                            "INTEGER PRIMARY KEY AUTOINCREMENT ,"+FLAT_NAME+" VARCHAR(100),"+FLAT_OWNER_NAME+" " +
                                                                            "VARCHAR(100),"+PRIMARY_PHONE+" VARCHAR(20),"+SECONDARY_PHONE1+" VARCHAR(20),"+SECONDARY_PHONE2+
                                                                            " VARCHAR(20),"+BUILDING_NAME+" VARCHAR(100),"+SMS_PHONE+" VARCHAR(20),"+SMS_ONLY+" VARCHAR(20) );";
		private static final String		DROP_TABLE_NAME_FLAT_LIST 		=    "DROP TABLE IF EXISTS "    +   TABLE_NAME_FLAT_LIST;

		private static final String		TABLE_NAME_SOCIETY_STAFF								=   "SOCIETY_STAFF_TABLE";
		private static final String		CREATE_TABLE_NAME_SOCIETY_STAFF 						=   "CREATE TABLE IF NOT EXISTS " 	+   TABLE_NAME_SOCIETY_STAFF+" ( "+SOCIETY_STAFF_ID+" " +
                                                                                                    " VARCHAR(70) ,"+SOCIETY_STAFF_NAME+" " +
                                                                                                    "VARCHAR(70),"+SOCIETY_STAFF_POSITION+" VARCHAR(70));";
		private static final String		DROP_TABLE_NAME_SOCIETY_STAFF 							=    "DROP TABLE IF EXISTS "    +   TABLE_NAME_SOCIETY_STAFF;

		private static final String		TABLE_NAME_SERVICE_PROVIDER			                 =   "SERVICE_PROVIDER_TABLE";
		private static final String		CREATE_TABLE_NAME_SERVICE_PROVIDER 									=   "CREATE TABLE IF NOT EXISTS " 	+   TABLE_NAME_SERVICE_PROVIDER+" ( "+SERVICE_PROVIDER_ID+" " +
                                                                                                    " INTEGER PRIMARY KEY AUTOINCREMENT ,"+SERVICE_PROVIDER_NAME+" " +
                                                                                                    "VARCHAR(70),"+SERVICE_PROVIDER_PHONE+" VARCHAR(20));";
		private static final String		DROP_TABLE_NAME_SERVICE_PROVIDER 									=    "DROP TABLE IF EXISTS "    +   TABLE_NAME_SERVICE_PROVIDER;

		private static final String		TABLE_NAME_Maids				    										=   "SOCIETY_MAID_TABLE";
		private static final String		CREATE_TABLE_NAME_Maids 												=   "CREATE TABLE IF NOT EXISTS " 	+   TABLE_NAME_Maids +" ( "+SOCIETY_Maid_ID+" " +
																										" VARCHAR(70) ,"+SOCIETY_Maid_NAME+" " +
																										"VARCHAR(70)," +
																										SOCIETY_Maid_PHONE+" VARCHAR(70)," +
																										SOCIETY_Maid_FLATS+" VARCHAR(70)" +
																										");";
		private static final String		DROP_TABLE_NAME_Maids 													=    "DROP TABLE IF EXISTS "    +   TABLE_NAME_Maids;


		private static final String		TABLE_NAME_LOG_DATA   				            =      "LOG_DATA_TABLE";
		/**
		 * The id is declared LONG PRIMARY KEY. That is not INTEGER PRIMARY KEY, so it is not an
		 * alias for SQLite's rowid. It is a separate unique column that callers must fill, and it
		 * has numeric affinity.
		 */
		private static final String		CREATE_TABLE_NAME_LOG_DATA   				    =      "CREATE TABLE IF NOT EXISTS " 	+   TABLE_NAME_LOG_DATA +" ( "+LOG_DATA_ID+" " +
                                                                                        "LONG PRIMARY KEY NOT NULL ,"+LOG_DATA_STRING+" VARCHAR(1000));";
		private static final String		DROP_TABLE_NAME_LOG_DATA 	                    =    "DROP TABLE IF EXISTS "+   TABLE_NAME_LOG_DATA;


		private static final String		TABLE_NAME_LOCAL_CALL_DATA   				         =      "LOCAL_CALL_DATA";
		/**
		 * Same layout as the log table. Rows here are read back through the VISITOR delimiter
		 * format.
		 */
		private static final String		CREATE_TABLE_NAME_LOCAL_CALL_DATA   				    =      "CREATE TABLE IF NOT EXISTS " 	+   TABLE_NAME_LOCAL_CALL_DATA +" ( "+LOCAL_CALL_DATA_ID+" " +
									"LONG PRIMARY KEY NOT NULL ,"+LOCAL_CALL_DATA_STRING+" VARCHAR(1000));";
		private static final String		DROP_TABLE_NAME_LOCAL_CALL_DATA 	                    =    "DROP TABLE IF EXISTS "+   TABLE_NAME_LOCAL_CALL_DATA;


		private Context 				context 			;
		/**
		 * The Context is kept only so that onUpgrade can build a SharedPref.
		 */
		public DatabaseHelper( Context context ) {
			super( context, DATABASE_NAME, null, DATABASE_VERSION );
			this.context=context;
		}

		/**
		 * Called by the framework inside its own open, with db already writable. Passing it on
		 * stops createTable from calling getWritableDatabase, which would fail as a recursive
		 * open. Schema errors are logged, not thrown.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				createTable( db );
			} catch( SQLException se ) {
				Log.e("#onCreate",se.toString());
			}
		}

		/**
		 * Creates all seven tables. IF NOT EXISTS makes repeat calls harmless. A null db means the
		 * caller is outside onCreate or onUpgrade, so a writable database is fetched here.
		 */
		public void createTable(SQLiteDatabase db){
			if( db == null ) {
				db = this.getWritableDatabase();
			}
			try {
				db.execSQL(CREATE_TABLE_NAME_BUILDING_LIST);
				db.execSQL(CREATE_TABLE_NAME_FLAT_LIST);
				db.execSQL(CREATE_TABLE_NAME_SOCIETY_STAFF);
				db.execSQL(CREATE_TABLE_NAME_LOG_DATA);
				db.execSQL(CREATE_TABLE_NAME_LOCAL_CALL_DATA);
				db.execSQL(CREATE_TABLE_NAME_SERVICE_PROVIDER);
				db.execSQL(CREATE_TABLE_NAME_Maids);
			}catch(SQLException se){
				Log.e("#createTable",se.toString());
			}
		}

		// the log and local call tables are kept across a reset
		public void dropTable(SQLiteDatabase db){
			// Only when db is null is a new writable database fetched. onUpgrade passes the
			// database it was given, which avoids a recursive open.
			if(db == null)
				db = this.getWritableDatabase();
			try {
				db.execSQL(DROP_TABLE_NAME_BUILDING_LIST);
				db.execSQL(DROP_TABLE_NAME_FLAT_LIST);
				db.execSQL(DROP_TABLE_NAME_SOCIETY_STAFF);
				db.execSQL(DROP_TABLE_NAME_SERVICE_PROVIDER);
				db.execSQL(DROP_TABLE_NAME_Maids);

				// Recreating right after dropping leaves the database with every table present.
				// The untouched log and call tables are simply skipped by IF NOT EXISTS.
				onCreate(db);
			}catch(SQLException se){
				Log.e("#dropTable",se.toString());
			}
		}

		/**
		 * An upgrade from any old version is handled the same way: the five list tables are
		 * emptied by drop and recreate. Errors are logged so the open still completes.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			try {
				// The success flag is cleared before the tables are dropped. Other code reading
				// this flag can then tell that the list data has to be loaded again.
				SharedPref pref = new SharedPref( context );
				pref.setIsSuccess( false );

				dropTable( db );
			}catch(Exception se){
				Log.e("#onUpgrade",se.toString());
			}
		}
	}

}
