package catalogs.valioman.mainlibrary;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.squareup.picasso.Picasso;

/**
 * Grid adapter over records "id|title|imageUrl" split from the get_catalogs.php response. parseInt
 * on the first field throws if the id is not numeric.
 */
public class CatalogsAdapter extends RecyclerView.Adapter<CatalogsAdapter.ViewHolder> {
    private String[] mDataset;


     public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public ImageView mImage;
        public Context ctx;
        public int Id;
        public ViewHolder(View v,final Context context) {
            super(v);
            mTextView = v.findViewById(R.id.textView);
            mImage=v.findViewById(R.id.imageView2);
            ctx=context;
            // The context must be a CatalogsActivity. A click starts loading the interstitial,
            // then opens Player with request code 1111 so the ad can show on return.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((CatalogsActivity) ctx).adBigBaner.loadAd(new AdRequest.Builder().build());
                    Intent i=new Intent(ctx,Player.class);
                    i.putExtra("id",Id);
                    i. putExtra("name",mTextView.getText());
                    ((CatalogsActivity) ctx).startActivityForResult(i,1111);
                }
            });
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public CatalogsAdapter(String[] myDataset) {
        mDataset = myDataset;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public CatalogsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                 int viewType) {
        //inflate your layout and pass it to view holder
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.catalog_cell, parent, false);
        return new ViewHolder(v,parent.getContext());
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String[] dsdata=mDataset[position].split("\\|");
        holder.mTextView.setText(dsdata[1]);
        Picasso.with(holder.ctx).load(dsdata[2]).into(holder.mImage);
        // Id is set on every bind because holders are reused for other positions; the click reads
        // it at click time.
        holder.Id=Integer.parseInt(dsdata[0]);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.length;
    }
}
