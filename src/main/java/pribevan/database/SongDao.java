/*
 * Maps Song objects to the SONG table for greenDAO's AbstractDao. createTable and dropTable manage
 * the schema, bindValues writes an entity's fields into an insert or update statement, and the two
 * readEntity methods rebuild or refresh a Song from a cursor row. All of them share column
 * positions, so Properties ordinal n is bind index n+1 and cursor offset offset+n. Null fields are
 * left unbound and end up as NULL, and NULL columns come back as null. After an insert,
 * updateKeyAfterInsert stores the new rowid in the entity's id.
 */
package pribevan.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "Song".
 */
public class SongDao extends AbstractDao<Song, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "SONG";

    /**
     * Properties of entity Song.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is the only property marked as primary key, mapped to column _id; the others are
         * plain columns addressed by the ordinal in the first argument, for example Favorite's 6
         * is bind index 7 and cursor offset offset+6.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Server_id = new Property(1, Long.class, "server_id", false, "SERVER_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Icon = new Property(3, String.class, "icon", false, "ICON");
        public final static Property Link = new Property(4, String.class, "link", false, "LINK");
        public final static Property Lrc = new Property(5, String.class, "lrc", false, "LRC");
        public final static Property Favorite = new Property(6, Integer.class, "favorite", false, "FAVORITE");
        public final static Property Playcount = new Property(7, Integer.class, "playcount", false, "PLAYCOUNT");
        public final static Property Description = new Property(8, String.class, "description", false, "DESCRIPTION");
    };


    public SongDao(DaoConfig config) {
        super(config);
    }
    
    public SongDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Chooses between failing and doing nothing when SONG already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here is the order readEntity reads by offset; link, lrc and description are
        // TEXT, while favorite and playcount are INTEGER.
        db.execSQL("CREATE TABLE " + constraint + "'SONG' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'SERVER_ID' INTEGER," + // 1: server_id
                "'NAME' TEXT," + // 2: name
                "'ICON' TEXT," + // 3: icon
                "'LINK' TEXT," + // 4: link
                "'LRC' TEXT," + // 5: lrc
                "'FAVORITE' INTEGER," + // 6: favorite
                "'PLAYCOUNT' INTEGER," + // 7: playcount
                "'DESCRIPTION' TEXT);"); // 8: description
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SONG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Song entity) {
        // Drops the previous entity's bindings, so a field skipped below as null is written as
        // NULL and not as a stale value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving id unbound makes SQLite pick the rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long server_id = entity.getServer_id();
        if (server_id != null) {
            stmt.bindLong(2, server_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(4, icon);
        }
 
        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(5, link);
        }
 
        String lrc = entity.getLrc();
        if (lrc != null) {
            stmt.bindString(6, lrc);
        }
 
        Integer favorite = entity.getFavorite();
        if (favorite != null) {
            // Integer values are widened to long, the only integer binder SQLiteStatement has.
            stmt.bindLong(7, favorite);
        }
 
        Integer playcount = entity.getPlaycount();
        if (playcount != null) {
            stmt.bindLong(8, playcount);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(9, description);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the entity's start offset, with NULL becoming null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Song readEntity(Cursor cursor, int offset) {
        // Values are read by offset in column order and passed to Song's full constructor in the
        // same order; a NULL column becomes null because getInt and getLong cannot express it.
        Song entity = new Song( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // server_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // icon
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // link
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // lrc
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // favorite
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // playcount
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // description
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Song entity, int offset) {
        // Refreshes an existing Song field by field from the row, replacing its id too, so
        // anything holding this instance sees the reloaded values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServer_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIcon(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLink(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLrc(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFavorite(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setPlaycount(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setDescription(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Song entity, long rowId) {
        // Copies the assigned rowid back; e.g. an insert that gets rowid 12 leaves song.getId()
        // equal to 12, and 12 is also the returned key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Song entity) {
        // Tolerates a null entity by returning null.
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
