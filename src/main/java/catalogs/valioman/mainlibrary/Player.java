/*
 * Shows the pages of one catalog as images in either a horizontal or a vertical pager, with a
 * spinner for jumping to a page. onCreate fetches the page list for the catalog id passed in the
 * intent. Both pagers get a Gad adapter over the same pages, but only one is visible at a time.
 * onOptionsItemSelected switches between them and saves the choice as "Hmode". A page change
 * updates the spinner and CatalogsActivity.PlayerCurPage, and picking a spinner entry moves
 * whichever pager is visible. The answer needs the menu's spinner and items, so onPostExecute
 * waits until onCreateOptionsMenu has run.
 */
package catalogs.valioman.mainlibrary;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.emoiluj.doubleviewpager.HorizontalViewPager;
import com.emoiluj.doubleviewpager.VerticalViewPager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Player extends AppCompatActivity {
    /**
     * Holds "Hmode": true means horizontal paging, and true is the default.
     */
    SharedPreferences settings ;
    HorizontalViewPager  pagerH;
    VerticalViewPager  pagerV;
    Spinner page_spinner;
    /**
     * Dismissed when the pages arrive, or in onDestroy if the activity goes first.
     */
    ProgressDialog pd;
    /**
     * Page entries from the server; their count sets the spinner entries and the first-or-last
     * check.
     */
    String[] images;
    MenuItem menu_H,menu_V;
    boolean viewed=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before super.onCreate and setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        settings =  getSharedPreferences("player", MODE_PRIVATE);
        setContentView(R.layout.activity_player);
        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setShowHideAnimationEnabled(true);
        AdView mAdView = findViewById(R.id.adView1);
        mAdView.loadAd(new AdRequest.Builder().build());
        pagerH = findViewById(R.id.ViewPagerHorz);
        pagerV = findViewById(R.id.ViewPagerVert);
        pd=ProgressDialog.show(this,"",getString(R.string.loading_msg));
        new AsyncTask<String, String, String>(){

            @Override
            protected String doInBackground(String... strings) {
                return myhttp.gethtml(strings[0]);
            }

            @Override
            protected void onPostExecute(final String s) {
                // The pages fill the menu's spinner and items; an answer that comes before the menu
                // is made waits for the next frame.
                if(page_spinner==null && s.length()>0){
                    getWindow().getDecorView().postOnAnimation(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecute(s);
                        }
                    });
                    return;
                }
                pd.dismiss();
                if(s.length()==0){
                    Toast.makeText(Player.this,getString(R.string.lost_connection),Toast.LENGTH_LONG).show();
                    finish();
                }  else {
                    // Pages are separated by ";"; for example "a.jpg;b.jpg;c.jpg" gives three
                    // pages.
                    images=s.split("\\;");
                    pagerH.setAdapter(new Gad(Player.this,images));
                    pagerV.setAdapter(new Gad(Player.this, images));
                    // The horizontal pager is shown first; the orientation branch below or
                    // onOptionsItemSelected then settles which pager stays visible.
                    pagerV.setVisibility(View.GONE);
                    pagerH.setClipToPadding(false);
                    pagerV.setClipToPadding(false);
                    pagerH.setPageMargin(20);
                    pagerV.setPageMargin(20);

                    pagerH.setOnPageChangeListener(new HorizontalViewPager.SimpleOnPageChangeListener() {
                        @Override
                        public void onPageSelected(int position) {
                            super.onPageSelected(position);
                            page_spinner.setSelection(position);
                            CatalogsActivity.PlayerCurPage=position;
                            // The bar shows on the first and last pages and hides between them;
                            // with three pages, positions 0 and 2 show it and position 1 hides it.
                            if(position+1==images.length || position==0){
                                getSupportActionBar().show();
                            } else
                            {
                                getSupportActionBar().hide();
                            }

                        }
                    });
                    pagerV.setOnPageChangeListener(new VerticalViewPager.SimpleOnPageChangeListener() {
                        @Override
                        public void onPageSelected(int position) {
                            super.onPageSelected(position);
                            page_spinner.setSelection(position);
                            CatalogsActivity.PlayerCurPage=position;
                            if(position+1==images.length || position==0){
                                getSupportActionBar().show();
                            } else
                            {
                                getSupportActionBar().hide();
                            }

                        }
                    });
                    // Labels are 1-based; with three pages, the first is built from the arguments
                    // 1 and 3.
                    final String[] items =new String[images.length];
                    for(int i=0;i<images.length;i++){
                        items[i]=getString(R.string.player_page_x_of_y,i+1,images.length);
                    }
                    page_spinner.setAdapter(new ArrayAdapter(Player.this,android.R.layout.simple_spinner_item,items));
                    // Restores the page kept in the static field, so a rotation returns to the
                    // same page.
                    page_spinner.setSelection(CatalogsActivity.PlayerCurPage);
                    ((ArrayAdapter)page_spinner.getAdapter()).setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    setTitle(getIntent().getStringExtra("name"));
                    // Landscape forces the horizontal pager without saving Hmode and hides the
                    // vertical item. Portrait applies the saved mode by handing the matching item
                    // to onOptionsItemSelected.
                    if(getResources().
                            getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
                    {
                        pagerH.setVisibility(View.VISIBLE);
                        pagerV.setVisibility(View.GONE);
                        menu_H.setIcon(R.drawable.player_horizontal_checked);
                        menu_V.setIcon(R.drawable.player_vertical);

                        menu_V.setVisible(false);
                    } else {
                         onOptionsItemSelected(settings.getBoolean("Hmode",true)?menu_H:menu_V);
                    }
                }

            }
        }.execute(getString(R.string.main_url)+"get_cat.php?idcat="+getIntent().getIntExtra("id",0));
    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The event is dispatched first. A release within the action bar's height from the top
        // then brings back a hidden bar. False is returned whatever the result.
        super.dispatchTouchEvent(ev);
        if(ev.getAction()==MotionEvent.ACTION_UP && ev.getY()<=getSupportActionBar().getHeight() ){
            if(!getSupportActionBar().isShowing()){
                getSupportActionBar().show();
            }
        }

        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.player_actions, menu);
        menu_H=menu.findItem(R.id.player_horizontal_act);
        menu_V=menu.findItem(R.id.player_vertical_act);

        // The spinner is the action view of the player_spinner1 menu item.
        page_spinner=( Spinner)MenuItemCompat.getActionView(menu.findItem(R.id.player_spinner1));
        page_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The vertical pager's visibility tells which pager is in use.
                if(pagerV.getVisibility()==View.GONE){
                    pagerH.setCurrentItem(i,true);
                } else {
                    pagerV.setCurrentItem(i,true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });



        if (getResources().
                getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
                menu_V.setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if(id == R.id.player_horizontal_act){
            pagerH.setVisibility(View.VISIBLE);
            pagerV.setVisibility(View.GONE);
            // Jumps to the shared page so that switching mode keeps the reading position.
            pagerH.setCurrentItem(CatalogsActivity.PlayerCurPage,true);
            item.setIcon(R.drawable.player_horizontal_checked);
            menu_V.setIcon(R.drawable.player_vertical);
            settings.edit().putBoolean("Hmode",true).apply();
        } else if (id == R.id.player_vertical_act){
            pagerH.setVisibility(View.GONE);
            pagerV.setVisibility(View.VISIBLE);
            pagerV.setCurrentItem(CatalogsActivity.PlayerCurPage,true);
            item.setIcon(R.drawable.player_vertical_checked);
            menu_H.setIcon(R.drawable.player_horizontal);
            settings.edit().putBoolean("Hmode",false).apply();
        } else {

            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back only resets the page and shows the bar; super is not called, so the activity stays
        // open.
        CatalogsActivity.PlayerCurPage=0;
        if(!getSupportActionBar().isShowing()){
            getSupportActionBar().show();
        }
    }

    @Override
    public void finish() {
        // Resets the shared page so that the next catalog opens at page 0.
        CatalogsActivity.PlayerCurPage=0;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // A turn of the screen while the pages load destroys the activity: its dialog goes with it.
        pd.dismiss();
        super.onDestroy();
    }
}
