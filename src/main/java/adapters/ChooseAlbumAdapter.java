/*
 * Binds a list of AlbumBeans into a selectable grid where each cell loads its photo from the path
 * with Glide, shows the name and checks the box when its index is in selectedPositions. setData
 * swaps in a new list and resets the selection. A tap toggles the cell's index, adding it only
 * while fewer than maxCount are held, then rebinds just that cell so the checkbox follows the
 * list.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenlerix.ruilishi.AlbumBean;
import com.fenlerix.ruilishiv2.R;

import java.util.ArrayList;

/**
 * The photo grid of the picker: a tap selects or unselects a photo; once maxCount are selected a
 * tap on another one does nothing. selectedPositions holds the selected indexes in pick order.
 */
public class ChooseAlbumAdapter extends RecyclerView.Adapter<ChooseAlbumAdapter.Holder> {
    public final Activity activity;
    public final int maxCount;
    public ArrayList<AlbumBean> data = new ArrayList<>();
    /**
     * Boxed indexes kept in insertion order, so a reader of this list gets positions in the order
     * they were tapped.
     */
    public ArrayList<Integer> selectedPositions = new ArrayList<>();

    public ChooseAlbumAdapter(Activity activity, int maxCount) {
        this.activity = activity;
        this.maxCount = maxCount;
    }

    /** Replaces the photos; the selection is cleared as its indexes belonged to the old list. */
    public void setData(ArrayList<AlbumBean> data) {
        this.data = data;
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_choose_album, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        AlbumBean bean = data.get(position);
        Glide.with(activity).load(bean.getPath()).into(holder.ivPhoto);
        holder.tvName.setText(bean.getName());
        holder.cbSelect.setChecked(selectedPositions.contains(position));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at bind time, since a recycled
            // holder's bound position can be stale.
            int index = holder.getAdapterPosition();
            if (selectedPositions.contains(index)) {
                // Integer.valueOf forces remove(Object); remove(int) would take the entry at that
                // slot instead, e.g. removing 3 from [3] by slot would throw.
                selectedPositions.remove(Integer.valueOf(index));
            } else if (selectedPositions.size() < maxCount) {
                selectedPositions.add(index);
            }
            notifyItemChanged(index);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView ivPhoto;
        public final TextView tvName;
        public final CheckBox cbSelect;

        public Holder(View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.iv_photo);
            tvName = itemView.findViewById(R.id.tv_name);
            cbSelect = itemView.findViewById(R.id.cb_select);
        }
    }
}
