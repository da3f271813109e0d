/*
 * Stores a coloring work as a stack of fill records, saves it as a PNG plus a Gson JSON file under
 * WORK_SAVE_DIR, and renders template images for sharing and export. The static path helpers build
 * every file name, so saveWork and loadWork meet only when bookId, workId and tplName match.
 * saveBitmapAsync and both export methods run one after another on the shared single-thread exec.
 * They report back through a Handler made on the caller's thread, which therefore needs a Looper.
 * SAVE_PNG_DIR and WORK_SAVE_DIR must be set first, or every path starts with "null".
 */
package com.dorsanex.coloring.coloring;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.gson.Gson;
import com.dorsanex.coloring.ColoringApplication;
import com.dorsanex.coloring.library.BookLibrary;
import com.dorsanex.util.ColoringTemplate;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 涂色作品
 */
public class ColoringWork implements Serializable {

	public interface ActionCallback {
		public void onComplete();
	}
	public interface ResultCallback {
		public void onResult(boolean succ);
	}
	/** 导出图片根路径 */
	public static String SAVE_PNG_DIR;
	/** 作品根路径 */
	public static String WORK_SAVE_DIR;
	/**
	 * Single worker shared with FilterPreviewView.loadImages, so queued saves, exports and preview
	 * loads never overlap; being static, Gson leaves it out of the JSON.
	 */
	public static final ExecutorService exec = Executors.newSingleThreadExecutor();
	
	/**
	 * Fill history in painting order; it stays null until the first addWorkItem and is written
	 * into the JSON by saveWork.
	 */
	public List<WorkItem> workItems;
	public String workId; // 时间戳
	public String bookId; // 画册ID

	public String tplName;

	public String tplUrl;

	public ColoringWork() {
		// Creation time in milliseconds as a decimal string; it names this work's PNG, JSON and
		// share files.
		workId = System.currentTimeMillis() + "";
	}

	/**
	 * Same layout as getWorkJsonPath: bookId "b1", workId "42", tplName "cat" give
	 * WORK_SAVE_DIR/b1_42_cat.json, the file loadWork reads back.
	 */
	public static String buildWorkJsonPath(String bookId, String workId, String tplName) {
		return WORK_SAVE_DIR + "/" + bookId + "_" + workId + "_" + tplName + ".json";
	}

	/**
	 * 获取模版Json路径
	 */
	public static String getRecordJsonPath(ColoringTemplate template) {
		return WORK_SAVE_DIR + "/" + template.libraryName + "_" + template.versionTag + "_" + template.templateId +".json";
	}
	public static String getPngUri(String tplName) {
		return "file://" + WORK_SAVE_DIR + "/" + tplName + ".png";
	}

