/*
 * Backs a ViewPager with a replaceable List. Subclasses build each page in instantiateItem and add
 * it to the container, and this class counts the items and removes pages on destroy. Because
 * getItemPosition answers POSITION_NONE, each setItems call makes the pager drop and rebuild every
 * current page.
 */
package elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以List为数据的PagerAdapter：子类在instantiateItem中生成页面并自行加入ViewPager。
 */
public abstract class SimpleBasePagerAdapter<T> extends PagerAdapter
{
    private List<T> mItems;

    /** 替换数据并刷新 */
    public void setItems(List<T> items)
    {
        mItems = items;
        notifyDataSetChanged();
    }

    /** 越界时返回null */
    public T getItem(int position)
    {
        if (mItems == null || position < 0 || position >= mItems.size())
        {
            return null;
        }
        return mItems.get(position);
    }

    @Override
    public int getCount()
    {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // Pages are matched by reference, so instantiateItem must return the View it added as the
        // page's key object.
        return view == object;
    }

    /** 刷新时重建所有页面 */
    @Override
    public int getItemPosition(Object object)
    {
        return POSITION_NONE;
    }
}
