/*
 * Binds a list of OrderItem rows to the modelfetch layout. For each row it loads a thumbnail with
 * Glide and runs a looping background colour animation. Two preference values, the saved user id
 * and the service type, decide which labels a row shows and what a tap does. The adapter also
 * keeps state that OrderActionDialog reads and writes: context, items, baseUrl, imageUrl,
 * selectedOrderId and orderService.
 */
package lanvito.buddy.mugs.fetchwork;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import lanvito.buddy.R;

public class OrderListAdapter extends BaseAdapter {
    Context context;
    ArrayList<OrderItem> items;
    LayoutInflater inflater;
    /**
     * thumbnail and background are overwritten on each getView call, so they point at the views of
     * the row bound most recently.
     */
    private ImageView thumbnail;
    private LinearLayout background;
    /**
     * Rewritten on every getView. The click handlers read this field at tap time, so they see the
     * value from the latest bind rather than the tapped row's own bind.
     */
    private String serviceType;
    int selectedOrderId;
    String imageUrl = "";
    StatusService orderService;
    /**
     * Also rewritten on every getView and read later by OrderActionDialog and the tap handler to
     * build image URLs.
     */
    String baseUrl;

    public OrderListAdapter(Context context, ArrayList<OrderItem> orders) {
        this.context = context;
        this.items = orders;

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
        // Row ids come from each order's numeric id field.
        return items.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Reuses the recycled row view when the ListView supplies one, and inflates a new view
        // only when it is null.
        if (convertView==null){
            convertView=inflater.inflate(R.layout.modelfetch,parent,false);
        }
        TextView date = convertView.findViewById(R.id.tv);
        final TextView submittedBy = convertView.findViewById(R.id.tv2);
        final TextView orderId = convertView.findViewById(R.id.tv3);
        thumbnail= convertView.findViewById(R.id.imageView1);
        TextView status = convertView.findViewById(R.id.tv4);
        background = convertView.findViewById(R.id.bg);

        String statusValue = items.get(position).getStatus();
        String templateImageUrl = items.get(position).getTemplateImageUrl();
        String orderDate = items.get(position).getOrderDate();
        String submittedByValue = items.get(position).getSubmittedBy();
        String orderIdValue = items.get(position).getOrderId();

        status.setText("Status : "+statusValue);
        date.setText("Date : "+orderDate);
        submittedBy.setText("By : "+submittedByValue);
        orderId.setText("Program/Order id : "+orderIdValue);

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(parent.getContext());

        // Both preference reads default to an empty string. An empty service type takes the else
        // branches below: the user-id image folder, and a direct preview on tap.
        final String userId = sharedPreferences.getString("saveduserid","");

        serviceType = sharedPreferences.getString("affliateorselfservorskip","");

        // The submitter and order id labels are made visible only for the "admin" user in
        // Selfservice mode.
        if (userId.equals("admin")&&serviceType.equals("Selfservice")){
            submittedBy.setVisibility(View.VISIBLE);
            orderId.setVisibility(View.VISIBLE);
        }

        baseUrl = "";
        // Affiliate images come from a fixed admin folder. Any other service type uses the folder
        // named by the saved user id.
        if (serviceType.equals("Affiliate")) {
            baseUrl = "http://uploads.example/work/admin/postnewimage__PHP/uploads/";
        } else {
            baseUrl = "http://uploads.example/work/" + userId + "/postnewimage__PHP/uploads/";
        }
        imageUrl = baseUrl + templateImageUrl;

        //Image loading using glide
        RequestBuilder request = Glide.with(context).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL);
        request.thumbnail(0.1f);
        request.into(thumbnail);

        // Even positions cycle through three pink shades and odd positions through three blue
        // shades, over 3000 ms each way, reversing and repeating without end. ArgbEvaluator blends
        // the colours channel by channel rather than as raw integers.
        if (position%2 == 0) {
            ObjectAnimator anim = ObjectAnimator.ofInt(background, "backgroundColor", ContextCompat.getColor(context, R.color.vlightbpink),
                    ContextCompat.getColor(context, R.color.lightbpink), ContextCompat.getColor(context, R.color.darkbpink));
            anim.setDuration(3000);
            anim.setEvaluator(new ArgbEvaluator());
            anim.setRepeatMode(ValueAnimator.REVERSE);
            anim.setRepeatCount(ValueAnimator.INFINITE);
            // With auto-cancel on, starting this animator cancels any running animator on the same
            // target and property. A recycled row therefore does not keep two competing
            // animations.
            anim.setAutoCancel(true);
            anim.start();
        } else {
            ObjectAnimator anim = ObjectAnimator.ofInt(background, "backgroundColor", ContextCompat.getColor(context, R.color.vlightblue),
                    ContextCompat.getColor(context, R.color.lightblue), ContextCompat.getColor(context, R.color.darkblue1));
            anim.setDuration(3000);
            anim.setEvaluator(new ArgbEvaluator());
            anim.setRepeatMode(ValueAnimator.REVERSE);
            anim.setRepeatCount(ValueAnimator.INFINITE);
            anim.setAutoCancel(true);
            anim.start();
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For admin in Selfservice, the tap stores the row's id in selectedOrderId and
                // opens the full status menu. Other Selfservice users get the preview/download
                // menu. Every other service type, including an empty one, opens the preview
                // directly.
                if (userId.equals("admin")&&serviceType.equals("Selfservice")) {
                    selectedOrderId = items.get(position).getId();
                    OrderActionDialog dialog = new OrderActionDialog(OrderListAdapter.this,position,parent);
                    dialog.showStatusDialog();
                }
                else if (serviceType.equals("Selfservice")) {
                    final OrderActionDialog dialog = new OrderActionDialog(OrderListAdapter.this, position, parent);
                    dialog.showPreviewDownloadDialog();
                }
                else {
                    // Builds the URL the same way OrderActionDialog does, from the baseUrl field
                    // as last set by getView.
                    String imageUrl = items.get(position).getTemplateImageUrl();
                    OrderListAdapter.this.imageUrl = baseUrl + imageUrl;
                    Intent i = new Intent(context,PreviewActivity.class);
                    i.putExtra("Imageurlofeditor",OrderListAdapter.this.imageUrl);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    parent.getContext().startActivity(i);
                }
            }
        });

        return convertView;
    }

}
