// Stand-in for AndroidFilePicker (me.rosuh:AndroidFilePicker, me.rosuh.filepicker.config.FilePickerManager),
// which the registry does not serve: from(activity).forResult(code) opens the stand-in FilePickerActivity,
// and obtainData() gives the paths of the files picked there.
package me.rosuh.filepicker.config;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class FilePickerManager {

    private static final List<String> dataList = new ArrayList<>();

    public static FilePickerConfig from(Activity activity) {
        return new FilePickerConfig(activity);
    }

    /** Paths of the files picked the last time the picker was confirmed. */
    public static List<String> obtainData() {
        return new ArrayList<>(dataList);
    }

    public static void saveData(List<String> paths) {
        dataList.clear();
        dataList.addAll(paths);
    }
}
