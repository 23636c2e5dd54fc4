/*
 * Plain data holder for one scene: server and recommendation ids, name, type, a time string,
 * grouping and ordering numbers, icon, update time and a JSON content string. It holds no logic;
 * all fields are nullable and are stored and returned exactly as set.
 */
package pribevan.database;

import java.util.Date;

/**
 * Entity mapped to table SCENE.
 */
public class Scene {

    /**
     * Local id, distinct from server_id; the no-argument constructor leaves it and every other
     * field null.
     */
    private Long id;
    private Long server_id;//服务器上的场景id
    private Integer recommend_id;//服务器推荐的id
    private String name;//场景名称
    private Integer type;//场景类型, 见SceneTypeEnum
    private String opptime;//场景时刻
    private Integer parentid;//所属分组
    private Integer hierarchy;//排序层级
    private String icon;//图标索引, 见PageConfig
    /**
     * The Date is kept by reference: getUpdatetime returns the same object, so changing it also
     * changes this scene's value.
     */
    private Date updatetime;//内容更新时间
    private String content;//场景内容(JSON)

    public Scene() {
    }

    public Scene(Long id) {
        this.id = id;
    }

    /**
     * Arguments are assigned in the fields' declaration order, id through content. Swapping two
     * Integer arguments, such as parentid and hierarchy, would still compile without error.
     */
    public Scene(Long id, Long server_id, Integer recommend_id, String name, Integer type, String opptime, Integer parentid, Integer hierarchy, String icon, Date updatetime, String content) {
        this.id = id;
        this.server_id = server_id;
        this.recommend_id = recommend_id;
        this.name = name;
        this.type = type;
        this.opptime = opptime;
        this.parentid = parentid;
        this.hierarchy = hierarchy;
        this.icon = icon;
        this.updatetime = updatetime;
        this.content = content;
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

    public Integer getRecommend_id() {
        return recommend_id;
    }

    public void setRecommend_id(Integer recommend_id) {
        this.recommend_id = recommend_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getOpptime() {
        return opptime;
    }

    public void setOpptime(String opptime) {
        this.opptime = opptime;
    }

    public Integer getParentid() {
        return parentid;
    }

    public void setParentid(Integer parentid) {
        this.parentid = parentid;
    }

    public Integer getHierarchy() {
        return hierarchy;
    }

    public void setHierarchy(Integer hierarchy) {
        this.hierarchy = hierarchy;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Date getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(Date updatetime) {
        this.updatetime = updatetime;
    }

    /**
     * The JSON text is returned as stored, with no parsing here.
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
