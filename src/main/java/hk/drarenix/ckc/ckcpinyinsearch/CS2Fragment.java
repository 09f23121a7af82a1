/*
 * Lets the user pick the S2 value of the pinyin picker by tapping one of a grid of buttons, hands
 * the choice to the hosting SelectPinYin, then enables a Next button that asks it to move on.
 * onCreateView inflates the layout from getLayoutId, adds a close action to the activity's menu,
 * and points every id from getButtonIds at onClick; MS2Fragment overrides only those two methods.
 * The S1 display is filled once, when the view is made. Next starts disabled and becomes live on
 * the first tap.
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

/**
 * Step of the pinyin picker that sets S2, the final (ILE; MS2Fragment shows the Pinyin finals).
 * It shows the S1 already chosen and keeps all its buttons live.
 */
public class CS2Fragment extends Fragment implements View.OnClickListener {
    /**
     * Host activity that stores the chosen values and moves between pages; assigned in init only
     * when the activity is a SelectPinYin.
     */
    private SelectPinYin mActivity;
    /**
     * Copied from the activity in init; the lifecycle logging below reads it.
     */
    private Boolean DebugMode;
    private View rootView;
    /**
     * Starts disabled; enableNextButton turns it on and attaches its listener the first time an S2
     * is chosen.
     */
    private FitButton btnNext;

    /**
     * The layout of this step
     */
    int getLayoutId() {
        return R.layout.fragment_cs2;
    }

    /**
     * Its buttons: btnAll, then btn00 to btn52, one per final
     */
    int[] getButtonIds() {
        return new int[]{
                R.id.btnAll, R.id.btn00, R.id.btn01, R.id.btn02, R.id.btn03, R.id.btn04, R.id.btn05,
                R.id.btn06, R.id.btn07, R.id.btn08, R.id.btn09, R.id.btn10, R.id.btn11, R.id.btn12,
                R.id.btn13, R.id.btn14, R.id.btn15, R.id.btn16, R.id.btn17, R.id.btn18, R.id.btn19,
                R.id.btn20, R.id.btn21, R.id.btn22, R.id.btn23, R.id.btn24, R.id.btn25, R.id.btn26,
                R.id.btn27, R.id.btn28, R.id.btn29, R.id.btn30, R.id.btn31, R.id.btn32, R.id.btn33,
                R.id.btn34, R.id.btn35, R.id.btn36, R.id.btn37, R.id.btn38, R.id.btn39, R.id.btn40,
                R.id.btn41, R.id.btn42, R.id.btn43, R.id.btn44, R.id.btn45, R.id.btn46, R.id.btn47,
                R.id.btn48, R.id.btn49, R.id.btn50, R.id.btn51, R.id.btn52
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout comes from the overridable getLayoutId, so a subclass keeps all the logic
        // below with its own grid.
        rootView = inflater.inflate(getLayoutId(), container, false);
        setupMenu();
        // init looks up views inside rootView, so it must run after the inflate.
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
        DebugMode = mActivity.DebugMode;
        /* Init Function.
        1. Get Current S1 Value
        2. Setup Button Group
        3. Disable Next Button
         */
        FitButton S1 = rootView.findViewById(R.id.S1);
        // Shows the earlier step's choice as read now; it is not refreshed later.
        S1.setText(mActivity.getS1Value());

        // All listeners lead to onClick, which uses the tapped button's label as the value.
        for (int id : getButtonIds()) {
            rootView.findViewById(id).setOnClickListener(this);
        }

        btnNext = rootView.findViewById(R.id.btnNext);
        // Both disabled and unclickable until a value is chosen, so the user cannot skip this
        // step.
        btnNext.setEnabled(false); btnNext.setClickable(false);
    }

    private void setupMenu() {
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
                // A TextView as the action view shows the item as bold accent text; taps reach its
                // own listener, which calls closePage, rather than onMenuItemSelected.
                TextView ActionCloseSelect = new TextView(getContext());
                ActionCloseSelect.setText(getResources().getString(R.string.action_close_select));
                ActionCloseSelect.setTextColor(ContextCompat.getColor(mActivity, R.color.colorAccent));
                ActionCloseSelect.setOnClickListener(closeView -> mActivity.closePage());
                ActionCloseSelect.setTypeface(null, Typeface.BOLD);
                ActionCloseSelect.setPadding(0, 0, 50, 0);
                ActionCloseSelect.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

                // Item id 1, shown always in the action bar rather than in the overflow.
                MenuItem closeMenuItem = menu.add(Menu.NONE, 1, Menu.NONE, R.string.action_close_select);
                closeMenuItem.setActionView(ActionCloseSelect).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return false;
            }
        };

        // Tied to the view's lifecycle at RESUMED, so the close action appears while this step is
        // resumed and is removed when it is not.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    @Override
    public void onClick(View v) {
        // Finds v's id again within rootView to read the label as a FitButton's text.
        FitButton btnPressed = rootView.findViewById(v.getId());
        setS2Value(btnPressed.getText());
    }

    private void setS2Value(String Pinyin) {
        FitButton updateS2 = rootView.findViewById(R.id.S2);
        updateS2.setText(Pinyin);
        // Select-all stores "-", select-none stores "", and any other label is stored as shown.
        if (Pinyin.equals(getResources().getString(R.string.select_all_value))) {
            mActivity.setS2Value("-");
        } else if (Pinyin.equals(getResources().getString(R.string.select_none_value))) {
            mActivity.setS2Value("");
        } else {
            mActivity.setS2Value(Pinyin);
        }
        // Every tap overwrites S2; Next is set up only on the first, because enableNextButton
        // checks isEnabled.
        enableNextButton();
    }

    private void enableNextButton() {
        // The guard stops the colour and listener from being reapplied on later taps.
        if (!btnNext.isEnabled()) {
            btnNext.setEnabled(true);
            btnNext.setClickable(true);
            btnNext.setButtonColor(ContextCompat.getColor(mActivity, R.color.fitbutton_enable_color));
            btnNext.setOnClickListener(nextView -> mActivity.nextPage());
        }
    }
}
