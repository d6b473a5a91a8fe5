package adapters;

import androidx.recyclerview.widget.RecyclerView;

/** Base of the list adapters: holds the listener a screen hands to its adapter. */
public abstract class AdapterBase<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** Callbacks from an adapter to its screen; the report list needs none of its own. */
    public interface AdapterListener {
    }

    public AdapterListener listener;
}
