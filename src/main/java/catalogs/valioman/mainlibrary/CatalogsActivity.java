/*
 * Shows catalogs fetched from a server, grouped by the groups listed in a navigation drawer, and
 * lets the user mark the current group as a favorite. onCreate fetches the group list in the
 * background and splits it into two drawer submenus, favorites and the rest, by the keys in the
 * "favorites" preferences; it then loads group 0. A drawer item's id is its group id, so selecting
 * one passes that id to loadCatalogs, which refills the grid and updates the star. Tapping a cell
 * in CatalogsAdapter loads the interstitial and starts Player with request code 1111;
 * onActivityResult shows the interstitial when Player returns. PlayerCurPage is static state
 * shared with Player.
 */
package catalogs.valioman.mainlibrary;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.arch.lifecycle.Lifecycle;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CatalogsActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Grid of catalog cells; its layout manager and adapter are replaced on each successful load.
     */
    RecyclerView rv;
    /**
     * Toolbar item used as the favorite star; it stays null until onCreateOptionsMenu runs.
     */
    MenuItem favoritesMenuItem;
    /**
     * Loaded by CatalogsAdapter when a cell is tapped, and shown in onActivityResult only if
     * loading has finished by then.
     */
    public InterstitialAd adBigBaner;
    /**
     * Keys are group ids as decimal strings, such as "7"; only their presence is checked, and the
     * stored value is always true.
     */
    SharedPreferences FAVORITES;
    /**
     * Group whose catalogs are on screen or loading; 0 stands for all catalogs. loadCatalogs sets
     * it before its fetch finishes.
     */
    int CurrentGroup=0;
    /**
     * Page index shared with Player, which reads it on recreation and resets it to 0 on back and
     * on finish.
     */
    static int  PlayerCurPage=0;
    NavigationView navigationView;
    /** Loading dialogs still showing; onDestroy dismisses them so that none outlives the activity. */
    final List<ProgressDialog> loadingDialogs=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalogs);
        FAVORITES = getSharedPreferences("favorites",MODE_PRIVATE);
        MobileAds.initialize(getApplicationContext(), getString(R.string.appID));
        AdView mAdView = findViewById(R.id.adView1);
        mAdView.loadAd(new AdRequest.Builder().build());
        adBigBaner=new InterstitialAd(this);
        adBigBaner.setAdUnitId(getString(R.string.banner2Big));
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        rv=findViewById(R.id.RecycleView1);

        // Picks one of six backgrounds, index 0 to 5, at random on each creation.
        int[] mImageIds = new int[] {R.drawable.b1,R.drawable.b2,R.drawable.b3,R.drawable.b4,R.drawable.b5,R.drawable.b6};
        findViewById(R.id.content_catalogs).setBackgroundResource(0);
        findViewById(R.id.content_catalogs).setBackgroundResource(mImageIds[new Random().nextInt(mImageIds.length)]);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

         navigationView = findViewById(R.id.nav_view);
        // Registered so that onDestroy can dismiss it if the activity goes before the answer
        // arrives.
        final ProgressDialog pd=ProgressDialog.show(CatalogsActivity.this,"",getString(R.string.loading_msg));
        loadingDialogs.add(pd);
        new AsyncTask<String, String, String>(){

            @Override
            protected String doInBackground(String... strings) {
                // gethtml returns "" on any failure, so an empty string means the fetch failed.
                return myhttp.gethtml(strings[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                // An activity destroyed meanwhile, as by a turn of the screen, can show no dialog;
                // the new one loads the groups again.
                if(getLifecycle().getCurrentState()==Lifecycle.State.DESTROYED) return;
                pd.dismiss();
                loadingDialogs.remove(pd);
                // The answer holds records separated by "~", each as id|name; for example
                // "3|News~5|Sport" adds two items with ids 3 and 5. The id becomes the menu item
                // id, which is why onNavigationItemSelected can pass it to loadCatalogs.
                if (s.length()>0){
                    String[] data=(s.split("\\~"));
                    for(String gd:data){
                        String[] gdata=gd.split("\\|");
                        if(FAVORITES.contains(gdata[0])){
                            navigationView.getMenu().findItem(R.id.catalog_menu_groups_favorite)
                                    .getSubMenu().add(R.id.catalog_menu_groups_group_favorite,Integer.parseInt(gdata[0]),0,gdata[1]).setCheckable(true);
                        } else {
                            navigationView.getMenu().findItem(R.id.catalog_menu_groups)
                                    .getSubMenu().add(R.id.catalog_menu_groups_group,Integer.parseInt(gdata[0]),0,gdata[1]).setCheckable(true);
                        }
                    }
                } else {
                    // Without the group list the drawer is useless, so OK closes the activity.
                    AlertDialog.Builder adb=new AlertDialog.Builder(CatalogsActivity.this);
                    adb.setMessage(getString(R.string.lost_connection)).setPositiveButton("OK",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    }).show();
                }

            }
        }.execute(getString(R.string.main_url)+"get_group.php");
        navigationView.setNavigationItemSelectedListener(this);
        // Runs at the same time as the group fetch, so two loading dialogs can be showing at once.
        loadCatalogs(0);
    }

    void loadCatalogs(final int idgroup){
        // Set before the fetch so that the star toggle already acts on the newly chosen group.
        CurrentGroup=idgroup;
        final ProgressDialog pd=ProgressDialog.show(CatalogsActivity.this,"",getString(R.string.loading_msg));
        loadingDialogs.add(pd);
        new AsyncTask<String, String, String>(){
            @Override
            protected String doInBackground(String... strings) {
                return myhttp.gethtml(strings[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                pd.dismiss();
                loadingDialogs.remove(pd);
                if(s.length()>0){
                    // Landscape shows one horizontal row; portrait shows two vertical columns.
                    if(getResources().
                            getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
                    {
                        rv.setLayoutManager(new GridLayoutManager(CatalogsActivity.this,1,RecyclerView.HORIZONTAL,false));
                    } else {
                        rv.setLayoutManager(new GridLayoutManager(CatalogsActivity.this,2,RecyclerView.VERTICAL,false));
                    }

                    // Each record is id|name|imageUrl, which CatalogsAdapter splits when it binds
                    // a cell. An empty answer leaves the previous list on screen.
                    rv.setAdapter(new CatalogsAdapter(s.split("\\~")));
                    // The star shows whether the group now on screen is a favorite. The first answer
                    // may come before the menu is made; onCreateOptionsMenu sets the star then.
                    if(favoritesMenuItem!=null){
                        if(FAVORITES.contains(""+idgroup)){
                            favoritesMenuItem.setIcon(android.R.drawable.star_big_on);
                        } else {
                            favoritesMenuItem.setIcon(android.R.drawable.star_big_off);
                        }
                    }
                }
            }
        }.execute(getString(R.string.main_url)+"get_catalogs.php"+(idgroup>0?"?idgroup="+idgroup:""));
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first; otherwise it asks before finishing.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            AlertDialog.Builder adb=new AlertDialog.Builder(this);
            adb.setMessage(R.string.app_exit_msg)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    }).setNegativeButton("No",null).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.catalogs, menu);
        // The item with this id acts as the favorite star; this line only turns it on, so its
        // other look comes from the menu resource.
        favoritesMenuItem=menu.findItem(R.id.catalogs_menu_refresh);
        if(FAVORITES.contains(""+CurrentGroup)) favoritesMenuItem.setIcon(android.R.drawable.star_big_on);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // This item toggles the favorite state of the current group. All catalogs (group 0) is no
        // group and is never a favorite.
        if (id == R.id.catalogs_menu_refresh && CurrentGroup>0) {
            // Unmarking removes the key and moves the menu item from the favorites submenu back to
            // the groups submenu. removeItem goes before add because both items use the group id.
            // The label comes from the activity title, which onNavigationItemSelected set from the
            // chosen item.
            if(FAVORITES.contains(""+CurrentGroup)){
                FAVORITES.edit().remove(""+CurrentGroup).apply();
                item.setIcon(android.R.drawable.star_big_off);
                navigationView.getMenu().findItem(R.id.catalog_menu_groups_favorite).getSubMenu().removeItem(CurrentGroup);
                navigationView.getMenu().findItem(R.id.catalog_menu_groups).getSubMenu()
                        .add(R.id.catalog_menu_groups_group,CurrentGroup,0,getTitle()).setCheckable(true);
            } else {
                // Marking does the reverse: it stores the key and moves the item into the
                // favorites submenu.
                FAVORITES.edit().putBoolean(""+CurrentGroup,true).apply();
                item.setIcon(android.R.drawable.star_big_on);
                navigationView.getMenu().findItem(R.id.catalog_menu_groups).getSubMenu().removeItem(CurrentGroup);
                navigationView.getMenu().findItem(R.id.catalog_menu_groups_favorite).getSubMenu()
                        .add(R.id.catalog_menu_groups_group_favorite,CurrentGroup,0,getTitle()).setCheckable(true);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_exit) {
            finish();
        } else if (id ==  R.id.nav_rating) {
            try {
                // Tries the store app's market scheme first; if no app handles it, the web page of
                // the same listing is opened instead.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goMarket = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(goMarket);
            } catch (ActivityNotFoundException e) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                Intent goMarket = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(goMarket);
            }
        } else
        {
            // Any other item is a group from either submenu, and its id is the group id.
            loadCatalogs(id);
            setTitle(item.getTitle());
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Dismisses dialogs whose loads have not finished, so none outlives the activity.
        for(ProgressDialog pd:loadingDialogs) pd.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1111 is the request code CatalogsAdapter uses to start Player.
        if(requestCode==1111 && adBigBaner.isLoaded()){
            adBigBaner.show();
        }
    }
}
