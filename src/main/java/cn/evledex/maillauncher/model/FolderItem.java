/*
 * Plain mutable holder; icon, folder type and URL parameter are fixed at construction, since they
 * have no setters, while the other values can change. LeftMenuAdapter reads selected, type, colour
 * and unread count to draw a row, and WebViewActivity.openFolder appends urlParam right after the
 * fid.
 */
package cn.evledex.maillauncher.model;

/**
 * 左侧菜单中的一个文件夹：名称、图标、未读数、显示标记（当前与已保存）、fid、类型、颜色及打开时附加的 URL 参数
 */
public class FolderItem {
    private String name;
    private int icon;
    private int unreadCount;
    private boolean show;
    /**
     * The shorter constructors set it equal to show; only the full constructor can give it a
     * different value.
     */
    private boolean savedShow;
    private boolean selected;
    private int fid;
    private int folderType;
    /**
     * Index into FolderManager.folderColors, taken modulo its length by LeftMenuAdapter; the
     * shorter constructors set 0.
     */
    private int folderColor;
    /**
     * Appended as given after "&fid=" and the fid, so a value such as "&a=1" with fid 5 yields
     * "&fid=5&a=1"; null is read as no parameter.
     */
    private String urlParam;

    public FolderItem(String name, int icon, int unreadCount, boolean show, boolean savedShow, boolean selected,
                      int fid, int folderType, int folderColor, String urlParam) {
        this.name = name;
        this.icon = icon;
        this.unreadCount = unreadCount;
        this.show = show;
        this.savedShow = savedShow;
        this.selected = selected;
        this.fid = fid;
        this.folderType = folderType;
        this.folderColor = folderColor;
        this.urlParam = urlParam;
    }

    /**
     * Short form: saved visibility copies show, the folder starts unselected, with colour 0 and no
     * URL parameter.
     */
    public FolderItem(String name, int icon, int unreadCount, boolean show, int fid, int folderType) {
        this(name, icon, unreadCount, show, show, false, fid, folderType, 0, null);
    }

    /**
     * Same as the short form above, but with a URL parameter.
     */
    public FolderItem(String name, int icon, int unreadCount, boolean show, int fid, int folderType, String urlParam) {
        this(name, icon, unreadCount, show, show, false, fid, folderType, 0, urlParam);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isSavedShow() {
        return savedShow;
    }

    public void setSavedShow(boolean savedShow) {
        this.savedShow = savedShow;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public int getFolderType() {
        return folderType;
    }

    public int getFolderColor() {
        return folderColor;
    }

    public void setFolderColor(int folderColor) {
        this.folderColor = folderColor;
    }

    public String getUrlParam() {
        return urlParam;
    }
}