	public static void saveBitmapAsync(final Bitmap bitmap, final String path, final Bitmap.CompressFormat format, final boolean isRecycle, final ResultCallback callback) {
		// Bound to the calling thread's Looper, so the callback runs there and not on the worker.
		final Handler handler = new Handler();
		exec.execute(new Runnable() {
			@Override
			public void run() {
				final boolean succ = FileUtil.saveBitmapAndRecycle(bitmap, path, format, isRecycle);
				if (callback != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onResult(succ);
						}
					});
				}
			}
		});
	}

	public static String getShareImagePath(ColoringTemplate template){
		return WORK_SAVE_DIR + "/" + template.versionTag + "_share.png";
	}

	// 生成分享图片
	public static void exportShareImage(final ColoringTemplate template, final ResultCallback callback) {
		final Handler handler = new Handler();
		exec.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Blocking Picasso get calls are allowed because this runs on exec; the line
					// art is resized to the colored image's size so the two layers line up when
					// overlaid.
					Bitmap srcBmp = Picasso.with(ColoringApplication.getAppContext()).load(template.getDisplayUrl()).get();
					Bitmap tplBmp = Picasso.with(ColoringApplication.getAppContext()).load(template.getFileUrl())
							.resize(srcBmp.getWidth(), srcBmp.getHeight())
							.centerInside()
							.get();

					Bitmap shareBmp = ColoringEffects.overlayBitmaps(ColoringApplication.getAppContext(), srcBmp, tplBmp);
					boolean saved = FileUtil.saveBitmap(shareBmp, getShareImagePath(template), Bitmap.CompressFormat.PNG);
					// The composite is recycled right after the write whether or not it succeeded;
					// a failed write becomes an exception so the catch below reports false.
					shareBmp.recycle();
					if (!saved) {
						throw new IOException("share image not written");
					}
				} catch (Exception e) {
					if (callback != null) {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								callback.onResult(false);
							}
						});
					}
					return;
				} catch (Throwable e) {
					if (callback != null) {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								callback.onResult(false);
							}
						});
					}
					throw e;
				}
				// Reached only when the composite was written.
				if (callback != null) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							callback.onResult(true);
						}
					});
				}
			}
		});
	}

	/**
	 * 读取作品
	 */
	public static ColoringWork loadWork(String bookId, String workId, String tplName) {
		ColoringWork work = null;
		File file = new File(ColoringWork.buildWorkJsonPath(bookId, workId, tplName));
		// A missing file yields null rather than an empty work.
		if (file.exists()) {
			String json = FileUtil.readFileAsString(file);
			Gson gson = new Gson();
			work = gson.fromJson(json, ColoringWork.class);
		}
		return work;
	}

	public static String getSavePngPath(ColoringTemplate template){
		return SAVE_PNG_DIR + "/" + template.versionTag + ".png";
	}

	public static String getShareImageUri(ColoringTemplate template){
		return "file://" + WORK_SAVE_DIR + "/" + template.versionTag + "_share.png";
	}

	// 导出作品图片到导出目录
	public static void exportPngImage(final ColoringTemplate template, final ResultCallback callback) {
		final Handler handler = new Handler();
		// Same pipeline as exportShareImage, but the PNG goes to SAVE_PNG_DIR under the template's
		// versionTag.
		exec.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Bitmap srcBmp = Picasso.with(ColoringApplication.getAppContext()).load(template.getDisplayUrl()).get();
					Bitmap tplBmp = Picasso.with(ColoringApplication.getAppContext()).load(template.getFileUrl())
							.resize(srcBmp.getWidth(), srcBmp.getHeight())
							.centerInside()
							.get();

					Bitmap shareBmp = ColoringEffects.overlayBitmaps(ColoringApplication.getAppContext(), srcBmp, tplBmp);
					boolean saved = FileUtil.saveBitmap(shareBmp, getSavePngPath(template), Bitmap.CompressFormat.PNG);
					shareBmp.recycle();
					if (!saved) {
						throw new IOException("picture not exported");
					}
				} catch (Exception e) {
					if (callback != null) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								callback.onResult(false);
							}
						});
					}
					return;
				} catch (Throwable e) {
					if (callback != null) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								callback.onResult(false);
							}
						});
					}
					throw e;
				}
				if (callback != null) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							callback.onResult(true);
						}
					});
				}
			}
		});
	}

	//添加记录
	public synchronized void addWorkItem(int x, int y, int color, int preColor) {
		// Created lazily, so both a new work and one loaded from JSON without items get a list
		// here.
		if (workItems == null) {
			workItems = new LinkedList<WorkItem>();
		}
		WorkItem item = new WorkItem();
		item.x = x;
		item.y = y;
		item.color = color;
		item.preColor = preColor;
		// Appended at the tail; popWorkItem removes from the same end, giving last-in, first-out
		// undo.
		workItems.add(item);
	}
	public String getWorkJsonPath() {
		return WORK_SAVE_DIR + "/" + bookId + "_" + workId + "_" + tplName + ".json";
	}
	public String getWorkPngPath() {
		return WORK_SAVE_DIR + "/" + workId + ".png";
	}
	public String getWorkPngUri() {
		return "file://" + WORK_SAVE_DIR + "/" + workId + ".png";
	}
	public String getWorkShareImagePath(){
		return WORK_SAVE_DIR + "/" + workId + "_share.png";
	}
	/**
	 * 保存作品
	 */
	public synchronized boolean saveWork(Bitmap bitmap, ColoringTemplate template) {
		// The JSON snapshot is taken before any file is written, under the same lock that guards
		// addWorkItem and popWorkItem.
		String json = new Gson().toJson(this);
		// The PNG is written first and the JSON only if it succeeds; a false from either step
		// skips the library update.
		boolean succ = FileUtil.saveBitmap(bitmap, getWorkPngPath(), Bitmap.CompressFormat.PNG);
		if (succ) {
			succ = FileUtil.writeStringToFile(getWorkJsonPath(), json);
		}
		if(succ) {
			// The template is pointed at this work's saved image before BookLibrary records the
			// page.
			template.versionTag = workId;
			template.localPath = getWorkPngPath();
			BookLibrary.getInstance().recordPage(template);
		}
		return succ;
	}

	public synchronized WorkItem popWorkItem() {
		// Null means nothing is left to undo.
		if (workItems == null || workItems.isEmpty()) {
			return null;
		}
		return workItems.remove(workItems.size() - 1);
	}

}
