/*
 * Holds the SQL table names and the CREATE TABLE IF NOT EXISTS statements built from them for the
 * app's local database. The tables cover queued and completed vehicle records, lookup lists,
 * client settings and image sync queues. Running a statement again leaves an existing table and
 * its rows untouched.
 */
package util;

public class DatabaseSchema {
    /**
     * These names are public static but not final. The create statements below copy them when the
     * class loads, so reassigning a name later changes queries that read the field but not the
     * table these statements create.
     */
    public static String masterTable = "table_master";
    public static String inQueueTable = "table_in_queue";
    public static String completedTable = "table_completed";
    public static String compareTable = "table_compare";
    public static String locationTable = "table_location";
    public static String yardTable = "table_yard";
    public static String dealerTable = "table_dealer";
    public static String yardStockTable = "table_yard_stock";
    public static String clientTable = "table_client";
    public static String lprListTable = "table_lpr_list";
    public static String ocrTracingListTable = "table_ocr_tracing_list";

    /**
     * Every column of the queue table is TEXT, including dates, day counts and amounts, so
     * comparisons and ORDER BY on them follow text order: '10' sorts before '9'.
     */
    public static String createInQueueTable = "Create table IF NOT EXISTS " + inQueueTable
            + "(req_type TEXT,yms_id TEXT,contract_no TEXT,reg_no TEXT,year TEXT,make TEXT,model TEXT,variant TEXT,location TEXT,branch_code TEXT" +
            ",chassis_no TEXT,engine_no TEXT,report_status TEXT,customer_name TEXT,lead_date TEXT,no_of_days TEXT" +
            ",release_date TEXT,charge_per_day TEXT,max_amount TEXT,advance_paid TEXT,status TEXT,rfid_status TEXT,page_step TEXT,kyc_status TEXT,kyc_type TEXT,kyc_number TEXT,kyc_doc_url TEXT,wavier_amt TEXT" +
            ",vehicle_category TEXT,anypark_status TEXT,repo_kit TEXT,repo_kit_url TEXT,repo_status TEXT,pre_repo_police_date TEXT,entry_date TEXT,entry_time TEXT,repo_date TEXT,exit_date TEXT,exit_time TEXT,tace_status TEXT" +
            ",customer_address TEXT,cancel_status TEXT,completed_repokit_status TEXT,upload_signed_completed_repokit_status TEXT,postrepo_type TEXT,postrepo_status TEXT" +
            ",otp_status TEXT,repokit_name TEXT,auth_person_name TEXT,auth_person_mobile TEXT,repo_type TEXT,addonoptions TEXT,dealer_point_status TEXT" +
            ",online_payment_options TEXT,release_letter_flow TEXT,release_letter_status TEXT,release_letter_url TEXT,signed_release_letter_status TEXT" +
            ",billing_type TEXT,buffer_days TEXT" +
            ",client_role TEXT,client_name TEXT)";

    /**
     * Completed records reuse some of the queue table's column names but form their own smaller
     * set. There is no key, so the same yms_id can appear more than once.
     */
    public static String createCompletedTable = "Create table IF NOT EXISTS " + completedTable
            + "(req_type TEXT,yms_id TEXT,prospect_no TEXT,make TEXT,model TEXT,variant TEXT,year TEXT,kilometer TEXT,ownership TEXT,location TEXT,front TEXT" +
            ",lead_date TEXT,repo_kit_url TEXT,repo_date TEXT,cancel_status TEXT,reg_no TEXT,completed_repokit_status TEXT,upload_signed_completed_repokit_status TEXT" +
            ",postrepo_type TEXT,postrepo_status TEXT,signed_release_letter_status TEXT,signed_release_letter_url TEXT)";

    /**
     * compare_list holds one TEXT value per row, so a list kept in it must be encoded into a
     * single string by the caller.
     */
    public static String createCompareTable = "Create table IF NOT EXISTS " + compareTable
            + "(req_type TEXT,compare_list TEXT)";

    /**
     * The lookup tables have no primary key or unique constraint, so inserting the same row twice
     * keeps both copies.
     */
    public static String createMasterTable = "Create table IF NOT EXISTS " + masterTable
            + "(uniqueID TEXT,category TEXT,make TEXT,model TEXT,variant TEXT)";

    public static String createYardTable = "Create table IF NOT EXISTS " + yardTable
            + "(yard_code TEXT,yard_name TEXT)";

    public static String createDealerTable = "Create table IF NOT EXISTS " + dealerTable
            + "(dealer_code TEXT,dealer_name TEXT)";

    public static String createLocationTable = "Create table IF NOT EXISTS " + locationTable
            + "(location TEXT )";

    /**
     * SQLite assigns stock_id, and AUTOINCREMENT never reuses it. image_url defaults to an empty
     * string and is_synced to 0 when an insert leaves them out.
     */
    public static String createYardStockTable = "Create table IF NOT EXISTS " + yardStockTable
            + "(stock_id INTEGER PRIMARY KEY AUTOINCREMENT,reg_no TEXT,image_path TEXT,image_url TEXT DEFAULT '',is_synced INTEGER DEFAULT 0)";

    /**
     * Flags such as is_otp_auth and buyerFlag are INTEGER columns. client_role is INTEGER here but
     * TEXT in the queue and OCR tracing tables.
     */
    public static String createClientTable = "Create table IF NOT EXISTS " + clientTable
            + "(client_role INTEGER,client_name TEXT,client_image TEXT,base_url TEXT,report_url TEXT,clientAuthType INTEGER,clientAuthUrl TEXT,is_simplified_yms INTEGER,is_advanced_yms INTEGER,is_otp_auth INTEGER,is_yms_register2 INTEGER,mobileVersion TEXT,contractNoRegExp TEXT,vehicleCategories TEXT,buyerFlag INTEGER,billing_type INTEGER,training_status INTEGER)";

    /**
     * Follows the same sync pattern as the yard stock table: rows start with is_synced 0 and an
     * empty car_image_url until updated.
     */
    public static String createLprListTable = "Create table IF NOT EXISTS " + lprListTable
            + "(lpr_item_id INTEGER PRIMARY KEY AUTOINCREMENT,plate_image_path TEXT,car_image_path TEXT,car_image_url TEXT DEFAULT '',selected_data TEXT,output_value TEXT,is_synced INTEGER DEFAULT 0,ocr_value TEXT)";

    /**
     * The lead fields from lead_status onward default to an empty string, so rows inserted with
     * only image paths and OCR output read back '' there. The first four data columns have no
     * default and read back NULL.
     */
    public static String createOcrTracingListTable = "Create table IF NOT EXISTS " + ocrTracingListTable
            + "(ocr_tracing_item_id INTEGER PRIMARY KEY AUTOINCREMENT,plate_image_path TEXT,car_image_path TEXT,selected_data TEXT,output_value TEXT" +
            ",lead_status TEXT DEFAULT '',yms_id TEXT DEFAULT '',contract_no TEXT DEFAULT '',reg_no TEXT DEFAULT '',chassis_no TEXT DEFAULT '',engine_no TEXT DEFAULT ''" +
            ",lead_date TEXT DEFAULT '',client_role TEXT DEFAULT '',client_name TEXT DEFAULT ''" +
            ",repo_kit TEXT DEFAULT '',pre_repo_status TEXT DEFAULT '',pre_repo_police_date TEXT DEFAULT '',repo_status TEXT DEFAULT '',repo_date TEXT DEFAULT ''" +
            ",repo_kit_url TEXT DEFAULT '')";
}
