package tcyl.com.citychatapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import tcyl.com.citychatapp.common.FileStatic;

/**
 * 图片工具：通过 APP 初始化的 ImageLoader 显示图片，把 Bitmap 存为 JPEG，
 * 以及压缩要上传的图片。
 */
public class PicUtil {

    /**
     * Largest file zipImage writes: 512 KiB, the size up to which the upload is a single form post.
     */
    private static final int MAX_UPLOAD_SIZE = 512 * 1024;
    /**
     * Longest side, in pixels, that zipImage keeps.
     */
    private static final int MAX_SIDE = 1280;

    public static void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    public static void displayImage(String url, ImageView imageView, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, imageView, listener);
    }

    /**
     * 保存图片：存为 JPEG 文件 dir + name（dir 不存在则创建）；无法写入时返回 null。
     */
    public static File saveBitmap(Bitmap bitmap, String dir, String name) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    /**
     * 压缩图片（用于上传）：缩小到最长边不超过 MAX_SIDE 像素，在 FileStatic.FILE_PATH 下
     * 存为不超过 512 KiB 的 JPEG；图片无法读取时返回 null。
     */
    public static File zipImage(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // 逐步降低质量直到不超过512K
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (bytes.size() > MAX_UPLOAD_SIZE && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        File folder = new File(FileStatic.FILE_PATH);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, "zip_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bytes.writeTo(out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }
}
