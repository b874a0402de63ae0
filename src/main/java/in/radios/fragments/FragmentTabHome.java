package in.radios.fragments;

import androidx.fragment.app.Fragment;

import in.radios.R;

/**
 * Home screen: the most heard stations, with its own toolbar.
 */
public class FragmentTabHome extends FragmentTabRecent {

    @Override
    protected String getTitle() {
        return getString(R.string.bar_ouvidas);
    }

    @Override
    protected Fragment newPage() {
        return new FragmentOuvidas();
    }
}
