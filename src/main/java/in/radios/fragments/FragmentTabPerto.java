package in.radios.fragments;

import androidx.fragment.app.Fragment;

import in.radios.R;

/**
 * Screen of the stations nearby, with its own toolbar.
 */
public class FragmentTabPerto extends FragmentTabRecent {

    @Override
    protected String getTitle() {
        return getString(R.string.bar_perto);
    }

    @Override
    protected Fragment newPage() {
        return new FragmentPerto();
    }
}
