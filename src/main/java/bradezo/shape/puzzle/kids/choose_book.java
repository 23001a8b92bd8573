/*
 * Book-picker screen showing a grid of thumbnail images under an AdMob banner. onCreate first
 * works out a banner height in pixels from the screen width, then inflates the layout. It adds a
 * smart banner to the ad container, forces the container to that height, and requests a
 * child-directed ad. Tapping a grid cell writes the chosen position into ShapeMain's static state,
 * rebuilds and redraws the puzzle, and closes this screen. The grid cells depend on ShapeMain.dm
 * and the tap handler on ShapeMain.puzzleView, so ShapeMain must already be set up.
 */
package bradezo.shape.puzzle.kids;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import bradezo.library.AdProvider;

public class choose_book extends Activity {
    static android.view.ViewGroup.LayoutParams adparams;
    public static int adparams_height;



	
	    public AdView admob_adview;
	    int pixels_len;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // The height defaults to 50dp, becomes 90dp if a 728-wide banner fits, or else 60dp if a
        // 480-wide one fits. At density 2.0 these are 100, 180 and 120 pixels, and the cast to int
        // drops any fraction.
        adparams_height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
						.getDisplayMetrics());
		if (AdProvider.canFit(728, getResources())) {
			adparams_height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 90, getResources()
							.getDisplayMetrics());
		} else if (AdProvider.canFit(480, getResources())) {
			adparams_height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
							.getDisplayMetrics());
		}
        this.setContentView(R.layout.choose_book_admob);
     				  // Create the adView
				    admob_adview = new AdView(this);
				    admob_adview.setAdSize(AdSize.SMART_BANNER);
				    admob_adview.setAdUnitId(Start.AdMobBannerId);

				    // Look up the LinearLayout that holds the ad
				    LinearLayout l = this.findViewById(R.id.ad);

				    
				    // Add the adView to it
	    			l.addView(admob_adview);
	    			
	    			// The container height is set to the computed value, so the space is reserved
	    			// even before or without a loaded ad.
	    			adparams = l.getLayoutParams();
			    	adparams.height = adparams_height;
	    			
				    // Build a request tagged for child-directed treatment
				    
				    AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();	    
                    //load an ad to admob ad
                   admob_adview.loadAd(adRequest);
                        
        
        GridView gridView = findViewById(R.id.gridview);
        gridView.setAdapter(new ImageAdapter(this));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	// The grid position is used directly as the page index; positions run 0 to 13, one
            	// for each entry in imageIDs.
            	ShapeMain.ActivePage = position;
            	// The index is reset to 0 before SetPicture rebuilds the picture for the new page,
            	// and invalidate then forces the puzzle view to redraw with it.
            	ShapeMain.ActiveInd = 0;
            	ShapeMain.SetPicture();
            	ShapeMain.puzzleView.invalidate();
            	
            	finish();
            }
        });
        
    }
    
    @Override
    public void onDestroy() {
      // The null check covers the case where the activity is destroyed before onCreate has created
      // the banner.
      if (admob_adview != null) {
        admob_adview.destroy();
      }
      super.onDestroy();
    }
    
    /**
     * Supplies one ImageView per drawable in imageIDs. getItem and getItemId both return the
     * position itself rather than the resource.
     */
    public class ImageAdapter extends BaseAdapter {
    	
        private Context context;
    	
    	private Integer[] imageIDs = { R.drawable.tuki, R.drawable.valentine, R.drawable.animal, R.drawable.bike,
    			R.drawable.bird, R.drawable.butterfly, R.drawable.car, R.drawable.flower, R.drawable.fruit,
    			R.drawable.insect, R.drawable.music, R.drawable.sea, R.drawable.sport, R.drawable.toy };

        public ImageAdapter(Context c) { context = c; }

        public int getCount() {
            return imageIDs.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	ImageView imageView = null; 
        	try{

            if (convertView == null) {
            	 imageView = new ImageView(context);
            	 // Each cell is a square a quarter of the screen width wide; for example, 1080
            	 // pixels gives 270-pixel cells.
            	 imageView.setLayoutParams(new AbsListView.LayoutParams(ShapeMain.dm.widthPixels/4, ShapeMain.dm.widthPixels/4));
            	 imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            	 imageView.setPadding(2, 2, 2, 2);
            } else {
                // A recycled cell keeps its size, scaling and padding, so only its image is
                // replaced below.
                imageView = (ImageView) convertView;
            }

            
            imageView.setImageResource(imageIDs[position]);
        	}catch (NullPointerException e){
        		return null;
        	}
            return imageView;
        	
        	
        }
    }
}
