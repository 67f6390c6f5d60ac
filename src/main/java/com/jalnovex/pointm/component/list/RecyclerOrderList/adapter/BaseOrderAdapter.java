/*
 * Keeps one InvoiceInfo as a RecyclerView adapter's data and edits its item list, sending the
 * matching change notifications after each edit. Row views are not built here: onCreateViewHolder
 * returns null, and subclasses supply the holders and the binding. Subclasses call up to
 * onBindViewHolder, so binding the last row fires the load-more listener. Callers fill the public
 * maps and strings at the end, and subclasses read them when labelling rows.
 */
package com.jalnovex.pointm.component.list.RecyclerOrderList.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.jalnovex.pointm.component.list.RecyclerOrderList.model.InvoiceInfo;
import com.jalnovex.pointm.component.list.RecyclerOrderList.model.InvoiceItem;
import com.jalnovex.pointm.component.list.RecyclerOrderList.model.InvoiceItems;
import com.jalnovex.pointm.component.list.common.model.OnClickMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

/**
 * Base Adapter.
 */
public class BaseOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public InvoiceInfo mOrderData;
    Context context;
    OnClickMethods onClickMethods;
    public int mTopMargin;
    public String selectedColor = "#aac0c0c0";
    public int row_index = -1;

    MOMLUIObject uiObj;

    public OnLoadMoreListener loadMoreListener;

    public BaseOrderAdapter(Context _context, MOMLUIObject momluiObj, OnClickMethods onClick) {
        uiObj = momluiObj;
        onClickMethods = onClick;
        context = _context;
        mOrderData = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * Replaces the whole data set, so every row is redrawn.
     */
    public void setData(InvoiceInfo _items) {
        mOrderData = _items;
        notifyDataSetChanged();
    }

    /**
     * The count is read before adding, so the insert notice starts at the old end: with 10 rows
     * and 5 new items it reports positions 10 to 14. Missing containers are created first, so this
     * also works on an empty adapter.
     */
    public void addData(List<InvoiceItem> _items) {
        int prevOrderSize = getItemCount();
        if(mOrderData == null) {
            mOrderData = new InvoiceInfo();
        }
        if(mOrderData.getInvoiceItems() == null) {
            mOrderData.setInvoiceItems(new InvoiceItems());
            mOrderData.getInvoiceItems().setItems(new ArrayList<InvoiceItem>());
        }
        mOrderData.getInvoiceItems().addItem(_items);
        notifyItemRangeInserted(prevOrderSize, _items.size());
    }

    /**
     * Items go in one by one at idx, idx+1 and so on, keeping their order: inserting [a, b] at 2
     * puts a at 2 and b at 3. If no item container exists yet, the given list is handed to
     * setItems and idx plays no part in placement. Either way, a full refresh follows the range
     * notice.
     */
    public void insertData(int idx, List<InvoiceItem> _items) {
        if(mOrderData == null) {
            mOrderData = new InvoiceInfo();
        }
        if(mOrderData.getInvoiceItems() == null) {
            mOrderData.setInvoiceItems(new InvoiceItems());
            mOrderData.getInvoiceItems().setItems(_items);
        } else {
            for(int i = 0; i < _items.size(); i++) {
                mOrderData.getInvoiceItems().getItems().add(idx + i, _items.get(i));
            }
        }
        notifyItemRangeInserted(idx, _items.size());
        notifyDataSetChanged();
    }

    /**
     * Requires mOrderData to be set; with no item list the call does nothing.
     */
    public void editData(int idx, InvoiceItem _item) {
        if(mOrderData.getInvoiceItems() != null) {
            if(mOrderData.getInvoiceItems().getItems() != null) {
                mOrderData.getInvoiceItems().getItems().set(idx, _item);
                notifyItemChanged(idx);
            }
        }
    }

    /**
     * After removal, the row now at position is also marked changed so it rebinds; requires
     * mOrderData to be set.
     */
    public void removeItemAt(int position) {
        if(mOrderData.getInvoiceItems() != null) {
            if(mOrderData.getInvoiceItems().getItems() != null) {
                mOrderData.getInvoiceItems().removeItem(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, 1);
            }
        }
    }

    /**
     * Empties the list in place and sends no adapter notification.
     */
    public void removeAll() {
        if (mOrderData != null && mOrderData.getInvoiceItems() != null) {
            mOrderData.getInvoiceItems().removeAll();
        }
    }

    @Override
    public int getItemCount() {
        if(mOrderData != null && mOrderData.getInvoiceItems() != null) {
            return mOrderData.getInvoiceItems().size();
        } else {
            return 0;
        }
    }

    /**
     * Binding the last row asks the listener for more data, so reaching the end of the list drives
     * loading; requires data to be set.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(position == mOrderData.getInvoiceItems().size() - 1) {
            if(loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }
    }

    /**
     * Returns the created stamp of the last row as text; the list must hold at least one item.
     */
    public String getLastItemCreatedStamp() {
        return String.valueOf(mOrderData.getInvoiceItems().getItem(mOrderData.getInvoiceItems().getItems().size() - 1).getCreatedStamp());
    }

    public HashMap<String, String> orderStatusStr = new HashMap<>();
    public HashMap<String, String> orderBgColor = new HashMap<>();
    public HashMap<String, String> orderAction = new HashMap<>();
    public String tradeType = "";
    public String imageSize = "";
}
