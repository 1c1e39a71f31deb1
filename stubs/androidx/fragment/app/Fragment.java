// Stand-in for androidx.fragment's Fragment (not served here): only the members this app calls.
// A FragmentTransaction attaches it to its FragmentActivity.
package androidx.fragment.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    FragmentActivity activity;
    boolean hasOptionsMenu;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public void onDestroy() {
    }

    /** With true, the hosting activity's options menu asks this fragment for its items. */
    public void setHasOptionsMenu(boolean hasMenu) {
        hasOptionsMenu = hasMenu;
        // Invalidates on every call; androidx does so only when the flag changes while the
        // fragment is added and not hidden.
        activity.invalidateOptionsMenu();
    }

    public final FragmentActivity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public final Resources getResources() {
        return activity.getResources();
    }

    public final String getString(int resId) {
        return activity.getString(resId);
    }
}
