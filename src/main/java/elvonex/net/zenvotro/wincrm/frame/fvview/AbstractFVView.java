package elvonex.net.zenvotro.wincrm.frame.fvview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

/**
 * Base for FV views. onCreate keeps the host's inflater and the arguments; the lifecycle hooks do
 * nothing, so subclasses override only what they need and may call super.
 */
public abstract class AbstractFVView implements IFVView {

    protected LayoutInflater mInflater;

    private Bundle mArgsBundle;

    @Override
    public void onCreate(Activity activity, Bundle args) {
        mInflater = LayoutInflater.from(activity);
        mArgsBundle = args;
    }

    public Bundle getBundleArgs() {
        return mArgsBundle;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
