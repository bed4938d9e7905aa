/*
 * Backs the store's grid with a list of MugItem. Each cell shows the mug's name and an image that
 * Glide loads from a fixed base URL plus the item's file name. A tap starts
 * Templatechoose_Activity with the mug's name under the extra "whichmug". The list is kept as
 * given, and getItemId returns each mug's server id.
 */
package lanvito.buddy.mugs.mugstore;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import lanvito.buddy.R;
import lanvito.buddy.mugs.templatelist.Templatechoose_Activity;

/**
 * Shows each mug's image and name; tapping a mug opens the template chooser for it.
 */
public class MugAdapter extends BaseAdapter {

    Context context;
    ArrayList<MugItem> items;
    LayoutInflater inflater;
    /**
     * The prefix to which each item's image file name is appended.
     */
    String imageBaseUrl = "http://mugshop.example/mugimages/images/";

    public MugAdapter(Context context, ArrayList<MugItem> items) {
        this.context = context;
        this.items = items;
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
        return items.get(position).getId();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View v = view;
        // A recycled cell is reused and only a missing one is inflated. Every field below is set
        // again, so a reused cell never shows the previous mug.
        if (v == null) {
            v = inflater.inflate(R.layout.modelmug, parent, false);
        }

        ImageView mugImage = v.findViewById(R.id.mugimage);
        TextView mugName = v.findViewById(R.id.mugname);
        mugName.setText(items.get(position).getName());

        // DiskCacheStrategy.ALL keeps the images on disk, so scrolling back does not download them
        // again.
        Glide.with(context).load(imageBaseUrl + items.get(position).getImage()).diskCacheStrategy(DiskCacheStrategy.ALL).into(mugImage);

        // A fresh listener is set on each bind and captures this position, so a recycled cell
        // opens the mug it shows now.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Templatechoose_Activity.class);
                // The template screen receives the mug's name, not its id.
                intent.putExtra("whichmug", items.get(position).getName());
                context.startActivity(intent);
            }
        });
        return v;
    }
}
