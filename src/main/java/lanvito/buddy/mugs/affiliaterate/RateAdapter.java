/*
 * Shows RateItem rows in a ListView. Each row shows the sales quantity and the payout followed by
 * a rupee sign, and rows alternate between a light blue and a light pink background. The list is
 * held by reference and not copied, so getCount and getView read it each time they are called.
 */
package lanvito.buddy.mugs.affiliaterate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import lanvito.buddy.R;

public class RateAdapter extends BaseAdapter {

    Context context;
    ArrayList<RateItem> items;
    LayoutInflater inflater;
    private LinearLayout bgLayout;

    public RateAdapter(Context context, ArrayList<RateItem> items) {
        this.context = context;
        this.items = items;
        // The inflater is fetched once and reused for every new row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The server-side id serves as the row id.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as is, and only a null view is inflated.
        View v = view;
        if (v == null) {
            v = inflater.inflate(R.layout.modelrate, parent, false);
        }

        TextView tv1 = v.findViewById(R.id.tv1);
        TextView tv2 = v.findViewById(R.id.tv2);
        bgLayout= v.findViewById(R.id.bg);
        String salesQty = items.get(position).getSalesQuantity();
        String payoutPerMug = items.get(position).getPayoutPerMug();
        tv1.setText(salesQty);
        tv2.setText(payoutPerMug + " ₹");
        // Even positions 0, 2, 4 are light blue and odd ones light pink; the color is set on every
        // call because a recycled row keeps its previous color.
        if(position%2==0)
            bgLayout.setBackgroundColor(context.getResources().getColor(R.color.lightblue));
        else
            bgLayout.setBackgroundColor(context.getResources().getColor(R.color.lightbpink));
        return v;
    }
}
