package elvonex.net.zenvotro.wincrm.component.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Shows fragments one at a time in a container of the activity. The first fragment is put in
 * without a back-stack entry; later ones replace it and go on the back stack, so removeFragment
 * returns to the previous one, and finishes the activity when there is none.
 */
public class LocalFragmentManager {

    private final int mContainerId;

    private final FragmentActivity mActivity;

    public LocalFragmentManager(int containerId, FragmentActivity activity) {
        mContainerId = containerId;
        mActivity = activity;
    }

    public void addFragment(Fragment fm, boolean isfirst) {
        addFragment(fm, null, isfirst);
    }

    public void addFragment(Fragment fm, String tag, boolean isfirst) {
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        ft.replace(mContainerId, fm, tag);
        if (!isfirst) {
            ft.addToBackStack(tag);
        }
        ft.commit();
    }

    public void removeFragment() {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            mActivity.finish();
        }
    }

    public void addFragmentWithoutStack(Fragment oldfm, Fragment newfm) {
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        if (oldfm != null) {
            ft.remove(oldfm);
        }
        ft.add(mContainerId, newfm);
        ft.commit();
    }
}
