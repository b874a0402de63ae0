/*
 * Shows ItemEstado rows in a RecyclerView. Each row has a name, a station count and an image that
 * Picasso loads from a path under Constant.SERVER_URL. Rows are bound from estadoListFiltered,
 * which starts as the same list object as estadoList. getFilter returns a Filter that matches
 * names against a query without regard to case, swaps in the result as estadoListFiltered and
 * redraws all rows. A tap on a row goes to the listener set with setOnItemClickListener, and one
 * shared clicked flag then drops further taps on any row for two seconds.
 */
package in.radios.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.squareup.picasso.Picasso;

import in.radios.R;
import in.radios.models.ItemEstado;
import in.radios.utils.Constant;

import java.util.ArrayList;
import java.util.List;

public class AdapterEstado extends RecyclerView.Adapter<AdapterEstado.MyViewHolder> implements Filterable {

    private Context context;
    /**
     * Full list given to the constructor. The filter always searches this list, so each query is
     * matched against every item and never against an already narrowed result.
     */
    private List<ItemEstado> estadoList;
    /**
     * List shown now. getItemCount and onBindViewHolder read it, and publishResults replaces it.
     * Until a filter runs it is the very same object as estadoList.
     */
    private List<ItemEstado> estadoListFiltered;
    /**
     * One flag for the whole adapter rather than one per row: while it is true, taps on every row
     * are ignored.
     */
    private boolean clicked = false;

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, ItemEstado obj, int pos);
    }

    /**
     * With no listener set, a tap still sets clicked and starts the two-second timer but reaches
     * no one.
     */
    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public AdapterEstado(Context context, List<ItemEstado> estadoList) {
        this.context = context;
        this.estadoList = estadoList;
        this.estadoListFiltered = estadoList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txt_estado_name;
        private TextView txt_radio_count;
        private ImageView img_estado;
        private MaterialRippleLayout rippleLayout;

        public MyViewHolder(View view) {
            super(view);
            rippleLayout = view.findViewById(R.id.ripple);
            txt_estado_name = view.findViewById(R.id.txt_estado_name);
            txt_radio_count = view.findViewById(R.id.txt_radio_count);
            img_estado = view.findViewById(R.id.img_estado);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // attachToRoot is false because RecyclerView adds the row view to its parent itself.
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.lsv_item_estado, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AdapterEstado.MyViewHolder holder, final int position) {
        final ItemEstado obj = estadoListFiltered.get(position);
        holder.txt_estado_name.setText(obj.getEstado_name());
        // The count and the R.string.station text are joined with one space, so a count of 12
        // shows as "12 " followed by that text.
        holder.txt_radio_count.setText(obj.getRadio_count() + " " + context.getResources().getString(R.string.station));
        // The image URL is SERVER_URL, then admin/upload/estados/, then the item's image name. The
        // thumbnail placeholder is shown while the image loads.
        Picasso.with(context).load(Constant.SERVER_URL + "admin/upload/estados/" + obj.getEstado_image())
                .placeholder(R.drawable.ic_thumbnail).into(holder.img_estado);
        holder.rippleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap within two seconds of a passed-on tap, on this row or any other,
                // returns here without calling the listener.
                if (clicked) {
                    return;
                }
                clicked = true;

                // A Handler built with no Looper uses the current thread's looper, here the UI
                // thread that runs click callbacks, and it clears the flag 2000 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clicked = false;
                    }
                }, 2000);

                if (mOnItemClickListener != null) {
                    // obj and position are the values captured when this holder was last bound.
                    mOnItemClickListener.onItemClick(v, obj, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return estadoListFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matching is a substring test after both sides are lowercased, so the query "ri"
                // keeps both "Rio" and "Paris".
                String charString = constraint.toString();
                // Worked out here, on the filter's thread; the adapter's list changes only in
                // publishResults, on the main thread.
                List<ItemEstado> listFiltered;
                // An empty query brings back estadoList itself, not a copy.
                if (charString.isEmpty()) {
                    listFiltered = estadoList;
                } else {
                    List<ItemEstado> filteredList = new ArrayList<>();
                    for (ItemEstado row : estadoList) {
                        if (row.getEstado_name().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    listFiltered = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = listFiltered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The shown list is replaced as a whole, and every row is redrawn because no
                // per-item changes are worked out.
                estadoListFiltered = (ArrayList<ItemEstado>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
