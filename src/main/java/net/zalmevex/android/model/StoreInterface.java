package net.zalmevex.android.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Describes all common methods to store and load models.
 */
public interface StoreInterface {

    /**
     * Save given model to the database.
     *
     * @param model The model to store.
     */
    void storeModel(BaseModel model);

    /**
     * Variant of storeModel that works on the given database connection.
     */
    void storeModel(BaseModel model, SQLiteDatabase t);

    /**
     * Start a transaction.
     */
    SQLiteDatabase startTransaction();

    /**
     * Variant of startTransaction that takes an existing connection.
     */
    SQLiteDatabase startTransaction(SQLiteDatabase dbConnection);

    /**
     * Closes a transaction opened by startTransaction. success reports whether the work inside it
     * completed.
     */
    void stopTransaction(SQLiteDatabase db, boolean success);

    /**
     * Deletes the given model from the database.
     *
     * @param model Model which should be deleted.
     */
    void deleteModel(BaseModel model);

    /**
     * Deletes the given model from the database.
     *
     * @param model Model which should be deleted.
     */
    void deleteModel(final BaseModel model, SQLiteDatabase t);

    /**
     * Returns the model by the given ID and type.
     *
     * @param id   ID of the model, which should be returned.
     * @param type Type of the model, which should be returned.
     * @param <T>  Type of the model, which should be returned.
     * @return The model by the given ID and type or null.
     */
    <T extends BaseModel> T getModel(String id, Class<T> type);

    /**
     * Delete all locally stored models of the given class.
     */
    void deleteAllModels(Class<? extends BaseModel> modelsClass);

    /**
     * Gets the stored counterpart of the given model.
     */
    BaseModel getCurrentModel(BaseModel model);

    UserModel getCurrentUser();

    /**
     * Settings are always stored under SettingsModel.SETTINGS_MODEL_ID, so there is at most one.
     */
    SettingsModel getSettingsModel();

    List<ZoneModel> getZonesForActiveCircle();
}
