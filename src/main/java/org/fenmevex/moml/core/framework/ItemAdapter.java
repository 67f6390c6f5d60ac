package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.pub.ui.MOMLUIList;

/**
 * The rows of a LIST: one per node of its data source, each built from the template its
 * condition picks when the list first shows it. A row's click runs its onClick, a long click its
 * onDelete, with the XPath context on the row's node.
 */
public final class ItemAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private final MOMLUIList list;
    private final String dataSourceId;
    private final ArrayList<RequestItem> results = new ArrayList<RequestItem>();

    public ItemAdapter(MOMLUIList list, ListView listView, String dataSourceId) {
        this.list = list;
        this.dataSourceId = dataSourceId;
        int count = DataSourceManager.getDataSourceNodeSize(list.getMomlContext().getId(), dataSourceId);
        for (int i = 0; i < count; i++) {
            results.add(new RequestItem());
        }
    }

    public ArrayList<RequestItem> getResults() {
        return results;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Rows are bound to their node, so none is reused for another; a pending row is built anew. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RequestItem item = results.get(position);
        if (item.isPending() && item.getResult().getLayout() instanceof ControlHost) {
            ((ControlHost) item.getResult().getLayout()).destroyView();
        }
        if (!item.isLoaded() || item.isPending()) {
            WindowElement element = list.makeListItemData(position);
            if (element == null) {
                // No template applies: the row is empty.
                item.setLayout(new View(parent.getContext()));
            } else {
                ControlHost row = (ControlHost) list.drawListItem(element, position);
                // The row's clicks are the list's, which set the XPath context first.
                row.setClickable(false);
                row.initialUpdate();
                item.setLayout(row);
            }
        }
        item.setPending(false);
        return item.getResult().getLayout();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        runRowEvent(position, "onClick");
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return runRowEvent(position, "onDelete");
    }

    /** False when the row has no script for the event. */
    private boolean runRowEvent(int position, String eventName) {
        View layout = results.get(position).getResult().getLayout();
        if (!(layout instanceof ControlHost) || ((ControlHost) layout).getAttrValue(eventName) == null) {
            return false;
        }
        new XpathManager().xpathSaveDataSource(list.getMomlContext().getId(), dataSourceId, position);
        ((ControlHost) layout).fireEvent(eventName);
        return true;
    }

    /** The rows built so far are destroyed. */
    public void release() {
        for (RequestItem item : results) {
            if (item.getResult().getLayout() instanceof ControlHost) {
                ((ControlHost) item.getResult().getLayout()).destroyView();
            }
        }
        results.clear();
        notifyDataSetChanged();
    }
}
