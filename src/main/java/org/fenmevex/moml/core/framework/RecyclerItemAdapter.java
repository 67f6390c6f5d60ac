/*
 * Builds and caches the views of a LIST2's rows. The row count comes from the data source once, at
 * construction, so a changed source needs a new adapter, as RecyclerDataRunnable makes. Each bind
 * reuses the row cached for its position or builds it. To build it, the XPath context is set to
 * that node, the row's LISTLAYOUT is picked and a CONTAINER is made from its children. clear
 * destroys the cached rows.
 */
package org.fenmevex.moml.core.framework;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.ui.MOMLUIList2;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * The rows of a LIST2: one per node of its data source, each a CONTAINER built from the first
 * LISTLAYOUT whose condition holds for the node (else the first without a condition) when the row
 * is first shown, and kept for that node.
 */
public final class RecyclerItemAdapter extends RecyclerView.Adapter<RecyclerItemAdapter.RowHolder> {
    private final MOMLUIList2 list;
    /**
     * One slot per data node, indexed by position; a slot stays null until that row is first
     * bound.
     */
    private final ArrayList<MOMLUIFrameLayout> rows = new ArrayList<MOMLUIFrameLayout>();

    /** A frame that shows the row of the position it is bound to. */
    static final class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(FrameLayout frame) {
            super(frame);
        }
    }

    public RecyclerItemAdapter(MOMLUIList2 list) {
        this.list = list;
        // An empty data source id gives no rows, whatever the count would be.
        int count = list.getDataSourceId().isEmpty() ? 0 : list.getDataSourceCount();
        for (int i = 0; i < count; i++) {
            rows.add(null);
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RowHolder(frame);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        FrameLayout frame = (FrameLayout) holder.itemView;
        // A recycled frame may still hold the row of its last position, and a frame shows only one
        // row.
        frame.removeAllViews();
        MOMLUIFrameLayout row = rows.get(position);
        // A row whose build returned null stays null, so it is tried again on its next bind.
        if (row == null) {
            row = buildRow(position);
            rows.set(position, row);
        }
        if (row != null) {
            // The cached row may still sit in another recycled frame, and Android refuses a child
            // that already has a parent.
            if (row.getParent() != null) {
                ((ViewGroup) row.getParent()).removeView(row);
            }
            frame.addView(row);
        }
    }

    /** Null when no LISTLAYOUT applies to the node. */
    private MOMLUIFrameLayout buildRow(int position) {
        // The node is selected before the conditions are evaluated, so each condition sees this
        // row's node.
        new XpathManager().xpathSaveDataSource(list.getMomlContext().getId(), list.getDataSourceId(), position);
        WindowElement template = null;
        for (int i = 0; i < list.getListLayoutCount() && template == null; i++) {
            WindowElement element = list.getListLayout(i).element;
            String condition = element.getAttrValue("condition");
            if (condition != null) {
                // Braces around the condition are stripped: "{x > 1}" gives start 0 and end 6, so
                // "x > 1" is evaluated; text without a brace pair is evaluated whole.
                int start = condition.indexOf('{');
                int end = condition.lastIndexOf('}');
                if (start >= 0 && end > start) {
                    condition = condition.substring(start + 1, end);
                }
                if (MOMLMisc.isTruthy(ScriptEvaluator.evaluate(new CallContext(list), condition))) {
                    template = element;
                }
            }
        }
        // Only when no condition held does the first LISTLAYOUT without a condition serve.
        for (int i = 0; i < list.getListLayoutCount() && template == null; i++) {
            if (list.getListLayout(i).element.getAttrValue("condition") == null) {
                template = list.getListLayout(i).element;
            }
        }
        if (template == null) {
            return null;
        }
        WindowElement element = new WindowElement();
        element.setName("CONTAINER");
        element.setChilds(template.getChilds());
        String layout = template.getAttrValue("layout");
        // With no layout of its own, the row spans the list's width and sizes its height to its
        // content.
        element.addAttr("layout", layout != null ? layout : "0,0,{parent.width},auto");
        for (String name : new String[] {"bgColor", "onClick"}) {
            if (template.getAttrValue(name) != null) {
                element.addAttr(name, template.getAttrValue(name));
            }
        }
        // The row keeps the template's document and source position.
        element.setDocumentId(template.getDocumentId());
        element.setSrcFileInfo(template.getFilePath(), template.getLineNumber(), template.getColumnNumber());
        ControlHost row = (ControlHost) element.createLayout(list.getMomlContext(), list);
        if (row == null) {
            return null;
        }
        // The row is bound to the list's data source at this position before its attributes and
        // children are set up.
        row.setParentDataSourceInfo(list.getDataSourceId(), position);
        row.updateLayoutMOMLAttribute();
        row.setChildElement(element, list.getDataSourceId(), position);
        // The row's clicks are the list's, which set the XPath context first.
        row.setClickable(false);
        row.initialUpdate();
        return row;
    }

    /** Null until the row has been shown. */
    public MOMLUIFrameLayout getItemView(int position) {
        // Out-of-range positions give null too.
        return position >= 0 && position < rows.size() ? rows.get(position) : null;
    }

    /** The rows are destroyed and the list is empty. */
    public void clear() {
        for (MOMLUIFrameLayout row : rows) {
            // Null slots of rows never shown fail the instanceof test and are skipped.
            if (row instanceof ControlHost) {
                ((ControlHost) row).destroyView();
            }
        }
        // Afterwards getItemCount is zero.
        rows.clear();
    }
}
