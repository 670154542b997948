/*
 * Press-and-hold voice recorder shown as a bottom popup. Pressing the tv view starts an AMR-NB
 * recording in a 3GP file at filePath, releasing it stops the recording, and a 30-second countdown
 * ends it automatically. The recorder, the timer and startTime are shared by the touch handler,
 * the timer callbacks and the dismiss listener. recorder is null whenever no recording runs, and
 * each stop path checks or clears it.
 */
package com.beldatec.android.ui.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.api.AppSettings;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.Logger;

import java.io.IOException;

public class VoiceRecordDialog {

    private Context context;
    private View anchorView;
    private PopupWindow popup;

    private MediaPlayer player = null;
    private MediaRecorder recorder = null;
    private CountDownTimer timer;

    /**
     * Time of the last press in milliseconds, compared on release to tell a hold from a tap.
     */
    private long startTime;
    private String filePath;

    public VoiceRecordDialog(Context context, View anchorView, String filePath) {
        this.context  = context;
        this.anchorView = anchorView;
        this.filePath = filePath;

        createPopup();
    }

    private void createPopup() {
        if (popup == null) {
            View root = LayoutInflater.from(context).inflate(R.layout.dialog_record, null);

            TextView textView =  (TextView) root.findViewById(R.id.tv);
            textView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        startTime = System.currentTimeMillis();

                        Logger.e("--------------------", "开始录音");
                        startRecording();
                    } else if (event.getAction() == MotionEvent.ACTION_UP && recorder != null) {
                        // Every release stops the timer and the recording. A hold longer than
                        // 1000 ms then closes the popup; a release at 1000 ms or sooner shows a
                        // toast and leaves the popup open for the next press. A recorder that did
                        // not start has nothing to stop.
                        timer.cancel();
                        stopRecording();
                        if ((System.currentTimeMillis() - startTime) > 1000) {
                            dismiss();
                        } else {
                            CommonUtils.showToast(context, "点击时间太短");
                        }
                    }
                    // Consuming every event keeps the view receiving the rest of the gesture, so
                    // the release reaches this handler.
                    return true;
                }
            });

            // Spans the screen width and wraps its content height.
            popup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable together with outside touch lets a tap outside close the
            // popup.
            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.setOutsideTouchable(true);
            // An outside tap during a recording closes the popup: the recording ends with it.
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (recorder != null) {
                        timer.cancel();
                        stopRecording();
                    }
                }
            });

        }
    }

    public void show() {
        if (popup != null) {
            // Shown at the bottom of the window that holds anchorView.
            popup.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        }
    }

    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    private void createOutputFile() {
        // The voice directory under storageRoot is created before the file, so the file can be
        // made when its path lies inside it.
        CommonUtils.makeDirs(AppSettings.storageRoot + "/voice");
        CommonUtils.createFile(filePath);
    }

    private void startRecording() {
        createOutputFile();

        // MediaRecorder needs this order: audio source, then output format, then output file and
        // encoder, then prepare.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(filePath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            recorder.prepare();
        } catch (IOException e) {
            Logger.e("--------------------", "prepare() failed");
            // An unprepared recorder cannot start: it is let go and the press records nothing.
            recorder.release();
            recorder = null;
            CommonUtils.showToast(context, "录音失败");
            return;
        }

        recorder.start();

        // Counts down 30 seconds with a tick every second. A new timer is made for each press that
        // starts recording.
        timer = new CountDownTimer(30 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Remaining milliseconds are divided by 1000 and truncated, so 12,400 ms left
                // shows "12秒".
                CommonUtils.showToast(VoiceRecordDialog.this.context, (millisUntilFinished / 1000) + "秒");
            }

            @Override
            public void onFinish() {
                CommonUtils.showToast(VoiceRecordDialog.this.context, "录音结束");
                // stopRecording clears recorder before dismiss, so the dismiss listener then finds
                // it null and does not stop a second time.
                stopRecording();
                dismiss();
            }
        };

        timer.start();
    }

    private void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop() throws when no audio came in yet, as right after start().
                Logger.e("--------------------", "stop() failed");
            }
            // Release runs even when stop failed, and recorder is then nulled, so a second call
            // does nothing.
            recorder.release();
            recorder = null;
        }
    }

    private void playRecording() {
        // Plays the file at filePath once; a read or prepare failure shows a toast.
        MediaPlayer player = new MediaPlayer();

        try {
            player.setDataSource(filePath);
            player.prepare();
            player.start();
        } catch (IOException e) {
            CommonUtils.showToast(context, "播放失败");
        }
    }
}
