/*
 * Shows decoded video on a SurfaceView and forwards its surface lifecycle to one externally
 * configured SurfaceHolder.Callback. It passes a stored native player address to
 * ZJMediaStreamPlayerJni for display, aspect mode, pause, resume and snapshot calls. The surface
 * fields cache the latest holder, format and size, so a callback configured later is replayed the
 * same state. Snapshots take one of two paths: on API 24 and up PixelCopy reads the view into a
 * bitmap on a temporary thread, and below that the native snapshot call is used, with YUV420P
 * planes given to receiveYUV420pData converted into an ARGB bitmap. displayBitmap runs the
 * opposite conversion before handing planes to native code.
 */
package com.rallalia.zjmediaplayer.Video;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.PixelCopy;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.rallalia.zjlog.ZJLog;
import com.rallalia.zjmediaplayer.Listener.ZJGLMonitorListener;
import com.rallalia.zjmediaplayer.ZJMediaStreamPlayerJni;

/**
 * 视频窗体
 */
public class ZJGLMonitor extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Latest holder from surfaceCreated; it is not cleared in surfaceDestroyed, so configListener
     * only knows that a surface was created at some point.
     */
    private SurfaceHolder mSurfaceHolder = null;
    private int mFormat = 0;
    private int mWidth = 0;
    private int mHeight = 0;
    private boolean bActive = false;
    /**
     * Native player handle passed to every JNI call in this class; set through setPlayerAddress
     * and reset to 0 when the surface is destroyed or the callback is cleared.
     */
    private long mPlayerAddr = 0;
    private SurfaceHolder.Callback mSurfaceCB = null;
    /**
     * Receiver for converted frames in receiveYUV420pData; set by image(), which the pre-N
     * snapshot path also goes through.
     */
    private ZJGLMonitorListener mlistener = null;
    
    public ZJGLMonitor(@NonNull Context context) {
        super(context);
        // Each constructor registers the view for its own surface events, which are cached and
        // then forwarded.
        getHolder().addCallback(this);
    }

    public ZJGLMonitor(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public ZJGLMonitor(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getHolder().addCallback(this);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ZJGLMonitor(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        mSurfaceHolder = holder;

        // The holder is cached before the null check so configListener can replay it later.
        if (mSurfaceCB == null)
            return;
        mSurfaceCB.surfaceCreated(holder);
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        mFormat = format;
        mWidth = width;
        mHeight = height;

        if (mSurfaceCB == null)
            return;

        ZJLog.debug("SurfaceHolder changed width:" + width + ", height" + height);
        mSurfaceCB.surfaceChanged(holder, format, width, height);
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // The address is cleared before forwarding, so JNI calls made afterwards receive 0.
        mPlayerAddr = 0;
        if (mSurfaceCB == null)
            return;
        mSurfaceCB.surfaceDestroyed(holder);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void notifySnapshot(ZJGLMonitorListener ls, Bitmap bitmap, HandlerThread handlerThread, int copyResult){
        if (copyResult == PixelCopy.SUCCESS) {
            ls.didSnapshot(this,bitmap);
        } else {
            ls.didSnapshot(this, null);
        }
        // Quits the thread that snapshot() creates for each request; quitSafely lets already
        // queued messages finish first.
        handlerThread.quitSafely();
    }

    /**
     * Expects planar YUV420P: chroma planes of ((width+1)/2)*((height+1)/2), indexed by
     * (i/2)*((width+1)/2)+(j/2), so each U/V sample covers a 2x2 block of luma.
     */
    private void receiveYUV420pData(byte[] YArray, byte[] UArray, byte[] VArray, int width, int height) {
        if(mlistener == null) return;
        if(width <= 0 || height <= 0 || YArray==null || UArray==null || VArray==null) {
            mlistener.didSnapshot(this,null);
            return;
        }
        int [] ARGBArray = new int[width*height];
        int A = 255;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int Y = YArray[i*width + j] & 0xFF;
                // Example: width 5 gives a chroma row of 3 bytes, so pixel row 3, column 4 reads
                // index 1*3+2=5.
                int U = UArray[(i/2)*((width+1)/2) + (j/2)] & 0xFF;
                int V = VArray[(i/2)*((width+1)/2) + (j/2)] & 0xFF;
                int R,G,B;

                // Y below 16 is raised to 16, but no range expansion follows: Y=235 with U=V=128
                // yields R=G=B=235, not 255.
                if (Y < 16) Y = 16;

                R = (int) (Y + 1.370705*(V-128));
                G = (int) (Y - 0.698001*(U-128) - 0.703125*(V-128));
                B = (int) (Y + 1.732446*(U-128));
                if(R<0)
                    R=0;
                else if(R>255)
                    R=255;
                if(G<0)
                    G=0;
                else if(G>255)
                    G=255;
                if(B<0)
                    B=0;
                else if(B>255)
                    B=255;

                // Adding the shifted channels equals OR-ing them, because every channel is already
                // clamped to 0..255.
                ARGBArray[i*width + j] = (A<<24) + (R<<16) + (G<<8) + B;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(ARGBArray, 0, width, 0, 0, width, height);
        mlistener.didSnapshot(this,bitmap);
    }

    private void setPlayerAddress(long lAddr) {
        mPlayerAddr = lAddr;
    }

    /**
     * 配置监控窗回调
     * @param ls 回调函数
     */
    public void configListener(SurfaceHolder.Callback ls) {
        // Replaying created and then changed with the cached values lets a listener attached after
        // the surface exists start in the same state as one attached earlier.
        mSurfaceCB = ls;
        if(ls != null) {
            if (mSurfaceHolder == null)
                return;
            ls.surfaceCreated(mSurfaceHolder);
            ls.surfaceChanged(mSurfaceHolder, mFormat, mWidth, mHeight);
        } else {
            mPlayerAddr = 0;
        }
    }

    /**
     * 显示图片
     * @param bitmap 需要编码的图片
     */
    public void displayBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argbPixels = new int[width * height];
        bitmap.getPixels(argbPixels, 0, width, 0, 0, width, height);

        // 准备YUV420P数据
        byte[] yArray = new byte[width * height];
        // Odd sizes round up: a 5x3 image gets chroma planes of 3 by 2, six bytes each.
        int stride = (width + 1) / 2;
        byte[] uArray = new byte[stride * ((height + 1) / 2)];
        byte[] vArray = new byte[stride * ((height + 1) / 2)];

        // 转换RGBA到YUV420P
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {

                // Alpha is masked off.
                int pixelValue = argbPixels[i * width + j] & 0x00FFFFFF;
                int r = (pixelValue >> 16) & 0xFF;
                int g = (pixelValue >> 8) & 0xFF;
                int b = pixelValue & 0xFF;

                // 计算Y, U, V分量
                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;

                // 确保值在0-255之间
                y = (y < 16) ? 16 : (y > 255) ? 255 : y;
                u = (u < 0) ? 0 : (u > 255) ? 255 : u;
                v = (v < 0) ? 0 : (v > 255) ? 255 : v;

                // 填充YUV420P数组
                yArray[i * width + j] = (byte) y;
                // Four pixels write each chroma slot, and the last one written wins; there is no
                // averaging.
                uArray[(i / 2) * stride + (j / 2)] = (byte) u;
                vArray[(i / 2) * stride + (j / 2)] = (byte) v;
            }
        }

        // Planes go to native code with the current address, which is 0 once the surface has been
        // destroyed.
        ZJMediaStreamPlayerJni.DisplayBitmap(mPlayerAddr, this, width, height, yArray, uArray, vArray);
    }

    /**
     * 显示拉伸模式
     * @param ratioType 拉伸类型
     */
    public void displayRatioType(int ratioType) {
        ZJMediaStreamPlayerJni.SetRatioType(mPlayerAddr,this,ratioType);
    }

    /**
     * 图片回调
     * @param ls 回调函数
     */
    public void image(ZJGLMonitorListener ls) {
        // The listener is stored before the null check, so passing null also clears it and
        // receiveYUV420pData then returns without reporting.
        mlistener = ls;
        if(ls == null) {
            return;
        }
        ZJMediaStreamPlayerJni.SurfaceSnapshot(mPlayerAddr,this);
    }

    /**
     * 暂停
     */
    public void onPause() {
        ZJMediaStreamPlayerJni.SetSurfaceStop(mPlayerAddr,true);
    }

    /**
     * 恢复
     */
    public void onResume() {
        ZJMediaStreamPlayerJni.SetSurfaceStop(mPlayerAddr,false);
    }


    /**
     * 快照
     * @param ls 快照回调
     */
    public void snapshot(@NonNull ZJGLMonitorListener ls) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The bitmap matches the view's current size; notifySnapshot reports it on success and
            // null for any other copy result.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            HandlerThread handlerThread = new HandlerThread("PixelCopier");
            handlerThread.start();
            PixelCopy.request(this, bitmap, copyResult -> {
                notifySnapshot(ls,bitmap,handlerThread,copyResult);
            }, new Handler(handlerThread.getLooper()));
        } else {
           // Before API 24 PixelCopy is not available, so the native snapshot path is used and the
           // listener is kept in mlistener for it.
           image(ls);
        }
    }
}
