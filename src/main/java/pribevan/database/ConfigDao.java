/*
 * Maps Config objects to rows of the CONFIG table for greenDAO. It creates and drops the table,
 * binds an entity's fields into an insert or update statement, and builds or refills entities from
 * a cursor. Column position is the shared contract: the Properties ordinal, the column order in
 * createTable, the bind index minus one and the cursor offset step all agree. A column that is
 * added or moved must therefore change all four together. Null fields stay SQL NULL, and booleans
 * are kept as INTEGER 1 or 0.
 */
package pribevan.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "Config".
 */
public class ConfigDao extends AbstractDao<Config, Long> {

    /**
     * Unquoted table name; createTable and dropTable write it quoted as 'CONFIG'.
     */
    public static final String TABLENAME = "CONFIG";

    /**
     * Properties of entity Config.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only Id is flagged as the primary key, and it maps to the _id column. Its ordinal 0 is
         * both its cursor offset and, plus one, its bind index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Userid is the one non-key column held as Long; the other numeric fields are Integer and
         * are read with getInt.
         */
        public final static Property Userid = new Property(1, Long.class, "userid", false, "USERID");
        public final static Property Level = new Property(2, Integer.class, "level", false, "LEVEL");
        public final static Property Exp = new Property(3, Integer.class, "exp", false, "EXP");
        public final static Property Coin = new Property(4, Integer.class, "coin", false, "COIN");
        public final static Property Score = new Property(5, Integer.class, "score", false, "SCORE");
        public final static Property Nickname = new Property(6, String.class, "nickname", false, "NICKNAME");
        /**
         * Like the other String properties, this is a single TEXT column that is stored and read
         * back unchanged as one value.
         */
        public final static Property Bought_list = new Property(7, String.class, "bought_list", false, "BOUGHT_LIST");
        public final static Property Baby_birthday = new Property(8, String.class, "baby_birthday", false, "BABY_BIRTHDAY");
        public final static Property Baby_gender = new Property(9, String.class, "baby_gender", false, "BABY_GENDER");
        /**
         * The Boolean properties from here on are stored in INTEGER columns. bindValues writes
         * them as 1 or 0, and any nonzero value reads back as true.
         */
        public final static Property Only_wifi_download = new Property(10, Boolean.class, "only_wifi_download", false, "ONLY_WIFI_DOWNLOAD");
        public final static Property Auto_sound_volume_at_night = new Property(11, Boolean.class, "auto_sound_volume_at_night", false, "AUTO_SOUND_VOLUME_AT_NIGHT");
        public final static Property Stop_playing_after_exit = new Property(12, Boolean.class, "stop_playing_after_exit", false, "STOP_PLAYING_AFTER_EXIT");
        public final static Property Img_url_base = new Property(13, String.class, "img_url_base", false, "IMG_URL_BASE");
        public final static Property Song_url_base = new Property(14, String.class, "song_url_base", false, "SONG_URL_BASE");
        public final static Property Lrc_url_base = new Property(15, String.class, "lrc_url_base", false, "LRC_URL_BASE");
        public final static Property Show_promotion = new Property(16, Boolean.class, "show_promotion", false, "SHOW_PROMOTION");
        public final static Property Show_update_app = new Property(17, Boolean.class, "show_update_app", false, "SHOW_UPDATE_APP");
        /**
         * Ordinals 18 and 19 are Integer columns again, read with getInt, sitting between the
         * boolean groups at 16-17 and 20-21.
         */
        public final static Property Recommendupdateinterval = new Property(18, Integer.class, "recommendupdateinterval", false, "RECOMMENDUPDATEINTERVAL");
        public final static Property Mininumsongsofscene = new Property(19, Integer.class, "mininumsongsofscene", false, "MININUMSONGSOFSCENE");
        public final static Property Debugmode = new Property(20, Boolean.class, "debugmode", false, "DEBUGMODE");
        public final static Property Is_old_version_user = new Property(21, Boolean.class, "is_old_version_user", false, "IS_OLD_VERSION_USER");
    };


    /**
     * Both constructors only pass their arguments to AbstractDao; the second also passes the
     * session.
     */
    public ConfigDao(DaoConfig config) {
        super(config);
    }
    
    public ConfigDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The number after each column is its Property ordinal and cursor offset. Because _id is
        // INTEGER PRIMARY KEY, SQLite assigns a row id when the bound id is NULL.
        db.execSQL("CREATE TABLE " + constraint + "'CONFIG' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'USERID' INTEGER," + // 1: userid
                "'LEVEL' INTEGER," + // 2: level
                "'EXP' INTEGER," + // 3: exp
                "'COIN' INTEGER," + // 4: coin
                "'SCORE' INTEGER," + // 5: score
                "'NICKNAME' TEXT," + // 6: nickname
                "'BOUGHT_LIST' TEXT," + // 7: bought_list
                "'BABY_BIRTHDAY' TEXT," + // 8: baby_birthday
                "'BABY_GENDER' TEXT," + // 9: baby_gender
                "'ONLY_WIFI_DOWNLOAD' INTEGER," + // 10: only_wifi_download
                "'AUTO_SOUND_VOLUME_AT_NIGHT' INTEGER," + // 11: auto_sound_volume_at_night
                "'STOP_PLAYING_AFTER_EXIT' INTEGER," + // 12: stop_playing_after_exit
                "'IMG_URL_BASE' TEXT," + // 13: img_url_base
                "'SONG_URL_BASE' TEXT," + // 14: song_url_base
                "'LRC_URL_BASE' TEXT," + // 15: lrc_url_base
                "'SHOW_PROMOTION' INTEGER," + // 16: show_promotion
                "'SHOW_UPDATE_APP' INTEGER," + // 17: show_update_app
                "'RECOMMENDUPDATEINTERVAL' INTEGER," + // 18: recommendupdateinterval
                "'MININUMSONGSOFSCENE' INTEGER," + // 19: mininumsongsofscene
                "'DEBUGMODE' INTEGER," + // 20: debugmode
                "'IS_OLD_VERSION_USER' INTEGER);"); // 21: is_old_version_user
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONFIG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Config entity) {
        // Clearing first matters because null fields are skipped below. Without it, a reused
        // statement would keep the previous entity's value for that parameter instead of NULL.
        stmt.clearBindings();
 
        // Parameters are one-based, so each field is bound at its Property ordinal plus one. An
        // unsaved entity with a null id is inserted with NULL, letting SQLite pick the key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Each field is read once into a local, so the null check and the bind see the same value.
        Long userid = entity.getUserid();
        if (userid != null) {
            stmt.bindLong(2, userid);
        }
 
        Integer level = entity.getLevel();
        if (level != null) {
            // Numbers go through bindLong and strings through bindString; an Integer widens to
            // long, e.g. level 7 is bound as 7L at index 3.
            stmt.bindLong(3, level);
        }
 
        Integer exp = entity.getExp();
        if (exp != null) {
            stmt.bindLong(4, exp);
        }
 
        Integer coin = entity.getCoin();
        if (coin != null) {
            stmt.bindLong(5, coin);
        }
 
        Integer score = entity.getScore();
        if (score != null) {
            stmt.bindLong(6, score);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(7, nickname);
        }
 
        String bought_list = entity.getBought_list();
        if (bought_list != null) {
            stmt.bindString(8, bought_list);
        }
 
        String baby_birthday = entity.getBaby_birthday();
        if (baby_birthday != null) {
            stmt.bindString(9, baby_birthday);
        }
 
        String baby_gender = entity.getBaby_gender();
        if (baby_gender != null) {
            stmt.bindString(10, baby_gender);
        }
 
        Boolean only_wifi_download = entity.getOnly_wifi_download();
        if (only_wifi_download != null) {
            // Booleans become 1 or 0, e.g. only_wifi_download true is bound as 1 at index 11.
            stmt.bindLong(11, only_wifi_download ? 1l: 0l);
        }
 
        Boolean auto_sound_volume_at_night = entity.getAuto_sound_volume_at_night();
        if (auto_sound_volume_at_night != null) {
            stmt.bindLong(12, auto_sound_volume_at_night ? 1l: 0l);
        }
 
        Boolean stop_playing_after_exit = entity.getStop_playing_after_exit();
        if (stop_playing_after_exit != null) {
            stmt.bindLong(13, stop_playing_after_exit ? 1l: 0l);
        }
 
        String img_url_base = entity.getImg_url_base();
        if (img_url_base != null) {
            stmt.bindString(14, img_url_base);
        }
 
        String song_url_base = entity.getSong_url_base();
        if (song_url_base != null) {
            stmt.bindString(15, song_url_base);
        }
 
        String lrc_url_base = entity.getLrc_url_base();
        if (lrc_url_base != null) {
            stmt.bindString(16, lrc_url_base);
        }
 
        Boolean show_promotion = entity.getShow_promotion();
        if (show_promotion != null) {
            stmt.bindLong(17, show_promotion ? 1l: 0l);
        }
 
        Boolean show_update_app = entity.getShow_update_app();
        if (show_update_app != null) {
            stmt.bindLong(18, show_update_app ? 1l: 0l);
        }
 
        Integer recommendupdateinterval = entity.getRecommendupdateinterval();
        if (recommendupdateinterval != null) {
            stmt.bindLong(19, recommendupdateinterval);
        }
 
        Integer mininumsongsofscene = entity.getMininumsongsofscene();
        if (mininumsongsofscene != null) {
            stmt.bindLong(20, mininumsongsofscene);
        }
 
        Boolean debugmode = entity.getDebugmode();
        if (debugmode != null) {
            stmt.bindLong(21, debugmode ? 1l: 0l);
        }
 
        Boolean is_old_version_user = entity.getIs_old_version_user();
        if (is_old_version_user != null) {
            // The last parameter, 22, matches the 22 columns of createTable; a column added to the
            // table needs a bind here at the next index.
            stmt.bindLong(22, is_old_version_user ? 1l: 0l);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from column offset + 0, and a NULL there gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Config readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns start, so table column i is read
        // at offset + i; with offset 3, LEVEL comes from column 5. Arguments are passed in column
        // order, so they rely on the Config constructor taking its parameters in that same order.
        // Each NULL column gives a null field.
        Config entity = new Config( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userid
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // level
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // exp
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // coin
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // score
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // nickname
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // bought_list
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // baby_birthday
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // baby_gender
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // only_wifi_download
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // auto_sound_volume_at_night
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // stop_playing_after_exit
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // img_url_base
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // song_url_base
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // lrc_url_base
            cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0, // show_promotion
            cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0, // show_update_app
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // recommendupdateinterval
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // mininumsongsofscene
            cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0, // debugmode
            cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0 // is_old_version_user
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Config entity, int offset) {
        // Refills an existing entity in place. Every field is overwritten, so a NULL column clears
        // a value the entity already had.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLevel(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setExp(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setCoin(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setScore(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setNickname(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBought_list(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBaby_birthday(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setBaby_gender(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // getShort(...) != 0 turns the stored 1 or 0 back into a Boolean; a stored 2 would also
        // read as true.
        entity.setOnly_wifi_download(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setAuto_sound_volume_at_night(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setStop_playing_after_exit(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setImg_url_base(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSong_url_base(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setLrc_url_base(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setShow_promotion(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.setShow_update_app(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.setRecommendupdateinterval(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setMininumsongsofscene(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setDebugmode(cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0);
        // If a column is appended, this method, the other readEntity, bindValues and createTable
        // all need the new position, or values land in the wrong fields.
        entity.setIs_old_version_user(cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Config entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so an entity inserted with a null id
        // holds its key afterwards. The same value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Config entity) {
        // Returns null for a null entity and also for one not yet inserted, whose id is still
        // null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that the entity has setters it may write to, such as
        // the key set by updateKeyAfterInsert.
        return true;
    }
    
}
