/*
 * Turns a list of TemplateItem objects into rows that preview each template on a mug. getView
 * inflates or reuses a row and sets handle colours and side overlays from the static
 * Templatechoose_Activity.whichMug. It then starts a looping background colour animation and loads
 * the template icon into four image views with Glide. Tapping a row opens Custmization with the
 * mug type and template name. whichMug is compared with equals for every row built, so it needs to
 * be non-null before the list shows rows.
 */
package lanvito.buddy.mugs.templatelist;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import lanvito.buddy.R;
import lanvito.buddy.mugs.editandpost.Custmization;

public class TemplateAdapter extends BaseAdapter {
    Activity activity;
    ArrayList<TemplateItem> items;
    /**
     * Fetched once from the activity in the constructor and reused for every inflation.
     */
    LayoutInflater inflater;
    /**
     * Keeps the caller's list object itself, so getCount and getItem always read from that same
     * list.
     */
    public TemplateAdapter(Activity activity, ArrayList<TemplateItem> items) {
        this.activity=activity;
        this.items=items;
        inflater = (LayoutInflater)activity.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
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
        // The row id comes from the item's own getId rather than from its position.
        return items.get(position).getId();
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row keeps the backgrounds and foregrounds it already had, because each branch
        // below only overwrites the views it touches.
        View view = convertView;
        if(view == null) {
            view = inflater.inflate(R.layout.model, parent, false);
          }
        TextView nameTv=view.findViewById(R.id.nameTv);
        ImageView thumbnail=view.findViewById(R.id.imageView1);
        final ImageView left=view.findViewById(R.id.left);
        ImageView right=view.findViewById(R.id.right);
       ImageView center=view.findViewById(R.id.center);
        final LinearLayout bg=view.findViewById(R.id.bg);

        final RelativeLayout leftphoto=view.findViewById(R.id.mugstylephotoleft);
        final RelativeLayout centerphoto=view.findViewById(R.id.mugstylephotocenter);
        final RelativeLayout rightphoto=view.findViewById(R.id.mugstylephotoright);

        // Both handle views always receive the same colour in every branch.
        RelativeLayout handle1=view.findViewById(R.id.handlecolor1);
        RelativeLayout handle3=view.findViewById(R.id.handlecolor3);


        // Exact, case-sensitive string tests; the strings are all distinct, so at most one branch
        // runs, and an unmatched value leaves the row's handles and overlays as they were.
        if (Templatechoose_Activity.whichMug.equals("White normal handle"))
        {
            handle1.setBackgroundColor(ContextCompat.getColor(activity,R.color.whitehandle));
            handle3.setBackgroundColor(ContextCompat.getColor(activity,R.color.whitehandle));
            // View.setForeground on a RelativeLayout exists only from API 23, so on older devices
            // the overlays are skipped and only the handle colour changes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                leftphoto.setForeground(activity.getResources().getDrawable(R.drawable.left));
                rightphoto.setForeground(activity.getResources().getDrawable(R.drawable.right));
            }
        }
        // The black variant is the only one that also sets a centre overlay.
        if (Templatechoose_Activity.whichMug.equals("Black normal handle"))
        {
            handle1.setBackgroundColor(ContextCompat.getColor(activity,R.color.black));
            handle3.setBackgroundColor(ContextCompat.getColor(activity,R.color.black));

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                leftphoto.setForeground(activity.getResources().getDrawable(R.drawable.blackleft));
                centerphoto.setForeground(activity.getResources().getDrawable(R.drawable.blackcenter));
                rightphoto.setForeground(activity.getResources().getDrawable(R.drawable.blackleftright));
                          }
                        }
                        // This and the next four plain-handle colours change only the handle
                        // colour and set no overlays.
                        if (Templatechoose_Activity.whichMug.equals("Yellow normal handle"))
        {
            handle1.setBackgroundColor(ContextCompat.getColor(activity,R.color.yellowhandle));
            handle3.setBackgroundColor(ContextCompat.getColor(activity,R.color.yellowhandle));
        }
        if (Templatechoose_Activity.whichMug.equals("Red normal handle"))
        {
            handle1.setBackgroundColor(ContextCompat.getColor(activity,R.color.redhandle));
            handle3.setBackgroundColor(ContextCompat.getColor(activity,R.color.redhandle));
        }
        if (Templatechoose_Activity.whichMug.equals("Sky blue normal handle"))
        {
            handle1.setBackgroundColor(ContextCompat.getColor(activity,R.color.skybluehandle));
            handle3.setBackgroundColor(ContextCompat.getColor(activity,R.color.skybluehandle));
        }
        if (Templatechoose_Activity.whichMug.equals("Orange normal handle"))
        {
            handle1.setBackgroundColor(ContextCompat.getColor(activity,R.color.orangebluehandle));
            handle3.setBackgroundColor(ContextCompat.getColor(activity,R.color.orangebluehandle));
        }
        if (Templatechoose_Activity.whichMug.equals("Pink normal handle"))
        {
            handle1.setBackgroundColor(ContextCompat.getColor(activity,R.color.pinkbluehandle));
            handle3.setBackgroundColor(ContextCompat.getColor(activity,R.color.pinkbluehandle));
        }
        if (Templatechoose_Activity.whichMug.equals("Dark Blue normal handle"))
        {
            handle1.setBackgroundColor(ContextCompat.getColor(activity,R.color.darkbluehandle));
            handle3.setBackgroundColor(ContextCompat.getColor(activity,R.color.darkbluehandle));
        }


        // The heart-handle variants all share the heart left and right overlays and differ only in
        // handle colour.
        if (Templatechoose_Activity.whichMug.equals("Sky blue heart handle"))
        {
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                leftphoto.setForeground(activity.getResources().getDrawable(R.drawable.heartleft));
                rightphoto.setForeground(activity.getResources().getDrawable(R.drawable.heartright));
                  }

            handle1.setBackgroundColor(ContextCompat.getColor(activity,R.color.skybluehandle));
            handle3.setBackgroundColor(ContextCompat.getColor(activity,R.color.skybluehandle));
        }

        if (Templatechoose_Activity.whichMug.equals("Green heart handle"))
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                leftphoto.setForeground(activity.getResources().getDrawable(R.drawable.heartleft));
                rightphoto.setForeground(activity.getResources().getDrawable(R.drawable.heartright));
            }
            handle1.setBackgroundColor(ContextCompat.getColor(activity,R.color.greenbluehandle));
            handle3.setBackgroundColor(ContextCompat.getColor(activity,R.color.greenbluehandle));
        }
        if (Templatechoose_Activity.whichMug.equals("Orange heart handle"))
        {
                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                leftphoto.setForeground(activity.getResources().getDrawable(R.drawable.heartleft));
                rightphoto.setForeground(activity.getResources().getDrawable(R.drawable.heartright));
                         }

            handle1.setBackgroundColor(ContextCompat.getColor(activity,R.color.orangebluehandle));
            handle3.setBackgroundColor(ContextCompat.getColor(activity,R.color.orangebluehandle));
        }
        if (Templatechoose_Activity.whichMug.equals("Yellow heart handle"))
        {                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                leftphoto.setForeground(activity.getResources().getDrawable(R.drawable.heartleft));
                rightphoto.setForeground(activity.getResources().getDrawable(R.drawable.heartright));
                         }
            handle1.setBackgroundColor(ContextCompat.getColor(activity,R.color.yellowhandle));
            handle3.setBackgroundColor(ContextCompat.getColor(activity,R.color.yellowhandle));
        }
        if (Templatechoose_Activity.whichMug.equals("Red heart handle"))
        {                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                leftphoto.setForeground(activity.getResources().getDrawable(R.drawable.heartleft));
                rightphoto.setForeground(activity.getResources().getDrawable(R.drawable.heartright));
                         }
            handle1.setBackgroundColor(ContextCompat.getColor(activity,R.color.redhandle));
            handle3.setBackgroundColor(ContextCompat.getColor(activity,R.color.redhandle));
        }

        if (Templatechoose_Activity.whichMug.equals("Dark Blue heart handle"))
        {                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                leftphoto.setForeground(activity.getResources().getDrawable(R.drawable.heartleft));
                rightphoto.setForeground(activity.getResources().getDrawable(R.drawable.heartright));
                         }
            handle1.setBackgroundColor(ContextCompat.getColor(activity,R.color.darkbluehandle));
            handle3.setBackgroundColor(ContextCompat.getColor(activity,R.color.darkbluehandle));
        }

        // rows alternate between a pink and a blue pulsing background
        if (position%2==0) {
            // ofInt animates the packed int backgroundColor through three colours, and
            // ArgbEvaluator blends each colour channel separately instead of interpolating the raw
            // integer. For example, positions 0 and 4 get the pink set and position 7 gets the
            // blue set.
            ObjectAnimator colorFade = ObjectAnimator.ofInt(bg, "backgroundColor", ContextCompat.getColor(activity,R.color.vlightbpink),ContextCompat.getColor(activity,R.color.lightbpink),ContextCompat.getColor(activity,R.color.darkbpink));
            // Each pass lasts 3000 ms, and REVERSE with INFINITE runs light to dark and back again
            // endlessly.
            colorFade.setDuration(3000);
            colorFade.setEvaluator(new ArgbEvaluator());
            colorFade.setRepeatMode(ValueAnimator.REVERSE);
            colorFade.setRepeatCount(ValueAnimator.INFINITE);
            // When another animator starts on the same view and property it cancels this one, so
            // binding a recycled row again does not stack several colour animations on one
            // background.
            colorFade.setAutoCancel(true);
            colorFade.start();
        }
        else{
            // Same timing and looping as the pink branch, using the blue colour set for odd
            // positions.
            ObjectAnimator colorFade = ObjectAnimator.ofInt(bg, "backgroundColor", ContextCompat.getColor(activity,R.color.vlightblue),ContextCompat.getColor(activity,R.color.lightblue),ContextCompat.getColor(activity,R.color.darkblue1));
            colorFade.setDuration(3000);
            colorFade.setEvaluator(new ArgbEvaluator());
            colorFade.setRepeatMode(ValueAnimator.REVERSE);
            colorFade.setRepeatCount(ValueAnimator.INFINITE);
            colorFade.setAutoCancel(true);
            colorFade.start();
        }

        // Final so the click listener below can capture the name for this position.
        final String name = items.get(position).getName();
        nameTv.setText("TGB-" + name);

        // The icon URL is the fixed template-icon folder plus the item's image name.
        String imageurl="http://mugshop.example/site/mugimages/templateicon/"+items.get(position).getImageName();

        // DiskCacheStrategy.ALL stores both the downloaded data and the decoded result on disk, so
        // the later loads of this same URL can be served from the cache.
        RequestBuilder<Drawable> thumbnailRequest = Glide.with(activity).load(imageurl).diskCacheStrategy(DiskCacheStrategy.ALL);
        // Requests a tenth-size preview to show first while the full image loads.
        thumbnailRequest.thumbnail(0.1f);
        thumbnailRequest.into(thumbnail);

        // The same icon is loaded into the left, centre and right mug faces as well as the
        // thumbnail.
        RequestBuilder<Drawable> leftRequest = Glide.with(activity).load(imageurl).diskCacheStrategy(DiskCacheStrategy.ALL);
        leftRequest.thumbnail(0.1f);
        leftRequest.into(left);

        RequestBuilder<Drawable> centerRequest = Glide.with(activity).load(imageurl).diskCacheStrategy(DiskCacheStrategy.ALL);
        centerRequest.thumbnail(0.1f);
        centerRequest.into(center);

        RequestBuilder<Drawable> rightRequest = Glide.with(activity).load(imageurl).diskCacheStrategy(DiskCacheStrategy.ALL);
        rightRequest.thumbnail(0.1f);
        rightRequest.into(right);

        // The listener is replaced on every bind, so a recycled row opens the template for its
        // current position.
        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(activity, Custmization.class);
                // The mug type and template name travel as extras under the keys whichmug and
                // templatename.
                intent.putExtra("whichmug",Templatechoose_Activity.whichMug);
                intent.putExtra("templatename",name);
                activity.startActivity(intent);

            }
        });
        return view;
    }



}
