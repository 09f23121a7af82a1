/*
 * Shows one advanced search: it takes a search mode, value and display name from the launching
 * Intent or from saved state, titles a custom action bar by the mode, and puts a new
 * AdvancedSearchFragment in the content container. The fragment reads the mode and value back
 * through getSearchParams, asks for the title again once its results are shown, and calls
 * IntentWordDetailPage to open WordDetail for a tapped character. The three fields are saved in
 * onSaveInstanceState and read back in init, so a recreated screen runs the same search again.
 */
package hk.drarenix.ckc.ckcpinyinsearch;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class AdvancedSearch extends AppCompatActivity {
	private String searchMode;
	private String searchValue;
	private String searchName;
	private FragmentManager manager;
	/**
	 * Read once when the activity is built; it gates the lifecycle logs here and is copied by the
	 * fragment in its init.
	 */
	public Boolean DebugMode = AppSetting.getDebugMode();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advanced_search);

		// The custom header view goes in first, because init ends in showPage, which writes the
		// title into that view's actionbar_textview.
		initActionBar();
		init(savedInstanceState);
	}

	@Override
	protected void onStart() {
		if (DebugMode)
			Log.d(this.getClass().toString(), "onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		if (DebugMode)
			Log.d(this.getClass().toString(), "onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (DebugMode)
			Log.d(this.getClass().toString(), "onPause");
		super.onPause();
	}
	@Override
	protected void onStop() {
		if (DebugMode)
			Log.d(this.getClass().toString(), "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (DebugMode)
			Log.d(this.getClass().toString(), "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys differ from the lower-case Intent extra keys; init reads both sets.
		outState.putString("SEARCH_MODE", searchMode);
		outState.putString("SEARCH_VALUE", searchValue);
		outState.putString("SEARCH_NAME", searchName);
		super.onSaveInstanceState(outState);
	}

    private void init(Bundle savedInstanceState) {
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
	    getSupportActionBar().setTitle("");

		manager = getSupportFragmentManager();

		Bundle bundle = this.getIntent().getExtras();
	    if (bundle != null) {
		    searchMode = bundle.getString("search_mode");
		    searchValue = bundle.getString("search_value");
		    searchName = bundle.getString("search_name");
	    }

	    // Read after the extras, so on recreation the saved values win; on first launch
	    // savedInstanceState is null and the extras stay.
	    if (savedInstanceState != null) {
		    searchMode = savedInstanceState.getString("SEARCH_MODE");
		    searchValue = savedInstanceState.getString("SEARCH_VALUE");
		    searchName = savedInstanceState.getString("SEARCH_NAME");
	    }

	    // Runs on every creation, rotation included, so a fresh fragment replaces any restored one
	    // and the search is made again.
	    showPage();
    }

	private void initActionBar(){
		final ActionBar actionBar = getSupportActionBar();
		View v = getLayoutInflater().inflate(R.layout.actionbar_background, null);
		ActionBar.LayoutParams p = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		TextView txtHeader = v.findViewById(R.id.actionbar_textview);
		txtHeader.setText("");
		actionBar.setCustomView(v, p);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
	}
	
	private void setActionBarTitle(String newText){
		TextView actionBarTitle = findViewById(R.id.actionbar_textview);
		actionBarTitle.setText(newText);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * searchMode must not be null, since a switch on a null String throws NullPointerException.
	 * For mode "ZhuYin" and name "X" the title is the info_zhuyin text, a space, then "X"; an
	 * unknown mode gives an empty title.
	 */
	public void showPage() {
		switch (searchMode){
			case "Radical":
				setActionBarTitle(getResources().getString(R.string.info_radical) + " " + searchName);
				break;
			case "ZhuYin":
				setActionBarTitle(getResources().getString(R.string.info_zhuyin) + " " + searchName);
				break;
			case "TotalStrokes":
				setActionBarTitle(getResources().getString(R.string.info_totalstrokes) + " " + searchName);
				break;
			case "CKCCode":
				setActionBarTitle(getResources().getString(R.string.info_ckc_code2) + " " + searchName);
				break;
			default:
				setActionBarTitle("");
				break;
		}

		AdvancedSearchFragment fragment = new AdvancedSearchFragment();
		FragmentTransaction ft = manager.beginTransaction();
		ft.replace(R.id.advanced_search_content, fragment);
		// Lets the replace go ahead even after state was saved; the change may then be lost if the
		// activity is recreated.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Same title mapping as showPage but without replacing the fragment; the fragment calls it
	 * after its results are built.
	 */
	public void setSearchResultActionBarTitle() {
		switch (searchMode){
			case "Radical":
				setActionBarTitle(getResources().getString(R.string.info_radical) + " " + searchName);
				break;
			case "ZhuYin":
				setActionBarTitle(getResources().getString(R.string.info_zhuyin) + " " + searchName);
				break;
			case "TotalStrokes":
				setActionBarTitle(getResources().getString(R.string.info_totalstrokes) + " " + searchName);
				break;
			case "CKCCode":
				setActionBarTitle(getResources().getString(R.string.info_ckc_code2) + " " + searchName);
				break;
			default:
				setActionBarTitle("");
				break;
		}
	}

	/**
	 * Order matters: the fragment posts index 0 as searchMode and index 1 as searchValue.
	 * searchName is only used for the title.
	 */
	public String[] getSearchParams(){
		return new String[]{searchMode, searchValue};
	}

	public void IntentWordDetailPage(String characterString){
		Intent intent = new Intent();
		intent.setClass(this, WordDetail.class);
		Bundle bundle = new Bundle();
		bundle.putString("selected_word", characterString);
		intent.putExtras(bundle);
		startActivity(intent);
		// From API 34 the transition is set with overrideActivityTransition, older versions use
		// overridePendingTransition; either way the new page slides in from the right.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, R.anim.slide_in_right, R.anim.slide_out_left);
		} else {
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

}
