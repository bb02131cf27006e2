package com.example.opengl.render.mesh;

/**
 * One wall of the box around the 3D thermal model: a square face of the cube reaching to
 * +-H (the ends of the marker axis lines, IROpen3DTools' 1.3), turned to face the inside. So
 * from outside only the far walls show, as a backdrop, and the near ones are left out.
 */
public class SimplePlane extends Mesh {
    /**
     * The types index FACES, so their order must match its rows.
     */
    public static final int TYPE_FORWARD = 0;
    public static final int TYPE_BACK = 1;
    public static final int TYPE_UP = 2;
    public static final int TYPE_DOWN = 3;
    public static final int TYPE_LEFT = 4;
    public static final int TYPE_RIGHT = 5;

    private static final float H = 1.3f;

    /** Corners of each face, counter-clockwise seen from inside the box. */
    private static final float[][] FACES = {
            {-H, -H, -H, H, -H, -H, H, H, -H, -H, H, -H}, // forward: z = -H
            {-H, H, H, H, H, H, H, -H, H, -H, -H, H},     // back: z = +H
            {-H, H, -H, H, H, -H, H, H, H, -H, H, H},     // up: y = +H
            {-H, -H, H, H, -H, H, H, -H, -H, -H, -H, -H}, // down: y = -H
            {-H, -H, -H, -H, H, -H, -H, H, H, -H, -H, H}, // left: x = -H
            {H, -H, H, H, H, H, H, H, -H, H, -H, -H},     // right: x = +H
    };

    public SimplePlane(int type) {
        // type must be 0..5; any other value throws ArrayIndexOutOfBoundsException.
        setVertices(FACES[type]);
        // Two triangles, 0-1-2 and 0-2-3, keep the corners' counter-clockwise turn, so both face
        // inward.
        setIndices(new short[]{0, 1, 2, 0, 2, 3});
        // The bitmap's top row (t = 0) goes to corners 2 and 3. On the forward face these lie at y
        // = +H, so the image stands upright.
        setTextureCoordinates(new float[]{0f, 1f, 1f, 1f, 1f, 0f, 0f, 0f});
    }
}
