/*
 * Shows a list of orders inside a script-driven MOML view, with pull-to-refresh and paging, and
 * loads JSON pages over Volley into an order adapter. createView builds a SwipeToLoadLayout around
 * a RecyclerView. onInitialUpdate then reads the view's attributes, fills the adapter's status
 * labels, colours and action texts from script resources, and sets dataSource, which posts the
 * first load. onRefresh clears the list and fetches from index 0, and onLoadMore appends the page
 * that follows the current item count. addItem, editItemAt and refreshChanged fetch single
 * changes, and every request reports back through the script function named by onLoadData.
 * createView must run before onInitialUpdate, because both use the layout and the list it creates.
 */
package com.jalnovex.pointm.component.list.RecyclerOrderList;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ListAdapter;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.jalnovex.pointm.MOMLHelper;
import com.jalnovex.pointm.JalnovexApplication;
import com.jalnovex.pointm.component.Util;
import com.jalnovex.pointm.component.list.RecyclerOrderList.adapter.BaseOrderAdapter;
import com.jalnovex.pointm.component.list.RecyclerOrderList.adapter.OrderAdapter_v1;
import com.jalnovex.pointm.component.list.RecyclerOrderList.model.InvoiceHeaderInfoResponse;
import com.jalnovex.pointm.component.list.RecyclerOrderList.model.InvoiceInfoResponse;
import com.jalnovex.pointm.component.list.RecyclerOrderList.model.InvoiceItem;
import com.jalnovex.pointm.component.list.common.LoadMoreFooterView;
import com.jalnovex.pointm.component.list.common.PreCachingLayoutManager;
import com.jalnovex.pointm.component.list.common.RefreshHeaderView;
import com.jalnovex.pointm.component.list.common.model.OnClickMethods;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.fenmevex.moml.component.DefaultUIComponent;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Scripts read and write the properties and call the methods registered in createObjectApiInfo.
 * SwipeToLoadLayout calls onRefresh and onLoadMore when the user pulls the list.
 */
public class RecyclerOrderList extends DefaultUIComponent implements OnRefreshListener, OnLoadMoreListener{
    private static final String TAG = "RecyclerOrderList";

    /*
     * attributes
     */
    private String bgColor;
    private String dataSource;
    /**
     * Offset sent as the idx parameter. onRefresh resets it to 0, and onLoadMore sets it to the
     * adapter's item count before it builds each page request.
     */
    private int dataIndex = 0;
    /**
     * Page size sent as the len parameter by onRefresh and onLoadMore. addItem and refreshChanged
     * pass their own lengths instead.
     */
    private int dataCount = 10;
    /**
     * Raw string last passed to setCanLoadMore. Only getCanLoadMore reads it back.
     */
    private String canLoadMore;
    /**
     * Last value passed to refreshEnabled. onInitialUpdate reads the canSwipeRefresh attribute
     * into a local and does not store it here.
     */
    private String canSwipeRefresh;

    private boolean isHandlingOnScroll;

    /**
     * These three are created in createView and onInitialUpdate. Any method that touches the
     * layout, the list or the adapter needs both of those to have run first.
     */
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView mRecyclerView;
    private BaseOrderAdapter mAdapter;
    /**
     * Set while a load-more request is in flight and cleared in both its callbacks, so load-more
     * triggers that arrive before the response are dropped.
     */
    private boolean loadmoreLock = false;
    /**
     * Holds the script function names read in onInitialUpdate. The same object is passed to the
     * adapter before its fields are filled in.
     */
    private OnClickMethods onClickMethods = new OnClickMethods();

    public int mTopMargin = 0;
    int oldDy = 0;


