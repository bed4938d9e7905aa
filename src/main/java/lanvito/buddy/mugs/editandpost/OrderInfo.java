package lanvito.buddy.mugs.editandpost;

public class OrderInfo {
    String status;
    int order_id;

    public int getOrderId() {
        return order_id;
    }
    public String getStatus() {
        return status;
    }

    public void setOrderId(int orderId) {
        this.order_id = orderId;
    }
    public void setStatus(String status) {
        this.status = status;
    }
}
