/*
 * Renders each invoice item as one order row from a single layout and wires row taps and the
 * action button to script functions named in OnClickMethods. Each bind first lets the base class
 * trigger load-more. It then fills date, time, item titles, shipping details, acquire and pay
 * type, price and, for status R, the time relative to expected delivery. The selected row lives in
 * the script variable userVariable.itemV4.position: a tap writes the invoice id there and redraws
 * all rows, and each bind compares its own id with that value to pick the highlight. The action
 * button's label comes from the orderAction map, chosen by tradeType and status.
 */
package com.jalnovex.pointm.component.list.RecyclerOrderList.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnovex.pointm.MOMLHelper;
import com.jalnovex.pointm.R;
import com.jalnovex.pointm.component.Util;
import com.jalnovex.pointm.component.list.RecyclerOrderList.model.InvoiceItem;
import com.jalnovex.pointm.component.list.common.model.OnClickMethods;

import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

public class OrderAdapter_v1 extends BaseOrderAdapter {

    public OrderAdapter_v1(Context _context, MOMLUIObject momluiObj, OnClickMethods onClick) {
        super(_context, momluiObj, onClick);
        context = _context;
        uiObj = momluiObj;
        onClickMethods = onClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_item_main_v1, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        if (holder instanceof OrderViewHolder) {
            final InvoiceItem item = mOrderData.getInvoiceItems().getItem(position);

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tap stores this row's invoice id as the selection and builds the detail
                    // HTML. It redraws every row so the old and new selections change colour, then
                    // passes position, id, status, JSON and HTML to the script's list-click
                    // handler.
                    String uservarItem = "userVariable.itemV4.position = '" + item.getInvoiceId() + "'";
                    MOMLHelper.runFunction(uiObj, uservarItem, "");
                    String html = Util.orderDetailHtml(context, item);
                    notifyDataSetChanged();
                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemClick, position, item.getInvoiceId(), item.getStatus(), item.toJson(), html);
                }
            };

            // Reads the selected invoice id back from the script variable. Only the matching row
            // gets selectedColor; every other row gets a fully transparent background.
            if(item.getInvoiceId().equalsIgnoreCase(MOMLHelper.runFunction(uiObj, "userVariable.itemV4.position", ""))){
                ((OrderViewHolder)holder).mItemLayout.setBackgroundColor(Color.parseColor(selectedColor));
            } else{

                ((OrderViewHolder)holder).mItemLayout.setBackgroundColor(Color.parseColor("#00000000"));
            }

            ((OrderViewHolder) holder).mItemLayout.setOnClickListener(listener);
            ((OrderViewHolder) holder).mCreateStampTime.setOnClickListener(listener);
            ((OrderViewHolder) holder).mAcquireType.setOnClickListener(listener);
            ((OrderViewHolder) holder).mCreateStamp.setText(Html.fromHtml(Util.getDateFromTimestamp(Long.toString(item.getCreatedStamp()), "yyyy.MM.dd")));
            ((OrderViewHolder) holder).mCreateStampTime.setText(Html.fromHtml(Util.getDateFromTimestamp(Long.toString(item.getCreatedStamp()), "HH:mm")));
            // Each invoice adds its title, then its quantity followed by the item_count text in
            // parentheses, then a slash. One invoice titled A with quantity 2 gives "A(2" +
            // item_count + ")/", and the trailing slash is kept.
            String orderTitle = "";
            if(item.getInvoices() != null) {
                for(int i = 0; i < item.getInvoices().size(); i++) {
                    orderTitle += item.getInvoices().get(i).getTitle() + "(" + item.getInvoices().get(i).getQuantity() + context.getString(R.string.item_count) + ")/";
                }
            }

            // With a first address line, the phone-number view shows the address and the id view
            // shows "name(phone) orderId". Without one, the phone-number view shows that name line
            // instead and the id view is empty.
            if(item.getShipInfo() != null) {
                if(item.getShipInfo().getShipAddress1() != null) {
                    // Missing address lines become empty strings, and each line is trimmed before
                    // the two are joined with one space.
                    String add1 = item.getShipInfo().getShipAddress1() == null ? "" : item.getShipInfo().getShipAddress1().trim();
                    String add2 = item.getShipInfo().getShipAddress2() == null ? "" : item.getShipInfo().getShipAddress2().trim();
                    if(item.getShipInfo() != null) {
                        ((OrderViewHolder) holder).mOrderPhoneNum.setText(add1 + " " + add2);
                    }
                    ((OrderViewHolder) holder).mOrderId.setText(item.getShipInfo().getOrderName() + "(" + formatPhoneNumber(item.getShipInfo().getPhoneNumber()) + ") " + item.getOrderId());
                } else {
                    if(item.getShipInfo() != null) {
                        ((OrderViewHolder) holder).mOrderPhoneNum.setText(item.getShipInfo().getOrderName() + "(" + formatPhoneNumber(item.getShipInfo().getPhoneNumber()) + ") " + item.getOrderId());
                        ((OrderViewHolder) holder).mOrderId.setText("");
                    } else {
                        ((OrderViewHolder) holder).mOrderId.setVisibility(View.GONE);
                    }
                }

                // Code D shows the delivery label and colours the strip and label red, and T shows
                // the packing label in black. With no code, the label stays empty and both views
                // go black; any other code also leaves the label empty.
                String strAcquireTypeCode = "";
                if(item.getShipInfo().getAcquireType() != null) {
                    if (item.getShipInfo().getAcquireType().equalsIgnoreCase("D")) {      //배달
                        strAcquireTypeCode = context.getString(R.string.acquire_type_delivery);
                        ((OrderViewHolder) holder).mItemBg.setBackgroundColor(Color.RED);
                        ((OrderViewHolder) holder).mAcquireType.setTextColor(Color.RED);
                    } else if (item.getShipInfo().getAcquireType().equalsIgnoreCase("T")) { //포장
                        strAcquireTypeCode = context.getString(R.string.acquire_type_packing);
                        ((OrderViewHolder) holder).mItemBg.setBackgroundColor(Color.BLACK);
                        ((OrderViewHolder) holder).mAcquireType.setTextColor(Color.BLACK);
                    }
                } else {
                    ((OrderViewHolder) holder).mItemBg.setBackgroundColor(Color.BLACK);
                    ((OrderViewHolder) holder).mAcquireType.setTextColor(Color.BLACK);
                }

                ((OrderViewHolder) holder).mAcquireType.setText(strAcquireTypeCode);

                // CP and MP map to their own labels, and a missing pay type shows the generic
                // pay_type label. Any other code leaves the label empty.
                String strPayType = "";
                if(item.getPayType() != null) {
                    if (item.getPayType().equalsIgnoreCase("CP")) {
                        strPayType = context.getString(R.string.pay_type_cp);
                    } else if (item.getPayType().equalsIgnoreCase("MP")) {
                        strPayType = context.getString(R.string.pay_type_mp);
                    }
                } else {
                    strPayType = context.getString(R.string.pay_type);
                }
                ((OrderViewHolder) holder).mPayType.setText(strPayType);
            } else {
                ((OrderViewHolder) holder).mOrderId.setText(item.getOrderId());
                ((OrderViewHolder) holder).mOrderPhoneNum.setText("");
                ((OrderViewHolder) holder).mItemBg.setBackgroundColor(Color.BLACK);
                ((OrderViewHolder) holder).mAcquireType.setText("");
                ((OrderViewHolder) holder).mPayType.setText(context.getString(R.string.pay_type));
            }
            ((OrderViewHolder) holder).mOrderTitle.setText(orderTitle);
            ((OrderViewHolder) holder).mOrderPrice.setText(Util.decodeUrlQuery(item.getTotal()));

            // Only status R shows the countdown view; every other status hides it, so a recycled
            // row never keeps an earlier time.
            if(item.getStatus().equals("R")) {
                ((OrderViewHolder) holder).mOrderBeforeTime.setVisibility(View.VISIBLE);
                String strPackingTime = Util.diffTimeStampString(context, Long.toString(item.getExpectedDeliveryTime()));
                String packingText = "";
                // A leading minus from diffTimeStampString is taken as the expected time having
                // passed. Every minus sign is removed, time_later is appended and the text turns
                // red; otherwise time_left is appended in black.
                if(strPackingTime.startsWith("-")) {
                    packingText = strPackingTime.replace("-", "") + " " + context.getString(R.string.time_later);
                    ((OrderViewHolder) holder).mOrderBeforeTime.setTextColor(Color.RED);
                } else {
                    packingText = strPackingTime + " " + context.getString(R.string.time_left);
                    ((OrderViewHolder) holder).mOrderBeforeTime.setTextColor(Color.BLACK);
                }
                ((OrderViewHolder) holder).mOrderBeforeTime.setText(packingText);
            } else {
                ((OrderViewHolder) holder).mOrderBeforeTime.setVisibility(View.GONE);
            }

            // Position and item are stored on the button's tags, so the click handler reads them
            // from the view it was given. The button is made visible with its own background first,
            // because a recycled holder may have been hidden by an earlier bind.
            Button actionBtn = ((OrderViewHolder) holder).mBtn;
            actionBtn.setVisibility(View.VISIBLE);
            actionBtn.setBackground(((OrderViewHolder) holder).mBtnBg);
            actionBtn.setTag(R.string.item_idx, position);
            actionBtn.setTag(R.string.item_data, item);
            actionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = (int) view.getTag(R.string.item_idx);
                    InvoiceItem curItem = (InvoiceItem) view.getTag(R.string.item_data);
                    // Sends the tagged position and the item's invoice id, status and JSON to the
                    // script handler named by onActionClick.
                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onActionClick, index, curItem.getInvoiceId(), curItem.getStatus(), curItem.toJson());
                }
            });

            if (tradeType.equalsIgnoreCase("DirectCheckOut")) {
                if (item.getStatus().equalsIgnoreCase("P")) { //접수라면
                    actionBtn.setText(orderAction.get("order_action_confirm"));
                } else if (item.getStatus().equalsIgnoreCase("R")) { //준비완료
                    actionBtn.setText(orderAction.get("order_action_complete"));
                } else if (item.getStatus().equalsIgnoreCase("I")) { //조리중
                    actionBtn.setText(orderAction.get("order_action_complete"));
                } else {
                    // Any other status makes the background transparent, hides the button and
                    // clears its text; the next bind restores the background from mBtnBg.
                    actionBtn.setBackgroundColor(Color.TRANSPARENT);
                    actionBtn.setVisibility(View.GONE);
                    actionBtn.setText("");
                }
            } else {
                if (item.getStatus().equalsIgnoreCase("P")) { //접수라면
                    actionBtn.setText(orderAction.get("order_action_confirm"));
                } else if (item.getStatus().equalsIgnoreCase("R")) { //준비완료 //배달일 경우는 배달시작, 포장은 준비완료
                    if (item.getShipInfo() != null) {
                        if(item.getShipInfo().getAcquireType() != null) {
                            if (item.getShipInfo().getAcquireType().equalsIgnoreCase("T")) {
                                actionBtn.setText(orderAction.get("order_action_complete"));
                            } else {
                                actionBtn.setText(orderAction.get("order_action_deliver"));
                            }
                        } else {
                            actionBtn.setText(orderAction.get("order_action_deliver"));
                        }
                    } else {
                        actionBtn.setText(orderAction.get("order_action_deliver"));
                    }
                } else if (item.getStatus().equalsIgnoreCase("I")) { //진행중 패킹완료/배달시작
                    actionBtn.setText(orderAction.get("order_action_complete"));
                } else if(item.getStatus().equalsIgnoreCase("D")) {
                    actionBtn.setText(orderAction.get("order_action_deliver_complete"));
                } else {
                    actionBtn.setBackgroundColor(Color.TRANSPARENT);
                    actionBtn.setVisibility(View.GONE);
                    actionBtn.setText("");
                }
            }
        }
    }

    /**
     * Formats a number for display using the SIM's country. From Lollipop on it tries E.164 form,
     * which yields null when the number cannot be parsed for that country; earlier versions use
     * formatNumber. On null, a non-null input is kept with every '-', ',' and '+' removed, so
     * "+1-555" becomes "1555". The method never returns null, giving an empty string instead.
     */
    public String formatPhoneNumber(String strPhoneNumber){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tm.getSimCountryIso();
        String formatedPhoneNumber = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            formatedPhoneNumber = PhoneNumberUtils.formatNumberToE164(strPhoneNumber, countryCode);
        } else {
            formatedPhoneNumber = PhoneNumberUtils.formatNumber(strPhoneNumber);
        }

        if(formatedPhoneNumber == null && strPhoneNumber != null){
            formatedPhoneNumber = strPhoneNumber.replaceAll("[-,+]","");
        }

        return formatedPhoneNumber != null ? formatedPhoneNumber : "";
    }


    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Looks up every row view once, when the holder is created. mBtnBg keeps the button's original
     * background so a later bind can restore it after the button was made transparent.
     */
    public static class OrderViewHolder extends RecyclerView.ViewHolder {
        public View mItemBg;
        public RelativeLayout mItemLayout;
        public TextView mCreateStamp, mCreateStampTime, mOrderTitle, mOrderPrice, mOrderId, mOrderPhoneNum, mAcquireType, mPayType, mOrderBeforeTime;
        public Button mBtn;
        public Drawable mBtnBg;
        Context context;
        OnClickMethods onClickMethods;
        MOMLUIObject uiObj;
        private String liveOrderTitile;

        public OrderViewHolder(View itemView) {
            super(itemView);
            mItemBg = itemView.findViewById(R.id.bgStatus);
            mItemLayout = (RelativeLayout) itemView.findViewById(R.id.orderMain);
            mCreateStamp = (TextView) itemView.findViewById(R.id.tvCreateStamp);
            mCreateStampTime = (TextView) itemView.findViewById(R.id.tvCreateStampTime);
            mOrderTitle = (TextView) itemView.findViewById(R.id.tvOrderTitle);
            mOrderPrice = (TextView) itemView.findViewById(R.id.tvOrderPrice);
            mOrderId = (TextView) itemView.findViewById(R.id.tvOrderId);
            mOrderPhoneNum = (TextView) itemView.findViewById(R.id.tvOrderPhoneNum);
            mAcquireType = (TextView)itemView.findViewById(R.id.tvAcquireType);
            mPayType = (TextView)itemView.findViewById(R.id.tvPayType);
            mOrderBeforeTime = (TextView)itemView.findViewById(R.id.tvOrderBeforeTime);
            mBtn = (Button) itemView.findViewById(R.id.btnAction);
            mBtnBg = mBtn.getBackground();
        }
    }
}
