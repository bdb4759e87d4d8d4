/*
 * Playback control strip with a seek bar, a time label and a play button, which reports user
 * actions through SeekListener. The owner sets the duration and pushes the current position with
 * setPosition, which moves the bar and updates the label. Dragging maps the bar back to a position
 * and reports it. The play button asks the owner to play from the last known position. Position
 * and duration share one unit, the one updateTimeText converts to seconds.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.AspectUtil;

import prilaren.com.pack.databinding.VideoPlayControllerView2Binding;
import prilaren.com.pack.utils.TimeFormatUtil;

public class VideoPlayControlView2 extends FrameLayout {

    public interface SeekListener {
        void onSeek(long progress, boolean finish);
        void onPlayAt(long progress);
    }

    VideoPlayControllerView2Binding binding;
    private SeekListener listener;

    private long duration;
    /**
     * Last position, set either by setPosition or by dragging; both the play button and the
     * end-of-drag report read it.
     */
    private long progress;

    public VideoPlayControlView2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        binding = VideoPlayControllerView2Binding.inflate(LayoutInflater.from(context), this, true);

        setupSeekBar();
        bindListeners();
    }

    private void bindListeners() {
        binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Maps the bar's range of 0 to 10000 onto a position up to the duration; a bar
                    // value of 5000 is the fraction 0.5.
                    VideoPlayControlView2.this.progress = (long) AspectUtil.lerp(progress / (seekBar.getMax() * 1f), 0, duration);
                    // refreshProgress sets the bar again, but programmatic setProgress calls
                    // arrive with fromUser false, so this does not recurse.
                    refreshProgress();
                    if (listener != null) {
                        listener.onSeek(VideoPlayControlView2.this.progress, false);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onSeek(VideoPlayControlView2.this.progress, true);
                }
            }
        });
        binding.playButton.setOnClickListener(view->{
            if (listener != null) {
                listener.onPlayAt(progress);
            }
        });
    }

    private void setupSeekBar() {
        // A maximum of 10000 gives the bar steps of one ten-thousandth of the duration.
        binding.seekBar.setMax(10000);
    }

    private void refreshProgress() {
        binding.seekBar.setProgress((int) (AspectUtil.inverseLerp(progress, 0, duration) * binding.seekBar.getMax()));
        updateTimeText(binding.tvTime, progress);
    }

    private void updateTimeText(TextView textView, long time) {
        // microseconds to seconds
        long seconds = Math.round(time * 1.0 / 1E06);
        // The value was rounded to the nearest whole second, so 15,400,000 gives 15 and 15,500,000
        // gives 16 before formatting.
        textView.setText(TimeFormatUtil.formatDuration(seconds));
    }

    public void setListener(SeekListener listener) {
        this.listener = listener;
    }

    public void setPosition(long position) {
        this.progress = position;
        refreshProgress();
    }

    public void setDuration(long duration) {
        // Does not redraw; the bar and label use the new duration on the next setPosition or drag.
        this.duration = duration;
    }

    /**
     * Passes the value on to the play button's setState and leaves the seek bar untouched.
     */
    public void setSecondaryProgress(int progress) {
        binding.playButton.setState(progress);
    }
}
