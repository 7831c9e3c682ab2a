/*
 * Manages the app's single SQLite database: it builds the schema and loads reference food data
 * from bundled assets, and it migrates old installs step by step. It also reads and writes meal
 * records and their photos. Reference nutrition values are kept encrypted as Base64 text, and
 * readNutritionItem decrypts them with a key from AppDataHelper. Dates are stored as text, and
 * day-level queries compare the strftime('%Y%m%d') keys of the stored value and the argument.
 * getDaySummaries joins a day's food records to its photos through their shared uuid. Callers
 * obtain the shared instance through getInstance, and most queries run on a cached writable handle
 * from getDatabase.
 */
package com.alveren.foodtrack.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.alveren.foodtrack.FoodUtils;
import com.alveren.foodtrack.SyncStatus;
import com.alveren.foodtrack.FoodTrack;
import com.alveren.foodtrack.provider.FoodTrackContentProvider;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

/**
 * SQLiteOpenHelper for the file FoodTrack.db at schema version 12; onCreate builds a fresh install
 * and onUpgrade migrates any older version.
 */
public class FoodTrackDatabase extends SQLiteOpenHelper {
    public static final String TAG = FoodTrackDatabase.class
            .getSimpleName();

    /**
     * Built from the package name of the FoodTrack class, so it follows the app package's standard
     * databases directory.
     */
    public static final String DATABASE_PATH = "/data/data/"
            + FoodTrack.class.getPackage().getName() + "/databases/";

    /**
     * Process-wide shared helper; getInstance sets it once and then returns it for every later
     * call.
     */
    private static FoodTrackDatabase instance = null;
    /**
     * Context captured at construction, used for assets, SharedPreferences, the content resolver
     * and the decryption key.
     */
    private Context context;
    private static int CODE_ONE = 1;
    private static int CODE_TWO = 2;

    /**
     * Cached writable handle, reused by getDatabase until it is found closed.
     */
    private SQLiteDatabase writableDatabase = null;

    /**
     * Private so that instances come only from getInstance; 12 is the schema version that decides
     * whether onUpgrade runs.
     */
    private FoodTrackDatabase(Context context) {
        super(context, "FoodTrack.db", null,
                12);
        this.context = context;
    }

