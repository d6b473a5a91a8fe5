/*
 * Lists report files as rows of name and formatted time. setItems replaces the whole list and
 * redraws every row. A tap on a row starts PDFPreActivity with the file's location in the "path"
 * extra.
 */
package adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlerix.ruilishi.AlbumBean;
import com.fenlerix.ruilishi.PDFPreActivity;
import com.fenlerix.ruilishiv2.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/** The report files, one row each with name and time; a tap opens the report in PDFPreActivity. */
public class PdfListAdapter extends AdapterBase<PdfListAdapter.Holder> {
    private ArrayList<AlbumBean> items = new ArrayList<>();

    public void setItems(ArrayList<AlbumBean> items) {
        // Keeps the caller's list itself, not a copy, so later changes to it appear after the next
        // notify.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pdf_list, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        AlbumBean bean = items.get(position);
        holder.tvName.setText(bean.getName());
        // getTime is read as epoch milliseconds and formatted in the device's default zone and
        // locale; e.g. 0 shows as 1970-01-01 00:00 on a UTC device.
        holder.tvTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(bean.getTime())));
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), PDFPreActivity.class);
            // The file location travels as a string extra under the key "path".
            intent.putExtra("path", bean.getPath());
            v.getContext().startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView tvName;
        public final TextView tvTime;

        public Holder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvTime = itemView.findViewById(R.id.tv_time);
        }
    }
}
