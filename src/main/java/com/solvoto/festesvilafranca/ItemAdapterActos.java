/*
 * Adapter that turns ItemActos rows into list views of five kinds chosen by each item's
 * tipo_layout. getView inflates the matching layout when there is no recycled view, colours rows
 * by even or odd position, and fills that kind's fields with a font loaded from assets. Each
 * filled row is tagged with the item's id.
 */
package com.solvoto.festesvilafranca;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ItemAdapterActos extends BaseAdapter
{
    /**
     * Keeps the list it was given, so later changes to it show up here once the list is redrawn.
     */
    private List<ItemActos> adapter_items = null;
    private Context context;

    public ItemAdapterActos(Context context, List<ItemActos> items)
    {
        this.context = context;
        adapter_items = items;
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
        // The position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        ItemActos item = adapter_items.get(position);

        // A recycled convertView is reused as it is; the layout is picked only when a new row is
        // inflated.
        if(convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch(item.get_tipo_layout())
            {
                case 1:
                    rowView = inflater.inflate(R.layout.list_item_dias, parent, false);
                    break;
                case 2:
                    rowView = inflater.inflate(R.layout.list_item_actos_dia, parent, false);
                    break;
                case 3:
                    rowView = inflater.inflate(R.layout.list_item_tipo, parent, false);
                    break;
                case 4:
                    rowView = inflater.inflate(R.layout.list_item_actos_tipo, parent, false);
                    break;
                case 5:
                    rowView = inflater.inflate(R.layout.list_item_no_hay_favoritos, parent, false);
                    // Makes the empty-favourites row at least as tall as the list, so the message
                    // fills the screen.
                    rowView.setMinimumHeight(parent.getMeasuredHeight());
                    break;
                default:
                    break;
            }
        }

        // Alternates shading by position: rows 0, 2, 4 use color_actos_pares and rows 1, 3, 5
        // color_actos_impares.
        if(position%2 == 0)
        {
            rowView.setBackgroundResource(R.color.color_actos_pares);
        }
        else
        {
            rowView.setBackgroundResource(R.color.color_actos_impares);
        }

        // The typeface is created from the asset file on every call.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Existence-Light.otf");

        switch(item.get_tipo_layout())
        {
            // Day row: descripcion is the day name, nombre the date text, numero the day number,
            // and lugar the act count.
            case 1:
                final TextView tv_nombre_dia = (TextView) rowView.findViewById(R.id.tv_nombre_dia);
                final TextView tv_dia = (TextView) rowView.findViewById(R.id.tv_dia);
                TextView tv_numero_actos = (TextView) rowView.findViewById(R.id.tv_numero_actos);
                final TextView tv_numero_dia = (TextView) rowView.findViewById(R.id.tv_numero_dia);

                // The row's tag carries the item's id string, set the same way in the first four
                // row kinds.
                rowView.setTag(item.get_id());

                tv_nombre_dia.setText(item.get_descripcion());
                tv_nombre_dia.setTypeface(font);

                tv_dia.setText(item.get_nombre());
                tv_dia.setTypeface(font);

                tv_numero_dia.setText(item.get_numero());
                tv_numero_dia.setTypeface(font);

                // Count and label are joined with a space, e.g. lugar "7" gives "7" followed by
                // the actos string.
                tv_numero_actos.setText(item.get_lugar() + " " + context.getString(R.string.actos));
                tv_numero_actos.setTypeface(font);
                break;
            // Act row in a day list: name, place, start time, category icon and category name.
            case 2:
                final TextView tv_nombre_acto = (TextView) rowView.findViewById(R.id.tv_nombre_acto);
                final TextView tv_lugar_acto = (TextView) rowView.findViewById(R.id.tv_lugar_acto);
                final TextView tv_categoria = (TextView) rowView.findViewById(R.id.tv_categoria);
                final TextView tv_hora_acto = (TextView) rowView.findViewById(R.id.tv_hora_acto);

                rowView.setTag(item.get_id());

                final ImageView iv_categoria = (ImageView) rowView.findViewById(R.id.iv_categoria);

                tv_nombre_acto.setText(item.get_nombre());
                tv_nombre_acto.setTypeface(font);

                tv_lugar_acto.setText(item.get_lugar());
                tv_lugar_acto.setTypeface(font);

                tv_hora_acto.setText(item.get_hora_inicio());
                tv_hora_acto.setTypeface(font);

                iv_categoria.setImageResource(item.get_icono());
                tv_categoria.setText(item.get_nombre_categoria());
                tv_categoria.setTypeface(font);
                break;
            // Category row: name, act count taken from lugar, and the category icon.
            case 3:
                final TextView tv_nombre = (TextView) rowView.findViewById(R.id.tv_nombre);
                TextView tv_numero_actos_lugar = (TextView) rowView.findViewById(R.id.tv_numero_actos);
                ImageView iv_icono_tipo = (ImageView) rowView.findViewById(R.id.iv_icono_tipo);

                rowView.setTag(item.get_id());

                tv_nombre.setText(item.get_nombre());
                tv_nombre.setTypeface(font);

                tv_numero_actos_lugar.setText(item.get_lugar() + " " + context.getString(R.string.actos));
                tv_numero_actos_lugar.setTypeface(font);

                iv_icono_tipo.setImageResource(item.get_icono());
                break;
            // Act row in a category list: name, place and time as in type 2, with the day text
            // taken from nombre_categoria.
            case 4:
                final TextView tv_nombre_acto_tipo = (TextView) rowView.findViewById(R.id.tv_nombre_acto);
                final TextView tv_lugar_acto_tipo = (TextView) rowView.findViewById(R.id.tv_lugar_acto);
                TextView tv_dia_acto = (TextView) rowView.findViewById(R.id.tv_dia_acto);
                final TextView tv_hora_acto_tipo = (TextView) rowView.findViewById(R.id.tv_hora_acto);

                rowView.setTag(item.get_id());

                tv_nombre_acto_tipo.setText(item.get_nombre());
                tv_nombre_acto_tipo.setTypeface(font);

                tv_lugar_acto_tipo.setText(item.get_lugar());
                tv_lugar_acto_tipo.setTypeface(font);

                tv_hora_acto_tipo.setText(item.get_hora_inicio());
                tv_hora_acto_tipo.setTypeface(font);

                tv_dia_acto.setText(item.get_nombre_categoria());
                tv_dia_acto.setTypeface(font);
                break;
            // Empty-favourites row: nombre carries the message text.
            case 5:
                final TextView tv_error = (TextView) rowView.findViewById(R.id.tv_error);

                tv_error.setText(item.get_nombre());
                // Pushes the message down a third of the list height, e.g. a 900 px list gives 300
                // px of top padding.
                tv_error.setPadding(15,parent.getMeasuredHeight() / 3 , 15, 0);
                tv_error.setTypeface(font);
                break;
        }


        return rowView;
    }

}