    /**
     * Only the context of the first call is stored; later callers get the same helper, and their
     * contexts are ignored.
     */
    public static FoodTrackDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new FoodTrackDatabase(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // In foodtrack_nutritionitem, fats and calories are varchar because they hold Base64
        // ciphertext, whereas foodtrack_foodinfo keeps its fats and calories as plain numeric
        // values.
        db.execSQL("CREATE TABLE foodtrack_fooditem ( _id integer NOT NULL PRIMARY KEY ,food_id integer NOT NULL ,food_name varchar(255) NOT NULL  )");
        db.execSQL("CREATE TABLE foodtrack_nutritionitem ( _id integer NOT NULL PRIMARY KEY ,food_id integer NOT NULL ,portion_unit numeric(10,4) NOT NULL ,portion_label varchar(255) NOT NULL ,fats varchar(255) NOT NULL ,calories varchar(255) NOT NULL ,carbohydrates varchar(255) ,proteins varchar(255), FOREIGN KEY ( food_id )  REFERENCES CHILD ( food_id ) )");
        db.execSQL("CREATE TABLE foodtrack_foodimage ( _id integer NOT NULL PRIMARY KEY ,user_id varchar(255) NOT NULL ,date_created datetime NOT NULL ,date_uploaded datetime ,image varchar(255) NOT NULL ,rotation integer ,comment longtext ,uuid varchar(255) NOT NULL ,metadata longtext )");
        db.execSQL("CREATE TABLE foodtrack_foodinfo ( _id integer NOT NULL PRIMARY KEY ,user_id varchar(255) NOT NULL ,date_created datetime NOT NULL ,date_uploaded datetime ,food_name varchar(255) NOT NULL ,base_unit numeric(10,4) NOT NULL ,portion_size numeric(10,4) NOT NULL ,portion_label varchar(255) NOT NULL ,fats numeric(10,4) NOT NULL,calories numeric(10,4) NOT NULL,uuid varchar(255) ,x_cordinate numeric(10,4) ,y_cordinate numeric(10,4),metadata longtext,unique_id varchar(255) ,sync_status numeric(10,4) ,last_updated datetime ,is_deleted numeric(10,4) )");
        db.execSQL("CREATE TABLE IF NOT EXISTS foodtrack_tip ( _id integer NOT NULL PRIMARY KEY ,tip longtext NOT NULL ,date_read datetime )");
        db.execSQL("CREATE TABLE IF NOT EXISTS foodtrack_notification ( _id integer NOT NULL PRIMARY KEY ,date_created datetime NOT NULL ,notification_text longtext NOT NULL ,content_uri longtext,date_read datetime,type numeric(10,4) )");
        db.execSQL("CREATE TABLE IF NOT EXISTS foodtrack_foodmetadata ( _id integer NOT NULL PRIMARY KEY ,food_name varchar(255) NOT NULL ,food_group_tags longtext,food_alternative longtext )");
        // Seeds a placeholder food with food_id -1 and a matching nutrition row; searchFoods
        // returns this placeholder whatever the filter is.
        db.execSQL("INSERT INTO foodtrack_fooditem (food_id, food_name) VALUES (-1, \"ZZNew Item\")");
        // The fats and calories literals use the same encrypted Base64 form as every other
        // nutrition row, so readNutritionItem can decode them like any other row.
        db.execSQL("INSERT INTO foodtrack_nutritionitem (food_id, portion_unit, portion_label, fats, calories) VALUES (-1, 1, \"portion\", \"HY/iJ2zg1Hh+pdLO0Nln1g==\", \"HY/iJ2zg1Hh+pdLO0Nln1g==\");");
        // The reference food data is loaded before the tips and metadata scripts, and all indexes
        // are created only after every script has run.
        runEncryptedScript(db);
        runScript("tips.sql", db);
        runScript("foodmeta.sql", db);
        db.execSQL("CREATE INDEX foodtrack_fooditem_403f60f ON foodtrack_fooditem (food_name)");
        db.execSQL("CREATE INDEX foodtrack_foodimage_403f60f ON foodtrack_foodimage (uuid)");
        db.execSQL("CREATE INDEX foodtrack_foodinfo_403f60f ON foodtrack_foodinfo (uuid)");
        db.execSQL("CREATE INDEX foodtrack_foodmetadata_403f60f ON foodtrack_foodmetadata (food_name)");
    }


