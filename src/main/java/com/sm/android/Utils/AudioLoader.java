/*
 * Caches card audio and plays it. Card IDs are turned into audio URLs through the database, and
 * each URL is downloaded into the app's external music directory under a hashed name. Playback
 * uses the cached file or falls back to text-to-speech, and each path records its outcome in the
 * AUDIO_MODE preference.
 */
package com.sm.android.Utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.speech.tts.TextToSpeech;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.sm.android.Conn.NetworkManager;
import com.sm.android.Data.CardData;
import com.sm.android.Data.DatabaseHandler;
import com.sm.android.Prefs.ModePrefs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class AudioLoader {

    /**
     * Values written to ModePrefs.AUDIO_MODE: 0 after a failure or when nothing is spoken, 1 when
     * a file starts playing, 2 when TTS speaks.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_MEDIA = 1;
    public static final int MODE_TTS = 2;

    public static final String SUFFIX = ".mp3";
    public static final String SLASH = "/";

    public static void addAudioUrl(ArrayList<String> fileList, String cardId)
    {
        // An unknown card ID gives null and adds nothing to the list.
        CardData cardData = DatabaseHandler.getInstance().getCardData(cardId);

        if (cardData != null)
        {
            addAudioUrlToList(fileList, cardData.getFrontStr(), cardData.getAudioFrontUrl());
            addAudioUrlToList(fileList, cardData.getBackStr(), cardData.getAudioBackUrl());
        }
    }

    public static void addAudioUrlToList(ArrayList<String> fileList, String str, String url) {
        // Texts longer than MAX_TTS_CHARS are never cached, which matches playMediaOrTTS sending
        // such texts straight to TTS.
        if (StrUtils.isValid(str) && str.length() <= Utils.MAX_TTS_CHARS && StrUtils.isValid(url)) {
            AppLog.dJob("Cache " + str);
            fileList.add(url);
        }
    }

    public static void addAudioUrl(ArrayList<String> fileList, String cardId, boolean isFront)
    {
        CardData cardData = DatabaseHandler.getInstance().getCardData(cardId);
        
        if (cardData != null)
        {
            addAudioUrlToList(fileList, isFront ? cardData.getFrontStr() : cardData.getBackStr(),
            		isFront ? cardData.getAudioFrontUrl() : cardData.getAudioBackUrl());
        }
    }

    public static void loadAudioFile(Context context, String audioUrl) {
        try {
            // Cached files are named after the MD5 of the last URL segment
            String[] splited = audioUrl.split(SLASH);
            // Example: for .../audio/abc.mp3, the last segment abc.mp3 is hashed and .mp3 is
            // appended again; playFile must derive the name the same way to find the file.
            String fileName = StrUtils.toMD5Str(splited[splited.length - 1]);
            String filePath = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC).getPath() + SLASH + fileName + SUFFIX;
            File audioFile = new File(filePath);

            // Only missing files are downloaded, and the method does not wait for the write to
            // finish.
            if (!audioFile.exists()) {
                Ion.with(context)
                        .load(audioUrl)
                        .write(audioFile);
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public static void playAudio(MediaPlayer mp, File audioFile) throws IOException {
        if (mp != null && audioFile != null) {
            try {
                AppLog.dJob("Play audio files");

                // The mode is set before playback starts; an IOException from setDataSource or
                // prepare goes to the caller, which in the download callback resets the mode to
                // default.
                ModePrefs.getInstance().putInt(ModePrefs.AUDIO_MODE, MODE_MEDIA);

                // reset returns the player to its idle state, which setDataSource requires even if
                // the player was playing another file.
                mp.reset();
                mp.setDataSource(audioFile.getPath());
                mp.prepare();
                mp.start();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns true when a cached file was handed to playAudio or a download was started, so true
     * does not mean sound played. Returns false when the file is absent and no network is
     * available, or on IOException or NullPointerException, so the caller can fall back to TTS.
     */
    public static boolean playFile(Context context, String audioUrl, final MediaPlayer finalMp) {
        try {
            String[] splited = audioUrl.split(SLASH);
            String fileName = StrUtils.toMD5Str(splited[splited.length - 1]);
            String filePath = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC).getPath() + SLASH + fileName + SUFFIX;

            final File audioFile = new File(filePath);

            if (audioFile.exists()) {
                AppLog.dJob("File exists play at freedom");
                playAudio(finalMp, audioFile);
                return true;
            } else {
                if (NetworkManager.isNetworkAvailable(context)) {
                    AppLog.dJob("File NOT exists play after download");
                    Ion.with(context)
                            .load(audioUrl)
                            .write(audioFile)
                            .setCallback(new FutureCallback<File>() {
                                @Override
                                public void onCompleted(Exception e, File result) {
                                    // A failed download plays nothing and resets the mode.
                                    if (e != null) {
                                        ModePrefs.getInstance().putInt(ModePrefs.AUDIO_MODE, MODE_DEFAULT);
                                        return;
                                    }
                                    try {
                                        playAudio(finalMp, result);
                                    } catch (IOException e1) {
                                        ModePrefs.getInstance()
                                                .putInt(ModePrefs.AUDIO_MODE,
                                                        MODE_DEFAULT);
                                        e1.printStackTrace();
                                    }

                                }
                            });

                    return true;
                }
            }

        } catch (IOException | NullPointerException ex) {
        }
        return false;
    }

    public static void playMediaOrTTS(Context context, MediaPlayer mp, TextToSpeech tts,
                                      String str,
                                      String url,
                                      String langCode,
                                      int currentGlobalLoadingMode) {
        // Example: with mode 0 and a text no longer than MAX_TTS_CHARS, the cached or downloaded
        // file is tried first; any non-zero mode, or a longer text, goes straight to TTS.
        if (currentGlobalLoadingMode != MODE_DEFAULT || str.length() > Utils.MAX_TTS_CHARS) {
            playTTS(str, langCode, tts);
        } else {
            if (!playFile(context, url, mp))
                playTTS(str, langCode, tts);
        }
    }

    public static void playTTS(String str, String langCode, TextToSpeech tts) {
        AppLog.d("Language code " + langCode);
        AppLog.dJob("Play TTS");
        // An invalid language code falls back to English.
        if (!StrUtils.isValid(langCode)) {
            langCode = "en";
        }

        if (StrUtils.isValid(str) && tts != null) {
            Locale loc = new Locale(langCode);
            int ret = tts.isLanguageAvailable(loc);

            // An unsupported language speaks nothing and records default mode; an invalid text or
            // a null engine does the same in the else branch.
            if (ret == TextToSpeech.LANG_NOT_SUPPORTED) {
                ModePrefs.getInstance().putInt(ModePrefs.AUDIO_MODE, MODE_DEFAULT);
            } else {
                tts.setLanguage(loc);
                ModePrefs.getInstance().putInt(ModePrefs.AUDIO_MODE, MODE_TTS);
                // QUEUE_FLUSH drops any utterance still queued, so the new text starts at once.
                tts.speak(str, TextToSpeech.QUEUE_FLUSH, null);
            }
        } else
            ModePrefs.getInstance().putInt(ModePrefs.AUDIO_MODE, MODE_DEFAULT);
    }

    public static void queue(Context context, ArrayList<String> fileList) {
        // Starts one background download per URL without waiting; files already cached are
        // skipped.
        for (String s : fileList) {
            AudioLoader.loadAudioFile(context, s);
        }
    }
}
