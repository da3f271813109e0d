package com.dorsanex.coloring2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Keeps one colour per region of the page and draws them (mode 0) under the line art (mode 99).
 * The picture's state lives in Java on the main thread; the GL thread only draws it.
 */
public class ColoringRenderer implements GLSurfaceView.Renderer, LoadListener {
	/** Unpainted regions, and what is shown around the picture. */
	private static final int BLANK = Color.WHITE;
	/** The colour table is TABLE_SIZE square: x = the id's low byte, y = its next byte. */
	private static final int TABLE_SIZE = 256;
	private static final float MAX_ZOOM = 8f;
	/** A unit square, used both as positions and as texture coordinates. */
	private static final FloatBuffer QUAD = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder())
			.asFloatBuffer().put(new float[]{0, 0, 1, 0, 0, 1, 1, 1});

	private final Context context;
	private final PaintingView view;
	private final WorkItem workItem;
	private final ColoringListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private Bitmap baseBitmap, groupsBitmap;
	private int width, height;
	/** Per pixel: the line art, and the region id (0 = none). */
	private int[] basePixels, regions;
	private int[] regionColors;
	private volatile boolean loaded;
	private boolean changed;
	private volatile boolean colorsDirty = true;
	private int color = 0xffff0000;

	private boolean fitToWidth = true;
	private float zoom = 1f, panX, panY;

	private ShaderProgram program;
	private Texture baseTexture, groupsTexture, colorsTexture;
	private final float[] projection = new float[16], model = new float[16], mvp = new float[16];

	public ColoringRenderer(Context context, PaintingView view, WorkItem workItem, ColoringListener listener) {
		this.context = context;
		this.view = view;
		this.workItem = workItem;
		this.listener = listener;
		baseBitmap = workItem.getSourceBitmap();
		// ImageFiller recycles the bitmap it is given, so it gets a copy.
		ImageFiller.loadAsync(workItem.getSourceName(),
				baseBitmap == null ? null : baseBitmap.copy(Bitmap.Config.ARGB_8888, false), context, this);
	}

	static WorkItem getWorkItem(ColoringRenderer renderer) {
		return renderer.workItem;
	}

	/**
	 * Called on ImageFiller's thread; the state is set on the main thread, then the history replayed.
	 */
	@Override
	public void onLoaded(final CachedResult result) {
		final int[] ids, lines;
		try {
			int w = result.bitmap.getWidth(), h = result.bitmap.getHeight();
			ids = new int[w * h];
			lines = new int[w * h];
			result.bitmap.getPixels(ids, 0, w, 0, 0, w, h);
			baseBitmap.getPixels(lines, 0, w, 0, 0, w, h);
			for (int i = 0; i < ids.length; i++) {
				ids[i] &= 0xffffff;
			}
		} catch (Exception e) {
			e.printStackTrace();
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) listener.onLoaded(false);
				}
			});
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				width = result.bitmap.getWidth();
				height = result.bitmap.getHeight();
				groupsBitmap = result.bitmap;
				regions = ids;
				basePixels = lines;
				regionColors = new int[Math.max(result.regionCount, 1)];
				Arrays.fill(regionColors, BLANK);
				Iterator<PaintAction> it = workItem.getHistory().iterateActions();
				while (it.hasNext()) {
					PaintAction a = it.next();
					int id = regionAt(a.getWidth(), a.getHeight());
					if (id > 0) regionColors[id] = a.getX();
				}
				loaded = true;
				colorsDirty = true;
				view.requestRender();
				if (listener != null) listener.onLoaded(true);
			}
		});
	}

	private int regionAt(int px, int py) {
		if (px < 0 || py < 0 || px >= width || py >= height) return 0;
		int id = regions[py * width + px];
		return id < regionColors.length ? id : 0;
	}

	private float scale() {
		return (fitToWidth ? (float) view.getWidth() / width : (float) view.getHeight() / height) * zoom;
	}

	private float originX() {
		return (view.getWidth() - width * scale()) / 2 + panX;
	}

	private float originY() {
		return (view.getHeight() - height * scale()) / 2 + panY;
	}

	/** The picture pixel under a view point as {x, y}, or null outside the picture. */
	private int[] toPicture(int x, int y) {
		if (!loaded || scale() <= 0) return null;
		int px = (int) Math.floor((x - originX()) / scale());
		int py = (int) Math.floor((y - originY()) / scale());
		return px < 0 || py < 0 || px >= width || py >= height ? null : new int[]{px, py};
	}

	public void setFitToWidth(boolean fitToWidth) {
		this.fitToWidth = fitToWidth;
		view.requestRender();
	}

	public void pan(float dx, float dy) {
		panX -= dx;
		panY -= dy;
		view.requestRender();
	}

	/** Zooms by factor, keeping the picture point under the focus in place. */
	public void zoom(float factor, float focusX, float focusY) {
		if (!loaded) return;
		float px = (focusX - originX()) / scale(), py = (focusY - originY()) / scale();
		zoom = Math.max(1f, Math.min(zoom * factor, MAX_ZOOM));
		float s = scale();
		panX = focusX - px * s - (view.getWidth() - width * s) / 2;
		panY = focusY - py * s - (view.getHeight() - height * s) / 2;
		view.requestRender();
	}

	public void setColor(int color) {
		this.color = color;
	}

	/** The region under the view point takes the current colour; the paint goes in the history. */
	public void paintAt(int x, int y) {
		int[] p = toPicture(x, y);
		int id = p == null ? 0 : regionAt(p[0], p[1]);
		if (id == 0 || regionColors[id] == color) return;
		// X = the new colour, Y = the one it replaces, the short fields = the point painted.
		workItem.getHistory().recordAction(new PaintAction(ActionType.PAINT, color, regionColors[id], p[0], p[1]));
		regionColors[id] = color;
		onChange();
	}

	/** Records an undo of the last paint in effect and gives its region back its colour. */
	public void undo() {
		WorkHistory history = workItem.getHistory();
		PaintAction last = history.peekLast();
		if (!loaded || last == null) return;
		history.recordAction(new PaintAction(ActionType.UNDO, last.getX(), last.getY(), last.getWidth(), last.getHeight()));
		int id = regionAt(last.getWidth(), last.getHeight());
		if (id > 0) regionColors[id] = last.getY();
		onChange();
	}

	private void onChange() {
		changed = true;
		colorsDirty = true;
		view.requestRender();
		if (listener != null) listener.onChanged();
	}

	/** The colour shown at a view point: the line art over its region's colour. */
	public int colorAt(int x, int y) {
		int[] p = toPicture(x, y);
		return p == null ? BLANK : shown(p[0], p[1]);
	}

	private int shown(int px, int py) {
		int under = regionColors[regionAt(px, py)];
		int line = basePixels[py * width + px];
		int a = Color.alpha(line);
		return Color.rgb(blend(Color.red(line), Color.red(under), a),
				blend(Color.green(line), Color.green(under), a),
				blend(Color.blue(line), Color.blue(under), a));
	}

	private static int blend(int src, int dst, int alpha) {
		return (src * alpha + dst * (255 - alpha)) / 255;
	}

	/**
	 * Writes the history to its file and, when the picture changed, saves it through the work
	 * (which records the page in My Works). Returns the saved picture, or null.
	 */
	public Bitmap save() {
		workItem.getHistory().save(context);
		if (!loaded || !changed) return null;
		int[] pixels = new int[width * height];
		for (int py = 0; py < height; py++) {
			for (int px = 0; px < width; px++) {
				pixels[py * width + px] = shown(px, py);
			}
		}
		Bitmap picture = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		workItem.saveWork(picture);
		changed = false;
		return picture;
	}

	/** Replays the paints in effect to the listener on a new thread. */
	public void renderAsync(final PaintListener paintListener) {
		final List<PaintAction> paints = new ArrayList<PaintAction>();
		Iterator<PaintAction> it = workItem.getHistory().iterateActions();
		while (it.hasNext()) {
			paints.add(it.next());
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				paintListener.onReset();
				for (PaintAction a : paints) {
					paintListener.onPaint(new PaintCommand(a.getX(), a.getWidth(), a.getHeight()));
				}
				paintListener.onFinish();
			}
		}).start();
	}

	/** Painted regions (row) against all regions (column). */
	public Coordinate getProgress() {
		if (!loaded) return new Coordinate(0, 0);
		int painted = 0;
		for (int id = 1; id < regionColors.length; id++) {
			if (regionColors[id] != BLANK) painted++;
		}
		return new Coordinate(painted, regionColors.length - 1);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		program = new ShaderProgram(context);
		// A new context has none of the old textures.
		baseTexture = groupsTexture = colorsTexture = null;
		colorsDirty = true;
		GLES20.glClearColor(Color.red(BLANK) / 255f, Color.green(BLANK) / 255f, Color.blue(BLANK) / 255f, 1f);
		GLES20.glEnable(GLES20.GL_BLEND);
		// Bitmaps are uploaded premultiplied.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		GLES20.glViewport(0, 0, w, h);
		Matrix.orthoM(projection, 0, 0, w, h, 0, -1, 1);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		if (!loaded) return;
		if (baseTexture == null) {
			baseTexture = new Texture(baseBitmap, false);
			groupsTexture = new Texture(groupsBitmap, true);
		}
		if (colorsDirty) {
			colorsDirty = false;
			int[] table = new int[TABLE_SIZE * TABLE_SIZE];
			System.arraycopy(regionColors, 0, table, 0, Math.min(regionColors.length, table.length));
			Bitmap tableBitmap = Bitmap.createBitmap(table, TABLE_SIZE, TABLE_SIZE, Bitmap.Config.ARGB_8888);
			if (colorsTexture == null) {
				colorsTexture = new Texture(tableBitmap, true);
			} else {
				colorsTexture.update(tableBitmap);
			}
			tableBitmap.recycle();
		}
		float s = scale();
		Matrix.setIdentityM(model, 0);
		Matrix.translateM(model, 0, originX(), originY(), 0);
		Matrix.scaleM(model, 0, width * s, height * s, 1);
		Matrix.multiplyMM(mvp, 0, projection, 0, model, 0);
		program.bindTextures(groupsTexture, colorsTexture);
		drawQuad();
		program.bindTexture(baseTexture);
		drawQuad();
	}

	private void drawQuad() {
		program.setMvpMatrix(mvp);
		QUAD.position(0);
		GLES20.glEnableVertexAttribArray(program.getPositionAttrib());
		GLES20.glVertexAttribPointer(program.getPositionAttrib(), 2, GLES20.GL_FLOAT, false, 0, QUAD);
		GLES20.glEnableVertexAttribArray(program.getTexCoordAttrib());
		GLES20.glVertexAttribPointer(program.getTexCoordAttrib(), 2, GLES20.GL_FLOAT, false, 0, QUAD);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}
}
