/*
 * Shows a grid of 18 app icons, three per row, where tapping an icon opens that app's store page.
 * onCreate first fills the shared static appList from two bundled parallel arrays, attaches the
 * adapter, then starts FetchAppsTask. That task runs on a background thread and may replace
 * appList with icon URLs and package names read from a JSON feed, setting loadedFromServer when it
 * does. The adapter checks that flag at bind time to choose between URL and resource icons, and
 * the task refreshes the grid only when the flag is set. Pressing back asks for confirmation
 * before sending the user home and ending the process.
 */
package com.torrorio.speechtotext.voicekeyboard.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torrorio.speechtotext.voicekeyboard.R;

import java.util.ArrayList;

import data.AppInfo;
import data.JsonLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppsClass extends Activity {

    /**
     * Shared by the adapter's bind and click code and by FetchAppsTask, which clears and refills
     * it in place, so every reader sees the latest entries by slot index.
     */
    static ArrayList<AppInfo> appList;
    RecyclerView recyclerView;
    AppsGridAdapter adapter;
    /**
     * Set only by FetchAppsTask after all 18 server entries were read; it switches bindImage from
     * resource ids to image URLs.
     */
    boolean loadedFromServer = false;

    /**
     * Parallel to iconResIds: entry i here and entry i there make slot i of the bundled grid, so
     * both arrays must keep the same order and hold at least 18 entries.
     */
    String[] packageNames = new String[]{
            "com.telugu.telugudictionary.teluguwords",
            "com.telugu.telugupillalaperlu.pillala.perlu.babynames",
            "com.telugu.padhala.word.game.telugufunny",
            "com.telugu.dilogues.punchu.dilogues.telugucinema",
            "com.telugu.birthday.wishes.photos.greetings",
            "com.health.telugu.tips.teluguhealthtips",
            "com.telugu.aditya.hrudayam.adityahrudayam",
            "com.telugu.manchi.maatalu.teluguquotes",
            "com.torrorio.speechtotext.voicekeyboard",
            "com.telugu.telugudictionary.teluguwords",
            "com.telugu.telugupillalaperlu.pillala.perlu.babynames",
            "com.telugu.padhala.word.game.telugufunny",
            "com.telugu.dilogues.punchu.dilogues.telugucinema",
            "com.telugu.birthday.wishes.photos.greetings",
            "com.health.telugu.tips.teluguhealthtips",
            "com.telugu.aditya.hrudayam.adityahrudayam",
            "com.telugu.manchi.maatalu.teluguquotes",
            "com.torrorio.speechtotext.voicekeyboard"
    };
    /**
     * Also read by the bind fallback, indexed by adapter position, when the entry for that
     * position cannot be loaded.
     */
    int[] iconResIds = new int[]{
            R.drawable.td,
            R.drawable.bn,
            R.drawable.pa,
            R.drawable.pd,
            R.drawable.bw,
            R.drawable.ac,
            R.drawable.ah,
            R.drawable.mm,
            R.drawable.tt,
            R.drawable.td,
            R.drawable.bn,
            R.drawable.pa,
            R.drawable.pd,
            R.drawable.bw,
            R.drawable.ac,
            R.drawable.ah,
            R.drawable.mm,
            R.drawable.tt
    };
    @Override
    public void onBackPressed() {
        // Back opens this confirmation instead of finishing the activity directly.
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(AppsClass.this);
        builderSingle.setMessage("Do You Want to Exit  ?");
        builderSingle.setCancelable(true);
        builderSingle.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Starting the home screen before killing the process leaves the user on
                        // the launcher rather than on a blank or restarted task.
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                        android.os.Process.killProcess(android.os.Process.myPid());

                    }
                });

        builderSingle.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });


        builderSingle.create().show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);

        // A fresh list on each creation, so entries from an earlier server load are replaced by
        // the bundled set until the fetch finishes again.
        appList = new ArrayList<AppInfo>();
        for (int i = 0; i < 18; i++) {

            AppInfo item = new AppInfo();
            item.setImageRes(iconResIds[i]);
            item.setPackageName(packageNames[i]);
            appList.add(item);
        }

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // A cache of 18 views covers every slot, so scrolling back shows cached items instead of
        // binding them again.
        recyclerView.setItemViewCacheSize(18);

        // Three columns in a vertical grid; with 18 items that gives six rows.
        GridLayoutManager lLayout = new GridLayoutManager(getApplicationContext(), 3);
        lLayout.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(lLayout);
        recyclerView.setItemAnimator(new  androidx.recyclerview.widget.DefaultItemAnimator());
        // The adapter measures screen width in its constructor, so it is built after
        // setContentView, once the activity has a window.
        adapter = new AppsGridAdapter(getApplicationContext());
        recyclerView.setAdapter(adapter);
        // The fetch starts only after the adapter exists, because its post-execute step calls
        // adapter.notifyDataSetChanged.
        new FetchAppsTask().execute();
    }


    public class AppsGridAdapter extends RecyclerView.Adapter<AppsGridAdapter.AppViewHolder> {

        private Context context;

        public class AppViewHolder extends RecyclerView.ViewHolder {

            public ImageView imageView;

            public AppViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The click reads the package from appList at the holder's current
                            // position, so after a server load it opens the server package, not
                            // the bundled one.
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+appList.get(getAdapterPosition()).getPackageName()));
                            intent.setPackage("com.android.vending");
                            startActivity(intent);
                        } catch (Exception e) {
                           // Play Store app not available: open the store page in any viewer
                           startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://play.google.com/store/apps/details?id="+appList.get(getAdapterPosition()).getPackageName()))));
                        }
                    }
                });
            }
        }

        /**
         * Full display width in pixels, filled in once by the constructor and used to size every
         * icon.
         */
        int screenWidth;
        @Override
        public void onBindViewHolder(AppViewHolder viewHolder, int position) {
            bindImage(viewHolder, position);
        }

        public void bindImage(AppViewHolder holder, final int position) {
            // Icons are square at a quarter of the screen width; for example 1080 px gives 270 px
            // icons inside 360 px columns, leaving a margin in each of the three columns.
            holder.imageView.getLayoutParams().width = screenWidth / 4;
            holder.imageView.getLayoutParams().height = screenWidth / 4;
            try {
                // A URL load is used only when the server list was fully read; otherwise the item
                // carries a drawable resource id.
                if (loadedFromServer) {
                    Glide.with(context).load(appList.get(position).getImageUrl()).into(holder.imageView);
                } else {
                    Glide.with(context).load(appList.get(position).getImageRes()).into(holder.imageView);
                }
            } catch (Exception e) {
                // Fall back to the bundled icon for this slot
                Glide.with(context).load(iconResIds[position]).into(holder.imageView);
            }
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.more_item, viewGroup, false);
            return new AppViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            // The count is fixed at 18 whatever appList holds, which matches both bundled arrays
            // and the number of entries the fetch reads.
            return 18;
        }

        public AppsGridAdapter(Context context) {
            this.context = context;
            DisplayMetrics dm = new DisplayMetrics();
            AppsClass.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
        }

    }

    /**
     * Network and JSON work run in doInBackground, and the adapter refresh runs in onPostExecute
     * on the UI thread.
     */
    private class FetchAppsTask extends AsyncTask<Void, Void, Void> {

        JSONObject response;
        JSONArray appsArray;

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // The feed address can be overridden with the apps.url system property; otherwise
                // the built-in default is used.
                response = JsonLoader.fetchJson(System.getProperty("apps.url", "https://apps-host.example/apps_18.json"));
                appsArray = response.getJSONArray("Apps");
                // A reply with zero or one entry leaves the bundled list and the flag untouched.
                if (appsArray.length() > 1) {
                    // Replace the bundled list with the one from the server
                    appList.clear();
                    // Exactly 18 objects are read by index; an array with fewer raises an
                    // exception that the empty catch swallows, so loadedFromServer stays false and
                    // bindImage's fallback shows the bundled icons.
                    for (int i = 0; i < 18; i++) {
                        response = appsArray.getJSONObject(i);
                        AppInfo item = new AppInfo();
                        item.setImageUrl(response.getString("appimage"));
                        item.setPackageName(response.getString("apppackage"));
                        appList.add(i, item);
                    }
                    // This is set only after the loop finishes, so a failure partway through never
                    // switches binding to URLs.
                    loadedFromServer = true;
                }
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {
                // The grid is redrawn only after a complete server load; on any failure the
                // bundled items stay on screen.
                if (loadedFromServer)
                    adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }


    }

}
