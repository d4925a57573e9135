/*
 * Puts bitmaps into ImageViews, first from a PNG file named after the caller's identifier and
 * otherwise by downloading on one background HandlerThread. Requests go onto a stack, so the
 * newest is served first. sendRequest pops one only while the loader is idle, records it in
 * mRequestQueue and posts MSG_REQUEST to the loader thread. The loader downloads the image, scales
 * it, saves it to disk and posts MSG_REPLY back to the main-thread handler. That handler shows the
 * bitmap only if the view's tag still matches, marks the loader idle and dispatches the next
 * request.
 */
package com.priberio.qccheck.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.priberio.qccheck.R;
import com.priberio.qccheck.config.StoragePaths;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

public class ImageBaseLoadManager {

	private static final int MSG_REQUEST = 1; // 请求加载图片
	private static final int MSG_REPLY = 2; // 回复加载完成
	private static final int MSG_STOP = 3; // 显示默认图片 / 停止加载线程

	/**
	 * Single shared instance, created lazily by from() on the UI thread only.
	 */
	private static ImageBaseLoadManager manager = null;

	/**
	 * Pending requests; pop() returns the newest, so the most recent display call is loaded first.
	 */
	private Stack<ImageRef> mImageQueue = new Stack<ImageRef>(); // 放置图片请求的栈
	/**
	 * In-flight requests; at most one is added per idle period, so the head is the one the next
	 * MSG_REPLY answers.
	 */
	private Queue<ImageRef> mRequestQueue = new LinkedList<ImageRef>(); //保存正在加载的图片请求
	private Handler mImageLoaderHandler; // 图片加载线程
	/**
	 * Cleared when a request is posted and set again by the main-thread handler after each
	 * message, which lets one download run at a time.
	 */
	private boolean mImageLoaderIdle = true; // 加载线程空闲标记
	// 如果缓存目录没有图片那么就需要从网络读取图片
	private boolean isFromNet = true;

	public ImageBaseLoadManager(Context context){
		File path = new File(StoragePaths.IMAGES_DIR);
		if (!path.exists()) {
			path.mkdirs();
		}
	}
	
