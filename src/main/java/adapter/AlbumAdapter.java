package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenlerix.ruilishi.AlbumBean;
import com.fenlerix.ruilishiv2.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The photo and video grids: items holds DateHeaderItem headers (view type 0) followed by that
 * day's AlbumBeans (view type 1). A video (.mp4) item plays on a tap and offers "open with"; a photo
 * item opens the viewer and offers share.
 */
public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ArrayList<Object> items = new ArrayList<>();
    public AlbumClickListener listener;

    /** The photo list uses onShare/onOpen, the video list onOpenFile/onPlay; both rename and delete. */
    public interface AlbumClickListener {
        default void onShare(AlbumBean bean) {}
        default void onOpen(AlbumBean bean) {}
        default void onOpenFile(AlbumBean bean) {}
        default void onPlay(AlbumBean bean) {}
        void onRename(AlbumBean bean);
        void onDelete(AlbumBean bean);
    }

    /** A day's header, e.g. "3月7日" with the count of items under it. */
    public static final class DateHeaderItem {
        public final String date;
        public final int count;

        public DateHeaderItem(String date, int count) {
            this.date = date;
            this.count = count;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof DateHeaderItem ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 0 ? R.layout.item_album_header : R.layout.item_album;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        Object item = items.get(position);
        if (item instanceof DateHeaderItem) {
            DateHeaderItem header = (DateHeaderItem) item;
            ((TextView) view.findViewById(R.id.tv_date)).setText(header.date + "（" + header.count + "）");
            return;
        }
        AlbumBean bean = (AlbumBean) item;
        boolean video = bean.getPath().endsWith(".mp4");
        ImageView thumb = view.findViewById(R.id.iv_thumb);
        Glide.with(thumb).load(new File(bean.getPath())).placeholder(R.drawable.ic_empty_photo).into(thumb);
        // A renamed item shows its label (the part before '&'), otherwise its time.
        String name = bean.getName();
        ((TextView) view.findViewById(R.id.tv_name)).setText(name != null && name.contains("&")
                ? name.substring(0, name.indexOf("&")) : bean.getDisplayName());
        View share = view.findViewById(R.id.tv_share);
        View open = view.findViewById(R.id.tv_open);
        share.setVisibility(video ? View.GONE : View.VISIBLE);
        open.setVisibility(video ? View.VISIBLE : View.GONE);
        thumb.setOnClickListener(v -> {
            if (video) listener.onPlay(bean); else listener.onOpen(bean);
        });
        share.setOnClickListener(v -> listener.onShare(bean));
        open.setOnClickListener(v -> listener.onOpenFile(bean));
        view.findViewById(R.id.tv_rename).setOnClickListener(v -> listener.onRename(bean));
        view.findViewById(R.id.tv_delete).setOnClickListener(v -> listener.onDelete(bean));
    }
}
