/*
 * Copies a directory tree file by file and reports progress to an IExport2 listener on a 0 to 1000
 * scale, either on the calling thread or on a ThreadPoolUtils worker. The constructor sizes the
 * source once and process then starts the copy. copyDirectory recurses, copyFile streams 4 KB
 * chunks and calls back after each, and that callback turns bytes into permille from the shared
 * completedBytes and totalSize. A true return from the listener sets the shared cancelled flag,
 * which stops both the chunk loop and the directory loop.
 */
package com.alvaza.base.lib.utils;

import android.os.Handler;
import android.os.Message;

import com.alvaza.base.lib.utils.FileUtils.IExport2;
import com.alvaza.base.lib.utils.ThreadPoolUtils.ThreadPoolRunnable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class CopyFolderImp {
	private File source, target;
	private IExport2 listener;
	/**
	 * Bytes of files already fully copied, summed across the whole tree.
	 */
	private int completedBytes = 0;
	private long totalSize = 0;

	private boolean cancelled = false;
	private boolean background = false;

	private final int progressMessageId = 798;
	private Handler progressHandler = null;
	private long lastUpdateTime = 0;
	private int lastProgress = 0;
	/**
	 * Minimum milliseconds between throttled progress reports.
	 */
	private int updateInterval = 150;

	public CopyFolderImp(File source, File target, IExport2 listener) {
		this.source = source;
		this.target = target;
		this.listener = listener;
		if (source!=null && target!=null) {
			if (source.exists()) {
				// Sized only when the source exists; otherwise process reports an error and copies
				// nothing.
				totalSize = FileUtils.getFolderSize(source);
			}
		}
	}

	public void process(boolean background) {
		this.background = background;
		boolean notifyProgress = listener != null;
		if (background) {
			initHandler();
		}
		if (source != null && source.exists() && target != null) {
			if (notifyProgress) {
				listener.onProgress(0, 1000);
			}
			if (background) {
				final boolean listenerPresent = notifyProgress;
				ThreadPoolUtils.executeEx(new ThreadPoolRunnable() {
					@Override
					public void onBackground() {
						copyDirectory(source, target);
						publishProgress(1000);

					}

					@Override
					public void onprogressUpdate(int progress) {
						if (listenerPresent) {
							// Forwards the value unclamped, unlike notifyProgress which caps at
							// 999; a true return cancels the copy.
							if (listener.onProgress(progress, 1000)) {
								cancelled = true;
							}
						}
					}
				});
			} else {
				copyDirectory(source, target);

				if (notifyProgress) {
					listener.onProgress(1000, 1000);
				}

			}
		} else if (notifyProgress) {
			listener.onError();
		}
	}

	private void initHandler() {
		// The no-argument Handler binds to the looper of the thread calling process, so progress
		// messages sent from the worker are handled back on that thread.
		progressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == progressMessageId) {
					if (listener != null) {
						cancelled = notifyProgress(msg.arg1);
					}
				}
			}
		};
	}

	private void copyDirectory(final File sourceFile, final File targetFile) {
		try {
			if (!targetFile.exists()) {
				targetFile.mkdirs();
			}
			String[] file = sourceFile.list();
			for (int i = 0; i < file.length && !cancelled; i++) {
				File sourceSubFile = new File(sourceFile, file[i]);
				File targetSubFile = new File(targetFile, file[i]);
				if (sourceSubFile.isFile()) {
					copyFile(sourceSubFile, targetSubFile, new CallBack() {
						@Override
						public boolean onProgress(long progress, long sourceSize) {

							final int compledProgress;
							if (progress < sourceSize) {
								// Example: totalSize 2000, completedBytes 500 and 300 bytes into
								// the current file give (800 / 2000) * 1000 = 400.
								compledProgress = (int) ((completedBytes + progress) / (float) totalSize * 1000);
							} else {
								compledProgress = (int) ((completedBytes + sourceSize) / (float) totalSize * 1000);
								// A finished file is folded into completedBytes; an empty file
								// never calls back and adds nothing.
								completedBytes += sourceSize;
							}

							final long currTime = System.currentTimeMillis();

							// Reports at most once per interval and only when progress grew, but
							// always lets 1000 or more through.
							if ((currTime - lastUpdateTime > updateInterval && compledProgress > lastProgress)
									|| compledProgress >= 1000) {
								lastUpdateTime = currTime;
								lastProgress = compledProgress;
								if (background && progressHandler != null) {
									progressHandler.obtainMessage(progressMessageId, compledProgress, compledProgress)
											.sendToTarget();
									// In background the listener answers later on the handler
									// thread, so this returns the flag as last set there.
									return cancelled;
								} else {
									cancelled = notifyProgress(compledProgress);
									return cancelled;
								}
							} else if (background) {
								return cancelled;
							}
							return false;
						}

						@Override
						public void onError() {
						}
					});
				}
				if (sourceSubFile.isDirectory()) {
					copyDirectory(sourceSubFile, targetSubFile);
				}
			}
		} catch (Exception e) {
			// Any exception ends the copy of the rest of this directory and is only printed.
			e.printStackTrace();
		}
	}

	private boolean notifyProgress(int progress) {
		if (listener != null) {
			// Capped at 999 so full completion comes only from the explicit final call.
			return listener.onProgress(Math.min(progress, 999), 1000);
		}
		return false;
	}

	private void copyFile(File sourceFile, File targetFile, CallBack onCancel) {
		FileInputStream input = null;
		FileOutputStream output = null;
		try {
			int numRead;

			byte[] buf = new byte[1024 * 4];
			long total = 0;
			boolean hasCallback = onCancel != null;

			input = new FileInputStream(sourceFile);
			output = new FileOutputStream(targetFile);
			// The byte count available on a freshly opened file stream serves as the file size for
			// the progress math.
			long sourceSize = input.available();
			while ((numRead = input.read(buf)) != -1) {
				output.write(buf, 0, numRead);

				if (hasCallback) {
					total += numRead;
					// A true return stops this file's copy; the streams are still closed in
					// finally.
					if (onCancel.onProgress(total, sourceSize)) {
						break;
					}
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (input != null)
				try {
					input.close();
				} catch (IOException e) {
				}

			if (output != null)
				try {
					output.flush();
					output.close();
				} catch (IOException e) {

				}
		}
	}

	public interface CallBack {
		boolean onProgress(long progress, long sourceSize);

		void onError();
	}

}
