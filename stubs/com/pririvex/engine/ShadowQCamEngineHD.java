package com.pririvex.engine;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stands in for the native camera engine, which is not part of this code: a Robolectric shadow
 * that answers the native methods of QCamEngineHD. Nothing is rendered or detected.
 */
@Implements(QCamEngineHD.class)
public class ShadowQCamEngineHD extends ShadowQBaseCamEngine {

    /**
     * The render engine's camera input is a new SurfaceTexture.
     */
    @Implementation
    protected SurfaceTexture nativeCEHD_ActiveRE(long handle, QCameraDisplayParam params, QPIPFrameParam fp) {
        return activate(handle, params) ? new SurfaceTexture(0) : null;
    }

    /**
     * One rendered frame: takes one frame time.
     */
    @Implementation
    protected int nativeCEHD_ProcessData(long handle) {
        try {
            Thread.sleep(1000 / FPS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return renderFrame(handle);
    }

    /**
     * With a detect mode set (StartDetect), the frame is saved where the app asks.
     */
    @Implementation
    protected int nativeCEHD_FaceDetect(long handle, byte[] data, int width, int height) {
        if (!valid(handle)) {
            return ERR_STATE;
        }
        if (null == data) {
            return -1;
        }
        if (0 == configInt(QCameraComdef.CE_CONFIG_CAMERA_DETECT_MODE)) {
            return 0;
        }
        String path = realEngine.GetImageFilePath();
        int status = QCameraComdef.FACE_DETECT_STATUS_IMAGE_SAVE_FAIL;
        if (null != path) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(data);
                status = QCameraComdef.FACE_DETECT_STATUS_SUCCESS;
            } catch (IOException e) {
                // reported as a failed save
            }
        }
        realEngine.OnSaveImageStatus(status, path);
        return 0;
    }

    /**
     * Writes the camera's JPEG, or a plain width x height frame as JPEG where the camera gave no
     * bytes.
     */
    @Implementation
    protected int nativeCEHD_TakePicture(long handle, String path, byte[] data, int width, int height,
                                         boolean front) {
        if (!valid(handle)) {
            return ERR_STATE;
        }
        boolean hasData = null != data && data.length > 0;
        if (null == path || (!hasData && 0 >= width * height)) {
            return ERR_PARAM;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            if (hasData) {
                out.write(data);
                return 0;
            }
            Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            return frame.compress(Bitmap.CompressFormat.JPEG, 90, out) ? 0 : 1;
        } catch (IOException e) {
            return 1;
        }
    }
}
