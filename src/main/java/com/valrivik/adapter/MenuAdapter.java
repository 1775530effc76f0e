/*
 * Drives an expandable side menu from a list of MenuModel groups, each holding child labels.
 * getGroupView draws a header and expands its group. getChildView picks a divider, second-level or
 * standard row layout from the child's label and sets its icon from a label-keyed ContentValues
 * map. For the "Check for Updates" row it also compares the installed versionCode from getVersion
 * with the version published at Const.VERSION_FILE. The fetched version is kept in latestVersion,
 * so later redraws of that row reuse it.
 */
package com.valrivik.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valrivik.R;
import com.valrivik.modules.MenuModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.valrivik.utils.Const;

public class MenuAdapter extends BaseExpandableListAdapter {
	Activity context;
	private List<MenuModel> mListDataHeader; // header titles
	/**
	 * Maps a child label to a drawable resource id; labels without an entry keep the layout's
	 * default icon.
	 */
	private ContentValues icon_values;
	/**
	 * Built lazily on the first bind of the update row, from the application context.
	 */
	private RequestQueue requestQueue;
	/**
	 * -1 means no successful response yet; while it stays negative, every bind of the update row
	 * queues a fetch.
	 */
	private int latestVersion = -1;
	public int icon_count =1;

	public MenuAdapter(Activity ctx, List<MenuModel> mListDataHeader) {
		context = ctx;
		this.mListDataHeader = mListDataHeader;
		icon_values = new MenuModel().getAssignedIcons();
	}

	public Object getChild(int groupPosition, int childPosition) {
		return mListDataHeader.get(groupPosition).child.get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		try {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A new row is inflated on every call, and the passed convertView is not reused.
			convertView = inflater
						.inflate(R.layout.list_submenu, null);
			
			// Divider rows return right away, with no text, badge or icon.
			if (mListDataHeader.get(groupPosition).child.get(childPosition)
					.equalsIgnoreCase("DIVIDER")) {
				return inflater
						.inflate(R.layout.list_divider, null);
			}
			
			String child = mListDataHeader.get(groupPosition).child
					.get(childPosition);
			// These labels, matched ignoring case, get the second-level row layout instead of
			// list_submenu.
			if( child.equalsIgnoreCase("Remove Ads") ||
				child.equalsIgnoreCase("Vitals Records") ||
				child.equalsIgnoreCase("Public Health Record") ||
			    child.equalsIgnoreCase("Alert & Sound") || 
			    child.equalsIgnoreCase("Remote Notifications") ||
			    child.equalsIgnoreCase("SMS Notification") ||
				child.equalsIgnoreCase("Define Meals Times") ||
			    child.equalsIgnoreCase("Day and Time") ||
				child.equalsIgnoreCase("Start of Work Week")){
				
				convertView = inflater.inflate(R.layout.list_submenu_level2, null);
			} 

			TextView txtListChild = (TextView) convertView
					.findViewById(R.id.submenu);

			final TextView new_update = (TextView) convertView
					.findViewById(R.id.new_update);
			
			txtListChild.setText(mListDataHeader.get(groupPosition).child
					.get(childPosition));
			
			// The badge starts hidden and is shown only once a fetched version is greater than
			// getVersion().
			if (child.equalsIgnoreCase("Check for Updates")) {
				new_update.setVisibility(View.GONE);

				Log.d("AAAAAASSSSDDD", getVersion()+"");
				// Show the update badge when the published version is newer than the installed one
				StringRequest strReq=new StringRequest(Request.Method.GET,
						Const.VERSION_FILE, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						try {
							JSONObject jsonObject=new JSONObject(response);
							Log.d("AAAAAASSSSDDD",jsonObject.getString("android_version")+"aaaa");

							// The value must be an integer string: with an installed versionCode
							// of 12, "14" shows the badge and "12" does not.
							latestVersion = Integer.parseInt(jsonObject.getString("android_version"));
							if (latestVersion>getVersion()) {
								new_update.setVisibility(View.VISIBLE);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
				}) {

					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						HashMap<String,String> params=new HashMap<String,String>();
						return params;
					}
				};
				if (requestQueue == null) {
					requestQueue = Volley.newRequestQueue(context.getApplicationContext());
				}
				// Once a version is cached, no request is sent and the badge follows the cached
				// comparison.
				if (latestVersion < 0) {
					requestQueue.add(strReq);
				} else if (latestVersion > getVersion()) {
					new_update.setVisibility(View.VISIBLE);
				}
			}else {
				new_update.setVisibility(View.GONE);
			}

			final TextView menu_ic = (TextView) convertView.findViewById(R.id.menu_ic);

			// setBackground needs API 16, and only labels with an assigned icon change the icon
			// view.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && icon_values.get(mListDataHeader.get(groupPosition).child
                    .get(childPosition)) != null)
                menu_ic.setBackground(this.context.getResources().getDrawable(icon_values.getAsInteger(mListDataHeader.get(groupPosition).child
                    .get(childPosition))));

		} catch (Exception e) {
			// Any failure is logged, and the row inflated so far is still returned, possibly
			// without its text or icon.
			Log.e("AdapterConversation", "getChildView=" + e.toString());
		}
		return convertView;
	}
	
	public int getVersion() {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e2) {
			e2.printStackTrace();
		}
		// Falls back to 1 when the package lookup fails, so any published version above 1 then
		// shows the badge.
		return 1;
	}

	public int getChildrenCount(int groupPosition) {
		return mListDataHeader.get(groupPosition).child.size();
	}

	public Object getGroup(int groupPosition) {
		return mListDataHeader.get(groupPosition);
	}

	public int getGroupCount() {
		return mListDataHeader.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		try {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Only this title gets the listheadertitle layout; every other header uses listheader.
			if (mListDataHeader.get(groupPosition).iconName.equalsIgnoreCase("Medicine Scheduler and Tracker"))
				convertView = inflater.inflate(R.layout.listheadertitle,null);
			else
				convertView = inflater.inflate(R.layout.listheader, null);

			final ExpandableListView eListView = (ExpandableListView) parent;
			// Every group is expanded as it is drawn, so groups cannot stay collapsed. parent must
			// be an ExpandableListView; otherwise the cast throws and the header is returned
			// without its text.
			eListView.expandGroup(groupPosition);

			TextView txtListGroup = (TextView) convertView
					.findViewById(R.id.submenu);

			txtListGroup.setFocusable(false);
			txtListGroup.setTextIsSelectable(false);
			txtListGroup.setFocusableInTouchMode(false);
			txtListGroup.setText(mListDataHeader.get(groupPosition).iconName);
		} catch (Exception e) {
			Log.e("AdapterConversation", "getGroupView=" + e.toString());
		}
		return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
	}
}
