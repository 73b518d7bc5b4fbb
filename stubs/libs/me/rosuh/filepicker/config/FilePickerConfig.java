// Stand-in for AndroidFilePicker (me.rosuh:AndroidFilePicker, me.rosuh.filepicker.config.FilePickerConfig),
// which the registry does not serve.
package me.rosuh.filepicker.config;

import android.app.Activity;
import android.content.Intent;

import me.rosuh.filepicker.FilePickerActivity;

public class FilePickerConfig {

    private final Activity activity;

    FilePickerConfig(Activity activity) {
        this.activity = activity;
    }

    /** Opens the picker; the activity gets requestCode back in onActivityResult, RESULT_OK once files are confirmed. */
    public void forResult(int requestCode) {
        activity.startActivityForResult(new Intent(activity, FilePickerActivity.class), requestCode);
    }
}
