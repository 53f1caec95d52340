/*
 * Builds bitmaps with Canvas drawing for UI pieces and resizes images. The create methods each
 * draw onto a new ARGB_8888 bitmap: a filled rectangle with centred text, a half-width triangle,
 * and a small rotated circle with a cross. The resize methods stretch to a fixed size, with
 * rounded corners or plainly, or scale to fit the screen while keeping the aspect ratio.
 */
package jp.co.galvetia.appc.sdk.android.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

public class ImageUtils {
    
    public static Bitmap createContentButton(int target_width, int target_height, String text, int bgColor, int textColor) {
        // The halves use integer division before conversion, so a width of 101 gives a centre of
        // 50.0.
        float centerX = target_width/2;
        float centerY = target_height/2;
        Bitmap clipArea = Bitmap.createBitmap(target_width, target_height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(clipArea);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.FILL);
        
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(target_width, 0);
        path.lineTo(target_width, target_height);
        path.lineTo(0, target_height);
        path.lineTo(0, 0);
        c.drawPath(path, paint);
        
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(14);
        textPaint.setColor(textColor);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        
        float textWidth = textPaint.measureText(text);
        float baseX = centerX - textWidth / 2;
        // Moves the baseline so the glyph box is centred: ascent is negative, so with ascent -13
        // and descent 3 the baseline sits 5 pixels below centerY.
        float baseY = centerY - (fontMetrics.ascent + fontMetrics.descent) / 2 ;
        c.drawText(text, baseX, baseY, textPaint);
        return clipArea;
    }
    
    /**
     * Draws on a square of side target_width; "right" fills the triangle from top-middle to
     * right-middle to bottom-middle, "left" mirrors it on the left half, and any other direction
     * leaves the bitmap transparent.
     */
    public static Bitmap createTriangle(int target_width, String direction, int color) {
        int w = target_width;
        int h = target_width;
        Bitmap clipArea = Bitmap.createBitmap(target_width, target_width, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(clipArea);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        
        Path path = new Path();
        if (direction.equals("right")) {
            path.moveTo(w/2, 0);
            path.lineTo(w, h/2);
            path.lineTo(w/2, h);
            path.lineTo(w/2, 0);
        } else if (direction.equals("left")) {
            path.moveTo(w/2, 0);
            path.lineTo(0, h/2);
            path.lineTo(w/2, h);
            path.lineTo(w/2, 0);
        }     
        c.drawPath(path, paint);
        return clipArea;
    }
    
    /**
     * With w 25, s is 5: a translucent white disc of radius 10 is centred at (12,12), then two
     * opaque white bars, (5,11)-(20,13) and (11,5)-(13,20), form a plus. The canvas is rotated
     * first, so every shape turns with it; 45 degrees gives an x.
     */
    public static Bitmap createSpecialCircle(float rotate_degree) {
        int w = 25;
        int h = 25;
        int s = w/5;
        
        Bitmap clipArea = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        
        Canvas c = new Canvas(clipArea);
        c.rotate(rotate_degree, w/2, h/2);
        Paint paint = new Paint();
        
        paint.setColor(Color.parseColor("#33FFFFFF"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        c.drawCircle(w/2, h/2, s*2, paint);
        paint.setColor(Color.parseColor("#33FFFFFF"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        c.drawCircle(w/2, h/2, s*2, paint);
        
        paint.setColor(Color.parseColor("#FFFFFF"));
        Rect rect1 = new Rect(s, h/2-s/3, w-s, h/2+s/3);
        paint.setStyle(Paint.Style.FILL);
        c.drawRect(rect1, paint);
        Rect rect2 = new Rect(w/2-s/3, s, w/2+s/3, h-s);
        paint.setStyle(Paint.Style.FILL);
        c.drawRect(rect2, paint);
        return clipArea;
    }
    
    public static Bitmap resizeBitmapToSpecifiedSizeDrawable(Bitmap src, int target_width, int target_height) {
        int width1 = src.getWidth();
        int height1 = src.getHeight();
        
        int w = target_width;
        int h = target_height;
        Bitmap clipArea = Bitmap.createBitmap(target_width, target_height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(clipArea);
        // The rounded rectangle, corner radius 5, is drawn with a default paint, which is opaque,
        // and serves as a mask.
        c.drawRoundRect(new RectF(0, 0, w, h), 5, 5, new Paint(Paint.ANTI_ALIAS_FLAG));
        
        Bitmap newImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newImage);
        
        Paint paint = new Paint();
        canvas.drawBitmap(clipArea, 0, 0, paint);
        // SRC_IN keeps source pixels only where the mask is already drawn, so the corners outside
        // the rounded rectangle stay transparent; the source is stretched to w by h without
        // keeping its aspect ratio.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        
        // 角丸の領域に合わせて元画像を描画する
        canvas.drawBitmap(src, new Rect(0, 0, width1, height1), new Rect(0, 0, w, h), paint);

        src = null;
        
        return newImage;
    }

    public static Bitmap resizeBitmapToSpecifiedSize(Bitmap src, int target_width, int target_height) {
        int w = target_width;
        int h = target_height;
        // Scales with filtering to exactly the given size, ignoring the aspect ratio.
        Bitmap dst = Bitmap.createScaledBitmap(src, w, h, true);
        src = null;
        
        return dst;
    }
    
    /**
     * 縦横比を保ったまま画面サイズに合わせて拡大縮小する
     *
     * @param activity
     * @param src
     * @return
     */
    public static Bitmap resizeBitmapToDisplaySize(Activity activity, Bitmap src) {
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        Matrix matrix = new Matrix();
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float screenWidth = metrics.widthPixels;
        float screenHeight = metrics.heightPixels;
        float widthScale = screenWidth/srcWidth;
        float heightScale = screenHeight/srcHeight;
        
        // Takes the smaller scale so the whole image fits: a 200x100 source on a 1080x1920 screen
        // gives 5.4 and 19.2, so 5.4 is used and the result is 1080x540.
        if (widthScale > heightScale) {
            matrix.postScale(heightScale, heightScale);
        } else {
        	matrix.postScale(widthScale, widthScale);
        }
        Bitmap dst = Bitmap.createBitmap(src, 0, 0, srcWidth, srcHeight, matrix, true);
        src = null;
        
        return dst;
    }
}
