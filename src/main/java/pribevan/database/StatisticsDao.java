/*
 * Stores Statistics objects in the two-column STATISTICS table, an _id key plus an ACTION_ITEMS
 * text column, for greenDAO's AbstractDao. bindValues writes the two fields at bind indexes 1 and
 * 2, and readEntity reads them at offset and offset+1; both follow the order of the Properties and
 * of the CREATE TABLE list. A null field is stored as NULL and read back as null. A null id lets
 * SQLite choose the rowid, which updateKeyAfterInsert copies into the entity.
 */
package pribevan.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "Statistics".
 */
public class StatisticsDao extends AbstractDao<Statistics, Long> {

    public static final String TABLENAME = "STATISTICS";

    /**
     * Properties of entity Statistics.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * action_items is kept as one TEXT value; the DAO writes and reads it as a string without
         * looking into it.
         */
        public final static Property Action_items = new Property(1, String.class, "action_items", false, "ACTION_ITEMS");
    };


    public StatisticsDao(DaoConfig config) {
        super(config);
    }
    
    public StatisticsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY aliases the rowid, which is the value updateKeyAfterInsert
        // receives.
        db.execSQL("CREATE TABLE " + constraint + "'STATISTICS' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'ACTION_ITEMS' TEXT);"); // 1: action_items
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'STATISTICS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Statistics entity) {
        // Needed before binding because a null action_items is skipped, and without clearing, the
        // statement could still hold the last entity's text.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String action_items = entity.getAction_items();
        if (action_items != null) {
            stmt.bindString(2, action_items);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Statistics readEntity(Cursor cursor, int offset) {
        // Statistics' constructor takes id then action_items, the same order as the columns.
        Statistics entity = new Statistics( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // action_items
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Statistics entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAction_items(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Statistics entity, long rowId) {
        // After an insert with null id that gets rowid 3, the entity's id becomes 3.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Statistics entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
