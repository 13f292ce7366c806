/*
 * Adapter that shows social-media posts (Item) as rows of list_item_social, with avatar, network
 * icon, text, relative age and an optional image. addAll replaces the contents and refreshes the
 * list. Row views are recycled, so the link and image click listeners read the position or URL
 * from the view's tag at click time. Clicks open the post link in a browser or the image in
 * ImagenesZoom and send an analytics event first.
 */
package com.solvoto.festesvilafranca;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.List;

public class ItemAdapterSocial extends BaseAdapter
{
    private List<Item> adapter_items = null;
    private Context context;
    /**
     * Shared by every row's link listener and overwritten on each click.
     */
    Uri link = null;
    Intent intent_link = null;

    public ItemAdapterSocial(Context context, List<Item> items, Boolean clean)
    {
        this.context = context;
        adapter_items = items;
    }


    /**
     * Clears and refills the list passed to the constructor, so the caller's list changes too.
     */
    public void addAll(List<Item> items)
    {
        adapter_items.clear();
        adapter_items.addAll(items);
        notifyDataSetChanged();
    }


    @Override
    public int getCount()
    {
        return adapter_items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return adapter_items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if(convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_item_social, parent, false);
        }

        Item item = adapter_items.get(position);

        ImageView iv_avatar = (ImageView) rowView.findViewById(R.id.iv_avatar);
        ImageView iv_source = (ImageView) rowView.findViewById(R.id.iv_source);
        ImageView iv_media = (ImageView) rowView.findViewById(R.id.iv_media);

        TextView tv_nickname = (TextView) rowView.findViewById(R.id.tv_nickname);
        TextView tv_text = (TextView) rowView.findViewById(R.id.tv_text);
        TextView tv_link = (TextView) rowView.findViewById(R.id.tv_link);
        TextView tv_time = (TextView) rowView.findViewById(R.id.tv_time);

        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Existence-Light.otf");

        // The position is kept in the tag so the listener looks up the item when clicked, not the
        // one bound when the listener was made.
        tv_link.setTag(position);
        tv_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (Integer)view.getTag();
                Item item = adapter_items.get(position);
                link = Uri.parse(item.get_link());
                intent_link = new Intent(Intent.ACTION_VIEW, link);

                Tracker t = ((ParsePushApplication)context.getApplicationContext()).getTracker(ParsePushApplication.TrackerName.APP_TRACKER);
                t.setScreenName("redes_sociales");
                t.send(new HitBuilders.EventBuilder().setCategory("ui_accion").setAction("pulsar_boton").setLabel("ver_mas").build());


                context.startActivity(intent_link);
            }
        });

        // Age in milliseconds; the post time is in seconds, so it is multiplied by 1000 first.
        long diferencia = Calendar.getInstance().getTimeInMillis()  - Long.parseLong(item.get_time())*1000;
        // Splits the age into days, hours and minutes: 90,061,000 ms gives 1 day, 1 hour and 1
        // minute, shown as "1d 1h 1m".
        int days=(int) (diferencia /(1000*60*60*24));
        int hours=(int) ((diferencia -(1000*60*60*24*days))/(1000*60*60));
        int min=(int) (diferencia -(1000*60*60*24*days)-(1000*60*60*hours))/(1000*60);

        // Beyond 20 days only the day count is shown, wrapped in the mas_de_ and _dias strings.
        if(days > 20)
        {
            tv_time.setText(context.getString(R.string.mas_de_) + String.valueOf(days) + context.getString(R.string._dias));
        }
        else
        {
            if (days > 0) {
                tv_time.setText(String.valueOf(days) + "d " + String.valueOf(hours) + "h " + String.valueOf(min) + "m");
            }
            else
            {
                if(hours > 0)
                 {
                     tv_time.setText(String.valueOf(hours) + "h " + String.valueOf(min) + "m");
                 }
                else
                {
                    // Under a full minute the row shows "Ahora" instead of "0m".
                    if(min == 0) {
                        tv_time.setText("Ahora");
                    }else {
                        tv_time.setText(String.valueOf(min) + "m");
                    }
                }
            }
        }


        tv_text.setText(item.get_text());
        tv_nickname.setTypeface(font);
        tv_nickname.setText(item.get_nickname());
        // source is used directly as a drawable resource id.
        iv_source.setImageResource(item.get_source());

        //Cargar imágenes
        Picasso.with(context).load(item.get_profile_image()).into(iv_avatar);

        //Comprobar si hay imagen
        if(item.get_media_type().equals("image"))
        {
            Picasso.with(context).load(item.get_media()).into(iv_media);
            iv_media.setVisibility(View.VISIBLE);
            // The URL is kept in the tag so the listener opens the image this row shows now.
            iv_media.setTag(item.get_media());

            iv_media.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url_img = (String) view.getTag();
                    Intent i_imagenes_zoom = new Intent(context, ImagenesZoom.class);
                    i_imagenes_zoom.putExtra("url", url_img);

                    Tracker t = ((ParsePushApplication)context.getApplicationContext()).getTracker(ParsePushApplication.TrackerName.APP_TRACKER);
                    t.setScreenName("redes_sociales");
                    t.send(new HitBuilders.EventBuilder().setCategory("ui_accion").setAction("ampliar_foto").setLabel("foto_" + url_img).build());

                    context.startActivity(i_imagenes_zoom);
                }
            });
        }
        else
        {
            // Loading the blank drawable replaces any image a recycled row was still showing
            // before the view is hidden.
            Picasso.with(context).load(R.drawable.blank).into(iv_media);
            iv_media.setVisibility(View.GONE);
        }

        return rowView;
    }

    /**
     * Only writes a log line; the adapter does not register it as a listener.
     */
    public void onClick(View v)
    {
        Log.e("OnClick", "Position: ");
    }

}
