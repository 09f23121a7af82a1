/*
 * Shows the three chosen syllables. 500 ms after the view is built, it posts lang, s1, s2 and s3
 * from the activity to the search service. Each JSON value of the response becomes a display
 * string in search_result_list. The grid then reveals that list 100 entries at a time, each page
 * added DELAY ms after the endless list asks for it. The loading flag stops page requests from
 * overlapping. A tap opens the word detail page for the tapped entry.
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

import com.github.nikartm.button.FitButton;
import com.github.yasevich.endlessrecyclerview.EndlessRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultFragment extends Fragment implements EndlessRecyclerView.Pager{

    /**
     * Milliseconds between a page request from the endless list and the items being added.
     */
    private static final long DELAY = 1500L;
    /**
     * How many more results each page reveals.
     */
    private static final int ITEMS_ON_PAGE = 100;

    private Boolean DebugMode;
    private SelectPinYin mActivity;
    /**
     * Bound to the main looper, so the delayed fetch and page additions run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView emptyResult;
    private EndlessRecyclerView lstResult;
    private SearchResultAdapter adapter = null;
    /**
     * The full parsed result. The adapter always holds a prefix of it, so an adapter position is
     * also an index here.
     */
    private ArrayList<String> search_result_list;
    private ProgressBar progressbar;
    /**
     * True from loadNextPage until its delayed runnable runs; shouldLoad answers false in between.
     */
    private boolean loading = false;

    private View rootView;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_result, container, false);
        init();
        return rootView;
    }

    @Override
    public void onStart() {
        if (DebugMode) Log.d(this.getClass().toString(), "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        if (DebugMode) Log.d(this.getClass().toString(), "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        if (DebugMode) Log.d(this.getClass().toString(), "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        if (DebugMode) Log.d(this.getClass().toString(), "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (DebugMode) Log.v(this.getClass().toString(), "onDestroy");
        super.onDestroy();
    }

    private void init() {
        FragmentActivity currentAct = getActivity();
        // Needs a SelectPinYin host; otherwise mActivity stays null and reading DebugMode throws.
        if (currentAct instanceof SelectPinYin) {
            mActivity = (SelectPinYin) currentAct;
        }
        DebugMode = mActivity.DebugMode;
        initView();
    }

    private void initView() {
        FitButton btnS1 = rootView.findViewById(R.id.S1);
        btnS1.setText(mActivity.getS1Value());

        FitButton btnS2 = rootView.findViewById(R.id.S2);
        btnS2.setText(mActivity.getS2Value());

        FitButton btnS3 = rootView.findViewById(R.id.S3);
        btnS3.setText(mActivity.getS3Value());

        emptyResult = rootView.findViewById(R.id.emptyElement);
        progressbar = rootView.findViewById(R.id.progressBar);
        progressbar.setVisibility(View.VISIBLE);
        // The spinner stays visible until initRecyclerView or a connection failure hides it.
        handler.postDelayed(this::getResultFromServer,500);
    }

    /**
     * Needs search_result_list to be filled, so it is called only from CreateSearchResultList.
     */
    private void initRecyclerView() {
        adapter = new SearchResultAdapter(mActivity);
        columnQty c = new columnQty(mActivity, R.layout.resultitem);
        GridLayoutManager manager = new GridLayoutManager(mActivity, c.calculateNoOfColumns());
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The progress row appended while refreshing, the manager's last position, spans
                // the whole row. Result cells take one column.
                return (lstResult.isRefreshing() && (position == manager.getItemCount() - 1) ?
                        manager.getSpanCount() : 1);
            }
        });
        lstResult = rootView.findViewById(R.id.lstResult);
        lstResult.setLayoutManager(manager);
        lstResult.setProgressView(R.layout.item_progress);
        lstResult.setAdapter(adapter);
        lstResult.setPager(this);
        adapter.setOnItemClickListener(new SearchResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (DebugMode) Log.d(this.getClass().toString(), "You Click the item is: " +
                        search_result_list.get(position) + ", position: " + position);
                // The position indexes search_result_list directly, which holds because the
                // adapter shows a prefix of it.
                mActivity.IntentWordDetailPage(search_result_list.get(position));
            }
        });
        progressbar.setVisibility(View.GONE);
        // The title shows the total number of results, not how many are shown yet.
        mActivity.setSearchResultActionBarTitle(String.valueOf(search_result_list.size()));
        if (!search_result_list.isEmpty()) {
            lstResult.setVisibility(View.VISIBLE);
            emptyResult.setVisibility(View.GONE);
            // The adapter is empty here, so this first call shows min(100, size) entries.
            addItems();
        } else {
            emptyResult.setVisibility(View.VISIBLE);
            lstResult.setVisibility(View.GONE);
        }
    }

    private void CreateSearchResultList(String result) {
        // Always a new list. A response without a JSON object gives an empty list, and
        // initRecyclerView then shows the empty view. A failed request (null) is told as a
        // connection error, as no network is.
        search_result_list = new ArrayList<>();
        if (result != null) {
            String jsonString = PublicFunction.jsonObjectText(result);

            try {
                JSONObject jObj = new JSONObject(jsonString);
                JSONArray jArray = jObj.names();
                int strLength;
                if (jArray != null) {
                    strLength = jArray.length();
                    for (int i = 0; i < strLength; i++) {
                        // Each value gets the same backslash-u prefix and getVariant/stripHtml
                        // treatment as the word cell in ResultAdapter.
                        String strTmp = "\\u" + jObj.getString(jArray.getString(i));
                        search_result_list.add(PublicFunction.stripHtml(PublicFunction.getVariant(strTmp)));
                    }
                }
            } catch (JSONException e) {
                if (DebugMode) Log.e("Exception Message", Objects.requireNonNull(e.getMessage()));
            }
        } else {
            Toast.makeText(mActivity,R.string.connection_error,Toast.LENGTH_SHORT).show();
            progressbar.setVisibility(View.GONE);
            return;
        }
        initRecyclerView();
    }

    @Override
    public boolean shouldLoad() {
        // For 250 results, loading continues at 100 and 200 shown and stops at 250.
        return !loading && adapter.getItemCount() < search_result_list.size();
    }

    @Override
    public void loadNextPage() {
        // Set before the delay, so repeated pager calls during DELAY do not queue more pages.
        loading = true;

        handler.postDelayed(() -> {
            // Clearing the refreshing state first removes the full-width progress cell that the
            // span lookup gives the last position.
            lstResult.setRefreshing(false);
            loading = false;
            addItems();
        }, DELAY);
    }

    private void addItems() {
        // The new count is capped at the list size: 100 shown of 250 becomes 200, and 200 becomes
        // 250.
        adapter.UpdateItemList(search_result_list,
                Math.min(adapter.getItemCount() + ITEMS_ON_PAGE, search_result_list.size()));
    }

    private void getResultFromServer() {
        // With no network, only a toast appears; neither the grid nor the empty view is made
        // visible.
        if (NetworkUtils.isNetworkAvailable(mActivity.getApplication())) {
            StartSearchResultTask();
        } else {
            Toast.makeText(mActivity,R.string.connection_error,Toast.LENGTH_SHORT).show();
            progressbar.setVisibility(View.GONE);
        }
    }

    private void StartSearchResultTask() {
        // Read before the task starts; the array needs at least four entries, for lang, s1, s2 and
        // s3.
        final String[] params = mActivity.getSearchParams();
        Async.execute(new Async.Task<String>(){
            @Override
            public String doAsync() {
                String strResponse = null;
                try {
                    HashMap<String, String> searchParams = new HashMap<>();
                    searchParams.put("lang", params[0]);
                    searchParams.put("s1", params[1]);
                    searchParams.put("s2", params[2]);
                    searchParams.put("s3", params[3]);
                    String strParams = PublicFunction.hashMapToUrl(searchParams);
                    strResponse = Request.post(AppSetting.getSearchResultConnUrl(),strParams);
                    if (DebugMode) Log.d(this.getClass().toString(), "Response: " + strResponse);
                } catch (IOException e) {
                    if (DebugMode) Log.e(this.getClass().toString(), "ERROR: " + e);
                }
                return strResponse;
            }

            @Override
            public void doSync(String result) {
                if (DebugMode) Log.d(this.getClass().toString(), "onPostExecute");
                CreateSearchResultList(result);
            }
        });
    }

}
