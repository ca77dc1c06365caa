/*
 * Reads rows straight from the static FolderManager.visibleFolders list and holds no copy, so
 * counts and positions follow whatever FolderManager holds when the list redraws. Selection lives
 * in each FolderItem's selected flag, and the selected row's colours come from MailWebViewClient's
 * static skin fields. A tap changes that shared state first and then hands the folder to the
 * WebViewActivity given at construction.
 */
package cn.evledex.maillauncher.leftmenu;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evledex.maillauncher.data.FolderManager;
import cn.evledex.maillauncher.model.FolderItem;
import cn.evledex.maillauncher.ui.CircleDrawable;
import cn.evledex.maillauncher.webview.MailWebViewClient;
import cn.evledex.maillauncher.webview.WebViewActivity;

import com.richapm.agent.android.instrumentation.EventTrace;

import mail139.launcher.R;

/**
 * 左侧菜单的文件夹列表（FolderManager.visibleFolders）。点击文件夹即选中它并打开其邮件列表；标签文件夹以其颜色的圆点为图标
 */
public class LeftMenuAdapter extends BaseAdapter {
    private final Context context;
    private final WebViewActivity activity;

    public LeftMenuAdapter(Context context, WebViewActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return FolderManager.visibleFolders.size();
    }

    @Override
    public FolderItem getItem(int position) {
        return FolderManager.visibleFolders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when folders are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old views, which is why the icon, texts, colours, background
        // and listener below are set on every call in both branches; leaving one out would show
        // another folder's value.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_leftmenu, parent, false);
        final FolderItem folder = getItem(position);
        ImageView icon = (ImageView) row.findViewById(R.id.img_folder_icon);
        if (folder.getFolderType() == FolderManager.TYPE_TAG) {
            // The colour index wraps around the list length: with 5 colours, folderColor 7 picks
            // index 2.
            String color = FolderManager.folderColors[folder.getFolderColor() % FolderManager.folderColors.length];
            icon.setImageDrawable(new CircleDrawable(Color.parseColor(color),
                    context.getResources().getDimensionPixelSize(R.dimen.folder_icon_size)));
        } else {
            icon.setImageResource(folder.getIcon());
        }
        TextView name = (TextView) row.findViewById(R.id.txt_folder_name);
        TextView count = (TextView) row.findViewById(R.id.txt_folder_count);
        name.setText(folder.getName());
        // Zero unread shows an empty label rather than 0.
        count.setText(folder.getUnreadCount() > 0 ? String.valueOf(folder.getUnreadCount()) : "");
        // 选中的文件夹：皮肤的文字色在皮肤的背景色上
        int textColor = folder.isSelected() ? MailWebViewClient.skinTextColor
                : context.getResources().getColor(R.color.leftmenu_text);
        name.setTextColor(textColor);
        count.setTextColor(textColor);
        row.setBackgroundColor(folder.isSelected() ? MailWebViewClient.skinBgColor : Color.TRANSPARENT);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTrace.onClickEvent(v);
                // The selection is cleared across folders before this one is set, then
                // notifyDataSetChanged redraws every row so the highlight follows the new flags.
                FolderManager.clearSelection();
                folder.setSelected(true);
                notifyDataSetChanged();
                activity.openFolder(folder);
            }
        });
        return row;
    }
}
