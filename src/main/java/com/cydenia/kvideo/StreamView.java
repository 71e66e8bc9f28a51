package com.cydenia.kvideo;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shows an RTSP video stream. The stream is received and decoded by an RtspRenderer; its YUV frames are
 * drawn by a GL view laid out inside this frame at the video's aspect (or the overridden one), and
 * touches on this view go to the delegate.
 */
public class StreamView extends FrameLayout {
	private static final String TAG = "StreamView";
	protected boolean _paused = false;
	/**
	 * With autoaspect false, the GL view is laid out at the aspect woverride x hoverride instead of the
	 * video's.
	 */
	public int woverride = -1;
	public int hoverride = -1;
	public boolean autoaspect = true;

	private final KGLSetup _setup;
	private final GLSurfaceView _glview;
	private final FrameDrawer _drawer = new FrameDrawer();
	private RtspRenderer _renderer = null;
	private StreamViewListener _delegate = null;
	private boolean _discardTouches = false;
	private int _vwidth = 0;
	private int _vheight = 0;
	/** Where the GL view is laid out in this view. */
	private final Rect _disp = new Rect();
	/** Last location of each touch id down. */
	private final SparseArray<Point> _touches = new SparseArray<>();

	public StreamView(Context context, KGLSetup setup) {
		super(context);
		_setup = setup;
		_glview = new GLSurfaceView(context);
		// GLES 2 is needed for the GLES20 calls and the program KGLSetup loads.
		_glview.setEGLContextClientVersion(2);
		_glview.setRenderer(_drawer);
		// Draws only when requestRender is called, which frame() does once per decoded frame.
		_glview.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		addView(_glview);
	}

	public void setDelegate(StreamViewListener delegate) {
		_delegate = delegate;
	}

	public void setDiscardTouches(boolean discard) {
		_discardTouches = discard;
	}

	/**
	 * Starts receiving the stream; the delegate hears StreamViewStarted (then StreamViewResized) or
	 * StreamViewFailed, and StreamViewStopped when it ends. A stream already open is closed first.
	 */
	public void open(String url, String protocol) {
		try {
			// A failing close is only logged, so the new stream still opens.
			close();
		} catch (IOException e) {
			Log.e(TAG, "close: " + e.getLocalizedMessage());
		}
		_renderer = new RtspRenderer(new RendererEvents());
		_renderer.start(url, protocol);
	}

	public void close() throws IOException {
		if (_renderer != null) {
			RtspRenderer renderer = _renderer;
			// Cleared before stop, so the view counts as closed even if stop throws.
			_renderer = null;
			renderer.stop();
		}
	}

	public void pause() {
		_paused = true;
		// onPause may release the EGL context. If so, onSurfaceCreated runs again after resume and
		// rebuilds the program and textures.
		_glview.onPause();
	}

	public void resume() {
		_paused = false;
		_glview.onResume();
	}

