/*
 * Maps Attitude objects to rows of the ATTITUDE SQLite table for greenDAO's AbstractDao, which
 * calls these methods when it inserts, loads and updates rows. Each field has a fixed position:
 * cursor offset 0 to 6 when reading and bind index 1 to 7 when writing. The Properties ordinals,
 * createTable, bindValues and both readEntity methods must therefore keep the same order. A null
 * field is written as SQL NULL and read back as null.
 */
package pribevan.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "Attitude".
 */
public class AttitudeDao extends AbstractDao<Attitude, Long> {

    /**
     * The SQL in createTable and dropTable spells the table name out itself, so renaming the table
     * means changing all three.
     */
    public static final String TABLENAME = "ATTITUDE";

    /**
     * Properties of entity Attitude.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position; only Id is flagged as primary key, and it
         * maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Sceneid = new Property(1, Long.class, "sceneid", false, "SCENEID");
        public final static Property Scenename = new Property(2, String.class, "scenename", false, "SCENENAME");
        public final static Property Scenetype = new Property(3, Integer.class, "scenetype", false, "SCENETYPE");
        public final static Property Songid = new Property(4, Long.class, "songid", false, "SONGID");
        public final static Property Attitudetype = new Property(5, Integer.class, "attitudetype", false, "ATTITUDETYPE");
        public final static Property Recommend_id = new Property(6, Integer.class, "recommend_id", false, "RECOMMEND_ID");
    };


    public AttitudeDao(DaoConfig config) {
        super(config);
    }
    
    public AttitudeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'ATTITUDE', so
        // calling it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ATTITUDE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'SCENEID' INTEGER," + // 1: sceneid
                "'SCENENAME' TEXT," + // 2: scenename
                "'SCENETYPE' INTEGER," + // 3: scenetype
                "'SONGID' INTEGER," + // 4: songid
                "'ATTITUDETYPE' INTEGER," + // 5: attitudetype
                "'RECOMMEND_ID' INTEGER);"); // 6: recommend_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ATTITUDE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Attitude entity) {
        // The statement is reused from one entity to the next, so earlier values are cleared
        // first; any parameter left unbound below then stays NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind index is column position plus one. Leaving id unbound for a new entity sends
            // NULL to the INTEGER PRIMARY KEY column, and SQLite assigns the rowid.
            stmt.bindLong(1, id);
        }
 
        Long sceneid = entity.getSceneid();
        if (sceneid != null) {
            stmt.bindLong(2, sceneid);
        }
 
        String scenename = entity.getScenename();
        if (scenename != null) {
            stmt.bindString(3, scenename);
        }
 
        Integer scenetype = entity.getScenetype();
        if (scenetype != null) {
            // Integer fields are widened to long because SQLiteStatement binds whole numbers only
            // as long.
            stmt.bindLong(4, scenetype);
        }
 
        Long songid = entity.getSongid();
        if (songid != null) {
            stmt.bindLong(5, songid);
        }
 
        Integer attitudetype = entity.getAttitudetype();
        if (attitudetype != null) {
            stmt.bindLong(6, attitudetype);
        }
 
        Integer recommend_id = entity.getRecommend_id();
        if (recommend_id != null) {
            stmt.bindLong(7, recommend_id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; with offset 2, _id is
        // read from column 2 and recommend_id from column 8.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Attitude readEntity(Cursor cursor, int offset) {
        // isNull is tested first because getLong and getInt return 0 for a NULL column, which
        // would turn a missing value into 0.
        Attitude entity = new Attitude( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // sceneid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // scenename
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // scenetype
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // songid
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // attitudetype
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // recommend_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Attitude entity, int offset) {
        // Does the same reads as above, but fills an existing object instead of allocating a new
        // one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSceneid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setScenename(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setScenetype(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setSongid(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setAttitudetype(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setRecommend_id(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Attitude entity, long rowId) {
        // Copies the row id that SQLite assigned into the entity and returns it as the key, so an
        // entity inserted with a null id holds its key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Attitude entity) {
        // A null entity yields a null key rather than an exception.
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
