/*
 * Base presenter that joins a list view to a quote model and turns a row click into a selection
 * over the rows currently on screen. The constructor registers the presenter as the model's
 * callback, so model results reach the subclass callbacks from then on. Subclasses keep
 * firstVisible and visibleCount up to date. onItemClicked reads the rows inside that window from
 * the model and gives the view's listener a compact list of stocks.
 */
package cn.com.ralvilix.hq.list;

import java.util.ArrayList;
import java.util.EnumMap;

import cn.com.ralvilix.hq.OnSectionItemListener;
import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.quote.QuoteListener;
import cn.com.ralvilix.quote.StockField;

public abstract class BasePresenter<V extends SortListContract.View, M extends QuoteListener>
        implements QuoteListener.Callback, SortListContract.Presenter {
    /**
     * Start and size of the row window. onItemClicked considers only rows firstVisible through
     * firstVisible + visibleCount - 1.
     */
    protected int firstVisible;
    protected int visibleCount;

    protected final V view;
    protected final M model;

    protected BasePresenter(V view, M model) {
        this.view = view;
        this.model = model;
        this.model.setCallback(this);
    }

    public final void onItemClicked(int index) {
        OnSectionItemListener listener = view.getListener();
        if (listener != null) {
            int begin = firstVisible;
            int end = firstVisible + visibleCount;

            StockItem selected = null;
            ArrayList<StockItem> items = new ArrayList<>();
            for (int i = begin; i < end; i++) {
                EnumMap<StockField, Object> item = model.getRowFields(i);
                StockItem stock;
                if (item != null) {
                    // The name is read from the outer row before item may be replaced by the
                    // A-share sub-map below.
                    Object nameObject = item.get(StockField.NAME);
                    //AH行的代码等字段在A股子表里
                    Object stockFields = item.get(StockField.AH_A);
                    if (stockFields instanceof EnumMap) {
                        item = (EnumMap<StockField, Object>) stockFields;
                    }
                    Object codeObject = item.get(StockField.CODE);
                    Object exchObject = item.get(StockField.EXCHID);
                    Object classObject = item.get(StockField.CLASSID);

                    // Rows without a code or an exchange become null, as missing rows do, and are
                    // left out of items, so positions shift. For example, with window 10–14 and
                    // row 11 empty, items holds four stocks and a click on row 13 maps to index 2.
                    if (codeObject != null && exchObject != null) {
                        stock = new StockItem();
                        stock.code = codeObject.toString();
                        stock.name = nameObject == null ? "" : nameObject.toString();
                        if (exchObject instanceof Number)
                            stock.marketId = ((Number) exchObject).intValue();
                        if (classObject instanceof Number)
                            stock.typeId = ((Number) classObject).intValue();
                    } else {
                        stock = null;
                    }
                } else {
                    stock = null;
                }

                if (index == i)
                    selected = stock;
                if (stock != null)
                    items.add(stock);
            }

            if (selected != null) {
                int selectedIndex = items.indexOf(selected);
                if (selectedIndex != -1) {
                    view.getListener().onSectionItemSelected(selectedIndex, items);
                }
            }
        }
    }
}
