package cn.evledex.maillauncher.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.evledex.framework.http.request.RequestDispatcher;
import cn.evledex.maillauncher.MailLauncherApplication;
import cn.evledex.maillauncher.appupdate.FoldersRequest;
import cn.evledex.maillauncher.model.FolderItem;
import cn.evledex.maillauncher.utils.UserUtils;
import cn.evledex.mygreendao.Folders;
import cn.evledex.mygreendao.FoldersDao;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.MailDataBackend;
import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class FolderManagerTest {
    @ClassRule
    public static final StandInRule STAND_IN = new StandInRule();

    /**
     * The account is the full mail address, and saved folders are looked up by it in the database.
     */
    static final String ACCOUNT = "13800138000@139.com";

    /** The stand-in holds inbox (3 unread), sent, a custom and a tag folder for ACCOUNT. */
    public static void accountWithFolders() throws Exception {
        FolderManager.clear();
        UserUtils.saveLoginAccount(ACCOUNT);
        MailDataBackend.reset();
        MailDataBackend.addFolder(ACCOUNT, "收件箱", 1, 1, 3, 0);
        MailDataBackend.addFolder(ACCOUNT, "已发送", 1, 3, 0, 0);
        MailDataBackend.addFolder(ACCOUNT, "工作", 3, 101, 2, 0);
        // The assertions read 1001, 1 and 4 back for this folder as its fid, unread count and
        // colour, and 3 unread for the inbox.
        MailDataBackend.addFolder(ACCOUNT, "重要", 5, 1001, 1, 4);
        // The expected list shows these two values as 待办任务:2 and 星标邮件:1.
        MailDataBackend.setCounts(ACCOUNT, 2, 1);
    }

    @Before
    public void setUp() throws Exception {
        accountWithFolders();
    }

    /**
     * Renders each folder as name:unread, so whole lists compare as one string.
     */
    private static List<String> names(List<FolderItem> folders) {
        List<String> names = new ArrayList<>();
        for (FolderItem f : folders) {
            names.add(f.getName() + ":" + f.getUnreadCount());
        }
        return names;
    }

    @Test
    public void requestFillsFolderManagerFromTheStandIn() {
        List<List<Folders>> finished = new ArrayList<>();
        FoldersRequest request = new FoldersRequest(RuntimeEnvironment.getApplication(), new FoldersRequest.FoldersRequestCallback() {
            @Override
            public void finish(List<Folders> folders) {
                finished.add(folders);
            }

            @Override
            public void fail() {
            }
        });

        // The assertions follow directly, so finish is expected to have run by the time execute
        // returns.
        new RequestDispatcher(request).execute();

        assertEquals(1, finished.size());
        assertEquals("[收件箱:3, 已发送:0, 草稿箱:0, 已删除:0, 垃圾邮件:0, VIP邮件:0, 服务邮件:0, 星标邮件:1, 待办任务:2, 订阅邮件:0, 工作:2, 重要:1]",
                names(FolderManager.displayFolders).toString());
        assertEquals(4, FolderManager.findFolder("重要", FolderManager.displayFolders).getFolderColor());
        assertEquals(ACCOUNT, finished.get(0).get(0).getAccount());
    }

    @Test
    public void syncKeepsDisplayOrderAndAppendsNewFolders() {
        FolderManager.parseFolders("{\"code\":\"S_OK\",\"var\":[{\"name\":\"A\",\"type\":3},{\"name\":\"B\",\"type\":3},{\"name\":\"C\",\"type\":3}]}");
        FolderItem c = FolderManager.findFolder("C", FolderManager.displayFolders);

        // The second list drops B, puts C before A and adds D. A and C keep their earlier order, D
        // is appended and C takes the new unread count of 7.
        FolderManager.parseFolders("{\"code\":\"S_OK\",\"var\":[{\"name\":\"D\",\"type\":5},{\"name\":\"C\",\"type\":3,\"stats\":{\"unreadMessageCount\":7}},{\"name\":\"A\",\"type\":3}]}");
        // A reply without code S_OK is expected to leave the list unchanged.
        FolderManager.parseFolders("{\"code\":\"FA\"}");

        List<String> tail = names(FolderManager.displayFolders).subList(10, 13);
        assertEquals("[A:0, C:7, D:0]", tail.toString());
        // C is updated in place, not replaced by a new object.
        assertSame(c, FolderManager.findFolder("C", FolderManager.displayFolders));
    }

    @Test
    public void savedFoldersComeBackFromTheDatabaseWithTheInboxSelected() {
        // The request runs with a null context, and its callback writes the fetched folders to the
        // database.
        new RequestDispatcher(new FoldersRequest(null, new FoldersRequest.FoldersRequestCallback() {
            public void finish(List<Folders> folders) {
                FoldersDao dao = MailLauncherApplication.getInstance().getDaoSession().getFoldersDao();
                dao.insertInTx(folders);
            }

            public void fail() {
            }
        })).execute();
        // Clearing empties the in-memory list, so everything checked next comes from the database.
        FolderManager.clear();
        assertTrue(FolderManager.displayFolders.isEmpty());

        FoldersDao dao = MailLauncherApplication.getInstance().getDaoSession().getFoldersDao();
        FolderManager.restoreFromDb(dao.queryBuilder().where(FoldersDao.Properties.Account.eq(ACCOUNT)).list());

        assertEquals(12, FolderManager.displayFolders.size());
        // Restoring is expected to select the inbox and keep the unread counts and fids.
        assertTrue(FolderManager.findFolder("收件箱", FolderManager.displayFolders).isSelected());
        assertEquals(3, FolderManager.findFolder("收件箱", FolderManager.displayFolders).getUnreadCount());
        assertEquals(1001, FolderManager.findFolder("重要", FolderManager.displayFolders).getFid());
    }

    @Test
    public void saveFoldersReplacesTheAccountsSavedFoldersByTheShownOnes() {
        FolderManager.initFolders();
        FolderManager.findFolder("垃圾邮件", FolderManager.displayFolders).setShow(true);
        FolderManager.saveFolders();
        // Saving twice must still leave 10 rows, so each save replaces the account's rows instead
        // of adding to them.
        FolderManager.saveFolders();

        FoldersDao dao = MailLauncherApplication.getInstance().getDaoSession().getFoldersDao();
        List<Folders> saved = dao.queryBuilder().where(FoldersDao.Properties.Account.eq(ACCOUNT)).list();
        assertEquals(10, saved.size());
        // 垃圾邮件 keeps its fifth place, index 4, with the show flag set above.
        assertEquals("垃圾邮件", saved.get(4).getName());
        assertTrue(saved.get(4).getIsShow());
    }

    @Test
    public void withoutALoginAccountNothingIsConverted() {
        UserUtils.saveLoginAccount("");
        // With an empty login account no database row can be built, so toDbFolder gives null.
        assertNull(FolderManager.toDbFolder(FolderManager.createCustomFolder()));
    }
}
