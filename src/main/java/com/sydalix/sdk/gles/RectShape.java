package com.sydalix.sdk.gles;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.sydalix.sdk.util.GLUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A textured quad; with width and height 2 and an identity matrix it spans clip space from -1 to 1
 * on both axes.
 */
public class RectShape {
    public FloatBuffer vertexBuffer;
    public FloatBuffer texCoordBuffer;

    public int positionLocation;
    public int texCoordLocation;
    public int mvpMatrixLocation;
    public int program = -1;

    public float[] mvpMatrix = new float[16];

    public float width = 2f;
    public float height = 2f;

    public int textureTarget = GLES20.GL_TEXTURE_2D;
    /**
     * initBuffers runs here, before any caller can change textureTarget, width or height, so the
     * first program always uses the sampler2D shader for a 2 by 2 quad.
     */
    public RectShape() {
        initBuffers();
    }

    /**
     * Builds new buffers and compiles a new program on each call, so it needs a current GL
     * context.
     */
    public void initBuffers() {
        Matrix.setIdentityM(mvpMatrix, 0);

        // Two triangles sharing the diagonal from bottom-left to top-right: 6 vertices of 3
        // floats, 18 floats or 72 bytes.
        float[] vertexCoords = {
                -width / 2, -height / 2, 0.0f,
                width / 2, height / 2, 0.0f,
                -width / 2, height / 2, 0.0f,
                width / 2, height / 2, 0.0f,
                -width / 2, -height / 2, 0.0f,
                width / 2, -height / 2, 0.0f
        };

        // initialize vertex byte buffer for shape coordinates
        ByteBuffer bb = ByteBuffer.allocateDirect(
                // (# of coordinate values * 4 bytes per float)
                vertexCoords.length * 4);
        // use the device hardware's native byte order
        bb.order(ByteOrder.nativeOrder());

        // create a floating point buffer from the ByteBuffer
        vertexBuffer = bb.asFloatBuffer();
        // add the coordinates to the FloatBuffer
        vertexBuffer.put(vertexCoords);
        // set the buffer to read the first coordinate
        vertexBuffer.position(0);


        String vsCode =
                "uniform mat4 uMVPMatrix;\n" +
                "attribute vec4 a_Position;\n" +
                "attribute vec2 aTexCoor;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform float uAngle;\n" +
                "void main(){\n" +
                "    gl_Position = uMVPMatrix * a_Position;\n" +
                "    vTextureCoord = aTexCoor;//(uMVPMatrix * a_Position).xy;\n" +
                "}\n";

        String fsCode = "";
        // External OES textures need the extension and a samplerExternalOES uniform; a sampler2D
        // cannot read them.
        if (textureTarget == GLES11Ext.GL_TEXTURE_EXTERNAL_OES) {
            fsCode = "#extension GL_OES_EGL_image_external : require\n" +
                    "precision mediump float;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "uniform samplerExternalOES uTexture;\n" +
                    "\n" +
                    "void main() {\n" +
                    "    gl_FragColor = texture2D(uTexture, vTextureCoord); // vec4(1.0, 0.0, 0.0, 1.0);\n" +
                    "}\n";
        } else {
            fsCode = "precision mediump float;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "uniform sampler2D uTexture;\n" +
                    "\n" +
                    "void main() {\n" +
                    "    gl_FragColor = texture2D(uTexture, vTextureCoord); // vec4(1.0, 0.0, 0.0, 1.0);\n" +
                    "}\n";
        }
        program = GLUtil.createProgram(vsCode, fsCode);

        positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "aTexCoor");
        mvpMatrixLocation = GLES20.glGetUniformLocation(program, "uMVPMatrix");

        // The t coordinate is flipped: the bottom-left vertex reads (0, 1) and the top-left reads
        // (0, 0).
        final float TEX_VERTEX[] = {
                0.0f, 1.0f,
                1.0f, 0.0f,
                0.0f, 0.0f,
                1.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f
        };

        // initialize byte buffer for texture coordinates
        ByteBuffer bb2 = ByteBuffer.allocateDirect(
                // (# of vertices * 2 values * 4 bytes per float)
                vertexCoords.length / 3 * 2 * 4);
        // use the device hardware's native byte order
        bb2.order(ByteOrder.nativeOrder());

        // create a floating point buffer from the ByteBuffer
        texCoordBuffer = bb2.asFloatBuffer();
        // add the coordinates to the FloatBuffer
        texCoordBuffer.put(TEX_VERTEX);
        // set the buffer to read the first coordinate
        texCoordBuffer.position(0);

    }
}
