/*
 * Runs a renderer on its own daemon thread driven by SurfaceHolder callbacks: the callbacks and
 * public setters only change shared fields under one lock and notify it, while the render thread
 * waits on that lock, takes one job per pass and runs it outside the lock. Each pass checks exit
 * first, then queued events, then surface creation, destruction, resize and finally drawing, so
 * queued events run before any pending draw. setRenderer starts the thread; detaching from the
 * window tells it to exit and reattaching starts a fresh one.
 */
package com.alvaza.internal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayDeque;

/**
 * The view the engine renders into: a SurfaceView with its own render thread. Events queued with
 * queueEvent run on that thread; the renderer is told when the surface is created, resized and
 * destroyed, and draws on requestRender (RENDERMODE_WHEN_DIRTY) or continuously
 * (RENDERMODE_CONTINUOUSLY). The GL context itself belongs to the native renderer, which is not part
 * of this build; the thread calls the renderer with no EGL surface bound.
 */
public abstract class GL2ViewBase extends SurfaceView implements SurfaceHolder.Callback {

    public static final int RENDERMODE_WHEN_DIRTY = 0;
    public static final int RENDERMODE_CONTINUOUSLY = 1;

    /** The renderer driven by the view's render thread. */
    public interface Renderer {
        void onSurfaceCreated();

        void onSurfaceChanged(int width, int height);

        /** Returns true when a frame was drawn. */
        boolean onDrawFrame();

        void onSurfaceDestroyed();
    }

    /**
     * Guards the event queue and the renderer, surface, mode and request fields shared with the
     * render thread; each writer calls notifyAll so a waiting render thread rechecks its
     * conditions.
     */
    private final Object lock = new Object();
    private final ArrayDeque<Runnable> events = new ArrayDeque<>();
    private Renderer renderer;
    private RenderThread thread;
    private int renderMode = RENDERMODE_CONTINUOUSLY;
    /**
     * Starts true so the first pass after the surface is created draws a frame even in
     * RENDERMODE_WHEN_DIRTY.
     */
    private boolean renderRequested = true;
    private boolean hasSurface;
    private boolean sizeChanged;
    private int surfaceWidth;
    private int surfaceHeight;
    private int eglContextClientVersion = 2;

    public GL2ViewBase(Context context) {
        this(context, null);
    }

    public GL2ViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /** Sets up the renderer (translucent surface, depth and stencil bits). */
    public abstract void initRenderer(boolean translucent, int depth, int stencil);

    public void setEGLContextClientVersion(int version) {
        eglContextClientVersion = version;
    }

    public int getEGLContextClientVersion() {
        return eglContextClientVersion;
    }

    /** Kept for the native renderer's surface format; the render thread binds no EGL surface. */
    public void setEGLConfigChooser(boolean translucent, int depth, int stencil) {
    }

    /**
     * A second call throws; the thread starts at once but, apart from running queued events, waits
     * until surfaceCreated sets hasSurface.
     */
    public void setRenderer(Renderer r) {
        synchronized (lock) {
            if (renderer != null) {
                throw new IllegalStateException("setRenderer has already been called for this instance.");
            }
            renderer = r;
            thread = new RenderThread();
            thread.start();
        }
    }

    public void setRenderMode(int mode) {
        synchronized (lock) {
            renderMode = mode;
            lock.notifyAll();
        }
    }

    public int getRenderMode() {
        synchronized (lock) {
            return renderMode;
        }
    }

    public void requestRender() {
        synchronized (lock) {
            renderRequested = true;
            lock.notifyAll();
        }
    }

