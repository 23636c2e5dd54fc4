/*
 * Owns one DAO for each of the seven entity types and the configuration each DAO uses. The
 * constructor takes the shared per-DAO configs from the map, gives each a private copy with its
 * own identity scope, builds each DAO on its copy, and registers it under its entity class. clear
 * later empties those scopes, and the getters hand out the single DAO instances made here.
 */
package pribevan.database;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One config per DAO, each cloned from the shared map so that this session owns its identity
     * scopes.
     */
    private final DaoConfig configDaoConfig;
    private final DaoConfig sceneDaoConfig;
    private final DaoConfig songDaoConfig;
    private final DaoConfig attitudeDaoConfig;
    private final DaoConfig downloadDaoConfig;
    private final DaoConfig systemDownloadIDDaoConfig;
    private final DaoConfig statisticsDaoConfig;

    private final ConfigDao configDao;
    private final SceneDao sceneDao;
    private final SongDao songDao;
    private final AttitudeDao attitudeDao;
    private final DownloadDao downloadDao;
    private final SystemDownloadIDDao systemDownloadIDDao;
    private final StatisticsDao statisticsDao;

    /**
     * daoConfigMap must hold an entry for each of the seven DAO classes; a missing one makes get
     * return null, and the clone call below then throws NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone comes before initIdentityScope so the map's template config never receives
        // this session's scope; another session built from the same map gets its own.
        configDaoConfig = daoConfigMap.get(ConfigDao.class).clone();
        configDaoConfig.initIdentityScope(type);

        sceneDaoConfig = daoConfigMap.get(SceneDao.class).clone();
        sceneDaoConfig.initIdentityScope(type);

        songDaoConfig = daoConfigMap.get(SongDao.class).clone();
        songDaoConfig.initIdentityScope(type);

        attitudeDaoConfig = daoConfigMap.get(AttitudeDao.class).clone();
        attitudeDaoConfig.initIdentityScope(type);

        downloadDaoConfig = daoConfigMap.get(DownloadDao.class).clone();
        downloadDaoConfig.initIdentityScope(type);

        systemDownloadIDDaoConfig = daoConfigMap.get(SystemDownloadIDDao.class).clone();
        systemDownloadIDDaoConfig.initIdentityScope(type);

        statisticsDaoConfig = daoConfigMap.get(StatisticsDao.class).clone();
        statisticsDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config is ready, and each receives this session.
        configDao = new ConfigDao(configDaoConfig, this);
        sceneDao = new SceneDao(sceneDaoConfig, this);
        songDao = new SongDao(songDaoConfig, this);
        attitudeDao = new AttitudeDao(attitudeDaoConfig, this);
        downloadDao = new DownloadDao(downloadDaoConfig, this);
        systemDownloadIDDao = new SystemDownloadIDDao(systemDownloadIDDaoConfig, this);
        statisticsDao = new StatisticsDao(statisticsDaoConfig, this);

        // Registration maps each entity class to its DAO, so the session's generic entity methods
        // can find the right DAO from an object's class.
        registerDao(Config.class, configDao);
        registerDao(Scene.class, sceneDao);
        registerDao(Song.class, songDao);
        registerDao(Attitude.class, attitudeDao);
        registerDao(Download.class, downloadDao);
        registerDao(SystemDownloadID.class, systemDownloadIDDao);
        registerDao(Statistics.class, statisticsDao);
    }
    
    /**
     * Empties the cached entity objects in all seven scopes without touching database rows;
     * entities loaded afterwards are new objects.
     */
    public void clear() {
        configDaoConfig.getIdentityScope().clear();
        sceneDaoConfig.getIdentityScope().clear();
        songDaoConfig.getIdentityScope().clear();
        attitudeDaoConfig.getIdentityScope().clear();
        downloadDaoConfig.getIdentityScope().clear();
        systemDownloadIDDaoConfig.getIdentityScope().clear();
        statisticsDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the same instance built in the constructor on every call.
     */
    public ConfigDao getConfigDao() {
        return configDao;
    }

    public SceneDao getSceneDao() {
        return sceneDao;
    }

    public SongDao getSongDao() {
        return songDao;
    }

    public AttitudeDao getAttitudeDao() {
        return attitudeDao;
    }

    public DownloadDao getDownloadDao() {
        return downloadDao;
    }

    public SystemDownloadIDDao getSystemDownloadIDDao() {
        return systemDownloadIDDao;
    }

    public StatisticsDao getStatisticsDao() {
        return statisticsDao;
    }

}
