// Stand-in for androidx.fragment's FragmentTransaction (not served here): commit adds the fragment at
// once, inflating its view into the container and then calling onActivityCreated.
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

public class FragmentTransaction {
    private final FragmentActivity activity;
    private int containerViewId;
    private Fragment fragment;

    FragmentTransaction(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        this.containerViewId = containerViewId;
        this.fragment = fragment;
        return this;
    }

    public int commit() {
        ViewGroup container = activity.findViewById(containerViewId);
        fragment.activity = activity;
        activity.fragments.add(fragment);
        View view = fragment.onCreateView(activity.getLayoutInflater(), container, null);
        if (view != null) {
            container.addView(view);
        }
        fragment.onActivityCreated(null);
        // Always 0; androidx returns -1 for a commit not added to the back stack.
        return 0;
    }
}
