/*
 * Holds one row of the folders table as a plain mutable object: one constructor taking every
 * column, and a getter and setter per field, with no logic of its own.
 */
package cn.evledex.mygreendao;

/**
 * Entity mapped to table "folders": one folder of one account.
 */
public class Folders {
    /**
     * Boxed Long, so a row that has no key yet can hold null.
     */
    private Long id;
    private String name;
    private String account;
    /**
     * Every field is boxed, so null stands for a column with no value rather than 0 or false.
     */
    private Integer unreadCount;
    private Integer fid;
    private Integer folderType;
    private Boolean isShow;
    private Integer folderColor;

    /**
     * Arguments follow the field order above; each is stored as given, null included, with no
     * checks.
     */
    public Folders(Long id, String name, String account, Integer unreadCount, Integer fid, Integer folderType,
                   Boolean isShow, Integer folderColor) {
        this.id = id;
        this.name = name;
        this.account = account;
        this.unreadCount = unreadCount;
        this.fid = fid;
        this.folderType = folderType;
        this.isShow = isShow;
        this.folderColor = folderColor;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public Integer getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }

    public Integer getFid() {
        return fid;
    }

    public void setFid(Integer fid) {
        this.fid = fid;
    }

    public Integer getFolderType() {
        return folderType;
    }

    public void setFolderType(Integer folderType) {
        this.folderType = folderType;
    }

    /**
     * Named after the field isShow; returns the Boolean as stored, which may be null.
     */
    public Boolean getIsShow() {
        return isShow;
    }

    public void setIsShow(Boolean isShow) {
        this.isShow = isShow;
    }

    public Integer getFolderColor() {
        return folderColor;
    }

    public void setFolderColor(Integer folderColor) {
        this.folderColor = folderColor;
    }
}
