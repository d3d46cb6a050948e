/*
 * Runs process-wide setup and holds lazily built shared objects. It starts ACRA crash reporting in
 * onCreate. It builds a single analytics Tracker that is tagged with a per-install UUID kept in a
 * private file. It also builds a map of the emoji drawables, found by reflection over R.drawable.
 * The public accessors are synchronized on the instance, so each cache is built once even when it
 * is first requested from several threads.
 */
package com.galderio.blackout;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Comparator;
import java.util.TreeMap;
import java.util.UUID;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

/**
 * Configures ACRA to PUT each crash report as JSON to this form URI, using HTTP basic
 * authentication.
 */
@ReportsCrashes(formUri = "https://crash-reports.example:5984/acra-myapp/_design/acra-storage/_update/report",
        reportType = HttpSender.Type.JSON,
        httpMethod = HttpSender.Method.PUT,
        formUriBasicAuthLogin = "YOUR_ACRA_LOGIN",
        formUriBasicAuthPassword = "YOUR_ACRA_PASSWORD")
public class App extends Application {
    /**
     * Stays null until the first getDefaultTracker call.
     */
    private Tracker mTracker;
    /**
     * Cached after the first successful read or generation. It stays null if opening the file
     * fails, and the next call then tries again.
     */
    private String mUserId;

    /**
     * Keyed by resource ID, so a TreeMap iterates in ascending ID order rather than by name.
     */
    private TreeMap<Integer, String> mEmojiResources;

    @Override
    public void onCreate() {
        super.onCreate();
        //initialize ACRA
        ACRA.init(this);
    }

    /**
     * Builds the tracker from the global_tracker XML configuration. The same UUID is set as both
     * the "&uid" user ID and the client ID, so every hit from one install carries one identity.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
            mTracker.set("&uid", getUserUuid());
            mTracker.enableAdvertisingIdCollection(true);
            mTracker.enableAutoActivityTracking(true);
            mTracker.enableExceptionReporting(true);
            mTracker.setClientId(getUserUuid());
        }
        return mTracker;
    }

    synchronized public TreeMap<Integer, String> getAllEmojiResourceIDs() {
        if (mEmojiResources == null) {
            mEmojiResources = loadEmojiResourceIDs();
        }
        return mEmojiResources;
    }

    synchronized private String getUserUuid() {
        if (mUserId != null) {
            return mUserId;
        } else {
            // A name inside the app's private files directory, the directory used by openFileInput
            // and openFileOutput.
            String fileName = "uuid";
            if (fileExists(fileName)) {
                try {
                    FileInputStream fis = openFileInput(fileName);
                    InputStreamReader isr = new InputStreamReader(fis);
                    BufferedReader bufferedReader = new BufferedReader(isr);
                    // Only the first line is read; the write branch below stores the UUID with no
                    // line break, so the whole value is on that line.
                    mUserId = bufferedReader.readLine();
                    fis.close();
                } catch (FileNotFoundException e) {
                    Log.e("getUserId", e.getMessage(), e);
                    ACRA.getErrorReporter().handleException(e);
                } catch (IOException e) {
                    Log.e("getUserId", e.getMessage(), e);
                    ACRA.getErrorReporter().handleException(e);
                }
            } else {
                try {
                    FileOutputStream fos = openFileOutput(fileName, Context.MODE_PRIVATE);
                    // The UUID is assigned before the write, so this process keeps using it even
                    // if writing or closing the file then fails.
                    mUserId = UUID.randomUUID().toString();
                    fos.write(mUserId.getBytes());
                    fos.close();
                } catch (FileNotFoundException e) {
                    Log.e("getUserId", e.getMessage(), e);
                    ACRA.getErrorReporter().handleException(e);
                } catch (IOException e) {
                    Log.e("getUserId", e.getMessage(), e);
                    ACRA.getErrorReporter().handleException(e);
                }
            }
            return mUserId;
        }
    }


    /**
     * Reads every static field of the generated R.drawable class and sorts the fields by name. It
     * keeps those whose names start with "em_", mapping each field's integer resource ID to its
     * name.
     */
    synchronized private TreeMap<Integer, String> loadEmojiResourceIDs() {
        Field[] drawables = R.drawable.class.getFields();
        Arrays.sort(drawables, new Comparator<Field>() {
            @Override
            public int compare(Field lhs, Field rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });
        TreeMap<Integer, String> resourceIDs = new TreeMap<>();
        // Emoji drawables are recognised by their "em_" name prefix
        for (int i = 0; i < drawables.length; i++) {
            if (drawables[i].getName().startsWith("em_")) {
                try {
                    // The R fields are static, so getInt takes null as the instance.
                    resourceIDs.put(drawables[i].getInt(null), drawables[i].getName());
                } catch (IllegalAccessException e) {
                    // A field that cannot be read is reported to ACRA and left out of the map; the
                    // loop goes on with the rest.
                    ACRA.getErrorReporter().handleException(e);
                }
            }
        }
        return resourceIDs;
    }

    /**
     * getFileStreamPath resolves the name in the same private directory that openFileInput and
     * openFileOutput use.
     */
    private boolean fileExists(String fileName) {
        File file = getFileStreamPath(fileName);
        return file.exists();
    }
}
