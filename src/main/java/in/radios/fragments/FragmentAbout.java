/*
 * Fills an about screen with the app name from the string resources and the installed version
 * name. Its toolbar is given to MainActivity, first as the action bar and then for the navigation
 * drawer.
 */
package in.radios.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import in.radios.R;
import in.radios.activities.MainActivity;

/**
 * Shows the app name and the installed version name under its own toolbar.
 */
public class FragmentAbout extends Fragment {

    private MainActivity mainActivity;
    View root_view;
    TextView txt_app_name;
    TextView txt_app_version;
    private Toolbar toolbar;

    public FragmentAbout() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity, or this cast throws ClassCastException. onAttach runs
        // before onCreateView, so mainActivity is already set when setupToolbar uses it.
        mainActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root_view = inflater.inflate(R.layout.fragment_about, container, false);
        toolbar = root_view.findViewById(R.id.toolbar);
        setupToolbar();

        txt_app_name = root_view.findViewById(R.id.txt_app_name);
        txt_app_version = root_view.findViewById(R.id.txt_app_version);

        txt_app_name.setText(getString(R.string.app_name));
        txt_app_version.setText(getVersionName());

        return root_view;
    }

    /**
     * The versionName of this package as the PackageManager reports it. An empty string is shown
     * if the package cannot be found.
     */
    private String getVersionName() {
        try {
            // The flags value 0 asks for the basic PackageInfo, which holds versionName.
            return getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The toolbar was made the action bar in onCreateView, which runs before this, so the
        // drawer is tied to a toolbar already in place.
        mainActivity.setupNavigationDrawer(toolbar);
    }

    private void setupToolbar() {
        toolbar.setTitle(getString(R.string.drawer_about));
        mainActivity.setSupportActionBar(toolbar);
    }
}
