/*
 * Feeds the Imagenes grid. getView reuses the recycled cell when there is one, otherwise inflates
 * the layout, then asks Picasso to load that position's URL into the cell.
 */
package com.solvoto.festesvilafranca;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Adapter of the Imagenes grid: each cell inflates the given layout, an ImageView, and loads its
 * URL into it.
 */
public class ImagenGridAdapter extends ArrayAdapter<String> {

	private final int layout;

	public ImagenGridAdapter(Context context, int layout, String[] urls) {
		super(context, layout, urls);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout's root must be an ImageView, both when it is freshly inflated and when it
		// comes back as a recycled view.
		ImageView iv_imagen = (ImageView) convertView;
		if (iv_imagen == null) {
			iv_imagen = (ImageView) LayoutInflater.from(getContext()).inflate(layout, parent, false);
		}
		Picasso.with(getContext()).load(getItem(position)).into(iv_imagen);
		return iv_imagen;
	}
}