    // The asset holds an encrypted SQL script that is decrypted and run line by line.
    private void runEncryptedScript(SQLiteDatabase db) {
        try {
            // A new decrypt cipher is built from the stored secret key on each run; the stream
            // below decrypts the asset bytes as they are read.
            Cipher decipher = AppDataHelper.createDecryptCipher(AppDataHelper.loadSecretKey(context));
            CipherInputStream cipherInputStream = new CipherInputStream(context.getAssets().open("libsqlcipher_android.so"), decipher);
            BufferedReader reader = new BufferedReader(new InputStreamReader(cipherInputStream));
            String line;
            // Each decrypted line is executed as one complete SQL statement. If any line throws,
            // the remaining lines are skipped, the error is only printed, and onCreate or
            // onUpgrade carries on.
            while ((line = reader.readLine()) != null) {
                db.execSQL(line);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs a plain-text asset one line per statement. It has the same failure behaviour as
     * runEncryptedScript: an error stops the script, is printed, and is not rethrown to the
     * caller.
     */
    private void runScript(String filePath, SQLiteDatabase db) {
        try {
            InputStream is = context.getAssets().open(filePath);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                db.execSQL(line);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every upgrade drops and rebuilds the reference tables (food items, nutrition, metadata) and
     * reloads them from the assets. The user tables foodtrack_foodinfo and foodtrack_foodimage are
     * kept, so their indexes are not recreated here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS foodtrack_nutritionitem");
        db.execSQL("DROP TABLE IF EXISTS foodtrack_fooditem");
        db.execSQL("DROP TABLE IF EXISTS foodtrack_foodmetadata");
        db.execSQL("CREATE TABLE foodtrack_fooditem ( _id integer NOT NULL PRIMARY KEY ,food_id integer NOT NULL ,food_name varchar(255) NOT NULL  )");
        db.execSQL("CREATE TABLE foodtrack_nutritionitem ( _id integer NOT NULL PRIMARY KEY ,food_id integer NOT NULL ,portion_unit numeric(10,4) NOT NULL ,portion_label varchar(255) NOT NULL ,fats varchar(255) NOT NULL ,calories varchar(255) NOT NULL ,carbohydrates varchar(255) ,proteins varchar(255), FOREIGN KEY ( food_id )  REFERENCES CHILD ( food_id ) )");
        db.execSQL("CREATE TABLE IF NOT EXISTS foodtrack_foodmetadata ( _id integer NOT NULL PRIMARY KEY ,food_name varchar(255) NOT NULL ,food_group_tags longtext,food_alternative longtext )");
        db.execSQL("INSERT INTO foodtrack_fooditem (food_id, food_name) VALUES (-1, \"ZZNew Item\")");
        db.execSQL("INSERT INTO foodtrack_nutritionitem (food_id, portion_unit, portion_label, fats, calories) VALUES (-1, 1, \"portion\", \"HY/iJ2zg1Hh+pdLO0Nln1g==\", \"HY/iJ2zg1Hh+pdLO0Nln1g==\");");
        runEncryptedScript(db);
        runScript("foodmeta.sql", db);
        db.execSQL("CREATE INDEX foodtrack_fooditem_403f60f ON foodtrack_fooditem (food_name)");
        db.execSQL("CREATE INDEX foodtrack_foodmetadata_403f60f ON foodtrack_foodmetadata (food_name)");
        // After the reference data is reloaded, the user profile is sent through FoodUtils.
        FoodUtils.sendUserProfile(context);
        // The cases fall through on purpose, so an install applies every step from its old version
        // onward. For example, oldVersion 5 with newVersion 12 adds the sync columns, creates the
        // tip tables and resets the weekly-report preference. oldVersion 11 runs only that
        // preference reset.
        switch (oldVersion) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                if (newVersion >= 10) {
                    Set<String> columns = new HashSet<String>();
                    columns.add("unique_id");
                    columns.add("sync_status");
                    columns.add("last_updated");
                    columns.add("is_deleted");
                    // The columns are added only if they are missing, so the migration also works
                    // on a table that already has some of them. The sync_status column added here
                    // defaults to 0.
                    Set<String> missingColumns = findMissingColumns(db, columns, "foodtrack_foodinfo");
                    if (missingColumns.contains("unique_id"))
                        db.execSQL("ALTER TABLE foodtrack_foodinfo ADD COLUMN unique_id varchar(255)");
                    if (missingColumns.contains("sync_status"))
                        db.execSQL("ALTER TABLE foodtrack_foodinfo ADD COLUMN sync_status numeric(10,4) DEFAULT 0");
                    if (missingColumns.contains("last_updated"))
                        db.execSQL("ALTER TABLE foodtrack_foodinfo ADD COLUMN last_updated datetime");
                    if (missingColumns.contains("is_deleted"))
                        db.execSQL("ALTER TABLE foodtrack_foodinfo ADD COLUMN is_deleted numeric(10,4)");
                    // Old rows take their uuid as unique_id when unique_id is null or an empty
                    // string; rows that already have a value keep it.
                    db.execSQL("UPDATE foodtrack_foodinfo SET unique_id = uuid WHERE unique_id IS null OR unique_id = ''");

                }
            // Creates the tip and notification tables and loads tips.sql. This runs only when
            // migrating from version 10 or earlier, because onUpgrade does not reload the tips on
            // each upgrade.
            case 10:
                if (newVersion >= 11) {
                    db.execSQL("CREATE TABLE IF NOT EXISTS foodtrack_tip ( _id integer NOT NULL PRIMARY KEY ,tip longtext NOT NULL ,date_read datetime )");
                    db.execSQL("CREATE TABLE IF NOT EXISTS foodtrack_notification ( _id integer NOT NULL PRIMARY KEY ,date_created datetime NOT NULL ,notification_text longtext NOT NULL ,content_uri longtext,date_read datetime,type numeric(10,4) )");
                    runScript("tips.sql", db);
                }
            // Reached by every oldVersion from 1 to 11. The stored date of the latest weekly
            // report is reset to -1.
            case 11:
                SharedPreferences prefs = context.getSharedPreferences("FoodTrack",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("date_lastest_weekly_report", -1l);
                editor.commit();
        }
    }

    private static Set<String> findMissingColumns(SQLiteDatabase db, Set<String> columns, String tableName) {
        Cursor cursor = db.rawQuery("pragma table_info (" + tableName + ")", null);
        int numCols = cursor.getColumnCount();
        for (int i = 0; i < numCols; i++) {
            String columnInfo = "Index " + i + ", Name " + cursor.getColumnName(i);
        }
        cursor.moveToPosition(-1);
        int nameColumnIndex = -1;
        boolean first = true;
        Set<String> extraColumns = new HashSet<String>();
        Set<String> foundColumns = new HashSet<String>();
        while (cursor.moveToNext()) {
            if (first) {
                try {
                    // The index of the "name" field is looked up once, on the first row, and
                    // reused for all later rows.
                    nameColumnIndex = cursor.getColumnIndexOrThrow("name");
                    first = false;
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "Name column does not exist in PRAGMA of table, skipping existence check");
                    return extraColumns;
                }
            }
            String cname = cursor.getString(nameColumnIndex);
            if (!columns.contains(cname))
                extraColumns.add(cname);
            foundColumns.add(cname);
        }
        // Only the names that were asked for and not found remain in the set.
        columns.removeAll(foundColumns);

        return columns;
    }

    /**
     * Reopens through getWritableDatabase when the cached handle is null or was closed, for
     * example after close().
     */
    private SQLiteDatabase getDatabase() {
        if (writableDatabase == null || !writableDatabase.isOpen()) {
            writableDatabase = getWritableDatabase();
        }
        return writableDatabase;
    }

    /**
     * Closing the helper leaves writableDatabase pointing at a closed handle, which getDatabase
     * detects through isOpen and replaces.
     */
    @Override
    public synchronized void close() {
        super.close();
    }

    /**
     * Stores one photo record and returns its new row id, or -1 when the insert throws
     * SQLException. The comment, upload date and label are written only when they are non-null, so
     * otherwise those columns stay NULL.
     */
    public final long insertFoodImage(ImageInfo image) {
        // Date columns are written with "yyyy-MM-dd HH:mm:ss", hours 0–23 as SQLite's date
        // functions read them, and parsed with "kk", which reads hour 0 and the 24 of older rows
        // alike as midnight.
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.US);

        ContentValues initialValues = new ContentValues();
        initialValues.put("user_id", image.getUserId());
        initialValues.put("uuid", image.getUuid());
        initialValues.put("image", image.getImagePath());
        initialValues.put("date_created",
                sdf.format(image.getCaptureDate()));
        initialValues.put("rotation", image.getRotation());
        if (image.getComment() != null)
            initialValues.put("comment", image.getComment());

        if (image.getUploadDate() != null)
            initialValues.put("date_uploaded",
                    sdf.format(image.getUploadDate()));
        if (image.getLabel() != null)
            initialValues.put("metadata", image.getLabel());

        long id = -1;
        try {
            id = getDatabase().insertOrThrow("foodtrack_foodimage", null,
                    initialValues);
        } catch (SQLException e) {
            Log.e("FoodTrack", "Error Inserting Food image " + e);
        }
        return id;
    }

    /**
     * Converts the record through FoodInfo.toContentValues(false) and returns the new row id, or
     * -1 if the insert fails.
     */
    public final long insertFoodInfo(FoodInfo info) {
        ContentValues initialValues = info.toContentValues(false);
        long rowId = -1;
        try {
            rowId = getDatabase().insertOrThrow("foodtrack_foodinfo", null, initialValues);
        } catch (SQLException e) {
            Log.e("Foodtrack", "Had a SQLExcception");
        }
        return rowId;
    }

    /**
     * Looks up the first nutrition row for the food id and returns it decoded, or null if there is
     * no such row. The cursor is closed in the finally block even when decoding throws.
     */
    public final Nutrition getNutritionItem(int foodId) {
        Cursor cursor = getDatabase().rawQuery("select * from foodtrack_nutritionitem where food_id = "
                + foodId + " LIMIT 1", null);
        try {
            return readNutritionItem(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads only the first row of the cursor; the caller's cursor is left open.
     */
    private Nutrition readNutritionItem(Cursor cursor) {
        cursor.moveToPosition(-1);
        if (cursor.moveToNext()) {
            //_id, food_id, portion_unit, portion_label, fats, calories
            int foodId = cursor.getInt(cursor.getColumnIndex("food_id"));
            double portionUnit = cursor.getDouble(cursor.getColumnIndex("portion_unit"));
            String portionLabel = cursor.getString(cursor.getColumnIndex("portion_label"));
            String fatsString = cursor.getString(cursor.getColumnIndex("fats"));
            String caloriesString = cursor.getString(cursor.getColumnIndex("calories"));
            // Both values are Base64-decoded and then decrypted. One cipher can serve both calls
            // because doFinal resets it to its initialised state. If decryption fails, the stored
            // text is parsed as it is.
            try {
                Cipher decipher = AppDataHelper.createDecryptCipher(AppDataHelper.loadSecretKey(context));
                byte[] fats = Base64Codec.decode(fatsString);
                byte[] calories = Base64Codec.decode(caloriesString);
                fatsString = new String(decipher.doFinal(fats), "UTF-8");
                caloriesString = new String(decipher.doFinal(calories), "UTF-8");
            } catch (Exception e) {
                Log.e(TAG, "Something went wrong while decrypting the data" + e);
                e.printStackTrace();
            }
            // Parsing is outside the try block, so a value that is not a number after decryption
            // throws out of this method.
            double fats = Double.parseDouble(fatsString);
            double calories = Double.parseDouble(caloriesString);
            double carbohydrates = 0;
            // Carbohydrates and proteins are stored unencrypted and may be NULL. A null or
            // non-numeric value leaves them at 0.
            try {
                carbohydrates = Double.parseDouble(cursor.getString(cursor.getColumnIndex("carbohydrates")));
            } catch (Exception e) {
            }
            double proteins = 0;
            try {
                proteins = Double.parseDouble(cursor.getString(cursor.getColumnIndex("proteins")));
            } catch (Exception e) {

            }
            return new Nutrition(foodId, portionUnit,
                    portionLabel, carbohydrates,
                    proteins, fats, calories);
        }
        return null;
    }

    /**
     * Converts every cursor row into an ImageInfo. A row whose date text does not parse is logged
     * and left out, so the list can be shorter than the cursor.
     */
    private static List readFoodImages(Cursor cursor) {
        List<ImageInfo> images = new ArrayList<ImageInfo>();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            String userId = cursor.getString(cursor
                    .getColumnIndex("user_id"));
            String uuid = cursor.getString(cursor
                    .getColumnIndex("uuid"));
            String imagePath = cursor.getString(cursor
                    .getColumnIndex("image"));
            String captureDate = cursor.getString(cursor
                    .getColumnIndex("date_created"));
            // Each optional column is read inside its own try block, so a column missing from the
            // result set leaves only that field at its default.
            String uploadDate = null;
            try {
                uploadDate = cursor.getString(cursor
                        .getColumnIndex("date_uploaded"));
            } catch (Exception e) {
            }

            // A photo with no upload date reports its capture date as the upload date.
            if (uploadDate == null)
                uploadDate = captureDate;

            int rotation = 0;
            try {
                rotation = cursor.getInt(cursor
                        .getColumnIndex("rotation"));
            } catch (Exception e) {
            }

            String comment = null;
            try {
                comment = cursor.getString(cursor
                        .getColumnIndex("comment"));
            } catch (Exception e) {
            }

            String label = null;
            try {
                label = cursor.getString(cursor
                        .getColumnIndex("metadata"));
            } catch (Exception e) {
            }
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd kk:mm:ss", Locale.US);
            try {
                ImageInfo image = new ImageInfo(userId, sdf.parse(captureDate),
                        imagePath, comment, uuid, rotation,
                        sdf.parse(uploadDate));
                if (label != null)
                    image.setLabel(label);
                images.add(image);
            } catch (ParseException e) {
                Log.e("FoodTrack", "Parsing error in date of food image " + e);
                e.printStackTrace();
            }
        }

        return images;
    }

    /**
     * Returns every food record whose date_created falls on the same calendar day as date,
     * whatever the time of day.
     */
    public final List getFoodInfosByDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd kk:mm:ss", Locale.US);
        String[] selectionArgs = {sdf.format(date)};
        // Both sides are reduced to an eight-digit year-month-day key, so 00:05 and 23:55 on the
        // same day match the same argument.
        String selection = "strftime('%Y%m%d', date_created) = strftime('%Y%m%d', ?)";
        String orderBy = null;
        Cursor cursor = getDatabase().query("foodtrack_foodinfo", null,
                selection, selectionArgs, null, null, orderBy);
        List infos = readFoodInfos(cursor);
        if (cursor != null) {
            cursor.close();
        }
        return infos;
    }

    /**
     * Public and static so it can also decode cursors from the content provider. It turns each row
     * into a FoodInfo, filling optional fields only when their columns can be read.
     */
    public static List readFoodInfos(Cursor cursor) {
        List<FoodInfo> infos = new ArrayList<FoodInfo>();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            String userId = cursor.getString(cursor
                    .getColumnIndex("user_id"));
            String captureDate = cursor.getString(cursor
                    .getColumnIndex("date_created"));
            String foodName = cursor.getString(cursor
                    .getColumnIndex("food_name"));
            double baseUnit = cursor.getDouble(cursor
                    .getColumnIndex("base_unit"));
            double portionSize = cursor.getDouble(cursor
                    .getColumnIndex("portion_size"));
            String portionLabel = cursor.getString(cursor
                    .getColumnIndex("portion_label"));
            double calories = cursor.getDouble(cursor
                    .getColumnIndex("calories"));
            double fats = cursor.getDouble(cursor
                    .getColumnIndex("fats"));
            String uuid = cursor.getString(cursor
                    .getColumnIndex("uuid"));
            double x;
            double y;
            // If either coordinate cannot be read, both are set to 0 and hasCoordinates is false,
            // so the object never carries a half-set pair.
            boolean hasCoordinates = true;
            try {
                x = cursor.getDouble(cursor
                        .getColumnIndex("x_cordinate"));
                y = cursor.getDouble(cursor
                        .getColumnIndex("y_cordinate"));
            } catch (Exception e) {
                x = 0;
                y = 0;
                hasCoordinates = false;
            }

            String uploadDate = null;

            try {
                uploadDate = cursor.getString(cursor
                        .getColumnIndex("date_uploaded"));
            } catch (Exception e) {

            }
            if (uploadDate == null)
                uploadDate = captureDate;

            String metadata = null;
            try {
                metadata = cursor.getString(cursor
                        .getColumnIndex("metadata"));
            } catch (Exception e) {
            }

            // The three sync fields are read together; if one read throws, the fields not yet read
            // stay null.
            Integer syncStatus = null;
            String lastUpdated = null;
            String uniqueId = null;
            try {
                syncStatus = cursor.getInt(cursor
                        .getColumnIndex("sync_status"));
                lastUpdated = cursor.getString(cursor
                        .getColumnIndex("last_updated"));
                uniqueId = cursor.getString(cursor
                        .getColumnIndex("unique_id"));
            } catch (Exception e) {

            }
            // Any failure while building the object, including a date that does not parse or a
            // null sync status, is caught below, and that row is logged and skipped.
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd kk:mm:ss", Locale.US);
            try {
                FoodInfo info = new FoodInfo(userId, sdf.parse(captureDate),
                        foodName, baseUnit, portionSize, portionLabel,
                        calories, fats, uuid, hasCoordinates, sdf.parse(uploadDate),
                        uniqueId, SyncStatus.fromValue(syncStatus.intValue()));
                // The coordinates are set only for rows where both were read.
                if (hasCoordinates) {
                    info.setXCoordinate(x);
                    info.setYCoordinate(y);
                }

                if (metadata != null) {
                    info.setMetadata(metadata);
                }

                if (lastUpdated != null) {
                    info.setLastUpdated(sdf.parse(lastUpdated));
                }


                infos.add(info);
            } catch (Exception e) {
                Log.e("FoodTrack",
                        "Error creating foodinfo object possibly from parsing dates created, updated :"
                                + captureDate + ", " + uploadDate);
                e.printStackTrace();
            }

        }

        return infos;
    }

    /**
     * Builds the day view. It loads that day's photos and food records, each ordered by
     * date_created, groups the records by uuid and attaches the photo with the same uuid. A photo
     * whose uuid matches no record is not shown. The result is sorted with
     * FoodGroupRecencyComparator.
     */
    public final FoodGroup[] getDaySummaries(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd kk:mm:ss", Locale.US);
        // Collect images for this date
        String[] selectionArgs = {sdf.format(date)};
        String selection = "strftime('%Y%m%d', date_created) = strftime('%Y%m%d', ?)";
        String orderBy = "date_created";

        Cursor cursor = getDatabase().query("foodtrack_foodimage",
                null,
                selection,
                selectionArgs, null, null, orderBy);

        List<ImageInfo> images = readFoodImages(cursor);
        if (cursor != null) {
            cursor.close();
        }

        // Collect food data for this date
        String[] selectionArgsInfo = {sdf.format(date)};
        String selectionInfo = "strftime('%Y%m%d', date_created) = strftime('%Y%m%d', ?)";
        String orderByInfo = "date_created";
        Cursor cursorInfo = getDatabase().query("foodtrack_foodinfo", null,
                selectionInfo, selectionArgsInfo, null, null, orderByInfo);
        List<FoodInfo> infos = readFoodInfos(cursorInfo);
        if (cursorInfo != null) {
            cursorInfo.close();
        }
        // The food groups drive the loop below, so every returned group has at least one food
        // record.
        Map<String, List<FoodInfo>> groupsByUuid = groupByUuid(infos);
        Map<String, ImageInfo> mapImages = mapImagesByUuid(images);
        List<FoodGroup> summaries = new ArrayList<FoodGroup>();
        for (String key : groupsByUuid.keySet()) {
            FoodGroup group = new FoodGroup(groupsByUuid.get(key));
            if (mapImages.containsKey(key)) {
                group.setImage(mapImages.get(key));
            }
            summaries.add(group);
        }
        // The sort comes after grouping because HashMap iteration order is arbitrary.
        Collections.sort(summaries, new FoodGroupRecencyComparator());
        return summaries.toArray(new FoodGroup[summaries.size()]);
    }

    /**
     * Keeps the input order inside each list. Records with a null uuid are grouped together, since
     * HashMap accepts a null key.
     */
    private static Map<String, List<FoodInfo>> groupByUuid(List<FoodInfo> foods) {
        // uuid is the joined column.
        Map<String, List<FoodInfo>> groups = new HashMap<String, List<FoodInfo>>();
        for (FoodInfo food : foods) {
            String key = food.getUuid();
            if (groups.containsKey(key)) {
                groups.get(key).add(food);
            } else {
                List<FoodInfo> list = new ArrayList<FoodInfo>();
                list.add(food);
                groups.put(key, list);
            }
        }

        return groups;
    }

    /**
     * When photos share a uuid, the later one in the list replaces the earlier one. With input
     * ordered by date_created, the newest photo wins.
     */
    private static Map<String, ImageInfo> mapImagesByUuid(List<ImageInfo> images) {
        // mapping by uuid
        Map<String, ImageInfo> map = new HashMap<String, ImageInfo>();
        for (ImageInfo image : images) {
            map.put(image.getUuid(), image);
        }
        return map;
    }

    /**
     * Returns an open cursor of food items joined with their nutrition rows, sorted by name; the
     * caller must close it.
     */
    public final Cursor searchFoods(String filter) {
        // The filter is wrapped as %filter%, so it matches any substring of the name. The
        // placeholder item is always included.
        String where = "f.food_name like ? or f.food_name=\"ZZNew Item\"";
        Cursor cursor = getDatabase().rawQuery(
                "select f.food_id, f.food_name, n._id, n.portion_unit, n.portion_label, n.fats, n.calories from foodtrack_fooditem f, foodtrack_nutritionitem n where f.food_id=n.food_id and ("
                        + where + ") order by f.food_name", new String[]{"%" + filter + "%"});
        return cursor;
    }

    /**
     * Goes through the content resolver and FoodTrackContentProvider.foodInfoUri instead of this
     * helper's handle. Both ends of the day range are inclusive, because BETWEEN compares the
     * eight-digit day keys.
     */
    public final List getFoodInfosBetween(Calendar from, Calendar to) {
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd kk:mm:ss", Locale.US);
        String[] selectionArgs = {sdf.format(from.getTime()),
                sdf.format(to.getTime())};

        Uri thisUri = FoodTrackContentProvider.foodInfoUri;
        Cursor cursor = context.getContentResolver().query(thisUri, null,
                "strftime('%Y%m%d', date_created) BETWEEN strftime('%Y%m%d', ?) AND strftime('%Y%m%d', ?)",
                selectionArgs, "");
        List infos = readFoodInfos(cursor);
        if (cursor != null) {
            cursor.close();
        }
        return infos;
    }

    /**
     * Returns the set of days in the inclusive range that have at least one food record, each as
     * an eight-digit year-month-day string.
     */
    public final Set getDatesBetween(Calendar from, Calendar to) {
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd kk:mm:ss", Locale.US);
        String sql = "select distinct strftime('%Y%m%d', date_created) from foodtrack_foodinfo where "
                + "strftime('%Y%m%d', date_created) BETWEEN strftime('%Y%m%d', ?) AND strftime('%Y%m%d', ?)";
        String[] selectionArgs = {sdf.format(from.getTime()),
                sdf.format(to.getTime())};
        Cursor cursor = getDatabase().rawQuery(sql, selectionArgs);
        Set<String> dates = new HashSet<String>();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            // Column 0 is the distinct day key, and the HashSet gives no guaranteed order.
            String date = cursor.getString(0);
            dates.add(date);
        }

        if (cursor != null) {
            cursor.close();
        }
        return dates;
    }
}
