/*
 * Wraps one FitButton in a LinearLayout and chooses its click action with a mode string. The
 * caller sets the label, mode and parameter through the setters and then calls init. init inflates
 * the layout into this view, shows the label, and installs a listener that dispatches on the mode
 * to the stroke, practice or advanced-search methods of the WordDetail activity.
 */
package hk.drarenix.ckc.ckcpinyinsearch;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.github.nikartm.button.FitButton;

public class FunctionalButton extends LinearLayout {
    private final Context context;
    private SharedPreferences sharedPref;
    private WordDetail mActivity;

    private String ButtonText;
    private String FunctionMode;
    private String Param;

    public FunctionalButton(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * This constructor supplies the activity that the click handler calls into.
     */
    public FunctionalButton(Context context, WordDetail mActivity) {
        super(context);
        this.context = context;
        this.mActivity = mActivity;
    }

    public void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the root attaches the layout to it, and the returned root is
        // this view itself.
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.functional_button, this);
        FitButton fitButton = linearLayout.findViewById(R.id.fbWord);
        // The label is copied at init time, so setText must come before init; mode and param are
        // read at click time, so they take effect even if set later.
        fitButton.setText(this.ButtonText);
        fitButton.setOnClickListener(view -> {
            switch (FunctionMode) {
                case "GIF":
                    System.out.println("StrokesLink Click");
                    this.mActivity.showStroke(Param);
                    break;
                case "Practice":
                    System.out.println("CkcStrokesLink Click");
                    this.mActivity.showCkcstrokes(Param);
                    break;
                case "ZhuYin" :
                    // The "ZhuYin" preferences file is looked up by Param; a missing key yields an
                    // empty string, which is still passed on.
                    sharedPref = this.mActivity.getSharedPreferences("ZhuYin", Context.MODE_PRIVATE);
                    String SPData = sharedPref.getString(Param, "");
                    System.out.println("ZhuYin Click: " + Param + ", value: " + SPData);
                    this.mActivity.IntentAdvancedSearchPage("ZhuYin", SPData, Param);
                    break;
                case "CKCCode":
                    System.out.println("kCKC Click: " + this.ButtonText);
                    // For CKCCode the button's own label is passed both as the search value and as
                    // the display value.
                    this.mActivity.IntentAdvancedSearchPage("CKCCode", this.ButtonText, this.ButtonText);
                    break;
                default:
                    System.out.println("Nil Click");
                    break;
            }
        });
    }

    public void setText(String text) {
        this.ButtonText = text;
    }

    public void setMode(String mode) {
        this.FunctionMode = mode;
    }

    public void setParam(String param) {
        this.Param = param;
    }
}
