package in.radios.fragments;

import androidx.fragment.app.Fragment;

import in.radios.R;

/**
 * Screen for browsing by place, starting from the countries, with its own toolbar.
 */
public class FragmentTabLocal extends FragmentTabRecent {

    @Override
    protected String getTitle() {
        return getString(R.string.bar_locais);
    }

    @Override
    protected Fragment newPage() {
        return new FragmentPais();
    }
}
