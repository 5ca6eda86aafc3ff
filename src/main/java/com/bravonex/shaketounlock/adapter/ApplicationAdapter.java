/*
 * List adapter that shows installed apps as rows of icon, name and a checkbox image. getView
 * follows the view-holder pattern: each inflated row keeps its AppViewHolder in its tag, so a
 * recycled row is rebound without new view lookups. Checkbox state comes from each item's
 * isSelected flag, so changing the selection means changing the model and redrawing the list.
 */
package com.bravonex.shaketounlock.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravonex.shaketounlock.R;
import com.bravonex.shaketounlock.model.ApplicationInfoToShow;

import java.util.ArrayList;

public class ApplicationAdapter extends ArrayAdapter<ApplicationInfoToShow> {
    /**
     * The same list object handed to the superclass, so positions from getView index straight into
     * it.
     */
    ArrayList<ApplicationInfoToShow> appList;
    Context context;
    Integer[] data;
    PackageManager packageManager;

    /**
     * The PackageManager is fetched once here rather than for every row.
     */
    public ApplicationAdapter(Context context, int layoutResourceId, ArrayList<ApplicationInfoToShow> appList) {
        super(context, layoutResourceId, appList);
        this.appList = appList;
        this.context = context;
        this.packageManager = context.getPackageManager();
    }

    @Override
    @SuppressLint({"WrongConstant"})
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        AppViewHolder viewHolder;
        LayoutInflater layoutInflater;
        // A null convertView means no row can be recycled: inflate one, look up its three views
        // once and store them in the tag.
        if (convertView == null) {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = layoutInflater.inflate(R.layout.row_app_layout, null);
            viewHolder = new AppViewHolder();
            viewHolder.tvName = row.findViewById(R.id.row_app_layput_tv_name);
            viewHolder.ivIcon = row.findViewById(R.id.row_app_layout_iv_icon);
            viewHolder.ivSelectApp = row.findViewById(R.id.row_app_layout_iv_cb);
            row.setTag(viewHolder);
        } else {
            // A recycled row already carries its holder, so only the data binding below runs
            // again.
            viewHolder = (AppViewHolder) row.getTag();
        }
        try {
            // Every field is rebound on each call because a recycled row still shows the previous
            // item's name, icon and checkbox.
            ApplicationInfoToShow applicationInfoToShow = appList.get(position);
            viewHolder.tvName.setText(applicationInfoToShow.getName());
            viewHolder.ivIcon.setImageDrawable(applicationInfoToShow.getIcon());
            // Selected apps get the filled checkbox drawable and the others get the outline one.
            if (applicationInfoToShow.isSelected()) {
                viewHolder.ivSelectApp.setImageResource(R.drawable.ic_check_box_white_24dp);
            } else {
                viewHolder.ivSelectApp.setImageResource(R.drawable.ic_check_box_outline_blank_white_24dp);
            }
            // MULTIPLY with colorPrimary tints the white checkbox drawable in the app's primary
            // color.
            viewHolder.ivSelectApp.getDrawable().setColorFilter(
                    context.getResources().getColor(R.color.colorPrimary),
                    PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
        }
        return row;
    }

    class LoadAppIcon extends AsyncTask<String, Void, Drawable> {
        private AppViewHolder appViewHolder;
        private int position;

        public LoadAppIcon(AppViewHolder appViewHolder, int position) {
            this.appViewHolder = appViewHolder;
            this.position = position;
        }

        protected Drawable doInBackground(String... params) {
            try {
                return packageManager.getApplicationIcon(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void onPostExecute(Drawable icon) {
            if (icon == null || this.appViewHolder.ivIcon == null) {
                ApplicationAdapter.this.appList.remove(this.position);
                return;
            }
            this.appViewHolder.ivIcon.setImageDrawable(icon);
            this.appViewHolder.tvName.setVisibility(View.VISIBLE);
        }
    }

    private static class AppViewHolder {
        ImageView ivIcon;
        ImageView ivSelectApp;
        TextView tvName;

        private AppViewHolder() {
        }
    }
}
