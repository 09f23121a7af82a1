/*
 * Shows a grid of 21 buttons for choosing the first value (S1) and passes the choice to the host
 * SelectPinYin. A click copies the button's text into the S1 display and sends a mapped value
 * through setS1Value, then turns on the Next button, which calls nextPage. The action bar gets a
 * bold "close" text that calls closePage. init expects the host to be a SelectPinYin, since it
 * reads mActivity.DebugMode right after the cast.
 */
package hk.drarenix.ckc.ckcpinyinsearch;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.github.nikartm.button.FitButton;

/**
 * Select Pin Tone Page Fragment for ILE (CS1)
 */
public class CS1Fragment extends Fragment implements View.OnClickListener {

    // Debug Mode
    private Boolean DebugMode;

    // Point to SelectPinYin Value
    private SelectPinYin mActivity;

    // Current Fragment Container
    private View rootView;

    // Buttons
    private final FitButton[] btn = new FitButton[21];
    /**
     * Matched with btn by index: slot 0 is the All button and slots 1 to 20 are btn00 to btn19.
     * The loop in init runs to btn.length, so both arrays must keep 21 entries.
     */
    private final int[] btn_id = {R.id.btnAll, R.id.btn00, R.id.btn01, R.id.btn02, R.id.btn03, R.id.btn04,
            R.id.btn05, R.id.btn06, R.id.btn07, R.id.btn08, R.id.btn09, R.id.btn10, R.id.btn11,
            R.id.btn12, R.id.btn13, R.id.btn14, R.id.btn15, R.id.btn16, R.id.btn17, R.id.btn18, R.id.btn19};
    /**
     * Starts disabled and gets its click listener only after the first choice.
     */
    private FitButton btnNext;

    /**
     * Constructor
     */
    public CS1Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_cs1, container, false);
        // The menu callbacks use mActivity, which init sets, but the provider only runs once the
        // view reaches RESUMED, after both calls have finished.
        setupMenu();
        init();
        return rootView;
    }

    /**
     * Execute when Android Creates Fragment
     */
    @Override
    public void onStart() {
        // DebugMode is a Boolean that init fills in, so it must not be read before onCreateView
        // has run.
        if(DebugMode) Log.d(getClass().toString(), "onStart");
        super.onStart();
    }

    /**
     * Execute when Android Resumes Fragment
     */
    @Override
    public void onResume() {
        if(DebugMode) Log.d(getClass().toString(), "onResume");
        super.onResume();
    }

    /**
     * Execute when Android Pauses Fragment
     */
    @Override
    public void onPause() {
        if(DebugMode) Log.d(getClass().toString(), "onPause");
        super.onPause();
    }

    /**
     * Execute when Android To Background
     */
    @Override
    public void onStop() {
        if(DebugMode) Log.d(getClass().toString(), "onStop");
        super.onStop();
    }

    /**
     * Execute when Android Destroy
     */
    @Override
    public void onDestroy() {
        if (DebugMode) Log.v(getClass().toString(), "onDestroy");
        super.onDestroy();
    }

    /**
     * Initial Fragment
     */
    private void init(){

        if (getActivity() instanceof SelectPinYin) {
            mActivity = (SelectPinYin) getActivity();
        }

        DebugMode = mActivity.DebugMode;

        // Every button uses this fragment as its listener, so one onClick handles all 21.
        for(int i = 0; i < btn.length; i++){
            btn[i] = rootView.findViewById(btn_id[i]);
            btn[i].setOnClickListener(this);
        }

        btnNext = rootView.findViewById(R.id.btnNext);

        // Disable next button
        btnNext.setEnabled(false);
        btnNext.setClickable(false);
    }

    /**
     * Create the menu for Select Fragment
     */
    private void setupMenu() {
        MenuProvider menuProvider = new MenuProvider() {

            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // With an action view set, taps go to this TextView's own listener rather than to
                // onMenuItemSelected, so closing the page happens here.
                TextView tv = new TextView(getContext());
                tv.setText(getResources().getString(R.string.action_close_select));
                tv.setTextColor(ContextCompat.getColor(mActivity, R.color.colorAccent));
                tv.setOnClickListener(v -> mActivity.closePage());
                tv.setTypeface(null, Typeface.BOLD);
                tv.setPadding(0,0,50,0);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

                // Item id 1 and SHOW_AS_ACTION_ALWAYS keep the close text in the bar and out of
                // the overflow menu.
                MenuItem mi = menu.add(Menu.NONE, 1, Menu.NONE, R.string.action_close_select);
                mi.setActionView(tv);
                mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem item) {
                // Handle item selection
                return false;
            }
        };
        // Tied to the view lifecycle at RESUMED, so the item is added on resume and removed when
        // the fragment pauses or its view is destroyed.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }


    /**
     * OnClick event for all buttons
     * @param v View button
     */
    @Override
    public void onClick(View v) {
        // Finds the clicked view again by id and casts it, so every view that has this listener
        // must be a FitButton.
        setCS1Value(((FitButton)rootView.findViewById(v.getId())).getText());

    }

    /**
     * Setup Character Pinyin Tone Value
     */
    private void setCS1Value(String value){

        ((FitButton)rootView.findViewById(R.id.S1)).setText(value);

        // The All label becomes "-". For example, a button whose text equals select_all_value
        // shows that text in S1 but stores "-".
        if(value.equals(getResources().getString(R.string.select_all_value))){
            mActivity.setS1Value("-");
        } else if(value.equals(getResources().getString(R.string.select_none_value))) {
            // The None label becomes an empty string, and any other label is stored as it is.
            mActivity.setS1Value("");
        } else {
            mActivity.setS1Value(value);
        }

        enableNextButton();

    }

    /**
     * Enable the Next Page Button
     */
    private void enableNextButton() {
        // The guard means the color change and Next listener are set only on the first choice;
        // later clicks leave them as they are.
        if (!btnNext.isEnabled()) {
            btnNext.setEnabled(true);
            btnNext.setClickable(true);
            btnNext.setButtonColor(ContextCompat.getColor(mActivity, R.color.fitbutton_enable_color));
            btnNext.setOnClickListener(v2 -> mActivity.nextPage());
        }
    }


}
