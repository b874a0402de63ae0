/*
 * Turns a list of ItemCategory into grid cells: onBindViewHolder fills each cell's name, station
 * count and image, and hands taps to the listener given through setOnItemClickListener. One
 * clicked flag on the adapter is shared by every row, so after a tap all rows ignore taps for two
 * seconds.
 */
package in.radios.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.squareup.picasso.Picasso;

import in.radios.R;
import in.radios.models.ItemCategory;
import in.radios.utils.Constant;

import java.util.List;

/**
 * Adapter for the genre grid. It shows every ItemCategory in categoryList; nothing filters genres.
 */
public class AdapterCategory extends RecyclerView.Adapter<AdapterCategory.MyViewHolder> {

    private Context context;
    private List<ItemCategory> categoryList;
    /**
     * Set by a tap and cleared two seconds later by a posted Runnable; while it is true, taps on
     * any row are dropped.
     */
    private boolean clicked = false;

    /**
     * This is null until setOnItemClickListener is called. Taps before then still start the
     * two-second lock but reach no one.
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, ItemCategory obj, int pos);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public AdapterCategory(Context context, List<ItemCategory> categoryList) {
        this.context = context;
        // The adapter keeps this list instance, so the caller fills it in place and notifies.
        this.categoryList = categoryList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txt_category_name;
        private TextView txt_radio_count;
        private ImageView img_category;
        private MaterialRippleLayout rippleLayout;

        public MyViewHolder(View view) {
            super(view);
            rippleLayout = view.findViewById(R.id.ripple);
            txt_category_name = view.findViewById(R.id.txt_category_name);
            txt_radio_count = view.findViewById(R.id.txt_radio_count);
            img_category = view.findViewById(R.id.img_category);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lsv_item_category, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AdapterCategory.MyViewHolder holder, final int position) {
        final ItemCategory obj = categoryList.get(position);
        holder.txt_category_name.setText(obj.getCategory_name());
        // The count and the label are joined with a space, so a count of 12 reads "12 " followed
        // by the station string.
        holder.txt_radio_count.setText(obj.getRadio_count() + " " + context.getResources().getString(R.string.station));
        // The image path is the server root plus admin/upload/category/ plus the stored file name.
        // Picasso shows ic_thumbnail until the image arrives.
        Picasso.with(context).load(Constant.SERVER_URL + "admin/upload/category/" + obj.getCategory_image())
                .placeholder(R.drawable.ic_thumbnail).into(holder.img_category);
        holder.rippleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clicked) {
                    return;
                }
                clicked = true;

                // A Handler made here posts to the looper of the thread running onClick, which is
                // the main thread, so the reset runs on the same thread that reads the flag.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clicked = false;
                    }
                }, 2000);

                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, obj, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }
}
