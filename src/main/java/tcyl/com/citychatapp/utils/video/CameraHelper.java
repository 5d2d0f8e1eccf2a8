package tcyl.com.citychatapp.utils.video;

import android.hardware.Camera;

import java.io.File;
import java.util.List;

import tcyl.com.citychatapp.common.FileStatic;

/**
 * 录像用的相机工具：打开默认相机、挑选录像尺寸、生成输出文件
 */
public class CameraHelper {

    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * 打开默认（后置）相机，没有相机或打开失败时返回 null
     */
    public static Camera getDefaultCameraInstance() {
        try {
            return Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 在支持的录像尺寸中选出与 w x h 宽高比最接近、高度最接近的尺寸，且该尺寸也能用于预览。
     * 不支持单独录像尺寸时 videoSizes 为 null，改用预览尺寸
     */
    public static Camera.Size getOptimalVideoSize(List<Camera.Size> videoSizes,
                                                  List<Camera.Size> previewSizes, int w, int h) {
        final double aspectTolerance = 0.1;
        List<Camera.Size> sizes = videoSizes != null ? videoSizes : previewSizes;
        if (sizes == null || h == 0) {
            return null;
        }
        double targetRatio = (double) w / h;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        // 先找宽高比相符且可预览的尺寸
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > aspectTolerance) {
                continue;
            }
            if (Math.abs(size.height - h) < minDiff && previewSizes.contains(size)) {
                optimalSize = size;
                minDiff = Math.abs(size.height - h);
            }
        }
        // 没有时忽略宽高比，只比高度
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - h) < minDiff && previewSizes.contains(size)) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }
        return optimalSize;
    }

    /**
     * 录像输出文件：FileStatic.MY_VOICE_INTRODUCE 目录下的 myVideo.mp4（type 2 为视频），
     * 目录建不出来或不是视频时返回 null
     */
    public static File getOutputMediaFile(int type) {
        if (type != MEDIA_TYPE_VIDEO) {
            return null;
        }
        File dir = new File(FileStatic.MY_VOICE_INTRODUCE);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, "myVideo.mp4");
    }
}
