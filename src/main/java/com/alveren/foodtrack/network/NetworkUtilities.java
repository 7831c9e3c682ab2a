/*
 * Performs the app's blocking HTTP calls to AppConstants.serverBaseUrl with Apache HttpClient,
 * sending HTTP Basic credentials built from the username and password on each request.
 * authenticateUser loads the user's profile through parseUserProfile and caches it in the
 * "FoodTrack" SharedPreferences. It then calls fetchFoodTargets, whose saveFoodTargets stores the
 * calorie and fat goals in the same file, and reports the outcome to the caller's Handler through
 * notifyResult. uploadFoodItems reads the user_resource_uri that authenticateUser saved, so it
 * depends on a prior login. parseFoodItems turns a server list into FoodInfo objects,
 * sendUserProfile PUTs a profile, and readStream reads every response body.
 */
package com.alveren.foodtrack.network;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.alveren.foodtrack.AppConstants;
import com.alveren.foodtrack.FoodUtils;
import com.alveren.foodtrack.Gender;
import com.alveren.foodtrack.SyncStatus;
import com.alveren.foodtrack.database.FoodInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TargetApi only quiets lint about API level 8 calls such as android.util.Base64; it adds no check
 * when the code runs.
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public final class NetworkUtilities {

    /**
     * Connects to the server, authenticates the provided username and
     * password.
     * 
     * @param username
     *            The user's username
     * @param password
     *            The user's password
     * @param handler
     *            The hander instance from the calling UI thread.
     * @param context
     *            ThE context of the calling Activity.
     * @return boolean The boolean result indicating whether the user was
     *         successfully authenticated.
     */
    public static boolean authenticateUser(final String username, final String password,
            final Handler handler, final Context context) {
        // Stays false unless a 200 response parses into a profile and the cached values are
        // committed; every failing path also posts false through notifyResult.
        boolean result = false;

        String encodedusername = null;
        String basicAuth = null;
        try {
            // Only the query value is URL-encoded. The Basic header below uses the raw username:
            // it is Base64 of the UTF-8 bytes of "username:password", and NO_WRAP keeps that value
            // free of line breaks, which an HTTP header cannot contain.
            encodedusername = URLEncoder.encode(username, "utf-8");
            basicAuth = "Basic "
                    + Base64.encodeToString(
                            (username + ":" + password).getBytes("UTF-8"),
                            Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            notifyResult(false, handler, context);
            e.printStackTrace();
        }

        // The profile is looked up by username, and the server's "objects" array must then hold
        // exactly one record, as parseUserProfile checks.
        String url = AppConstants.serverBaseUrl + "userprofile/?format=json&user__username="
                + encodedusername;
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        get.setHeader("content-type", "application/json");
        get.setHeader("Authorization", basicAuth);

        HttpResponse response = null;

        try {
            // On a protocol or IO error the response stays null, so the status switch below is
            // skipped and the method returns false.
            response = client.execute(get);
        } catch (ClientProtocolException e) {
            notifyResult(false, handler, context);
            e.printStackTrace();
        } catch (IOException e) {
            notifyResult(false, handler, context);
            e.printStackTrace();
        }

        if (response != null) {
            InputStream inputStream = null;
            String responseString = null;
            switch (response.getStatusLine().getStatusCode()) {

            case HttpStatus.SC_OK:
                try {
                    inputStream = response.getEntity().getContent();
                } catch (IllegalStateException e1) {
                    notifyResult(false, handler, context);
                    e1.printStackTrace();
                } catch (IOException e1) {
                    notifyResult(false, handler, context);
                    e1.printStackTrace();
                }
                responseString = readStream(inputStream);
                try {
                    // A JSONException here, including any bio-data failure that parseUserProfile
                    // rewraps, jumps to the catch below and ends the case before result is set.
                    FoodEntry userprofile = parseUserProfile(responseString);

                    // Save the cached user data into shared preferences
                    final SharedPreferences sharedPref = context.getSharedPreferences("FoodTrack",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // Every profile value is stored as a string, with weight in kilograms and
                    // height already split into feet and inches, all in the "FoodTrack"
                    // preferences file that the other methods here share.
                    editor.putString("user_server_identifier", userprofile.serverId);
                    editor.putString("user_resource_uri", userprofile.resourceUri);
                    editor.putString("gender", userprofile.gender.getLabel());
                    editor.putString("weight", String.valueOf(userprofile.weight));
                    editor.putString("age", String.valueOf(userprofile.age));
                    editor.putString("height_feet", String.valueOf(userprofile.heightFeet));
                    editor.putString("height_inches", String.valueOf(userprofile.heightInches));

                    final int daysSinceFirstSignup = FoodUtils
                            .daysBetween(new Date(), userprofile.firstLogin);
                    // firstLogin is never null here, because a failed first_login parse already
                    // threw. Weeks start at 1: 0-6 days gives first login +6 days, and 10 days
                    // gives 2 weeks, so +13 days.
                    if (daysSinceFirstSignup >= 0) {
                        final int startNumberOfWeeks = (daysSinceFirstSignup / 7) + 1;
                        final Calendar calendar = Calendar.getInstance();
                        calendar.setTime(userprofile.firstLogin);
                        // The stored date is the last day of the current week counted from first
                        // login: 14 days since signup gives 3 weeks, so first login plus 20 days.
                        calendar.add(Calendar.DAY_OF_MONTH, startNumberOfWeeks * 7 - 1);
                        editor.putLong("date_lastest_weekly_report", calendar.getTimeInMillis());
                    }
                    // The weight goal is always reset to the fixed label "Lose Weight", whatever
                    // the server holds.
                    editor.putString("weight_goal", "Lose Weight");
                    // commit() writes synchronously, so the profile is saved before
                    // fetchFoodTargets opens its own editor and stays saved if that call fails.
                    editor.commit();

                    // Food targets are best effort: a failure is only logged, and login still
                    // succeeds.
                    try {
                        fetchFoodTargets(context, userprofile.serverId, username, password);
                    } catch (Exception e) {
                        Log.e("NetworkUtilities", "Failed to fetch food targets for user");
                        e.printStackTrace();
                    }

                    notifyResult(true, handler, context);

                } catch (JSONException e) {
                    notifyResult(false, handler, context);
                    break;
                }
                result = true;
                break;
            // Rejected credentials, a forbidden or missing profile, and any other status all end
            // the same way, with a false notification and a false return.
            case HttpStatus.SC_UNAUTHORIZED:
            case HttpStatus.SC_FORBIDDEN:
            case HttpStatus.SC_NOT_FOUND:
                notifyResult(false, handler, context);
                break;
            default:
                notifyResult(false, handler, context);
                break;
            }
        }
        return result;
    }

    /**
     * Does nothing when handler or context is null, so callers without a UI can authenticate
     * silently; otherwise AuthenticationResultTask runs on the handler's thread with the outcome.
     */
    private static void notifyResult(final Boolean result, final Handler handler,
            final Context context) {
        if (handler == null || context == null) {
            return;
        }
        handler.post(new AuthenticationResultTask(context, result));
    }

    /**
     * Returns only items the server answered with 201. A JSON or IO failure skips that item. Any
     * other status stops the loop and returns the items uploaded so far.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static List uploadFoodItems(final Context context, final String username,
            final String password, final List httpList) throws Exception {
        // One client and one HttpPost serve every item; only the entity is replaced before each
        // execute.
        final HttpClient client = new DefaultHttpClient();
        final HttpPost post = new HttpPost(AppConstants.serverBaseUrl + "foodinfo/");
        post.setHeader("content-type", "application/json");

        String basicAuth = null;
        try {
            basicAuth = "Basic "
                    + Base64.encodeToString(
                            (username + ":" + password).getBytes("UTF-8"),
                            Base64.NO_WRAP);
        } catch (final UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        post.setHeader("Authorization", basicAuth);

        final List uploadedItems = new ArrayList();
        final SharedPreferences sharedPref = context.getSharedPreferences("FoodTrack",
                Context.MODE_PRIVATE);
        // This value is written by authenticateUser. It is null if no login has stored it, and it
        // is passed to toJson either way.
        final String userServerUri = sharedPref.getString("user_resource_uri", null);
        for (final Object httpItem : httpList) {
            final FoodInfo foodInfo = (FoodInfo) httpItem;
            try {
                final StringEntity se = new StringEntity(foodInfo.toJson(userServerUri).toString());
                post.setEntity(se);
                final HttpResponse response = client.execute(post);
                if (response != null) {
                    final int status = response.getStatusLine().getStatusCode();
                    // Reading the body to the end and closing its stream releases the client's
                    // connection before the next item reuses the client.
                    final InputStream inputStream = response.getEntity().getContent();
                    final String responseString = readStream(inputStream);

                    switch (status) {
                    case HttpStatus.SC_CREATED:
                        uploadedItems.add(foodInfo);
                        break;
                    default:
                        return uploadedItems;
                    }
                }
            } catch (JSONException e) {
                // Items that fail to upload are left out of the result
            } catch (IOException e) {
                // Items that fail to upload are left out of the result
            }
        }

        return uploadedItems;
    }

    /**
     * Joins all lines of the stream with the line breaks removed, so a body of a, a line break,
     * then b comes back as "ab"; this suits JSON, whose strings cannot hold raw line breaks. Text
     * is decoded with the platform default charset, which is UTF-8 on Android. On an IO error the
     * text read so far is returned, and the reader is closed in every case.
     */
    public static String readStream(final InputStream inputStream) {
        BufferedReader reader = null;
        final StringBuilder streamBuilder = new StringBuilder();

        try {
            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = reader.readLine()) != null) {
                streamBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return streamBuilder.toString();
    }

    /**
     * Parses the user profile JSON returned by the server.
     * 
     * @param jsonTokenString
     *            A JSON formatted string to parse.
     * @return A FoodEntry with some important fields parsed correctly.
     * 
     * @throws JSONException
     *             If there is not exactly one record or the bio data of the
     *             user cannot be parsed.
     */
    private static FoodEntry parseUserProfile(final String jsonTokenString)
            throws JSONException {
        Date dateJoined = null;
        Date dateLastLogin = null;

        final JSONObject jsonToken = new JSONObject(jsonTokenString);

        final JSONArray jsonArray = jsonToken.getJSONArray("objects");
        // Exactly one match is required; the caller treats zero or several records as a failed
        // login.
        if (jsonArray.length() != 1) {
            Log.e("NetworkUtilities",
                    "Retrieved eith zero or more than one record for given username");
            throw new JSONException("Retrieved eith zero or more than one record for given username");
        }

        final JSONObject userJsonobject = (JSONObject) jsonArray.get(0);

        final JSONObject userDetailsJson = userJsonobject.getJSONObject("user");

        // Authorization details
        final String username = userDetailsJson.getString("username");
        // getString also returns numeric values such as the id as text, so the server id is kept
        // as a string.
        final String user_server_id = userDetailsJson.getString("id");
        final String user_resource_uri = userDetailsJson.getString("resource_uri");
        final String email = userDetailsJson.getString("email");
        final String first_name = userDetailsJson.getString("first_name");
        final String last_name = userDetailsJson.getString("last_name");
        final String dateCreated = userDetailsJson.getString("date_joined");
        final String lastLogin = userDetailsJson.getString("last_login");

        // The server gives microseconds; only the first three digits, the milliseconds, are read.
        final SimpleDateFormat userDetailsFormat = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        try {
            // replaceFirst keeps only the first three fraction digits, so ".123456" becomes
            // ".123"; with three or fewer digits the text is unchanged. The format sets no time
            // zone, so times are read in the device's default zone, and parse ignores any text
            // after the milliseconds.
            dateJoined = userDetailsFormat.parse(dateCreated.replaceFirst("(\\.\\d{3})\\d+", "$1"));
            dateLastLogin = userDetailsFormat.parse(lastLogin.replaceFirst("(\\.\\d{3})\\d+", "$1"));
        } catch (ParseException e1) {
            Log.e("NetworkUtilities", "Error parsing dates in User JSON data");
        }
        final FoodEntry userProfile = new FoodEntry(user_server_id, user_resource_uri, username);
        userProfile.dateJoined = dateJoined;
        userProfile.lastLogin = dateLastLogin;
        userProfile.email = email;
        userProfile.firstName = first_name;
        userProfile.lastName = last_name;

        // Additional details of user
        final String age = userJsonobject.getString("age");
        final String gender = userJsonobject.getString("gender");
        final String height = userJsonobject.getString("height");
        final String weight = userJsonobject.getString("weight");
        final String firstLogin = userJsonobject.getString("first_login");

        // Any exception in this block is rethrown as a JSONException, so authenticateUser reports
        // a failed login. This covers a non-numeric age, height or weight, anything thrown by
        // Gender.fromCode, and a first_login that fails to parse.
        try {
            final int ageInt = Integer.parseInt(age);
            final Gender genderType = Gender.fromCode(gender);
            final int heightCms = Integer.parseInt(height);
            final float weightKgs = Float.parseFloat(weight);

            final double cmsToInchesMultiplier = 0.393701;
            // Height arrives in whole centimetres. Example: 170 cm is 66.93 inches, so feetInt is
            // 5, and the remainder 66.93 % 60 = 6.93 rounds to 7, giving 5 ft 7 in.
            final double heightInInches = heightCms * cmsToInchesMultiplier;
            // Split the height into whole feet and remaining inches
            final int feetInt = (int) (heightInInches / 12);
            final int inchesInt = (int) Math.round(heightInInches % (feetInt * 12));
            final Date firstLoginDate = userDetailsFormat.parse(firstLogin.replaceFirst("(\\.\\d{3})\\d+", "$1"));

            userProfile.age = ageInt;
            userProfile.gender = genderType;
            userProfile.heightFeet = feetInt;
            userProfile.heightInches = inchesInt;
            userProfile.weight = weightKgs;

            userProfile.firstLogin = firstLoginDate;

        } catch (Exception e) {
            final String error = "Error parsing bio data of user: " + e;
            throw new JSONException(error);
        }
        return userProfile;
    }

    /**
     * Builds a FoodInfo for each server record in "objects", stamped with userServerID and marked
     * SyncStatus.SYNCED. A record whose metadata or numbers fail to parse is skipped, while a
     * missing required field throws and ends the whole parse.
     */
    public static List parseFoodItems(final String jsonTokenString, final String userServerID)
            throws JSONException {

        // As in parseUserProfile, the microseconds are cut to milliseconds before parsing.
        final SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",
                Locale.US);
        // Neither format sets a time zone, so server timestamps and the yyyy-MM-dd recorded day
        // are both read in the device's default zone.
        final SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        final JSONObject jsonToken = new JSONObject(jsonTokenString);

        final JSONArray jsonArray = jsonToken.getJSONArray("objects");

        final List foodInfoList = new ArrayList();

        for (int i = 0; i < jsonArray.length(); ++i) {
            final JSONObject foodJsonobject = (JSONObject) jsonArray.get(i);

            final String dateCreated = foodJsonobject.getString("date_created");
            final String dateRecorded = foodJsonobject.getString("date_recorded");
            final String lastModified = foodJsonobject.getString("last_modified");
            final String foodName = foodJsonobject.getString("foodname");
            final String uuid = foodJsonobject.getString("uuid");
            final String metaData = (String) foodJsonobject.get("metadata");
            // The metadata text uses single quotes and u'' prefixes instead of JSON quoting; for
            // example {u'baseUnit': u'g'} becomes {"baseUnit": "g"}. Text that is still not valid
            // JSON afterwards skips this record.
            final String foodStringFixed = metaData.replaceAll("\\bu'", "\"").replace("'", "\"");
            JSONObject foodMetaDataJsonObject;
            try {
                foodMetaDataJsonObject = new JSONObject(foodStringFixed);
            } catch (JSONException e) {
                final String error = "Error parsing this set of food items" + e;
                Log.e("NetworkUtilities", error);
                e.printStackTrace();
                continue;
            }

            // These five keys are required: a missing one throws out of the loop and fails the
            // whole list, unlike the skipped record above.
            final String fatsInOneUnit = foodMetaDataJsonObject.getString("fats_in_base");
            final String caloriesInOneUnit = foodMetaDataJsonObject.getString("calories_in_base");
            final String portionLabel = foodMetaDataJsonObject.getString("portionLabel");
            final String labelSize = foodMetaDataJsonObject.getString("portionSize");
            final String baseUnits = foodMetaDataJsonObject.getString("baseUnit");
            String groupId = null;

            // group_id is optional; when it is absent, groupId stays null and is passed to
            // FoodInfo as null.
            try {
                groupId = foodMetaDataJsonObject.getString("group_id");
            } catch (JSONException ignored) {
                Log.e("NetworkUtilities", "Group id missing for food items, using unique id as group id");
            }

            Date dateOnServer = null;
            Date dateLastUpdated = null;
            Date dateForConsumed = null;

            // A bad date is printed and is not fatal: the failing date and any after it stay null,
            // and the record is still built.
            try {
                dateOnServer = utcFormat.parse(dateCreated.replaceFirst("(\\.\\d{3})\\d+", "$1"));
                dateLastUpdated = utcFormat.parse(lastModified.replaceFirst("(\\.\\d{3})\\d+", "$1"));
                dateForConsumed = localFormat.parse(dateRecorded);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            FoodInfo foodItem;
            // Numeric metadata arrives as strings; a value that Double.parseDouble rejects drops
            // just this record.
            try {
                foodItem = new FoodInfo(userServerID, dateForConsumed, foodName,
                        Double.parseDouble(baseUnits), Double.parseDouble(labelSize), portionLabel,
                        Double.parseDouble(caloriesInOneUnit), Double.parseDouble(fatsInOneUnit), groupId, false,
                        dateOnServer, uuid, SyncStatus.SYNCED);
                foodItem.setLastUpdated(dateLastUpdated);
                foodInfoList.add(foodItem);
            } catch (NumberFormatException e) {
                Log.e("NetworkUtilities", "Error parsing numbers in food metadata " + e);
            }
        }

        return foodInfoList;
    }

    /**
     * Looks up the user's targets by server id with the same Basic credentials. A 200 body goes to
     * saveFoodTargets and any other status throws. No exception is caught here, so
     * authenticateUser's catch decides what a failure means.
     */
    public static void fetchFoodTargets(Context context, String userServerId, String username, String password)
            throws Exception {
        String url = AppConstants.serverBaseUrl + "foodtarget/?format=json&user__id="
                + userServerId;
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        get.setHeader("content-type", "application/json");
        String basicAuth = "Basic "
                + Base64.encodeToString(
                        (username + ":" + password).getBytes("UTF-8"),
                        Base64.NO_WRAP);
        get.setHeader("Authorization", basicAuth);

        HttpResponse response = client.execute(get);

        if (response != null) {
            final int status = response.getStatusLine().getStatusCode();

            switch (status) {
            case HttpStatus.SC_OK:
                InputStream inputStream = response.getEntity().getContent();
                String stream = readStream(inputStream);
                saveFoodTargets(context, stream);
                break;
            default:
                throw new Exception("Received Invalid status code in response : " + status);
            }
        }
    }

    /**
     * Replaces the user's profile on the server with a PUT to userprofile/ID/. Every exception
     * reaches the caller.
     */
    public static void sendUserProfile(String userId, String username, String password,
            JSONObject profile) throws Exception {
        // The reply is neither read nor checked; failure reaches the caller only as an exception.
        HttpClient client = new DefaultHttpClient();
        HttpPut put = new HttpPut(AppConstants.serverBaseUrl + "userprofile/" + userId + "/");
        put.setHeader("content-type", "application/json");
        put.setHeader("Authorization", "Basic "
                + Base64.encodeToString(
                        (username + ":" + password).getBytes("UTF-8"),
                        Base64.NO_WRAP));
        put.setEntity(new StringEntity(profile.toString()));
        client.execute(put);
    }

    /**
     * Writes calories_goal and fats_goal from each record in turn, so with several records the
     * last one wins: {calorie 2000, fat 60} then {calorie 1800, fat 50} stores 1800 and 50. An
     * empty array leaves both goals as they were. A missing or non-numeric value throws before
     * commit, so nothing is saved.
     */
    private static void saveFoodTargets(Context context, String jsonTokenString) throws JSONException {
        final SharedPreferences sharedPref = context.getSharedPreferences("FoodTrack",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        final JSONObject jsonToken = new JSONObject(jsonTokenString);

        final JSONArray jsonArray = jsonToken.getJSONArray("objects");

        for (int i = 0; i < jsonArray.length(); ++i) {
            final JSONObject foodJsonobject = (JSONObject) jsonArray.get(i);

            final int calorieTarget = foodJsonobject.getInt("calorie");
            final int fatsTarget = foodJsonobject.getInt("fat");

            editor.putInt("calories_goal", calorieTarget);
            editor.putInt("fats_goal", fatsTarget);
        }

        editor.commit();
    }

}
