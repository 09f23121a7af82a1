/*
 * Third-step pinyin picker inside a SelectPinYin activity, offering six buttons, where index 0
 * selects all. init shows the S1 and S2 values already stored in the activity, wires all buttons
 * to onClick and leaves Next disabled. A click puts the label into the S3 display and stores it
 * through setS3Value, with select-all mapped to "-". The first choice also enables Next, which
 * calls mActivity.nextPage().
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

public class MS3Fragment extends Fragment implements View.OnClickListener {
    private SelectPinYin mActivity;
    private Boolean DebugMode;
    private View rootView;
    /**
     * Matches btn_id by index: btnAll first, then btn00 to btn04.
     */
    private final FitButton[] btn = new FitButton[6];
    private final int[] btn_id = {
            R.id.btnAll, R.id.btn00, R.id.btn01, R.id.btn02, R.id.btn03, R.id.btn04
    };
    private FitButton btnNext;
    
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ms3, container, false);
        // setupMenu may come before init because mActivity is used only inside onCreateMenu, which
        // runs once the view is resumed.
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
        // Copied from the host activity so the lifecycle logs follow its debug flag.
        DebugMode = mActivity.DebugMode;

        /* Init Function.
        1. Get Current S1, S2 Value
        2. Setup Button Group
        3. Disable Next Button
         */
        FitButton S1 = rootView.findViewById(R.id.S1);
        // S1 and S2 only display the earlier choices read from the activity; they are not
        // clickable here.
        S1.setText(mActivity.getS1Value());
        FitButton S2 = rootView.findViewById(R.id.S2);
        S2.setText(mActivity.getS2Value());

        // All six buttons are wired whatever the stored S2 is; their enabled state comes from the
        // layout.
        for (int i = 0; i < btn.length; i++) {
            btn[i] = rootView.findViewById(btn_id[i]);
            btn[i].setOnClickListener(this);
        }

        btnNext = rootView.findViewById(R.id.btnNext);
        // Next stays inert until an S3 value is chosen.
        btnNext.setEnabled(false); btnNext.setClickable(false);
    }
    
    private void setupMenu() {
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
                TextView ActionCloseSelect = new TextView(getContext());
                ActionCloseSelect.setText(getResources().getString(R.string.action_close_select));
                ActionCloseSelect.setTextColor(ContextCompat.getColor(mActivity, R.color.colorAccent));
                // Closing is done by this action view's listener; onMenuItemSelected returns false
                // and handles nothing.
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
        
        // The close item exists only while this fragment's view is at least resumed, and it is
        // removed when the view drops below that state or is destroyed.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    @Override
    public void onClick(View v) {
        // The clicked view's id is used to find the same button in rootView, and its label becomes
        // the S3 value.
        FitButton btnPressed = rootView.findViewById(v.getId());
        String Pinyin = btnPressed.getText();
        setMS3Value(Pinyin);
    }
    
    private void setMS3Value(String Pinyin) {
        FitButton updateS3 = rootView.findViewById(R.id.S3);
        updateS3.setText(Pinyin);
        // Only select-all is mapped, to "-"; any other label goes to the activity unchanged, and
        // S3 always shows the raw label. For example, tapping btn00 stores exactly its label text.
        if (Pinyin.equals(getResources().getString(R.string.select_all_value))) {
            // Return Other all element to represent select all pinyin element
            mActivity.setS3Value("-");
        } else {
            mActivity.setS3Value(Pinyin);
        }
        enableNextButton();
    }
    
    private void enableNextButton() {
        // The body runs only on the first choice, so the listener is set once and later clicks
        // only update S3.
        if (!btnNext.isEnabled()) {
            btnNext.setEnabled(true);
            btnNext.setClickable(true);
            btnNext.setButtonColor(ContextCompat.getColor(mActivity, R.color.fitbutton_enable_color));
            btnNext.setOnClickListener(nextView -> mActivity.nextPage());
        }
    }
}
