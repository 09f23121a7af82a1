/*
 * RecyclerView adapter that lists search results, each row built from four parallel string lists
 * (word, code, ILE, Mandarin) copied when the adapter is made. onBindViewHolder reads the same
 * index from every list, hides the play icon when the code text contains the not-found string, and
 * stores the position as the row view's tag. The adapter itself is the click and long-click
 * listener of every row, and it hands that tagged position to whichever item listeners have been
 * set.
 */
package hk.drarenix.ckc.ckcpinyinsearch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ViewHolder> implements View.OnClickListener,
        View.OnLongClickListener {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtWord;
        TextView txtCode;
        TextView txtILE;
        TextView txtMandarin;
        ImageView imgPlay;

        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final ArrayList<String> Word;
    private final ArrayList<String> Code;
    private final ArrayList<String> ILE;
    private final ArrayList<String> Mandarin;
    private OnItemClickListener mOnItemClickListener = null;
    private OnItemLongClickListener mOnItemLongClickListener = null;

    /**
     * Each list is copied into a new ArrayList, so later changes to the caller's lists do not
     * reach the adapter. The row count comes from the word list alone, so the other three lists
     * need at least that many entries or onBindViewHolder fails on get.
     */
    ResultAdapter(Context context, ArrayList<String> w, ArrayList<String> c, ArrayList<String> i, ArrayList<String> m) {
        // The application context serves both the inflater and the not-found string lookup in
        // onBindViewHolder.
        mContext = context.getApplicationContext();
        mInflater = LayoutInflater.from(mContext);
        Word = new ArrayList<>();
        Code = new ArrayList<>();
        ILE = new ArrayList<>();
        Mandarin = new ArrayList<>();
        Word.addAll(w);
        Code.addAll(c);
        ILE.addAll(i);
        Mandarin.addAll(m);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.listitem, parent, false);

        ViewHolder holder = new ViewHolder(view);

        // One adapter-level listener serves every row; it tells rows apart by the tag that
        // onBindViewHolder sets.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);

        holder.txtWord = view.findViewById(R.id.txtWord);
        holder.txtCode = view.findViewById(R.id.txtCode);
        holder.txtILE = view.findViewById(R.id.txtILE);
        holder.txtMandarin = view.findViewById(R.id.txtMandarin);
        holder.imgPlay = view.findViewById(R.id.imgPlay);

        return holder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String strWord = Word.get(position);
        String strCode = Code.get(position);
        String strILE = formatBookmarksString(ILE.get(position));
        String strMandarin = formatBookmarksString(Mandarin.get(position));
        String strNoResult = mContext.getResources().getString(R.string.ckccode_not_result);

        // The stored word is prefixed with a backslash-u before getVariant, and any HTML is
        // stripped from what comes back.
        holder.txtWord.setText(PublicFunction.stripHtml(PublicFunction.getVariant("\\u" + strWord)));
        holder.txtCode.setText(strCode);
        holder.txtILE.setText(strILE);
        holder.txtMandarin.setText(strMandarin);
        // INVISIBLE rather than GONE keeps the icon's space, so rows with and without a result
        // line up alike.
        if (strCode.contains(strNoResult)) {
            holder.imgPlay.setVisibility(View.INVISIBLE);
        } else {
            holder.imgPlay.setVisibility(View.VISIBLE);
        }
        // A recycled row is rebound with its new position, so the tag always matches the data the
        // row is showing.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return Word.size();
    }

    void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
    void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mOnItemLongClickListener = listener;
    }

    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The tag is cast to Integer and unboxed, so every clickable row must have been bound
            // first.
            mOnItemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }
    public boolean onLongClick(View v) {
        if (mOnItemLongClickListener != null) {
            mOnItemLongClickListener.onItemLongClick(v, (Integer) v.getTag());
        }
        // Returning true even with no listener consumes the long press, so no ordinary click
        // follows it.
        return true;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    /**
     * Commas separate the space-separated entries, but a space before "(" is kept. "a b (x) c"
     * becomes "a|(x)"-style first, "a, b|(x), c" next, and finally "a, b (x), c".
     */
    private String formatBookmarksString(String string) {
        return string.replaceAll(" \\(", "|(").replace(" ", ", ").
                replaceAll("\\|\\(", " (");
    }

}
