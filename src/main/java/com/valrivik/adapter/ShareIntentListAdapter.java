/*
 * Shows share targets in a list, one row per ResolveInfo, with the label and icon of the
 * application that owns each target, both loaded through the package manager.
 */
package com.valrivik.adapter;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrivik.R;

public class ShareIntentListAdapter extends ArrayAdapter{

	private final Activity context;

	Object[] items;

	public ShareIntentListAdapter(Activity context, Object[] itemsArray) {
		super(context, R.layout.social_share, itemsArray);
		this.context = context;
		items=itemsArray;
	}

	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// Inflates a fresh row on each call without reusing the passed view.
		View rowView = inflater.inflate(R.layout.social_share, null, true);
		TextView txtTitle = (TextView) rowView.findViewById(R.id.shareName);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.shareImage);

		// Label and icon come from the owning application, so two targets from one app look alike.
		// Each item must be a ResolveInfo, or the cast throws.
		txtTitle.setText(((ResolveInfo) items[position]).activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());

		imageView.setImageDrawable(((ResolveInfo) items[position]).activityInfo.applicationInfo.loadIcon(context.getPackageManager()));
		return rowView;
	}
}
