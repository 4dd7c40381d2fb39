package com.meltara.map;

import com.meltara.map.protocol.XLXTrackPathPlayCtlListener;

public class XLXTrackPathPlayCtl {

	static {
		// The native library must load before any native method, including newNativeObj in the
		// constructor.
		System.loadLibrary("MapTrackPlay");
	}

	private boolean playStatus = false;
	private boolean exitThread = false;
	private long lastFrameTime = 0;
	private Object lock = new Object();
	private XLXTrackPathPlayCtlListener mListener;
	private int idx;
	private double x;
	private double y;

	public XLXTrackPathPlayCtl(XLXTrackPathPlayCtlListener listener) {
		mListener = listener;
		init();
	}

	public XLXTrackPathPlayCtl() {
		init();
	}

	/**
	 * The native object is created before play starts a worker thread, so the loop always has a
	 * handle.
	 */
	private void init() {
		newNativeObj();
	}

	public native void setPathData(long ctl, double[] data);

	public boolean accelerate() {
		return accelerate(nativeId);
	}

	public double angle() {
		return angle;
	}

	public native boolean accelerate(long ctl);

	public native boolean slowDown(long ctl);

	/**
	 * Runs only once no worker holds the controller (a worker ends when playback stops), and
	 * releases the native object.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		releaseNativeObj();
		exitThread = true;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	public native int getPlaySpeedLv(long ctl);

	public native void reset(long ctl);

	public native boolean seek(long ctl, int index);

	public native boolean updateFrame(long ctl);

	private native void newNativeObj();

	private native void updateFrameSpeed(long ctl);

	public native void releaseNativeObj();


	public long getNativeId() {
		return nativeId;
	}

	public int getPlaySpeedLv() {
		return getPlaySpeedLv(nativeId);
	}

	public boolean isPlaying() {
		return playStatus;
	}

	/**
	 * The finished callback fires on every pause, including those from reset and replay.
	 */
	public void pause() {
		synchronized (lock) {
			playStatus = false;
			if (mListener != null) {
				mListener.onPlayFinished();
			}
			lock.notifyAll();
		}
	}

	public void play() {
		synchronized (lock) {
			// Frame speed is refreshed before playing so the loop starts at the current speed
			// level.
			updateFrameSpeed(nativeId);
			playStatus = true;
			if (worker == null) {
				worker = new Thread(mRunning);
				worker.start();
			}
			lock.notifyAll();
		}

	}

	public void replay() {
		pause();
		reset();
		play();
	}

	public void reset() {
		// Clears any pending seek so stale targets do not suppress position callbacks.
		seekIndex = -1;
		pause();
		reset(nativeId);
	}

	private int seekIndex = -1;

	public boolean seek(int aIndex) {
		// Set before the native seek so the loop filters callbacks at once; cleared if the seek
		// fails.
		seekIndex = aIndex;
		boolean ret = seek(nativeId, aIndex);
		if (!ret) {
			seekIndex = -1;
		}
		return ret;
	}

	public void setDelegate(XLXTrackPathPlayCtlListener delegate) {
		this.mListener = delegate;
	}

	public void setPathData(double[] data) {
		setPathData(nativeId, data);
	}

	public boolean slowDown() {
		return slowDown(nativeId);
	}

	public boolean updateFrame() {
		return updateFrame(nativeId);
	}

	private Runnable mRunning = new Runnable() {

		@Override
		public void run() {
			int count = 0;
			while (!exitThread) {
				if (playStatus) {
					long now = System.currentTimeMillis();
					// Limits frames to about 30 per second: one update when more than about 33.3
					// ms have passed.
					if (now - lastFrameTime > 1000.f / 30) {
						lastFrameTime = now;
						boolean alive = XLXTrackPathPlayCtl.this.updateFrame(nativeId);
						if (!alive) {
							// A false frame result ends playback, and the worker then ends.
							playStatus = false;
						} else if (mListener != null) {
							int pointIndex = idx;
							count++;
							// 跳转中：接近目标位置或超过100帧后才回调位置
							if (seekIndex >= 0) {
								// During a seek, callbacks are held until the index is within 3 of
								// the target or 100 frames pass.
								if (Math.abs(pointIndex - seekIndex) < 3 || count > 100) {
									seekIndex = -1;
									mListener.onPlayPositionChanged(x, y, angle, pointIndex);
									count = 0;
								}
							} else {
								count = 0; // the timeout counts the frames of the current seek only
								mListener.onPlayPositionChanged(x, y, angle, pointIndex);
							}
						}
					}
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					synchronized (lock) {
						// Ends rather than idles, so a dropped controller is not held by its thread
						// and can be finalized; play starts a new worker. A play that came since
						// playStatus was read above keeps this one.
						if (!playStatus) {
							worker = null;
							return;
						}
					}
				}
			}
		}
	};
	private Thread worker;
	private long nativeId = 0;
	private double angle = 0.f;
}
