/*
 * Serves a list of image URLs to a ViewPager, one ImageView page per URL, loading each image over
 * HTTP. The page object handed to the ViewPager is the view itself, created in instantiateItem and
 * removed in destroyItem. imageViews caches each live page by position, so a second
 * instantiateItem for the same position and container returns that same view. Each new page starts
 * its own DownloadImageTask, which fetches and decodes the bitmap off the main thread and then
 * sets it, or default_image, on the view it was given.
 */
package pam.i42.de.pamapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import pam.i42.de.pamapp.R;

/**
 * Pages of image URLs. Each page is an ImageView that loads its URL in the background and shows
 * default_image when that fails.
 */
public class GalleryImageAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * Used as given; getCount reads its size on each call.
     */
    private ArrayList<String> imageUrls;
    /**
     * The page views in the container, so that a page instantiated before the ViewPager asks for
     * it (ProfileDetailActivity does so) is not added or loaded twice.
     */
    private SparseArray<ImageView> imageViews = new SparseArray<ImageView>();

    public GalleryImageAdapter(Context context, ArrayList<String> imageUrls) {
        mContext = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the views themselves, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = imageViews.get(position);
        // A cached view is reused only while it still sits in this same container. Example: page 0
        // built earlier by the detail screen and then requested by its pager comes back without a
        // second add or download.
        if (imageView != null && imageView.getParent() == container) {
            return imageView;
        }
        imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setContentDescription(mContext.getString(R.string.gallery_image));
        container.addView(imageView);
        imageViews.put(position, imageView);
        // Loading starts as soon as the page exists; the task keeps the view and fills it when it
        // finishes.
        new DownloadImageTask(mContext, imageView).execute(imageUrls.get(position));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // The cache entry goes together with the view, so a later instantiateItem for this
        // position builds the page and loads it again.
        imageViews.remove(position);
    }

    /**
     * Loads one image; any failure, an empty URL included, shows default_image.
     */
    private static class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        Context mContext;
        ImageView imageView;

        DownloadImageTask(Context context, ImageView imageView) {
            mContext = context;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bitmap = null;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                // 15000 ms, that is 15 s, for connecting and again for reads; a timeout throws and
                // so ends with default_image.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                InputStream in = connection.getInputStream();
                // decodeStream returns null for data that is not an image, which also leads to
                // default_image.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("BewusstBesser", "Image not loaded: " + urls[0], e);
            } finally {
                if (connection != null) {
                    // Runs in every case, so the connection is released even after an exception.
                    connection.disconnect();
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result == null) {
                imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_image));
            } else {
                imageView.setImageBitmap(result);
            }
        }
    }
}