    /**
     * Events run on the render thread in the order queued, ahead of any surface work or draw; null
     * is rejected here because ArrayDeque would otherwise throw NullPointerException.
     */
    public void queueEvent(Runnable r) {
        if (r == null) {
            throw new IllegalArgumentException("r must not be null");
        }
        synchronized (lock) {
            events.add(r);
            lock.notifyAll();
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        synchronized (lock) {
            hasSurface = true;
            lock.notifyAll();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        synchronized (lock) {
            surfaceWidth = width;
            surfaceHeight = height;
            sizeChanged = true;
            // Also requests a draw, so after onSurfaceChanged (checked first) the renderer draws
            // at the new size even in RENDERMODE_WHEN_DIRTY.
            renderRequested = true;
            lock.notifyAll();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only flags the loss and returns; onSurfaceDestroyed runs later on the render thread
        // without this callback waiting for it.
        synchronized (lock) {
            hasSurface = false;
            lock.notifyAll();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        RenderThread old;
        synchronized (lock) {
            old = thread;
            // Restarts only after onDetachedFromWindow marked the current thread to exit; on a
            // first attach, or with no renderer, nothing happens.
            if (renderer == null || old == null || !old.exit) {
                return;
            }
        }
        // Joins outside the lock because the old thread needs the lock to see exit and finish, so
        // holding it here would deadlock.
        try {
            old.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (lock) {
            thread = new RenderThread();
            thread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        RenderThread t;
        synchronized (lock) {
            t = thread;
            if (t != null) {
                // The thread ends after calling onSurfaceDestroyed if it had created the surface;
                // nothing restarts it until onAttachedToWindow.
                t.exit = true;
                lock.notifyAll();
            }
        }
    }

    private final class RenderThread extends Thread {
        boolean exit;

        RenderThread() {
            super("GL2ViewBase-render");
            setDaemon(true);
        }

        @Override
        public void run() {
            // Local to each thread, so a thread started on reattach calls onSurfaceCreated again
            // for a surface that already exists.
            boolean created = false;
            try {
                while (true) {
                    Runnable event = null;
                    boolean draw = false;
                    boolean create = false;
                    boolean destroy = false;
                    boolean resize = false;
                    int w = 0;
                    int h = 0;
                    synchronized (lock) {
                        while (true) {
                            if (exit) {
                                // onSurfaceDestroyed is owed only if this thread called
                                // onSurfaceCreated.
                                destroy = created;
                                break;
                            }
                            if (!events.isEmpty()) {
                                event = events.poll();
                                break;
                            }
                            if (hasSurface && !created) {
                                create = true;
                                break;
                            }
                            if (!hasSurface && created) {
                                destroy = true;
                                break;
                            }
                            // A size that arrives before creation stays pending: surfaceCreated
                            // then surfaceChanged(1080, 1920) gives a create pass, a resize pass
                            // with 1080 x 1920, then a draw pass.
                            if (created && sizeChanged) {
                                sizeChanged = false;
                                resize = true;
                                w = surfaceWidth;
                                h = surfaceHeight;
                                break;
                            }
                            if (created && (renderRequested || renderMode == RENDERMODE_CONTINUOUSLY)) {
                                renderRequested = false;
                                draw = true;
                                break;
                            }
                            // Reached only when no job is due; an interrupt here or in the sleep
                            // below ends the thread through the outer catch.
                            lock.wait();
                        }
                    }
                    // The job runs outside the lock so UI-thread callbacks and setters are not
                    // blocked while the renderer works.
                    if (event != null) {
                        event.run();
                    } else if (create) {
                        renderer.onSurfaceCreated();
                        created = true;
                    } else if (destroy) {
                        renderer.onSurfaceDestroyed();
                        created = false;
                        if (exit) {
                            return;
                        }
                    } else if (resize) {
                        renderer.onSurfaceChanged(w, h);
                    } else if (draw) {
                        renderer.onDrawFrame();
                        // Sleeping 16 ms caps continuous drawing at about 62 frames per second
                        // (1000 / 16).
                        if (renderMode == RENDERMODE_CONTINUOUSLY) {
                            Thread.sleep(16);
                        }
                    } else if (exit) {
                        return;
                    }
                }
            } catch (InterruptedException ignored) {
            }
        }
    }
}
