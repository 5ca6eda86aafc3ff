/*
 * Lets the user mark launcher apps to exclude and saves the marked set as a JSON list under
 * "apps_list2" in the "data_app" preferences. On create, AppLoader reads the saved list in the
 * background, drops packages that are no longer installed, rewrites the preference, then lists
 * launcher activities sorted by label and publishes them one by one. On the UI thread,
 * onProgressUpdate inserts each row so that saved apps stay grouped at the top. Tapping a row
 * toggles it, rebuilds and saves the selection, and tells ShakeUpState to refresh its exclusion
 * list. Back shows a full-screen ad and finishes once it closes.
 */
package com.bravonex.shaketounlock;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravonex.shaketounlock.adapter.ApplicationAdapter;
import com.bravonex.shaketounlock.funtion.ShakeUpState;
import com.bravonex.shaketounlock.model.ApplicationInfo;
import com.bravonex.shaketounlock.model.ApplicationInfoToShow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import kzads.com.ads.AdsCompat;

/** program about model to exclude app's list
 */
public class ManagerAppsActivity extends AppCompatActivity{

    private ListView lvApps;
    private ApplicationAdapter appsAdapter;
    private TextView tvCount;
    private Dialog progressDialog;

    /**
     * Rows the adapter shows, in display order. Rows are only added through onProgressUpdate and
     * only changed by row taps.
     */
    private ArrayList<ApplicationInfoToShow> appsListShow = new ArrayList<>();
    /**
     * The marked apps written to "apps_list2". AppLoader replaces it with the saved list, and each
     * tap rebuilds it from the row flags.
     */
    private ArrayList<ApplicationInfo> selectedAppsList = new ArrayList<>();

