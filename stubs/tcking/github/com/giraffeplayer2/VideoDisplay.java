/*
 * Stand-in for giraffeplayer2's display surface (the player library is not served by any
 * registry): a black view sized in its VideoView by the player's aspect ratio and the video's
 * size; getBitmap() draws it into a bitmap.
 */
package tcking.github.com.giraffeplayer2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

public class VideoDisplay extends View {

    private int aspectRatio = GiraffePlayer.ASPECT_FIT_PARENT;
    private int videoWidth;
    private int videoHeight;

    VideoDisplay(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    /** 0 when not known. */
    void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    /** What is shown now, or null while the view has no size. */
    public Bitmap getBitmap() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        float ratio;
        switch (aspectRatio) {
            case GiraffePlayer.ASPECT_16_9:
                ratio = 16f / 9f;
                break;
            case GiraffePlayer.ASPECT_4_3:
                ratio = 4f / 3f;
                break;
            default:
                ratio = videoWidth > 0 && videoHeight > 0 ? (float) videoWidth / videoHeight : 0;
        }
        if (aspectRatio == GiraffePlayer.ASPECT_WRAP_CONTENT && videoWidth > 0 && videoHeight > 0) {
            width = Math.min(width, videoWidth);
            height = Math.min(height, videoHeight);
        } else if (aspectRatio != GiraffePlayer.ASPECT_MATCH_PARENT && ratio > 0 && width > 0 && height > 0) {
            // FILL covers the view (cut on two sides); the others fit inside it (bars on two sides).
            boolean wider = (float) width / height > ratio;
            if (wider == (aspectRatio == GiraffePlayer.ASPECT_FILL_PARENT)) {
                height = Math.round(width / ratio);
            } else {
                width = Math.round(height * ratio);
            }
        }
        setMeasuredDimension(width, height);
    }
}
