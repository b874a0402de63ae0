package in.radios.fragments;

import androidx.fragment.app.Fragment;

import in.radios.R;

/**
 * Screen for browsing by genre, with its own toolbar.
 */
public class FragmentTabCategory extends FragmentTabRecent {

    @Override
    protected String getTitle() {
        return getString(R.string.bar_genero);
    }

    @Override
    protected Fragment newPage() {
        return new FragmentCategory();
    }
}