    private static SharedPreferences pre;
    private SharedPreferences.Editor editor;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 添加进入动画
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        // 设置使用那个XML布局文件
        setContentView(R.layout.activity_manager_apps);
        // 标题栏返回按钮
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try{
            // One preference key holds the whole selection as a JSON array of ApplicationInfo.
            pre = getSharedPreferences("data_app", Context.MODE_PRIVATE);
            editor = pre.edit();

            this.progressDialog = new Dialog(this);
            this.progressDialog.setContentView(R.layout.progress_layout);
            this.progressDialog.setCanceledOnTouchOutside(false);
            lvApps = findViewById(R.id.manage_app_listview);
            // The adapter reads appsListShow directly, so rows change by editing that list and
            // calling notifyDataSetChanged.
            appsAdapter = new ApplicationAdapter(this, 0, appsListShow);
            lvApps.setAdapter(appsAdapter);
            // Started after the adapter is attached, so each published row has a list to land in.
            AppLoader appLoader = new AppLoader();
            //开启应用显示线程
            appLoader.execute();
            lvApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    try{
                        if(appsListShow.get(position).isSelected()){
                            appsListShow.get(position).setSelected(false);
                        }
                        else {
                            for (ApplicationInfoToShow appSelected : appsListShow) {
                                if (appSelected.isSelected()) {

                                }
                            }
                            appsListShow.get(position).setSelected(true);
                        }
                        // The selection is rebuilt from scratch so it matches the flags in display
                        // order; with rows 0 and 3 marked it holds those two apps, in that order.
                        appsAdapter.notifyDataSetChanged();
                        selectedAppsList.clear();
                        for (ApplicationInfoToShow appSelected : appsListShow) {
                            if(appSelected.isSelected()){
                                selectedAppsList.add(appSelected.toApplicationInfo());
                            }
                        }
                        // No selection is saved as an empty string rather than "[]". When
                        // AppLoader reads it back, Gson returns null for it, and the null branch
                        // there gives an empty list.
                        if(!selectedAppsList.isEmpty()) {
                            editor.putString("apps_list2", new Gson().toJson(selectedAppsList));
                            editor.commit();
                        }
                        else {
                            editor.putString("apps_list2", "");
                            editor.commit();
                        }
                        //UI调用服务中操作函数
                        ShakeUpState.getInstance(ManagerAppsActivity.this).refreshListExcludeApp();
                    }
                    catch (Exception e){

                    }
                }
            });
        }
        catch (Exception e){

        }

    }

    /**
     * Shows the selected count, or blank text when it is zero; does nothing while the view or list
     * is null.
     */
    private void updateCount(){
        if (tvCount != null && selectedAppsList != null) {
            tvCount.setText(selectedAppsList.size() > 0 ? "" + selectedAppsList.size() : "");
        }
    }

    /**
     * Publishes one ApplicationInfoToShow at a time so the list fills while loading, behind a
     * progress dialog shown in onPreExecute and dismissed in onPostExecute.
     */
    class AppLoader extends AsyncTask<Void, ApplicationInfoToShow, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try{
                String jsonAppSelected = pre.getString("apps_list2", null);
                // Null means nothing was ever saved; selectedAppsList then keeps its empty initial
                // list and no cleanup is written.
                if(jsonAppSelected!=null) {
                    ArrayList<ApplicationInfo> listAppSelected = new Gson()
                            .fromJson(jsonAppSelected, new TypeToken<ArrayList<ApplicationInfo>>() {
                            }.getType());
                    if (listAppSelected != null)
                        selectedAppsList = listAppSelected;
                    else
                        selectedAppsList = new ArrayList<>();
                    // The loop walks a copy because removing from selectedAppsList while iterating
                    // it would throw ConcurrentModificationException.
                    ArrayList<ApplicationInfo> appsCheck = new ArrayList<>();
                    appsCheck.addAll(selectedAppsList);
                    PackageManager packageManager = getPackageManager();
                    // 移除已卸载的应用
                    for (ApplicationInfo appCheck : appsCheck) {
                        if (!appInstalledOrNot(packageManager, appCheck.getPackageName())) {
                            selectedAppsList.remove(appCheck);
                        }
                    }
                    // Writes the cleaned list back so uninstalled packages also leave the stored
                    // preference.
                    if (!selectedAppsList.isEmpty()) {
                        editor.putString("apps_list2", new Gson().toJson(selectedAppsList));
                        editor.commit();
                    } else {
                        editor.putString("apps_list2", "");
                        editor.commit();
                    }
                }
                final PackageManager packageManager = getApplicationContext().getPackageManager();
                // MAIN plus LAUNCHER matches activities with a home-screen icon; an app with
                // several such activities yields several rows.
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                ArrayList<ResolveInfo> packageList = (ArrayList<ResolveInfo>) getApplicationContext().getPackageManager().queryIntentActivities(mainIntent, 0);
                // Case-insensitive label order, so "camera" sorts before "Clock".
                Collections.sort(packageList, new Comparator<ResolveInfo>() {
                    @Override
                    public int compare(ResolveInfo first, ResolveInfo second) {
                        return first.loadLabel(packageManager).toString().compareToIgnoreCase(second.loadLabel(packageManager).toString());
                    }
                });
                appsListShow.clear();
                for (ResolveInfo resolveInfo : packageList) {
                    ApplicationInfoToShow appShow = new ApplicationInfoToShow();
                    appShow.setName(resolveInfo.loadLabel(packageManager).toString());
                    appShow.setPackageName(resolveInfo.activityInfo.packageName);
                    appShow.setIcon(resolveInfo.loadIcon(packageManager));
                    // Rows are handed to the UI thread unmarked; onProgressUpdate decides the
                    // selection and the position.
                    publishProgress(appShow);
                }
            }
            catch (Exception e){
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(ApplicationInfoToShow... values) {
            super.onProgressUpdate(values);
            try{
                ApplicationInfoToShow appShow = values[0];
                updateCount();
                // 已选中的应用排在未选中的应用前面
                if(selectedAppsList.contains(appShow.toApplicationInfo())){
                    appShow.setSelected(true);
                    if(!appsListShow.isEmpty()) {
                        ArrayList<ApplicationInfoToShow> lisCheck = new ArrayList<>();
                        lisCheck.addAll(appsListShow);
                        int i;
                        // Scans a copy, and the loop breaks right after the insert, so changing
                        // appsListShow does not disturb the scan.
                        for (i = 0; i < lisCheck.size(); i++) {
                            if (!lisCheck.get(i).isSelected()) {
                                appsListShow.add(i, appShow);
                                break;
                            }
                        }
                        // i equals the size only when no unmarked row was found, meaning every row
                        // is marked, so the app goes at the end.
                        if(i == (lisCheck.size())){
                            appsListShow.add(appShow);
                        }
                    }
                    else {
                        appsListShow.add(0, appShow);
                    }
                }
                else {
                    // Unmarked rows arrive already sorted, so appending keeps them in label order
                    // below the marked block.
                    appsListShow.add(appShow);
                }
                appsAdapter.notifyDataSetChanged();
            }
            catch (Exception e){

            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try{
                progressDialog.dismiss();
            }
            catch (Exception e){

            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which turns
     * into false; any other outcome means installed.
     */
    public boolean appInstalledOrNot(PackageManager packageManager, String packageName) {
        boolean app_installed = false;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
            e.printStackTrace();
        }
        return app_installed;
    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id){
                default:
                    break;
            }
        }
    };

    public void getBimap(int id) {
        // 创建解码选项
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 只解码图片尺寸
        options.inJustDecodeBounds = true;
        // 设置图片大小的比例
        options.inSampleSize = 3;
        // 解码资源
        BitmapFactory.decodeResource(getResources(),id, options);

    }

    @Override
    protected void onDestroy() {
        // Dismisses the progress dialog so it does not outlive its activity window.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Finishing waits for the ad's close callback, so the activity stays open while the ad is
        // shown.
        AdsCompat.getInstance(this).showFullScreen(new AdsCompat.AdCloseListener() {
            @Override
            public void onAdClosed() {
                finish();
            }
        },true);
    }
}
