/*
 * Binds ItemRadio rows to a RecyclerView. Each row shows the name, the category, a city / state -
 * country line and a rounded logo fetched by Picasso. A tap on the overflow button hands the item
 * to the listener set through setOnItemOverflowClickListener. A tap on the row copies the whole
 * shown list into the shared Constant.item_radio list and asks the hosting MainActivity to play
 * the tapped position. NameFilter matches radio names against fullArrayList and, when it
 * publishes, replaces arrayList.
 */
package in.radios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import in.radios.R;
import in.radios.activities.MainActivity;
import in.radios.models.ItemRadio;
import in.radios.utils.Constant;
import in.radios.utils.Tools;

import java.util.ArrayList;

/**
 * Adapter for radio rows. arrayList is the list on screen and fullArrayList keeps the full
 * list that NameFilter searches.
 */
public class AdapterRadio extends RecyclerView.Adapter<AdapterRadio.MyViewHolder> {

    private Context context;
    private NameFilter filter;
    /**
     * List read by onBindViewHolder and getItemCount; publishResults reassigns it.
     */
    private ArrayList<ItemRadio> arrayList;
    /**
     * Set once in the constructor and never reassigned, so every filter pass starts from the
     * complete list.
     */
    private ArrayList<ItemRadio> fullArrayList;
    private OnItemClickListener mOnItemOverflowClickListener;
    private Tools tools;

    /**
     * Only the overflow button uses this listener. Row taps go straight to MainActivity instead.
     */
    public void setOnItemOverflowClickListener(final OnItemClickListener mItemOverflowClickListener) {
        this.mOnItemOverflowClickListener = mItemOverflowClickListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView textView_radio, textView_category, textView_estado;
        private ImageView imageView;
        private ImageButton imageButton_overflow;
        private MaterialRippleLayout rippleLayout;

        private MyViewHolder(View view) {
            super(view);
            textView_radio = view.findViewById(R.id.row_label);
            textView_category = view.findViewById(R.id.row_category);
            textView_estado = view.findViewById(R.id.row_estado);
            imageView = view.findViewById(R.id.row_logo);
            imageButton_overflow = view.findViewById(R.id.overflow);
            rippleLayout = view.findViewById(R.id.ripple);
        }
    }

    public AdapterRadio(Context context, ArrayList<ItemRadio> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
        fullArrayList = arrayList;
    }

    @Override
    public int getItemViewType(final int position) {
        // Every row returns the same view type, so all holders come from one layout and any holder
        // can be reused for any row.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes when the list is filtered or
        // reordered.
        return position;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lsv_item_radio, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Reads from the shown list, so after filtering the position indexes the filtered items.
        final ItemRadio obj = arrayList.get(position);

        // Radio Name
        holder.textView_radio.setText(obj.getRadio_name());

        // Radio Category
        holder.textView_category.setText(obj.getCategory_name());

        // Radio location: city / state - country
        holder.textView_estado.setText(obj.getCidade_name() + " / "
                + obj.getUf_name() + " - " + obj.getPais_name());

        // Rounded logo image
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(8).oval(false).build();
        // The URL is SERVER_URL, then admin/upload/, then the image name. The image is resized to
        // img_row_radio on both sides and center-cropped, then its corners are rounded by 8dp.
        Picasso.with(context).load(Constant.SERVER_URL + "admin/upload/" + obj.getRadio_image())
                .placeholder(R.drawable.ic_thumbnail)
                .resizeDimen(R.dimen.img_row_radio, R.dimen.img_row_radio).centerCrop()
                .transform(transformation).into(holder.imageView);

        holder.imageButton_overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, a tap on the overflow button does nothing.
                if (mOnItemOverflowClickListener != null) {
                    mOnItemOverflowClickListener.onItemClick(view, obj, position);
                }
            }
        });

        holder.rippleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing first and then copying makes the shared list match exactly what is on
                // screen, filtered or not, so the position passed to clickPlay points to the same
                // item in it.
                Constant.item_radio.clear();
                // The next line casts the Context given to the constructor to MainActivity, so
                // this adapter must be built with a MainActivity, or a row tap throws
                // ClassCastException.
                Constant.item_radio.addAll(arrayList);
                ((MainActivity) context).clickPlay(position, true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    private class NameFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The query is lowercased once here, and each name is lowercased inside the loop, so
            // case is ignored on both sides.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();

            // For a non-empty query, a new list is built from fullArrayList in its order. For
            // example, "fm" against "Rock FM", "Jazz" and "FM Hits" keeps the first and third
            // items, with a count of 2.
            if (constraint.toString().length() > 0) {
                ArrayList<ItemRadio> mFilteredList = new ArrayList<>();
                int count = fullArrayList.size();
                for (int i = 0; i < count; i++) {
                    String mName = fullArrayList.get(i).getRadio_name();
                    if (mName.toLowerCase().contains(constraint)) {
                        mFilteredList.add(fullArrayList.get(i));
                    }
                }
                result.count = mFilteredList.size();
                result.values = mFilteredList;
            } else {
                // An empty query returns the full list object itself along with its size.
                synchronized (this) {
                    result.values = fullArrayList;
                    result.count = fullArrayList.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // After an empty query arrayList becomes the same object as fullArrayList.
            arrayList = (ArrayList<ItemRadio>) results.values;
            // Every row is rebound because the whole list may have changed.
            notifyDataSetChanged();
        }
    }

    public interface OnItemClickListener {
        /**
         * obj is the row's item and pos is the position the row was bound at.
         */
        void onItemClick(View view, ItemRadio obj, int pos);
    }
}
