package util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.audit.model.ClientConfig;
import app.audit.model.CodeNameEntry;
import app.audit.model.InspectionRecord;
import app.audit.model.LprRecord;
import app.audit.model.VehicleDetails;
import app.audit.model.VehicleDetails2;

/**
 * One helper instance backs every table; because each method closes the database it opened, later
 * calls reopen it through getWritableDatabase or getReadableDatabase, and callers need no open or
 * close step of their own.
 */
public class YmsDatabaseHelper extends SQLiteOpenHelper {

    /**
     * File name handed to SQLiteOpenHelper; changing it makes the app open a different database
     * file, and rows in the old file are no longer reached.
     */
    private static String databaseName = "yms";
    /**
     * Schema version checked on open; raising it makes SQLiteOpenHelper call onUpgrade, which in
     * this class drops and recreates every table and so discards all local rows, including LPR
     * items not yet synced.
     */
    private static int databaseVersion = 30;

    /**
     * Passing a null cursor factory gives the platform's default cursors; no database file is
     * opened or created here, only on the first getWritableDatabase or getReadableDatabase call.
     */
    public YmsDatabaseHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet; the eleven CREATE statements here
        // must stay the same set as the eleven tables onUpgrade drops and recreates, or a table
        // added here would be missing after an upgrade.
        db.execSQL(DatabaseSchema.createInQueueTable);
        db.execSQL(DatabaseSchema.createCompletedTable);
        db.execSQL(DatabaseSchema.createCompareTable);
        db.execSQL(DatabaseSchema.createMasterTable);
        db.execSQL(DatabaseSchema.createYardTable);
        db.execSQL(DatabaseSchema.createLocationTable);
        db.execSQL(DatabaseSchema.createYardStockTable);
        db.execSQL(DatabaseSchema.createClientTable);
        db.execSQL(DatabaseSchema.createLprListTable);
        db.execSQL(DatabaseSchema.createDealerTable);
        db.execSQL(DatabaseSchema.createOcrTracingListTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change rebuilds the schema from scratch rather than migrating: all eleven
        // tables are dropped with IF EXISTS, so a table absent in the old file causes no error,
        // and then recreated empty.
        if (oldVersion != newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + DatabaseSchema.inQueueTable);
            db.execSQL("DROP TABLE IF EXISTS " + DatabaseSchema.completedTable);
            db.execSQL("DROP TABLE IF EXISTS " + DatabaseSchema.compareTable);
            db.execSQL("DROP TABLE IF EXISTS " + DatabaseSchema.masterTable);
            db.execSQL("DROP TABLE IF EXISTS " + DatabaseSchema.yardTable);
            db.execSQL("DROP TABLE IF EXISTS " + DatabaseSchema.locationTable);
            db.execSQL("DROP TABLE IF EXISTS " + DatabaseSchema.yardStockTable);
            db.execSQL("DROP TABLE IF EXISTS " + DatabaseSchema.clientTable);
            db.execSQL("DROP TABLE IF EXISTS " + DatabaseSchema.lprListTable);
            db.execSQL("DROP TABLE IF EXISTS " + DatabaseSchema.dealerTable);
            db.execSQL("DROP TABLE IF EXISTS " + DatabaseSchema.ocrTracingListTable);
            // Recreation reuses the exact statements from onCreate, so a device that upgrades ends
            // with the same empty schema as a fresh install.
            db.execSQL(DatabaseSchema.createInQueueTable);
            db.execSQL(DatabaseSchema.createCompletedTable);
            db.execSQL(DatabaseSchema.createCompareTable);
            db.execSQL(DatabaseSchema.createMasterTable);
            db.execSQL(DatabaseSchema.createYardTable);
            db.execSQL(DatabaseSchema.createLocationTable);
            db.execSQL(DatabaseSchema.createYardStockTable);
            db.execSQL(DatabaseSchema.createClientTable);
            db.execSQL(DatabaseSchema.createLprListTable);
            db.execSQL(DatabaseSchema.createDealerTable);
            db.execSQL(DatabaseSchema.createOcrTracingListTable);
        }
    }

    /**
     * Adds one yard row; getAllYards must later be called with the same isSecured value, because
     * the stored code and name are whatever encrypt returned when isSecured was true.
     */
    public void saveYard(CodeNameEntry yardDetails, boolean isSecured) {
        try{
            ContentValues values = new ContentValues();
            values.put("yard_code", (isSecured ? AppUtils.encrypt(yardDetails.getCode()) : yardDetails.getCode()));
            // The name is uppercased before encryption, so getAllYards returns it uppercased; a
            // null name throws here, the catch swallows it, and no row is written.
            values.put("yard_name",  (isSecured ? AppUtils.encrypt(yardDetails.getName().toUpperCase()) : yardDetails.getName().toUpperCase()));
            // The values are built before the database is opened, so a failure in building them,
            // such as a null name, exits before any handle is opened.
            SQLiteDatabase db = getWritableDatabase();
            // SQLiteDatabase.insert returns -1 on a constraint failure instead of throwing, and
            // the return value is not checked, so the caller gets no signal either way.
            db.insert(DatabaseSchema.yardTable, null, values);
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the lowest lpr_item_id among LPR rows whose selected_data plus output_value text
     * appears more than once, ignoring the NA and UNREG registration placeholders; returns 0 when
     * there is no such row or the query throws.
     */
    public int findDuplicateLprItemId() {
        try{
            SQLiteDatabase sqlitewritabledb = this.getWritableDatabase();
            // The innermost select joins the two columns into one string per row, the middle
            // select groups those strings and keeps those with a count above 1, and the outer
            // select picks every row whose joined string is in that set, ordered by id. Example:
            // rows 3 and 7 both hold "Registration Number" with "AB12", and row 9 holds
            // "Registration Number" with "NA"; the pair gives a count of 2, row 9 is excluded, and
            // the method returns 3. A NULL in either column makes the joined value NULL, so that
            // row never matches.
            Cursor cursor = sqlitewritabledb.rawQuery("SELECT * FROM " + DatabaseSchema.lprListTable + " WHERE (selected_data || output_value) IN" +
                    "(SELECT data_value FROM (SELECT COUNT(data_value) AS cnt,data_value FROM (SELECT (selected_data || output_value) AS data_value FROM " + DatabaseSchema.lprListTable + ")t" +
                    " WHERE data_value NOT IN ('Registration NumberNA','Registration NumberUNREG')" +
                    "GROUP BY data_value HAVING cnt>1)j) ORDER BY lpr_item_id;", null);
            if(cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    // Returns from inside the try as soon as the first ordered row is read, so
                    // only the smallest duplicate id is reported; the caller must fix that row and
                    // call again to find the next one.
                    return cursor.getInt(cursor.getColumnIndex("lpr_item_id"));
                }
            }
            cursor.close();
            sqlitewritabledb.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        // 0 stands for "no duplicate" and is also the result of any exception.
        return 0;
    }

    /**
     * Removes every master-table row with the given uniqueID; the trailing space in the where
     * clause has no effect on matching.
     */
    public void deleteByUniqueId(String uniqueID)
    {
        try{
            SQLiteDatabase db = getWritableDatabase();
            db.delete(DatabaseSchema.masterTable, "uniqueID=? ", new String[]{uniqueID});
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads every LPR row into LprRecord objects in the order SQLite returns them, since there is
     * no ORDER BY; an empty table gives an empty list, and an exception gives the rows collected
     * before it.
     */
    public List<LprRecord> getAllLprItems() {
        List<LprRecord> itemList = new ArrayList<LprRecord>();
        try{
            // Select All Query
            String selectQuery = "SELECT * FROM " + DatabaseSchema.lprListTable;

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()){
                do {
                    LprRecord lprItem = new LprRecord();
                    // Column to field pairing: selected_data becomes the type, output_value
                    // becomes the registration number, and is_synced is read as an int that the
                    // image-path and image-url updates set to 0 and 1.
                    lprItem.setId(cursor.getInt(cursor.getColumnIndex("lpr_item_id")));
                    lprItem.setImagePath(cursor.getString(cursor.getColumnIndex("car_image_path")));
                    lprItem.setType(cursor.getString(cursor.getColumnIndex("selected_data")));
                    lprItem.setRegNo(cursor.getString(cursor.getColumnIndex("output_value")));
                    lprItem.setImageUrl(cursor.getString(cursor.getColumnIndex("car_image_url")));
                    lprItem.setSynced(cursor.getInt(cursor.getColumnIndex("is_synced")));
                    lprItem.setOcrValue(cursor.getString(cursor.getColumnIndex("ocr_value")));
                    itemList.add(lprItem);
                    // Each row's type, registration number and OCR value is written to the error
                    // log.
                    Log.e("getStockDataType", lprItem.getType());
                    Log.e("getStockValue", lprItem.getRegNo());
                    Log.e("getOcrValue", lprItem.getOcrValue());
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        // return item list
        return itemList;
    }

    /**
     * Tells whether another LPR row, not the one with this id, already holds the same
     * selected_data and output_value pair; used when editing an existing row so that the row does
     * not count as its own duplicate.
     */
    public boolean isDuplicateLprItem(int id, String selectedData, String output) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Values are passed as bind arguments, with the id turned into text; a null
            // selectedData or output makes the argument binding throw, and the catch turns that
            // into false.
            Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseSchema.lprListTable + " WHERE lpr_item_id != ? AND selected_data = ? AND output_value = ?", new String[]{String.valueOf(id), selectedData, output});
            int count = cursor.getCount();
            cursor.close();
            db.close();

            // True when at least one other row matches; the count includes every match, so two
            // existing copies also give true.
            return count != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when the location table holds any row; the full SELECT * is only counted, no column is
     * read.
     */
    public boolean hasLocations() {
        try{
            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseSchema.locationTable, null);
            int count = cursor.getCount();
            cursor.close();
            db.close();
            return count > 0;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes one OCR tracing row by its id, the value insertOcrTracingItem returned; only the
     * database row is removed.
     */
    public void deleteOcrTracingItem(long id, String directory) {
        try{
            SQLiteDatabase db = getWritableDatabase();
            db.delete(DatabaseSchema.ocrTracingListTable, "ocr_tracing_item_id=? ", new String[]{String.valueOf(id)});
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * True when the master vehicle table has any row, for example after upsertVehicleDetails has
     * run at least once since the last deleteAllVehicleDetails.
     */
    public boolean hasVehicleDetails(){
        try{
            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseSchema.masterTable, null);
            int count = cursor.getCount();
            cursor.close();
            db.close();
            return count > 0;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null where clause deletes every OCR tracing row but keeps the table itself, unlike the
     * DROP in onUpgrade.
     */
    public void deleteAllOcrTracingItems() {
        try{
            SQLiteDatabase db = getWritableDatabase();
            db.delete(DatabaseSchema.ocrTracingListTable, null, null);
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Counts every LPR row, synced or not; with countSyncedLprItems this gives the progress of
     * uploads, such as 4 synced of 10.
     */
    public int countLprItems() {
        int count = 0;
        try{
            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseSchema.lprListTable, null);
            count =  cursor.getCount();
            cursor.close();
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Same check as isDuplicateLprItem but on the OCR tracing table, excluding the row with this
     * id so an item being edited does not match itself.
     */
    public boolean isDuplicateOcrItem(long id, String selectedData, String output) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseSchema.ocrTracingListTable + " WHERE ocr_tracing_item_id != ? AND selected_data = ? AND output_value = ?", new String[]{String.valueOf(id), selectedData, output});
            int count = cursor.getCount();
            cursor.close();
            db.close();

            return count != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks the whole OCR tracing table with no id exclusion, so it fits a check made before
     * insertOcrTracingItem, when the new row has no id yet.
     */
    public boolean isDuplicateSelection(String selectedData, String output) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseSchema.ocrTracingListTable + " WHERE selected_data = ? AND output_value = ?", new String[]{selectedData, output});
            int count = cursor.getCount();
            cursor.close();
            db.close();

            return count != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Counts LPR rows whose is_synced is 1, the value updateLprImageUrl writes once an image URL
     * has been stored.
     */
    public int countSyncedLprItems() {
        int count = 0;
        try{
            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseSchema.lprListTable + " WHERE is_synced = '1'", null);
            count =  cursor.getCount();
            cursor.close();
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Exact, case-sensitive match on reg_no in the yard stock table; insertStockItem and
     * updateStockRegNo store the text as given, so "ab12" and "AB12" are different here.
     */
    public boolean hasRegNo(String regNo) {
        try{
            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseSchema.yardStockTable + " WHERE reg_no = ?", new String[]{regNo});
            int count = cursor.getCount();
            cursor.close();
            db.close();
            return count != 0;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Moves one queued request to the completed table: it reads the first queued row matching id,
     * type and status, copies a fixed set of columns into a new completed row, then deletes the
     * queued rows for that id and type.
     */
    public void moveRequestToHistory(String contractId, String reqType, String status, boolean isSecured) {
        try{
            SQLiteDatabase db = getWritableDatabase();
            // All three keys must match for a copy to happen; if none match, nothing is inserted
            // or deleted.
            Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseSchema.inQueueTable + " WHERE yms_id = ?" +
                    " AND req_type = ?"+
                    " AND status = ?", new String[]{contractId, reqType, status});
            if(cursor.getCount() > 0){
                // Only the first matching row is copied even if several rows share id, type and
                // status.
                cursor.moveToFirst();

                ContentValues values = new ContentValues();
                values.put("req_type", reqType);
                // Column values are copied exactly as stored, so fields encrypted when the request
                // was queued stay encrypted in the completed row, and getRequestsByType must be
                // called with the same isSecured value to read them.
                values.put("yms_id", cursor.getString(cursor.getColumnIndex("yms_id")));
                // The queued contract_no lands in the completed table's prospect_no column, which
                // getRequestsByType reads back as the branch code.
                values.put("prospect_no", cursor.getString(cursor.getColumnIndex("contract_no")));
                values.put("make", cursor.getString(cursor.getColumnIndex("make")));
                values.put("model", cursor.getString(cursor.getColumnIndex("model")));
                values.put("variant", cursor.getString(cursor.getColumnIndex("variant")));
                values.put("year", cursor.getString(cursor.getColumnIndex("year")));
                // Columns with no queued source are filled with an empty string, passed through
                // encrypt when isSecured is true so that reads with decryption see the same format
                // as every other field.
                values.put("kilometer", (isSecured ? AppUtils.encrypt("") : ""));
                values.put("ownership", (isSecured ? AppUtils.encrypt("") : ""));
                values.put("location", cursor.getString(cursor.getColumnIndex("location")));
                values.put("front", (isSecured ? AppUtils.encrypt("") : ""));
                values.put("lead_date", cursor.getString(cursor.getColumnIndex("lead_date")));
                values.put("repo_kit_url", (isSecured ? AppUtils.encrypt("") : ""));
                values.put("reg_no", cursor.getString(cursor.getColumnIndex("reg_no")));
                values.put("cancel_status", cursor.getString(cursor.getColumnIndex("cancel_status")));
                values.put("completed_repokit_status", cursor.getString(cursor.getColumnIndex("completed_repokit_status")));
                values.put("upload_signed_completed_repokit_status", cursor.getString(cursor.getColumnIndex("upload_signed_completed_repokit_status")));
                values.put("postrepo_type", cursor.getString(cursor.getColumnIndex("postrepo_type")));
                values.put("postrepo_status", cursor.getString(cursor.getColumnIndex("postrepo_status")));
                values.put("signed_release_letter_status", cursor.getString(cursor.getColumnIndex("signed_release_letter_status")));
                values.put("signed_release_letter_url", (isSecured ? AppUtils.encrypt("") : ""));
                // The insert comes before the delete, so the history row is written before the
                // queued copy disappears.
                db.insert(DatabaseSchema.completedTable, null, values);
                // The delete matches only id and type, so queued rows of that id and type with any
                // status are removed, not just the one that was copied.
                db.delete(DatabaseSchema.inQueueTable, "yms_id=? AND req_type=? ", new String[]{contractId, reqType});
            }
            cursor.close();
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Deletes one yard stock row by stock_id; only the row is removed.
     */
    public void deleteStockItem(int id, String directory) {
        try{
            SQLiteDatabase db = getWritableDatabase();
            db.delete(DatabaseSchema.yardStockTable, "stock_id=? ", new String[]{String.valueOf(id)});
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets req_type on every completed row with this yms_id, whatever its current type, which
     * moves those rows to a different getRequestsByType list; req_type is written unencrypted so
     * the type filters keep matching.
     */
    public void updateRequestType(String id, String type, boolean isSecured) {
        try{
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("req_type", type);
            db.update(DatabaseSchema.completedTable, values, "yms_id=? ", new String[]{id});
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Clears every yard row, as done before saving a fresh yard list with saveYard.
     */
    public void deleteAllYards(boolean isSecured) {
        try{
            SQLiteDatabase db = getWritableDatabase();
            db.delete(DatabaseSchema.yardTable, null, null);
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets status (unencrypted) and repo_date (encrypted when isSecured) on every queued row with
     * this id and type, whatever its current status. Example: a row listed under status "0" and
     * given status "1" here stops appearing in getRequestsByTypeAndStatus(type, "0") and shows
     * under "1".
     */
    public void updateRepoDate(String contractId, String reqType, String status, String repoDate, boolean isSecured) {
        try{
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("status", status);
            values.put("repo_date", (isSecured ? AppUtils.encrypt(repoDate) : repoDate));
            db.update(DatabaseSchema.inQueueTable, values, "yms_id=? AND req_type=? ", new String[]{String.valueOf(contractId), String.valueOf(reqType)});
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * True when no LPR row has is_synced stored as 0, so an empty table gives true; an exception
     * gives false, the same as pending uploads.
     */
    public boolean isAllLprSynced() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseSchema.lprListTable + " WHERE is_synced = '0'", null);
            int count = cursor.getCount();
            cursor.close();
            db.close();

            return count == 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Updates only rows still at status "0" for this id and type; once updateRepoDate has changed
     * the status, this call matches nothing and does nothing.
     */
    public void updateReleaseLetterStatus(String contractId, String reqType, String releaseLetterStatus, boolean isSecured) {
        try{
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("release_letter_status", (isSecured ? AppUtils.encrypt(releaseLetterStatus) : releaseLetterStatus));
            db.update(DatabaseSchema.inQueueTable, values, "yms_id=? AND req_type=? AND status=? ", new String[]{contractId, reqType, "0"});
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores the repo kit value, encrypted when isSecured, on queued rows at status "0" for this
     * id and type; rows at other statuses are left as they were.
     */
    public void updateRepoKit(String contractId, String reqType, String repoKit, boolean isSecured) {
        try{
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("repo_kit", (isSecured ? AppUtils.encrypt(repoKit) : repoKit));
            db.update(DatabaseSchema.inQueueTable, values, "yms_id=? AND req_type=? AND status=? ", new String[]{contractId, reqType, "0"});
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the first client row with this role as a ClientConfig; when no row matches or the
     * query throws, a new empty ClientConfig is returned, never null.
     */
    public ClientConfig getClientByRole(String clientRole) {
        ClientConfig clientData = new ClientConfig();
        try {
            SQLiteDatabase db = getReadableDatabase();
            // The role is a bind argument here, while the int-based client lookups further down
            // put the role into a quoted literal; both compare client_role as text against the
            // stored value.
            Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseSchema.clientTable + " WHERE client_role = ?", new String[]{clientRole});
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                // client_role is read as an int into the client id, matching insertClient, which
                // writes the id into client_role.
                clientData.setClientId(cursor.getInt(cursor.getColumnIndex("client_role")));
                clientData.setClientName(cursor.getString(cursor.getColumnIndex("client_name")));
                clientData.setClientImageUrl(cursor.getString(cursor.getColumnIndex("client_image")));
                clientData.setClientUrl(cursor.getString(cursor.getColumnIndex("base_url")));
                clientData.setReportUrl(cursor.getString(cursor.getColumnIndex("report_url")));
                clientData.setAuthType(cursor.getInt(cursor.getColumnIndex("clientAuthType")));
                clientData.setAuthUrl(cursor.getString(cursor.getColumnIndex("clientAuthUrl")));
                // Flags are stored by insertClient as 1 or 0; only 1 reads back as true, so any
                // other stored value reads as false.
                clientData.setSimplifiedYms(cursor.getInt(cursor.getColumnIndex("is_simplified_yms")) == 1);
                clientData.setAdvancedYms(cursor.getInt(cursor.getColumnIndex("is_advanced_yms")) == 1);
                clientData.setOtpAuth(cursor.getInt(cursor.getColumnIndex("is_otp_auth")) == 1);
                clientData.setYmsRegister(cursor.getInt(cursor.getColumnIndex("is_yms_register2")) == 1);
                clientData.setMobileVersion(cursor.getString(cursor.getColumnIndex("mobileVersion")));
                clientData.setContractNoRegExp(cursor.getString(cursor.getColumnIndex("contractNoRegExp")));
                clientData.setVehicleCategories(cursor.getString(cursor.getColumnIndex("vehicleCategories")));
                clientData.setBuyerFlag(cursor.getInt(cursor.getColumnIndex("buyerFlag")));
                clientData.setBillingType(cursor.getInt(cursor.getColumnIndex("billing_type")));
                clientData.setTrainingStatus(cursor.getInt(cursor.getColumnIndex("training_status")));
            }
            cursor.close();
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        // The whole object, found or empty, is serialised with Gson and written to the error log.
        Log.e("clientData", new Gson().toJson(clientData));
        return clientData;
    }

    /**
     * Returns the set of location names in ascending text order, each name once.
     */
    public List<String> getDistinctLocations(){

        List<String> entries = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            // insertLocation uppercases names, so "north yard" and "North Yard" are both stored as
            // "NORTH YARD" and DISTINCT returns one entry for them.
            Cursor cursor = db.rawQuery("SELECT DISTINCT location FROM " + DatabaseSchema.locationTable + " ORDER BY location ASC" , null);
            Log.i("Count-->",cursor.getCount() + "");
            // The count check stands in for moveToFirst: the do-while reads the current row before
            // checking for another, so it must not start on an empty cursor.
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                do{
                    entries.add(cursor.getString(cursor.getColumnIndex("location")));
                }while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return entries;
    }

    /**
     * Writes the repo status and the pre-repo police date together, each encrypted when isSecured,
     * on queued rows at status "0" for this id and type.
     */
    public void updateRepoStatus(String contractId, String reqType, String repoStatus, String policeDate, boolean isSecured) {
        try{
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("repo_status", (isSecured ? AppUtils.encrypt(repoStatus) : repoStatus));
            values.put("pre_repo_police_date", (isSecured ? AppUtils.encrypt(policeDate) : policeDate));
            db.update(DatabaseSchema.inQueueTable, values, "yms_id=? AND req_type=? AND status=? ", new String[]{contractId, reqType, "0"});
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes tace_status, encrypted when isSecured, to queued rows at status "0";
     * getRequestsByTypeAndStatus reads this column back into the dealer code field.
     */
    public void updateTaceStatus(String contractId, String reqType, String taceStatus, boolean isSecured) {
        try{
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("tace_status", (isSecured ? AppUtils.encrypt(taceStatus) : taceStatus));
            db.update(DatabaseSchema.inQueueTable, values, "yms_id=? AND req_type=? AND status=? ", new String[]{contractId, reqType, "0"});
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Changes the selection and output of one LPR row; true means no exception occurred, not that
     * a row was changed, since the update count is ignored.
     */
    public boolean updateLprSelection(int id, String selectedData, String output) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("selected_data", selectedData);
            values.put("output_value", output);
            db.update(DatabaseSchema.lprListTable, values, "lpr_item_id=? ", new String[]{String.valueOf(id)});
            db.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Points an LPR row at a new local image and clears its URL and sets is_synced to 0, so the
     * row counts as unsynced again until updateLprImageUrl runs.
     */
    public void updateLprImagePath(int itemId, String label, String imagePath) {
        try{
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("car_image_path", imagePath);
            values.put("car_image_url", "");
            values.put("is_synced", 0);
            db.update(DatabaseSchema.lprListTable, values, "lpr_item_id=? ", new String[]{String.valueOf(itemId)});
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Records the uploaded image URL and sets is_synced to 1, which is what countSyncedLprItems
     * and isAllLprSynced look at.
     */
    public void updateLprImageUrl(int itemId, String label, String imageUrl) {
        try{
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("car_image_url", imageUrl);
            values.put("is_synced", 1);
            db.update(DatabaseSchema.lprListTable, values, "lpr_item_id=? ", new String[]{String.valueOf(itemId)});
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads billing_type for one client role; the int role is written into a quoted literal, and
     * the result stays 0 when no row matches or the query throws.
     */
    public int getClientBillingType(int clientRole) {
        int clientBillingType = 0;
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseSchema.clientTable + " WHERE client_role = '" + clientRole + "'", null);
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                clientBillingType = cursor.getInt(cursor.getColumnIndex("billing_type"));
            }
            cursor.close();
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        Log.e("getClientBillingType", "" + clientBillingType);
        return clientBillingType;
    }

    /**
     * Stores the repo kit on one OCR tracing row as given; unlike updateRepoKit there is no
     * isSecured flag and no encryption.
     */
    public boolean updateOcrRepoKit(long id, String repoKit) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("repo_kit", repoKit);
            db.update(DatabaseSchema.ocrTracingListTable, values, "ocr_tracing_item_id=? ", new String[]{String.valueOf(id)});
            db.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads buyerFlag for one client role; 0 covers both "flag is 0" and "client not found or
     * query failed".
     */
    public int getClientBuyerFlag(int clientRole) {
        int clientBuyerFlag = 0;
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseSchema.clientTable + " WHERE client_role = '" + clientRole + "'", null);
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                clientBuyerFlag = cursor.getInt(cursor.getColumnIndex("buyerFlag"));
            }
            cursor.close();
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        Log.e("getClientBuyerFlag", "" + clientBuyerFlag);
        return clientBuyerFlag;
    }

    /**
     * Reads every OCR tracing row into VehicleDetails2 objects in SQLite's return order; an empty
     * table gives an empty list.
     */
    public List<VehicleDetails2> getAllOcrTracingItems() {
        List<VehicleDetails2> itemList = new ArrayList<VehicleDetails2>();
        try{
            // Select All Query
            String selectQuery = "SELECT * FROM " + DatabaseSchema.ocrTracingListTable;

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()){
                do {
                    VehicleDetails2 ocrTracingItem = new VehicleDetails2();
                    // The id column is read as an int here, while insertOcrTracingItem and the
                    // update methods handle the id as a long.
                    ocrTracingItem.setItemId(cursor.getInt(cursor.getColumnIndex("ocr_tracing_item_id")));
                    ocrTracingItem.setVehicleImage(cursor.getString(cursor.getColumnIndex("car_image_path")));
                    ocrTracingItem.setSelectedData(cursor.getString(cursor.getColumnIndex("selected_data")));
                    ocrTracingItem.setOutputValue(cursor.getString(cursor.getColumnIndex("output_value")));
                    ocrTracingItem.setLeadStatus(cursor.getString(cursor.getColumnIndex("lead_status")));
                    ocrTracingItem.setYmsId(cursor.getString(cursor.getColumnIndex("yms_id")));
                    ocrTracingItem.setContractNo(cursor.getString(cursor.getColumnIndex("contract_no")));
                    ocrTracingItem.setRegNo(cursor.getString(cursor.getColumnIndex("reg_no")));
                    ocrTracingItem.setChassisNo(cursor.getString(cursor.getColumnIndex("chassis_no")));
                    ocrTracingItem.setEngineNo(cursor.getString(cursor.getColumnIndex("engine_no")));
                    ocrTracingItem.setLeadDate(cursor.getString(cursor.getColumnIndex("lead_date")));
                    // client_role is read as a string into the client id here, where the client
                    // table methods read client_role as an int.
                    ocrTracingItem.setClientId(cursor.getString(cursor.getColumnIndex("client_role")));
                    ocrTracingItem.setClientName(cursor.getString(cursor.getColumnIndex("client_name")));
                    // repo_kit becomes the repo kit type, and pre_repo_status and
                    // pre_repo_police_date map to the pre-repo status and police date that
                    // updateOcrPrePolice writes.
                    ocrTracingItem.setRepoKitType(cursor.getString(cursor.getColumnIndex("repo_kit")));
                    ocrTracingItem.setPreRepoStatus(cursor.getString(cursor.getColumnIndex("pre_repo_status")));
                    ocrTracingItem.setPrePoliceDate(cursor.getString(cursor.getColumnIndex("pre_repo_police_date")));
                    ocrTracingItem.setRepoStatus(cursor.getString(cursor.getColumnIndex("repo_status")));
                    ocrTracingItem.setRepoDate(cursor.getString(cursor.getColumnIndex("repo_date")));
                    ocrTracingItem.setRepoKitUrl(cursor.getString(cursor.getColumnIndex("repo_kit_url")));
                    itemList.add(ocrTracingItem);
                    // Each built item is serialised with Gson and written to the error log.
                    Log.e("item", new Gson().toJson(ocrTracingItem));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        // return item list
        return itemList;
    }

    /**
     * Clears lead_status to an empty string and sets a new selection and output on one OCR row,
     * taking the item out of the COMPLETED or PENDING states the mark methods set.
     */
    public boolean resetOcrSelection(long id, String selectedData, String output) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("lead_status", "");
            values.put("selected_data", selectedData);
            values.put("output_value", output);
            db.update(DatabaseSchema.ocrTracingListTable, values, "ocr_tracing_item_id=? ", new String[]{String.valueOf(id)});
            db.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Counts every OCR tracing row regardless of lead_status.
     */
    public int countOcrTracingItems() {
        int count = 0;
        try{
            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseSchema.ocrTracingListTable, null);
            count =  cursor.getCount();
            cursor.close();
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Writes every lead-related field of the item back to its row, keyed by getItemId; the image
     * paths, selected_data and output_value are not touched, and any null getter stores NULL in
     * its column.
     */
    public boolean updateOcrTracingItem(VehicleDetails2 pendingImagesItem) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("lead_status", pendingImagesItem.getLeadStatus());
            values.put("yms_id", pendingImagesItem.getYmsId());
            values.put("contract_no", pendingImagesItem.getContractNo());
            values.put("reg_no", pendingImagesItem.getRegNo());
            values.put("chassis_no", pendingImagesItem.getChassisNo());
            values.put("engine_no", pendingImagesItem.getEngineNo());
            values.put("lead_date", pendingImagesItem.getLeadDate());
            values.put("client_role", pendingImagesItem.getClientId());
            values.put("client_name", pendingImagesItem.getClientName());
            values.put("repo_kit", pendingImagesItem.getRepoKitType());
            values.put("pre_repo_status", pendingImagesItem.getPreRepoStatus());
            values.put("pre_repo_police_date", pendingImagesItem.getPrePoliceDate());
            values.put("repo_status", pendingImagesItem.getRepoStatus());
            values.put("repo_date", pendingImagesItem.getRepoDate());
            values.put("repo_kit_url", pendingImagesItem.getRepoKitUrl());
            // True means the update ran without an exception; an id that matches no row still
            // returns true.
            db.update(DatabaseSchema.ocrTracingListTable, values, "ocr_tracing_item_id=? ", new String[]{String.valueOf(pendingImagesItem.getItemId())});
            db.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the client's contract number pattern; the result is "" when no client matches or the
     * query throws, but null when the row exists and the column is NULL.
     */
    public String getClientContractNoRegExp(int clientRole) {
        String contractNoRegExp = "";
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseSchema.clientTable + " WHERE client_role = '" + clientRole + "'", null);
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                contractNoRegExp = cursor.getString(cursor.getColumnIndex("contractNoRegExp"));
            }
            cursor.close();
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        Log.e("getClientContractNoRegExp", "" + contractNoRegExp);
        return contractNoRegExp;
    }

    /**
     * Returns one page of completed requests of the given type, decrypting each field when
     * isSecured is true.
     */
    public List<InspectionRecord> getPagedRequestsByType(String requestType, int rowsPerPage, int pageNo, boolean isSecured) {
        List<InspectionRecord> itemList = new ArrayList<InspectionRecord>();
        try{
            // Create query
            String selectQuery = "SELECT * FROM " + DatabaseSchema.completedTable + " WHERE req_type = ? LIMIT '" + (String.valueOf(rowsPerPage)) + "' " +
                    "OFFSET '" + (String.valueOf(pageNo)) + "'";

            // The built SQL, with the type still shown as a placeholder, is written to the error
            // log.
            Log.e("query", selectQuery);

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{requestType});

            // Loop data and adding to list
            if (cursor.moveToFirst()){
                do {
                    InspectionRecord inspectionDetails = new InspectionRecord();
                    // yms_id is read without decryption because insertRequest and the move methods
                    // store it unencrypted.
                    inspectionDetails.setRecordKey(cursor.getString(cursor.getColumnIndex("yms_id")));
                    // Each column goes to the same field insertRequest took it from, so
                    // prospect_no goes back to the branch code, make to the chassis number, and so
                    // on down to signed_release_letter_url into the updated-at field.
                    inspectionDetails.setBranchCode((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("prospect_no"))) : cursor.getString(cursor.getColumnIndex("prospect_no"))));
                    inspectionDetails.setChassisNo((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("make"))) : cursor.getString(cursor.getColumnIndex("make"))));
                    inspectionDetails.setEngineNo((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("model"))) : cursor.getString(cursor.getColumnIndex("model"))));
                    inspectionDetails.setOwnerName((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("variant"))) : cursor.getString(cursor.getColumnIndex("variant"))));
                    inspectionDetails.setOwnerAddress((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("year"))) : cursor.getString(cursor.getColumnIndex("year"))));
                    inspectionDetails.setColour((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("kilometer"))) : cursor.getString(cursor.getColumnIndex("kilometer"))));
                    inspectionDetails.setFuelType((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("ownership"))) : cursor.getString(cursor.getColumnIndex("ownership"))));
                    inspectionDetails.setTransmission((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("location"))) : cursor.getString(cursor.getColumnIndex("location"))));
                    inspectionDetails.setOdometer((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("front"))) : cursor.getString(cursor.getColumnIndex("front"))));
                    inspectionDetails.setInspectionDate((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("lead_date"))) : cursor.getString(cursor.getColumnIndex("lead_date"))));
                    inspectionDetails.setInspectionResult((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("repo_kit_url"))) : cursor.getString(cursor.getColumnIndex("repo_kit_url"))));
                    inspectionDetails.setInspectorName((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("repo_date"))) : cursor.getString(cursor.getColumnIndex("repo_date"))));
                    inspectionDetails.setRemarks((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("reg_no"))) : cursor.getString(cursor.getColumnIndex("reg_no"))));
                    inspectionDetails.setStatus((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("cancel_status"))) : cursor.getString(cursor.getColumnIndex("cancel_status"))));
                    inspectionDetails.setCategory((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("completed_repokit_status"))) : cursor.getString(cursor.getColumnIndex("completed_repokit_status"))));
                    inspectionDetails.setGrade((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("upload_signed_completed_repokit_status"))) : cursor.getString(cursor.getColumnIndex("upload_signed_completed_repokit_status"))));
                    inspectionDetails.setLocation((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("postrepo_type"))) : cursor.getString(cursor.getColumnIndex("postrepo_type"))));
                    inspectionDetails.setNote((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("postrepo_status"))) : cursor.getString(cursor.getColumnIndex("postrepo_status"))));
                    inspectionDetails.setCreatedAt((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("signed_release_letter_status"))) : cursor.getString(cursor.getColumnIndex("signed_release_letter_status"))));
                    inspectionDetails.setUpdatedAt((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("signed_release_letter_url"))) : cursor.getString(cursor.getColumnIndex("signed_release_letter_url"))));
                    itemList.add(inspectionDetails);
                } while (cursor.moveToNext());
            }

            // Close db connection
            cursor.close();
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return itemList;
    }

    /**
     * Stores the pre-repo police date and status on one OCR tracing row as given, with no
     * encryption.
     */
    public boolean updateOcrPrePolice(long id, String policeDate, String policeStatus) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("pre_repo_police_date", policeDate);
            values.put("pre_repo_status", policeStatus);
            db.update(DatabaseSchema.ocrTracingListTable, values, "ocr_tracing_item_id=? ", new String[]{String.valueOf(id)});
            db.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets lead_status to "COMPLETED"; with the two other mark methods and resetOcrSelection,
     * these are the lead_status values written in this class.
     */
    public boolean markOcrCompleted(long id) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("lead_status", "COMPLETED");
            db.update(DatabaseSchema.ocrTracingListTable, values, "ocr_tracing_item_id=? ", new String[]{String.valueOf(id)});
            db.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets lead_status to "PENDING IMAGES" on one OCR tracing row; the return value reports only
     * that no exception occurred.
     */
    public boolean markOcrPendingImages(long id) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("lead_status", "PENDING IMAGES");
            db.update(DatabaseSchema.ocrTracingListTable, values, "ocr_tracing_item_id=? ", new String[]{String.valueOf(id)});
            db.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets lead_status to "PENDING POST REPO" on one OCR tracing row.
     */
    public boolean markOcrPendingPostRepo(long id) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("lead_status", "PENDING POST REPO");
            db.update(DatabaseSchema.ocrTracingListTable, values, "ocr_tracing_item_id=? ", new String[]{String.valueOf(id)});
            db.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns every stored client as a ClientConfig, using the same column-to-field mapping as
     * getClientByRole.
     */
    public List<ClientConfig> getAllClients() {
        List<ClientConfig> clients = new ArrayList<ClientConfig>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseSchema.clientTable, null);
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                do{
                    ClientConfig clientData = new ClientConfig();
                    clientData.setClientId(cursor.getInt(cursor.getColumnIndex("client_role")));
                    clientData.setClientName(cursor.getString(cursor.getColumnIndex("client_name")));
                    clientData.setClientImageUrl(cursor.getString(cursor.getColumnIndex("client_image")));
                    clientData.setClientUrl(cursor.getString(cursor.getColumnIndex("base_url")));
                    clientData.setReportUrl(cursor.getString(cursor.getColumnIndex("report_url")));
                    clientData.setAuthType(cursor.getInt(cursor.getColumnIndex("clientAuthType")));
                    clientData.setAuthUrl(cursor.getString(cursor.getColumnIndex("clientAuthUrl")));
                    clientData.setSimplifiedYms(cursor.getInt(cursor.getColumnIndex("is_simplified_yms")) == 1);
                    clientData.setAdvancedYms(cursor.getInt(cursor.getColumnIndex("is_advanced_yms")) == 1);
                    clientData.setOtpAuth(cursor.getInt(cursor.getColumnIndex("is_otp_auth")) == 1);
                    clientData.setYmsRegister(cursor.getInt(cursor.getColumnIndex("is_yms_register2")) == 1);
                    clientData.setMobileVersion(cursor.getString(cursor.getColumnIndex("mobileVersion")));
                    clientData.setContractNoRegExp(cursor.getString(cursor.getColumnIndex("contractNoRegExp")));
                    clientData.setVehicleCategories(cursor.getString(cursor.getColumnIndex("vehicleCategories")));
                    clientData.setBuyerFlag(cursor.getInt(cursor.getColumnIndex("buyerFlag")));
                    clientData.setBillingType(cursor.getInt(cursor.getColumnIndex("billing_type")));
                    clientData.setTrainingStatus(cursor.getInt(cursor.getColumnIndex("training_status")));
                    clients.add(clientData);
                }while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return clients;
    }

    /**
     * Returns one page of queued requests matching both type and status, decrypting each field
     * except yms_id and status when isSecured is true.
     */
    public List<VehicleDetails> getPagedRequestsByStatus(String requestType, String requestStatus, int rowsPerPage, int pageNo, boolean isSecured) {
        List<VehicleDetails> itemList = new ArrayList<VehicleDetails>();
        try{
            // Create query
            String selectQuery = "SELECT * FROM " + DatabaseSchema.inQueueTable + " WHERE req_type = ? AND status = ? LIMIT '" + (String.valueOf(rowsPerPage)) + "' " +
                    "OFFSET '" + (String.valueOf(pageNo)) + "'";

            Log.e("query", selectQuery);

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{requestType, requestStatus});

            // Loop data and adding to list
            if (cursor.moveToFirst()){
                do {
                    VehicleDetails vehicleDetails = new VehicleDetails();
                    vehicleDetails.setVehicleId(cursor.getString(cursor.getColumnIndex("yms_id")));
                    // contract_no is read into the registration number field, the reverse of
                    // insertFullRequest; every column below follows the same pairing as that
                    // insert.
                    vehicleDetails.setRegistrationNo((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("contract_no"))) : cursor.getString(cursor.getColumnIndex("contract_no"))));
                    vehicleDetails.setVin((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("reg_no"))) : cursor.getString(cursor.getColumnIndex("reg_no"))));
                    // year holds the seating capacity as text, written by insertFullRequest
                    // through String.valueOf; if the text does not parse as an int, the exception
                    // ends the loop and the list keeps only the rows read before it.
                    vehicleDetails.setSeatingCapacity(Integer.parseInt((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("year"))) : cursor.getString(cursor.getColumnIndex("year")))));
                    vehicleDetails.setPlateType((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("make"))) : cursor.getString(cursor.getColumnIndex("make"))));
                    vehicleDetails.setGrossWeight((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("model"))) : cursor.getString(cursor.getColumnIndex("model"))));
                    vehicleDetails.setCylinderCount((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("variant"))) : cursor.getString(cursor.getColumnIndex("variant"))));
                    vehicleDetails.setStateCode((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("location"))) : cursor.getString(cursor.getColumnIndex("location"))));
                    vehicleDetails.setImportDate((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("branch_code"))) : cursor.getString(cursor.getColumnIndex("branch_code"))));
                    vehicleDetails.setInsuranceType((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("chassis_no"))) : cursor.getString(cursor.getColumnIndex("chassis_no"))));
                    vehicleDetails.setMaintenanceDate((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("engine_no"))) : cursor.getString(cursor.getColumnIndex("engine_no"))));
                    vehicleDetails.setLastServiceDate((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("report_status"))) : cursor.getString(cursor.getColumnIndex("report_status"))));
                    vehicleDetails.setMileage((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("customer_name"))) : cursor.getString(cursor.getColumnIndex("customer_name"))));
                    vehicleDetails.setInspectionDate((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("lead_date"))) : cursor.getString(cursor.getColumnIndex("lead_date"))));
                    vehicleDetails.setOwnerPhone((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("no_of_days"))) : cursor.getString(cursor.getColumnIndex("no_of_days"))));
                    vehicleDetails.setOwnerEmail((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("release_date"))) : cursor.getString(cursor.getColumnIndex("release_date"))));
                    vehicleDetails.setEngineCode((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("charge_per_day"))) : cursor.getString(cursor.getColumnIndex("charge_per_day"))));
                    vehicleDetails.setExportStatus((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("max_amount"))) : cursor.getString(cursor.getColumnIndex("max_amount"))));
                    vehicleDetails.setImageUrl((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("advance_paid"))) : cursor.getString(cursor.getColumnIndex("advance_paid"))));
                    // status is stored unencrypted, so it is read without decrypt and can be
                    // matched in the WHERE clause.
                    vehicleDetails.setInspectionStatus(cursor.getString(cursor.getColumnIndex("status")));
                    vehicleDetails.setAccidentStatus((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("rfid_status"))) : cursor.getString(cursor.getColumnIndex("rfid_status"))));
                    vehicleDetails.setOwnerIdNo((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("page_step"))) : cursor.getString(cursor.getColumnIndex("page_step"))));
                    vehicleDetails.setNotes((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("kyc_status"))) : cursor.getString(cursor.getColumnIndex("kyc_status"))));
                    vehicleDetails.setRemarks((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("kyc_type"))) : cursor.getString(cursor.getColumnIndex("kyc_type"))));
                    vehicleDetails.setCustomField((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("kyc_number"))) : cursor.getString(cursor.getColumnIndex("kyc_number"))));
                    vehicleDetails.setSequenceNo((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("kyc_doc_url"))) : cursor.getString(cursor.getColumnIndex("kyc_doc_url"))));
                    vehicleDetails.setOwnerName((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("wavier_amt"))) : cursor.getString(cursor.getColumnIndex("wavier_amt"))));
                    vehicleDetails.setEngineNumber((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("vehicle_category"))) : cursor.getString(cursor.getColumnIndex("vehicle_category"))));
                    vehicleDetails.setColour((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("anypark_status"))) : cursor.getString(cursor.getColumnIndex("anypark_status"))));
                    vehicleDetails.setRegistrationDate((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("repo_kit"))) : cursor.getString(cursor.getColumnIndex("repo_kit"))));
                    vehicleDetails.setExpiryDate((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("repo_kit_url"))) : cursor.getString(cursor.getColumnIndex("repo_kit_url"))));
                    vehicleDetails.setFuelType((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("repo_status"))) : cursor.getString(cursor.getColumnIndex("repo_status"))));
                    vehicleDetails.setSeatCount((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("pre_repo_police_date"))) : cursor.getString(cursor.getColumnIndex("pre_repo_police_date"))));
                    vehicleDetails.setBodyType((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("entry_date"))) : cursor.getString(cursor.getColumnIndex("entry_date"))));
                    vehicleDetails.setInsuranceCompany((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("entry_time"))) : cursor.getString(cursor.getColumnIndex("entry_time"))));
                    vehicleDetails.setInsurancePolicyNo((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("repo_date"))) : cursor.getString(cursor.getColumnIndex("repo_date"))));
                    vehicleDetails.setInsuranceExpiry((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("exit_date"))) : cursor.getString(cursor.getColumnIndex("exit_date"))));
                    vehicleDetails.setRoadTaxExpiry((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("exit_time"))) : cursor.getString(cursor.getColumnIndex("exit_time"))));
                    vehicleDetails.setDealerCode((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("tace_status"))) : cursor.getString(cursor.getColumnIndex("tace_status"))));
                    vehicleDetails.setOriginCountry((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("customer_address"))) : cursor.getString(cursor.getColumnIndex("customer_address"))));
                    vehicleDetails.setMakeName((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("cancel_status"))) : cursor.getString(cursor.getColumnIndex("cancel_status"))));
                    vehicleDetails.setModelName((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("completed_repokit_status"))) : cursor.getString(cursor.getColumnIndex("completed_repokit_status"))));
                    vehicleDetails.setVariantName((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("upload_signed_completed_repokit_status"))) : cursor.getString(cursor.getColumnIndex("upload_signed_completed_repokit_status"))));
                    vehicleDetails.setManufactureYear((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("postrepo_type"))) : cursor.getString(cursor.getColumnIndex("postrepo_type"))));
                    vehicleDetails.setEngineCapacity((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("postrepo_status"))) : cursor.getString(cursor.getColumnIndex("postrepo_status"))));
                    vehicleDetails.setPriceEstimate((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("otp_status"))) : cursor.getString(cursor.getColumnIndex("otp_status"))));
                    vehicleDetails.setValuationDate((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("repokit_name"))) : cursor.getString(cursor.getColumnIndex("repokit_name"))));
                    vehicleDetails.setDoorCount((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("auth_person_name"))) : cursor.getString(cursor.getColumnIndex("auth_person_name"))));
                    vehicleDetails.setEmissionStandard((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("auth_person_mobile"))) : cursor.getString(cursor.getColumnIndex("auth_person_mobile"))));
                    vehicleDetails.setNetWeight((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("repo_type"))) : cursor.getString(cursor.getColumnIndex("repo_type"))));
                    vehicleDetails.setOdometerReading((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("addonoptions"))) : cursor.getString(cursor.getColumnIndex("addonoptions"))));
                    vehicleDetails.setChassisNumber((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("dealer_point_status"))) : cursor.getString(cursor.getColumnIndex("dealer_point_status"))));
                    vehicleDetails.setTransmissionType((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("online_payment_options"))) : cursor.getString(cursor.getColumnIndex("online_payment_options"))));
                    vehicleDetails.setVehicleCategoryName((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("release_letter_flow"))) : cursor.getString(cursor.getColumnIndex("release_letter_flow"))));
                    vehicleDetails.setVehicleCategoryCode((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("release_letter_status"))) : cursor.getString(cursor.getColumnIndex("release_letter_status"))));
                    vehicleDetails.setVehicleType((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("release_letter_url"))) : cursor.getString(cursor.getColumnIndex("release_letter_url"))));
                    vehicleDetails.setVehicleTypeCode((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("signed_release_letter_status"))) : cursor.getString(cursor.getColumnIndex("signed_release_letter_status"))));
                    vehicleDetails.setOwnerAddress((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("billing_type"))) : cursor.getString(cursor.getColumnIndex("billing_type"))));
                    vehicleDetails.setRoadTaxAmount((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("buffer_days"))) : cursor.getString(cursor.getColumnIndex("buffer_days"))));
                    vehicleDetails.setInspectionRemarks((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("client_role"))) : cursor.getString(cursor.getColumnIndex("client_role"))));
                    vehicleDetails.setVehicleStatus((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("client_name"))) : cursor.getString(cursor.getColumnIndex("client_name"))));
                    itemList.add(vehicleDetails);
                } while (cursor.moveToNext());
            }

            // Close db connection
            cursor.close();
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }

        // Return record details
        return itemList;
    }

    /**
     * Moves a queued request of type "ra" with the given status to the completed table under type
     * "postpolice", then deletes the queued "ra" rows for that id.
     */
    public void movePostPoliceRequest(String contractId, String status, boolean isSecured) {
        try{
            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseSchema.inQueueTable + " WHERE yms_id = ?" +
                    " AND req_type = 'ra'"+
                    " AND status = ?", new String[]{contractId, status});
            if(cursor.getCount() > 0){
                cursor.moveToFirst();

                ContentValues values = new ContentValues();
                // The history row gets type "postpolice", so it is listed by
                // getRequestsByType("postpolice"), not under "ra".
                values.put("req_type", "postpolice");
                values.put("yms_id", cursor.getString(cursor.getColumnIndex("yms_id")));
                values.put("prospect_no", cursor.getString(cursor.getColumnIndex("contract_no")));
                values.put("make", cursor.getString(cursor.getColumnIndex("make")));
                values.put("model", cursor.getString(cursor.getColumnIndex("model")));
                values.put("variant", cursor.getString(cursor.getColumnIndex("variant")));
                values.put("year", cursor.getString(cursor.getColumnIndex("year")));
                values.put("kilometer", (isSecured ? AppUtils.encrypt("") : ""));
                values.put("ownership", (isSecured ? AppUtils.encrypt("") : ""));
                values.put("location", cursor.getString(cursor.getColumnIndex("location")));
                values.put("front", (isSecured ? AppUtils.encrypt("") : ""));
                values.put("lead_date", cursor.getString(cursor.getColumnIndex("lead_date")));
                values.put("repo_kit_url", (isSecured ? AppUtils.encrypt("") : ""));
                // repo_date is copied here, while moveRequestToHistory leaves it out; the two
                // signed release letter columns, which moveRequestToHistory writes, are not set
                // here.
                values.put("repo_date", cursor.getString(cursor.getColumnIndex("repo_date")));
                values.put("reg_no", cursor.getString(cursor.getColumnIndex("reg_no")));
                values.put("cancel_status", cursor.getString(cursor.getColumnIndex("cancel_status")));
                values.put("completed_repokit_status", cursor.getString(cursor.getColumnIndex("completed_repokit_status")));
                values.put("upload_signed_completed_repokit_status", cursor.getString(cursor.getColumnIndex("upload_signed_completed_repokit_status")));
                values.put("postrepo_type", cursor.getString(cursor.getColumnIndex("postrepo_type")));
                values.put("postrepo_status", cursor.getString(cursor.getColumnIndex("postrepo_status")));
                db.insert(DatabaseSchema.completedTable, null, values);
                // Deletes all queued "ra" rows for this id whatever their status, after the
                // history row has been inserted.
                db.delete(DatabaseSchema.inQueueTable, "yms_id=? AND req_type=? ", new String[]{contractId, "ra"});
            }
            cursor.close();
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets postrepo_status, encrypted when isSecured, on completed rows with this id and type;
     * getRequestsByType reads this column into the note field.
     */
    public void updatePostRepoStatus(String contractId, String reqType, String val, boolean isSecured) {
        try{
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("postrepo_status", (isSecured ? AppUtils.encrypt(val) : val));
            db.update(DatabaseSchema.completedTable, values, "yms_id=? AND req_type=? ", new String[]{contractId, reqType});
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Clears the client table, as done before a fresh set of insertClient calls.
     */
    public void deleteAllClients() {
        try{
            SQLiteDatabase db = getWritableDatabase();
            db.delete(DatabaseSchema.clientTable, null, null);
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns only clients whose is_yms_register2 is 1, the value insertClient writes when
     * getYmsRegister is true.
     */
    public List<ClientConfig> getRegisteredClients() {
        List<ClientConfig> clients = new ArrayList<ClientConfig>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseSchema.clientTable + " WHERE is_yms_register2 = '1'", null);
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                do{
                    ClientConfig clientData = new ClientConfig();
                    clientData.setClientId(cursor.getInt(cursor.getColumnIndex("client_role")));
                    clientData.setClientName(cursor.getString(cursor.getColumnIndex("client_name")));
                    clientData.setClientImageUrl(cursor.getString(cursor.getColumnIndex("client_image")));
                    clientData.setClientUrl(cursor.getString(cursor.getColumnIndex("base_url")));
                    clientData.setReportUrl(cursor.getString(cursor.getColumnIndex("report_url")));
                    clientData.setAuthType(cursor.getInt(cursor.getColumnIndex("clientAuthType")));
                    clientData.setAuthUrl(cursor.getString(cursor.getColumnIndex("clientAuthUrl")));
                    clientData.setSimplifiedYms(cursor.getInt(cursor.getColumnIndex("is_simplified_yms")) == 1);
                    clientData.setAdvancedYms(cursor.getInt(cursor.getColumnIndex("is_advanced_yms")) == 1);
                    clientData.setOtpAuth(cursor.getInt(cursor.getColumnIndex("is_otp_auth")) == 1);
                    clientData.setYmsRegister(cursor.getInt(cursor.getColumnIndex("is_yms_register2")) == 1);
                    clientData.setMobileVersion(cursor.getString(cursor.getColumnIndex("mobileVersion")));
                    clientData.setContractNoRegExp(cursor.getString(cursor.getColumnIndex("contractNoRegExp")));
                    clientData.setVehicleCategories(cursor.getString(cursor.getColumnIndex("vehicleCategories")));
                    clientData.setBuyerFlag(cursor.getInt(cursor.getColumnIndex("buyerFlag")));
                    clientData.setBillingType(cursor.getInt(cursor.getColumnIndex("billing_type")));
                    clientData.setTrainingStatus(cursor.getInt(cursor.getColumnIndex("training_status")));
                    clients.add(clientData);
                }while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return clients;
    }

    /**
     * Writes upload_signed_completed_repokit_status, encrypted when isSecured, on completed rows
     * with this id and type; getRequestsByType reads it into the grade field.
     */
    public void updateSignedCompletedRepoKitStatus(String contractId, String reqType, String repoKit, boolean isSecured) {
        try{
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("upload_signed_completed_repokit_status", (isSecured ? AppUtils.encrypt(repoKit) : repoKit));
            db.update(DatabaseSchema.completedTable, values, "yms_id=? AND req_type=? ", new String[]{contractId, reqType});
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Clears all compare lists for every request type.
     */
    public void deleteAllCompareData(boolean isSecured) {
        try{
            SQLiteDatabase db = getWritableDatabase();
            db.delete(DatabaseSchema.compareTable, null, null);
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Points a stock row at a new image, clearing its URL and setting is_synced to 0, the same
     * reset updateLprImagePath does for LPR rows.
     */
    public void updateStockImagePath(int itemId, String label, String imagePath) {
        try{
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("image_path", imagePath);
            values.put("image_url", "");
            values.put("is_synced", 0);
            db.update(DatabaseSchema.yardStockTable, values, "stock_id=? ", new String[]{String.valueOf(itemId)});
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns every yard as a CodeNameEntry, decrypting code and name when isSecured is true; the
     * flag must match the one saveYard used.
     */
    public List<CodeNameEntry> getAllYards(boolean isSecured) {
        List<CodeNameEntry> entries = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseSchema.yardTable, null);
            Log.i("Count-->",cursor.getCount() + "");
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                do{
                    CodeNameEntry dealerDetails = new CodeNameEntry();
                    dealerDetails.setCode((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("yard_code"))) : cursor.getString(cursor.getColumnIndex("yard_code"))));
                    dealerDetails.setName((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("yard_name"))) : cursor.getString(cursor.getColumnIndex("yard_name"))));
                    entries.add(dealerDetails);
                }while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return entries;
    }

    /**
     * Replaces the reg_no of one stock row as given; true means no exception, not that a row
     * matched.
     */
    public boolean updateStockRegNo(int itemId, String directory, String regNo) {
        try{
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("reg_no", regNo);
            db.update(DatabaseSchema.yardStockTable, values, "stock_id=? ", new String[]{String.valueOf(itemId)});
            db.close();
            return true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes completed rows of one type, for example before writing a new list of that type with
     * insertRequest.
     */
    public void deleteRequestsByType(String requestType, boolean isSecured) {
        try{
            SQLiteDatabase db = getWritableDatabase();
            db.delete(DatabaseSchema.completedTable, "req_type=? ", new String[]{requestType});
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Counts every yard stock row.
     */
    public int countStockItems() {
        int count = 0;
        try{
            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseSchema.yardStockTable, null);
            count = cursor.getCount();
            cursor.close();
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Clears every dealer row, as done before saving a new list with insertDealer.
     */
    public void deleteAllDealers(boolean isSecured) {
        try{
            SQLiteDatabase db = getWritableDatabase();
            db.delete(DatabaseSchema.dealerTable, null, null);
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Deletes queued rows matching both type and status, leaving other statuses of the same type
     * in place.
     */
    public void deleteRequestsByTypeAndStatus(String requestType, String requestStatus, boolean isSecured) {
        try{
            SQLiteDatabase db = getWritableDatabase();
            db.delete(DatabaseSchema.inQueueTable, "req_type=? AND status=? ", new String[]{requestType, requestStatus});
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads training_status for one client role; 0 is returned when no client matches or the query
     * throws.
     */
    public int getClientTrainingStatus(int clientRole) {
        int clientTrainingStatus = 0;
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseSchema.clientTable + " WHERE client_role = '" + clientRole + "'", null);
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                clientTrainingStatus = cursor.getInt(cursor.getColumnIndex("training_status"));
            }
            cursor.close();
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        Log.e("getClientTrainingStatus", "" + clientTrainingStatus);
        return clientTrainingStatus;
    }

    public void deleteRequest(String contractId, String reqType, String status, boolean isSecured) {
        try{
            SQLiteDatabase db = getWritableDatabase();
            db.delete(DatabaseSchema.inQueueTable, "yms_id=? AND req_type=? AND status=?" , new String[]{contractId, reqType, status});
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no client matches or the row's column is NULL.
     */
    public String getClientVehicleCategories(int clientRole) {
        // Starts as null so that a missing client and a NULL column give the same result; the log
        // line below prints "null" for both.
        String vehicleCategory = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseSchema.clientTable + " WHERE client_role = '" + clientRole + "'", null);
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                vehicleCategory = cursor.getString(cursor.getColumnIndex("vehicleCategories"));
            }
            cursor.close();
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        Log.e("getClientVehicleCategories", "" + vehicleCategory);
        return vehicleCategory;
    }

    /**
     * True only when the client row exists and is_yms_register2 is 1; a missing client or a failed
     * query gives false.
     */
    public boolean isClientYmsRegistered(int clientRole) {
        boolean isClientYmsRegistered = false;
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseSchema.clientTable + " WHERE client_role = '" + clientRole + "'", null);
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                isClientYmsRegistered = cursor.getInt(cursor.getColumnIndex("is_yms_register2")) == 1;
            }
            cursor.close();
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        Log.e("ClientYMSRegisterStatus", "" + isClientYmsRegistered);
        return isClientYmsRegistered;
    }

    /**
     * Deletes one LPR row by id; only the row is removed.
     */
    public void deleteLprItem(int id, String directory) {
        try{
            SQLiteDatabase db = getWritableDatabase();
            db.delete(DatabaseSchema.lprListTable, "lpr_item_id=? ", new String[]{String.valueOf(id)});
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the compare list text stored for a request type, decrypted when isSecured is true,
     * or "" when none is stored or the query throws.
     */
    public String getCompareList(String requestType, boolean isSecured) {
        String vehicleToCompareList = "";
        try{
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseSchema.compareTable + " WHERE req_type = ?", new String[]{requestType});
            // Only the first matching row is read; insertCompareList adds a row without removing
            // older ones, so deleteAllCompareData has to run first to keep one list per type.
            if (cursor.moveToFirst()){
                vehicleToCompareList = (isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("compare_list"))) : cursor.getString(cursor.getColumnIndex("compare_list")));
            }
            cursor.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return vehicleToCompareList;
    }

    /**
     * Reads the yard stock table into LprRecord objects, filling id from stock_id plus the
     * registration number, image path, image URL and sync flag; type and OCR value stay unset.
     */
    public List<LprRecord> getAllStockItems() {
        List<LprRecord> itemList = new ArrayList<LprRecord>();
        try{
            // Select All Query
            String selectQuery = "SELECT * FROM " + DatabaseSchema.yardStockTable;

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()){
                do {
                    LprRecord lprItem = new LprRecord();
                    lprItem.setId(cursor.getInt(cursor.getColumnIndex("stock_id")));
                    lprItem.setRegNo(cursor.getString(cursor.getColumnIndex("reg_no")));
                    lprItem.setImagePath(cursor.getString(cursor.getColumnIndex("image_path")));
                    lprItem.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
                    lprItem.setSynced(cursor.getInt(cursor.getColumnIndex("is_synced")));
                    itemList.add(lprItem);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        // return item list
        return itemList;
    }

    /**
     * Removes every LPR row; countLprItems returns 0 afterwards, and isAllLprSynced returns true.
     */
    public void deleteAllLprItems() {
        try{
            SQLiteDatabase db = getWritableDatabase();
            db.delete(DatabaseSchema.lprListTable, null, null);
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removes every location, so hasLocations returns false until insertLocation runs again.
     */
    public void deleteAllLocations() {
        try{
            SQLiteDatabase db = getWritableDatabase();
            db.delete(DatabaseSchema.locationTable, null, null);
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes one client row from a ClientConfig; booleans are stored as 1 or 0, which the read
     * methods turn back into booleans by comparing with 1.
     */
    public void insertClient(ClientConfig clientConfig) {
        try{
            ContentValues values = new ContentValues();
            // The client id goes into client_role, the column every client lookup filters on.
            values.put("client_role", clientConfig.getClientId());
            values.put("client_name", clientConfig.getClientName());
            values.put("client_image", clientConfig.getClientImageUrl());
            values.put("base_url", clientConfig.getClientUrl());
            values.put("report_url", clientConfig.getReportUrl());
            values.put("clientAuthType", clientConfig.getAuthType());
            values.put("clientAuthUrl", clientConfig.getAuthUrl());
            values.put("is_simplified_yms", (clientConfig.getSimplifiedYms() ? 1 : 0));
            values.put("is_advanced_yms", (clientConfig.getAdvancedYms() ? 1 : 0));
            values.put("is_otp_auth", (clientConfig.getOtpAuth() ? 1 : 0));
            values.put("is_yms_register2", (clientConfig.getYmsRegister() ? 1 : 0));
            values.put("mobileVersion", clientConfig.getMobileVersion());
            values.put("contractNoRegExp", clientConfig.getContractNoRegExp());
            values.put("vehicleCategories", clientConfig.getVehicleCategories());
            values.put("buyerFlag", clientConfig.getBuyerFlag());
            values.put("billing_type", clientConfig.getBillingType());
            values.put("training_status", clientConfig.getTrainingStatus());
            SQLiteDatabase db = getWritableDatabase();
            db.insert(DatabaseSchema.clientTable, null, values);
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adds a compare list row for a request type, encrypted when isSecured is true; earlier rows
     * for the same type are kept.
     */
    public void insertCompareList(String requestType, String vehicleToCompareList, boolean  isSecured){
        try{
            ContentValues values = new ContentValues();
            values.put("req_type", requestType);
            values.put("compare_list", (isSecured ? AppUtils.encrypt(vehicleToCompareList) : vehicleToCompareList));
            SQLiteDatabase db = getWritableDatabase();
            db.insert(DatabaseSchema.compareTable, null, values);
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Clears the master vehicle table, so hasVehicleDetails returns false until
     * upsertVehicleDetails adds a row.
     */
    public void deleteAllVehicleDetails() {
        try{
            SQLiteDatabase db = getWritableDatabase();
            db.delete(DatabaseSchema.masterTable, null, null);
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Inserts one completed request; yms_id and req_type stay plain so lookups can match them, and
     * every other field is encrypted when isSecured is true.
     */
    public void insertRequest(String requestType , InspectionRecord inspectionDetails, boolean isSecured){
        try{
            ContentValues values = new ContentValues();
            values.put("req_type", requestType);
            values.put("yms_id", inspectionDetails.getRecordKey());
            // The branch code is stored in prospect_no, and each field below goes to its own
            // column in the same way; getRequestsByType and getPagedRequestsByType read the
            // columns back into the same fields.
            values.put("prospect_no", (isSecured ? AppUtils.encrypt(inspectionDetails.getBranchCode()) : inspectionDetails.getBranchCode()));
            values.put("make", (isSecured ? AppUtils.encrypt(inspectionDetails.getChassisNo()) : inspectionDetails.getChassisNo()));
            values.put("model", (isSecured ? AppUtils.encrypt(inspectionDetails.getEngineNo()) : inspectionDetails.getEngineNo()));
            values.put("variant", (isSecured ? AppUtils.encrypt(inspectionDetails.getOwnerName()) : inspectionDetails.getOwnerName()));
            values.put("year", (isSecured ? AppUtils.encrypt(inspectionDetails.getOwnerAddress()) : inspectionDetails.getOwnerAddress()));
            values.put("kilometer", (isSecured ? AppUtils.encrypt(inspectionDetails.getColour()) : inspectionDetails.getColour()));
            values.put("ownership", (isSecured ? AppUtils.encrypt(inspectionDetails.getFuelType()) : inspectionDetails.getFuelType()));
            values.put("location", (isSecured ? AppUtils.encrypt(inspectionDetails.getTransmission()) : inspectionDetails.getTransmission()));
            values.put("front", (isSecured ? AppUtils.encrypt(inspectionDetails.getOdometer()) : inspectionDetails.getOdometer()));
            values.put("lead_date", (isSecured ? AppUtils.encrypt(inspectionDetails.getInspectionDate()) : inspectionDetails.getInspectionDate()));
            values.put("repo_kit_url", (isSecured ? AppUtils.encrypt(inspectionDetails.getInspectionResult()) : inspectionDetails.getInspectionResult()));
            values.put("repo_date", (isSecured ? AppUtils.encrypt(inspectionDetails.getInspectorName()) : inspectionDetails.getInspectorName()));
            values.put("reg_no", (isSecured ? AppUtils.encrypt(inspectionDetails.getRemarks()) : inspectionDetails.getRemarks()));
            values.put("cancel_status", (isSecured ? AppUtils.encrypt(inspectionDetails.getStatus()) : inspectionDetails.getStatus()));
            values.put("completed_repokit_status", (isSecured ? AppUtils.encrypt(inspectionDetails.getCategory()) : inspectionDetails.getCategory()));
            values.put("upload_signed_completed_repokit_status", (isSecured ? AppUtils.encrypt(inspectionDetails.getGrade()) : inspectionDetails.getGrade()));
            values.put("postrepo_type", (isSecured ? AppUtils.encrypt(inspectionDetails.getLocation()) : inspectionDetails.getLocation()));
            values.put("postrepo_status", (isSecured ? AppUtils.encrypt(inspectionDetails.getNote()) : inspectionDetails.getNote()));
            values.put("signed_release_letter_status", (isSecured ? AppUtils.encrypt(inspectionDetails.getCreatedAt()) : inspectionDetails.getCreatedAt()));
            values.put("signed_release_letter_url", (isSecured ? AppUtils.encrypt(inspectionDetails.getUpdatedAt()) : inspectionDetails.getUpdatedAt()));
            SQLiteDatabase db = getWritableDatabase();
            db.insert(DatabaseSchema.completedTable, null, values);
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adds one dealer row with the name uppercased before any encryption; getAllDealers must use
     * the same isSecured value.
     */
    public void insertDealer(CodeNameEntry dealerDetails, boolean isSecured) {
        try{
            ContentValues values = new ContentValues();
            values.put("dealer_code", (isSecured ? AppUtils.encrypt(dealerDetails.getCode()) : dealerDetails.getCode()));
            values.put("dealer_name", (isSecured ? AppUtils.encrypt(dealerDetails.getName().toUpperCase()) : dealerDetails.getName().toUpperCase()));
            SQLiteDatabase db = getWritableDatabase();
            db.insert(DatabaseSchema.dealerTable, null, values);
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Inserts a captured plate into the LPR table; insertOrThrow turns a constraint failure into
     * an exception, which the catch turns into false, so true means the row was written.
     */
    public boolean insertLprItem(String plateImagePath, String vehicleImagePath, String selectedData, String output, String ocrValue) {
        try {
            ContentValues values = new ContentValues();
            values.put("plate_image_path", plateImagePath);
            values.put("car_image_path", vehicleImagePath);
            values.put("selected_data", selectedData);
            values.put("output_value", output);
            values.put("ocr_value", ocrValue);
            SQLiteDatabase db = getWritableDatabase();
            db.insertOrThrow(DatabaseSchema.lprListTable, null, values);
            db.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns every completed request of a type, decrypting each field except yms_id when
     * isSecured is true, with the same column-to-field pairing as insertRequest.
     */
    public List<InspectionRecord> getRequestsByType(String requestType, boolean isSecured) {
        List<InspectionRecord> itemList = new ArrayList<InspectionRecord>();
        try{
            // Create query
            String selectQuery = "SELECT * FROM " + DatabaseSchema.completedTable + " WHERE req_type = ?";

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{requestType});

            // looping through all rows and adding to list
            if (cursor.moveToFirst()){
                do {
                    InspectionRecord inspectionDetails = new InspectionRecord();
                    inspectionDetails.setRecordKey(cursor.getString(cursor.getColumnIndex("yms_id")));
                    inspectionDetails.setBranchCode((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("prospect_no"))) : cursor.getString(cursor.getColumnIndex("prospect_no"))));
                    inspectionDetails.setChassisNo((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("make"))) : cursor.getString(cursor.getColumnIndex("make"))));
                    inspectionDetails.setEngineNo((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("model"))) : cursor.getString(cursor.getColumnIndex("model"))));
                    inspectionDetails.setOwnerName((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("variant"))) : cursor.getString(cursor.getColumnIndex("variant"))));
                    inspectionDetails.setOwnerAddress((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("year"))) : cursor.getString(cursor.getColumnIndex("year"))));
                    inspectionDetails.setColour((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("kilometer"))) : cursor.getString(cursor.getColumnIndex("kilometer"))));
                    inspectionDetails.setFuelType((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("ownership"))) : cursor.getString(cursor.getColumnIndex("ownership"))));
                    inspectionDetails.setTransmission((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("location"))) : cursor.getString(cursor.getColumnIndex("location"))));
                    inspectionDetails.setOdometer((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("front"))) : cursor.getString(cursor.getColumnIndex("front"))));
                    inspectionDetails.setInspectionDate((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("lead_date"))) : cursor.getString(cursor.getColumnIndex("lead_date"))));
                    inspectionDetails.setInspectionResult((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("repo_kit_url"))) : cursor.getString(cursor.getColumnIndex("repo_kit_url"))));
                    inspectionDetails.setInspectorName((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("repo_date"))) : cursor.getString(cursor.getColumnIndex("repo_date"))));
                    inspectionDetails.setRemarks((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("reg_no"))) : cursor.getString(cursor.getColumnIndex("reg_no"))));
                    inspectionDetails.setStatus((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("cancel_status"))) : cursor.getString(cursor.getColumnIndex("cancel_status"))));
                    inspectionDetails.setCategory((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("completed_repokit_status"))) : cursor.getString(cursor.getColumnIndex("completed_repokit_status"))));
                    inspectionDetails.setGrade((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("upload_signed_completed_repokit_status"))) : cursor.getString(cursor.getColumnIndex("upload_signed_completed_repokit_status"))));
                    inspectionDetails.setLocation((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("postrepo_type"))) : cursor.getString(cursor.getColumnIndex("postrepo_type"))));
                    inspectionDetails.setNote((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("postrepo_status"))) : cursor.getString(cursor.getColumnIndex("postrepo_status"))));
                    inspectionDetails.setCreatedAt((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("signed_release_letter_status"))) : cursor.getString(cursor.getColumnIndex("signed_release_letter_status"))));
                    inspectionDetails.setUpdatedAt((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("signed_release_letter_url"))) : cursor.getString(cursor.getColumnIndex("signed_release_letter_url"))));
                    itemList.add(inspectionDetails);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        // return item list
        return itemList;
    }


    // Insert vehicle details in the database
    public void insertFullRequest(String requestType , VehicleDetails vehicleDetails, boolean isSecured){
        // Writes one queued request from a VehicleDetails; yms_id and status stay plain for
        // lookups, and every other field is encrypted when isSecured is true.
        try{
            ContentValues values = new ContentValues();
            values.put("req_type", requestType);
            values.put("yms_id", vehicleDetails.getVehicleId());
            // The registration number goes into contract_no, and each field below is paired with
            // one column; the two getRequests methods on this table read the same pairs back.
            values.put("contract_no", (isSecured ? AppUtils.encrypt(vehicleDetails.getRegistrationNo()) : vehicleDetails.getRegistrationNo()));
            values.put("reg_no", (isSecured ? AppUtils.encrypt(vehicleDetails.getVin()) : vehicleDetails.getVin()));
            // The seating capacity int is stored as text in year, and the read side parses it back
            // with Integer.parseInt.
            values.put("year", (isSecured ? AppUtils.encrypt(String.valueOf(vehicleDetails.getSeatingCapacity())) : String.valueOf(vehicleDetails.getSeatingCapacity())));
            values.put("make", (isSecured ? AppUtils.encrypt(vehicleDetails.getPlateType()) : vehicleDetails.getPlateType()));
            values.put("model", (isSecured ? AppUtils.encrypt(vehicleDetails.getGrossWeight()) : vehicleDetails.getGrossWeight()));
            values.put("variant", (isSecured ? AppUtils.encrypt(vehicleDetails.getCylinderCount()) : vehicleDetails.getCylinderCount()));
            values.put("location", (isSecured ? AppUtils.encrypt(vehicleDetails.getStateCode()) : vehicleDetails.getStateCode()));
            values.put("branch_code", (isSecured ? AppUtils.encrypt(vehicleDetails.getImportDate()) : vehicleDetails.getImportDate()));
            values.put("chassis_no", (isSecured ? AppUtils.encrypt(vehicleDetails.getInsuranceType()) : vehicleDetails.getInsuranceType()));
            values.put("engine_no", (isSecured ? AppUtils.encrypt(vehicleDetails.getMaintenanceDate()) : vehicleDetails.getMaintenanceDate()));
            values.put("report_status", (isSecured ? AppUtils.encrypt(vehicleDetails.getLastServiceDate()) : vehicleDetails.getLastServiceDate()));
            values.put("customer_name", (isSecured ? AppUtils.encrypt(vehicleDetails.getMileage()) : vehicleDetails.getMileage()));
            values.put("lead_date", (isSecured ? AppUtils.encrypt(vehicleDetails.getInspectionDate()) : vehicleDetails.getInspectionDate()));
            values.put("no_of_days", (isSecured ? AppUtils.encrypt(vehicleDetails.getOwnerPhone()) : vehicleDetails.getOwnerPhone()));
            values.put("release_date", (isSecured ? AppUtils.encrypt(vehicleDetails.getOwnerEmail()) : vehicleDetails.getOwnerEmail()));
            values.put("charge_per_day", (isSecured ? AppUtils.encrypt(vehicleDetails.getEngineCode()) : vehicleDetails.getEngineCode()));
            values.put("max_amount", (isSecured ? AppUtils.encrypt(vehicleDetails.getExportStatus()) : vehicleDetails.getExportStatus()));
            values.put("advance_paid", (isSecured ? AppUtils.encrypt(vehicleDetails.getImageUrl()) : vehicleDetails.getImageUrl()));
            // status is written without encryption so that getRequestsByTypeAndStatus,
            // updateRepoDate and the status-"0" updates can match it.
            values.put("status", vehicleDetails.getInspectionStatus());
            values.put("rfid_status", (isSecured ? AppUtils.encrypt(vehicleDetails.getAccidentStatus()) : vehicleDetails.getAccidentStatus()));
            values.put("page_step", (isSecured ? AppUtils.encrypt(vehicleDetails.getOwnerIdNo()) : vehicleDetails.getOwnerIdNo()));
            values.put("kyc_status", (isSecured ? AppUtils.encrypt(vehicleDetails.getNotes()) : vehicleDetails.getNotes()));
            values.put("kyc_type", (isSecured ? AppUtils.encrypt(vehicleDetails.getRemarks()) : vehicleDetails.getRemarks()));
            values.put("kyc_number", (isSecured ? AppUtils.encrypt(vehicleDetails.getCustomField()) : vehicleDetails.getCustomField()));
            values.put("kyc_doc_url", (isSecured ? AppUtils.encrypt(vehicleDetails.getSequenceNo()) : vehicleDetails.getSequenceNo()));
            values.put("wavier_amt", (isSecured ? AppUtils.encrypt(vehicleDetails.getOwnerName()) : vehicleDetails.getOwnerName()));
            values.put("vehicle_category", (isSecured ? AppUtils.encrypt(vehicleDetails.getEngineNumber()) : vehicleDetails.getEngineNumber()));
            values.put("anypark_status", (isSecured ? AppUtils.encrypt(vehicleDetails.getColour()) : vehicleDetails.getColour()));
            values.put("repo_kit", (isSecured ? AppUtils.encrypt(vehicleDetails.getRegistrationDate()) : vehicleDetails.getRegistrationDate()));
            values.put("repo_kit_url", (isSecured ? AppUtils.encrypt(vehicleDetails.getExpiryDate()) : vehicleDetails.getExpiryDate()));
            values.put("repo_status", (isSecured ? AppUtils.encrypt(vehicleDetails.getFuelType()) : vehicleDetails.getFuelType()));
            values.put("pre_repo_police_date", (isSecured ? AppUtils.encrypt(vehicleDetails.getSeatCount()) : vehicleDetails.getSeatCount()));
            values.put("entry_date", (isSecured ? AppUtils.encrypt(vehicleDetails.getBodyType()) : vehicleDetails.getBodyType()));
            values.put("entry_time", (isSecured ? AppUtils.encrypt(vehicleDetails.getInsuranceCompany()) : vehicleDetails.getInsuranceCompany()));
            values.put("repo_date", (isSecured ? AppUtils.encrypt(vehicleDetails.getInsurancePolicyNo()) : vehicleDetails.getInsurancePolicyNo()));
            values.put("exit_date", (isSecured ? AppUtils.encrypt(vehicleDetails.getInsuranceExpiry()) : vehicleDetails.getInsuranceExpiry()));
            values.put("exit_time", (isSecured ? AppUtils.encrypt(vehicleDetails.getRoadTaxExpiry()) : vehicleDetails.getRoadTaxExpiry()));
            values.put("tace_status", (isSecured ? AppUtils.encrypt(vehicleDetails.getDealerCode()) : vehicleDetails.getDealerCode()));
            values.put("customer_address", (isSecured ? AppUtils.encrypt(vehicleDetails.getOriginCountry()) : vehicleDetails.getOriginCountry()));
            values.put("cancel_status", (isSecured ? AppUtils.encrypt(vehicleDetails.getMakeName()) : vehicleDetails.getMakeName()));
            values.put("completed_repokit_status", (isSecured ? AppUtils.encrypt(vehicleDetails.getModelName()) : vehicleDetails.getModelName()));
            values.put("upload_signed_completed_repokit_status", (isSecured ? AppUtils.encrypt(vehicleDetails.getVariantName()) : vehicleDetails.getVariantName()));
            values.put("postrepo_type", (isSecured ? AppUtils.encrypt(vehicleDetails.getManufactureYear()) : vehicleDetails.getManufactureYear()));
            values.put("postrepo_status", (isSecured ? AppUtils.encrypt(vehicleDetails.getEngineCapacity()) : vehicleDetails.getEngineCapacity()));
            values.put("otp_status", (isSecured ? AppUtils.encrypt(vehicleDetails.getPriceEstimate()) : vehicleDetails.getPriceEstimate()));
            values.put("repokit_name", (isSecured ? AppUtils.encrypt(vehicleDetails.getValuationDate()) : vehicleDetails.getValuationDate()));
            values.put("auth_person_name", (isSecured ? AppUtils.encrypt(vehicleDetails.getDoorCount()) : vehicleDetails.getDoorCount()));
            values.put("auth_person_mobile", (isSecured ? AppUtils.encrypt(vehicleDetails.getEmissionStandard()) : vehicleDetails.getEmissionStandard()));
            values.put("repo_type", (isSecured ? AppUtils.encrypt(vehicleDetails.getNetWeight()) : vehicleDetails.getNetWeight()));
            values.put("addonoptions", (isSecured ? AppUtils.encrypt(vehicleDetails.getOdometerReading()) : vehicleDetails.getOdometerReading()));
            values.put("dealer_point_status", (isSecured ? AppUtils.encrypt(vehicleDetails.getChassisNumber()) : vehicleDetails.getChassisNumber()));
            values.put("online_payment_options", (isSecured ? AppUtils.encrypt(vehicleDetails.getTransmissionType()) : vehicleDetails.getTransmissionType()));
            values.put("release_letter_flow", (isSecured ? AppUtils.encrypt(vehicleDetails.getVehicleCategoryName()) : vehicleDetails.getVehicleCategoryName()));
            values.put("release_letter_status", (isSecured ? AppUtils.encrypt(vehicleDetails.getVehicleCategoryCode()) : vehicleDetails.getVehicleCategoryCode()));
            values.put("release_letter_url", (isSecured ? AppUtils.encrypt(vehicleDetails.getVehicleType()) : vehicleDetails.getVehicleType()));
            values.put("signed_release_letter_status", (isSecured ? AppUtils.encrypt(vehicleDetails.getVehicleTypeCode()) : vehicleDetails.getVehicleTypeCode()));
            values.put("billing_type", (isSecured ? AppUtils.encrypt(vehicleDetails.getOwnerAddress()) : vehicleDetails.getOwnerAddress()));
            values.put("buffer_days", (isSecured ? AppUtils.encrypt(vehicleDetails.getRoadTaxAmount()) : vehicleDetails.getRoadTaxAmount()));
            values.put("client_role", (isSecured ? AppUtils.encrypt(vehicleDetails.getInspectionRemarks()) : vehicleDetails.getInspectionRemarks()));
            values.put("client_name", (isSecured ? AppUtils.encrypt(vehicleDetails.getVehicleStatus()) : vehicleDetails.getVehicleStatus()));
            SQLiteDatabase db = getWritableDatabase();
            db.insert(DatabaseSchema.inQueueTable, null, values);
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adds one location with the name uppercased; duplicate names are allowed here and are folded
     * only when read through getDistinctLocations.
     */
    public void insertLocation(String locationName) {
        try{
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("location", locationName.toUpperCase());
            db.insert(DatabaseSchema.locationTable, null, values);
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns every dealer as a CodeNameEntry, decrypting code and name when isSecured is true.
     */
    public List<CodeNameEntry> getAllDealers(boolean isSecured) {
        List<CodeNameEntry> entries = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseSchema.dealerTable, null);
            Log.i("Count-->",cursor.getCount() + "");
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                do{
                    CodeNameEntry dealerDetails = new CodeNameEntry();
                    dealerDetails.setCode((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("dealer_code"))) : cursor.getString(cursor.getColumnIndex("dealer_code"))));
                    dealerDetails.setName((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("dealer_name"))) : cursor.getString(cursor.getColumnIndex("dealer_name"))));
                    entries.add(dealerDetails);
                }while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return entries;
    }

    /**
     * Inserts or updates the master row for a uniqueID, storing category, make, model and variant
     * uppercased; a null uniqueID or any null text value throws, and the catch leaves the table
     * unchanged.
     */
    public void upsertVehicleDetails(String uniqueID, String category, String make, String model, String variant)
    {
        try{
            Log.i("uniqueID",uniqueID);
            SQLiteDatabase db = getWritableDatabase();
            // The lookup decides the branch: any existing row with this uniqueID means UPDATE,
            // which changes every row with that id; none means INSERT.
            Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseSchema.masterTable + " WHERE uniqueID = ?", new String[]{uniqueID});
            String sql = "";
            Object[] args;
            if(cursor.getCount() > 0) {
                sql = "UPDATE " + DatabaseSchema.masterTable + " SET " + "category = ?, " + "make = ?, " + "model = ?, " + "variant = ? " + "WHERE uniqueID = ?;";
                args = new Object[]{category.toUpperCase(), make.toUpperCase(), model.toUpperCase(), variant.toUpperCase(), uniqueID};
            }else{
                sql = "INSERT INTO " + DatabaseSchema.masterTable + " (uniqueID,category,make,model,variant) " + "VALUES (?,?,?,?,?);";
                args = new Object[]{uniqueID, category.toUpperCase(), make.toUpperCase(), model.toUpperCase(), variant.toUpperCase()};
            }
            // execSQL with bound arguments runs whichever statement was chosen, with the values in
            // the order each statement expects.
            db.execSQL(sql, args);
            cursor.close();
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    // Get requests by request type and request status
    public List<VehicleDetails> getRequestsByTypeAndStatus(String requestType, String requestStatus, boolean isSecured) {
        // Returns every queued request matching type and status, with the same column pairing and
        // decryption as getPagedRequestsByStatus but no paging.
        List<VehicleDetails> itemList = new ArrayList<VehicleDetails>();
        try{
            // Create query
            String selectQuery = "SELECT * FROM " + DatabaseSchema.inQueueTable + " WHERE req_type = ? AND status = ?";

            // Open database connection
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{requestType, requestStatus});

            // Loop data and adding to list
            if (cursor.moveToFirst()){
                do {
                    VehicleDetails vehicleDetails = new VehicleDetails();
                    vehicleDetails.setVehicleId(cursor.getString(cursor.getColumnIndex("yms_id")));
                    vehicleDetails.setRegistrationNo((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("contract_no"))) : cursor.getString(cursor.getColumnIndex("contract_no"))));
                    vehicleDetails.setVin((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("reg_no"))) : cursor.getString(cursor.getColumnIndex("reg_no"))));
                    // A year column that does not parse as an int throws here; the outer catch
                    // ends the loop and the caller gets the rows read before that one.
                    vehicleDetails.setSeatingCapacity(Integer.parseInt((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("year"))) : cursor.getString(cursor.getColumnIndex("year")))));
                    vehicleDetails.setPlateType((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("make"))) : cursor.getString(cursor.getColumnIndex("make"))));
                    vehicleDetails.setGrossWeight((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("model"))) : cursor.getString(cursor.getColumnIndex("model"))));
                    vehicleDetails.setCylinderCount((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("variant"))) : cursor.getString(cursor.getColumnIndex("variant"))));
                    vehicleDetails.setStateCode((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("location"))) : cursor.getString(cursor.getColumnIndex("location"))));
                    vehicleDetails.setImportDate((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("branch_code"))) : cursor.getString(cursor.getColumnIndex("branch_code"))));
                    vehicleDetails.setInsuranceType((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("chassis_no"))) : cursor.getString(cursor.getColumnIndex("chassis_no"))));
                    vehicleDetails.setMaintenanceDate((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("engine_no"))) : cursor.getString(cursor.getColumnIndex("engine_no"))));
                    vehicleDetails.setLastServiceDate((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("report_status"))) : cursor.getString(cursor.getColumnIndex("report_status"))));
                    vehicleDetails.setMileage((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("customer_name"))) : cursor.getString(cursor.getColumnIndex("customer_name"))));
                    vehicleDetails.setInspectionDate((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("lead_date"))) : cursor.getString(cursor.getColumnIndex("lead_date"))));
                    vehicleDetails.setOwnerPhone((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("no_of_days"))) : cursor.getString(cursor.getColumnIndex("no_of_days"))));
                    vehicleDetails.setOwnerEmail((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("release_date"))) : cursor.getString(cursor.getColumnIndex("release_date"))));
                    vehicleDetails.setEngineCode((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("charge_per_day"))) : cursor.getString(cursor.getColumnIndex("charge_per_day"))));
                    vehicleDetails.setExportStatus((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("max_amount"))) : cursor.getString(cursor.getColumnIndex("max_amount"))));
                    vehicleDetails.setImageUrl((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("advance_paid"))) : cursor.getString(cursor.getColumnIndex("advance_paid"))));
                    vehicleDetails.setInspectionStatus(cursor.getString(cursor.getColumnIndex("status")));
                    vehicleDetails.setAccidentStatus((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("rfid_status"))) : cursor.getString(cursor.getColumnIndex("rfid_status"))));
                    vehicleDetails.setOwnerIdNo((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("page_step"))) : cursor.getString(cursor.getColumnIndex("page_step"))));
                    vehicleDetails.setNotes((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("kyc_status"))) : cursor.getString(cursor.getColumnIndex("kyc_status"))));
                    vehicleDetails.setRemarks((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("kyc_type"))) : cursor.getString(cursor.getColumnIndex("kyc_type"))));
                    vehicleDetails.setCustomField((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("kyc_number"))) : cursor.getString(cursor.getColumnIndex("kyc_number"))));
                    vehicleDetails.setSequenceNo((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("kyc_doc_url"))) : cursor.getString(cursor.getColumnIndex("kyc_doc_url"))));
                    vehicleDetails.setOwnerName((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("wavier_amt"))) : cursor.getString(cursor.getColumnIndex("wavier_amt"))));
                    vehicleDetails.setEngineNumber((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("vehicle_category"))) : cursor.getString(cursor.getColumnIndex("vehicle_category"))));
                    vehicleDetails.setColour((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("anypark_status"))) : cursor.getString(cursor.getColumnIndex("anypark_status"))));
                    vehicleDetails.setRegistrationDate((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("repo_kit"))) : cursor.getString(cursor.getColumnIndex("repo_kit"))));
                    vehicleDetails.setExpiryDate((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("repo_kit_url"))) : cursor.getString(cursor.getColumnIndex("repo_kit_url"))));
                    vehicleDetails.setFuelType((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("repo_status"))) : cursor.getString(cursor.getColumnIndex("repo_status"))));
                    vehicleDetails.setSeatCount((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("pre_repo_police_date"))) : cursor.getString(cursor.getColumnIndex("pre_repo_police_date"))));
                    vehicleDetails.setBodyType((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("entry_date"))) : cursor.getString(cursor.getColumnIndex("entry_date"))));
                    vehicleDetails.setInsuranceCompany((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("entry_time"))) : cursor.getString(cursor.getColumnIndex("entry_time"))));
                    vehicleDetails.setInsurancePolicyNo((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("repo_date"))) : cursor.getString(cursor.getColumnIndex("repo_date"))));
                    vehicleDetails.setInsuranceExpiry((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("exit_date"))) : cursor.getString(cursor.getColumnIndex("exit_date"))));
                    vehicleDetails.setRoadTaxExpiry((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("exit_time"))) : cursor.getString(cursor.getColumnIndex("exit_time"))));
                    vehicleDetails.setDealerCode((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("tace_status"))) : cursor.getString(cursor.getColumnIndex("tace_status"))));
                    vehicleDetails.setOriginCountry((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("customer_address"))) : cursor.getString(cursor.getColumnIndex("customer_address"))));
                    vehicleDetails.setMakeName((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("cancel_status"))) : cursor.getString(cursor.getColumnIndex("cancel_status"))));
                    vehicleDetails.setModelName((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("completed_repokit_status"))) : cursor.getString(cursor.getColumnIndex("completed_repokit_status"))));
                    vehicleDetails.setVariantName((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("upload_signed_completed_repokit_status"))) : cursor.getString(cursor.getColumnIndex("upload_signed_completed_repokit_status"))));
                    vehicleDetails.setManufactureYear((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("postrepo_type"))) : cursor.getString(cursor.getColumnIndex("postrepo_type"))));
                    vehicleDetails.setEngineCapacity((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("postrepo_status"))) : cursor.getString(cursor.getColumnIndex("postrepo_status"))));
                    vehicleDetails.setPriceEstimate((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("otp_status"))) : cursor.getString(cursor.getColumnIndex("otp_status"))));
                    vehicleDetails.setValuationDate((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("repokit_name"))) : cursor.getString(cursor.getColumnIndex("repokit_name"))));
                    vehicleDetails.setDoorCount((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("auth_person_name"))) : cursor.getString(cursor.getColumnIndex("auth_person_name"))));
                    vehicleDetails.setEmissionStandard((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("auth_person_mobile"))) : cursor.getString(cursor.getColumnIndex("auth_person_mobile"))));
                    vehicleDetails.setNetWeight((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("repo_type"))) : cursor.getString(cursor.getColumnIndex("repo_type"))));
                    vehicleDetails.setOdometerReading((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("addonoptions"))) : cursor.getString(cursor.getColumnIndex("addonoptions"))));
                    vehicleDetails.setChassisNumber((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("dealer_point_status"))) : cursor.getString(cursor.getColumnIndex("dealer_point_status"))));
                    vehicleDetails.setTransmissionType((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("online_payment_options"))) : cursor.getString(cursor.getColumnIndex("online_payment_options"))));
                    vehicleDetails.setVehicleCategoryName((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("release_letter_flow"))) : cursor.getString(cursor.getColumnIndex("release_letter_flow"))));
                    vehicleDetails.setVehicleCategoryCode((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("release_letter_status"))) : cursor.getString(cursor.getColumnIndex("release_letter_status"))));
                    vehicleDetails.setVehicleType((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("release_letter_url"))) : cursor.getString(cursor.getColumnIndex("release_letter_url"))));
                    vehicleDetails.setVehicleTypeCode((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("signed_release_letter_status"))) : cursor.getString(cursor.getColumnIndex("signed_release_letter_status"))));
                    vehicleDetails.setOwnerAddress((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("billing_type"))) : cursor.getString(cursor.getColumnIndex("billing_type"))));
                    vehicleDetails.setRoadTaxAmount((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("buffer_days"))) : cursor.getString(cursor.getColumnIndex("buffer_days"))));
                    vehicleDetails.setInspectionRemarks((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("client_role"))) : cursor.getString(cursor.getColumnIndex("client_role"))));
                    vehicleDetails.setVehicleStatus((isSecured ? AppUtils.decrypt(cursor.getString(cursor.getColumnIndex("client_name"))) : cursor.getString(cursor.getColumnIndex("client_name"))));
                    itemList.add(vehicleDetails);
                } while (cursor.moveToNext());
            }

            // Close db connection
            cursor.close();
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }

        // Return record details
        return itemList;
    }

    /**
     * Inserts a new OCR tracing row and returns its row id; the id stays 0 if the insert throws.
     */
    public long insertOcrTracingItem(String plateImagePath, String vehicleImagePath, String selectedData, String output) {
        long id = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("plate_image_path", plateImagePath);
            values.put("car_image_path", vehicleImagePath);
            values.put("selected_data", selectedData);
            values.put("output_value", output);
            SQLiteDatabase db = getWritableDatabase();
            // insertOrThrow returns the new rowid, which the delete, update and mark methods take
            // as their id argument.
            id = db.insertOrThrow(DatabaseSchema.ocrTracingListTable, null, values);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Returns the lowest-positioned LPR row whose output_value is the empty string, or 0 when
     * there is none or the query throws; rows whose output_value is NULL do not match.
     */
    public int findLprItemWithEmptyOutput() {
        try{
            SQLiteDatabase sqlitewritabledb = this.getReadableDatabase();
            Cursor cursor = sqlitewritabledb.rawQuery("SELECT * FROM " + DatabaseSchema.lprListTable + " WHERE output_value = ''", null);
            if(cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    // Returns from inside the try as soon as the first row is read.
                    return cursor.getInt(cursor.getColumnIndex("lpr_item_id"));
                }
            }
            cursor.close();
            sqlitewritabledb.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Adds one yard stock row with the registration number and image path as given; true means
     * insertOrThrow wrote the row, false means it threw.
     */
    public boolean insertStockItem(String regNo, String imagePath) {
        try {
            ContentValues values = new ContentValues();
            values.put("reg_no", regNo);
            values.put("image_path", imagePath);
            SQLiteDatabase db = getWritableDatabase();
            db.insertOrThrow(DatabaseSchema.yardStockTable, null, values);
            db.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
