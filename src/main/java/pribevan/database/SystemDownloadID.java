/*
 * Holds only a nullable Long id, the sole column of its table, with a getter and setter.
 */
package pribevan.database;

/**
 * Entity mapped to table SYSTEM_DOWNLOAD_ID.
 */
public class SystemDownloadID {

    private Long id;

    public SystemDownloadID() {
    }

    public SystemDownloadID(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
