package cn.evledex.maillauncher.webview;

import cn.evledex.maillauncher.data.FolderManager;
import cn.evledex.maillauncher.model.FolderItem;
import cn.evledex.mygreendao.Folders;

import java.util.ArrayList;
import java.util.List;

public class JsonUtils {
    /**
     * The folder-list answer as the login account's folders, in display order: FolderManager
     * parses it and syncs its display list. Empty without a login account or for an answer that
     * is not S_OK.
     */
    public static List<Folders> getFolders(String result) {
        List<Folders> folders = new ArrayList<Folders>();
        List<FolderItem> before = FolderManager.serverFolders;
        FolderManager.parseFolders(result);
        if (before == FolderManager.serverFolders) {
            return folders;
        }
        synchronized (FolderManager.displayFolders) {
            for (FolderItem item : FolderManager.displayFolders) {
                Folders folder = FolderManager.toDbFolder(item);
                if (folder != null) {
                    folders.add(folder);
                }
            }
        }
        return folders;
    }
}
