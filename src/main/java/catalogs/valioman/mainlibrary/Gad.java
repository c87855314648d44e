/*
 * Makes a ViewPager page for each address in images, in array order. A page is created only when
 * the pager asks for it: it is an ImageView scaled to fit and centred, and Picasso fills it in the
 * background. The page is removed when the pager drops it. The view itself is the key object, so
 * isViewFromObject compares identity.
 */
package catalogs.valioman.mainlibrary;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Pager adapter over the page image addresses of one catalog: one page an image, loaded with
 * Picasso.
 */
public class Gad extends PagerAdapter {
    private Context ctx;
    private String[] images;

    public Gad(Context context, String[] images) {
        ctx = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(ctx);
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Picasso loads asynchronously, so the page is added and returned while still blank.
        Picasso.with(ctx).load(images[position]).into(page);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
