// Stand-in for AndroidFilePicker (me.rosuh:AndroidFilePicker, me.rosuh.filepicker.FilePickerActivity), which
// the registry does not serve: lists the folders and files of external storage (folders first, by name),
// opens a folder on tap, ticks a file on tap, and on confirm hands the ticked files' paths to
// FilePickerManager and returns RESULT_OK. Needs an <activity> entry in the app's manifest.
package me.rosuh.filepicker;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import me.rosuh.filepicker.config.FilePickerManager;

public class FilePickerActivity extends Activity {

    private final File root = Environment.getExternalStorageDirectory();
    private final Set<String> selected = new LinkedHashSet<>();
    private final List<File> entries = new ArrayList<>();
    private File current;
    private TextView pathTv;
    private ListView listView;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        pathTv = new TextView(this);
        bar.addView(pathTv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> {
            FilePickerManager.saveData(new ArrayList<>(selected));
            setResult(RESULT_OK);
            finish();
        });
        bar.addView(confirm);
        layout.addView(bar);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            File file = entries.get(position);
            if (file.isDirectory()) {
                open(file);
            } else if (!selected.remove(file.getAbsolutePath())) {
                selected.add(file.getAbsolutePath());
            }
            showChecks();
        });
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(layout);
        setResult(RESULT_CANCELED);
        open(root);
    }

    private void open(File dir) {
        current = dir;
        pathTv.setText(dir.getAbsolutePath());
        entries.clear();
        // This stub asks for no storage permission, so when external storage can't be read,
        // listFiles gives null and the list stays empty, whereas the library's picker requests the
        // permission itself.
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory()
                    ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            Collections.addAll(entries, files);
        }
        List<String> names = new ArrayList<>();
        for (File file : entries) {
            names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        adapter.clear();
        adapter.addAll(names);
        showChecks();
    }

    private void showChecks() {
        for (int i = 0; i < entries.size(); i++) {
            listView.setItemChecked(i, selected.contains(entries.get(i).getAbsolutePath()));
        }
    }

    @Override
    public void onBackPressed() {
        if (current != null && !current.equals(root) && current.getParentFile() != null) {
            open(current.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}
