package in.radios.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import in.radios.R;
import in.radios.utils.Constant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Searches stations by name. The list, the loading and the row menu are FragmentCategoryDetail's:
 * this screen only adds the SearchView and turns each submitted query into a load. Nothing is
 * loaded before the first submit.
 */
public class FragmentSearch extends FragmentCategoryDetail {

    private SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the search item does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.txt_empty)).setText(R.string.search_no_result);
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.menu_search);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search item is the whole menu of this screen, and clearing first keeps a second item
        // with the same id from being found instead.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();
        // Integer.MAX_VALUE lets the expanded search view take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }
        });
        // SearchView drops a blank submit without telling its listener, so the keyboard's search
        // action is taken here instead and every query, blank or not, reaches search.
        TextView searchText = searchView.findViewById(R.id.search_src_text);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                search(textView.getText().toString());
                return true;
            }
        });
        // Expanded at once, so the user can type without tapping the search icon first.
        searchItem.expandActionView();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * A blank query loads nothing and only says so; any other is trimmed and sent to the server
     * encoded. Clearing the focus hides the keyboard over the results.
     */
    private void search(String query) {
        searchView.clearFocus();
        query = query.trim();
        if (query.isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.search_type_name), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            load(Constant.SERVER_URL + "admin/services/api.php?search_radio=" + URLEncoder.encode(query, "UTF-8") + "&api_key=YOUR_API_KEY");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            throw new IllegalStateException(e);
        }
    }
}
