/*
 * Persists model objects as JSON rows in one SQLite table, keyed by ID and class name, with copied
 * columns (order, circle, publisher, event type, hidden flag, write time) used to filter and sort.
 * A key/value settings table and a per-circle read-state table sit alongside it. Writes go through
 * storeModel and persistModel, which refresh an in-memory model cache and drop the cached query
 * results for the written class. Reads try the model cache or the query cache first; otherwise
 * they build a parameterized selection, load the JSON dumps and decode them into fresh model
 * instances. Database work is serialized on one static lock, and any schema version change drops
 * and recreates all three tables.
 */
package net.zalmevex.android.persistance;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;

import net.zalmevex.android.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.model.BaseModel;
import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.model.Circleable;
import net.zalmevex.android.model.ConsistencyModel;
import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.ImageModel;
import net.zalmevex.android.model.InvitationModel;
import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.QueuedTrackingModel;
import net.zalmevex.android.model.QueuedZoneactionModel;
import net.zalmevex.android.model.RequestModel;
import net.zalmevex.android.model.SettingsModel;
import net.zalmevex.android.model.StoreInterface;
import net.zalmevex.android.model.TrackingModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.model.ZoneModel;
import net.zalmevex.android.model.ZoneactionModel;
import net.zalmevex.android.util.CollectionUtils2;
import net.zalmevex.android.util.DateComparator;
import net.zalmevex.android.util.IoUtils;
import net.zalmevex.android.util.common.AccountUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Completable;
import rx.schedulers.Schedulers;

/**
 * Does all the persistence and caching for {@link net.zalmevex.android.model.BaseModel}
 * objects.
 */
public class DataStore implements StoreInterface {

    /**
     * _order is the AUTOINCREMENT primary key. List queries sort on it descending, so a higher
     * value means a row stored later. persistModel carries the old value over when it replaces a
     * row, so the row keeps its place.
     */
    private static final String C_ORDER = "_order";
    /**
     * For events this holds the associated model type, or the literal string "null" when there is
     * none. For other classes the column stays NULL.
     */
    private static final String C_EVENT_MODEL_TYPE = "event_model_type";
    private static final String C_PUBLISHER = "publisher";
    /**
     * Copied from EventModel.getIndex. Read markers in the read_state table are compared against
     * it.
     */
    private static final String C_EVENT_INDEX = "_event_index";
    private static final String C_EVENT_TYPE = "event_type";
    /**
     * Holds the model's full encodeAll output. Every other column is a copy of a field, kept only
     * for filtering and sorting.
     */
    private static final String C_JSON = "json";
    /**
     * Holds getClass().getSimpleName() of the stored model. Every lookup filters on it, so
     * renaming a model class leaves its old rows unreachable.
     */
    private static final String C_CLASS = "class";
    /**
     * The model ID. It is declared UNIQUE, which makes it the conflict target for the
     * CONFLICT_REPLACE inserts.
     */
    private static final String C_ID = "_id";
    private static final String C_SETTING = "setting";
    private static final String DB_MODELTABLE = "model_store";
    private static final String DB_SETTINGSTABLE = "settings";
    /**
     * Stamped with the current time in milliseconds on every write, not only the first. It is the
     * only column the age window filters on.
     */
    private static final String C_CREATED = "created";
    private static final String C_HIDDEN = "hidden";
    private static final String C_CIRCLE = "circle";
    /**
     * Shared-preferences key of the selected circle. It is kept outside the settings table, so
     * deleteAllSettings and clear leave it in place.
     */
    private static final String PREF_ACTIVEGROUP = "pref-activegroup";
    public static final String DB_NAME = "familonet";
    /**
     * Raising this value runs DbHelper.onUpgrade, which wipes every stored model, setting and read
     * state.
     */
    private static final int DB_VERSION = 61;
    /**
     * Upper bound on entries for each of the three LRU caches below.
     */
    private static final int CACHE_MAX_SIZE = 300;
    /**
     * Static, so the monitor is shared by every DataStore instance. Database reads and writes hold
     * it, and so does the cache upkeep done inside write paths.
     */
    private static final Object lock = new Object();
    /**
     * Default page size for event lists, offered to callers.
     */
    public static final int DEFAULT_EVENTLIST_SIZE = 50;
    /**
     * Default shared preferences of the context; used only for the active circle ID.
     */
    private final SharedPreferences prefs;

    private final Context context;

    /** Fields to avoid querying the whole DB every time do get one object */
    private final Map<String, BaseModel> cache;
    /**
     * Cached query results: arrays of JSON dumps keyed by buildCacheKey output. They are shared
     * with callers, and a write to a class drops that class's entries.
     */
    private final Map<String, String[]> queryCache;
    /**
     * Setting values by key. saveSetting and loadSetting fill it, and null results are never
     * stored.
     */
    private final Map<String, String> settingsCache;
    /**
     * Maps a model class name to the queryCache keys built for it, so a write to one class drops
     * only that class's queries. It is a plain HashMap, so every access synchronizes on the map
     * itself.
     */
    private final Map<String, Set<String>> queryCacheKeys;

    /**
     * Opens the database and creates or upgrades the schema on first use.
     */
    private final DbHelper dbHelper;

    /**
     * Created on the first call to from() and reused afterwards.
     */
    private static DataStore INSTANCE;

