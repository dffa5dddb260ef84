/*
 * A RecyclerView that lays out tags with a WrapContentLayoutManager and a TagAdapter built from
 * XML attributes. The tagColor attribute defaults to the blackgold_text_orange2 color, and tagBack
 * is an optional drawable. setTags replaces the adapter's array and rebinds every row, and
 * setOnItemClickListener sets the adapter's listener.
 */
package cn.com.ralvilix.talent.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import cn.com.ralvilix.recyclerview.WrapContentLayoutManager;
import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.widget.RecyclerViewIgnoreSizeHint;

public class TagView extends RecyclerViewIgnoreSizeHint {
    private TagAdapter tagAdapter;

    public TagView(Context context) {
        super(context);
        // Passes null attributes to init, so no XML values are read.
        init(context, null, 0);
    }

    public TagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        setLayoutManager(new WrapContentLayoutManager());

        int[] attrIds = R.styleable.TagView;
        TypedArray ta = context.obtainStyledAttributes(attrs, attrIds, defStyleAttr, 0);
        int color = ta.getColor(R.styleable.TagView_tagColor, context.getResources().getColor(R.color.blackgold_text_orange2));
        Drawable drawable = ta.getDrawable(R.styleable.TagView_tagBack);
        // The TypedArray must not be used after recycle, so both values are read before it.
        ta.recycle();
        tagAdapter = new TagAdapter(color, drawable);
        setAdapter(tagAdapter);
    }


    public final void setTags(String[] tags) {
        // Goes through getAdapter, so this works only while the adapter is a TagAdapter.
        TagAdapter adapter = (TagAdapter) getAdapter();
        adapter.tags = tags;
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置tag点击监听
     */
    public void setOnItemClickListener(TagAdapter.TagClickListener listener) {
        tagAdapter.listener = listener;
    }

}
