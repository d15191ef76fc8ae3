/*
 * Decodes, downsizes and shapes bitmaps for display. Each decode first reads only the image bounds
 * with inJustDecodeBounds, reopens the stream, and decodes again with an inSampleSize, so large
 * images are decoded at reduced size. decodeRotatedBitmap also rotates the result by the EXIF
 * orientation. The shaping helpers scale a bitmap to a target size, or crop it to a centred 21:20
 * box and paint the result through a BitmapShader into a circle or a shape with two rounded
 * corners. displayOptions is a shared Universal Image Loader configuration built once when the
 * class loads.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import com.leeloostore.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import ru.dalvetix.SalonApp;

public class ImageUtils {
    /**
     * Shows the avatar on failure or for an empty URI and a small spinner while loading, caches in
     * memory and on disk, and scales exactly to the target view.
     */
    public static DisplayImageOptions displayOptions;

    static {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnFail(R.drawable.img_avatar);
        builder.showImageForEmptyUri(R.drawable.img_avatar);
        builder.showImageOnLoading(R.drawable.progress_spinner_animated_small);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        displayOptions = builder.build();
    }

    // Декодирует Bitmap из изображения, сразу его обрезает, что бы не убивать память
    // И поворачивает с учетом EXIF
    public static Bitmap decodeRotatedBitmap(Context instance, Uri selectedImage) {
        // 0 means no rotation. -1 marks EXIF that could not be read, and since it is not positive
        // it also skips the rotation.
        int orientation = 0;
        InputStream imageStream = null;
        try {
            // Определяем оptions для распознавания размера изображения
            imageStream = instance.getContentResolver().openInputStream(selectedImage);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass fills only outWidth and outHeight, decodes no pixels and consumes the
            // stream, which is why the stream is opened again below.
            options.inJustDecodeBounds = true;
            if (null != imageStream) {
                BitmapFactory.decodeStream(imageStream, null, options);
                imageStream.close();
            }

            try {
                // EXIF needs a file path, resolved here with SalonApp.instance rather than the
                // context argument; if no path is found the orientation stays 0.
                String path = AppUtils.getFilePath(SalonApp.instance, selectedImage);
                if (!TextUtils.isEmpty(path)) {
                    ExifInterface ei = new ExifInterface(path);
                    int orientEXIF = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                    // Any other value, including the flip and transpose orientations, leaves
                    // orientation at 0.
                    switch (orientEXIF) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            orientation = 90;
                        break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            orientation = 180;
                        break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            orientation = 270;
                        break;
                    }
                }
            } catch (IOException e) {
                orientation = -1;
            }

            int realWidth;
            int realHeight;
            if (orientation == 90 || orientation == 270) {
                // изображение перевернутое по часовой или против часовой стрелке
                realWidth = options.outHeight;
                realHeight = options.outWidth;
            }
            else {
                realWidth = options.outWidth;
                realHeight = options.outHeight;
            }

            // Декодируем изображение, уменьшая его, если сторона больше 1024
            imageStream = instance.getContentResolver().openInputStream(selectedImage);
            Bitmap realBitmap;
            // The factor is the longer side divided by 1024, truncated. For 3000x2000 it is 2.93,
            // so inSampleSize is 2 and the decode is 1500x1000. Any image whose sides are both
            // below 2048 gets a factor of 1 and decodes at full size. BitmapFactory rounds factors
            // that are not powers of two down, so a factor of 3 decodes as 2.
            if (realWidth > 1024 || realHeight > 1024) {
                float widthRatio = (float)realWidth / 1024f;
                float heightRatio = (float)realHeight / 1024f;
                float ratio = Math.max(widthRatio, heightRatio);

                // A fresh Options object is used so that inJustDecodeBounds from the first pass
                // does not carry over.
                options = new BitmapFactory.Options();
                options.inSampleSize = (int)ratio;
                realBitmap = BitmapFactory.decodeStream(imageStream, null, options);
            }
            else
                realBitmap = BitmapFactory.decodeStream(imageStream);

            if (null != imageStream)
                imageStream.close();

            // Поворачиваем на угол из EXIF
            if (orientation > 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                // A 90 or 270 degree rotation swaps the width and height of the result; the true
                // flag turns on filtering while the pixels are transformed.
                realBitmap = Bitmap.createBitmap(realBitmap, 0, 0, realBitmap.getWidth(),
                        realBitmap.getHeight(), matrix, true);
            }

            return realBitmap;
        } catch (IOException e) {
            // The IOException is thrown on unchecked, so callers receive it even though the method
            // declares no throws clause.
            throw sneakyThrow(e);
        }
    }

    /**
     * The sizes come from a bounds-only decode; the callers in this class pass the same positive
     * size for both width and height.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;

        final int MAX_SIZE = 2048;

        // inSampleSize stays 1 when the image is within both the requested size and 2048 px on
        // each side.
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth || height > MAX_SIZE || width > MAX_SIZE){

            // Doubles inSampleSize until a quarter of each side fits the requested size
            // and each full side fits MAX_SIZE.
            final int halfHeight = height / 4;
            final int halfWidth = width / 4;

            // Example: 4000x3000 with 256 requested gives quarters of 1000 and 750. Factors 1 and
            // 2 fail. Factor 4 gives 250 and 187, both within 256, and full sides of 1000 and 750,
            // both within 2048, so the result is 4. Because the value starts at 1 and only
            // doubles, it is always a power of two.
            while ((halfHeight / inSampleSize) > reqHeight
                    || (halfWidth / inSampleSize) > reqWidth
                    || (halfHeight * 4 / inSampleSize) > MAX_SIZE
                    || (halfWidth * 4 / inSampleSize) > MAX_SIZE) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Returns null for a null URI or when a stream cannot be opened; a reqSize of zero or less
     * becomes 256.
     */
    public static Bitmap decodeSampledUri(ContentResolver cr, Uri uri, int reqSize) {
        if (uri == null) {
            return null;
        }

        reqSize = (reqSize <= 0) ? 256 : reqSize;

        InputStream imageStream;
        try {
            imageStream = cr.openInputStream(uri);
        } catch (Exception e) {
            return null;
        }

        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(imageStream, null, options);

        // The bounds pass consumed the stream, so it is closed and opened again before the real
        // decode.
        try {
            imageStream.close();
            imageStream = cr.openInputStream(uri);
        } catch (Exception e) {
            return null;
        }

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqSize, reqSize);
        options.inPurgeable = true;
        options.inInputShareable = true;
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        // This can still be null if the data is not an image BitmapFactory can decode.
        Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, options);

        try {
            imageStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Scales the bitmap so its shorter side equals desireSize and the other side keeps the aspect
     * ratio. Small bitmaps are enlarged too, and the source bitmap is left untouched.
     */
    public static Bitmap scaleBitmap(Bitmap bmp, int desireSize) {
        if (bmp == null ||
                bmp.getWidth() <= 0 || bmp.getHeight() <= 0) {
            return null;
        }

        int srcWidth = bmp.getWidth();
        int srcHeight = bmp.getHeight();
        // Example with 300: 800x600 gives a width of 400, which is at least 300, so the result is
        // 400x300. 600x800 gives 225, which is below 300, so the width becomes 300 and the height
        // 800*300/600 = 400. Integer division truncates each result.
        int destWidth = srcWidth * desireSize / srcHeight;
        int destHeight;

        if (destWidth >= desireSize) { // оставляем ориентацию и заполняем
            destHeight = desireSize;
        } else {
            destWidth = desireSize;
            destHeight = srcHeight * desireSize / srcWidth;
        }

        Bitmap destBmp = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
        if (destBmp == null) return null;

        Canvas canvas = new Canvas(destBmp);

        final Rect srcRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        final Rect dstRect = new Rect(0, 0, destWidth, destHeight);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // srcRect covers the whole source, so the draw stretches all of it into dstRect.
        canvas.drawBitmap(bmp, srcRect, dstRect, paint);

        return destBmp;
    }

    /**
     * Runs the same two-pass decode as decodeSampledUri, but from a file path. A missing file or a
     * failed reopen returns null, and a failed close is ignored.
     */
    public static Bitmap decodeSampledFile(String src, int reqSize) {
        if (src == null) {
            return null;
        }

        reqSize = (reqSize <= 0) ? 256 : reqSize;

        InputStream imageStream;
        try {
            imageStream = new FileInputStream(src);
        } catch (FileNotFoundException e) {
            return null;
        }

        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(imageStream, null, options);

        try {
            imageStream.close();
            imageStream = new FileInputStream(src);
        } catch (Exception e) {
            return null;
        }

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqSize, reqSize);
        options.inPurgeable = true;
        options.inInputShareable = true;
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, options);

        try {
            imageStream.close();
        } catch (IOException e) {
        }

        return bitmap;
    }

    /**
     * Paints the bitmap through a clamped shader inside an oval. The intrinsic size is the shorter
     * side, so a 300x200 bitmap reports 200x200. A null bitmap gives a plain oval with no
     * intrinsic size.
     */
    public static Drawable circleDrawable(Bitmap bitmap) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        if (bitmap != null) {
            drawable.getPaint().setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            final int thumbSize = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getHeight() : bitmap.getWidth();
            drawable.setIntrinsicWidth(thumbSize);
            drawable.setIntrinsicHeight(thumbSize);
        }
        return drawable;
    }

    /**
     * Decodes the file behind image at about the view's width and shows it with rounded right
     * corners. A view that is not yet laid out has width 0, which the decoder turns into 256. The
     * returned Uri is built from the resolved file path. When image is null or the path cannot be
     * resolved, it is built from an empty string, and in the second case the view's drawable is
     * cleared.
     */
    public static Uri loadImageInto(Fragment fragment, Uri image, ImageView imageView) {
        String resizedImage = "";

        if (image != null) {
            resizedImage = AppUtils.getFilePath(fragment.getActivity(), image);
            Bitmap scaledBitmap = ImageUtils.decodeSampledFile(resizedImage, imageView.getWidth());

            imageView.setImageDrawable(ImageUtils.roundedLeftDrawable(scaledBitmap));
        }

        return Uri.parse(resizedImage != null ? resizedImage : "");
    }

    /**
    Возвращает скругленное изображение,
    где с правой стороны изображения два угла скруглены.
    @return Drawable
    */
    public static Drawable roundedLeftDrawable(Bitmap srcBitmap) {
        if (srcBitmap == null) return null;

        int bmpHeight = srcBitmap.getHeight();
        int bmpWidth = srcBitmap.getWidth();

        int resHeight;
        int resWidth;

        // Crops to a centred 21:20 box. 400x300 becomes 315x300 starting at x 42; 300x400 becomes
        // 300x285 starting at y 57; a 200x200 square becomes 200x190. When a landscape image is
        // wider than its height but narrower than 21/20 of it, the clamps below cap the width, so
        // 205x200 keeps all 205 px and the box is not exactly 21:20.
        if (bmpHeight < bmpWidth) {
            resHeight = bmpHeight;
            resWidth = (int) ((float) bmpHeight / 20f * 21f);
        } else {
            resHeight = (int) ((float) bmpWidth / 21f * 20f);
            resWidth = bmpWidth;
        }

        if (resHeight > bmpHeight)
            resHeight = bmpHeight;

        if (resWidth > bmpWidth)
            resWidth = bmpWidth;

        Bitmap resizedBitmap = Bitmap.createBitmap(srcBitmap, (bmpWidth - resWidth) / 2,  (bmpHeight - resHeight) / 2, resWidth, resHeight);

        // radii: top-left, top-right, bottom-right, bottom-left
        float[] corners = {0, 0, resHeight / 2, resHeight / 2, resHeight / 2, resHeight / 2, 0, 0};
        // The radius is half the crop height, using integer division, so the right edge forms a
        // full semicircle while the left corners stay square.
        RoundRectShape roundedCornersShape = new RoundRectShape(corners, null, null);

        ShapeDrawable drawable = new ShapeDrawable(roundedCornersShape);
        BitmapShader bitmapShader = new BitmapShader(resizedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        drawable.getPaint().setShader(bitmapShader);
        drawable.setIntrinsicWidth(resWidth);
        drawable.setIntrinsicHeight(resHeight);
        return drawable;
    }

    /**
    Возвращает скругленное изображение,
    где с левой стороны изображения два угла скруглены.
    @return Drawable
    */
    public static Drawable roundedRightDrawable(Bitmap srcBitmap) {
        if (srcBitmap == null) return null;

        int bmpHeight = srcBitmap.getHeight();
        int bmpWidth = srcBitmap.getWidth();

        int resHeight;
        int resWidth;

        // Uses the same 21:20 centred crop and clamps as roundedLeftDrawable.
        if (bmpHeight < bmpWidth) {
            resHeight = bmpHeight;
            resWidth = (int) ((float) bmpHeight / 20f * 21f);
        } else {
            resHeight = (int) ((float) bmpWidth / 21f * 20f);
            resWidth = bmpWidth;
        }

        if (resHeight > bmpHeight)
            resHeight = bmpHeight;

        if (resWidth > bmpWidth)
            resWidth = bmpWidth;

        Bitmap resizedBitmap = Bitmap.createBitmap(srcBitmap, (bmpWidth - resWidth) / 2,  (bmpHeight - resHeight) / 2, resWidth, resHeight);

        // radii: top-left, top-right, bottom-right, bottom-left
        float[] corners = {resHeight / 2, resHeight / 2, 0, 0, 0, 0, resHeight / 2, resHeight / 2};
        // Mirrors roundedLeftDrawable's corner array; a crop 300 px high gets radii of 150 px.
        RoundRectShape roundedCornersShape = new RoundRectShape(corners, null, null);

        ShapeDrawable drawable = new ShapeDrawable(roundedCornersShape);
        BitmapShader bitmapShader = new BitmapShader(resizedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        drawable.getPaint().setShader(bitmapShader);
        drawable.setIntrinsicWidth(resWidth);
        drawable.setIntrinsicHeight(resHeight);
        return drawable;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so the cast does nothing at runtime and the original exception
        // propagates unchanged. The RuntimeException return type only lets callers write throw
        // sneakyThrow(e), so the compiler treats that branch as ending.
        throw (T) thrown;
    }
}
