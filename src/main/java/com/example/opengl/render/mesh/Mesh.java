/*
 * Holds direct buffers for a mesh's vertices (three floats each), indices and texture coordinates
 * (two floats each), filled through the protected setters. loadBitmap only stores the bitmap and
 * sets a flag. The next draw, on the GL thread, creates the texture and clears the flag, and later
 * draws reuse that texture id. draw switches off again the client states, texturing and culling it
 * turned on.
 */
package com.example.opengl.render.mesh;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured triangle mesh for the fixed pipeline: its vertices, triangle indices and texture
 * coordinates, a z offset, and the bitmap it shows (sent to GL on the first draw, on the GL
 * thread). Only the faces whose vertices turn counter-clockwise towards the eye are drawn.
 */
public class Mesh {
    private FloatBuffer verticesBuffer;
    private ShortBuffer indicesBuffer;
    private FloatBuffer textureBuffer;
    private int numOfIndices;
    private float z;
    private Bitmap bitmap;
    private boolean loadTexture;
    private int textureId = -1;

    protected void setVertices(float[] vertices) {
        // GL reads these arrays from native memory, so they must be direct buffers in native byte
        // order, at 4 bytes per float.
        verticesBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put leaves the position at the end; rewinding to 0 makes GL read from the first value.
        verticesBuffer.put(vertices).position(0);
    }

    protected void setIndices(short[] indices) {
        indicesBuffer = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        indicesBuffer.put(indices).position(0);
        // The count of indices, not triangles: six indices draw two triangles.
        numOfIndices = indices.length;
    }

    protected void setTextureCoordinates(float[] coordinates) {
        textureBuffer = ByteBuffer.allocateDirect(coordinates.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(coordinates).position(0);
    }

    public void setZ(float z) {
        this.z = z;
    }

    public void loadBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        loadTexture = bitmap != null;
    }

    public void draw(GL10 gl) {
        gl.glFrontFace(GL10.GL_CCW);
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glCullFace(GL10.GL_BACK);
        gl.glColor4f(1f, 1f, 1f, 1f);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, verticesBuffer);
        if (loadTexture) {
            int[] textures = new int[1];
            gl.glGenTextures(1, textures, 0);
            textureId = textures[0];
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            loadTexture = false;
        }
        // textureId stays -1 until a bitmap has been uploaded, so an untextured mesh is drawn in
        // the white colour set above.
        if (textureId != -1) {
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        }
        // The z offset is pushed and popped around the draw so it does not move anything drawn
        // after this mesh.
        gl.glPushMatrix();
        gl.glTranslatef(0f, 0f, z);
        gl.glDrawElements(GL10.GL_TRIANGLES, numOfIndices, GL10.GL_UNSIGNED_SHORT, indicesBuffer);
        gl.glPopMatrix();
        if (textureId != -1) {
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glDisable(GL10.GL_TEXTURE_2D);
        }
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisable(GL10.GL_CULL_FACE);
    }
}
