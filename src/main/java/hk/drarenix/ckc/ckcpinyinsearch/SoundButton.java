/*
 * Provides a labelled button that plays an audio clip from a path built out of AppSetting values.
 * Callers set the label, sound name, mode and language, then call init. init inflates the layout,
 * builds the audio path from the mode and language, and leaves the button disabled. If the network
 * is available, it also posts the sound name, mode and language to a check URL in the background.
 * Only a response of "1" enables the button. Each tap then creates a MediaPlayer that prepares
 * asynchronously and starts when ready. The player is released on completion, error or detach, and
 * isPlaying blocks overlapping taps.
 */
package hk.drarenix.ckc.ckcpinyinsearch;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.github.nikartm.button.FitButton;

import java.io.IOException;
import java.util.HashMap;

public class SoundButton extends LinearLayout implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private final Context context;
    private FitButton sbWord;
    private String ButtonText;
    /**
     * Set to true from the tap until releaseMediaPlayer runs, so a second player cannot be started
     * meanwhile.
     */
    private Boolean isPlaying;
    private String SoundName;
    private String SoundPath;
    /**
     * The modes handled in init are "character", "word", "meaning", "lshk" and "definition".
     */
    private String Mode;
    private String Lang;
    private Application application;
    /**
     * Null whenever no sound is loading or playing.
     */
    private MediaPlayer mMediaPlayer = null;

    public SoundButton(Context context) {
        super(context);
        this.context = context;
    }

    public SoundButton(Context context, Application application) {
        super(context);
        this.context = context;
        this.application = application;
    }

    /**
     * The setters must be called first: Mode and Lang are read here, and a switch on a null String
     * throws NullPointerException.
     */
    public void init(){
        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.sound_button, this);

        // "character" and "word" choose the Cantonese or Mandarin path by Lang and trim the name
        // with CheckViableName. The other modes use the sound name as given. An unknown mode or
        // language gives an empty path.
        switch (Mode) {
            case "character":
            case "word":
                if (Lang.equals("cant")) {
                    if (Mode.equals("word")) {
                        SoundPath = AppSetting.getWordCantPath() + CheckViableName(SoundName) + AppSetting.getAudExtension();
                    } else {
                        SoundPath = AppSetting.getCantPath() + CheckViableName(SoundName) + AppSetting.getAudExtension();
                    }
                }
                else if (Lang.equals("mand")) {
                    if (Mode.equals("word")) {
                        SoundPath = AppSetting.getWordMandPath() + CheckViableName(SoundName) + AppSetting.getAudExtension();
                    } else {
                        SoundPath = AppSetting.getMandPath() + CheckViableName(SoundName) + AppSetting.getAudExtension();
                    }
                }
                else {
                    SoundPath = "";
                }
                break;

            case "meaning":
                SoundPath = AppSetting.getWordEngPath() + SoundName + AppSetting.getAudExtension();
                break;

            case "lshk":
                SoundPath = AppSetting.getLSHKPath() + SoundName + AppSetting.getAudExtension();
                break;

            case "definition":
                SoundPath = AppSetting.getEngPath() + SoundName + AppSetting.getAudExtension();
                break;

            default:
                SoundPath = "";
                break;
        }

        System.out.println("SoundPath: " + SoundPath);

        isPlaying = false;

        sbWord = view.findViewById(R.id.sbWord);
        sbWord.setText(ButtonText);
        // The button stays disabled until the server check confirms the sound exists.
        sbWord.setEnabled(false);
        sbWord.setClickable(false);

        // With no network at this point no check is made, so the button stays disabled for the
        // life of this view.
        if (NetworkUtils.isNetworkAvailable(application)) {
            CheckSoundExistTask(this, SoundName, Mode, Lang);
        }
    }

    /**
     * Creates a new player for each play and prepares it asynchronously, so loading does not block
     * the caller; playback begins in onPrepared. If any setup step throws, the player is released,
     * which also clears isPlaying, and a failure toast is shown.
     */
    private void PlaySound(String SoundPath) {
        try {
            mMediaPlayer = new MediaPlayer();
            AudioAttributes audioAttributes =
                    new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build();
            mMediaPlayer.setAudioAttributes(audioAttributes);
            mMediaPlayer.setDataSource(SoundPath);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            releaseMediaPlayer();
            showFailToast();
            Log.e("Exception Message", String.valueOf(e.getMessage()));
        }
    }

    private void releaseMediaPlayer() {
        // If the media player is not null, then it may be currently playing a sound.
        if (mMediaPlayer != null) {
            // Regardless of the current state of the media player, release its resources
            // because we no longer need it.
            mMediaPlayer.release();

            // Set the media player back to null. For our code, we've decided that
            // setting the media player to null is an easy way to tell that the media player
            // is not configured to play an audio file at the moment.
            mMediaPlayer = null;
            isPlaying = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Leaving the page stops and frees a sound still loading or playing.
        releaseMediaPlayer();
        super.onDetachedFromWindow();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        System.out.println("onCompletion");
        releaseMediaPlayer();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        System.out.println("onError");
        releaseMediaPlayer();
        // Returning false makes MediaPlayer call onCompletion as well; by then mMediaPlayer is
        // already null, so the second release does nothing.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        System.out.println("onPrepared");
        mediaPlayer.start();
    }

    /**
     * Cuts the name at one character before the first "(", which drops the bracket and the
     * character before it. For example, "abc (d)" has "(" at index 4, so substring(0, 3) gives
     * "abc". Names without "(" are returned unchanged.
     */
    private String CheckViableName(String SoundName) {
        String returnName = "";

        if (SoundName.contains("(")) {
            returnName = SoundName.substring(0, SoundName.indexOf("(") - 1);
            System.out.println("SoundName: " + returnName);
        } else {
            returnName = SoundName;
            System.out.println("SoundName: " + returnName);
        }

        return returnName;
    }

    private void showFailToast(){
        Toast.makeText(context, getResources().getString(R.string.info_playsound_fail), Toast.LENGTH_SHORT).show();
    }

    public void setSoundName(String SoundName) {
        this.SoundName = SoundName;
    }

    public void setButtonText(String ButtonText) {
        this.ButtonText = ButtonText;
    }

    public void setMode(String Mode) {
        this.Mode = Mode;
    }

    public void setLang(String Lang) {
        this.Lang = Lang;
    }

    /**
     * Only a result of exactly "1" enables the button; null, which means the request failed, or
     * any other text leaves it disabled. The isEnabled check means repeated calls do not attach a
     * second listener.
     */
    public void enableSoundButton(String Result) {
        if ((Result != null) && Result.equals("1")) {
            if (!sbWord.isEnabled()) {
                sbWord.setEnabled(true);
                sbWord.setClickable(true);
                sbWord.setButtonColor(ContextCompat.getColor(context, R.color.fitbutton_enable_color));
                sbWord.setOnClickListener(view -> {
                    // Taps are ignored while a sound is loading or playing, and the network is
                    // checked again at tap time.
                    if (!isPlaying) {
                        if (NetworkUtils.isNetworkAvailable(application)) {
                            isPlaying = true;
                            PlaySound(SoundPath);
                        } else {
                            showFailToast();
                        }
                    }
                });
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void CheckSoundExistTask(SoundButton sButton, String SoundName, String Mode, String Lang) {
        // The response string, or null if the POST threw IOException, is passed to
        // enableSoundButton.
        Async.execute(new Async.Task<String>() {

            @Override
            public String doAsync() {
                String result = null;
                try {
                    HashMap<String, String> postDataParams = new HashMap<>();
                    // The sound name is sent untrimmed, even though the audio path for "character"
                    // and "word" uses the CheckViableName form.
                    postDataParams.put("soundname", SoundName);
                    postDataParams.put("mode", Mode);
                    postDataParams.put("lang", Lang);
                    String params = PublicFunction.hashMapToUrl(postDataParams);
                    String url = AppSetting.getCheckSoundExistConnUrl();
                    result = Request.post(url, params);
                }
                catch (IOException e) {
                    Log.e("Exception Message", String.valueOf(e.getMessage()));
                }
                return result;
            }

            @Override
            public void doSync(String result) {
                if (sButton != null) {
                    sButton.enableSoundButton(result);
                }
            }
        });
    }
}
