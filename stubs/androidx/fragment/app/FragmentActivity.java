// Stand-in for androidx.fragment's FragmentActivity (not served here): hosts the fragments that its
// FragmentManager adds, builds their options menus and destroys them with itself.
package androidx.fragment.app;

import android.app.Activity;
import android.view.Menu;

import java.util.ArrayList;
import java.util.List;

public class FragmentActivity extends Activity {
    final List<Fragment> fragments = new ArrayList<>();

    public FragmentManager getSupportFragmentManager() {
        // A new manager per call; androidx returns the activity's single FragmentManager.
        return new FragmentManager(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        for (Fragment fragment : fragments) {
            if (fragment.hasOptionsMenu) {
                fragment.onCreateOptionsMenu(menu, getMenuInflater());
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        for (Fragment fragment : fragments) {
            fragment.onDestroy();
        }
        super.onDestroy();
    }
}
