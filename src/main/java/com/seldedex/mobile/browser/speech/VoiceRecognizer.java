/*
 * Drives one voice search round trip on Android's SpeechRecognizer. startListening creates the
 * recognizer once and reuses it, starts a free-form recognition for this package and shows a
 * cancellable listening dialog. ResultListener then closes that dialog and either forwards the
 * matches to the activity or shows an error dialog whose Try again calls startListening anew. The
 * activity is kept both as the context for dialogs and, cast, as the result listener.
 */
package com.seldedex.mobile.browser.speech;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v7.app.AlertDialog;

import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.util.DialogHelper;

import java.util.ArrayList;

/**
 * Voice search: listens through the system speech recognizer while a dialog shows that it
 * listens, and hands the matches to the activity, which must be a RecognizerResultListener.
 */
public final class VoiceRecognizer {

    /**
     * Receives what the user said, best match first.
     */
    public interface RecognizerResultListener {
        void onVoiceMatches(ArrayList<String> matches);
    }

    final Activity activity;
    final RecognizerResultListener resultListener;
    public AlertDialog listeningDialog;
    public AlertDialog alertDialog;
    public SpeechRecognizer speechRecognizer;

    public VoiceRecognizer(Activity activity) {
        this.activity = activity;
        // The cast throws ClassCastException at construction if the activity does not implement
        // RecognizerResultListener, rather than later when results arrive.
        this.resultListener = (RecognizerResultListener) activity;
    }

    /**
     * Whether the device has a speech recognition service.
     */
    public static boolean isAvailable(Context context) {
        return SpeechRecognizer.isRecognitionAvailable(context);
    }

    /**
     * Starts listening and shows the listening dialog; Cancel stops listening.
     */
    public void startListening() {
        // Created only on the first call; later calls, including retries, reuse the same
        // recognizer and its ResultListener.
        if (speechRecognizer == null) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(activity);
            speechRecognizer.setRecognitionListener(new ResultListener());
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.getPackageName());
        speechRecognizer.startListening(intent);
        // A new dialog is built on each call and replaces the field, so the result callbacks
        // dismiss the latest one.
        listeningDialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.voice_listening)
                .setNegativeButton(R.string.cancel, new CancelListener())
                .create();
        listeningDialog.show();
        // Styled after show() because the dialog's buttons exist only once it is shown.
        DialogHelper.DialogStyler.style(activity, listeningDialog);
    }

    /**
     * Cancel in the listening dialog.
     */
    final class CancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The negative button closes the dialog by itself; this line only stops the
            // recognizer.
            speechRecognizer.cancel();
        }
    }

    /**
     * Try again in the dialog shown when nothing was understood.
     */
    final class RetryListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            startListening();
        }
    }

    final class ResultListener implements RecognitionListener {
        @Override
        public void onResults(Bundle results) {
            // The listening dialog is closed before the matches are handed on; a bundle without a
            // match list forwards nothing.
            listeningDialog.dismiss();
            ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (matches != null) {
                resultListener.onVoiceMatches(matches);
            }
        }

        @Override
        public void onError(int error) {
            // Every error code leads to the same dialog.
            listeningDialog.dismiss();
            alertDialog = new AlertDialog.Builder(activity)
                    .setMessage(R.string.voice_error)
                    .setPositiveButton(R.string.try_again, new RetryListener())
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            // Cancel has no listener, so it only closes the dialog and leaves the recognizer as it
            // is.
            alertDialog.show();
            DialogHelper.DialogStyler.style(activity, alertDialog);
        }

        /**
         * The remaining recognizer callbacks do nothing; only final results and errors are acted
         * on.
         */
        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }
}