    /**
     * Builds the script API for this component: properties that scripts can get and set, and
     * methods they can call. The number given to each registerMethod call matches the Java
     * method's parameter count, for example 2 for editItemAt(index, invoiceId) and 0 for
     * refresh().
     */
    public ObjectApiInfo createObjectApiInfo() {
        ObjectApiInfo oai = ObjectApiInfo.createObjectApiInfo("ORDERLIST",
                "1.0.0", "1.0.0", "",
                getBase().getObjectApiInfo());

        oai.registerProperty("bgColor", null, "1.0.0", "1.0.0", "");
        oai.registerProperty("dataSource", null, "1.0.0", "1.0.0", "");
        oai.registerProperty("dataIndex", null, "1.0.0", "1.0.0", "");
        oai.registerProperty("dataCount", null, "1.0.0", "1.0.0", "");
        oai.registerProperty("orderLinkUrl", null, "1.0.0", "1.0.0", "");
        oai.registerProperty("orderDetailUrl", null, "1.0.0", "1.0.0", "");
        oai.registerProperty("canLoadMore", null, "1.0.0", "1.0.0", "");

        oai.registerMethod("addItem", null, 0, "1.0.0", "1.0.0", "");
        oai.registerMethod("removeItemAt", null, 1, "1.0.0", "1.0.0", "");
        oai.registerMethod("removeItemWithInvoiceId", null, 1, "1.0.0", "1.0.0", "");
        oai.registerMethod("editItemAt", null, 2, "1.0.0", "1.0.0", "");
        oai.registerMethod("getItem", null, 1, "1.0.0", "1.0.0", "");
        oai.registerMethod("itemCount", null, 0, "1.0.0", "1.0.0", "");
        oai.registerMethod("setTopMarginId", null, 1, "1.0.0", "1.0.0", "");
        oai.registerMethod("refresh", null, 0, "1.0.0", "1.0.0", "");
        oai.registerMethod("loadMore", null, 0, "1.0.0", "1.0.0", "");
        oai.registerMethod("itemSelectedInit", null, 0, "1.0.0", "1.0.0", "");
        oai.registerMethod("firstVisibleItemPosition", null, 0, "1.0.0", "1.0.0", "");
        oai.registerMethod("lastVisibleItemPosition", null, 0, "1.0.0", "1.0.0", "");
        oai.registerMethod("refreshChanged", null, 1, "1.0.0", "1.0.0", "");
        oai.registerMethod("refreshEnabled", null, 1, "1.0.0", "1.0.0", "");
        return oai;
    }

    public MOMLView getMomlView() {
        // userObj must be the MOMLView that hosts this component; otherwise the cast throws a
        // ClassCastException.
        return (MOMLView)userObj;
    }

