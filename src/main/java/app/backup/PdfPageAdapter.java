/*
 * List adapter that shows each page of the activity's PdfRenderer as a bitmap in an ImageView.
 * getCount follows the renderer's page count, 0 while there is none, and getView renders the
 * requested page on demand, freeing the bitmap of a recycled view first.
 */
package app.backup;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfRenderer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garrimex.fioka.R;
import com.garrimex.fiokalite.Uputstvo;

import kotlin.jdk7.AutoCloseableKt;

public final class PdfPageAdapter extends BaseAdapter {
    public final Uputstvo activity;

    public PdfPageAdapter(Uputstvo activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        PdfRenderer pdfRenderer = this.activity.pdfRenderer;
        if (pdfRenderer != null) {
            return pdfRenderer.getPageCount();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Items are just their position; the page itself is rendered in getView.
        return (Integer) position;
    }

    @Override
    public long getItemId(int position) {
        return (long) (position);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ImageView imageView = null;
        if (view instanceof ImageView) {
            imageView = (ImageView) view;
        }

        if (imageView == null) {
            imageView = new ImageView(this.activity);
            Uputstvo activity = this.activity;
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setPadding(0, 0, 0, activity.dpToPx(6));
        }

        Drawable drawable = imageView.getDrawable();
        BitmapDrawable bitmapDrawable = null;
        if (drawable instanceof BitmapDrawable) {
            bitmapDrawable = (BitmapDrawable) drawable;
        }

        if (bitmapDrawable != null) {
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null) {
                // Release the page previously shown in a recycled view.
                imageView.setImageDrawable(null);
                bitmap.recycle();
            }
        }

        PdfRenderer pdfRenderer = this.activity.pdfRenderer;
        if (pdfRenderer == null) {
            return imageView;
        } else {
            int pageWidth = viewGroup.getWidth();

            Integer width = pageWidth;
            // A parent not yet laid out reports width 0, so the screen width is used instead.
            if (pageWidth <= 0) {
                width = null;
            }

            // Capped at 1440 px. Height keeps the page's aspect ratio with integer math: a 612x792
            // page at width 1080 gives 792*1080/612 = 1397.
            pageWidth = Math.min(width != null ? width.intValue() : this.activity.getResources().getDisplayMetrics().widthPixels, 1440);
            // PdfRenderer allows one open page at a time, so opening and rendering are serialized
            // on the renderer.
            synchronized (pdfRenderer) {
                PdfRenderer.Page page = pdfRenderer.openPage(position);
                Throwable failure = null;

                try {
                    Bitmap bitmap = Bitmap.createBitmap(pageWidth, page.getHeight() * pageWidth / page.getWidth(), Bitmap.Config.ARGB_8888);
                    // -1 is opaque white, so transparent page areas show white; render mode 1 is
                    // for display.
                    bitmap.eraseColor(-1);
                    page.render(bitmap, null, null, 1);
                    imageView.setImageBitmap(bitmap);
                } catch (Throwable t) {
                    failure = t;
                    throw t;
                } finally {
                    // The page is closed even when rendering throws.
                    AutoCloseableKt.closeFinally(page, failure);
                }
            }

            // Pages are numbered from 1 for accessibility.
            imageView.setContentDescription(this.activity.getString(R.string.uputstvo) + " " + (position + 1));
            return imageView;
        }
    }
}
