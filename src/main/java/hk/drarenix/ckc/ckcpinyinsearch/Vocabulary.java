/*
 * Inflates a vocabulary row showing a word, then adds up to three sound buttons: a Cantonese one
 * for wordILE, a Mandarin one for wordMandarin, and a meaning one for wordDefinition. A button is
 * skipped when its text is empty. Each button is configured and initialised before being added to
 * its own flex container.
 */
package hk.drarenix.ckc.ckcpinyinsearch;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

public class Vocabulary extends LinearLayout {

    private final Context context;
    private Application application;

    public Vocabulary(Context context) {
        super(context);
        this.context = context;
    }

    public Vocabulary(Context context, Application application) {
        super(context);
        this.context = context;
        this.application = application;
    }

    /**
     * Every argument is used through isEmpty, toLowerCase or toUpperCase, so none may be null.
     */
    public void init(String Word,
                     String wordILE,
                     String wordMandarin,
                     String wordDefinition,
                     String wordDefinitionSound) {

        FlexboxLayout flItem;
        SoundButton sBtn;
        FlexboxLayout.LayoutParams params;

        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.vocabulary, this);

        TextView txtvWord = view.findViewById(R.id.txtvWord);
        txtvWord.setText(Word);

        if (!wordILE.isEmpty()) {
            flItem = view.findViewById(R.id.flWordILE);
            sBtn = new SoundButton(context, application);
            // The label and sound name are both lowercased, so the audio path and the server check
            // use the lowercase form.
            sBtn.setButtonText(wordILE.toLowerCase());
            sBtn.setSoundName(wordILE.toLowerCase());
            sBtn.setMode("word");
            sBtn.setLang("cant");
            params = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
            // init must follow the setters, because it reads the mode, language and sound name to
            // build the path and start the check.
            sBtn.init();
            flItem.addView(sBtn, params);
        }

        if (!wordMandarin.isEmpty()) {
            flItem = view.findViewById(R.id.flWordMandarin);
            sBtn = new SoundButton(context, application);
            sBtn.setButtonText(wordMandarin.toLowerCase());
            sBtn.setSoundName(wordMandarin.toLowerCase());
            sBtn.setMode("word");
            sBtn.setLang("mand");
            params = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
            sBtn.init();
            flItem.addView(sBtn, params);
        }

        if (!wordDefinition.isEmpty()) {
            flItem = view.findViewById(R.id.flWordDefinition);
            sBtn = new SoundButton(context, application);
            sBtn.setButtonText(wordDefinition);
            // The label shows the definition text as given, but the sound comes from
            // wordDefinitionSound in upper case; only wordDefinition is checked for emptiness.
            sBtn.setSoundName(wordDefinitionSound.toUpperCase());
            sBtn.setMode("meaning");
            sBtn.setLang("");
            params = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
            sBtn.init();
            flItem.addView(sBtn, params);
        }
    }
}
