/*
 * Test screen where the user picks a video and starts a forward or a reverse export to a fresh MP4
 * under external storage. Each export can be cancelled or finished, and the output plays on the
 * SurfaceView. A forward export without a picked video uses TestExportListener drawing with the
 * sine audio source. With a picked video it uses ReverseVideoRenderer and the video's own audio
 * through GLVideoExporter. The callbacks read logView and the button fields directly and re-enable
 * the buttons, so these package-visible fields must be set in onCreate before any export starts.
 */
package com.prilaren.vavcomposition.export;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.view.ResourceIds;
import com.mockupfor.everything.R;
import app.media.core.util.MediaPickerUtils;

import com.prilaren.vavcomposition.utils.file.FileUtils;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.prilaren.vavcomposition.utils.mediametadata.MediaType;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class TestExportActivity extends AppCompatActivity {

    SurfaceView surfaceView;
    Button playButton;
    TextView metadataText;
    Button exportStartButton;
    Button exportCancelButton;
    Button exportDoneButton;
    TextView logView;

    EditText widthInput;
    EditText heightInput;

    /**
     * exporter survives between runs, and Start reuses it until Done or onDestroy destroys it;
     * reverseExporter is replaced on every reverse Start.
     */
    GLVideoExporter exporter;
    ReverseExporter reverseExporter;
    MediaPlayer mediaPlayer;
    /**
     * Null until a video is picked; it is set in onActivityResult.
     */
    MediaMetadata mediaMetadata;

    Button reverseStartButton;
    Button reverseCancelButton;
    Button reverseDoneButton;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 matches the code passed to pickVideo; an empty path keeps the previous selection.
        if (requestCode == 123) {
            String path = MediaPickerUtils.getPathFromResult(this, resultCode, data);
            if (!TextUtils.isEmpty(path)) {
                mediaMetadata = new MediaMetadata(MediaType.VIDEO, path, 0);
                if (metadataText != null) {
                    metadataText.setText(mediaMetadata.toString());
                }
            }
        }
    }

    /**
     * Called by the export callbacks on the UI thread. It replaces any current player and prepares
     * synchronously; an IOException is only logged and leaves an unstarted player for the next
     * stopPlayback.
     */
    final void startPlayback(String path) {
        stopPlayback();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.setSurface(surfaceView.getHolder().getSurface());
            mediaPlayer.start();
        } catch (IOException e) {
            Log.e("TestExportActivity", "startPlaying: ", e);
        }
    }

    private void stopPlayback() {
        if (mediaPlayer != null) {
            // stop throws IllegalStateException for a player that never started, as after a failed
            // startPlayback; the exception is logged and release still runs.
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                Log.e("TestExportActivity", "stopPlayback: ", e);
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops playback, cancels and destroys the forward exporter and releases the reverse one
        // before the activity is destroyed. An IllegalStateException from destroy is only logged.
        stopPlayback();
        if (exporter != null) {
            exporter.cancel();
            try {
                exporter.destroy();
            } catch (IllegalStateException e) {
                Log.e("TestExportActivity", "onDestroy: ", e);
            }
            exporter = null;
        }
        if (reverseExporter != null) {
            reverseExporter.release();
            reverseExporter = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceIds.layoutResId);
        surfaceView = findViewById(R.id.surfaceView);


        playButton = findViewById(R.id.playButton);
        playButton.setOnClickListener(v -> MediaPickerUtils.pickVideo(this, 123));

        metadataText = findViewById(R.id.metadataText);
        // Shows "null" before any pick, because string concatenation prints a null reference that
        // way.
        metadataText.setText(mediaMetadata + "");
        exportStartButton = findViewById(R.id.exportStartButton);
        exportStartButton.setOnClickListener(v -> {
            // ExportCallback.onFinished restores these buttons when the run ends.
            exportStartButton.setEnabled(false);
            exportCancelButton.setEnabled(true);
            exportDoneButton.setEnabled(false);

            ExportConfig exportConfig;
            // A random UUID file name keeps each run's output separate.
            String destPath = Environment.getExternalStorageDirectory() + "/test_export/" +
                    UUID.randomUUID().toString() + ".mp4";
            try {
                // If the file cannot be created, this is only logged and the export still starts.
                FileUtils.createFile(destPath);
            } catch (IOException e) {
                Log.e("TestExportActivity", "onCreate: ", e);
            }
            if (mediaMetadata == null) {
                // Without a picked video the config uses fixed values, among them 10 s as
                // 10,000,000 us; with one, the config is derived from the video.
                exportConfig = ExportConfig.ExportConfigFactory.create(8, 1.0f, destPath, TimeUnit.SECONDS.toMicros(10), 1.0f, true);
            } else {
                exportConfig = ExportConfig.ExportConfigFactory.createForMetadata(destPath, mediaMetadata);
            }
            // The exporter is built only once. A video picked after the first Start changes the
            // config but not the renderer or audio source until Done clears the exporter.
            if (exporter == null) {
                if (mediaMetadata == null) {
                    exporter = new GLVideoExporter(new TestExportListener(this),
                            new SineAudioInput(this));
                } else {
                    exporter = new GLVideoExporter(new ReverseVideoRenderer(mediaMetadata),
                            new VideoAudioInput(mediaMetadata));
                }
            }
            exporter.startExport(exportConfig, new ExportCallback(this));
        });

        exportCancelButton = findViewById(R.id.exportCancelButton);
        exportCancelButton.setOnClickListener(v -> {
            // Cancel and Done do nothing before an exporter exists.
            if (exporter == null) {
                return;
            }
            exporter.cancel();
        });

        exportDoneButton = findViewById(R.id.exportDoneButton);
        exportDoneButton.setOnClickListener(v -> {
            if (exporter == null) {
                return;
            }
            // Destroying and clearing the exporter makes the next Start build a new one from the
            // current selection.
            exporter.destroy();
            exporter = null;
            exportStartButton.setEnabled(true);
            exportCancelButton.setEnabled(false);
            exportDoneButton.setEnabled(false);
        });


        // Initial state: only Start is enabled.
        exportStartButton.setEnabled(true);
        exportCancelButton.setEnabled(false);
        exportDoneButton.setEnabled(false);

        logView = findViewById(R.id.logView);
        logView.setMovementMethod(new ScrollingMovementMethod());


        reverseStartButton = findViewById(R.id.reverseStartButton);
        reverseStartButton.setOnClickListener(v -> {
            // A reverse export needs a picked video; without one, the click leaves the buttons as
            // they are.
            if (mediaMetadata == null) {
                return;
            }
            reverseStartButton.setEnabled(false);
            reverseCancelButton.setEnabled(true);
            reverseDoneButton.setEnabled(false);

            ExportConfig exportConfig;
            String destPath = Environment.getExternalStorageDirectory() + "/test_reverse_export/" +
                    UUID.randomUUID().toString() + ".mp4";
            try {
                FileUtils.createFile(destPath);
            } catch (IOException e) {
                Log.e("TestExportActivity", "onCreate: ", e);
            }
            exportConfig = ExportConfig.ExportConfigFactory.createFromMetadata(12, destPath, mediaMetadata);
            reverseExporter = new ReverseExporter(mediaMetadata);
            reverseExporter.startExport(exportConfig, new ReverseExportCallback(this));
        });

        reverseCancelButton = findViewById(R.id.reverseCancelButton);
        reverseCancelButton.setOnClickListener(v -> {
            // Cancel only stops the run; the buttons change when the callback reports the end.
            if (reverseExporter != null) {
                reverseExporter.cancel();
            }
        });

        reverseDoneButton = findViewById(R.id.reverseDoneButton);
        reverseDoneButton.setOnClickListener(v -> {
            if (reverseExporter != null) {
                // Done releases the exporter and resets the buttons; without an exporter it does
                // nothing.
                reverseExporter.release();
                reverseExporter = null;
                reverseStartButton.setEnabled(true);
                reverseCancelButton.setEnabled(false);
                reverseDoneButton.setEnabled(false);
            }
        });

        widthInput = findViewById(R.id.widthInput);
        heightInput = findViewById(R.id.heightInput);


    }
}
