/*
 * Maps Scene objects to rows of the SCENE table and back for greenDAO's AbstractDao, which calls
 * these overrides when it inserts, loads, refreshes and updates. Four places must agree on one
 * column order: the Properties ordinals, the column list in createTable, the 1-based bind indexes
 * in bindValues and the 0-based cursor offsets in both readEntity methods. Every field is a
 * nullable wrapper, so a null field is left unbound and stored as NULL, and a NULL column is read
 * back as null. The _id column is the key; SQLite fills it on insert when id is null, and
 * updateKeyAfterInsert copies it back into the entity.
 */
package pribevan.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "Scene".
 */
public class SceneDao extends AbstractDao<Scene, Long> {

    /**
     * Same name as the one spelled out in the createTable and dropTable SQL; changing one without
     * the others points queries at a table that does not exist.
     */
    public static final String TABLENAME = "SCENE";

    /**
     * Properties of entity Scene.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's first argument is its column ordinal, which equals its cursor offset
         * from the row start and is one less than its bind index in bindValues; only Id is flagged
         * as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Server_id = new Property(1, Long.class, "server_id", false, "SERVER_ID");
        public final static Property Recommend_id = new Property(2, Integer.class, "recommend_id", false, "RECOMMEND_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Type = new Property(4, Integer.class, "type", false, "TYPE");
        public final static Property Opptime = new Property(5, String.class, "opptime", false, "OPPTIME");
        public final static Property Parentid = new Property(6, Integer.class, "parentid", false, "PARENTID");
        public final static Property Hierarchy = new Property(7, Integer.class, "hierarchy", false, "HIERARCHY");
        public final static Property Icon = new Property(8, String.class, "icon", false, "ICON");
        /**
         * Declared as Date although the column is INTEGER; bindValues and readEntity convert
         * through epoch milliseconds.
         */
        public final static Property Updatetime = new Property(9, java.util.Date.class, "updatetime", false, "UPDATETIME");
        public final static Property Content = new Property(10, String.class, "content", false, "CONTENT");
    };


    public SceneDao(DaoConfig config) {
        super(config);
    }
    
    public SceneDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'SCENE' (...), so
        // running it on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // An INTEGER PRIMARY KEY column is SQLite's rowid alias, which is why an insert with an
        // unbound id gets a fresh number.
        db.execSQL("CREATE TABLE " + constraint + "'SCENE' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'SERVER_ID' INTEGER," + // 1: server_id
                "'RECOMMEND_ID' INTEGER," + // 2: recommend_id
                "'NAME' TEXT," + // 3: name
                "'TYPE' INTEGER," + // 4: type
                "'OPPTIME' TEXT," + // 5: opptime
                "'PARENTID' INTEGER," + // 6: parentid
                "'HIERARCHY' INTEGER," + // 7: hierarchy
                "'ICON' TEXT," + // 8: icon
                "'UPDATETIME' INTEGER," + // 9: updatetime
                "'CONTENT' TEXT);"); // 10: content
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SCENE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Scene entity) {
        // Clears values left from an earlier entity on the same statement; without it, a null
        // field below, which is skipped rather than bound, would keep the previous row's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, so the insert stores NULL in _id and SQLite assigns the next
        // rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long server_id = entity.getServer_id();
        if (server_id != null) {
            stmt.bindLong(2, server_id);
        }
 
        Integer recommend_id = entity.getRecommend_id();
        if (recommend_id != null) {
            stmt.bindLong(3, recommend_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(5, type);
        }
 
        String opptime = entity.getOpptime();
        if (opptime != null) {
            stmt.bindString(6, opptime);
        }
 
        Integer parentid = entity.getParentid();
        if (parentid != null) {
            stmt.bindLong(7, parentid);
        }
 
        Integer hierarchy = entity.getHierarchy();
        if (hierarchy != null) {
            stmt.bindLong(8, hierarchy);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(9, icon);
        }
 
        Date updatetime = entity.getUpdatetime();
        if (updatetime != null) {
            // Stored as milliseconds since the epoch, e.g. new Date(1500) is written as 1500 and
            // read back by new Date(cursor.getLong(...)).
            stmt.bindLong(10, updatetime.getTime());
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(11, content);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the key is the first
        // of them; NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Scene readEntity(Cursor cursor, int offset) {
        // Arguments follow the Scene constructor's parameter order, which matches the column
        // order; the isNull checks are needed because getLong and getInt have no null result and
        // could not keep SQL NULL apart from a real value.
        Scene entity = new Scene( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // server_id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // recommend_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // opptime
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // parentid
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // hierarchy
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // icon
            cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)), // updatetime
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // content
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Scene entity, int offset) {
        // Overwrites every field of an existing instance, id included, from the cursor row instead
        // of allocating a new Scene; a NULL column resets its field to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServer_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setRecommend_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setOpptime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setParentid(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setHierarchy(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setIcon(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUpdatetime(cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)));
        entity.setContent(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Scene entity, long rowId) {
        // rowId is what the insert returned; e.g. inserting a Scene with null id that lands in
        // rowid 7 sets its id to 7 and returns 7.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Scene entity) {
        // A null entity yields a null key rather than throwing.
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
