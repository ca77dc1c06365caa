/*
 * Shows the files in the app's external files directory as a simple text list, one line per file
 * with its name and size.
 */
package com.evledex.providers.downloads.ui;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理：本应用下载的文件（如更新安装包）
 */
public class DownloadListActivity extends ListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> names = new ArrayList<String>();
        File[] files = getExternalFilesDir(null).listFiles();
        // listFiles gives null when the directory cannot be read, and the list is then left empty.
        for (int i = 0; files != null && i < files.length; i++) {
            // Integer division floors the size: 1500 bytes shows as 1KB, and 900 bytes as 0KB.
            names.add(files[i].getName() + "  " + files[i].length() / 1024 + "KB");
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }
}
