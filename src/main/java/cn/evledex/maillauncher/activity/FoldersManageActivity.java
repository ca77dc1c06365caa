/*
 * Shows a copy of the displayed folder list as a multiple-choice list, with each row checked where
 * its folder is shown, and writes each tap's check state straight onto that folder. Saving passes
 * the list to syncShowFlags and finishes with RESULT_OK; back passes it to restoreShowFlags
 * instead.
 */
package cn.evledex.maillauncher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.evledex.maillauncher.data.FolderManager;
import cn.evledex.maillauncher.model.FolderItem;

import com.richapm.agent.android.instrumentation.EventTrace;

import java.util.ArrayList;
import java.util.List;

import mail139.launcher.R;

/**
 * 文件夹管理：勾选左侧菜单显示哪些文件夹。保存后返回 RESULT_OK，直接返回则撤销修改
 */
public class FoldersManageActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ListView listView;
    private List<FolderItem> folders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folders_manage);
        // A new list holding the same folder objects, so setShow in onItemClick changes items that
        // FolderManager.displayFolders also holds.
        folders = new ArrayList<FolderItem>(FolderManager.displayFolders);
        List<String> names = new ArrayList<String>();
        for (FolderItem folder : folders) {
            names.add(folder.getName());
        }
        listView = (ListView) findViewById(R.id.folders_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // Positions line up because names was built from folders in the same order.
        for (int i = 0; i < folders.size(); i++) {
            listView.setItemChecked(i, folders.get(i).isShow());
        }
        listView.setOnItemClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has already toggled the row's check state by the time this runs, so the folder
        // gets the state after the tap.
        folders.get(position).setShow(listView.isItemChecked(position));
    }

    @Override
    public void onClick(View v) {
        EventTrace.onClickEvent(v);
        FolderManager.syncShowFlags(folders);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        FolderManager.restoreShowFlags(folders);
        super.onBackPressed();
    }
}
