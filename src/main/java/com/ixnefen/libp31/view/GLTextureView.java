package com.ixnefen.libp31.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.view.TextureView;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A TextureView driven like GLSurfaceView: a Renderer runs on a GL thread of the view's own, in
 * continuous or on-demand mode, with queued events and onPause/onResume. The EGL context is made
 * on resume (Renderer.onSurfaceCreated) and destroyed on pause.
 */
public class GLTextureView extends TextureView {

    public interface Renderer extends GLSurfaceView.Renderer {
    }

    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    /**
     * Guards every field below; the GL thread waits on it for work.
     */
    private final Object lock = new Object();
    private final ArrayList<Runnable> events = new ArrayList<>();
    private int clientVersion = 1;
    private Renderer renderer;
    private Thread glThread;
    private boolean exitRequested;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean renderRequested = true;
    private boolean paused;
    private SurfaceTexture surfaceTexture;
    private int width, height;
    private boolean sizeChanged;
    // EGL state, owned by the GL thread.
    private EGL10 egl;
    private EGLDisplay eglDisplay;
    private EGLConfig eglConfig;
    private EGLContext eglContext = EGL10.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL10.EGL_NO_SURFACE;

    public GLTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int w, int h) {
                synchronized (lock) {
                    surfaceTexture = surface;
                    setSize(w, h);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int w, int h) {
                synchronized (lock) {
                    setSize(w, h);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The texture is released on return, so the GL thread must let go of it first.
                synchronized (lock) {
                    surfaceTexture = null;
                    lock.notifyAll();
                    while (glThread != null && eglSurface != EGL10.EGL_NO_SURFACE) {
                        waitLock();
                    }
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    /**
     * Must be called before setRenderer.
     */
    public void setEGLContextClientVersion(int version) {
        clientVersion = version;
    }

    /**
     * Sets the renderer and starts the GL thread.
     */
    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
        startGlThread();
    }

    public void setRenderMode(int renderMode) {
        synchronized (lock) {
            this.renderMode = renderMode;
            lock.notifyAll();
        }
    }

    public void requestRender() {
        synchronized (lock) {
            renderRequested = true;
            lock.notifyAll();
        }
    }

    /**
     * Runs the event on the GL thread, ahead of the next frame.
     */
    public void queueEvent(Runnable event) {
        synchronized (lock) {
            events.add(event);
            lock.notifyAll();
        }
    }

    /**
     * Returns once the GL thread has destroyed the EGL context.
     */
    public void onPause() {
        synchronized (lock) {
            paused = true;
            lock.notifyAll();
            while (glThread != null && eglContext != EGL10.EGL_NO_CONTEXT) {
                waitLock();
            }
        }
    }

    public void onResume() {
        synchronized (lock) {
            paused = false;
            renderRequested = true;
            lock.notifyAll();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (renderer != null) {
            startGlThread();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        Thread thread;
        synchronized (lock) {
            thread = glThread;
            exitRequested = true;
            lock.notifyAll();
        }
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        super.onDetachedFromWindow();
    }

    private void startGlThread() {
        synchronized (lock) {
            if (glThread != null) {
                return;
            }
            exitRequested = false;
            glThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        renderLoop();
                    } finally {
                        synchronized (lock) {
                            releaseEgl(true);
                            glThread = null;
                            lock.notifyAll();
                        }
                    }
                }
            }, "GLTextureView");
            glThread.start();
        }
    }

    private void setSize(int w, int h) {
        width = w;
        height = h;
        sizeChanged = true;
        renderRequested = true;
        lock.notifyAll();
    }

    private void waitLock() {
        try {
            lock.wait();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void renderLoop() {
        while (true) {
            Runnable event = null;
            boolean created = false;
            boolean changed = false;
            int w = 0, h = 0;
            synchronized (lock) {
                while (true) {
                    if (exitRequested) {
                        return;
                    }
                    if (!events.isEmpty()) {
                        event = events.remove(0);
                        break;
                    }
                    if (paused || surfaceTexture == null) {
                        releaseEgl(paused);
                        lock.notifyAll();
                    } else if (renderRequested || renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
                        if (eglContext == EGL10.EGL_NO_CONTEXT) {
                            createContext();
                            created = true;
                        }
                        if (eglSurface == EGL10.EGL_NO_SURFACE) {
                            eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, surfaceTexture, null);
                            if (eglSurface == EGL10.EGL_NO_SURFACE
                                    || !egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                                throw new RuntimeException("EGL window surface failed: 0x"
                                        + Integer.toHexString(egl.eglGetError()));
                            }
                            changed = true;
                        }
                        changed |= sizeChanged;
                        sizeChanged = false;
                        renderRequested = false;
                        w = width;
                        h = height;
                        break;
                    }
                    waitLock();
                }
            }
            if (event != null) {
                event.run();
                continue;
            }
            GL10 gl = (GL10) eglContext.getGL();
            if (created) {
                renderer.onSurfaceCreated(gl, eglConfig);
            }
            if (changed) {
                renderer.onSurfaceChanged(gl, w, h);
            }
            renderer.onDrawFrame(gl);
            egl.eglSwapBuffers(eglDisplay, eglSurface);
        }
    }

    private void createContext() {
        egl = (EGL10) EGLContext.getEGL();
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(eglDisplay, new int[2]);
        int[] attribs = {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, clientVersion >= 2 ? EGL_OPENGL_ES2_BIT : 1,
                EGL10.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!egl.eglChooseConfig(eglDisplay, attribs, configs, 1, numConfigs) || numConfigs[0] == 0) {
            throw new RuntimeException("no EGL config");
        }
        eglConfig = configs[0];
        int[] contextAttribs = {EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL10.EGL_NONE};
        eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, contextAttribs);
        if (eglContext == EGL10.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext failed: 0x" + Integer.toHexString(egl.eglGetError()));
        }
    }

    /**
     * Destroys the window surface and, with destroyContext, the context. Called with the lock held.
     */
    private void releaseEgl(boolean destroyContext) {
        if (eglSurface != EGL10.EGL_NO_SURFACE) {
            egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(eglDisplay, eglSurface);
            eglSurface = EGL10.EGL_NO_SURFACE;
        }
        if (destroyContext && eglContext != EGL10.EGL_NO_CONTEXT) {
            egl.eglDestroyContext(eglDisplay, eglContext);
            eglContext = EGL10.EGL_NO_CONTEXT;
        }
    }
}