    /**
     * Each cache is an access-ordered LinkedHashMap, which reorders entries even on get. Wrapping
     * them in synchronizedMap makes reads from several threads safe as well as writes.
     */
    protected DataStore(Context context) {
        this.context = context;
        cache = Collections.synchronizedMap(new SimpleLRUCache<BaseModel>());
        queryCache = Collections.synchronizedMap(new SimpleLRUCache<String[]>());
        settingsCache = Collections.synchronizedMap(new SimpleLRUCache<String>());
        queryCacheKeys = new HashMap<>();
        dbHelper = DbHelper.getInstance(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Deprecated
    public static DataStore from(Context context) {
        // Only the first call builds the instance. Later calls ignore their context argument and
        // return the same store.
        synchronized (DataStore.class) {
            if (INSTANCE == null) {
                INSTANCE = new DataStore(FamilonetApplication.from(context));
            }
        }
        return INSTANCE;
    }

    /**
     * Joins every query parameter with "-", so different queries get different keys. Each array
     * adds its exclusivity flag and then its elements, and a null array and an empty array add
     * nothing. Example: "ZoneModel", from 0, to 0, ages 0 and 0, circle "c1", everything else null
     * or false gives "ZoneModel-0-0-0-0-null-null-false-c1".
     */
    private static String buildCacheKey(String model, int from, int to, int minAge, int maxAge,
                                        String after, int[] types, boolean typesExclusive,
                                        String[] modelTypes, boolean modelTypesExclusive,
                                        String publisher, boolean publisherExclusive, String circleId) {
        String key = model + "-" + from + "-" + to + "-" + minAge + "-" + maxAge + "-" + after + "-" + publisher + "-" + publisherExclusive + "-" + circleId;

        // event modelTypes
        if (modelTypes != null && modelTypes.length > 0) {
            key += "-" + modelTypesExclusive;
            for (String tmp : modelTypes) {
                key += "-" + tmp;
            }
        }

        // event types
        if (types != null && types.length > 0) {
            key += "-" + typesExclusive;
            for (int tmp : types) {
                key += "-" + tmp;
            }
        }
        return key;
    }

    /**
     * Reattaches this store to a cache hit before returning it. Returns null on a miss, and
     * callers then fall back to the database.
     */
    private BaseModel getCachedModel(String key) {
        BaseModel model = cache.get(key);
        if (model != null) {
            model.setStore(this);
            return model;
        }
        return null;
    }



    public String getActiveGroupId() {
        // Returns null when no circle was ever selected; getActiveGroup handles that case.
        return prefs.getString(PREF_ACTIVEGROUP, null);
    }

    public void setActiveGroupId(String id) {
        // apply() writes to disk asynchronously, but later getString calls see the new value at
        // once.
        prefs.edit().putString(PREF_ACTIVEGROUP, id).apply();
    }


    /**
     * Returns null when there is no current user or no active circle.
     */
    public UserModel.TrackingMode getTrackingModeForUserInActiveGroup() {
        UserModel user = getCurrentUser();
        CircleModel circle = getActiveGroup();
        return user != null && circle != null ? user.getTrackingMode(circle) : null;
    }

    /**
     * With no selection yet, the first circle from getCircleList becomes active and is saved, so
     * later calls skip the list lookup. Returns null when the user has no circles, and also when
     * getModel finds no stored CircleModel for the saved ID.
     */
    public CircleModel getActiveGroup() {
        String groupId = getActiveGroupId();
        // If no active group ID is set yet, use the first one if available
        if (groupId == null) {
            List<CircleModel> circleList = getCircleList();
            if (circleList.isEmpty()) {
                return null;
            } else {
                groupId = circleList.get(0).getId();
                setActiveGroupId(groupId);
            }
        }
        return getModel(groupId, CircleModel.class);
    }

    public void setActiveGroup(CircleModel circle) {
        // Only the ID is stored; the circle itself must already be persisted for getActiveGroup to
        // return it.
        setActiveGroupId(circle.getId());
    }

    @Override
    public void storeModel(BaseModel baseModel) {
        // Uses the writable database outside any caller transaction, with the UserModel version
        // check on.
        storeModel(baseModel, dbHelper.getWritableDatabase());
    }

    public void storeModelIgnoreVersioning(BaseModel model) {
        // Skips the UserModel version check, so an older user version overwrites a newer stored
        // one.
        storeModel(model, dbHelper.getWritableDatabase(), true);
    }

    @Override
    public void storeModel(BaseModel baseModel, SQLiteDatabase db) {
        // Pass the database from startTransaction to make this write part of the caller's
        // transaction.
        storeModel(baseModel, db, false);
    }


    private void storeModel(BaseModel baseModel, SQLiteDatabase db, boolean ignoreVersioning) {
        // The whole write holds the shared lock, so cache updates and the row insert are not
        // interleaved with other store operations.
        synchronized (lock) {
            // The simple class name prefixes the cache key and fills the class column, so a model
            // is found again only through its exact class.
            final String classname = baseModel.getClass().getSimpleName();

            // Make sure we don't store our SettingsModel with a wrong ID
            if (classname.equals("SettingsModel") && baseModel.hasId() && !baseModel.getId().equals(
                    "settings_model_id")) {
                // getSettingsModel only ever reads the fixed ID, so a SettingsModel saved under
                // any other ID would never be found again.
                throw new RuntimeException("Trying to store the SettingsModel with wrong ID");
            }

            try {
                // Only UserModel versions are compared. Every other class is always written unless
                // ignoreVersioning is false and the check drops a stale user.
                if (ignoreVersioning || !isNewerVersionAvailable(baseModel)) {
                    // clear cache of the affected model type
                    clearQueryCache(classname);

                    // insert model into DB
                    if (!baseModel.hasId()) baseModel.generateId(null);
                    // put model in cache
                    cache.put(classname + baseModel.getId(), baseModel);
                    // The cache now holds the caller's own instance, so later changes the caller
                    // makes to it show up in getModel results even before another store.
                    String json = baseModel.encodeAll().toString();
                    String modelType = null;
                    {
                        EventModel.Type eventType = null;
                        int eventIndex = -1;
                        int hidden = 0;
                        String circle = null;
                        String publisher = null;
                        if (baseModel instanceof EventModel) {
                            publisher = ((EventModel) baseModel).getPublisherId();
                            // Events without an associated type store the literal "null", which
                            // event_model_type filters treat as an ordinary value.
                            modelType = !TextUtils.isEmpty(
                                    ((EventModel) baseModel).getAssociatedModelType()) ? ((EventModel) baseModel)
                                    .getAssociatedModelType() : "null";
                            eventType = ((EventModel) baseModel).getType();
                            // The event index goes into its own column so read states can be
                            // compared against it without decoding the JSON.
                            eventIndex = ((EventModel) baseModel).getIndex();
                            hidden = ((EventModel) baseModel).isHidden() ? 1 : 0;
                        } else if (baseModel instanceof ImageModel) {
                            // Images and invitations reuse the publisher column for their creator
                            // ID, so publisher filters select by creator for those classes.
                            publisher = ((ImageModel) baseModel).getCreatorId();
                        } else if (baseModel instanceof InvitationModel) {
                            publisher = ((InvitationModel) baseModel).getCreatorId();
                        }
                        // store circle id
                        if (baseModel instanceof Circleable) {
                            // Every Circleable model gets its circle column filled, which the
                            // circle filters in all queries depend on.
                            circle = ((Circleable) baseModel).getCircleId();
                        }
                        // Order 0 tells persistModel to keep the row's existing _order, or to let
                        // the database assign a new one for a first write.
                        persistModel(db, baseModel.getId(), json, classname,
                                EventModel.Type.nullableId(eventType), modelType, 0, publisher,
                                circle, eventIndex, hidden);
                    }
                }
            } catch (JSONException ex) {
                // A JSON encoding failure only logs. By this point the query cache is already
                // cleared and the model is already cached, but no row is written.
                Logger.error(ex, "Something went wrong while trying to store a model");
            }
        }
    }



    /** returns true if the row was inserted or replaced */
    private boolean persistModel(SQLiteDatabase db, String id, String json, String modelName,
                                 int eventType, String modelType, int order, String publisher,
                                 String circle, int eventIndex, int hidden) {

        synchronized (lock) {
            // Order 0 means "keep the stored position". Example: a model first written at _order
            // 17 and rewritten keeps 17. A new ID finds no row, gets 0 back, leaves _order unset,
            // and AUTOINCREMENT assigns the next value.
            if (order == 0) order = getOrderFromPersistence(id);

            ContentValues cv = new ContentValues();
            // Only a positive order is written explicitly; otherwise the AUTOINCREMENT key picks
            // one.
            if (order > 0) cv.put(C_ORDER, order);
            cv.put(C_ID, id);
            cv.put(C_JSON, json);
            cv.put(C_CLASS, modelName);
            cv.put(C_EVENT_TYPE, eventType);
            // -1 marks a non-event, and its event index column is left NULL.
            if (eventIndex != -1) cv.put(C_EVENT_INDEX, eventIndex);
            // Stored as 0 or 1. Every "hidden != 1 OR hidden is null" filter relies on that
            // encoding.
            cv.put(C_HIDDEN, hidden);
            if (!TextUtils.isEmpty(modelType)) {
                cv.put(C_EVENT_MODEL_TYPE, modelType);
            }
            if (!TextUtils.isEmpty(publisher)) {
                cv.put(C_PUBLISHER, publisher);
            } else {
                // An empty publisher, and below an empty circle, is stored as the string "null".
                // Equality filters on real IDs never match such rows, while "!=" filters do
                // include them.
                cv.put(C_PUBLISHER, "null");
            }
            if (!TextUtils.isEmpty(circle)) {
                cv.put(C_CIRCLE, circle);
            } else {
                cv.put(C_CIRCLE, "null");
            }
            // add timestamp
            cv.put(C_CREATED, new Date().getTime());
            // A clash on the unique _id deletes the old row and inserts the new one in its place.
            // insertWithOnConflict returns -1 on failure, which becomes false here.
            boolean b = db.insertWithOnConflict(DB_MODELTABLE, null, cv,
                    SQLiteDatabase.CONFLICT_REPLACE) > -1;

            return b;
        }
    }

    /** Begins a transaction on the writable database and returns it */
    @Override
    public SQLiteDatabase startTransaction() {
        // The caller must hand the returned database to stopTransaction. The storeModel and
        // deleteModel overloads that take a database join this transaction.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        startTransaction(db);
        return db;
    }

    @Override
    public SQLiteDatabase startTransaction(SQLiteDatabase db) {
        // Transactions nest, so only the outermost endTransaction commits or rolls back.
        db.beginTransaction();
        return db;
    }

    @Override
    public void stopTransaction(SQLiteDatabase db, boolean success) {
        // Does nothing when no transaction is open. With success false, endTransaction rolls back
        // every write since beginTransaction.
        if (db.inTransaction()) {
            if (success) db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Writes a batch in one transaction under the lock, with pair.second as each row's explicit
     * _order (0 keeps the existing one or lets the database assign it). The transaction is always
     * marked successful, so rows that were written commit even when others failed. The return
     * value is false if any insert failed or any model failed to encode.
     */
    public boolean storeModels(List<? extends Pair<? extends BaseModel, Integer>> models) {
        boolean isBulkInsertSuccessful = true;
        synchronized (lock) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            for (Pair<? extends BaseModel, Integer> data : models) {
                BaseModel model = data.first;
                // Unboxing the Integer throws NullPointerException if a pair carries a null order.
                int order = data.second;

                final String classname = model.getClass().getSimpleName();

                try {
                    // Applies the same UserModel version check as storeModel: outdated users are
                    // skipped and do not count as failures.
                    if (!isNewerVersionAvailable(model)) {

                        // clear cache of the affected model type
                        clearQueryCache(classname);

                        // insert model into DB
                        if (!model.hasId()) model.generateId(null);
                        // put model in cache
                        cache.put(classname + model.getId(), model);
                        String json = model.encodeAll().toString();

                        String modelType = null;
                        {
                            String publisher = null;
                            EventModel.Type eventType = null;
                            int eventIndex = -1;
                            int hidden = 0;
                            String circle = null;
                            if (model instanceof EventModel) {
                                publisher = ((EventModel) model).getPublisherId();
                                modelType = !TextUtils.isEmpty(
                                        ((EventModel) model).getAssociatedModelType()) ? ((EventModel) model)
                                        .getAssociatedModelType() : "null";
                                eventType = ((EventModel) model).getType();
                                eventIndex = ((EventModel) model).getIndex();
                                hidden = ((EventModel) model).isHidden() ? 1 : 0;
                            } else if (model instanceof ImageModel) {
                                publisher = ((ImageModel) model).getCreatorId();
                            } else if (model instanceof InvitationModel) {
                                publisher = ((InvitationModel) model).getCreatorId();
                            }
                            // store circle id
                            if (model instanceof Circleable) {
                                circle = ((Circleable) model).getCircleId();
                            }
                            boolean modelInsertionSuccess = persistModel(db, model.getId(), json,
                                    classname, EventModel.Type.nullableId(eventType), modelType, order,
                                    publisher, circle, eventIndex, hidden);
                            // Once false, it stays false for the rest of the batch while the
                            // remaining models are still written.
                            isBulkInsertSuccessful = isBulkInsertSuccessful && modelInsertionSuccess;
                        }
                    }
                } catch (JSONException ex) {
                    Logger.error(ex, "Something went wrong while trying to store a model");
                    isBulkInsertSuccessful = false;
                }
            }
            try {
                // Committing even after per-model failures keeps the rows that did succeed; only
                // an exception thrown out of the loop would leave the transaction uncommitted.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return isBulkInsertSuccessful;
        }
    }

    /** clear currently cached queries */
    private void clearQueryCache(String model) {
        // The class's key set is removed rather than emptied. A queryDumps call still holding the
        // old set reference can then see that a clear happened during its database read and skip
        // caching the stale result.
        synchronized (queryCacheKeys) {
            Set<String> keys = queryCacheKeys.remove(model);
            if (keys == null) return;
            for (String key : keys) {
                queryCache.remove(key);
            }
        }
    }

    /**
     * Returns true only when the incoming model is a UserModel and the stored user, from the cache
     * or the database, has a higher version. Example: stored version 5 and incoming 4 drops the
     * write; incoming 5 or 6 is written.
     */
    private boolean isNewerVersionAvailable(BaseModel model) {
        if (model instanceof UserModel) {
            BaseModel currentModel = getCurrentModel(model);
            if (currentModel instanceof UserModel) {
                UserModel currentUser = (UserModel) currentModel;
                UserModel newModel = (UserModel) model;
                if (currentUser.getVersion() > newModel.getVersion()) {
                    Logger.debug("dropping outdated model: %s", model.toString());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the json column of the row with this ID. When a model is passed, the row must also
     * have that model's class name. Returns null when no row matches.
     */
    private String loadDumpFromPersistence(String id, BaseModel model) {
        synchronized (lock) {
            String data = null;
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor c = null;
            try {
                String selection = C_ID + "=?";

                List<String> argList = new ArrayList<>();
                argList.add(id);

                if (model != null) {
                    selection += " AND " + C_CLASS + "=?";
                    argList.add(model.getClass().getSimpleName());
                }
                String[] selectionArgs = new String[argList.size()];
                argList.toArray(selectionArgs);
                // Limit "1" because _id is unique; at most one row can match.
                c = db.query(DB_MODELTABLE, null, selection, selectionArgs, null, null, null, "1");
                if (c.moveToFirst()) {
                    data = c.getString(c.getColumnIndex(C_JSON));
                }
            } finally {
                IoUtils.closeQuietly(c);
            }
            return data;
        }
    }

    /**
     * Returns the row's _order, or 0 when there is no row or the query fails. persistModel treats
     * 0 as "no existing position".
     */
    public int getOrderFromPersistence(String id) {
        synchronized (lock) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                cursor = db.query(DB_MODELTABLE, new String[]{C_ORDER}, C_ID + "=?", new String[]{id}, null, null, null, "1");
                if (cursor.moveToFirst()) {
                    return cursor.getInt(cursor.getColumnIndex(C_ORDER));
                }
            } catch (Exception e) {
                Logger.error(e, "Exception while loading model from store");
            } finally {
                IoUtils.closeQuietly(cursor);
            }
            return 0;
        }
    }

    /**
     * Decodes the stored JSON into the given instance and caches it. Returns false for a null ID,
     * a missing row or bad JSON; in the last case the instance may already be partly decoded.
     */
    private boolean getModelFromPersistence(String id, BaseModel model) {
        boolean success = false;
        if (null != id) {
            String data = loadDumpFromPersistence(id, model);
            if (data != null) {
                try {
                    JSONObject json = new JSONObject(data);
                    model.setStore(this);
                    model.decode(json);
                    final String classname = model.getClass().getSimpleName();
                    // put model in cache
                    cache.put(classname + model.getId(), model);
                    success = true;
                } catch (JSONException ex) {
                    Logger.error(ex, "Something went wrong while trying to store a model");
                }
            }
        }
        return success;
    }



    public int getTotalEventCount(String[] modelTypes, boolean modelTypesExclusive) {
        // Counts only non-hidden events in the active circle, filtered by associated model type
        // alone.
        return getRowCount(EventModel.class, null, false, modelTypes, modelTypesExclusive, null,
                false, getActiveGroupId());
    }


    public int getTotalEventCount(int[] types, boolean typesExclusive,
                                  String[] modelTypes, boolean modelTypesExclusive,
                                  String publisherId, boolean publisherIdExclusive) {
        // Same count with event-type and publisher filters added, still limited to the active
        // circle.
        return getRowCount(EventModel.class, types, typesExclusive, modelTypes, modelTypesExclusive,
                publisherId, publisherIdExclusive, getActiveGroupId());
    }


    public int getTotalZoneCountFromActiveGroup() {
        // Counts stored zones in the active circle; the hidden filter still applies, and rows with
        // NULL hidden count.
        return getRowCount(ZoneModel.class, null, false, null,
                false, null, false, getActiveGroupId());
    }


    private <T extends BaseModel> int getRowCount(Class<T> clazz, int[] types,
                                                  boolean typesExclusive, String[] modelTypes,
                                                  boolean modelTypesExclusive, String publisherId,
                                                  boolean publisherExclusive, String circleId) {

        // Builds a parameterized count over the model table. Example: types {3,5} inclusive adds
        // "AND (event_type=? OR event_type=?)", which is parenthesized so the ORs do not bind
        // across the surrounding ANDs. Exclusive adds "AND event_type!=? AND event_type!=?"
        // instead. An empty publisher or circle adds no filter.
        synchronized (lock) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The clause starts with "Where" because it is appended to a raw SELECT, not passed to
            // query() as a selection.
            String whereClause = "Where " + C_CLASS + "=?";
            List<String> argList = new ArrayList<>();
            argList.add(clazz.getSimpleName());

            if (modelTypes != null && modelTypes.length > 0) {
                for (int i = 0; i < modelTypes.length; i++) {
                    argList.add(modelTypes[i]);
                    if (modelTypesExclusive) {
                        whereClause += " AND " + C_EVENT_MODEL_TYPE + "!=?";
                    } else {
                        if (i == 0) {
                            whereClause += " AND (" + C_EVENT_MODEL_TYPE + "=?";
                        } else {
                            whereClause += " OR " + C_EVENT_MODEL_TYPE + "=?";
                        }
                    }
                }
                if (!modelTypesExclusive) {
                    whereClause += ")";
                }
            }


            if (types != null && types.length > 0) {
                for (int i = 0; i < types.length; i++) {
                    argList.add(String.valueOf(types[i]));
                    if (typesExclusive) {
                        whereClause += " AND " + C_EVENT_TYPE + "!=?";
                    } else {
                        if (i == 0) {
                            whereClause += " AND (" + C_EVENT_TYPE + "=?";
                        } else {
                            whereClause += " OR " + C_EVENT_TYPE + "=?";
                        }
                    }
                }
                if (!typesExclusive) {
                    whereClause += ")";
                }
            }


            // In SQL, NULL != 1 is not true, so rows whose hidden column is NULL need the explicit
            // IS NULL to be counted.
            whereClause += " AND (" + C_HIDDEN + "!=? OR " + C_HIDDEN + " is null)";
            argList.add("1");

            if (!TextUtils.isEmpty(publisherId)) {
                if (publisherExclusive) {
                    whereClause += " AND " + C_PUBLISHER + "!=?";
                } else {
                    whereClause += " AND " + C_PUBLISHER + "=?";
                }
                argList.add(publisherId);
            }

            if (!TextUtils.isEmpty(circleId)) {
                whereClause += " AND " + C_CIRCLE + "=?";
                argList.add(circleId);
            }

            String q = "Select count(*) from " + DB_MODELTABLE + " " + whereClause;
            String[] selectionArgs = new String[argList.size()];
            argList.toArray(selectionArgs);
            return getCount(db, q, selectionArgs);
        }
    }

    /**
     * Reads the first column of the first row as a string and parses it. A missing row, an
     * unparsable value or a query error all give 0.
     */
    private int getCount(SQLiteDatabase db, String query, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, selectionArgs);
            // move cursor to first row
            if (cursor != null && cursor.moveToFirst()) {
                String[] projection = cursor.getColumnNames();
                if (projection != null && projection.length > 0) {
                    return Integer.parseInt(
                            cursor.getString(cursor.getColumnIndex(projection[0])));
                }
            }
        } catch (Exception e) {
            Logger.error(e, "Exception while loading model from store");
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return 0;
    }

    /**
     * First looks up queryCache by the query's key. On a miss it records the class's key set,
     * reads the database outside the queryCacheKeys monitor, and then caches the result only if
     * that set is still registered for the class. A null result, from a read error, removes any
     * entry under the key.
     */
    private String[] queryDumps(String model, int from, int to, int minAge, int maxAge,
                                String afterId, int[] types, boolean typesExclusive,
                                String[] modelTypes, boolean modelTypesExclusive,
                                String publisherId, boolean publisherExclusive,
                                String circleId) {

        String[] dumps = null;
        Set<String> keySet;
        synchronized (queryCacheKeys) {
            String key = buildCacheKey(model, from, to, minAge, maxAge, afterId, types,
                    typesExclusive, modelTypes, modelTypesExclusive, publisherId, publisherExclusive, circleId);
            dumps = queryCache.get(key);
            // The cached array itself is returned, so callers share it and must not modify it.
            if (dumps != null) return dumps;

            if (!queryCacheKeys.containsKey(model)) {
                queryCacheKeys.put(model, new HashSet<String>());
            }
            keySet = queryCacheKeys.get(model);
        }
        dumps = queryDumpsFromPersistence(model, from, to, minAge, maxAge, afterId, types,
                typesExclusive, modelTypes, modelTypesExclusive, publisherId, publisherExclusive,
                circleId);
        synchronized (queryCacheKeys) {
            String key = buildCacheKey(model, from, to, minAge, maxAge, afterId, types,
                    typesExclusive, modelTypes, modelTypesExclusive, publisherId, publisherExclusive, circleId);
            if (dumps != null) {
                Set<String> keys = queryCacheKeys.get(model);
                // The identity check catches a clearQueryCache run during the database read.
                // Example: a write removes the "EventModel" set, and a later query registers a new
                // one. This call's saved set then no longer matches, so its possibly outdated
                // dumps are returned but not cached.
                if (keys == keySet) {
                    queryCache.put(key, dumps);
                    keys.add(key);
                }
            } else {
                queryCache.remove(key);
                keySet.remove(key);
            }
        }
        return dumps;
    }

    private String[] queryDumps(String model, int from, int to, int minAge) {
        // Passes 0 as the offset, so this method's from, to and minAge land in the to, minAge and
        // maxAge slots of the full overload. getAllUsers' (0, 0, 0) means no limit and no age
        // window. getRecentTrackingModel's (1, 110, 30) means one row within the age window.
        return queryDumps(model, 0, from, to, minAge, null,
                null, false, null, false, null, false, null);
    }


    private String[] queryDumpsFromPersistence(String model, int from, int to, int minAge, int maxAge,
                                               String afterId, int[] types, boolean typesExclusive,
                                               String[] modelTypes, boolean modelTypesExclusive,
                                               String publisherId, boolean publisherExclusive,
                                               String circleId) {

        synchronized (lock) {
            // SQLite reads "from,to" as offset and count. Example: from 20 and to 10 skip 20 rows
            // and return 10. When to is 0 there is no limit and from is ignored.
            String limit = to == 0 ? null : from + "," + to;
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String selection = C_CLASS + "=?";

            List<String> argList = new ArrayList<>();
            argList.add(model);

            if (modelTypes != null && modelTypes.length > 0) {
                for (int i = 0; i < modelTypes.length; i++) {
                    argList.add(modelTypes[i]);
                    if (modelTypesExclusive) {
                        selection += " AND " + C_EVENT_MODEL_TYPE + "!=?";
                    } else {
                        if (i == 0) {
                            selection += " AND (" + C_EVENT_MODEL_TYPE + "=?";
                        } else {
                            selection += " OR " + C_EVENT_MODEL_TYPE + "=?";
                        }
                    }
                }
                if (!modelTypesExclusive) {
                    selection += ")";
                }
            }

            if (types != null && types.length > 0) {
                for (int i = 0; i < types.length; i++) {
                    argList.add(String.valueOf(types[i]));
                    if (typesExclusive) {
                        selection += " AND " + C_EVENT_TYPE + "!=?";
                    } else {
                        if (i == 0) {
                            selection += " AND (" + C_EVENT_TYPE + "=?";
                        } else {
                            selection += " OR " + C_EVENT_TYPE + "=?";
                        }
                    }
                }
                if (!typesExclusive) {
                    selection += ")";
                }
            }

            // Hidden rows are always left out of these lists, while rows whose hidden column is
            // NULL stay in.
            selection += " AND (" + C_HIDDEN + "!=? OR " + C_HIDDEN + " is null)";
            argList.add("1");

            if (!TextUtils.isEmpty(afterId)) {
                // Keeps rows with a higher _order than the row with afterId, that is, rows stored
                // after it. If afterId has no row, the subquery yields NULL and nothing matches.
                selection += " AND " + C_ORDER + " > (" +
                        "select " + C_ORDER + " from " + DB_MODELTABLE +
                        " where " + C_ID + "=?)";
                argList.add(afterId);
            }

            if (!TextUtils.isEmpty(publisherId)) {
                if (publisherExclusive) {
                    selection += " AND " + C_PUBLISHER + "!=?";
                } else {
                    selection += " AND " + C_PUBLISHER + "=?";
                }
                argList.add(publisherId);
            }

            if (!TextUtils.isEmpty(circleId)) {
                selection += " AND " + C_CIRCLE + "=?";
                argList.add(circleId);
            }

            // The window applies only when both ages are non-zero; one non-zero value alone adds
            // no filter.
            if (minAge != 0 && maxAge != 0) {
                // extend select request to filter older data
                selection += " AND " + C_CREATED + ">?"
                        + " AND " + C_CREATED + "<?";
                // Bounds are in milliseconds: created must fall after now minus minAge seconds and
                // before now minus maxAge seconds. Example: minAge 110 and maxAge 30 keep rows
                // written between 110 and 30 seconds ago.
                argList.add(Long.toString(new Date().getTime() - 1000 * minAge));
                argList.add(Long.toString(new Date().getTime() - 1000 * maxAge));
            }
            String[] selectionArgs = new String[argList.size()];
            argList.toArray(selectionArgs);
            // Sorted newest first by _order, so index 0 of the result is the most recently stored
            // match.
            Cursor c = db.query(DB_MODELTABLE, null, selection, selectionArgs, null, null,
                    C_ORDER + " DESC", limit);
            // The array is sized from the cursor count up front. Any failure while reading a row
            // discards the whole result as null.
            String[] dumps = new String[c.getCount()];
            int i = 0;
            while (c.moveToNext()) {
                try {
                    dumps[i] = c.getString(c.getColumnIndex(C_JSON));
                    i++;
                } catch (Exception e) {
                    Logger.error(e, "Exception while loading model from store");
                    dumps = null;
                    break;
                }
            }
            IoUtils.closeQuietly(c);
            return dumps;
        }
    }

    public void deleteModel(String id) {
        // Deletes every row with this ID whatever its class, then empties the whole model cache
        // and query cache instead of tracking which class was hit.
        synchronized (lock) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(DB_MODELTABLE, C_ID + "=?", new String[]{id});
            cache.clear();
            queryCache.clear();
        }
    }

    /**
     * Deletes only the row with this ID and class, evicts that one cache entry, and drops that
     * class's cached queries. It runs on the database passed in, so it can join a caller's
     * transaction.
     */
    private void deleteModel(SQLiteDatabase db, String id, String classname) {
        synchronized (lock) {
            db.delete(DB_MODELTABLE, C_ID + "=? AND " + C_CLASS + "=?",
                    new String[]{id, classname});
            String key = classname + id;
            if (cache.containsKey(key)) {
                cache.remove(key);
            }
            clearQueryCache(classname);
        }
    }

    private void deleteAllModels(SQLiteDatabase db, Class model) {
        // Removes every stored row of the class, then evicts cache entries by key prefix, since
        // keys are the class name followed by the ID.
        synchronized (lock) {
            db.delete(DB_MODELTABLE, C_CLASS + "=?", new String[]{model.getSimpleName()});
            // Iterating a synchronizedMap requires holding its monitor by hand. Without it a
            // concurrent put could throw ConcurrentModificationException.
            synchronized (cache) {
                Iterator<Map.Entry<String, BaseModel>> iterator = cache.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, BaseModel> entity = iterator.next();
                    if (entity.getKey().startsWith(model.getSimpleName())) {
                        iterator.remove();
                    }
                }
            }
            clearQueryCache(model.getSimpleName());
        }
    }

    @Override
    public void deleteModel(BaseModel model) {
        // A model without an ID was never stored, so nothing is deleted.
        if (model.hasId()) {
            deleteModel(dbHelper.getWritableDatabase(), model.getId(), model.getClass().getSimpleName());
        }
    }

    @Override
    public void deleteAllModels(Class<? extends BaseModel> model) {
        // Runs on the writable database outside any caller transaction.
        deleteAllModels(dbHelper.getWritableDatabase(), model);
    }

    @Override
    public void deleteModel(BaseModel model, SQLiteDatabase db) {
        if (model.hasId()) {
            // Same as above, but on the given database so it joins the caller's transaction.
            deleteModel(db, model.getId(), model.getClass().getSimpleName());
        }
    }

    public void deleteAllModels() {
        // Empties the model table and both model caches; settings and read states are left alone.
        synchronized (lock) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(DB_MODELTABLE, null, null);
            cache.clear();
            queryCache.clear();
        }
    }

    @Override
    public UserModel getCurrentUser() {
        final String logger = "DataStore";
        UserModel currentUser = null;
        // The current user ID comes from AccountUtils, not from this store.
        String currentUserID = getUserId();

        if (currentUserID == null) {
            Logger.tag(logger).debug("current user not available because no current user ID set");
        } else {
            // Returns null both when no user ID is set and when no UserModel row exists for it.
            currentUser = getModel(currentUserID, UserModel.class);
            if (currentUser == null) {
                // Retries the same ID into a plain BaseModel only to choose between the two log
                // messages. The result is never returned.
                BaseModel wronglyTypedUserBaseModel = new BaseModel();
                if (getModelFromPersistence(currentUserID, wronglyTypedUserBaseModel)) {
                    Logger.tag(logger).warn("current user could not be loaded because wrong model"
                            + " type exists for ID: %s", wronglyTypedUserBaseModel);
                } else {
                    Logger.tag(logger).debug("current user could not be loaded even though user ID "
                            + "is set");
                }
            }
        }
        return currentUser;
    }

    @Override
    public <T extends BaseModel> T getModel(String id, Class<T> clazz) {
        // Looks up the cache under the simple class name plus the ID. On a miss it instantiates
        // the class by reflection, which needs an accessible no-argument constructor, and fills
        // the new instance from the database. Returns null on a miss or an instantiation error.
        BaseModel model;
        // check the cache
        final String classname = clazz.getSimpleName();
        final String key = classname + id;
        model = getCachedModel(key);
        if (model != null) {
            return clazz.cast(model);
        }
        try {
            model = clazz.newInstance();
            if (getModelFromPersistence(id, model)) {
                // getModelFromPersistence matched the row by this class's name, so this unchecked
                // cast holds.
                return (T) model;
            }
        } catch (InstantiationException e) {
            Logger.error(e, "could not instantiate model");
        } catch (IllegalAccessException e) {
            Logger.error(e, "could not access method or field on model");
        }
        return null;
    }

    @Override
    public BaseModel getCurrentModel(BaseModel passedModel) {
        if (passedModel.getId() == null) return null;
        // stored object of same class as passed
        BaseModel storedModel;
        // check the cache

        final String key = passedModel.getClass().getSimpleName() + passedModel.getId();
        storedModel = getCachedModel(key);

        if (storedModel == null) {
            try {
                storedModel = passedModel.getClass().newInstance();
                if (getModelFromPersistence(passedModel.getId(), storedModel)) {
                    return storedModel;
                }
            } catch (InstantiationException e) {
                Logger.error(e, "could not instantiate model");
            } catch (IllegalAccessException e) {
                Logger.error(e, "could not access method or field on model");
            }
            storedModel = null;
        }
        return storedModel;
    }

    public TrackingModel getRecentTrackingModel() {
        // Through the shifted overload this becomes offset 0, limit 1, and an age window of 110 to
        // 30 seconds. The result is the most recently stored TrackingModel written in that span,
        // or null.
        String[] dumps = queryDumps("TrackingModel", 1, 110, 30);
        TrackingModel trackingModel = null;
        if (dumps != null && dumps.length != 0) {
            try {
                JSONObject json = new JSONObject(dumps[0]);
                trackingModel = new TrackingModel();
                trackingModel.setStore(this);
                trackingModel.decode(json);
            } catch (JSONException e) {
                // Bad JSON gives null rather than a partly decoded model.
                Logger.error(e, "Loading failed!");
                trackingModel = null;
            }
        }
        return trackingModel;
    }


    /**
     * Loads events for the notification-center read category, leaving out events published by
     * currentUserId.
     */
    public List<EventModel> getEventsForNotificationcenter(int limit, EventModel.Type[] eventTypes,
                                                           String circleId, String currentUserId) {
        List<EventModel> eventModels = getEvents(limit, eventTypes, circleId,
                ReadState.Type.NOTIFICATION_CENTER, currentUserId);
        return eventModels;
    }

    /**
     * Unlike the other list queries, this one bypasses the lock and the query cache and does not
     * filter hidden rows. The type IDs are joined into the IN list, while circle, class and
     * publisher are bound as parameters. Results are newest first, capped at limit.
     */
    private List<EventModel> getEvents(int limit, EventModel.Type[] eventTypes, String circleId,
                                       ReadState.Type readStateCategory, String userId) {
        String typeIdsStr = EventModel.Type.joinIds(eventTypes);

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] columns = {C_JSON, C_EVENT_INDEX};
        String where = C_CIRCLE + " = ? "
                + "AND " + C_EVENT_TYPE + " IN (" + typeIdsStr + ") "
                + "AND " + C_CLASS + " = ? "
                + "AND " + C_PUBLISHER + " != ? ";
        String[] whereArgs = {circleId, "EventModel", userId};
        Cursor cursor = db.query(DB_MODELTABLE, columns, where, whereArgs, null, null, C_ORDER + " DESC", String.valueOf(limit));
        // An event counts as read when its index is at or below the circle's stored marker for
        // this category. Example: marker 12 makes event 12 read and event 13 unread. With no
        // marker, -1 is returned, so every index above -1 is unread.
        int lastReadEventIndex = getLastReadEventIndex(circleId, readStateCategory);
        List<EventModel> eventModels = new ArrayList<>();
        while (cursor.moveToNext()) {
            try {
                String json = cursor.getString(cursor.getColumnIndex(C_JSON));
                int eventIndex = cursor.getInt(cursor.getColumnIndex(C_EVENT_INDEX));
                boolean isRead = eventIndex <= lastReadEventIndex;
                EventModel eventModel = new EventModel(isRead);
                eventModel.decode(new JSONObject(json));
                // Each event gets its publisher's UserModel attached, which is null when that user
                // is not stored.
                UserModel userModel = getModel(eventModel.getPublisherId(), UserModel.class);
                eventModel.setUser(userModel);
                eventModels.add(eventModel);
            } catch (JSONException e) {
                // A corrupt row wipes all models and settings before throwing, so the next start
                // reloads from scratch.
                clear();
                throw new RuntimeException("could not parse EventModel from db. cleared db", e);
            }
        }

        IoUtils.closeQuietly(cursor);
        return eventModels;
    }

