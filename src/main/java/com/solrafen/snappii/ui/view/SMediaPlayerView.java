/*
 * Drives playback for three kinds of media control from one button, choosing the path by the
 * control's type. A video button hands its text value to a YouTube intent; a video player gets an
 * embedded VideoView fed the file value's path; any other control plays the path through a
 * MediaPlayer made on first use, which the same button then pauses and resumes. The button is
 * enabled only when setValue finds something to play, and the audio player is released when the
 * view leaves the window.
 */
package com.solrafen.snappii.ui.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.VideoButton;
import com.solrafen.snappii.config.controls.VideoPlayer;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SFileValue;
import com.solrafen.snappii.values.SValue;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Plays a control's media: a video button's YouTube video (the value's text is its id) in the
 * YouTube app, or else in the browser; a video player's file in place; an audio player's file,
 * which the button plays and pauses.
 */
public class SMediaPlayerView extends LinearLayout implements SView<SValue> {
    private final Control control;
    private final Button playButton;
    private VideoView videoView;
    /**
     * Created on the first audio play and kept for resuming; null again after the view is
     * detached.
     */
    private MediaPlayer audio;
    private String controlId;
    private SValue value;

    public SMediaPlayerView(Context context, Control control) {
        super(context);
        this.control = control;
        this.controlId = control.getControlId();
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        if (control instanceof VideoPlayer) {
            videoView = new VideoView(context);
            videoView.setMediaController(new MediaController(context));
            // Zero height with weight 1 lets the video take all the space the button below leaves.
            addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
        playButton = new Button(context);
        playButton.setText(Utils.getLocalString("playButton", "Play"));
        playButton.setOnClickListener(v -> play());
        addView(playButton);
    }

    /**
     * Starts the media, or pauses the audio that plays.
     */
    public void play() {
        if (control instanceof VideoButton) {
            playYoutube(value != null ? value.getTextValue() : null);
            return;
        }
        // The video player and audio both need a file value; any other value type or a blank path
        // makes the tap do nothing.
        String path = value instanceof SFileValue ? ((SFileValue) value).getPath() : null;
        if (StringUtils.isBlank(path)) {
            return;
        }
        if (videoView != null) {
            // The URI is set anew on each tap before starting.
            videoView.setVideoURI(Uri.parse(path));
            videoView.start();
        } else if (audio != null && audio.isPlaying()) {
            audio.pause();
            playButton.setText(Utils.getLocalString("playButton", "Play"));
        } else {
            startAudio(path);
        }
    }

    private void playYoutube(String videoId) {
        if (StringUtils.isBlank(videoId)) {
            return;
        }
        Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
        try {
            // The YouTube app intent is used when some activity resolves it; otherwise the watch
            // page opens in a browser.
            getContext().startActivity(app.resolveActivity(getContext().getPackageManager()) != null ? app : browser);
        } catch (ActivityNotFoundException e) {
            Timber.e(e);
        }
    }

    /**
     * The first call builds the player, prepares it asynchronously and starts it once prepared;
     * later calls resume the same player, so the first path stays its source until detaching
     * releases it. The label shows Pause at once, before preparation ends; an exception, for
     * example from setDataSource, is logged and leaves the label unchanged.
     */
    private void startAudio(String path) {
        try {
            if (audio == null) {
                audio = new MediaPlayer();
                audio.setDataSource(getContext(), Uri.parse(path));
                audio.setOnPreparedListener(MediaPlayer::start);
                // When the track ends the label returns to Play, and the next tap calls start
                // again, which plays from the beginning.
                audio.setOnCompletionListener(player -> playButton.setText(Utils.getLocalString("playButton", "Play")));
                audio.prepareAsync();
            } else {
                audio.start();
            }
            playButton.setText(Utils.getLocalString("pauseButton", "Pause"));
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (audio != null) {
            // Releasing frees the native player; nulling it makes a later play build a fresh one.
            audio.release();
            audio = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public SValue getValue() {
        return value;
    }

    @Override
    public void setValue(SValue value) {
        this.value = value;
        // A video button counts as playable when its text is not blank; any other control when its
        // value is not empty.
        boolean playable = value != null && (control instanceof VideoButton ? StringUtils.isNotBlank(value.getTextValue()) : !value.isEmpty());
        playButton.setEnabled(playable);
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public void setSViewListener(SViewListener listener) {
        // playing does not change the value
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }
}
