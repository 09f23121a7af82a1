/*
 * Grid adapter that shows a list of strings, each as a button. UpdateItemList replaces the whole
 * list with the first count entries of a given list and redraws it. A tap on a button sends the
 * holder's current adapter position to the item listener, if one is set.
 */
package hk.drarenix.ckc.ckcpinyinsearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.nikartm.button.FitButton;

import java.util.ArrayList;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        FitButton txtResult;

        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private final LayoutInflater mInflater;
    /**
     * Starts empty, so the grid shows nothing until UpdateItemList is called; each call swaps in a
     * new list.
     */
    private ArrayList<String> Result;
    private OnItemClickListener mOnItemClickListener = null;

    SearchResultAdapter(Context context) {
        mInflater = LayoutInflater.from(context.getApplicationContext());
        Result = new ArrayList<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.resultitem, parent, false);

        final ViewHolder holder = new ViewHolder(view);
        holder.txtResult = view.findViewById(R.id.txtResult);
        // The position is read at click time, so it follows later list updates. A tap while the
        // holder is not bound to the adapter (NO_POSITION, -1) is ignored.
        holder.txtResult.setOnClickListener(v -> {
            if (mOnItemClickListener != null && holder.getAbsoluteAdapterPosition() != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(v,holder.getAbsoluteAdapterPosition());
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String strResult = Result.get(position);
        holder.txtResult.setText(strResult);
    }

    void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return Result.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    void UpdateItemList(ArrayList<String> items, int count) {
        // count must lie between 0 and items.size(), or subList throws. For example, 250 items
        // with count 100 show the first 100. The entries are copied, so later changes to items do
        // not show until the next call.
        Result = new ArrayList<>(items.subList(0, count));
        // Every row is rebound, including the ones that were already shown before a page was
        // added.
        notifyDataSetChanged();
    }

}
