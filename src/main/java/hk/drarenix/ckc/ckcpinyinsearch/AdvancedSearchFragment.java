/*
 * Runs an advanced search and shows its results as a paged grid of characters. Half a second after
 * the view is made it checks the network, posts the host activity's mode and value through
 * Async.execute, and hands the response text to CreateSearchResultList, which turns each JSON
 * value into a character and builds the grid. The grid first shows 100 results; when the
 * EndlessRecyclerView asks through shouldLoad and loadNextPage, 100 more are added after a 1.5
 * second delay, with the loading flag blocking overlapping pages. A tapped cell's character goes
 * to the activity to open its detail page.
 */
package hk.drarenix.ckc.ckcpinyinsearch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import com.github.yasevich.endlessrecyclerview.EndlessRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvancedSearchFragment extends Fragment implements EndlessRecyclerView.Pager {
	private Boolean DebugMode;
	private AdvancedSearch mActivity;
	private View rootView;
	private TextView emptyResult;
	private ProgressBar progressbar;
	private EndlessRecyclerView lstResult;
	/**
	 * Page size: with 250 results the grid shows 100, then 200, then 250.
	 */
	private static final int ITEMS_ON_PAGE = 100;
	private static final long DELAY = 1500;
	/**
	 * Bound to the main looper, so the delayed fetch and the page additions touch views on the UI
	 * thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ArrayList<String> search_result_list;
	/**
	 * Stays null until initRecyclerView; shouldLoad reads it, and the pager is only registered
	 * once it exists.
	 */
	private SearchResultAdapter adapter = null;
	/**
	 * True from loadNextPage until its delayed page is added, so shouldLoad refuses a second page
	 * in the meantime.
	 */
	private boolean loading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_advanced_search, container, false);

		init();
		return rootView;
	}

	@Override
	public void onStart() {
		if (DebugMode)
			Log.d(this.getClass().toString(), "onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		if (DebugMode)
			Log.d(this.getClass().toString(), "onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		if (DebugMode)
			Log.d(this.getClass().toString(), "onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		if (DebugMode)
			Log.d(this.getClass().toString(), "onStop");
		super.onStop();
	}
	@Override
	public void onDestroy() {
		if (DebugMode)
			Log.v(this.getClass().toString(), "onDestroy");
		super.onDestroy();
	}

	private void init(){
		FragmentActivity activity = getActivity();
		if(activity instanceof AdvancedSearch){
			mActivity = (AdvancedSearch) activity;
		}
        // The fragment must be hosted by AdvancedSearch: otherwise mActivity stays null and this
        // line throws NullPointerException.
        DebugMode = mActivity.DebugMode;

		initView();
	}

    private void initView() {
	    emptyResult = rootView.findViewById(R.id.emptyElement);
	    progressbar = rootView.findViewById(R.id.progressBar);
	    progressbar.setVisibility(View.VISIBLE);
	    // The request starts 500 ms later, with the progress bar already showing.
	    handler.postDelayed(this::getResultFromServer, 500);
    }

    private void initRecyclerView() {
	    adapter = new SearchResultAdapter(mActivity);
	    columnQty quantity = new columnQty(mActivity, R.layout.resultitem);
	    GridLayoutManager manager = new GridLayoutManager(mActivity, quantity.calculateNoOfColumns());
	    manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
		    @Override
		    public int getSpanSize(int position) {
			    // While refreshing, the progress row sits at the manager's last position and spans
			    // the full row. Every other cell spans one column.
			    return lstResult.isRefreshing() && position == manager.getItemCount() - 1 ?
					    manager.getSpanCount() :
					    1;
		    }
	    });

	    // The span lookup above reads lstResult only when layout runs, which is after this
	    // assignment.
	    lstResult = rootView.findViewById(R.id.lstResult);
	    lstResult.setLayoutManager(manager);
	    lstResult.setProgressView(R.layout.item_progress);
	    lstResult.setAdapter(adapter);
	    lstResult.setPager(this);

	    adapter.setOnItemClickListener(new SearchResultAdapter.OnItemClickListener() {
		    @Override
		    public void onItemClick(View view, int position) {
			    // The click position is used directly as an index into search_result_list.
			    if (DebugMode)
				    Log.d(this.getClass().toString(), "You Click the item is: " + search_result_list.get(position) + ", position: " + position);
			    mActivity.IntentWordDetailPage(search_result_list.get(position));
		    }
	    });

	    progressbar.setVisibility(View.GONE);
	    mActivity.setSearchResultActionBarTitle();
		// An empty result shows the emptyElement view in place of the grid; otherwise the first
		// page is added.
		if (!search_result_list.isEmpty()) {
			lstResult.setVisibility(View.VISIBLE);
			emptyResult.setVisibility(View.GONE);
			addItems();
		}else{
			emptyResult.setVisibility(View.VISIBLE);
			lstResult.setVisibility(View.GONE);
		}
    }

	@SuppressWarnings("Convert2Lambda")
    private void CreateSearchResultList(String response){
		// A fresh list on each call, so results never pile up across responses.
		search_result_list = new ArrayList<>();
		if (response != null) {
			String json = PublicFunction.jsonObjectText(response);
			// A response without a JSON object yields an empty result
			if (!json.isEmpty()) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONArray names = jsonObject.names();
					if (names != null) {
						for (int i = 0; i < names.length(); i++) {
							String char_unicode = "\\u" + jsonObject.getString(names.getString(i));
							String char_variant = PublicFunction.stripHtml(PublicFunction.getVariant(char_unicode));
							search_result_list.add(char_variant);
						}
					}
				} catch (JSONException e) {
					if (DebugMode)
						Log.e("Exception Message",  Objects.requireNonNull(e.getMessage()));
				}
			}
		} else {
			// A failed request is told as a connection error, as no network is.
			Toast.makeText(mActivity, R.string.connection_error, Toast.LENGTH_SHORT).show();
			progressbar.setVisibility(View.GONE);
			// Returning here skips initRecyclerView, so the adapter stays null and no grid is
			// built.
			return;
		}
		// This runs even for an unparsable response, so the empty-result view is shown instead of
		// a stuck progress bar.
		initRecyclerView();
	}

	@SuppressWarnings("NullableProblems")
	@Override
	public boolean shouldLoad() {
		// True when no page is pending and fewer cells are shown than there are results; with 100
		// shown of 250 it returns true.
		return !loading && adapter.getItemCount() < search_result_list.size();
	}

	@Override
	public void loadNextPage() {
		// Set before the delay so that calls made during the wait are refused by shouldLoad.
		loading = true;
		handler.postDelayed(() -> {
			// After the delay the refresh row is removed and the flag cleared before the next 100
			// are added.
			lstResult.setRefreshing(false);
			loading = false;
			addItems();
		}, DELAY);
	}

	/* Add items to the list */
	private void addItems() {
		// Shows up to 100 more: with 200 shown and 250 results the count is min(300, 250) = 250.
		adapter.UpdateItemList(search_result_list, Math.min(adapter.getItemCount() + ITEMS_ON_PAGE, search_result_list.size()));
	}

    private void getResultFromServer() {
	    // Without a network no request is made and the grid is never built; the user gets only a
	    // toast and a hidden progress bar.
	    if (NetworkUtils.isNetworkAvailable(mActivity.getApplication()))
			StartSearchResultTask();
        else {
        	Toast.makeText(mActivity, R.string.connection_error, Toast.LENGTH_SHORT).show();
	        progressbar.setVisibility(View.GONE);
        }
    }

	private void StartSearchResultTask() {
		final String[] params = mActivity.getSearchParams();

		Async.execute(new Async.Task<String>() {
			@Override
			public String doAsync() {
				try {
					HashMap<String, String> postData = new HashMap<>();
					postData.put("searchMode", params[0]);
					postData.put("searchValue", params[1]);
					String postBody = PublicFunction.hashMapToUrl(postData);
					String response = Request.post(AppSetting.getAdvancedSearchConnUrl(), postBody);
					if (DebugMode)
						Log.d(this.getClass().toString(), "Response: " + response);
					return response;
				} catch (IOException e) {
					if (DebugMode)
						Log.e(this.getClass().toString(), "ERROR: " + e);
				}
				// On IOException, null reaches doSync, which tells a connection error.
				return null;
			}

			@SuppressWarnings("Convert2Lambda")
			@Override
			public void doSync(String output) {
				if (DebugMode)
					Log.d(this.getClass().toString(), "onPostExecute");
				/*
					Search Result JSON Object must be in the following format:
						{
							"CharacterString1": "CKC_Code1",
							"CharacterString2": "CKC_Code2",
							"CharacterString3": "CKC_Code3",
							"CharacterString4": "CKC_Code4",
							....
						}
					Otherwise, the frontend search result will be failed
					eg:
						{
							"e6807d3a": "e06699",
							"e6807d3b": "e06693",
							"4eb653d4": "e8babd",
							"9ad78fcf": "e051af",
						}

						{
							"e6807d3a": "e06699",
							"e6807d3b": "e06693",
							"e7b264ab": [
							"e14252",
							"e14253",
							"ee1778",
							"e14254"
							],
							"4eb653d4": "e8babd",
							"9ad78fcf": "e051af"
						}
				*/
				CreateSearchResultList(output);
			}
		});
	}

}
