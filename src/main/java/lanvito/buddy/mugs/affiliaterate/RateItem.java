/*
 * Holds one rate row: an int id, plus the sales quantity and per-mug payout kept as strings
 * exactly as parsed, so no number formatting is applied.
 */
package lanvito.buddy.mugs.affiliaterate;

public class RateItem {
    int id;
    String salesQuantity, payoutPerMug;

    public int getId() {
        return id;
    }

    public String getPayoutPerMug() {
        return payoutPerMug;
    }

    public String getSalesQuantity() {
        return salesQuantity;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPayoutPerMug(String payoutPerMug) {
        this.payoutPerMug = payoutPerMug;
    }

    public void setSalesQuantity(String salesQuantity) {
        this.salesQuantity = salesQuantity;
    }
}
