/*
 * Keeps the app's mail folder lists in static, process-wide state and moves them between the
 * server, the screen and the database. initFolders seeds the default system folders. parseFolders
 * turns a server JSON reply into serverFolders, customFolders and tagFolders, then syncFolders
 * merges that into displayFolders while keeping the local show and selection flags. saveFolders
 * writes displayFolders per login account, and restoreFromDb rebuilds displayFolders from those
 * rows by reusing the objects in systemFolders, so clear or initFolders must have filled
 * systemFolders first. System, server and displayed folders are matched by name, not by fid.
 */
package cn.evledex.maillauncher.data;

import android.content.Context;

import cn.evledex.maillauncher.MailLauncherApplication;
import cn.evledex.maillauncher.model.FolderItem;
import cn.evledex.maillauncher.utils.MailLog;
import cn.evledex.maillauncher.utils.StringUtil;
import cn.evledex.maillauncher.utils.UserUtils;
import cn.evledex.mygreendao.Folders;
import cn.evledex.mygreendao.FoldersDao;

import com.richapm.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mail139.launcher.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderManager {
    /**
     * The folders the user sees, in display order; saveFolders persists this list and
     * refreshVisibleFolders filters it. restoreFromDb replaces the list object, so a reference
     * held elsewhere can go stale.
     */
    public static List<FolderItem> displayFolders = Collections.synchronizedList(new ArrayList<FolderItem>());
    public static List<FolderItem> backupFolders = Collections.synchronizedList(new ArrayList<FolderItem>());
    //系统文件夹
    public static List<FolderItem> systemFolders = Collections.synchronizedList(new ArrayList<FolderItem>());
    //标签文件夹
    public static List<FolderItem> tagFolders = Collections.synchronizedList(new ArrayList<FolderItem>());
    //自定义文件夹
    public static List<FolderItem> customFolders = Collections.synchronizedList(new ArrayList<FolderItem>());
    //服务器返回的文件夹信息
    public static List<FolderItem> serverFolders = Collections.synchronizedList(new ArrayList<FolderItem>());
    /**
     * Shown subset of displayFolders, rebuilt only by refreshVisibleFolders.
     */
    public static List<FolderItem> visibleFolders = Collections.synchronizedList(new ArrayList<FolderItem>());

    /**
     * These codes match the "type" field of the server's folder JSON and the folderType value
     * saved by toDbFolder. Parsing and restoring act only on 1, 3 and 5.
     */
    public static final int TYPE_SYSTEM = 1;
    public static final int TYPE_DRAFT = 2;
    public static final int TYPE_CUSTOM = 3;
    public static final int TYPE_TAG = 5;

    public static String[] folderColors = {
            "#FF0000", "#FF9900", "#C19A00", "#00A301", "#009898", "#CCCC99", "#FF6633", "#CC6666",
            "#AD33AD", "#9900FF", "#99CC66", "#66CCCC", "#3399FF", "#2B8787", "#855C85",
            "#6699FF", "#3385D6", "#335CAD", "#5F27B3", "#262ED7", "#D5D2C0", "#B5BFCA", "#999999",
            "#666666", "#333333", "#729C3B", "#58A8B4", "#5883BF", "#6D72BA",
            "#E3A325", "#DA8A22", "#B34731", "#BB4C91", "#995AAE", "#CC0000", "#FCD468"};

    /**
     * Runs only while displayFolders is empty. Two separate createSystemFolders calls give
     * systemFolders and displayFolders distinct objects, so changing a displayed folder does not
     * change its entry in systemFolders.
     */
    public static void initFolders(){
        if(displayFolders.size() == 0){
            systemFolders = createSystemFolders();
            displayFolders = createSystemFolders();
        }
    }

    /**
     * Reverts each show flag to the value last committed by syncShowFlags or set by restoreFromDb.
     */
    public static void restoreShowFlags(List<FolderItem> folders){
        for(FolderItem folder : folders){
            folder.setShow(folder.isSavedShow());
        }
    }

    /**
     * Commits each current show flag as the saved value. This is the counterpart of restoreShowFlags.
     */
    public static void syncShowFlags(List<FolderItem> folders){
        for(FolderItem folder : folders){
            folder.setSavedShow(folder.isShow());
        }
    }

    /*系统默认文件夹：收件箱、已发送、草稿箱、已删除、垃圾邮件（隐藏）、VIP邮件、服务邮件、
     星标邮件（隐藏）、待办任务（隐藏）、订阅邮件（隐藏）*/
    public static List<FolderItem> createSystemFolders(){
        // Returns ten new objects on each call, which parseFolders, initFolders and clear rely on
        // to start from unmodified defaults. The inbox is the only one marked selected. Its name
        // comes from a string resource, while the others are literal names that other methods look
        // up, such as 待办任务 and 星标邮件.
        List<FolderItem> folders = new ArrayList<FolderItem>();
        Context context = MailLauncherApplication.getInstance();
        String inputBoxString = context.getString(R.string.input_box);
        FolderItem inputBox = new FolderItem(
                inputBoxString, R.mipmap.inbox_mail_icon, 0, true, true, true, 1, TYPE_SYSTEM, 0, null);
        inputBox.setSelected(true);
        folders.add(inputBox);
        folders.add(new FolderItem("已发送", R.mipmap.sent_mail_icon, 0, true, 3, TYPE_SYSTEM));
        folders.add(new FolderItem("草稿箱", R.mipmap.draft_mail_icon, 0, true, 2, TYPE_SYSTEM));
        folders.add(new FolderItem("已删除", R.mipmap.delete_mail_icon, 0, true, 4, TYPE_SYSTEM));
        folders.add(new FolderItem("垃圾邮件", R.mipmap.rubbish_mail_icon, 0, false, 5, TYPE_SYSTEM));
        folders.add(new FolderItem("VIP邮件", R.mipmap.vip_mail_icon, 0, true, 0, TYPE_SYSTEM, "&vip=1"));
        folders.add(new FolderItem("服务邮件", R.mipmap.service_mail_icon, 0, true, 8, TYPE_SYSTEM));
        folders.add(new FolderItem("星标邮件", R.mipmap.star_mail_icon, 0, false, 0, TYPE_SYSTEM, "&isShowMarkMail=1"));
        folders.add(new FolderItem("待办任务", R.mipmap.todo_task_icon, 0, false, 0, TYPE_SYSTEM, "&isShowTaskMail=1"));
        folders.add(new FolderItem("订阅邮件", R.mipmap.order_mail_icon, 0, false, 9, TYPE_SYSTEM));
        return folders;
    }

    /**
     * 创建自定义文件夹
     */
    public static FolderItem createCustomFolder(){
        // The name "custom" is a placeholder that addCustomFolder and restoreFromDb overwrite with
        // setName.
        return new FolderItem("custom", R.mipmap.custom_folder_icon, 0, false, 100, TYPE_CUSTOM);
    }

    /**
     * The name "tag" is likewise a placeholder, replaced by addTagFolder and restoreFromDb.
     */
    public static FolderItem createTagFolder(){
        return new FolderItem("tag", R.mipmap.custom_folder_icon, 0, false, 1000, TYPE_TAG);
    }

    /**
     * Scans the whole list and returns the last folder whose name equals folderName, or null if
     * there is none. Null entries are skipped, but a folder with a null name throws.
     */
    public static FolderItem findFolderByName(String folderName, List<FolderItem> folders){
        FolderItem folder = null;
        for(FolderItem f : folders){
            if(f != null && f.getName().equals(folderName)){
                folder = f;
            }
        }
        return folder;
    }

    /**
     * Synchronized on the class. Returns silently on null input or when code is not "S_OK".
     * serverFolders is rebuilt from defaults, and the custom and tag lists emptied, on every call,
     * so only this response's folders and counts remain.
     */
    public static synchronized void parseFolders(String result){
        try {

            if (result == null)
                return;

            // A string that is not JSON throws JSONException, which the catch below prints before
            // returning.
            JSONObject jsonObject = JSONObjectInstrumentation.init(result);
            String code = "";

            if (jsonObject.has("code"))
                code = jsonObject.getString("code");

            if (!"S_OK".equals(code))
                return;

            MailLog.i("test", "code: S_OK");

            // Starts from fresh defaults so that counts from an earlier reply never carry over.
            // The default set always contains 待办任务 and 星标邮件, so the two lookups below find them.
            serverFolders = createSystemFolders();
            customFolders.clear();
            tagFolders.clear();

            if (jsonObject.has("todoTaskCount")) {
                FolderItem taskFolder = findFolderByName("待办任务", serverFolders);
                MailLog.i("test", "todoTaskCount: " + jsonObject.getInt("todoTaskCount"));
                taskFolder.setUnreadCount(jsonObject.getInt("todoTaskCount"));
            }

            if (jsonObject.has("unreadStarCount")) {
                FolderItem starFolder = findFolderByName("星标邮件", serverFolders);
                MailLog.i("test", "unreadStarCount: " + jsonObject.getInt("unreadStarCount"));
                starFolder.setUnreadCount(jsonObject.getInt("unreadStarCount"));
            }

            if(jsonObject.has("var")){
                JSONArray userFolders = jsonObject.getJSONArray("var");
                parseFolderArray(userFolders);
            }

            // Runs only when parsing gets this far. A JSONException earlier leaves serverFolders
            // partly rebuilt and displayFolders untouched.
            syncFolders();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析服务器返回的文件夹数据
     */
    public static void parseFolderArray(JSONArray userFolders){
        // Each element has its own try, so a malformed entry is skipped and the rest still parse.
        // Entries without both name and type, or with a type other than 1, 3 or 5 (such as
        // TYPE_DRAFT), are ignored.
        for (int i = 0; i < userFolders.length(); i++) {
            try {
                JSONObject folderObj = (JSONObject) userFolders.get(i);
                if (folderObj.has("name") && folderObj.has("type")) {
                    //系统邮件夹更新
                    if (TYPE_SYSTEM == folderObj.getInt("type")) {
                        // A system entry only updates a default whose name matches exactly;
                        // unknown system names are dropped.
                        FolderItem folder = findFolderByName(folderObj.getString("name"), serverFolders);
                        if (folder != null) {
                            updateFolder(folderObj, folder);
                        }
                    }
                    //自定义文件夹
                    else if (TYPE_CUSTOM == folderObj.getInt("type")) {
                        addCustomFolder(folderObj);
                    }
                    //添加标签文件夹
                    else if (TYPE_TAG == folderObj.getInt("type")){
                       addTagFolder(folderObj);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新系统邮件夹信息
     */
    public static void updateFolder(JSONObject folderObj, FolderItem folder){
        // A missing fid or stats keeps the folder's current value. A JSONException after fid is
        // set leaves the new fid with the old count.
        try {
            if (folderObj.has("fid")) {
                folder.setFid(folderObj.getInt("fid"));
            }
            if (folderObj.has("stats")) {
                JSONObject stats = folderObj.getJSONObject("stats");
                if (stats.has("unreadMessageCount")) {
                    MailLog.i("test", "unreadMessageCount: " + stats.getInt("unreadMessageCount"));
                    folder.setUnreadCount(stats.getInt("unreadMessageCount"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加自定义文件夹
     */
    public static void addCustomFolder(JSONObject folderObj){
        // A JSONException stops before the adds, so a bad entry ends up in neither list. Otherwise
        // the same object goes into both customFolders and serverFolders.
        FolderItem newFolder = createCustomFolder();
        try {
            if (folderObj.has("fid")) {
                newFolder.setFid(folderObj.getInt("fid"));
            }
            if (folderObj.has("name")) {
                newFolder.setName(folderObj.getString("name"));
            }
            if (folderObj.has("stats")) {
                JSONObject stats = folderObj.getJSONObject("stats");
                if (stats.has("unreadMessageCount")) {
                    newFolder.setUnreadCount(stats.getInt("unreadMessageCount"));
                }

            }
            customFolders.add(newFolder);
            serverFolders.add(newFolder);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加标签文件夹
     */
    public static void addTagFolder(JSONObject folderObj){
        // Same steps as addCustomFolder, plus the colour read as an int from folderColor.
        FolderItem newFolder = createTagFolder();
        try {
            if (folderObj.has("fid")) {
                newFolder.setFid(folderObj.getInt("fid"));
            }
            if (folderObj.has("name")) {
                newFolder.setName(folderObj.getString("name"));
            }
            if (folderObj.has("folderColor")) {
                newFolder.setFolderColor((folderObj.getInt("folderColor")));
            }
            if (folderObj.has("stats")) {
                JSONObject stats = folderObj.getJSONObject("stats");
                if (stats.has("unreadMessageCount")) {
                    newFolder.setUnreadCount(stats.getInt("unreadMessageCount"));
                }
            }
            tagFolders.add(newFolder);
            serverFolders.add(newFolder);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 复制文件夹数据（未读数量和颜色）
     */
    public static void copyFolderState(FolderItem target, FolderItem source){
        // Only the unread count and colour move, so target keeps its show and selection flags.
        target.setUnreadCount(source.getUnreadCount());
        target.setFolderColor(source.getFolderColor());
    }

    /**
     * 以服务器返回的文件夹为准同步displayFolders：保留服务器中仍存在的本地文件夹并更新其状态，再添加新出现的文件夹
     */
    public static void syncFolders(){

        // Built aside and swapped in at the end, so displayFolders does not change while both
        // loops read it.
        List<FolderItem> res = Collections.synchronizedList(new ArrayList<FolderItem>());

        // The first pass keeps display order and the existing objects, with their show and
        // selection flags, for names still on the server, taking count and colour from the server
        // copy.
        for(FolderItem dis_folder : displayFolders){
            FolderItem folder = findFolder(dis_folder.getName(), serverFolders);
            if(folder != null){
                copyFolderState(dis_folder, folder);
                res.add(dis_folder);
            }
            else{
                MailLog.i("test", "remove folder: " + dis_folder.getName());
            }
        }

        // The second pass appends server folders missing from the display, in server order.
        // Example: display [X, A] and server [X, Y, B] give [X, Y, B]: A is dropped, then Y and B
        // are appended.
        for(FolderItem s_folder : serverFolders){
            if(findFolder(s_folder.getName(), displayFolders) == null){
                MailLog.i("test", "add folder: " + s_folder.getName());
                res.add(s_folder);
            }
        }

        MailLog.i("test", "synFolders");
        //将检查过的文件添加到本地文件夹中
        displayFolders.clear();
        displayFolders.addAll(res);
    }

    /**
     * Works like findFolderByName without the null-entry check; folderName must not be null, and
     * the last match wins.
     */
    public static FolderItem findFolder(String folderName, List<FolderItem> folders){
        FolderItem folder = null;
        for(FolderItem f : folders){
            if(folderName.equals(f.getName())){
                folder = f;
            }
        }
        return folder;
    }

    public static void clearSelection(){
        for(FolderItem folder : displayFolders){
            folder.setSelected(false);
        }
    }

    /**
     * Description: 实体转换
     */
    public static Folders toDbFolder(FolderItem folderItem){
        // Returns null when no account is logged in. The first argument is null, so the row key is
        // left unset.
        String account = UserUtils.getLoginAccount();
        if(!StringUtil.isNullOrEmpty(account)){
            return new Folders(null, folderItem.getName(), account, folderItem.getUnreadCount(),
                    folderItem.getFid(), folderItem.getFolderType(), folderItem.isShow(), folderItem.getFolderColor());
        }
        else{
            return null;
        }
    }

    /**
     * Replaces the login account's saved folders by the ones shown now.
     */
    public static void saveFolders(){
        List<Folders> folders = new ArrayList<Folders>();
        // The synchronized list locks on itself, so holding that lock for the whole loop stops
        // other threads from changing displayFolders during the copy.
        synchronized (displayFolders) {
            for(FolderItem item : displayFolders){
                Folders folder = toDbFolder(item);
                if (folder != null) {
                    folders.add(folder);
                }
            }
        }
        FoldersDao dao = MailLauncherApplication.getInstance().getDaoSession().getFoldersDao();
        // Deletes the account's stored rows before inserting, so the table ends up with this
        // snapshot rather than a mix of old and new rows. insertInTx writes all rows in one
        // transaction.
        dao.queryBuilder().where(FoldersDao.Properties.Account.eq(UserUtils.getLoginAccount())).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        dao.insertInTx(folders);
    }

    public static void restoreFromDb(List<Folders> dbData){

        List<FolderItem> folders = new ArrayList<FolderItem>();

        for(Folders dbFolder : dbData){
            String folderName = dbFolder.getName();
            int folderType = dbFolder.getFolderType();
            int unreadMsg = dbFolder.getUnreadCount();
            int fid = dbFolder.getFid();
            boolean ifShow = dbFolder.getIsShow();
            int folderColor=dbFolder.getFolderColor();

            FolderItem folder = null;

            // System folders are the existing objects in systemFolders, not copies, so the
            // restored state is written onto them. A name not among them, or a type other than 1,
            // 3 or 5, drops the row.
            if(folderType == TYPE_SYSTEM){
                folder = findFolder(folderName, systemFolders);
            }
            else if(folderType == TYPE_CUSTOM){
                folder = createCustomFolder();
                folder.setName(folderName);
            }
            else if(folderType == TYPE_TAG){
                folder = createTagFolder();
                folder.setName(folderName);
            }
            if(folder != null){
                folder.setSelected(false);
                folder.setUnreadCount(unreadMsg);
                folder.setFid(fid);
                folder.setShow(ifShow);
                folder.setSavedShow(ifShow);
                folder.setFolderColor(folderColor);
                // Only a folder named exactly 收件箱 ends up selected; selection is cleared on every
                // restored folder first.
                if("收件箱".equals(folderName)){
                    folder.setSelected(true);
                }
                folders.add(folder);
            }
        }

        // The old list object is emptied before the field points at the new one, so any caller
        // still holding the old list sees it empty.
        displayFolders.clear();
        displayFolders = folders;

    }

    /**
     * Forgets every folder; the system folders go back to their defaults, so that restoreFromDb
     * finds them by name.
     */
    public static void clear(){
        systemFolders = createSystemFolders();
        customFolders.clear();
        tagFolders.clear();
        serverFolders.clear();
        displayFolders.clear();
    }

    public static void setFolders(List<Folders> folders){
        restoreFromDb(folders);
    }

    /**
     * Keeps the order of displayFolders, so it must be called again after show flags change or
     * displayFolders is replaced.
     */
    public static void refreshVisibleFolders(){
        visibleFolders.clear();
        for(FolderItem folder : displayFolders){
            if(folder.isShow()){
                visibleFolders.add(folder);
            }
        }
    }
}
