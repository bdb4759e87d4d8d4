/*
 * Wraps an inflated layout of a seek bar, a play button and a time label into a playback control.
 * A user drag on the bar turns its progress into a position within duration, updates the label and
 * reports a provisional seek. Releasing the bar confirms the last position, and the play button
 * reports the current position. setDuration must come before setPosition, because the bar is
 * computed against duration and setDuration alone does not redraw it.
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

import prilaren.com.pack.databinding.VideoPlayControllerViewBinding;
import prilaren.com.pack.utils.TimeFormatUtil;

/**
 * 视频播放控制条 封装了 快进和暂停
 */
public class VideoPlayControlView extends FrameLayout {
    private PlaybackListener listener;
    VideoPlayControllerViewBinding binding;

    private long position;
    private long duration;

    public VideoPlayControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        binding = VideoPlayControllerViewBinding.inflate(LayoutInflater.from(context), this, true);
        setupSeekBar();
        bindListeners();
    }

    private void bindListeners() {
        binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // progress first becomes a fraction of the bar maximum, so 2500 of 10000 gives
                    // 0.25 before AspectUtil.lerp spreads it over 0 to duration.
                    position = (long) AspectUtil.lerp(progress * 1f / seekBar.getMax(), 0.0, duration);
                    refreshProgress();
                    if (listener != null) {
                        listener.onSeek(position, false);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    // Sent with confirm true on release, reusing the position stored by the last
                    // drag update.
                    listener.onSeek(position, true);
                }
            }
        });

        binding.playButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onPlayClick(position);
            }
        });
    }

    private void setupSeekBar() {
        // 10000 steps, instead of the default maximum of 100, give finer seeking.
        binding.seekBar.setMax(10000);
    }

    private void refreshProgress() {
        binding.seekBar.setProgress((int) (AspectUtil.inverseLerp(position, 0.0, duration) * binding.seekBar.getMax()));
        updateTimeText(binding.timeText, position);
    }

    private void updateTimeText(TextView text, long time) {
        // position is in microseconds
        text.setText(TimeFormatUtil.formatDuration(Math.round(time * 1d / 1E6)));
    }

    public void setPlaybackListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void setPosition(long pos) {
        this.position = pos;
        refreshProgress();
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPlayIcon(int resId) {
        binding.playButton.setState(resId);
    }

    public interface PlaybackListener {
        void onSeek(long position, boolean confirm);

        void onPlayClick(long position);
    }
}
