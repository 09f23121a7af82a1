/*
 * First step of pinyin selection in a SelectPinYin activity, showing a grid of 25 buttons, one of
 * which selects all. onCreateView registers a close action in the toolbar, and init wires every
 * button to this fragment's onClick and leaves Next disabled. A click shows the label in the S1
 * display and stores a value in the activity through setS1Value, mapping select-all to "-" and
 * select-none to an empty string. The first click also enables Next, which calls
 * mActivity.nextPage().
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
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.github.nikartm.button.FitButton;

public class MS1Fragment extends Fragment implements View.OnClickListener {
    private SelectPinYin mActivity;
    private Boolean DebugMode;
    private View rootView;
    /**
     * Filled in the order of btn_id: index 0 is btnAll and indices 1 to 24 are btn00 to btn23.
     */
    private final FitButton[] btn = new FitButton[25];
    private final int[] btn_id = {
            R.id.btnAll, R.id.btn00, R.id.btn01, R.id.btn02, R.id.btn03, R.id.btn04, R.id.btn05,
            R.id.btn06, R.id.btn07, R.id.btn08, R.id.btn09, R.id.btn10, R.id.btn11, R.id.btn12,
            R.id.btn13, R.id.btn14, R.id.btn15, R.id.btn16, R.id.btn17, R.id.btn18, R.id.btn19,
            R.id.btn20, R.id.btn21, R.id.btn22, R.id.btn23
    };
    private FitButton btnNext;
    
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ms1, container, false);
        // onCreateMenu, which uses mActivity, does not run until the view lifecycle is resumed,
        // which is after init has set mActivity.
        setupMenu();
        init();
        return rootView;
    }

    @Override
    public void onStart() {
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
        // Copied from the activity so lifecycle logging follows its debug setting.
        DebugMode = mActivity.DebugMode;
        /*
        1. Setup Button Group
        2. Disable Next Button
        */
        for (int i = 0; i < btn.length; i++) {
            btn[i] = rootView.findViewById(btn_id[i]);
            btn[i].setOnClickListener(this);
        }

        btnNext = rootView.findViewById(R.id.btnNext);
        // Next starts inert, so the user must pick an S1 value before moving on.
        btnNext.setEnabled(false); btnNext.setClickable(false);
    }
    
    private void setupMenu() {
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
                // The action view's own listener performs the close; onMenuItemSelected does not
                // handle it.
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
                return false;
            }
        };
        
        // Tying the provider to the view lifecycle with RESUMED shows the close item only while
        // this view is resumed and removes it afterwards.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    @Override
    public void onClick(View v) {
        // The pressed button's label is the value; looking it up by id in rootView gives back the
        // button that was clicked.
        FitButton btnPressed = rootView.findViewById(v.getId());
        String Pinyin = btnPressed.getText();
        setMS1Value(Pinyin);
    }
    
    private void setMS1Value(String Pinyin) {
        FitButton updateS1 = rootView.findViewById(R.id.S1);
        updateS1.setText(Pinyin);
        // S1 always shows the raw label, and only the value given to the activity is mapped. For
        // example, tapping select-all shows its label but stores "-", and tapping select-none
        // stores "".
        if (Pinyin.equals(getResources().getString(R.string.select_all_value))) {
            // Return Other all element to represent select all pinyin element
            mActivity.setS1Value("-");
        } else if (Pinyin.equals(getResources().getString(R.string.select_none_value))){
            // Return Empty string
            mActivity.setS1Value("");
        } else {
            // Return Value as Pinyin
            mActivity.setS1Value(Pinyin);
        }
        enableNextButton();
    }
    
    private void enableNextButton() {
        // Guarded by isEnabled, so the listener and colour are set only on the first choice; later
        // clicks only replace S1.
        if (!btnNext.isEnabled()) {
            btnNext.setEnabled(true);
            btnNext.setClickable(true);
            btnNext.setButtonColor(ContextCompat.getColor(mActivity, R.color.fitbutton_enable_color));
            btnNext.setOnClickListener(nextView -> mActivity.nextPage());
        }
    }
}
