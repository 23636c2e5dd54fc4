/*
 * Plain data holder for one row of the DOWNLOAD table, read and written by DownloadDao. Every
 * field is a nullable wrapper, and the setters store values as given.
 */
package pribevan.database;

/**
 * Entity mapped to table DOWNLOAD.
 */
public class Download {

    /**
     * Stays null until DownloadDao.updateKeyAfterInsert sets the row id after the first insert.
     */
    private Long id;
    private String type;//下载类型
    private String item_id;//下载项id, 也是缓存文件名
    private String name;//名称
    private String url;//下载地址
    /**
     * Stored in an INTEGER column; a null value is written as NULL.
     */
    private Long last_try_time;//上次尝试下载的时间

    public Download() {
    }

    public Download(Long id) {
        this.id = id;
    }

    /**
     * Parameter order matches the column order that DownloadDao.readEntity passes, from _id
     * through LAST_TRY_TIME.
     */
    public Download(Long id, String type, String item_id, String name, String url, Long last_try_time) {
        this.id = id;
        this.type = type;
        this.item_id = item_id;
        this.name = name;
        this.url = url;
        this.last_try_time = last_try_time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getLast_try_time() {
        return last_try_time;
    }

    public void setLast_try_time(Long last_try_time) {
        this.last_try_time = last_try_time;
    }

}