	/**
	 * Lays the GL view out centred in this view, as large as fits at the video's aspect, or at
	 * woverride x hoverride when autoaspect is false; with no aspect known it fills the view. Tells the
	 * delegate when the displayed rect changes.
	 */
	public void layoutGLView() {
		int fw = getWidth();
		int fh = getHeight();
		int vw = autoaspect ? _vwidth : woverride;
		int vh = autoaspect ? _vheight : hoverride;
		Rect r = new Rect(0, 0, fw, fh);
		if (vw > 0 && vh > 0) {
			// Compares aspects by cross-multiplying, avoiding floats. A 1000x480 frame with
			// 800x480 video gives w = 800, left 100, right 900.
			if (fw * vh > fh * vw) {
				int w = fh * vw / vh;
				r.left = (fw - w) / 2;
				r.right = r.left + w;
			} else {
				// A 800x600 frame with 800x480 video gives h = 480, top 60, bottom 540.
				int h = fw * vh / vw;
				r.top = (fh - h) / 2;
				r.bottom = r.top + h;
			}
		}
		// Measured EXACTLY at the rect's size so the GL view's measured size agrees with its
		// layout.
		_glview.measure(MeasureSpec.makeMeasureSpec(r.width(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(r.height(), MeasureSpec.EXACTLY));
		_glview.layout(r.left, r.top, r.right, r.bottom);
		// onLayout runs often; the delegate hears only real changes.
		if (!r.equals(_disp)) {
			_disp.set(r);
			if (_delegate != null) {
				_delegate.StreamViewResized(this, new Rect(r));
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		layoutGLView();
	}

	/**
	 * Maps a point of this view lying in the displayed rect disp to the video's width x height pixels.
	 */
	public Point translateScreenToVideo(Point point, Rect disp, int width, int height) {
		// disp must have a positive width and height, or this divides by zero. With disp.left 100,
		// disp width 800 and video width 1600, x 500 maps to 800. Results are clamped to
		// 0..width-1.
		int x = (point.x - disp.left) * width / disp.width();
		int y = (point.y - disp.top) * height / disp.height();
		return new Point(Math.max(0, Math.min(width - 1, x)), Math.max(0, Math.min(height - 1, y)));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (_discardTouches || _delegate == null) {
			return false;
		}
		// For DOWN and UP events the action index picks the pointer that changed. MOVE events
		// carry every pointer, so they are looped over.
		int index = event.getActionIndex();
		int id = event.getPointerId(index);
		Point p = new Point((int) event.getX(index), (int) event.getY(index));
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				_touches.put(id, p);
				// Ids are passed as a byte; an id above 127 would wrap.
				_delegate.StreamViewGotTouch(this, p, new Rect(_disp), (byte) id);
				break;
			case MotionEvent.ACTION_MOVE:
				for (int i = 0; i < event.getPointerCount(); i++) {
					id = event.getPointerId(i);
					p = new Point((int) event.getX(i), (int) event.getY(i));
					Point old = _touches.get(id);
					// Only pointers seen going down are tracked. Moves smaller than a whole pixel
					// after truncation are not reported.
					if (old != null && !old.equals(p)) {
						_touches.put(id, p);
						_delegate.StreamViewGotTouchMove(this, old, p, new Rect(_disp), (byte) id);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				_touches.remove(id);
				_delegate.StreamViewGotTouchRelease(this, p, new Rect(_disp), (byte) id);
				break;
			case MotionEvent.ACTION_CANCEL:
				for (int i = 0; i < event.getPointerCount(); i++) {
					id = event.getPointerId(i);
					_touches.remove(id);
					_delegate.StreamViewGotTouchCancel(this, new Point((int) event.getX(i), (int) event.getY(i)),
							new Rect(_disp), (byte) id);
				}
				break;
		}
		// Claiming the DOWN event is what makes later MOVE and UP events arrive here.
		return true;
	}

	/**
	 * The renderer's reports, on the main looper.
	 */
	private class RendererEvents implements RtspRenderer.Listener {
		public void started(int width, int height) {
			// The size is stored before layoutGLView so the new aspect is used.
			_vwidth = width;
			_vheight = height;
			if (_delegate != null) {
				_delegate.StreamViewStarted(StreamView.this);
			}
			// A new stream reports its displayed rect even when it is the same as before.
			_disp.setEmpty();
			layoutGLView();
		}

		public void frame(byte[] y, byte[] u, byte[] v, int width, int height) {
			_drawer.setFrame(y, u, v, width, height);
			_glview.requestRender();
		}

		public void stopped() {
			if (_delegate != null) {
				_delegate.StreamViewStopped(StreamView.this);
			}
		}

		public void failed(int reason) {
			if (_delegate != null) {
				_delegate.StreamViewFailed(StreamView.this, reason);
			}
		}
	}

	/**
	 * Draws the latest frame: its Y, U and V planes as luminance textures on units 0, 1 and 2, through
	 * the KGLSetup program, on a quad covering the GL view (position at attribute 0, texCoord at 1).
	 */
	private class FrameDrawer implements GLSurfaceView.Renderer {
		private final int[] _textures = new int[3];
		private final FloatBuffer _position = floats(new float[] { -1, -1, 1, -1, -1, 1, 1, 1 });
		private final FloatBuffer _texcoord = floats(new float[] { 0, 1, 1, 1, 0, 0, 1, 0 });
		private byte[][] _planes = null;
		private int _fwidth = 0;
		private int _fheight = 0;

		synchronized void setFrame(byte[] y, byte[] u, byte[] v, int width, int height) {
			// Planes and size change together under the lock, so a draw never pairs one frame's
			// planes with another's size.
			_planes = new byte[][] { y, u, v };
			_fwidth = width;
			_fheight = height;
		}

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// Runs on the GL thread each time a surface and context are created.
			_setup.loadupProgram();
			GLES20.glGenTextures(3, _textures, 0);
			for (int texture : _textures) {
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
				// Non-power-of-two textures in GLES 2 need CLAMP_TO_EDGE wrapping and a non-mipmap
				// min filter.
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			}
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			GLES20.glViewport(0, 0, width, height);
		}

		public void onDrawFrame(GL10 gl) {
			byte[][] planes;
			int width, height;
			synchronized (this) {
				// Only the references are taken under the lock; uploading happens outside it.
				planes = _planes;
				width = _fwidth;
				height = _fheight;
			}
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			if (planes == null) {
				return;
			}
			// Odd-width planes have unpadded rows, which the default 4-byte alignment would
			// misread.
			GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
			for (int i = 0; i < 3; i++) {
				// Chroma planes are half size, rounded up: a 641x361 frame has 321x181 U and V
				// planes. Each plane must hold at least w*h bytes.
				int w = i == 0 ? width : (width + 1) / 2;
				int h = i == 0 ? height : (height + 1) / 2;
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _textures[i]);
				GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0, GLES20.GL_LUMINANCE,
						GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(planes[i]));
			}
			_setup.setupForUse();
			GLES20.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 0, _position);
			GLES20.glEnableVertexAttribArray(0);
			GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, 0, _texcoord);
			GLES20.glEnableVertexAttribArray(1);
			// Four vertices in a strip make two triangles covering the view. Texture v is flipped
			// so the frame's first row is at the top.
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		}
	}

	private static FloatBuffer floats(float[] values) {
		// glVertexAttribPointer needs a direct buffer in native byte order.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// The position is reset to 0 so GL reads from the first value.
		buffer.put(values).position(0);
		return buffer;
	}
}
