/*
 * Checks that unticking a folder on the folder-management screen sticks only when saved. hideSent
 * unticks the sent row, then each test either saves or presses back, and sentVisible rereads the
 * visible folders from FolderManager.
 */
package cn.evledex.maillauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import cn.evledex.maillauncher.data.FolderManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mail139.launcher.R;

@RunWith(RobolectricTestRunner.class)
public class FoldersManageActivityTest {
    @Before
    public void setUp() {
        // Rebuilding the default folders before each test puts the sent folder at row 1, ticked.
        FolderManager.clear();
        FolderManager.initFolders();
    }

    /** Unticks the sent folder (row 1) on the screen. */
    private FoldersManageActivity hideSent() {
        FoldersManageActivity activity = Robolectric.buildActivity(FoldersManageActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.folders_list);
        // Guards the starting state, since clicking a row that is already unticked would tick it
        // instead.
        assertTrue(list.isItemChecked(1));
        shadowOf(list).performItemClick(1);
        return activity;
    }

    private boolean sentVisible() {
        // visibleFolders is recomputed before the lookup, so it reflects what the screen left
        // behind.
        FolderManager.refreshVisibleFolders();
        return FolderManager.findFolder("已发送", FolderManager.visibleFolders) != null;
    }

    @Test
    public void savingKeepsTheHiddenFolderHidden() {
        FoldersManageActivity activity = hideSent();
        activity.findViewById(R.id.btn_save).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(sentVisible());
    }

    @Test
    public void leavingWithoutSavingRevertsIt() {
        FoldersManageActivity activity = hideSent();
        // Leaving by back is expected to finish with RESULT_CANCELED and bring the sent folder
        // back.
        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(sentVisible());
    }
}