    /* LAST EVENT metadata */
    private EventModel getLastEvent(String circleId) {
        // Returns the newest EventModel in the circle by _order, including hidden events and those
        // of every publisher. Returns null when the circle has none. Bad JSON clears the store and
        // throws.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] columns = {C_JSON, C_EVENT_INDEX};
        String where = C_CIRCLE + " = ? AND " + C_CLASS + " = ?";
        String[] whereArgs = {circleId, "EventModel"};
        Cursor cursor = db.query(DB_MODELTABLE, columns, where, whereArgs, null, null, C_ORDER + " DESC", "1");
        EventModel eventModel = null;
        if (cursor.moveToFirst()) {
            try {
                String json = cursor.getString(cursor.getColumnIndex(C_JSON));
                eventModel = new EventModel();
                eventModel.decode(new JSONObject(json));
            } catch (JSONException e) {
                clear();
                throw new RuntimeException("could not parse EventModel from db. cleared db", e);
            } finally {
                IoUtils.closeQuietly(cursor);
            }
        } else {
            IoUtils.closeQuietly(cursor);
        }
        return eventModel;
    }

    private int getLastReadEventIndex(String circleId, ReadState.Type readStateCategory) {
        // Returns the stored read marker for this circle and category, or -1 when none is stored.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] columns = {ReadState.COLUMN_INDEX};
        String where = ReadState.COLUMN_TYPE + " = ? AND " + ReadState.COLUMN_GROUP
                + " = ?";
        String[] whereArgs = {readStateCategory.name(), circleId};
        Cursor cursor = db.query(ReadState.TABLE_NAME, columns, where, whereArgs, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex(ReadState.COLUMN_INDEX));
            } else {
                return -1;
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }
    }

    /* EVENTS */

    public List<EventModel> getEventList(int limit, Map<String, String> circleMap,
                                         String[] modelTypes, boolean modelTypesExclusive, String publisherId,
                                         boolean publisherExclusive) {

        // Bypasses the query cache: the rows are read under the lock, and the JSON is decoded
        // after the lock is released.
        String[] dumps = null;
        synchronized (lock) {
            String limitStr = String.valueOf(limit);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String selection = C_CLASS + "=?";

            List<String> argList = new ArrayList<>();
            argList.add("EventModel");

            if (modelTypes != null && modelTypes.length > 0) {
                for (int i = 0; i < modelTypes.length; i++) {
                    argList.add(modelTypes[i]);
                    if (modelTypesExclusive) {
                        selection += " AND " + C_EVENT_MODEL_TYPE + "!=?";
                    } else {
                        if (i == 0) {
                            selection += " AND (" + C_EVENT_MODEL_TYPE + "=?";
                        } else {
                            selection += " OR " + C_EVENT_MODEL_TYPE + "=?";
                        }
                    }
                }
                if (!modelTypesExclusive) {
                    selection += ")";
                }
            }

            selection += " AND (" + C_HIDDEN + "!=? OR " + C_HIDDEN + " is null)";
            argList.add("1");

            // Each map key is a circle ID, and its value is an optional event ID to start after.
            // Example: {"c1": "", "c2": "e9"} adds "AND ((circle=?) OR (circle=? and _order >
            // (order of e9)))". Every c1 event qualifies, but only c2 events stored after e9.
            if (circleMap != null && !circleMap.isEmpty()) {
                String[] keys = circleMap.keySet().toArray(new String[circleMap.keySet().size()]);
                for (int i = 0; i < keys.length; i++) {
                    if (i == 0) {
                        selection += " AND (";
                    } else {
                        selection += " OR ";
                    }
                    String groupId = circleMap.get(keys[i]);
                    if (TextUtils.isEmpty(groupId)) {
                        selection += "(" + C_CIRCLE + " =?)";
                        argList.add(keys[i]);
                    } else {
                        selection += "(" + C_CIRCLE + " =?"
                                + " and " + C_ORDER + " > ("
                                + "select " + C_ORDER + " from " + DB_MODELTABLE
                                + " where " + C_ID + "=?))";
                        argList.add(keys[i]);
                        argList.add(groupId);
                    }
                }
                selection += ")";
            }

            if (!TextUtils.isEmpty(publisherId)) {
                if (publisherExclusive) {
                    selection += " AND " + C_PUBLISHER + "!=?";
                } else {
                    selection += " AND " + C_PUBLISHER + "=?";
                }
                argList.add(publisherId);
            }


            String[] selectionArgs = new String[argList.size()];
            argList.toArray(selectionArgs);
            Cursor c = db.query(DB_MODELTABLE, null, selection, selectionArgs, null, null,
                    C_ORDER + " DESC", limitStr);
            // Any failure while reading a row discards every dump, and the method returns an empty
            // list.
            dumps = new String[c.getCount()];
            int i = 0;
            while (c.moveToNext()) {
                try {
                    dumps[i] = c.getString(c.getColumnIndex(C_JSON));
                    i++;
                } catch (Exception e) {
                    Logger.error(e, "Exception while loading model from store");
                    dumps = null;
                    break;
                }
            }
            IoUtils.closeQuietly(c);
        }


        // Decoded events enter the model cache; events whose JSON fails to parse are logged and
        // skipped.
        List<EventModel> models = new ArrayList<>();
        if (dumps != null) {
            for (String dump : dumps) {
                try {
                    JSONObject json = new JSONObject(dump);
                    EventModel model = new EventModel();
                    model.setStore(this);
                    model.decode(json);
                    final String classname = model.getClass().getSimpleName();
                    // put model in cache
                    cache.put(classname + model.getId(), model);
                    models.add(model);
                } catch (JSONException ex) {
                    Logger.error(ex, "getEventList");
                }
            }
        }
        return models;
    }


    public int getEventListCount(String afterId,
                                 int[] types, boolean typesExclusive,
                                 String[] modelTypes, boolean modelTypesExclusive,
                                 String publisherId, boolean publisherExclusive, String circleId) {
        // Counts with the same filters as queryDumpsFromPersistence, without the age window and
        // the limit. The count is read directly rather than through getCount, and is 0 on any
        // failure.
        synchronized (lock) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            String whereClause = "Where " + C_CLASS + "=?";
            List<String> argList = new ArrayList<>();
            argList.add("EventModel");

            if (modelTypes != null && modelTypes.length > 0) {
                for (int i = 0; i < modelTypes.length; i++) {
                    argList.add(modelTypes[i]);
                    if (modelTypesExclusive) {
                        whereClause += " AND " + C_EVENT_MODEL_TYPE + "!=?";
                    } else {
                        if (i == 0) {
                            whereClause += " AND (" + C_EVENT_MODEL_TYPE + "=?";
                        } else {
                            whereClause += " OR " + C_EVENT_MODEL_TYPE + "=?";
                        }
                    }
                }
                if (!modelTypesExclusive) {
                    whereClause += ")";
                }
            }


            if (types != null && types.length > 0) {
                for (int i = 0; i < types.length; i++) {
                    argList.add(String.valueOf(types[i]));
                    if (typesExclusive) {
                        whereClause += " AND " + C_EVENT_TYPE + "!=?";
                    } else {
                        if (i == 0) {
                            whereClause += " AND (" + C_EVENT_TYPE + "=?";
                        } else {
                            whereClause += " OR " + C_EVENT_TYPE + "=?";
                        }
                    }
                }
                if (!typesExclusive) {
                    whereClause += ")";
                }
            }


            whereClause += " AND (" + C_HIDDEN + "!=? OR " + C_HIDDEN + " is null)";
            argList.add("1");

            if (!TextUtils.isEmpty(afterId)) {
                whereClause += " AND " + C_ORDER + " > ("
                        + "select " + C_ORDER + " from " + DB_MODELTABLE
                        + " where " + C_ID + "=?)";
                argList.add(afterId);
            }

            if (!TextUtils.isEmpty(publisherId)) {
                if (publisherExclusive) {
                    whereClause += " AND " + C_PUBLISHER + "!=?";
                } else {
                    whereClause += " AND " + C_PUBLISHER + "=?";
                }
                argList.add(publisherId);
            }

            if (!TextUtils.isEmpty(circleId)) {
                whereClause += " AND " + C_CIRCLE + "=?";
                argList.add(circleId);
            }

            String[] selectionArgs = new String[argList.size()];
            argList.toArray(selectionArgs);

            String q = "Select count(*) from " + DB_MODELTABLE + " " + whereClause;
            try {
                cursor = db.rawQuery(q, selectionArgs);
                // move cursor to first row
                if (cursor != null && cursor.moveToFirst()) {
                    String[] projection = cursor.getColumnNames();
                    if (projection != null && projection.length > 0) {
                        return Integer.parseInt(
                                cursor.getString(cursor.getColumnIndex(projection[0])));
                    }
                }
            } catch (Exception e) {
                Logger.error(e, "Exception while loading model from store");
            } finally {
                IoUtils.closeQuietly(cursor);
            }
            return 0;
        }
    }

    public ArrayList<EventModel> getEventList(int from, int to, String afterId,
                                              int[] types, boolean typesExclusive,
                                              String[] modelTypes, boolean modelTypesExclusive,
                                              String publisherId, boolean publisherExclusive, String circleId) {
        ArrayList<EventModel> eventList = new ArrayList<>();
        // Passes zero ages, so no age window applies. Results come through the query cache, newest
        // first.
        String[] dumps = queryDumps("EventModel", from, to, 0, 0, afterId,
                types, typesExclusive, modelTypes, modelTypesExclusive,
                publisherId, publisherExclusive, circleId);
        if (dumps != null) {
            for (String dump : dumps) {
                try {
                    JSONObject json = new JSONObject(dump);
                    EventModel eventModel = new EventModel();
                    eventModel.setStore(this);
                    eventModel.decode(json);
                    final String classname = eventModel.getClass().getSimpleName();
                    // put model in cache
                    cache.put(classname + eventModel.getId(), eventModel);
                    eventList.add(eventModel);
                } catch (JSONException e1) {
                    Logger.error(e1, "getEventList");
                }
            }
        }
        return eventList;
    }






    /* IMAGES */

    public ArrayList<String> getImageModelIdList(final String circleId) {
        // Returns the IDs of all ImageModel rows in the circle, hidden ones included, without
        // decoding JSON. Returns an empty list on failure.
        synchronized (lock) {
            ArrayList<String> imageModelIdList = new ArrayList<>();
            Cursor cursor = null;
            try {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                cursor = db.query(DB_MODELTABLE, new String[]{C_ID}, C_CLASS + "=? AND " + C_CIRCLE + "=?",
                        new String[]{"ImageModel", circleId},
                        null, null, null, null);
                while (cursor.moveToNext()) {
                    imageModelIdList.add(cursor.getString(cursor.getColumnIndex(C_ID)));
                }
            } catch (Exception e) {
                Logger.error(e, "Exception while loading model from store");
            } finally {
                IoUtils.closeQuietly(cursor);
            }
            return imageModelIdList;
        }
    }

    public ArrayList<ImageModel> getImageModelList(String userId) {
        ArrayList<ImageModel> models = null;
        // For images the publisher column holds the creator ID, so this lists images created by
        // userId. An empty userId adds no filter and lists all images. Returns null when the query
        // failed.
        String[] dumps = queryDumps("ImageModel", 0, 0, 0, 0, null,
                null, false, null, false, userId, false, null);
        if (dumps != null) {
            models = new ArrayList<>();
            for (String dump : dumps) {
                try {
                    JSONObject json = new JSONObject(dump);
                    ImageModel model = new ImageModel();
                    model.setStore(this);
                    model.decode(json);
                    final String classname = model.getClass().getSimpleName();
                    // put model in cache
                    cache.put(classname + model.getId(), model);
                    models.add(model);
                } catch (JSONException ex) {
                    Logger.error(ex, "getImageModelList");
                }
            }

            // Sorted on creation dates with DateComparator.compareNullableDates, so the JSON order
            // from the database is not kept.
            Collections.sort(models, (lhs, rhs) -> DateComparator.compareNullableDates(lhs.getCreated(), rhs.getCreated()));
        }
        return models;
    }

    /* INVITATIONS */

    public List<InvitationModel> getIncomingInvitations() {
        // Filters in two stages. SQL drops hidden invitations and those the current user created.
        // Decoding then keeps only invitations whose user field equals the current user ID.
        // Returns an empty list when no user ID is set.
        List<InvitationModel> models = new ArrayList<>();
        if (!TextUtils.isEmpty(getUserId())) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] dumps = null;
            {
                String selection = C_CLASS + "=?";
                List<String> argList = new ArrayList<>();
                argList.add("InvitationModel");

                selection += " AND (" + C_HIDDEN + "!=? OR " + C_HIDDEN + " is null)";
                argList.add("1");

                selection += " AND " + C_PUBLISHER + "!=?";
                argList.add(getUserId());

                String[] selectionArgs = new String[argList.size()];
                argList.toArray(selectionArgs);
                Cursor c = db.query(DB_MODELTABLE, null, selection, selectionArgs,
                        null, null, C_ORDER + " DESC", null);
                dumps = new String[c.getCount()];
                int i = 0;
                while (c.moveToNext()) {
                    try {
                        dumps[i] = c.getString(c.getColumnIndex(C_JSON));
                        i++;
                    } catch (Exception e) {
                        Logger.error(e, "Exception while loading model from store");
                        break;
                    }
                }
                IoUtils.closeQuietly(c);
            }


            for (String dump : dumps) {
                try {
                    JSONObject json = new JSONObject(dump);
                    InvitationModel model = new InvitationModel();
                    model.setStore(this);
                    model.decode(json);
                    if (TextUtils.equals(model.getUser(), getUserId()))
                        models.add(model);
                } catch (JSONException ex) {
                    Logger.error(ex, "getIncomingInvitations");
                }
            }
        }
        return models;
    }

    public List<InvitationModel> getAllOutgoingInvitations() {
        List<InvitationModel> outgoings = new ArrayList<>();
        for (
        InvitationModel model : getInvitations())

        {
            // getInvitations already keeps only invitations whose user differs from the current
            // user, so this second filter keeps the same ones.
            if (!TextUtils.equals(model.getUser(), getUserId()))
                outgoings.add(model);
        }
        return outgoings;
    }

    public List<InvitationModel> getOutgoingInvitations() {
        // check circle list
        return getOutgoingInvitations(getActiveGroupId());
    }

    public List<InvitationModel> getOutgoingInvitations(String circle) {
        // check circle list
        return getInvitationModelList(queryDumps("InvitationModel", 0, 0, 0, 0,
                null, null, false, null, false, null, false, circle));
    }


    public List<InvitationModel> getInvitations() {
        // check circle list
        return getInvitationModelList(queryDumps("InvitationModel", 0, 0, 0, 0,
                null, null, false, null, false, null, false, null));
    }


    /**
     * Keeps only invitations addressed to someone other than the current user. Returns an empty
     * list when no user ID is set or the query failed.
     */
    private List<InvitationModel> getInvitationModelList(String[] dumps) {
        List<InvitationModel> models = new ArrayList<>();
        if (dumps != null && !TextUtils.isEmpty(getUserId())) {
            for (String dump : dumps) {
                try {
                    JSONObject json = new JSONObject(dump);
                    InvitationModel model = new InvitationModel();
                    model.setStore(this);
                    model.decode(json);
                    if (!TextUtils.equals(model.getUser(), getUserId()))
                        models.add(model);
                } catch (JSONException e) {
                    Logger.error(e, "getInvitationModelList");
                }
            }
        }
        return models;
    }

    public String getGroupName(CircleModel c) {

        // Only circles with auto-title set to true get a generated name; null or false returns the
        // stored title.
        if (c.isAutoTitle() == null || !c.isAutoTitle()) {
            return c.getTitle();
        }
        // The generated name lists the other members' names, then the invitees' names, joined with
        // ", ". Example: two members and one invitation give "A, B, C". With no one else, the
        // stored title is returned.
        List<UserModel> users = getUsersExcludingMyself(c.getId());
        List<InvitationModel> outgoings = getOutgoingInvitations(c.getId());
        List<String> titles = new ArrayList<>(users.size());
        for (UserModel u : users) {
            titles.add(u.getName());
        }
        for (
                InvitationModel im : outgoings)

        {
            titles.add(im.getName());
        }
        if (!CollectionUtils2.isNullOrEmpty(titles))

        {
            return StringUtils.join(titles, ", ");
        }

        return c.getTitle();

    }

	/* ZONES */

    @Override
    public List<ZoneModel> getZonesForActiveCircle() {
        // Returns null if the active circle's zone query failed.
        return getZones(getActiveGroupId());
    }

    public List<ZoneModel> getAllZones() {
        // Covers only circles listed on the current user; it is empty when no user is known.
        List<CircleModel> circles = getCircleList();

        String[] circleIds = new String[circles.size()];
        int i = 0;
        for (CircleModel c : circles) {
            circleIds[i] = c.getId();
            i++;
        }

        List<ZoneModel> zones = getZones(circleIds);

        return zones;
    }

    public List<ZoneModel> getZones(String[] circleIds) {
        // Collects zones for each circle, skipping circles whose query failed; returns an empty
        // list for null or empty input.
        List<ZoneModel> zoneList = new ArrayList<>();
        if (circleIds != null && circleIds.length != 0) {
            for (String circleId : circleIds) {
                List<ZoneModel> zones = getZones(circleId);
                if (zones != null) {
                    zoneList.addAll(zones);
                }
            }
        }
        return zoneList;
    }

    private List<ZoneModel> getZones(String circleId) {
        // Returns null when the query failed, and an empty list when the circle has no zones.
        ArrayList<ZoneModel> zoneList = null;
        String[] dumps = queryDumps("ZoneModel", 0, 0, 0, 0, null,
                null, false, null, false, null, false, circleId);
        if (dumps != null) {
            zoneList = new ArrayList<>();
            for (String dump : dumps) {
                try {
                    JSONObject json = new JSONObject(dump);
                    ZoneModel model = new ZoneModel();
                    model.setStore(this);
                    model.decode(json);
                    final String classname = model.getClass().getSimpleName();
                    // put model in cache
                    cache.put(classname + model.getId(), model);
                    zoneList.add(model);
                } catch (JSONException ex) {
                    Logger.error(ex, "getZonesForActiveCircle");
                }
            }
        }
        return zoneList;
    }

    /*USERS*/
    public List<UserModel> getUsers() {
        // Members of the active circle, including the current user.
        return getUsers(getActiveGroupId());
    }

    public List<UserModel> getUsers(String circle) {
        return getUsers(circle, false);
    }

    public List<UserModel> getUsersExcludingMyself(String circle) {
        return getUsers(circle, true);
    }

    private List<UserModel> getUsers(String circle, boolean excludeMyself) {
        // Filters the full user list in memory. Example: for circle c1 with excludeMyself true,
        // users not in c1 are dropped, and so is the user whose ID equals the current user's.
        UserModel current = getCurrentUser();
        String currentId = current != null ? current.getId() : null;
        List<UserModel> users = getAllUsers();

        for (Iterator<UserModel> iterator = users.iterator(); iterator.hasNext(); ) {
            UserModel user = iterator.next();
            if (!user.isInCircle(circle) || (excludeMyself && user.getId().equals(currentId))) {
                iterator.remove();
            }
        }
        return users;
    }


    public ArrayList<UserModel> getAllUsers() {
        // Loads every stored UserModel with no limit and no age window, caching each one it
        // decodes.
        ArrayList<UserModel> userModels = new ArrayList<>();
        String[] dumps = queryDumps("UserModel", 0, 0, 0);
        if (dumps != null) {
            for (String dump : dumps) {
                try {
                    JSONObject json = new JSONObject(dump);

                    UserModel model = new UserModel();
                    model.setStore(this);
                    model.decode(json);
                    final String classname = model.getClass().getSimpleName();
                    // put model in cache
                    cache.put(classname + model.getId(), model);
                    userModels.add(model);
                } catch (JSONException ex) {
                    Logger.error(ex, "getAllUsers");
                }
            }
        }
        return userModels;
    }

    /* SETTINGS */

    @Override
    public SettingsModel getSettingsModel() {
        // The fixed ID is the only one storeModel accepts for a SettingsModel.
        return getModel("settings_model_id", SettingsModel.class);
    }

    public boolean saveSetting(String key, String value) {
        // The cache is updated before the database write, so the new value is visible even if the
        // insert fails. Returns whether the insert succeeded.
        settingsCache.put(key, value);
        synchronized (lock) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(C_ID, key);
            cv.put(C_SETTING, value);
            boolean b = db.insertWithOnConflict(DB_SETTINGSTABLE, null, cv,
                    SQLiteDatabase.CONFLICT_REPLACE) > -1;
            return b;
        }
    }

    public String loadSetting(String key) {
        // Looks in the cache first, then the settings table. A missing key yields null, and null
        // is not cached, so every lookup of a missing key queries the database again.
        String val = settingsCache.get(key);
        if (val == null) {
            synchronized (lock) {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Cursor c = null;
                try {
                    c = db.query(DB_SETTINGSTABLE, null, C_ID + "=?",
                            new String[]{key}, null, null, null,
                            "1");
                    if (c.moveToNext()) {
                        val = c.getString(c.getColumnIndex(C_SETTING));
                        settingsCache.put(key, val);
                    }

                } catch (Exception e) {
                    Logger.error(e, "Exception while loading setting from store");
                } finally {
                    IoUtils.closeQuietly(c);
                }
            }
        }
        return val;
    }

    public void saveStringArray(List<String> list, String key) {
        // An empty list deletes the key rather than storing "[]"; loadStringArray returns an empty
        // list either way.
        if (list.isEmpty()) {
            deleteSetting(key);
        } else {
            JSONArray array = new JSONArray();
            for (String s : list)
                array.put(s);
            saveSetting(key, array.toString());
        }
    }

    public List<String> loadStringArray(String key) {
        // Returns an empty list for a missing or empty value. Malformed JSON is logged and
        // whatever was parsed before the error is returned.
        List<String> retVal = new ArrayList<>();
        String json = loadSetting(key);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    retVal.add(array.getString(i));
                }
            } catch (JSONException e) {
                Logger.warn(e, e.getMessage());
            }
        }
        return retVal;
    }

    public void deleteAllSettings() {
        // Besides the settings table, this empties the model cache and query cache too, but the
        // model rows stay in the database.
        synchronized (lock) {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            //empty database
            db.delete(DB_SETTINGSTABLE, null, null);
            // clear cache
            cache.clear();
            queryCache.clear();
            settingsCache.clear();
        }
    }

    public void deleteSetting(String key) {
        // Also evicts the key from the settings cache, so the next loadSetting returns null.
        synchronized (lock) {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(DB_SETTINGSTABLE, C_ID + "=?", new String[]{key});
            settingsCache.remove(key);
        }
    }


    public boolean saveLastEventListViewTime() {
        // Stored as the current time in milliseconds, written as a decimal string.
        String key = "last_event_list_view_time";
        String value = String.valueOf(new Date().getTime());
        return saveSetting(key, value);
    }

    public int getLastReadEventIndex(int[] types, boolean typesExclusive,
                                     String[] modelTypes, boolean modelTypesExclusive,
                                     String publisherId, boolean publisherExclusive,
                                     String circleId) {
        // Returns the highest _event_index among matching events, with hidden rows included. No
        // match gives a null string, and parseInt then throws; that and any other failure are
        // swallowed, returning 0.
        int eventIndex = 0;
        try {
            eventIndex = Integer.parseInt((String) getColumnFromLastEvent(
                    "EventModel", C_EVENT_INDEX, types,
                    typesExclusive, modelTypes, modelTypesExclusive,
                    publisherId, publisherExclusive, circleId, C_EVENT_INDEX, true, true));
        } catch (Exception ignored) {
        }
        return eventIndex;
    }

    public String getLastEventId(int[] types, boolean typesExclusive,
                                 String[] modelTypes, boolean modelTypesExclusive,
                                 String publisherId, boolean publisherExclusive, String circleId) {
        // Returns the ID of the newest non-hidden matching event by _order, or null when none
        // matches.
        return (String) getColumnFromLastEvent("EventModel", C_ID, types,
                typesExclusive, modelTypes, modelTypesExclusive,
                publisherId, publisherExclusive, circleId, C_ORDER, false, false);
    }

    public int getOrderForLastEvent(String circleId, boolean typesExclusive,
                                    Class<? extends BaseModel> model) {
        // Returns the highest _order of the given class in the circle. typesExclusive has no
        // effect because no types are passed. parseInt(null) throws NumberFormatException when
        // nothing matches, so the result is 0.
        int order = 0;
        try {
            order = Integer.parseInt((String) getColumnFromLastEvent(model.getSimpleName(),
                    C_ORDER, null, typesExclusive, null, false,
                    null, false, circleId, C_ORDER, false, true));
        } catch (NumberFormatException e) {
            // ignore, return 0
        }
        return order;
    }

    private Object getColumnFromLastEvent(String model, String key,
                                          int[] types, boolean typesExclusive,
                                          String[] modelTypes, boolean modelTypesExclusive,
                                          String publisherId, boolean publisherExclusive,
                                          String circleId, String orderField,
                                          boolean excludeHidden, boolean ignoreHidden) {
        // Fetches one column from the top row sorted by orderField descending, returned as a
        // string. Returns null when nothing matches or the query fails.
        synchronized (lock) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                String selection = C_CLASS + "=?";

                List<String> argList = new ArrayList<>();
                argList.add(model);

                if (modelTypes != null && modelTypes.length > 0) {
                    for (int i = 0; i < modelTypes.length; i++) {
                        argList.add(modelTypes[i]);
                        if (modelTypesExclusive) {
                            selection += " AND " + C_EVENT_MODEL_TYPE + "!=?";
                        } else {
                            if (i == 0) {
                                selection += " AND (" + C_EVENT_MODEL_TYPE + "=?";
                            } else {
                                selection += " OR " + C_EVENT_MODEL_TYPE + "=?";
                            }
                        }
                    }
                    if (!modelTypesExclusive) {
                        selection += ")";
                    }
                }

                if (types != null && types.length > 0) {
                    for (int i = 0; i < types.length; i++) {
                        argList.add(String.valueOf(types[i]));
                        if (typesExclusive) {
                            selection += " AND " + C_EVENT_TYPE + "!=?";
                        } else {
                            if (i == 0) {
                                selection += " AND (" + C_EVENT_TYPE + "=?";
                            } else {
                                selection += " OR " + C_EVENT_TYPE + "=?";
                            }
                        }
                    }
                    if (!typesExclusive) {
                        selection += ")";
                    }
                }

                // When ignoreHidden is true, no hidden filter is added at all.
                if (!ignoreHidden) {
                    selection += " AND (" + C_HIDDEN + "!=? OR " + C_HIDDEN + " is null)";
                    // The value compared is "0" when excludeHidden is true and "1" otherwise. Rows
                    // with a NULL hidden column always pass.
                    argList.add(excludeHidden ? "0" : "1");
                }

                if (!TextUtils.isEmpty(publisherId)) {
                    if (publisherExclusive) {
                        selection += " AND " + C_PUBLISHER + "!=?";
                    } else {
                        selection += " AND " + C_PUBLISHER + "=?";
                    }
                    argList.add(publisherId);
                }

                if (!TextUtils.isEmpty(circleId)) {
                    selection += " AND " + C_CIRCLE + "=?";
                    argList.add(circleId);
                }

                String[] selectionArgs = new String[argList.size()];
                argList.toArray(selectionArgs);
                cursor = db.query(DB_MODELTABLE, new String[]{key},
                        selection, selectionArgs, null, null,
                        orderField + " DESC", "1");
                if (cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndex(key));
                }
            } catch (Exception e) {
                Logger.error(e, "Exception getting the ID of the last Chat EventModel");
            } finally {
                IoUtils.closeQuietly(cursor);
            }
            return null;
        }
    }

    public List<RequestModel> getIncomingRequests(boolean onlyUnread) {
        List<RequestModel> requests = new ArrayList<>();
        final String userId = getUserId();

        // First finds the current user's newest check-in event in the active circle, to use as a
        // cut-off.
        int[] availabilityEvents = new int[]{EventModel.Type.CHECKIN_CREATED.id};
        String lastCheckinId = getLastEventId(availabilityEvents, false, null, false,
                userId, false, getActiveGroupId());
        // get last availability update & modified since
        int[] requestEvents = new int[]{EventModel.Type.REQUEST_CREATED.id};
        // Loads request events published by other users (publisher exclusive) that were stored
        // after that check-in. With no check-in the ID is null, and no cut-off applies.
        List<EventModel> events = getEventList(0, 0, lastCheckinId, requestEvents, false, null,
                false, userId, true, getActiveGroupId());
        for (EventModel event : events) {
            BaseModel model = event.getAssociatedModel();
            if (model instanceof RequestModel) {
                RequestModel requestModel = (RequestModel) model;
                // Keeps requests addressed to the current user. With onlyUnread, events already
                // marked read are skipped as well.
                if (TextUtils.equals(requestModel.getRecipientId(), userId)
                        && (!onlyUnread || !event.isRead())) {
                    requests.add(requestModel);
                }
            }
        }
        return requests;
    }


    /* COMPAT */


    public List<CircleModel> getCircleList() {
        UserModel thisUser = getCurrentUser();
        // Returns an immutable empty list when there is no current user; callers must not remove
        // from it.
        if (null == thisUser) return Collections.emptyList();

        List<CircleModel> circleList = new ArrayList<>();
        String[] dumps = queryDumps("CircleModel", 0, 0, 0);
        if (dumps != null) {
            // Stored circles missing from the current user's circle list are skipped and not
            // cached.
            List<String> circleIds = Arrays.asList(thisUser.getCircles());
            for (String dump : dumps) {
                try {
                    JSONObject json = new JSONObject(dump);
                    CircleModel model = new CircleModel();
                    model.setStore(this);
                    model.decode(json);
                    if (circleIds.contains(model.getId())) {
                        final String classname = model.getClass().getSimpleName();
                        // put model in cache
                        cache.put(classname + model.getId(), model);
                        circleList.add(model);
                    }
                } catch (JSONException ex) {
                    Logger.warn(ex, ex.getMessage());
                }
            }
        }
        return circleList;
    }

    public List<CircleModel> getCircleList(UserModel.TrackingMode mode) {
        // Keeps the current user's circles whose tracking mode equals the given mode. The list
        // from getCircleList is an ArrayList, so in-place removal works.
        List<CircleModel> circleList = Collections.emptyList();
        final UserModel sender = getCurrentUser();
        if (null != sender) {
            circleList = getCircleList();
            for (Iterator<CircleModel> it = circleList.iterator(); it.hasNext(); ) {
                CircleModel circle = it.next();
                UserModel.TrackingMode m = sender.getTrackingMode(circle);
                if (m != mode) it.remove();
            }
        }
        return circleList;
    }

    public void queueTrackingForUpload(TrackingModel tracking) {
        QueuedTrackingModel model = new QueuedTrackingModel(tracking);
        // Stored like any other model, so it enters the model cache and clears QueuedTrackingModel
        // queries.
        storeModel(model);
    }

    public ArrayList<QueuedTrackingModel> getTrackingQueue() {
        ArrayList<QueuedTrackingModel> queue = null;
        // Returns null when the query failed. Queue entries are not added to the model cache.
        String[] dumps = queryDumps("QueuedTrackingModel", 0, 0, 0);
        if (dumps != null) {
            queue = new ArrayList<>();
            for (String dump : dumps) {
                try {
                    JSONObject json = new JSONObject(dump);
                    QueuedTrackingModel trackingModel = new QueuedTrackingModel();
                    trackingModel.setStore(this);
                    trackingModel.decode(json);
                    queue.add(trackingModel);
                } catch (JSONException e) {
                    Logger.error(e, "Loading failed!");
                }
            }
        }
        return queue;
    }

    public void removeTrackingFromUploadQueue(TrackingModel tracking) {
        QueuedTrackingModel model = new QueuedTrackingModel(tracking);
        // Deletes the row whose ID and class match a wrapper built from the same tracking; nothing
        // is deleted if the wrapper has no ID.
        deleteModel(model);
    }

    public void queueZoneactionForUpload(ZoneactionModel zoneaction) {
        QueuedZoneactionModel model = new QueuedZoneactionModel(zoneaction);
        storeModel(model);
    }

    public ArrayList<ZoneactionModel> getZoneactionQueue() {
        ArrayList<ZoneactionModel> queue = new ArrayList<>();
        // Returns an empty list when the query failed. Each entry is a QueuedZoneactionModel
        // returned as its ZoneactionModel type.
        String[] dumps = queryDumps("QueuedZoneactionModel", 0, 0, 0);
        if (dumps != null) {
            for (String dump : dumps) {
                try {
                    JSONObject json = new JSONObject(dump);
                    QueuedZoneactionModel queuedZoneaction = new QueuedZoneactionModel();
                    queuedZoneaction.setStore(this);
                    queuedZoneaction.decode(json);
                    queue.add(queuedZoneaction);
                } catch (JSONException e) {
                    Logger.error(e, "Loading failed!");
                }
            }
        }
        return queue;
    }


    /* OTHER **/
    public void clear() {
        // Wipes all model rows, all settings and all three caches; read states and the active
        // circle preference remain.
        deleteAllModels();
        deleteAllSettings();
    }


    /* Generic-Model ********************************************************************************************************************/


    public void saveConsistencyModel(ConsistencyModel consistencyModel) {
        // The setting remembers the stored model's ID, so later saves reuse it and overwrite one
        // row instead of adding new ones.
        String key = "consistency_model";
        String currentId = loadSetting(key);
        if (!TextUtils.isEmpty(currentId)) {
            // possible consistency check already ran on model, overwrite that one
            consistencyModel.setId(currentId);
        }
        storeModel(consistencyModel);
        // Saved after storeModel, because storeModel assigns an ID when the model has none.
        saveSetting(key, consistencyModel.getId());
    }

    public ConsistencyModel getConsistencyModel() {
        String consistencyModelId = loadSetting("consistency_model");
        // Returns null when no consistency model was ever saved.
        return consistencyModelId == null ? null : getModel(consistencyModelId, ConsistencyModel.class);
    }

    public LocationModel getLocationModel(String id) {
        LocationModel model = null;
        if (null != id) {
            // The lookup ignores the class column, so a row of any class with this ID is decoded.
            String data = loadDumpFromPersistence(id, null);
            if (data != null) {
                try {
                    JSONObject json = new JSONObject(data);
                    // The JSON "type" field picks the subclass to decode into. A missing "type"
                    // key throws JSONException and the method returns null.
                    String type = json.getString("type");
                    if ("checkin".equals(type)) {
                        model = new LocationModel("checkin");
                    } else if ("alert".equals(type)) {
                        model = new LocationModel("alert");
                    } else if ("zoneaction".equals(type)) {
                        model = new ZoneactionModel();
                    } else if ("tracking".equals(type)) {
                        model = new TrackingModel();
                    } else if ("livetracking".equals(type)) {
                        model = new LocationModel("livetracking");
                    } else {
                        model = new LocationModel();
                    }
                    model.setStore(this);
                    model.decode(json);
                } catch (JSONException ex) {
                    Logger.error(ex, "getLocationModel");
                    model = null;
                }
            }
        }
        return model;
    }

    private void setRead(EventModel eventModel, ReadState.Type readType) {
        ContentValues contentValues = new ContentValues();
        // The event's circle, index and the read category together form one read_state row.
        contentValues.put(ReadState.COLUMN_GROUP, eventModel.getCircleId());
        contentValues.put(ReadState.COLUMN_INDEX, eventModel.getIndex());
        contentValues.put(ReadState.COLUMN_TYPE, readType.name());

        int lastReadState = getLastReadEventIndex(contentValues.getAsString(ReadState.COLUMN_GROUP),
                ReadState.Type.valueOf(contentValues.getAsString(ReadState.COLUMN_TYPE)));

        // Moves the marker forward only: it is written when the stored index is at or below the
        // new one. Example: a stored 12 and a new 15 updates; a stored 20 and a new 15 is left.
        if (lastReadState <= contentValues.getAsInteger(ReadState.COLUMN_INDEX)) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The table's primary key is (circle, type), so REPLACE keeps a single marker per
            // circle and category.
            db.insertWithOnConflict(ReadState.TABLE_NAME, null, contentValues,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
    }


    public Completable setEventsReadCompletable(final String... circleIds) {
        // Nothing runs until the Completable is subscribed; the work then happens on the io
        // scheduler.
        return Completable.fromAction(() -> setEventsRead(circleIds))
                .subscribeOn(Schedulers.io());
    }

    /**
     * For each circle, marks its newest event as read in every read category; circles without
     * events are skipped, and null input does nothing.
     */
    public void setEventsRead(String[] ids) {
        if(ids != null){
            for (String id : ids) {
                EventModel eventModel = getLastEvent(id);
                if (eventModel != null) {
                    ReadState.Type[] readStates = ReadState.Type.values();
                    for (ReadState.Type readState : readStates) {
                        setRead(eventModel, readState);
                    }
                }
            }
        }
    }

    public String getUniqueUserIdentifier() {

        // With no user ID, a new random UUID is returned on every call; it is not stored.
        String id = getUserId();

        if (id == null) {
            id = UUID.randomUUID().toString();
        }

        return id;
    }

    public String getUserId() {
        // Read through AccountUtils from the account data, not from the settings table.
        return AccountUtils.getUserId(context);
    }

    /**
     * Holds the names for the read_state table, which keeps one read marker per circle and
     * category.
     */
    private static final class ReadState {
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_INDEX = "event_index";
        /**
         * Reuses the model table's circle column name, so both tables name the circle the same
         * way.
         */
        public static final String COLUMN_GROUP = C_CIRCLE;
        public static final String TABLE_NAME = "read_state";

        public enum Type {NOTIFICATION_CENTER, GROUP_PICKER, CHAT, NOTIFICATIONS}
    }

    private static class DbHelper extends SQLiteOpenHelper {

        /**
         * The composite primary key allows exactly one row per circle and category.
         */
        private static final String CREATE_TABLE_EVENT_READ_STATE = "CREATE TABLE " + ReadState.TABLE_NAME + " (" +
                ReadState.COLUMN_GROUP + " TEXT, " +
                ReadState.COLUMN_TYPE + " TEXT, " +
                ReadState.COLUMN_INDEX + " INTEGER, " +
                "PRIMARY KEY (" + ReadState.COLUMN_GROUP + "," + ReadState.COLUMN_TYPE + ")" +
                ");";
        private static DbHelper INSTANCE;

        /**
         * Uses the store's database name and version, so version changes trigger onUpgrade.
         */
        public DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        public static DbHelper getInstance(Context context) {
            synchronized (DbHelper.class) {
                // Wraps the application context so the helper does not keep a shorter-lived
                // context alive.
                INSTANCE = new DbHelper(context.getApplicationContext());
            }
            return INSTANCE;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Model table: AUTOINCREMENT _order as the key, a UNIQUE text _id, and the copied
            // filter columns. _event_index, _order, created and hidden are INTEGER; the rest are
            // TEXT.
            db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s " +
                            "(%s INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "%s INTEGER, %s TEXT UNIQUE, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s TEXT, %s TEXT, %s INTEGER, %s INTEGER" +
                            "); ",
                    DB_MODELTABLE, C_ORDER, C_EVENT_INDEX, C_ID, C_CIRCLE, C_JSON, C_CLASS,
                    C_EVENT_TYPE, C_EVENT_MODEL_TYPE, C_PUBLISHER, C_CREATED, C_HIDDEN));

            // Settings table: a unique text key and its text value.
            db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s " +
                            "(%s TEXT PRIMARY KEY, %s TEXT" +
                            "); ", DB_SETTINGSTABLE, C_ID,
                    C_SETTING));

            // Index on the class column, which every model query filters on.
            db.execSQL(String.format("CREATE INDEX %s ON %s (%s)",
                    DB_MODELTABLE + "_" + C_CLASS, DB_MODELTABLE,
                    C_CLASS));

            db.execSQL(CREATE_TABLE_EVENT_READ_STATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // delete model, drop table, create fresh table
            db.execSQL(String.format("DROP TABLE IF EXISTS %s;", DB_MODELTABLE));
            // Every version change wipes all stored models, settings and read states, then
            // recreates the empty schema.
            db.execSQL(String.format("DELETE FROM %s WHERE %s='%s';", DB_SETTINGSTABLE, C_ID, "last_state_id"));
            db.execSQL(String.format("DROP TABLE IF EXISTS %s;", DB_SETTINGSTABLE));
            db.execSQL(String.format("DROP TABLE IF EXISTS %s;", ReadState.TABLE_NAME));
            onCreate(db);
        }
    }

    @Deprecated
    private static final class SimpleLRUCache<T> extends LinkedHashMap<String, T> {
        /**
         * Initial capacity ceil(300 / 0.75) + 1 = 401 holds the full 300 entries without
         * rehashing. Access order true moves an entry to the end on each get, so the eldest entry
         * is the least recently used one.
         */
        public SimpleLRUCache() {
            // initial capacity large enough to hold CACHE_MAX_SIZE entries at the given load factor
            super((int) Math.ceil(CACHE_MAX_SIZE / 0.75) + 1, 0.75f,
                    true);
        }

        protected final boolean removeEldestEntry(Map.Entry<String, T> eldest) {
            // Evicts the least recently used entry as soon as a put takes the size above
            // CACHE_MAX_SIZE.
            return size() > CACHE_MAX_SIZE;
        }
    }
}
