/*
 * Hosts fragments in a title-less activity whose layout supplies the R.id.fragment container, and
 * passes every add and remove request to a LocalFragmentManager built in onCreate.
 */
package elvonex.net.zenvotro.wincrm.component.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Window;

import net.zenvotro.winbase.stat.WinStatBaseFragmentActivity;

import elvonex.net.zenvotro.wincrm.R;

public class FragmentContainerActivity extends WinStatBaseFragmentActivity{


    public static final String FRAGMENTTAG = "webview_fragment";

    /**
     * Null until onCreate runs; addFragment and removeFragment use it without a check, unlike
     * addFragmentWithoutStack.
     */
    LocalFragmentManager mLocalFragmentManager;

    public void addFragment(Fragment fm, boolean isfirst) {
        mLocalFragmentManager.addFragment(fm, isfirst);
    }

    /**
     * Passes the tag second, matching the manager's (fragment, tag, isfirst) order.
     */
    public void addFragment(Fragment fm, boolean isfirst, String tag) {
        mLocalFragmentManager.addFragment(fm, tag, isfirst);
    }

    public void removeFragment() {
        mLocalFragmentManager.removeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acvt_cmmn_fragment_container_layout);
        // Created after setContentView so the container view it is given already exists in the
        // layout.
        mLocalFragmentManager = new LocalFragmentManager(R.id.fragment, this);
    }

    public void addFragmentWithoutStack(Fragment oldfm, Fragment newfm)
    {
        if (mLocalFragmentManager != null) {
            mLocalFragmentManager.addFragmentWithoutStack(oldfm, newfm);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
