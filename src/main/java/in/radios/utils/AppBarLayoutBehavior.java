package in.radios.utils;

import androidx.annotation.NonNull;

import com.google.android.material.appbar.AppBarLayout;

/**
 * App bar behaviour that follows the content's scrolling but can't be dragged by touching the bar.
 */
public class AppBarLayoutBehavior extends AppBarLayout.Behavior {

    public AppBarLayoutBehavior() {
        setDragCallback(new DragCallback() {
            @Override
            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                return false;
            }
        });
    }
}
