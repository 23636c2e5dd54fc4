/*
 * Plain data holder for one row of the ATTITUDE table. AttitudeDao builds it through the
 * seven-argument constructor or the setters when loading, and reads it back through the getters
 * when writing. Every field is a boxed type, so a NULL column stays null instead of becoming zero.
 * id stays null until an insert, after which AttitudeDao stores the assigned row id in it.
 */
package pribevan.database;

public class Attitude {

    private Long id;
    private Long sceneid;//点赞歌曲所属场景的id
    private String scenename;//点赞歌曲所属场景的名称
    private Integer scenetype;//点赞歌曲所属场景的类型
    private Long songid;//点赞歌曲的songID
    private Integer attitudetype;
    /**
     * Held as Integer, unlike the Long ids, and read back with Cursor.getInt.
     */
    private Integer recommend_id;

    public Attitude() {
    }

    public Attitude(Long id) {
        this.id = id;
    }

    /**
     * Parameter order matches column positions 0 to 6, which readEntity in AttitudeDao relies on
     * when it calls this constructor.
     */
    public Attitude(Long id, Long sceneid, String scenename, Integer scenetype, Long songid, Integer attitudetype, Integer recommend_id) {
        this.id = id;
        this.sceneid = sceneid;
        this.scenename = scenename;
        this.scenetype = scenetype;
        this.songid = songid;
        this.attitudetype = attitudetype;
        this.recommend_id = recommend_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSceneid() {
        return sceneid;
    }

    public void setSceneid(Long sceneid) {
        this.sceneid = sceneid;
    }

    public String getScenename() {
        return scenename;
    }

    public void setScenename(String scenename) {
        this.scenename = scenename;
    }

    public Integer getScenetype() {
        return scenetype;
    }

    public void setScenetype(Integer scenetype) {
        this.scenetype = scenetype;
    }

    public Long getSongid() {
        return songid;
    }

    public void setSongid(Long songid) {
        this.songid = songid;
    }

    public Integer getAttitudetype() {
        return attitudetype;
    }

    public void setAttitudetype(Integer attitudetype) {
        this.attitudetype = attitudetype;
    }

    public Integer getRecommend_id() {
        return recommend_id;
    }

    public void setRecommend_id(Integer recommend_id) {
        this.recommend_id = recommend_id;
    }

}
