/*
 * Stand-in for the face-liveness SDK screen com.sensetime.liveness.silent.SilentLivenessActivity (not
 * served by any registry). The real screen films the user's face with the camera, checks it is a live
 * person and writes the face image to FILE_IMAGE. Neither the camera nor the liveness engine exists here:
 * the screen ends at once with RESULT_CANCELED and writes no image.
 */
package com.sensetime.liveness.silent;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;

public class SilentLivenessActivity extends Activity {
    public static final String FILES_PATH =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "sensetime" + File.separator;
    public static final String FILE_IMAGE = FILES_PATH + "silent_liveness" + File.separator + "image.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
