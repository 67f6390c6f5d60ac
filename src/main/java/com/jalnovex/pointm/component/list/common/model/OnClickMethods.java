/*
 * Holds handler names for UI events as public string fields and fills them by name through
 * reflection. setMethod strips the "function." marker from a value and writes the result to the
 * field whose name exactly matches methodName. An unknown name only prints a stack trace and
 * changes nothing.
 */
package com.jalnovex.pointm.component.list.common.model;

public class OnClickMethods {

    public String onDetail;
    public String onFeedClick;
    public String onListItemClick;
    public String onListItemLongClick;
    public String onListItemUpClick;
    public String onLoadData;
    public String onSend;
    public String onRun;
    public String onActionClick;
    public String onCalChange;
    public String onCalClick;
    public String onBannerClick;
    public String onGalleryClick;
    public String onCommentClick;
    public String onLikeClick;
    public String onBannerItemClick;
    public String onGalleryItemClick;
    public String onCouponDownload;
    public String onCouponClick;
    public String onMyCoupon;
    public String onClickLink;
    public String onConcern;

    public void setMethod(String methodName, String value) {
        // A null value is skipped, so setMethod can never clear a field back to null.
        if(value != null) {
            // replace removes every occurrence, not just the prefix: "function.open" becomes
            // "open", and "function.a.function.b" becomes "a.b".
            String _value = (value.startsWith("function.")) ? value.replace("function.", ""): value;
            try {
                // getField finds only public fields and matches names case-sensitively, so
                // "onDetail" works but "ondetail" falls into NoSuchFieldException.
                OnClickMethods.class.getField(methodName).set(this, _value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
    }
}