    @Override
    public void onInitialUpdate() {
        super.onInitialUpdate();

        String style = null;

        // A missing or empty bgColor falls back to white. A value without a leading '#' is ignored
        // by setBgColor.
        String _bgColor = uiObj.getAttribute("bgColor");
        if (_bgColor != null && !_bgColor.isEmpty()) {
            setBgColor(_bgColor);
        } else {
            setBgColor("#ffffff");
        }

        String _selectedColor = uiObj.getAttribute("selectedColor");
        // The selected-row colour defaults to the #AARRGGBB string shown here and goes to the
        // adapter as it is.
        String selectedColor = (_selectedColor != null && !_selectedColor.isEmpty()) ? _selectedColor : "#aa000000";
        String rowCount = uiObj.getAttribute("rowCount");
        int column = 1;

        if (rowCount == null || rowCount.isEmpty()) {
            //nothing
        } else {
            column = Integer.parseInt(rowCount);
        }

        String _canSwipeRefresh = uiObj.getAttribute("canSwipeRefresh");
        // Boolean.parseBoolean returns true only for "true" in any case, so a missing attribute or
        // any other text turns pull-to-refresh off.
        if (Boolean.parseBoolean(_canSwipeRefresh)){
            swipeToLoadLayout.setRefreshEnabled(true);
        }
        else {
            swipeToLoadLayout.setRefreshEnabled(false);
        }

        // Both listeners are registered before setDataSource below, so a refresh that the layout
        // starts can reach onRefresh.
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        style = uiObj.getAttribute("style");
        mAdapter = new OrderAdapter_v1(context, uiObj, this.onClickMethods);
        mAdapter.selectedColor = selectedColor;

        String loadMoreMode = uiObj.getAttribute("loadMoreMode");
        // A missing or empty loadMoreMode, and "true" in any case, hand this component to the
        // adapter as its load-more listener. Any other value sets the listener to null.
        if (null != loadMoreMode && !loadMoreMode.isEmpty()) {
            if (loadMoreMode.equalsIgnoreCase("true")) {
                mAdapter.loadMoreListener = this;
            } else {
                mAdapter.loadMoreListener = null;
            }
        } else {
            mAdapter.loadMoreListener = this;
        }

        String imageSize = uiObj.getAttribute("imageSize");
        // "original" makes the adapter append "&size=ori". An empty or missing value sets the
        // suffix to "". Any other non-empty value leaves the adapter's current value as it is.
        if (imageSize != null && !imageSize.isEmpty()) {
            if (imageSize.equalsIgnoreCase("original")) {
                mAdapter.imageSize = "&size=ori";
            }
        } else {
            mAdapter.imageSize = "";
        }

        // The trade type is read once from the script's saved store variables. A later change
        // there is not seen by the adapter.
        mAdapter.tradeType = getMomlView().getRoot().runScript("saveVariable.store.tradeType");

        // Each status label is URL-query encoded by the script and decoded again here. The map
        // keys are the status codes the adapter looks up. The background colour comes from the
        // script function itemBgColor for the same code.
        mAdapter.orderStatusStr.put("D_onlyOrder", Util.decodeUrlQuery(getMomlView().getRoot().runScript("string.encode(res.str('order_status_D_onlyOrder'), 'urlQuery')")));
        mAdapter.orderBgColor.put("D_onlyOrder", uiObj.runScript("function.itemBgColor('D_onlyOrder')"));

        mAdapter.orderStatusStr.put("E_onlyOrder", Util.decodeUrlQuery(getMomlView().getRoot().runScript("string.encode(res.str('order_status_E_onlyOrder'), 'urlQuery')")));
        mAdapter.orderBgColor.put("E_onlyOrder", uiObj.runScript("function.itemBgColor('E_onlyOrder')"));

        mAdapter.orderStatusStr.put("R_onlyOrder", Util.decodeUrlQuery(getMomlView().getRoot().runScript("string.encode(res.str('order_status_R_onlyOrder'), 'urlQuery')")));
        mAdapter.orderBgColor.put("R_onlyOrder", uiObj.runScript("function.itemBgColor('R_onlyOrder')"));

        mAdapter.orderStatusStr.put("I", Util.decodeUrlQuery(getMomlView().getRoot().runScript("string.encode(res.str('order_status_I'), 'urlQuery')")));
        mAdapter.orderBgColor.put("I", uiObj.runScript("function.itemBgColor('I')"));

        mAdapter.orderStatusStr.put("P", Util.decodeUrlQuery(getMomlView().getRoot().runScript("string.encode(res.str('order_status_P'), 'urlQuery')")));
        mAdapter.orderBgColor.put("P", uiObj.runScript("function.itemBgColor('P')"));

        mAdapter.orderStatusStr.put("W", Util.decodeUrlQuery(getMomlView().getRoot().runScript("string.encode(res.str('order_status_W'), 'urlQuery')")));
        mAdapter.orderBgColor.put("W", uiObj.runScript("function.itemBgColor('W')"));

        mAdapter.orderStatusStr.put("C", Util.decodeUrlQuery(getMomlView().getRoot().runScript("string.encode(res.str('order_status_C'), 'urlQuery')")));
        mAdapter.orderBgColor.put("C", uiObj.runScript("function.itemBgColor('C')"));

        mAdapter.orderStatusStr.put("F", Util.decodeUrlQuery(getMomlView().getRoot().runScript("string.encode(res.str('order_status_F'), 'urlQuery')")));
        mAdapter.orderBgColor.put("F", uiObj.runScript("function.itemBgColor('F')"));

        mAdapter.orderStatusStr.put("D", Util.decodeUrlQuery(getMomlView().getRoot().runScript("string.encode(res.str('order_status_D'), 'urlQuery')")));
        mAdapter.orderBgColor.put("D", uiObj.runScript("function.itemBgColor('D')"));

        mAdapter.orderStatusStr.put("E", Util.decodeUrlQuery(getMomlView().getRoot().runScript("string.encode(res.str('order_status_E'), 'urlQuery')")));
        mAdapter.orderBgColor.put("E", uiObj.runScript("function.itemBgColor('E')"));

        mAdapter.orderStatusStr.put("R", Util.decodeUrlQuery(getMomlView().getRoot().runScript("string.encode(res.str('order_status_R'), 'urlQuery')")));
        mAdapter.orderBgColor.put("R", uiObj.runScript("function.itemBgColor('R')"));

        mAdapter.orderStatusStr.put("B", Util.decodeUrlQuery(getMomlView().getRoot().runScript("string.encode(res.str('order_status_B'), 'urlQuery')")));
        mAdapter.orderBgColor.put("B", uiObj.runScript("function.itemBgColor('B')"));

        mAdapter.orderStatusStr.put("U", Util.decodeUrlQuery(getMomlView().getRoot().runScript("string.encode(res.str('order_status_U'), 'urlQuery')")));
        mAdapter.orderBgColor.put("U", uiObj.runScript("function.itemBgColor('U')"));

        mAdapter.orderStatusStr.put("S", Util.decodeUrlQuery(getMomlView().getRoot().runScript("string.encode(res.str('order_status_S'), 'urlQuery')")));
        mAdapter.orderBgColor.put("S", uiObj.runScript("function.itemBgColor('S')"));

        mAdapter.orderStatusStr.put("SC", Util.decodeUrlQuery(getMomlView().getRoot().runScript("string.encode(res.str('order_status_SC'), 'urlQuery')")));
        mAdapter.orderBgColor.put("SC", uiObj.runScript("function.itemBgColor('SC')"));

        mAdapter.orderStatusStr.put("CP",  Util.decodeUrlQuery(getMomlView().getRoot().runScript("string.encode(res.str('order_status_CP'), 'urlQuery')")) );
        mAdapter.orderBgColor.put("CP", uiObj.runScript("function.itemBgColor('CP')"));

        mAdapter.orderStatusStr.put("MP", Util.decodeUrlQuery(getMomlView().getRoot().runScript("string.encode(res.str('order_status_MP'), 'urlQuery')")));
        mAdapter.orderBgColor.put("MP", uiObj.runScript("function.itemBgColor('MP')"));

        mAdapter.orderStatusStr.put("SR",   Util.decodeUrlQuery(getMomlView().getRoot().runScript("string.encode(res.str('order_status_SR'), 'urlQuery')")));
        mAdapter.orderBgColor.put("SR", uiObj.runScript("function.itemBgColor('SR')"));

        // Action button labels, keyed by their resource names rather than by status code, and
        // decoded in the same way as the status labels.
        mAdapter.orderAction.put("order_action_confirm", Util.decodeUrlQuery(getMomlView().getRoot().runScript("string.encode(res.str('order_action_confirm'), 'urlQuery')")));
        mAdapter.orderAction.put("order_action_complete", Util.decodeUrlQuery(getMomlView().getRoot().runScript("string.encode(res.str('order_action_complete'), 'urlQuery')")));
        mAdapter.orderAction.put("order_action_deliver", Util.decodeUrlQuery(getMomlView().getRoot().runScript("string.encode(res.str('order_action_deliver'), 'urlQuery')")));
        mAdapter.orderAction.put("order_action_delivery_cancel", Util.decodeUrlQuery(getMomlView().getRoot().runScript("string.encode(res.str('order_action_delivery_cancel'), 'urlQuery')")));
        mAdapter.orderAction.put("order_action_deliver_complete", Util.decodeUrlQuery(getMomlView().getRoot().runScript("string.encode(res.str('order_action_deliver_complete'), 'urlQuery')")));

        // The adapter is attached only after all of its label and colour maps are filled, so the
        // first bind already sees them.
        mRecyclerView.setAdapter(mAdapter);
        swipeToLoadLayout.setRefreshTriggerOffset(100);

        // The posted refresh in setDataSource starts the first load, through the refresh listener
        // registered above when pull-to-refresh is on. The listener and adapter must be set before
        // this line.
        String _dataSource = uiObj.getAttribute("dataSource");
        if (_dataSource != null && !_dataSource.isEmpty()) {
            setDataSource(_dataSource);
        }

        // The name is stored without a leading "function." because each call site prepends it
        // once; "function.onTap" and "onTap" both end up as "onTap". setDataSource above only
        // posts the load, so these names are in place before the posted onRefresh runs.
        onClickMethods.onListItemClick = uiObj.getAttribute("onListItemClick");
        if (onClickMethods.onListItemClick != null && onClickMethods.onListItemClick.startsWith("function.")) onClickMethods.onListItemClick = onClickMethods.onListItemClick.replace("function.", "");

        onClickMethods.onListItemLongClick = uiObj.getAttribute("onListItemLongClick");
        if (onClickMethods.onListItemLongClick != null && onClickMethods.onListItemLongClick.startsWith("function.")) onClickMethods.onListItemLongClick = onClickMethods.onListItemLongClick.replace("function.", "");

        onClickMethods.onClickLink = uiObj.getAttribute("onClickLink");
        if (onClickMethods.onClickLink != null && onClickMethods.onClickLink.startsWith("function.")) onClickMethods.onClickLink = onClickMethods.onClickLink.replace("function.", "");

        onClickMethods.onLoadData = uiObj.getAttribute("onLoadData");
        if (onClickMethods.onLoadData != null && onClickMethods.onLoadData.startsWith("function.")) onClickMethods.onLoadData = onClickMethods.onLoadData.replace("function.", "");

        onClickMethods.onActionClick = uiObj.getAttribute("onActionClick");
        if (onClickMethods.onActionClick != null && onClickMethods.onActionClick.startsWith("function.")) onClickMethods.onActionClick = onClickMethods.onActionClick.replace("function.", "");

        String onScroll = uiObj.getAttribute("onScroll");
        if (onScroll != null && onScroll.startsWith("function.")) onScroll = onScroll.replace("function.", "");

        String onVisibleItems = uiObj.getAttribute("onVisibleItems");
        if (onVisibleItems != null && onVisibleItems.startsWith("function.")) onVisibleItems = onVisibleItems.replace("function.", "");

        final String finalOnScroll = onScroll;
        // The listener is always added, but it calls the script only when an onScroll name was
        // given.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The script receives 0 for x and the vertical delta dy of this scroll step, not
                // the absolute scroll position.
                if (finalOnScroll != null) MOMLHelper.runFunction(uiObj, "function." + finalOnScroll, 0, dy);
            }
        });
    }

    public View createView(Context ctx) {
        // The swipe layout is the view returned to the framework. The header, the list and the
        // footer all live inside it.
        swipeToLoadLayout = new SwipeToLoadLayout(ctx);
        swipeToLoadLayout.setLayoutParams(new SwipeToLoadLayout.LayoutParams(SwipeToLoadLayout.LayoutParams.MATCH_PARENT, SwipeToLoadLayout.LayoutParams.MATCH_PARENT));

        RefreshHeaderView refreshHeaderView =  new RefreshHeaderView(ctx);
        refreshHeaderView.setLayoutParams(new SwipeToLoadLayout.LayoutParams(SwipeToLoadLayout.LayoutParams.MATCH_PARENT, SwipeToLoadLayout.LayoutParams.WRAP_CONTENT));
        LoadMoreFooterView loadMoreFooterView = new LoadMoreFooterView(ctx);
        loadMoreFooterView.setLayoutParams(new SwipeToLoadLayout.LayoutParams(SwipeToLoadLayout.LayoutParams.MATCH_PARENT, SwipeToLoadLayout.LayoutParams.WRAP_CONTENT));

        mRecyclerView = new RecyclerView(ctx);
        mRecyclerView.setLayoutParams(new SwipeToLoadLayout.LayoutParams(SwipeToLoadLayout.LayoutParams.MATCH_PARENT, SwipeToLoadLayout.LayoutParams.MATCH_PARENT));
        // This LinearLayoutManager is replaced a few lines below by the PreCachingLayoutManager,
        // which is the one the list keeps.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Tells RecyclerView that adapter changes do not change the list's own size, so it can
        // skip re-measuring itself on item updates.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL));

        PreCachingLayoutManager layoutManager = new PreCachingLayoutManager(ctx);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // Asks the layout manager to lay out three screen heights beyond the visible area. For
        // example, a screen height of 1920 gives 5760 extra.
        layoutManager.setExtraLayoutSpace(Util.getScreenHeight(ctx) * 3);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setBackgroundColor(Color.WHITE);
        mRecyclerView.setScrollbarFadingEnabled(true);

        // The header, the target view and the footer are set before the layout is returned.
        swipeToLoadLayout.setRefreshHeaderView(refreshHeaderView);
        swipeToLoadLayout.setTargetView(mRecyclerView);
        swipeToLoadLayout.setLoadMoreFooterView(loadMoreFooterView);

        return swipeToLoadLayout;
    }

    private void autoRefresh() {
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    public void setBgColor(String val) {
        // Only values that start with "#" are applied. Color.parseColor throws
        // IllegalArgumentException on a malformed colour such as "#12".
        if (val.startsWith("#")) {
            bgColor = val;
            swipeToLoadLayout.setBackgroundColor(Color.parseColor(val));
        }
    }

    public String getBgColor() {
        return bgColor;
    }

    /**
     * Only stores the URL and posts the load to the layout's message queue, so the request is
     * built after the current call returns. dataSource must already contain a query string,
     * because every request appends parameters that start with "&".
     */
    public void setDataSource(String _val) {
        this.dataSource = _val;
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
                // Ignored by the layout while pull-to-refresh is off; a load already started is not repeated.
                onRefresh();
            }
        });
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setCanLoadMore(String _val) {
        // _val must not be null. Only "true" in any case puts the layout into its loading-more
        // state; any other value clears that state.
        this.canLoadMore = _val;
        if (_val.equalsIgnoreCase("true")) {
            swipeToLoadLayout.setLoadingMore(true);
        } else {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    public String getCanLoadMore() {
        return this.canLoadMore;
    }

    public String getItem(int idx) {
        // Returns the JSON of the item at idx from the adapter's current data. This needs at least
        // one successful load, and idx must be in range.
        return mAdapter.mOrderData.getInvoiceItems().getItem(idx).toJson();
    }


    private void handleOnScroll(final int x, final int y) {
        if (isHandlingOnScroll) return;
        isHandlingOnScroll = true;
        final String onScroll = uiObj.getAttribute("onScroll");
        if (onScroll == null || onScroll.isEmpty()) return;
        getMomlView().getHandler().postDelayed(new Runnable() {
            public void run() {
                MOMLHelper.runFunction(uiObj, onScroll, x, y);
                isHandlingOnScroll = false;
            }
        }, 10);
    }

    private int getHeightofListView(StickyListHeadersListView listView, int itemNumbers){ 
        ListAdapter adapter = listView.getAdapter(); 
        int heightofListView = 0;

        for (int i = 0; i < itemNumbers; i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
                    View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
            heightofListView += listItem.getMeasuredHeight(); 
        }
        return heightofListView;
    } 

    public void addItem() {
        // Fetches the first 1000 rows of the data source and hands them to the adapter's
        // insertData at position 0. The script is told "add|<responseMessage>|<errorMessage>"
        // together with the new item count.
        String url = dataSource + "&idx=0&len="+1000;

        GsonRequest<InvoiceInfoResponse> request = new GsonRequest<InvoiceInfoResponse>(url, InvoiceInfoResponse.class,
                new Response.Listener<InvoiceInfoResponse>() {
                    @Override
                    public void onResponse(InvoiceInfoResponse response) {
                        if (response == null) response = new InvoiceInfoResponse();
                        if (response.getInvoiceInfo() != null && response.getInvoiceInfo().getInvoiceItems() != null){
                            mAdapter.insertData(0, response.getInvoiceInfo().getInvoiceItems().getItems());
                        }
                        MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "success", "add|" + response.getResponseMessage() + "|" + response.getErrorMessage(), mAdapter.getItemCount());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "fail", "Network error", mAdapter.getItemCount());
                    }
                });
        // Volley's DefaultRetryPolicy with a 12.5 s timeout, no retries and no backoff, so a
        // single timeout goes straight to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0.0f));
        Request tr = JalnovexApplication.getRequestQueue().add(request);
        // Every request in this class uses this same tag, so cancelling by the tag cancels
        // refresh, load-more, add and edit requests alike.
        tr.setTag(TAG + "loadmore");
    }

    public void editItemAt(int index, String invoiceId) {
        // Derives the single-invoice URL from the list URL. Each "&"-separated piece that starts
        // with "invoiceId" is removed, the list path is swapped for the header-info path, and the
        // requested invoiceId is appended. For example, "S/storeItemOrderList?a=1&invoiceId=5"
        // becomes "S/getInvoiceItemHeaderInfo?a=1&&invoiceId=9&isFirst=y&isFirst=y" for invoiceId
        // 9.
        String url = dataSource;
        String[] splited = url.split("&");
        for (String s : splited) {
            if (s.startsWith("invoiceId")) {
                url = url.replace(s, "");
            }
        }
        url = url.replace("/storeItemOrderList", "/getInvoiceItemHeaderInfo");
        url = url + "&invoiceId=" + invoiceId;
        url = url + "&isFirst=y&isFirst=y";

        // a negative index means: look the item up by its invoice id
        int targetIndex = index;
        // Example: index -1 with invoiceId "A2" and items [A1, A2] gives targetIndex 1. The match
        // ignores case, and the first match wins.
        if (index < 0) {
            int position = 0;
            for(InvoiceItem item: mAdapter.mOrderData.getInvoiceItems().getItems()){
                if (item.getInvoiceId().equalsIgnoreCase(invoiceId)){
                    targetIndex = position;
                    break;
                }
                position++;
            }
        }

        Log.d(TAG, "index:" + index + ",," + url);
        // No request is sent when a negative index finds no item with that invoice id.
        if (targetIndex <0) return;

        final int finalIndex = targetIndex;
        GsonRequest<InvoiceHeaderInfoResponse> request = new GsonRequest<InvoiceHeaderInfoResponse>(url, InvoiceHeaderInfoResponse.class,
                new Response.Listener<InvoiceHeaderInfoResponse>() {
                    @Override
                    public void onResponse(InvoiceHeaderInfoResponse response) {
                        if (response == null) response = new InvoiceHeaderInfoResponse();
                        if (response.getInvoiceHeaderInfo() != null && response.getInvoiceHeaderInfo().getInvoices() != null) {
                            // The adapter updates only the row at the index captured before the
                            // request. If rows are removed or inserted while the request is in
                            // flight, a different row may be updated.
                            mAdapter.editData(finalIndex, response.getInvoiceHeaderInfo());
                        }
                        MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "success", "edit|" + response.getResponseMessage() + "|" + response.getErrorMessage(), mAdapter.getItemCount());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "fail", "Network error", mAdapter.getItemCount());
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0.0f));
        Request tr = JalnovexApplication.getRequestQueue().add(request);
        tr.setTag(TAG + "loadmore");
    }
    public void removeItemAt(int idx) {
        // No bounds check is done here; the index goes straight to the adapter.
        mAdapter.removeItemAt(idx);
    }

    public void removeItemWithInvoiceId(String invoiceId) {
        // Removes only the first item whose invoice id matches, ignoring case. Nothing happens if
        // none matches.
        int index = 0;
        for(InvoiceItem item: mAdapter.mOrderData.getInvoiceItems().getItems()){
            if (item.getInvoiceId().equalsIgnoreCase(invoiceId)){
                mAdapter.removeItemAt(index);
                return;
            }
            index++;
        }
    }

    /**
     * Returns the position as a string, because scripts receive strings. It returns "-1" when no
     * item matches, for example "1" for "a2" in [A1, A2].
     */
    public String findItemWithInvoiceId(String invoiceId) {
        int index = 0;
        for(InvoiceItem item: mAdapter.mOrderData.getInvoiceItems().getItems()){
            if (item.getInvoiceId().equalsIgnoreCase(invoiceId)){
                return Integer.toString(index);
            }
            index++;
        }
        return Integer.toString(-1);
    }

    public void refresh(){
        // Script entry point. It goes through the same duplicate-request guard as a pull gesture.
        onRefresh();
    }

    /**
     * True from the start of a refresh request until its response or error arrives. While it is
     * set, further onRefresh calls return at once.
     */
    private boolean mIsRefresh = false;

    @Override
    public void onRefresh() {
        // The posted call in setDataSource and a layout-triggered refresh can both reach this
        // method. This check lets only the first one send a request.
        if (mIsRefresh) return;
        mIsRefresh = true;

        dataIndex = 0;
        // The list is emptied before the request is sent, so it stays empty if the request fails.
        mAdapter.removeAll();
        mAdapter.notifyDataSetChanged();
        // With dataSource S and the default page size, this requests "S&idx=0&len=10".
        GsonRequest<InvoiceInfoResponse> request = new GsonRequest<InvoiceInfoResponse>(dataSource + "&idx=" + dataIndex + "&len=" + dataCount, InvoiceInfoResponse.class,
                new Response.Listener<InvoiceInfoResponse>() {
                    @Override
                    public void onResponse(InvoiceInfoResponse response) {
                        if (response == null) response = new InvoiceInfoResponse();
                        if (response != null && response.getInvoiceInfo() != null) {
                            mAdapter.setData(response.getInvoiceInfo());
                        }
                        // Stops the refresh header and reports
                        // "refresh|<responseMessage>|<errorMessage>" along with the new item
                        // count. mIsRefresh is released only at the end, after the script
                        // callback.
                        swipeToLoadLayout.setRefreshing(false);
                        MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "success", "refresh|" + response.getResponseMessage() + "|" + response.getErrorMessage(), mAdapter.getItemCount());
                        mIsRefresh = false;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        swipeToLoadLayout.setRefreshing(false);
                        volleyError.printStackTrace();
                        MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "fail", "Network error", mAdapter.getItemCount());
                        mIsRefresh = false;
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0.0f));
        Request tr = JalnovexApplication.getRequestQueue().add(request);
        tr.setTag(TAG + "loadmore");

        // Hides the refresh header after 2 s even if the response has not arrived yet. mIsRefresh
        // stays set until the response, so a pull in that gap is ignored.
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(false);
            }
        }, 2000);
    }

    public void loadMore(){
        onLoadMore();
    }

    @Override
    public void onLoadMore() {
        // The next offset is the number of items already shown. For example, 10 items give
        // "idx=10&len=10".
        dataIndex = mAdapter.getItemCount();
        // An empty list never loads more, so paging starts only after a refresh has shown at least
        // one item.
        if (dataIndex == 0) return;

        if (loadmoreLock) return;
        loadmoreLock = true;

        String url = "";
        try {
            // The last item's created stamp is sent URL-encoded alongside the offset. The fallback
            // URL without the stamp is used only if UTF-8 encoding is reported as unsupported.
            url = dataSource + "&idx=" + dataIndex + "&len=" + dataCount + "&createdStamp=" + URLEncoder.encode(mAdapter.getLastItemCreatedStamp(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = dataSource + "&idx=" + dataIndex + "&len=" + dataCount;
        }
        Log.d(TAG, url);
        GsonRequest<InvoiceInfoResponse> request = new GsonRequest<InvoiceInfoResponse>(url, InvoiceInfoResponse.class,
                new Response.Listener<InvoiceInfoResponse>() {
                    @Override
                    public void onResponse(InvoiceInfoResponse response) {
                        if (response == null) response = new InvoiceInfoResponse();
                        // The lock is released before the items are added and before the script is
                        // told "loadmore|...", so the script may request another page from its
                        // callback.
                        loadmoreLock = false;
                        if (response != null && response.getInvoiceInfo() != null && response.getInvoiceInfo().getInvoiceItems() != null){
                            mAdapter.addData(response.getInvoiceInfo().getInvoiceItems().getItems());
                        }
                        MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "success", "loadmore|" + response.getResponseMessage() + "|" + response.getErrorMessage(), mAdapter.getItemCount());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        loadmoreLock = false;
                        volleyError.printStackTrace();
                        MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "fail", "Network error", mAdapter.getItemCount());
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0.0f));
        Request tr = JalnovexApplication.getRequestQueue().add(request);
        tr.setTag(TAG + "loadmore");
    }

    public int getDataIndex() {
        return this.dataIndex;
    }

    /**
     * Scripts can set this value, but onRefresh and onLoadMore overwrite it before each request.
     */
    public void setDataIndex(int _val) {
        this.dataIndex = _val;
    }

    public int getDataCount() {
        return this.dataCount;
    }

    /**
     * The new size takes effect on the next refresh or load-more request.
     */
    public void setDataCount(int _val) {
        this.dataCount = _val;
    }

    /**
     * Uses the value at index 3 of the named object's ctrlLayoutValues as the layout's top
     * padding. An empty or null id resets the padding to 0. An unknown id makes findUIObject's
     * result unusable here.
     */
    public void setTopMarginId(String id) {
        int topMratgin = 0;
        if (id != null && !id.isEmpty()) {
            // The float layout value is truncated to an int, so 88.9 becomes 88.
            topMratgin = (int) getMomlView().findUIObject(id).getFrameLayout().ctrlLayoutValues[3];
            swipeToLoadLayout.setPadding(0, topMratgin, 0, 0);
        } else {
            swipeToLoadLayout.setPadding(0,0,0,0);
        }
    }

    /**
     * Returns "" until the adapter holds loaded data. The setters below do nothing in that case,
     * so they only have an effect after a load.
     */
    public String getOrderLinkUrl() {
        if(mAdapter.mOrderData!=null){
            return mAdapter.mOrderData.getOrderLinkUrl();
        }else {
            return "";
        }
    }

    public void setOrderLinkUrl(String val) {
        if(mAdapter.mOrderData!=null){
             mAdapter.mOrderData.setOrderLinkUrl(val);
        }
    }
    
    public String getOrderDetailUrl() {
        if(mAdapter.mOrderData!=null){
            return mAdapter.mOrderData.getOrderDetailUrl();
        }else {
            return "";
        }
    }
    
    public void setOrderDetailUrl(String val) {
        if(mAdapter.mOrderData!=null){
            mAdapter.mOrderData.setOrderDetailUrl(val);
        }
    }

    /**
     * Counts the loaded invoice items and returns the count as a string. It returns "0" before any
     * data is loaded.
     */
    public String itemCount() {
        String res = "0";

        if(mAdapter.mOrderData!=null && mAdapter.mOrderData.getInvoiceItems() != null){
            res = Integer.toString(mAdapter.mOrderData.getInvoiceItems().size());
        }

        return res;
    }

    /**
     * The cast requires the manager installed in createView to be a LinearLayoutManager. The
     * result is -1 when no item is visible, as RecyclerView reports it.
     */
    public String firstVisibleItemPosition() {
        return Integer.toString( ((LinearLayoutManager)mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition());
    }
    public String lastVisibleItemPosition() {
        return Integer.toString(((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastVisibleItemPosition());
    }

    /**
     * Reloads the first dataCount rows (the argument, not the field) and replaces the adapter's
     * data on success. Unlike onRefresh, it does not clear the list first, skips the mIsRefresh
     * guard and never shows the refresh header, but it reports the same "refresh|..." message.
     */
    public void refreshChanged(String dataCount){
        GsonRequest<InvoiceInfoResponse> request = new GsonRequest<InvoiceInfoResponse>(dataSource + "&idx=0&len=" + dataCount, InvoiceInfoResponse.class,
                new Response.Listener<InvoiceInfoResponse>() {
                    @Override
                    public void onResponse(InvoiceInfoResponse response) {
                        if (response == null) response = new InvoiceInfoResponse();
                        if (response.getInvoiceInfo() != null && response.getInvoiceInfo().getInvoiceItems() != null){
                            mAdapter.setData(response.getInvoiceInfo());
                        }
                        MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "success", "refresh|" + response.getResponseMessage() + "|" + response.getErrorMessage(), mAdapter.getItemCount());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "fail", "Network error", mAdapter.getItemCount());
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0.0f));
        Request tr = JalnovexApplication.getRequestQueue().add(request);
        tr.setTag(TAG + "loadmore");
    }

     /**
      * Forces the adapter to rebind every row. Before onInitialUpdate has created the adapter, it
      * does nothing.
      */
     public void itemSelectedInit() {
         if(mAdapter != null) {
             mAdapter.notifyDataSetChanged();
         }
     }

    /**
     * Only "true" in any case enables pull-to-refresh. The call is ignored until onInitialUpdate
     * has created the adapter.
     */
    public void refreshEnabled(String refreshEnabled) {
        if(mAdapter != null) {
            canSwipeRefresh = refreshEnabled;
            swipeToLoadLayout.setRefreshEnabled(Boolean.parseBoolean(canSwipeRefresh));
        }
    }
}
