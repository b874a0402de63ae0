/*
 * Binds each ItemCidade in cidadeList to a row that shows the city name and its station count,
 * read from the list each time a row is bound.
 */
package in.radios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.radios.R;
import in.radios.models.ItemCidade;

import java.util.List;

/**
 * Adapter for the list of cities of one estado, each with its station count. Rows take no taps.
 */
public class AdapterCidade extends RecyclerView.Adapter<AdapterCidade.MyViewHolder> {

    /**
     * Used only to read the station label from the resources when a row is bound.
     */
    private Context context;
    private List<ItemCidade> cidadeList;

    public AdapterCidade(Context context, List<ItemCidade> cidadeList) {
        this.context = context;
        // The adapter keeps this list instance, so the caller fills it in place and notifies.
        this.cidadeList = cidadeList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txt_cidade_name;
        private TextView txt_radio_count;

        public MyViewHolder(View view) {
            super(view);
            txt_cidade_name = view.findViewById(R.id.txt_cidade_name);
            txt_radio_count = view.findViewById(R.id.txt_radio_count);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lsv_item_cidade, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AdapterCidade.MyViewHolder holder, final int position) {
        // RecyclerView passes a position below getItemCount, so get stays within the list.
        final ItemCidade obj = cidadeList.get(position);
        holder.txt_cidade_name.setText(obj.getCidade_name());
        // A count of 3 shows as "3 " plus the station string, in the same form as the genre grid.
        holder.txt_radio_count.setText(obj.getRadio_count() + " " + context.getResources().getString(R.string.station));
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows, and RecyclerView then binds none.
        return cidadeList.size();
    }
}
