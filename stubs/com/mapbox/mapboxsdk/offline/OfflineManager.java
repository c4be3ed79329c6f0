/*
 * Stand-in for the Mapbox Maps SDK's OfflineManager (stubs/, named in the README). It keeps the
 * regions (id, definition, metadata) in the SQLite database mbgl-offline.db in the app's files
 * directory, and answers each call on the main thread after it returns.
 */
package com.mapbox.mapboxsdk.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OfflineManager {
    public interface ListOfflineRegionsCallback {
        void onList(OfflineRegion[] offlineRegions);

        void onError(String error);
    }

    public interface CreateOfflineRegionCallback {
        void onCreate(OfflineRegion offlineRegion);

        void onError(String error);
    }

    private static OfflineManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private OfflineManager(Context context) {
        this.context = context;
    }

    public static synchronized OfflineManager getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        // A different application context replaces the instance here; the Mapbox SDK keeps the
        // first one it made.
        if (instance == null || instance.context != applicationContext) {
            instance = new OfflineManager(applicationContext);
        }
        return instance;
    }

    private SQLiteDatabase open() {
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(new File(context.getFilesDir(), "mbgl-offline.db"), null);
        database.execSQL("CREATE TABLE IF NOT EXISTS regions (id INTEGER PRIMARY KEY AUTOINCREMENT, definition TEXT NOT NULL, description BLOB)");
        return database;
    }

    public void createOfflineRegion(OfflineRegionDefinition definition, byte[] metadata, CreateOfflineRegionCallback callback) {
        // The insert runs on the calling thread before the callback is posted; the Mapbox SDK does
        // this database work off the caller's thread.
        try (SQLiteDatabase database = open()) {
            ContentValues values = new ContentValues();
            values.put("definition", toJson((OfflineTilePyramidRegionDefinition) definition));
            values.put("description", metadata);
            long id = database.insertOrThrow("regions", null, values);
            OfflineRegion region = new OfflineRegion(this, id, definition, metadata);
            handler.post(() -> callback.onCreate(region));
        } catch (RuntimeException | JSONException e) {
            handler.post(() -> callback.onError(String.valueOf(e.getMessage())));
        }
    }

    public void listOfflineRegions(ListOfflineRegionsCallback callback) {
        List<OfflineRegion> regions = new ArrayList<>();
        // Like creation, the query runs on the calling thread.
        try (SQLiteDatabase database = open();
             Cursor cursor = database.rawQuery("SELECT id, definition, description FROM regions ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                regions.add(new OfflineRegion(this, cursor.getLong(0), fromJson(cursor.getString(1)), cursor.getBlob(2)));
            }
            handler.post(() -> callback.onList(regions.toArray(new OfflineRegion[0])));
        } catch (RuntimeException | JSONException e) {
            handler.post(() -> callback.onError(String.valueOf(e.getMessage())));
        }
    }

    void deleteRegion(long id, OfflineRegion.OfflineRegionDeleteCallback callback) {
        try (SQLiteDatabase database = open()) {
            if (database.delete("regions", "id = ?", new String[]{Long.toString(id)}) == 0) {
                handler.post(() -> callback.onError("No offline region with id " + id));
            } else {
                handler.post(callback::onDelete);
            }
        } catch (RuntimeException e) {
            handler.post(() -> callback.onError(String.valueOf(e.getMessage())));
        }
    }

    private static String toJson(OfflineTilePyramidRegionDefinition definition) throws JSONException {
        LatLngBounds bounds = definition.getBounds();
        return new JSONObject()
                .put("style_url", definition.getStyleURL())
                .put("bounds", new JSONArray()
                        .put(bounds.getSouthWest().getLatitude()).put(bounds.getSouthWest().getLongitude())
                        .put(bounds.getNorthEast().getLatitude()).put(bounds.getNorthEast().getLongitude()))
                .put("min_zoom", definition.getMinZoom())
                .put("max_zoom", definition.getMaxZoom())
                .put("pixel_ratio", definition.getPixelRatio())
                .toString();
    }

    private static OfflineRegionDefinition fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        JSONArray bounds = object.getJSONArray("bounds");
        return new OfflineTilePyramidRegionDefinition(object.optString("style_url", null),
                LatLngBounds.from(bounds.getDouble(2), bounds.getDouble(3), bounds.getDouble(0), bounds.getDouble(1)),
                object.getDouble("min_zoom"), object.getDouble("max_zoom"), (float) object.getDouble("pixel_ratio"));
    }
}