	public static ImageBaseLoadManager from(Context context){
		// Both the check-then-create below and the main-thread Handler field need the UI thread's
		// looper.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new RuntimeException(
					"Cannot instantiate outside UI thread.");
		}
		
		if(manager == null){
			manager = new ImageBaseLoadManager(context);
		}
		
		return manager;
	}
	
	// UI线程
		private Handler mImageManagerHandler = new Handler() {
			// Runs on the main thread for replies from the loader and for the placeholder messages
			// posted by displayImage; after every message, MSG_STOP included, it marks the loader
			// idle and tries to dispatch the next request.
			@Override
			public void handleMessage(Message msg) {
				if (msg != null) {
					switch (msg.what) {
					case MSG_REPLY:
						ImageRef imageRef = mRequestQueue.remove();
						if (imageRef == null || imageRef.imageView == null
								|| imageRef.imageView.getTag() == null
								|| imageRef.url == null) {
							break;
						}
						// 从网络获取
						if (null == msg.obj) {
							break;
						}
						if (msg.obj instanceof Bitmap) {
							Bitmap bitmap = (Bitmap) msg.obj;
							// The view may have been reused for another identifier since the
							// request was queued; a stale bitmap is dropped instead of overwriting
							// the newer tag's image.
							if (!imageRef.date
									.equals((String) imageRef.imageView.getTag())) {
								break;
							}
							setImageBitmap(imageRef.imageView, bitmap, isFromNet);
							isFromNet = false;
						}
						break;
					case MSG_STOP:
						imageRef = (ImageRef) msg.obj;
						// Shows the loading placeholder while the download for this view is still
						// pending.
						imageRef.imageView
								.setImageResource(R.drawable.image_loading_bg);
						break;

					}
				}
				mImageLoaderIdle = true; // 从子线程回到主线程就表示图片加载完毕，标记空闲
				// 去队列里拿东西，如果有直接发布请求
				if (mImageLoaderHandler != null) {
					sendRequest();
				}
			}
		};
	
	/**
	 * 加载网络图片。
	 * 
	 * 使用方法：在对应的ImageView中设置该方法。
	 * 
	 * @param imageView
	 *            图像容器。需填充网络图片的容器
	 * @param url
	 *            网络图像请求的url
	 * @param date
	 *            标识符。给每张图片定义一些有意义的不重复的标识符
	 * @param defaultImage
	 *            默认图片。如果没有网图片那么提供默认图片
	 */
	public void displayImage(ImageView imageView, String url, String date,
			int defaultImage) {
		if (imageView == null) {
			return;
		}
		
		// The same identifier is already tagged on this view, so only the background is reset and
		// no new load is started.
		if (imageView.getTag() != null && imageView.getTag().toString().equals(date)) {
			imageView.setBackgroundResource(defaultImage);
			return;
		}

		if (defaultImage >= 0) {
			imageView.setBackgroundResource(defaultImage);
		}
		if (url == null || url.equals("")) {
			//图片为空采用默认图片
       imageView.setBackgroundResource(defaultImage);
			return;
		}
		
		// The tag set here is what the reply step compares against imageRef.date to detect a
		// recycled view.
		imageView.setTag(date);
		

		// For example, identifier "a1" maps to IMAGES_DIR + "a1.png", the same name the loader
		// saves under after a download.
		String localPath = StoragePaths.IMAGES_DIR + date + ".png";

		Bitmap bmp = BitmapUtil.decodeBitmapFromFile(localPath,true);
		
		if (bmp != null) {
			// A cached file is applied synchronously on the calling thread and nothing is queued.
			setImageBitmap(imageView, bmp, false);
		} else {
			ImageRef imageRef = new ImageRef(imageView, url, date, localPath,
					defaultImage);

			// 停止其他加载图片判断 并设置默认图片
			if (mImageManagerHandler != null) {
				Message message = new Message();
				message.what = MSG_STOP;
				message.obj = imageRef;
				mImageManagerHandler.sendMessage(message);
			}
			queueImage(imageRef);
		}
	}

	/**
	 * Drops any older pending request for the same ImageView (compared by identity) before pushing
	 * the new one, so a recycled view loads only its latest image.
	 */
	public void queueImage(ImageRef imageRef) {
		// 如果当前栈中已存在该图片的请求，则移除
		for(Iterator<ImageRef> iterator = mImageQueue.iterator();iterator.hasNext();) {
			ImageRef temp = iterator.next();
			if(temp.imageView == imageRef.imageView) {
				iterator.remove();
			}
		}
		
		mImageQueue.push(imageRef);
		sendRequest();
	}

	private void sendRequest() {
		if (mImageLoaderHandler == null) { // 第一次初始化
			HandlerThread imageLoaderThread = new HandlerThread("image_loader");

			imageLoaderThread.start(); // 开始这个线程
			// 就可以在下面获取Looper对象了
			// 在这个线程里面建立消息队列
			mImageLoaderHandler = new ImageLoaderHandler(
					imageLoaderThread.getLooper());
		}
		// Does nothing while a download is in flight; the main-thread handler calls back in here
		// once the reply arrives.
		if (mImageLoaderIdle && mImageQueue.size() > 0) {
			// 分为已空闲跟未空闲
			// 如果空闲，则处理其他部分，接下来进入加载图片部分。
			// 先进后出的Stack
			ImageRef imageRef = mImageQueue.pop();

			Message message = mImageLoaderHandler.obtainMessage();
			message.what = MSG_REQUEST;
			message.obj = imageRef;
			mImageLoaderHandler.sendMessage(message);


			mImageLoaderIdle = false;
			//添加请求到正在加载队列
			mRequestQueue.add(imageRef);
		}
	}

	/**
	 * Holds one request. Only the five-argument constructor sets date, which the reply step
	 * compares against the view's tag.
	 */
	class ImageRef {
		String url;
		ImageView imageView;
		String filePath;
		int resId;
		int width = 0;
		int height = 0;
		String date;

		ImageRef(ImageView imageView, String url, String filePath, int resId,
				int width, int height) {
			this.imageView = imageView;
			this.url = url;
			this.filePath = filePath;
			this.resId = resId;
			this.width = width;
			this.height = height;

		}

		ImageRef(ImageView imageView, String url, String date, String filePath,
				int resId) {
			this.imageView = imageView;
			this.url = url;
			this.filePath = filePath;
			this.resId = resId;
			this.date = date;
		}
	}

	/**
	 * Runs on the "image_loader" thread, so the network read and the file save stay off the UI
	 * thread.
	 */
	class ImageLoaderHandler extends Handler {
		public ImageLoaderHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}
			switch (msg.what) {
			case MSG_REQUEST:
				Bitmap mBitmap = null;
				if (msg.obj != null && msg.obj instanceof ImageRef) {
					ImageRef imageRef = (ImageRef) msg.obj;
					String path = imageRef.url;
					if (path == null) {
						return;
					}

					Bitmap bitmap = null;
					try {
						// Failures such as a bad URL or an I/O error are printed and leave bitmap
						// null, which then flows through the scaling step below.
						URL url = new URL(path);

						InputStream is = url.openStream();
						bitmap = BitmapFactory.decodeStream(is);
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
						
					// Scales to 100 by 100 before saving, so the cached PNG holds the scaled image
					// and not the original.
					bitmap = BitmapUtil.getMyBitmap(bitmap, 100, 100); // 缩放图片
					if (bitmap != null && imageRef.imageView.getTag() != null) {
						mBitmap = bitmap;
						// Saved under the request's own identifier, not the view's current tag,
						// since the view may have been reused in the meantime.
						BitmapUtil.saveBitmapToSdcard(bitmap,
								StoragePaths.IMAGES_DIR, imageRef.date);
					}
			
				}

				// The reply is sent even when mBitmap is null, so a failed download still clears
				// the idle flag on the main thread and frees the next request.
				if (mImageManagerHandler != null) {
					Message message = mImageManagerHandler.obtainMessage();
					message.what = MSG_REPLY;
					message.obj = mBitmap;
					mImageManagerHandler.sendMessage(message);
				}

				break;
			case MSG_STOP:
				Looper looper = Looper.myLooper();
				// Quitting the looper ends the loader thread; nothing recreates it here because
				// mImageLoaderHandler stays non-null.
				looper.quit();
				break;
			}
		}
	}

	private void setImageBitmap(ImageView imageView, Bitmap bitmap,
			boolean fromNet) {
		// The bitmap goes into the image content, while displayImage puts the default picture in
		// the background, so the two layers are separate.
		imageView.setImageBitmap(bitmap);
	}
}
