/*
 * Plain data holder for one user's account values and app settings, registered with ConfigDao in
 * DaoSession. It does no checking or derivation: each constructor and setter stores what it is
 * given, and each getter returns it unchanged. Every field is a boxed type or a String, so any of
 * them can be null, which is kept apart from false or zero. Callers that unbox a value must test
 * for null first.
 */
package pribevan.database;

public class Config {

    /**
     * Local key field; it is null on a Config built with the no-argument constructor.
     */
    private Long id;
    /**
     * This server-side id is a separate Long from the local id above.
     */
    private Long userid;//用户在服务器的id
    private Integer level;//等级
    private Integer exp;//经验
    private Integer coin;//币
    private Integer score;//积分
    private String nickname;//用户昵称
    /**
     * Kept as one String; how the list is encoded is left to the code that sets it.
     */
    private String bought_list;//已经购买过的列表
    private String baby_birthday;//baby生日
    private String baby_gender;//baby性别
    /**
     * Boxed Boolean flags, each of which can hold null as a third state besides true and false.
     */
    private Boolean only_wifi_download;//只允许在wifi下载
    private Boolean auto_sound_volume_at_night;//根据时间自动调整音量大小
    private Boolean stop_playing_after_exit;//退出后停止播放
    private String img_url_base;//图片的基础地址
    private String song_url_base;//歌曲的基础地址
    private String lrc_url_base;//歌词的基础地址
    private Boolean show_promotion;//显示推荐区
    private Boolean show_update_app;//显示更新通知

    /**
     * Stored without range checks, so zero, negative values and null are all kept as given.
     */
    private Integer recommendupdateinterval;//推荐的更新间隔
    private Integer mininumsongsofscene;//场景里面最少的歌曲数量

    /**
     * Like the other flags, it stays null until a constructor or setDebugmode sets it.
     */
    private Boolean debugmode;

    /**
     * Null until set, the same as debugmode.
     */
    private Boolean is_old_version_user;


    /**
     * Leaves every field null, including id.
     */
    public Config() {
    }

    /**
     * Sets only the key; all settings stay null.
     */
    public Config(Long id) {
        this.id = id;
    }

    /**
     * Takes all 22 values in field declaration order. Many neighbouring parameters share a type,
     * such as the four Integers level, exp, coin and score or the three url base Strings, so
     * swapping two of them still compiles.
     */
    public Config(Long id, Long userid, Integer level, Integer exp, Integer coin, Integer score, String nickname, String bought_list, String baby_birthday, String baby_gender, Boolean only_wifi_download, Boolean auto_sound_volume_at_night, Boolean stop_playing_after_exit, String img_url_base, String song_url_base, String lrc_url_base, Boolean show_promotion, Boolean show_update_app, Integer recommendupdateinterval, Integer mininumsongsofscene, Boolean debugmode, Boolean is_old_version_user) {
        this.id = id;
        this.userid = userid;
        this.level = level;
        this.exp = exp;
        this.coin = coin;
        this.score = score;
        this.nickname = nickname;
        this.bought_list = bought_list;
        this.baby_birthday = baby_birthday;
        this.baby_gender = baby_gender;
        this.only_wifi_download = only_wifi_download;
        this.auto_sound_volume_at_night = auto_sound_volume_at_night;
        this.stop_playing_after_exit = stop_playing_after_exit;
        this.img_url_base = img_url_base;
        this.song_url_base = song_url_base;
        this.lrc_url_base = lrc_url_base;
        this.show_promotion = show_promotion;
        this.show_update_app = show_update_app;
        this.recommendupdateinterval = recommendupdateinterval;
        this.mininumsongsofscene = mininumsongsofscene;
        this.debugmode = debugmode;
        this.is_old_version_user = is_old_version_user;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getExp() {
        return exp;
    }

    public void setExp(Integer exp) {
        this.exp = exp;
    }

    public Integer getCoin() {
        return coin;
    }

    public void setCoin(Integer coin) {
        this.coin = coin;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBought_list() {
        return bought_list;
    }

    /**
     * The parameter name is camelCase while the field keeps its underscore. The reference is
     * stored as given, so an empty string and null remain distinct.
     */
    public void setBought_list(String boughtList) {
        this.bought_list = boughtList;
    }

    public String getBaby_birthday() {
        return baby_birthday;
    }

    public void setBaby_birthday(String babyBirthday) {
        this.baby_birthday = babyBirthday;
    }

    public String getBaby_gender() {
        return baby_gender;
    }

    public void setBaby_gender(String babyGender) {
        this.baby_gender = babyGender;
    }

    /**
     * Returns the boxed value; unboxing a null result into boolean throws NullPointerException, so
     * test for null first.
     */
    public Boolean getOnly_wifi_download() {
        return only_wifi_download;
    }

    public void setOnly_wifi_download(Boolean only_wifi_download) {
        this.only_wifi_download = only_wifi_download;
    }

    public Boolean getAuto_sound_volume_at_night() {
        return auto_sound_volume_at_night;
    }

    public void setAuto_sound_volume_at_night(Boolean auto_sound_volume_at_night) {
        this.auto_sound_volume_at_night = auto_sound_volume_at_night;
    }

    public Boolean getStop_playing_after_exit() {
        return stop_playing_after_exit;
    }

    public void setStop_playing_after_exit(Boolean stop_playing_after_exit) {
        this.stop_playing_after_exit = stop_playing_after_exit;
    }

    public String getImg_url_base() {
        return img_url_base;
    }

    public void setImg_url_base(String img_url_base) {
        this.img_url_base = img_url_base;
    }

    public String getSong_url_base() {
        return song_url_base;
    }

    public void setSong_url_base(String song_url_base) {
        this.song_url_base = song_url_base;
    }

    public String getLrc_url_base() {
        return lrc_url_base;
    }

    public void setLrc_url_base(String lrc_url_base) {
        this.lrc_url_base = lrc_url_base;
    }

    public Boolean getShow_promotion() {
        return show_promotion;
    }

    public void setShow_promotion(Boolean show_promotion) {
        this.show_promotion = show_promotion;
    }

    public Boolean getShow_update_app() {
        return show_update_app;
    }

    public void setShow_update_app(Boolean show_update_app) {
        this.show_update_app = show_update_app;
    }

    /**
     * Returned as stored, so it may be null or non-positive.
     */
    public Integer getRecommendupdateinterval() {
        return recommendupdateinterval;
    }

    public void setRecommendupdateinterval(Integer recommendupdateinterval) {
        this.recommendupdateinterval = recommendupdateinterval;
    }

    public Integer getMininumsongsofscene() {
        return mininumsongsofscene;
    }

    public void setMininumsongsofscene(Integer mininumsongsofscene) {
        this.mininumsongsofscene = mininumsongsofscene;
    }

    public Boolean getDebugmode() {
        return debugmode;
    }

    public void setDebugmode(Boolean debugmode) {
        this.debugmode = debugmode;
    }

    public Boolean getIs_old_version_user() {
        return is_old_version_user;
    }

    /**
     * Accepts null, which getIs_old_version_user then returns unchanged.
     */
    public void setIs_old_version_user(Boolean is_old_version_user) {
        this.is_old_version_user = is_old_version_user;
    }

}
