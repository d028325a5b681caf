package com.syravio.androidfilebrowser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gartedex.aclient.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File picker. Started with SELECT_FILE_ACTION it lists folders and files and returns the path of
 * the file tapped; started otherwise it lists folders only and returns the folder shown when
 * "Выбрать папку" is pressed. The path comes back with RESULT_OK in the extra filePathRet.
 */
public class FileBrowserActivity extends Activity {
    public static final String SELECT_FILE_ACTION = "ua.com.syravio.androidfilebrowser.SELECT_FILE_ACTION";
    public static final String RETURN_PATH = "ua.com.syravio.androidfilebrowser.filePathRet";

    /**
     * 1: folders are chosen, 2: files are chosen.
     */
    static int selectionMode = 2;

    boolean showUnreadable = false;
    String fileExtension = null;
    final List<FileItem> fileList = new ArrayList<FileItem>();
    FileListAdapter adapter;

    private File path;
    private TextView pathView;
    private Button upDirButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_browser);

        selectionMode = SELECT_FILE_ACTION.equals(getIntent().getAction()) ? 2 : 1;

        path = Environment.getExternalStorageDirectory();
        if (path == null || !path.canRead())
            path = new File("/");

        pathView = (TextView) findViewById(R.id.tvFileBrowserPath);
        upDirButton = (Button) findViewById(R.id.btnFileBrowserUp);
        upDirButton.setOnClickListener(new UpDirClickListener(this));
        Button selectFolderButton = (Button) findViewById(R.id.btnFileBrowserSelectFolder);
        selectFolderButton.setOnClickListener(new SelectFolderClickListener(this));
        selectFolderButton.setVisibility(selectionMode == 1 ? View.VISIBLE : View.GONE);

        loadFileList();
        adapter = new FileListAdapter(this, this, android.R.layout.select_dialog_item, android.R.id.text1, fileList);
        ListView listView = (ListView) findViewById(R.id.lvFileBrowserFiles);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openItem(fileList.get(position));
            }
        });
        updateCurrentDirectoryView();
    }

    /**
     * Folders first, then files, each by name; entries FileBrowserFilter refuses are left out.
     */
    void loadFileList() {
        fileList.clear();
        String[] names = path.list(new FileBrowserFilter(this));
        if (names == null)
            return;
        Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
        List<FileItem> files = new ArrayList<FileItem>();
        for (String name : names) {
            File file = new File(path, name);
            if (file.isDirectory())
                fileList.add(new FileItem(this, name, R.drawable.file_browser_folder, file.canRead()));
            else
                files.add(new FileItem(this, name, R.drawable.file_browser_file, file.canRead()));
        }
        fileList.addAll(files);
    }

    void goUpDirectory() {
        File parent = path.getParentFile();
        if (parent != null)
            path = parent;
    }

    void updateCurrentDirectoryView() {
        pathView.setText(path.getAbsolutePath());
        upDirButton.setEnabled(path.getParentFile() != null);
    }

    void selectCurrentFolder() {
        if (selectionMode == 1)
            returnPath(path);
    }

    private void openItem(FileItem item) {
        if (!item.enabled)
            return;
        File file = new File(path, item.title);
        if (file.isDirectory()) {
            path = file;
            loadFileList();
            adapter.notifyDataSetChanged();
            updateCurrentDirectoryView();
        } else if (selectionMode == 2) {
            returnPath(file);
        }
    }

    private void returnPath(File file) {
        setResult(RESULT_OK, new Intent().putExtra(RETURN_PATH, file.getAbsolutePath()));
        finish();
    }
}
