/*
 * Draws a textured rectangle with its own GLSL program while a GL context is current. prepare must
 * run first: it resets mvpMatrix to identity, builds a six-vertex quad from width and height,
 * compiles a fragment shader chosen by textureTarget, and caches the attribute and uniform
 * locations. render then clears the frame, binds the texture and draws the quad from those
 * buffers. destroy deletes the program.
 */
package com.sydalix.sdk.renderer;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.sydalix.sdk.util.GLUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class RectRenderer implements IRenderer {
    public int positionLocation;
    public int texCoordLocation;
    public int mvpMatrixLocation;
    /**
     * prepare writes an identity matrix into this array, so it must hold 16 floats before prepare
     * runs.
     */
    public float[] mvpMatrix;

    /**
     * Width and height are in clip-space units, so with the identity matrix a 2 by 2 rectangle
     * spans -1 to 1 and fills the viewport.
     */
    public float width;
    public float height;
    public int program;
    /**
     * The same value picks the sampler type in prepare and the bind target in render, so the two
     * must agree with the texture passed to render.
     */
    public int textureTarget;

    public FloatBuffer vertexBuffer;
    public FloatBuffer texCoordBuffer;

    @Override
    public void render(int textureId, float[] stMatrix, long timestamp) {
        // The frame is cleared to green before the quad is drawn, so any area the quad does not
        // cover shows green.
        GLES20.glClearColor(0f, 1f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);

        // A textureId of 0 or below skips binding, so the shader samples whatever texture is
        // already bound to unit 0.
        if (textureId > 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(textureTarget, textureId);
        }
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        // There are 3 floats per vertex, so 18 floats give 6 vertices, which are drawn as two
        // triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexBuffer.capacity() / 3);

        // Only the latest GL error is logged, and rendering continues without throwing.
        int err = GLES20.glGetError();
        if (err != GLES20.GL_NO_ERROR) {
            Log.e("RectRenderer", new StringBuilder().append("xdf glError ").append(err).toString());
        }
    }

    @Override
    public void destroy() {
        if (program >= 0) {
            GLES20.glDeleteProgram(program);
            // Setting program to -1 means a second destroy deletes nothing.
            program = -1;
        }
    }

    @Override
    public void prepare() {
        Matrix.setIdentityM(mvpMatrix, 0);

        // With width and height both 2, the triangles are (-1,-1),(1,1),(-1,1) and
        // (1,1),(-1,-1),(1,-1), which together cover the whole square.
        float[] vertexCoords = {
                -width / 2, -height / 2, 0f,
                width / 2, height / 2, 0f,
                -width / 2, height / 2, 0f,
                width / 2, height / 2, 0f,
                -width / 2, -height / 2, 0f,
                width / 2, -height / 2, 0f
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
        // External OES textures can only be sampled through samplerExternalOES, which needs the
        // extension directive as the first line of the shader.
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

        // These names must match the attribute and uniform names in the shader strings above, or
        // the lookups do not find them.
        positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "aTexCoor");
        mvpMatrixLocation = GLES20.glGetUniformLocation(program, "uMVPMatrix");

        // Each pair matches the vertex at the same index. For example, vertex (-1,-1) gets (0,1)
        // and vertex (1,1) gets (1,0), so the top of the quad samples v=0.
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
