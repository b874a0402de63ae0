/*
 * Shows ItemPais rows in a RecyclerView. Each row has a name, a station count and an image that
 * Picasso loads from a path under Constant.SERVER_URL. onBindViewHolder and getItemCount work from
 * paisListFiltered, which starts as the same object as paisList and is swapped out whenever the
 * Filter from getFilter publishes. A row tap is passed to the listener registered with
 * setOnItemClickListener. After each tap that is passed on, an adapter-wide clicked flag blocks
 * taps on every row for two seconds.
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
import in.radios.models.ItemPais;
import in.radios.utils.Constant;

import java.util.ArrayList;
import java.util.List;

public class AdapterPais extends RecyclerView.Adapter<AdapterPais.MyViewHolder> implements Filterable{

    private Context context;
    /**
     * Full list from the constructor. Each filter pass scans it from the start, so making a query
     * shorter widens the result again.
     */
    private List<ItemPais> paisList;
    /**
     * List on screen. Only the constructor and publishResults assign it, and it starts as the same
     * object as paisList.
     */
    private List<ItemPais> paisListFiltered;
    /**
     * Shared by all rows, so a tap on one row also blocks taps on the others until the flag is
     * cleared.
     */
    private boolean clicked = false;

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, ItemPais obj, int pos);
    }

    /**
     * If this is never called, taps still arm the two-second block but go nowhere.
     */
    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public AdapterPais(Context context, List<ItemPais> paisList) {
        this.context = context;
        this.paisList = paisList;
        this.paisListFiltered = paisList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txt_pais_name;
        private TextView txt_radio_count;
        private ImageView img_pais;
        private MaterialRippleLayout rippleLayout;

        public MyViewHolder(View view) {
            super(view);
            rippleLayout = view.findViewById(R.id.ripple);
            txt_pais_name = view.findViewById(R.id.txt_pais_name);
            txt_radio_count = view.findViewById(R.id.txt_radio_count);
            img_pais = view.findViewById(R.id.img_pais);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, since RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lsv_item_pais, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AdapterPais.MyViewHolder holder, final int position) {
        final ItemPais obj = paisListFiltered.get(position);
        holder.txt_pais_name.setText(obj.getPais_name());
        // Shows the count, a space, then the station string, so a count of 5 reads "5 " plus that
        // string.
        holder.txt_radio_count.setText(obj.getRadio_count() + " " + context.getResources().getString(R.string.station));
        // The URL is SERVER_URL with admin/upload/paises/ and the country's image name appended.
        // ic_thumbnail is displayed until Picasso sets the image.
        Picasso.with(context).load(Constant.SERVER_URL + "admin/upload/paises/" + obj.getPais_image())
                .placeholder(R.drawable.ic_thumbnail).into(holder.img_pais);
        holder.rippleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The early return drops any tap that comes while the flag is set, whichever row
                // is tapped.
                if (clicked) {
                    return;
                }
                clicked = true;

                // Posts to the looper of the thread that handles the click, the UI thread, and
                // resets the flag after 2000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clicked = false;
                    }
                }, 2000);

                if (mOnItemClickListener != null) {
                    // Hands over the item and position captured at bind time.
                    mOnItemClickListener.onItemClick(v, obj, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return paisListFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Both the name and the query are lowercased before the contains test, so "ES"
                // matches "Estonia" and "Suécia".
                String charString = constraint.toString();
                // Worked out here, on the filter's thread; the adapter's list changes only in
                // publishResults, on the main thread.
                List<ItemPais> listFiltered;
                // The empty query case returns paisList itself, so the shown list becomes the full
                // list object again.
                if (charString.isEmpty()) {
                    listFiltered = paisList;
                } else {
                    List<ItemPais> filteredList = new ArrayList<>();
                    for (ItemPais row : paisList) {
                        if (row.getPais_name().toLowerCase().contains(charString.toLowerCase())) {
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
                // Replaces the whole shown list, then notifyDataSetChanged rebinds every visible
                // row.
                paisListFiltered = (ArrayList<ItemPais>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
