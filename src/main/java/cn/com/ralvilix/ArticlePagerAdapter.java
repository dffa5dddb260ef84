/*
 * Supplies a view pager with one page per article. Each page fragment is created by reflection
 * from the given class and gets a copy of the base arguments plus its article under the "Article"
 * key. instantiateItem and destroyItem keep the fragments array in step with the pages that are
 * alive, so setTextSize reaches only live pages that implement TextSizeListener.
 */
package cn.com.ralvilix;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import cn.com.ralvilix.textinput.TextSizeListener;

import java.util.ArrayList;

public final class ArticlePagerAdapter extends FragmentStatePagerAdapter {
    private final Class<Fragment> fragmentClass;
    private final ArrayList<Parcelable> articles;
    /**
     * Indexed by page position; a slot holds a fragment only between instantiateItem and
     * destroyItem, and is null otherwise.
     */
    private final Fragment[] fragments;
    private final Bundle baseArguments;

    public ArticlePagerAdapter(FragmentManager fragmentManager, Class<Fragment> fragmentClass, ArrayList<Parcelable> articles, Bundle baseArguments) {
        super(fragmentManager);
        this.fragmentClass = fragmentClass;
        this.articles = articles;
        fragments = new Fragment[articles.size()];
        this.baseArguments = baseArguments;
    }

    @Override
    public final Fragment getItem(int position) {
        Fragment fragment;
        try {
            // newInstance needs an accessible no-argument constructor; if creation throws, the
            // message is logged and null is returned instead of a page.
            fragment = this.fragmentClass.newInstance();
        }
        catch (Exception e) {
            Log.w("Argument Error", e.getMessage());
            return null;
        }

        // Copying baseArguments keeps each page's "Article" entry out of the shared bundle that
        // the other pages also copy.
        Bundle arguments = new Bundle(baseArguments);
        arguments.putParcelable("Article", articles.get(position));
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        fragments[position] = (Fragment) item;
        return item;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragments[position] = null;
    }

    @Override
    public final int getCount() {
        return articles == null ? 0 : articles.size();
    }

    public final void setTextSize(float size) {
        for (Fragment fragment : fragments)
            if (fragment instanceof TextSizeListener)
                ((TextSizeListener)fragment).setTextSize(size);
    }
}
