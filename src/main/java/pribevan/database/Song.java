/*
 * Holds one SONG row as plain fields with getters and setters. SongDao fills it through the full
 * constructor when loading and reads it back through the getters when binding. Every field is a
 * nullable wrapper type, so an SQL NULL column can stay null instead of turning into 0. The full
 * constructor's parameter order is the table's column order, 0 through 8.
 */
package pribevan.database;

/**
 * Entity mapped to table SONG.
 */
public class Song {

    /**
     * Row key in the _id column; when it is null at insert time, SongDao sets it to the rowid
     * SQLite assigns.
     */
    private Long id;
    private Long server_id;//歌曲在服务器的id, 本地歌曲为负数
    private String name;//歌名
    private String icon;//封面地址
    private String link;//歌曲地址, 本地歌曲为文件路径
    private String lrc;//歌词地址
    private Integer favorite;//1为红心歌曲
    private Integer playcount;//播放次数
    private String description;//介绍

    public Song() {
    }

    public Song(Long id) {
        this.id = id;
    }

    /**
     * SongDao.readEntity passes its cursor values in this order, so adding or moving a parameter
     * means changing that call and the column list together.
     */
    public Song(Long id, Long server_id, String name, String icon, String link, String lrc, Integer favorite, Integer playcount, String description) {
        this.id = id;
        this.server_id = server_id;
        this.name = name;
        this.icon = icon;
        this.link = link;
        this.lrc = lrc;
        this.favorite = favorite;
        this.playcount = playcount;
        this.description = description;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getServer_id() {
        return server_id;
    }

    public void setServer_id(Long server_id) {
        this.server_id = server_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLrc() {
        return lrc;
    }

    public void setLrc(String lrc) {
        this.lrc = lrc;
    }

    public Integer getFavorite() {
        return favorite;
    }

    public void setFavorite(Integer favorite) {
        this.favorite = favorite;
    }

    public Integer getPlaycount() {
        return playcount;
    }

    public void setPlaycount(Integer playcount) {
        this.playcount = playcount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
