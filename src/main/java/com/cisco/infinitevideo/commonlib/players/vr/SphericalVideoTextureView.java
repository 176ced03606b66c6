/*
 * Draws the frames of a video decoder on the inside of a textured sphere with OpenGL ES 2.0 on a
 * HandlerThread of its own, aiming the camera by yaw and pitch. When the TextureView's surface
 * becomes available, the GL thread sets up EGL, the shaders, the sphere mesh and an external
 * texture wrapped in a SurfaceTexture. A Surface over that texture then goes back to the UI
 * thread, to every Ready waiting in getVideoDecodeSurface. Each decoded frame triggers draw on the
 * GL thread, which latches the frame and redraws with the current angles. On destruction the EGL
 * objects are released on the GL thread before it quits.
 */
package com.cisco.infinitevideo.commonlib.players.vr;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a 360 (equirectangular) video from inside a sphere; the view direction follows onScroll
 */
public class SphericalVideoTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = SphericalVideoTextureView.class.getName();
    /**
     * The mesh is 33 × 65 vertices, with the seam column duplicated, and 32 × 64 × 2 = 4096
     * triangles; 2145 vertices fit the short indices.
     */
    private static final int ROWS = 32, COLUMNS = 64;
    /**
     * 10 pixels of scrolling turn the view by 1 degree.
     */
    private static final float DEGREES_PER_PIXEL = 0.1f;
    /**
     * uTex applies the SurfaceTexture's transform to each vertex's u, v before sampling.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMvp; uniform mat4 uTex; attribute vec4 aPos; attribute vec4 aTex; varying vec2 vTex;\n" +
            "void main() { gl_Position = uMvp * aPos; vTex = (uTex * aTex).xy; }";
    /**
     * Sampling an external OES texture needs this extension and samplerExternalOES instead of
     * sampler2D.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float; uniform samplerExternalOES sTex; varying vec2 vTex;\n" +
            "void main() { gl_FragColor = texture2D(sTex, vTex); }";

    public interface Ready {
        void ready(Surface surface);
    }

    /**
     * Callers waiting for the decode surface; drained on the UI thread once the surface exists.
     */
    private final List<Ready> pending = new ArrayList<>();
    private HandlerThread glThread;
    private Handler glHandler;
    /**
     * Set on the UI thread and cleared when the surface is destroyed, so a later caller either
     * gets it at once or waits.
     */
    private Surface decodeSurface;
    /**
     * Written by onScroll and read by draw on the GL thread; volatile makes each new value visible
     * there.
     */
    private volatile float yaw, pitch;

    // GL state, used on the GL thread only
    private EGLDisplay eglDisplay;
    private EGLContext eglContext;
    private EGLSurface eglSurface;
    private SurfaceTexture videoTexture;
    private int program, width, height;
    private FloatBuffer vertices;
    private ShortBuffer indices;
    /**
     * Scratch matrices reused on every frame, so draw allocates nothing.
     */
    private final float[] texMatrix = new float[16], projection = new float[16], view = new float[16], mvp = new float[16];

    public SphericalVideoTextureView(Context context) {
        this(context, null);
    }

    public SphericalVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /**
     * Gives the surface the video decoder renders into, once the view is ready
     */
    public void getVideoDecodeSurface(Ready ready) {
        // When the surface already exists, the callback runs at once on the caller's thread.
        if (decodeSurface != null) {
            ready.ready(decodeSurface);
        } else {
            pending.add(ready);
        }
    }

    /**
     * Turns the view direction by the scrolled distance
     */
    public boolean onScroll(float distanceX, float distanceY) {
        yaw += distanceX * DEGREES_PER_PIXEL;
        pitch = Math.max(-90, Math.min(90, pitch + distanceY * DEGREES_PER_PIXEL));
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, final int w, final int h) {
        // One GL thread per surface; the EGL context is current only there, so every GL call goes
        // through glHandler.
        glThread = new HandlerThread(TAG);
        glThread.start();
        glHandler = new Handler(glThread.getLooper());
        glHandler.post(new Runnable() {
            @Override
            public void run() {
                initGl(surfaceTexture, w, h);
                final Surface surface = new Surface(videoTexture);
                // View.post moves the handover to the UI thread, where pending and decodeSurface
                // are handled.
                post(new Runnable() {
                    @Override
                    public void run() {
                        decodeSurface = surface;
                        for (Ready ready : pending)
                            ready.ready(surface);
                        pending.clear();
                    }
                });
            }
        });
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, final int w, final int h) {
        // The size is stored on the GL thread, where draw reads it; the next frame uses the new
        // viewport.
        glHandler.post(new Runnable() {
            @Override
            public void run() {
                width = w;
                height = h;
            }
        });
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Later callers queue in pending until a new surface arrives.
        decodeSurface = null;
        glHandler.post(new Runnable() {
            @Override
            public void run() {
                videoTexture.release();
                // Detaches the context from the thread before it and the window surface are
                // destroyed.
                EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroySurface(eglDisplay, eglSurface);
                EGL14.eglDestroyContext(eglDisplay, eglContext);
                EGL14.eglTerminate(eglDisplay);
            }
        });
        // quitSafely still runs the release posted above, because messages already due are handled
        // before the looper stops.
        glThread.quitSafely();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    private void initGl(SurfaceTexture surfaceTexture, int w, int h) {
        width = w;
        height = h;
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(eglDisplay, version, 0, version, 1);
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Asks for one RGB888 config that supports ES 2.0; configs[0] is used as returned.
        EGL14.eglChooseConfig(eglDisplay, new int[]{EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE}, 0, configs, 0, 1, count, 0);
        // Client version 2 matches the ES 2.0 shaders.
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        // A window surface over the view's SurfaceTexture, so each swap shows up in this
        // TextureView.
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surfaceTexture, new int[]{EGL14.EGL_NONE}, 0);
        // From here on, every GL call must run on this thread.
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);

        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        buildSphere();

        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // The decoder writes frames into this SurfaceTexture, which feeds the external texture
        // bound above.
        videoTexture = new SurfaceTexture(texture[0]);
        // Frame callbacks arrive on glHandler, so draw runs on the thread where the context is
        // current.
        videoTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture st) {
                draw();
            }
        }, glHandler);
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    // unit sphere seen from inside: x, y, z, u, v per vertex
    private void buildSphere() {
        // Five floats per vertex, 33 × 65 × 5 = 10725 in all; the last column repeats the first at
        // u = 1, so the texture wraps without a gap.
        float[] data = new float[(ROWS + 1) * (COLUMNS + 1) * 5];
        int n = 0;
        for (int row = 0; row <= ROWS; row++) {
            // Latitude runs from -π/2 at row 0, the bottom with y = -1, up to π/2 at the top row.
            double lat = Math.PI * row / ROWS - Math.PI / 2;
            for (int col = 0; col <= COLUMNS; col++) {
                double lon = 2 * Math.PI * col / COLUMNS;
                data[n++] = (float) (Math.cos(lat) * Math.sin(lon));
                data[n++] = (float) Math.sin(lat);
                // Longitude 0 lies on -z, the direction the camera faces before any rotation.
                data[n++] = (float) (-Math.cos(lat) * Math.cos(lon));
                data[n++] = (float) col / COLUMNS;
                // v is 1 at the bottom row and 0 at the top row.
                data[n++] = 1 - (float) row / ROWS;
            }
        }
        short[] order = new short[ROWS * COLUMNS * 6];
        n = 0;
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLUMNS; col++) {
                // a is the vertex at (row, col) and b the vertex above it in the next row; each
                // quad becomes two triangles.
                short a = (short) (row * (COLUMNS + 1) + col), b = (short) (a + COLUMNS + 1);
                order[n++] = a; order[n++] = b; order[n++] = (short) (a + 1);
                order[n++] = (short) (a + 1); order[n++] = b; order[n++] = (short) (b + 1);
            }
        }
        // Client-side vertex arrays need direct native-order buffers; put leaves the position at
        // the end, so draw resets it before each use.
        vertices = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(data);
        indices = ByteBuffer.allocateDirect(order.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer().put(order);
    }

    private void draw() {
        // Latches the newest decoded frame into the texture; this has to run on the thread that
        // owns the context.
        videoTexture.updateTexImage();
        videoTexture.getTransformMatrix(texMatrix);

        // A 90-degree vertical field of view; before the view is sized, a height of 0 uses aspect
        // 1 to avoid dividing by zero, and the range 0.1 to 10 encloses the unit sphere.
        Matrix.perspectiveM(projection, 0, 90, height == 0 ? 1 : (float) width / height, 0.1f, 10);
        Matrix.setIdentityM(view, 0);
        // Yaw turns about the world Y axis and pitch then tilts about the camera's X axis, so
        // looking up or down does not roll the horizon.
        Matrix.rotateM(view, 0, pitch, 1, 0, 0);
        Matrix.rotateM(view, 0, yaw, 0, 1, 0);
        // There is no model matrix, so the camera stays at the sphere's centre.
        Matrix.multiplyMM(mvp, 0, projection, 0, view, 0);

        GLES20.glViewport(0, 0, width, height);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMvp"), 1, false, mvp, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTex"), 1, false, texMatrix, 0);
        int pos = GLES20.glGetAttribLocation(program, "aPos"), tex = GLES20.glGetAttribLocation(program, "aTex");
        vertices.position(0);
        // A stride of 20 bytes is 5 floats; offset 0 holds x, y, z and offset 3 holds u, v in the
        // same buffer.
        GLES20.glVertexAttribPointer(pos, 3, GLES20.GL_FLOAT, false, 20, vertices);
        vertices.position(3);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 20, vertices);
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glEnableVertexAttribArray(tex);
        indices.position(0);
        // capacity() is every index, 32 × 64 × 6 = 12288.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.capacity(), GLES20.GL_UNSIGNED_SHORT, indices);
        // The swap shows the finished frame in the TextureView.
        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
    }
}
