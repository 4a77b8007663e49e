/*
 * Captures a view's drawing cache as a Bitmap and inserts it into the shared MediaStore images
 * collection, keeping the bitmap and the returned path for the getters.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.result;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;

public class CreateResultToPDF
{
    private Bitmap bitmap;
    private String path;

    public void saveImage (Context context, View view, String fileName, String description)
    {
        view.setDrawingCacheEnabled(true);
        this.bitmap = view.getDrawingCache();

        // insertImage returns the new image's content URI as a string, or null when insertion
        // fails.
        this.path = MediaStore.Images.Media.insertImage(context.getContentResolver(), this.bitmap, fileName, description);
    }

    public Bitmap getBitmpa()
    {
        return this.bitmap;
    }

    public String getImagePath()
    {
        return path;
    }
}
