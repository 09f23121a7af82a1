/*
 * Lets the user pick the third pinyin component (S3) after S1 and S2 have been chosen, inside a
 * SelectPinYin activity that holds all the selections. onCreateView inflates the layout and
 * registers a close action in the toolbar. It then calls init, which reads S1 and S2 back from the
 * activity, shows them, and enables a subset of the ten choice buttons depending on the S2 value.
 * A click copies the button's label into the S3 display and reports it to the activity through
 * setS3Value. The Next button is then switched on and leads to mActivity.nextPage().
 */
package hk.drarenix.ckc.ckcpinyinsearch;

import android.graphics.Color;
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
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.github.nikartm.button.FitButton;

public class CS3Fragment extends Fragment implements View.OnClickListener {
    private SelectPinYin mActivity;
    private Boolean DebugMode;
    private View rootView;
    /**
     * Holds the choice buttons in the same order as btn_id; initBtnGroup fills it, and the index
     * of each button decides whether it is enabled.
     */
    private final FitButton[] btn = new FitButton[10];
    /**
     * Index 0 is the select-all button and indices 1 to 9 are btn00 to btn08, so "i >= 7" in
     * initBtnGroup means btn06, btn07 and btn08.
     */
    private final int[] btn_id = {
            R.id.btnAll, R.id.btn00, R.id.btn01, R.id.btn02, R.id.btn03,
            R.id.btn04, R.id.btn05, R.id.btn06, R.id.btn07, R.id.btn08
    };
    /**
     * Starts disabled and is turned on only once, by enableNextButton, after the first choice.
     */
    private FitButton btnNext;
    
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cs3, container, false);
        // setupMenu may run before init sets mActivity, because mActivity is used only inside
        // onCreateMenu, which runs later once the view lifecycle reaches RESUMED.
        setupMenu();
        init();
        return rootView;
    }

    @Override
    public void onStart() {
        // DebugMode is filled in by init during onCreateView, so it is already set by the time
        // onStart runs.
        if (DebugMode) {
            Log.d(getClass().toString(), "onStart");
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        if (DebugMode) {
            Log.d(getClass().toString(), "onResume");
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (DebugMode) {
            Log.d(getClass().toString(), "onPause");
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (DebugMode) {
            Log.d(getClass().toString(), "onStop");
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (DebugMode) {
            Log.v(getClass().toString(), "onDestroy");
        }
        super.onDestroy();
    }
    
    private void init() {
        FragmentActivity activity = getActivity();
        if (activity instanceof SelectPinYin) {
            mActivity = (SelectPinYin) activity;
        }
        // The debug flag is copied from the host activity, so lifecycle logging follows the
        // activity's setting.
        DebugMode = mActivity.DebugMode;
        /* Init Function.
            1. Get Current S1, S2 Value
            2. Setup Button Group
            3. Disable Next Button
        */
        FitButton S1 = rootView.findViewById(R.id.S1);
        // The S1 and S2 header buttons only display earlier selections; they get no click listener
        // here.
        S1.setText(mActivity.getS1Value());
        FitButton S2 = rootView.findViewById(R.id.S2);
        S2.setText(mActivity.getS2Value());
        // The stored S2 value decides which of the S3 buttons are offered.
        initBtnGroup(mActivity.getS2Value());
        
        btnNext = rootView.findViewById(R.id.btnNext);
        // Next stays inert until a choice is made, so the user cannot move on with S3 unset.
        btnNext.setEnabled(false); btnNext.setClickable(false);
    }
    
    private void setupMenu() {
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
                // The close action is a TextView set as the item's action view, so its own click
                // listener calls closePage; the menu item's selection callback is not used for it.
                TextView ActionCloseSelect = new TextView(getContext());
                ActionCloseSelect.setText(getResources().getString(R.string.action_close_select));
                ActionCloseSelect.setTextColor(ContextCompat.getColor(mActivity, R.color.colorAccent));
                ActionCloseSelect.setOnClickListener(closeView -> mActivity.closePage());
                ActionCloseSelect.setTypeface(null, Typeface.BOLD);
                ActionCloseSelect.setPadding(0, 0, 50, 0);
                ActionCloseSelect.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

                MenuItem closeMenuItem = menu.add(Menu.NONE, 1, Menu.NONE, R.string.action_close_select);
                closeMenuItem.setActionView(ActionCloseSelect).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // Returning false leaves item selection to other providers; closing is done by the
                // action view's listener instead.
                return false;
            }
        };
        
        // Binding to the view lifecycle owner with RESUMED shows the close item only while this
        // fragment's view is resumed. The item is removed when the view drops below that state or
        // is destroyed.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }
    
    private void initBtnGroup(String initType) {
        // When S2 is the select-all or select-none string, all ten buttons are enabled, wired and
        // white.
        if (initType.equals(getResources().getString(R.string.select_all_value)) || initType.equals(getResources().getString(R.string.select_none_value))) {
            for (int i = 0; i < btn.length; i++) {
                btn[i] = rootView.findViewById(btn_id[i]);
                btn[i].setEnabled(true); btn[i].setClickable(true);
                btn[i].setOnClickListener(this);
                btn[i].setButtonColor(Color.WHITE);
            }
        } else {
            // For an S2 ending in p, t or k, only btnAll (index 0) and btn06 to btn08 (indices 7
            // to 9) are usable, and btn00 to btn05 are greyed out. For example, S2 "ak" leaves
            // four buttons enabled.
            if (initType.endsWith("p") || initType.endsWith("t") || initType.endsWith("k")) {
                for (int i = 0; i < btn.length; i++) {
                    btn[i] = rootView.findViewById(btn_id[i]);
                    if (i == 0 || i >= 7) {
                        btn[i].setEnabled(true); btn[i].setClickable(true);
                        btn[i].setOnClickListener(this);
                        btn[i].setButtonColor(Color.WHITE);
                    } else {
                        // Disabled buttons get no click listener, so they never reach onClick.
                        btn[i].setEnabled(false); btn[i].setClickable(false);
                        btn[i].setButtonColor(ContextCompat.getColor(mActivity, R.color.fitbutton_disable_color));
                    }
                }
            } else {
                // Any other S2 enables btnAll and btn00 to btn05 (indices 0 to 6) and disables
                // btn06 to btn08.
                for (int i = 0; i < btn.length; i++) {
                    btn[i] = rootView.findViewById(btn_id[i]);
                    if (i < 7) {
                        btn[i].setEnabled(true); btn[i].setClickable(true);
                        btn[i].setOnClickListener(this);
                        btn[i].setButtonColor(Color.WHITE);
                    } else {
                        btn[i].setEnabled(false); btn[i].setClickable(false);
                        btn[i].setButtonColor(ContextCompat.getColor(mActivity, R.color.fitbutton_disable_color));
                    }
                }
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        // The button is looked up again by the clicked view's id, and its label text becomes the
        // S3 value.
        FitButton btnPressed = rootView.findViewById(v.getId());
        String CS3Value = btnPressed.getText();
        setCS3Value(CS3Value);
    }
    
    private void setCS3Value(String CS3Value) {
        FitButton updateCS3 = rootView.findViewById(R.id.S3);
        updateCS3.setText(CS3Value);
        // Only the select-all label is translated, to "-"; every other label is passed to the
        // activity unchanged, and the S3 display always shows the raw label.
        if (CS3Value.equals(getResources().getString(R.string.select_all_value))) {
            // Return Other all element to represent select all pinyin element
            mActivity.setS3Value("-");
        } else {
            mActivity.setS3Value(CS3Value);
        }
        enableNextButton();
    }
    
    private void enableNextButton() {
        // The isEnabled guard makes this run once, so later choices just overwrite S3 without
        // adding the listener again.
        if (!btnNext.isEnabled()) {
            btnNext.setEnabled(true);
            btnNext.setClickable(true);
            btnNext.setButtonColor(ContextCompat.getColor(mActivity, R.color.fitbutton_enable_color));
            btnNext.setOnClickListener(nextView -> mActivity.nextPage());
        }
    }
}
