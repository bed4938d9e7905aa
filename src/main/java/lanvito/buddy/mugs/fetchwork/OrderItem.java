/*
 * Plain holder for one order row. OrdersLoadTask fills it from a JSON object through the setters,
 * and OrderListAdapter and OrderActionDialog read it through the getters.
 */
package lanvito.buddy.mugs.fetchwork;

public class OrderItem {
    /**
     * Numeric id, used as the adapter's item id and sent in status updates. It is separate from
     * the orderId string, which is only displayed.
     */
    int id;
    String templateImageUrl;
    String orderDate;
    String orderId;
    String status;
    String submittedBy;

    public int getId() {
        return id;
    }

    public String getTemplateImageUrl() {
        return templateImageUrl;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getStatus() {
        return status;
    }

    public String getSubmittedBy() {
        return submittedBy;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTemplateImageUrl(String templateImageUrl) {
        this.templateImageUrl = templateImageUrl;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubmittedBy(String submittedBy) {
        this.submittedBy = submittedBy;
    }
}
