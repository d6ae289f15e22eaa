/*
 * Builds an auto-fit GridView in onCreate, returns it as the layout view, and forwards its item
 * clicks to onGridItemClick, which does nothing unless a subclass overrides it. setGridAdapter and
 * getLayoutView use mGridView, which is null until onCreate has run, so they belong after
 * onCreate.
 */
package elvonex.net.zenvotro.wincrm.frame.fvview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * An FV view whose layout is a GridView. Subclasses give it an adapter with setGridAdapter and
 * get item clicks through onGridItemClick.
 */
public abstract class GridFVView extends AbstractFVView {

    private GridView mGridView;

    @Override
    public void onCreate(Activity activity, Bundle args) {
        super.onCreate(activity, args);
        mGridView = new GridView(activity);
        mGridView.setNumColumns(GridView.AUTO_FIT);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The parent is the grid this listener was set on, so the cast to GridView holds.
                onGridItemClick((GridView) parent, view, position, id);
            }
        });
    }

    public void setGridAdapter(ListAdapter adapter) {
        mGridView.setAdapter(adapter);
    }

    protected void onGridItemClick(GridView g, View v, int position, long id) {
    }

    @Override
    public View getLayoutView() {
        return mGridView;
    }
}
