/*
 * Lets the user toggle two bypass flags, camera and phone call, and pick installed apps to bypass.
 * All three settings are saved in the preferences file named by Share_Settings.s_pref. onCreate
 * reads the two switch states, and onClick flips them and commits them when their rows are tapped.
 * The apps row opens a dialog whose list is filled by an AsyncTask: apps are collected in the
 * background, then sorted, matched against the stored list and handed to advance_adapter on the
 * main thread. One boolean array tracks the checks, and cancelling the dialog writes the checked
 * package names back as one ":abid:"-separated string.
 */
package com.pelsarex.navigation.buttonmapper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Advance extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    LinearLayout l_camera , l_call , l_apps;
    SwitchCompat s_camera , s_call;
    /**
     * These defaults match the getBoolean defaults in onCreate, so a fresh install shows both
     * switches on.
     */
    boolean by_camera = true , by_call = true;
    SharedPreferences spf;
    /**
     * One editor is reused for every commit in this activity, including the one made from the apps
     * dialog's cancel listener.
     */
    SharedPreferences.Editor edt;
    /**
     * The stored package string, read again each time the apps dialog opens.
     */
    String others;
    /**
     * Set by show() in onClick and read later by the list task, which attaches its save listener
     * to it.
     */
    Dialog db_apps;



    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance);
        toolbar = findViewById(R.id.adv_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        AdView adView = findViewById(R.id.adView_main_adv);
        AdRequest bannerRequest = new AdRequest.Builder().build();
        adView.loadAd(bannerRequest);

       l_camera = findViewById(R.id.lay_bypass_camera);
       l_call = findViewById(R.id.lay_bypass_phone);
       l_apps = findViewById(R.id.lay_bypass_other_apps);
       s_camera = findViewById(R.id.adv_bypass_cam_sw);
       s_call = findViewById(R.id.adv_bypass_call_sw);
       // Keys come from Share_Settings; another component reading the same file and keys sees
       // whatever this screen commits.
       spf = getSharedPreferences(Share_Settings.s_pref , MODE_PRIVATE);
        edt = spf.edit();
       // A missing key reads as true, so both bypasses count as on until the user turns them off.
       by_camera = spf.getBoolean(Share_Settings.bypass_camera , true);
       by_call = spf.getBoolean(Share_Settings.bypass_phone , true);
       // The switches mirror the stored values; a tap on a row turns one over and stores it.
       if (by_camera) s_camera.setChecked(true);
        else s_camera.setChecked(false);
       if (by_call) s_call.setChecked(true);
        else s_call.setChecked(false);
       l_camera.setOnClickListener(this);
       l_apps.setOnClickListener(this);
       l_call.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id)
        {
            // A tap on the row turns the flag and its switch over and stores it.
            case R.id.lay_bypass_camera:
                if (by_camera){
                    by_camera = false;
                    s_camera.setChecked(false);
                }
                else {
                    by_camera = true;
                    s_camera.setChecked(true);
                }
                // commit() writes synchronously and returns when done, so the new value is on disk
                // before the next tap is handled.
                edt.putBoolean(Share_Settings.bypass_camera , by_camera);
                edt.commit();
            break;
            case R.id.lay_bypass_phone:
                if (by_call){
                    by_call = false;
                    s_call.setChecked(false);
                }
                else {
                    by_call = true;
                    s_call.setChecked(true);
                }
                edt.putBoolean(Share_Settings.bypass_phone , by_call);
                edt.commit();
                break;
            case R.id.lay_bypass_other_apps:
                LayoutInflater inflater = LayoutInflater.from(this);
                // root_level is the dialog layout's own root and not in this activity's layout, so
                // nothing is attached here and the inflated layout is handed to the dialog.
                View dialog_layout = inflater.inflate(R.layout.layout_dialog_apps, findViewById(R.id.root_level));
                AlertDialog.Builder db = new AlertDialog.Builder(this, R.style.FullHeightDialog);
                db.setView(dialog_layout);
                TextView dialog_txt = dialog_layout.findViewById(R.id.dg_apps_txt);
                dialog_txt.setText("Select Apps to bypass Button Mapper");
                ListView lst = dialog_layout.findViewById(R.id.dg_apps_item);

                // Reading here rather than in onCreate means a reopened dialog shows the last
                // saved selection.
                others = spf.getString(Share_Settings.bypass_apps , "");
                downLoadDataForApps(lst , others);
                // dismiss() does not fire the OnCancelListener, so Close throws away any changes
                // to the checks.
                db.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                db.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel() is used instead of dismiss() so that the cancel listener set by
                        // the list task runs and saves the selection.
                        dialog.cancel();
                    }
                });
                db_apps = db.show();
            break;
        }
    }
    /**
     * The separator is treated as a regex but has no special characters, and trailing empty
     * strings are dropped: "a:abid:b:abid:" gives {"a", "b"}.
     */
    public String[] array_splitter_for_packages(String pnames)
    {
        return pnames.split(":abid:");
    }


    /**
     * Loads the app list off the main thread, then fills the ListView and registers the save
     * listener on db_apps. It needs db_apps to be set before onPostExecute runs.
     */
    public void downLoadDataForApps(final ListView list , final String package_splitter)
    {
        AsyncTask<Void, Void, Void> load_data = new AsyncTask<Void, Void, Void>() {
            String pSplitter = package_splitter;
            PackageManager pm;
            ArrayList<ApplicationInfo> installedApps;
            boolean[] apps_stats;
            // Starts empty for each task, and one task is made per opened dialog, so saved strings
            // never carry entries from an earlier dialog.
            String new_string_for_share = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Flag 0 asks for the basic ApplicationInfo of every installed package; this query
                // runs on the background thread.
                List<ApplicationInfo> apps = getPackageManager().getInstalledApplications(0);
                installedApps = new ArrayList<>();
                // keeps updated system apps and non-system apps
                for (ApplicationInfo app : apps) {
                    // An updated system app also has FLAG_SYSTEM set, so this check comes first to
                    // keep it; other system apps are skipped.
                    if ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                        installedApps.add(app);
                    } else if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        installedApps.add(app);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Fetched here because the comparator below needs it to load labels.
                pm = getPackageManager();
                // Sorts by visible label, ignoring case, on the main thread; each comparison loads
                // both labels again.
                Collections.sort(installedApps , new Comparator<ApplicationInfo>() {

                    @Override
                    public int compare(ApplicationInfo s1, ApplicationInfo s2) {
                        String s1_lab  = s1.loadLabel(pm)+"";
                        String s2_lab  = s2.loadLabel(pm)+"";
                        return s1_lab.compareToIgnoreCase(s2_lab);
                    }
                });
                String[] pnames = array_splitter_for_packages(pSplitter);
                // Built after the sort so index ch matches both the sorted list and the adapter
                // position used in the click handler.
                apps_stats = new boolean[installedApps.size()];
                for (int ch=0; ch<installedApps.size(); ch++)
                {
                    // A match sets true and stops; otherwise the entry stays false. Example: with
                    // stored {"a", "b"}, an app "b" is set false on "a", then true on "b".
                    for (int sub_ch=0; sub_ch<pnames.length; sub_ch++)
                    {
                        if (installedApps.get(ch).packageName.equals(pnames[sub_ch]))
                        {
                            apps_stats[ch] = true;
                            break;
                        }
                        else
                        {
                            apps_stats[ch] = false;
                        }
                    }
                }
                advance_adapter adapter = new advance_adapter(Advance.this , installedApps , apps_stats);
                list.setAdapter(adapter);
                // The array, not the CheckBox, is the record that gets saved. getView redraws each
                // row from the array, so a recycled row never shows another app's check.
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        CheckBox ic_selector = arg1.findViewById(R.id.apps_status);
                        if (ic_selector.isChecked())
                        {
                            ic_selector.setChecked(false);
                            apps_stats[position] = false;
                        }
                        else
                            {
                                apps_stats[position] = true;
                                ic_selector.setChecked(true);
                            }
                    }
                });

                // Set only after the list is loaded, so cancelling before loading ends saves
                // nothing and leaves the stored string as it was.
                db_apps.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                            for (int ch_adder = 0; ch_adder<apps_stats.length; ch_adder++)
                            {
                                if (apps_stats[ch_adder] == true)
                                {
                                    // Every entry gets a trailing separator: checked apps "a" and
                                    // "b" give "a:abid:b:abid:", which the splitter reads back as
                                    // {"a", "b"}.
                                    new_string_for_share = new_string_for_share+installedApps.get(ch_adder).packageName+":abid:";
                                }
                            }

                        // Replaces the whole stored list, so an app that was unchecked drops out.
                        edt.putString(Share_Settings.bypass_apps , new_string_for_share);
                        edt.commit();
                    }
                });
            }
        };
        load_data.execute((Void[])null);
    }

    /**
     * Row view holder stored with setTag, so each recycled row skips its findViewById calls.
     */
    static class RItem{
        LinearLayout for_lay;
        CheckBox for_check;
        ImageView for_imgs;
        TextView for_title;
    }

    /**
     * Shows one row per app with icon, label and checkbox. The status array it gets is the same
     * array object the item click handler changes.
     */
    class advance_adapter extends BaseAdapter{

        List<ApplicationInfo> installedApps;
        PackageManager pm;
        boolean[] installedApps_Status;
        Context context;
        public advance_adapter(Context context , ArrayList<ApplicationInfo> apps , boolean[] apps_status)
        {
            // The context must be an Activity, because getView casts it to inflate rows.
            pm = context.getPackageManager();
            installedApps = apps;
            installedApps_Status = apps_status;
            this.context = context;
        }
        @Override
        public int getCount() {
            return installedApps.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            RItem holder;


            // A new row is inflated only when no recycled view is given; otherwise the holder is
            // taken from its tag.
            if(row == null){
                row = ((Activity) context).getLayoutInflater().inflate(R.layout.apps_list_item, parent, false);
                holder = new RItem();
                holder.for_lay = row.findViewById(R.id.apps_item_root_level);
                holder.for_check = row.findViewById(R.id.apps_status);
                holder.for_imgs = row.findViewById(R.id.d_apps_img);
                holder.for_title = row.findViewById(R.id.apps_heading);
                row.setTag(holder);
            }
            else {
                holder = (RItem)row.getTag();
            }
            // The label may be styled text, so it is set as the CharSequence it is.
            holder.for_title.setText(pm.getApplicationLabel(installedApps.get(position)));
            holder.for_imgs.setImageDrawable(pm.getApplicationIcon(installedApps.get(position)));
            // Both states are set explicitly because a recycled row still carries the check of
            // whichever app it showed before.
            if (installedApps_Status[position]){
                holder.for_check.setChecked(true);
            }
            else holder.for_check.setChecked(false);


            return row;
        }
    }
}
