/*
 * Converts a gray thermal frame into height-field mesh data and marker geometry. One of the two
 * init methods must run first: it loads the color image and its gray copy and sets the grid size
 * and the half-sizes that map row and column indices to roughly -1..1. The vertex, index and color
 * methods then read those shared Mats pixel by pixel in the same row-major order, so vertex k of a
 * vertex array is pixel (k/cls, k%cls) and lines up with the index and color arrays.
 * getRandomPoint locates the hottest, coldest and a chosen pixel, from a cached Celsius matrix
 * when raw bytes are given or else from gray levels, returns crosshair line geometry and colors
 * for one of them, and stores the chosen pixel's temperature in selTemp.
 */
package com.example.opengl.render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class IROpen3DTools {

    static {System.loadLibrary("opencv_java4");}

    /**
     * Index order filled by getRandomPoint through linePointOrder; null until that method first
     * runs.
     */
    private int[] linePointInt = null;

    /**
     * BGR color image with three 8-bit channels: the decoded file in init(String), or the
     * pseudo-color result in init(byte[],int).
     */
    public Mat image = null;
    /**
     * Single-channel 8-bit gray copy from which every height is derived as z = (gray-128)/128, so
     * gray 0 gives -1 and gray 255 gives about 0.992.
     */
    public Mat gray_image = null;
    /**
     * Row and column counts of the grid; both stay 0 until an init method runs, so the pixel loops
     * do nothing before that.
     */
    public int rws =0;
    public int cls =0;

    /**
     * Half of the row and column counts. Both start at 0 because rws is 0 at construction; each
     * init sets halfx to rws/2 and halfy to cls/2. Row i maps to (i-halfx)/halfx, so with 192 rows
     * row 0 gives -1 and row 191 gives 95/96, about 0.99.
     */
    public float halfx=rws/2f;
    public float halfy=rws/2f;

    static float[] pointColors2 = {1.0f, 0.0f, 0.0f, 0.0f,  0.0f, 0.0f, 1.0f, 0.0f};
    /**
     * RGBA colors that getRandomPoint picks at offset type*4: red for the hottest point, green for
     * the coldest and for the selected point, all at alpha 0.5.
     */
    static float[] pointColors3 = {1.0f, 0.0f, 0.0f, 0.5f,  0.0f, 1.0f, 0.0f, 0.5f,  0.0f, 1.0f, 0.0f, 0.5f};
    /**
     * Threshold on the normalized gray height z. Since z never exceeds 127/128 (about 0.992), the
     * default of 1 leaves every pixel in its image color in both float color methods.
     */
    public float grayValue=1;

    /**
     * Values for the pointType argument of getRandomPoint. TYPE_HIDE_TEMP matches none of its type
     * checks, so it takes the hottest point's color and coordinates and returns no line vertices.
     */
    public static int TYPE_HIGHT_TEMP = 0;
    public static int TYPE_LOW_TEMP = 1;
    public static int TYPE_SEL_TEMP = 2;
    public static int TYPE_HIDE_TEMP = 3;

    /**
     * Loads an image file as BGR and derives its gray copy and grid size. It also drops the cached
     * temperature matrix so that the next getRandomPoint rebuilds it from new bytes.
     */
    public void init(String path){
        image = Imgcodecs.imread(path);
        gray_image = new Mat();
        Imgproc.cvtColor(image, gray_image, Imgproc.COLOR_BGR2GRAY);
        rws =image.rows();
        cls =image.cols();
        halfx=rws/2f;
        halfy=cls/2f;
        tempMat = null;
    }

    /**
     * Loads a fixed 192x256 frame from packed YUY2 bytes, two per pixel, and keeps only the luma.
     * It stretches that luma to the full 0..255 range and colors the result with psuColor.
     */
    public void init(byte[] bytearr,int colortype ){
        rws =192;
        cls =256;
        gray_image = new Mat();
        Mat inmat = new Mat(192,256, CvType.CV_8UC2);
        // Copies the bytes into the two-channel Mat starting at its first element; 192*256*2 =
        // 98304 bytes fill it.
        inmat.put(0,0,bytearr);
        Imgproc.cvtColor(inmat, inmat, Imgproc.COLOR_YUV2GRAY_YUY2);
        // Min-max stretch: the darkest pixel becomes 0 and the brightest 255. The
        // gray-to-temperature line in getRandomPoint therefore treats the frame's own extremes as
        // minTem and maxTem.
        Core.normalize(inmat, inmat, 0, 255, Core.NORM_MINMAX);
        inmat.convertTo(gray_image,CvType.CV_8UC1);

        // Runs after rws and cls are set, because psuColor sizes its output and its loops from
        // them.
        image = psuColor(gray_image,colortype);

        halfx=rws/2f;
        halfy=cls/2f;
        tempMat = null;


    }

    /**
     * Packs the image as 16-bit RGBA ints, four per pixel in row-major order, swapping the stored
     * BGR to RGB. Each 8-bit value is scaled by 65535/255 = 257, so 128 becomes 32896 and 255
     * becomes 65535; alpha is always 65535.
     */
    public int[] getColor(){
        int[] color = new int[rws*cls*4];
        int index=0;
        for(int i=0;i<rws;i++){
            for(int j=0;j<cls;j++){
                int r = (int)(image.get(i,j)[2]/255*65535);
                int g = (int)(image.get(i,j)[1]/255*65535);
                int b = (int)(image.get(i,j)[0]/255*65535);

                color[index++] = r;
                color[index++] = g;
                color[index++] = b;
                color[index++] = 65535;
            }
        }

        return color;
    }

    /**
     * Float RGBA per pixel for the surface. Pixels whose height z is above grayValue are drawn
     * flat gray 0.5; the rest keep their image color scaled to 0..1. Alpha is 1 throughout.
     */
    public float[] getTopColorFloat(){
        float[] color = new float[rws*cls*4];
        int index=0;
        for(int i=0;i<rws;i++){
            for(int j=0;j<cls;j++){
                float r ;
                float g ;
                float b ;

                float z = ((float)gray_image.get(i,j)[0]-128f)/128f;

                if(z>grayValue){
                    r = 0.5f;
                    g = 0.5f;
                    b = 0.5f;
                }else{
                    r = (float)image.get(i,j)[2]/255;
                    g = (float)image.get(i,j)[1]/255;
                    b = (float)image.get(i,j)[0]/255;
                }

                color[index++] = r;
                color[index++] = g;
                color[index++] = b;
                color[index++] = 1;
            }
        }

        return color;
    }

    /**
     * Same layout as getTopColorFloat, but the test is >= and alpha differs: pixels at or above
     * grayValue become gray with alpha 0.5, and every other pixel gets alpha 0.
     */
    public float[] getColorFloat(){
        float[] color = new float[rws*cls*4];
        int index=0;
        for(int i=0;i<rws;i++){
            for(int j=0;j<cls;j++){
                float r ;
                float g ;
                float b ;
                float a ;

                float z = ((float)gray_image.get(i,j)[0]-128f)/128f;

                if(z>=grayValue){
                    r = 0.5f;
                    g = 0.5f;
                    b = 0.5f;
                    a = 0.5f;
                }else{
                    r = (float)image.get(i,j)[2]/255;
                    g = (float)image.get(i,j)[1]/255;
                    b = (float)image.get(i,j)[0]/255;
                    a = 0;
                }

                color[index++] = r;
                color[index++] = g;
                color[index++] = b;
                color[index++] = a;
            }
        }

        return color;
    }

    /**
     * Builds one vertex (x,y,z) per pixel in row-major order: x from the row index, y from the
     * column index, z from the gray level. It first recomputes gray_image from the current color
     * image, replacing the stretched gray that init(byte[],int) stored, so later gray readers see
     * the pseudo-color image converted back to gray.
     */
    public float[]  tem2Triangles(){

        Imgproc.cvtColor(image, gray_image, Imgproc.COLOR_BGR2GRAY);
        float[] vertices = new float[rws*cls*3];
        int index=0;
        for(int i=0;i<rws;i++){
            for(int j=0;j<cls;j++){
                vertices[index++] = (i-halfx)/halfx;
                vertices[index++] = (j-halfy)/halfy;
                vertices[index++] = ((float)gray_image.get(i,j)[0]-128f)/128f;
            }
        }
        return vertices;
    }
    /**
     * Triangle indices over the grid of tem2Triangles vertices, where pixel (i,j) is vertex
     * i*cls+j. Each cell yields two triangles; with cls 256 the first cell gives 0,256,257 and
     * 0,257,1. The length is 6*(rws-1)*(cls-1), which is 292230 for 192x256.
     */
    public int[]  getArr(){

        int[] indices = new int[6*(rws-1)*(cls-1)];
        int index = 0;
        for(int i=0;i<rws-1;i++){
            for(int j=0;j<cls-1;j++){
                indices[index++] = i*cls+j;
                indices[index++] = (i+1)*cls+j;
                indices[index++] = (i+1)*cls+j+1;

                indices[index++] = i*cls+j;
                indices[index++] = (i+1)*cls+j+1;
                indices[index++] = i*cls+j+1;
            }
        }
        return indices;
    }

    /**
     * Serializes the ints as 4 little-endian bytes each, so 1 becomes 01 00 00 00; null or empty
     * input yields null.
     */
    public static byte[] IntArrayToByteArray(int[] values) {
        if (values == null || values.length == 0) {
            return null;
        } else {
            ByteBuffer buffer = ByteBuffer.allocate(values.length * 4);
            // The order is set before asIntBuffer because the view takes the buffer's byte order
            // at the moment it is created.
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            IntBuffer intBuffer = buffer.asIntBuffer();
            intBuffer.put(values);
            return buffer.array();
        }
    }

    /**
     * Like tem2Triangles, but z is scaled by the width of the temperature span, so a narrow span
     * gives a flatter surface. For maxTem 30 and minTem 22 the span is 8, the scale is 0.5, and a
     * gray of 255 gets z = 0.5*127/128, about 0.496.
     */
    public float[]  tem2TrianglesWithColorSegmentation(float maxTem,float minTem){
        // Builds the gray copy only when none exists; unlike tem2Triangles, it keeps an existing
        // gray_image.
        if(gray_image==null) {
            gray_image = new Mat();
            Imgproc.cvtColor(image, gray_image, Imgproc.COLOR_BGR2GRAY);
        }
        float[] vertices = new float[rws*cls*3];
        int index=0;
        float segmentTem = maxTem-minTem;

        // A span of zero or below, where maxTem is not above minTem, also falls into the 0.25
        // case.
        if(segmentTem<=5){
            for(int i=0;i<rws;i++){
                for(int j=0;j<cls;j++){
                    vertices[index++] = (i-halfx)/halfx;
                    vertices[index++] = (j-halfy)/halfy;
                    vertices[index++] = 0.25f*((float)gray_image.get(i,j)[0]-128f)/128f;
                }
            }
        }else if(segmentTem<=10){
            for(int i=0;i<rws;i++){
                for(int j=0;j<cls;j++){
                    vertices[index++] = (i-halfx)/halfx;
                    vertices[index++] = (j-halfy)/halfy;
                    vertices[index++] = 0.5f*((float)gray_image.get(i,j)[0]-128f)/128f;
                }
            }
        }else if(segmentTem<=20){
            for(int i=0;i<rws;i++){
                for(int j=0;j<cls;j++){
                    vertices[index++] = (i-halfx)/halfx;
                    vertices[index++] = (j-halfy)/halfy;
                    vertices[index++] = 0.75f*((float)gray_image.get(i,j)[0]-128f)/128f;
                }
            }
        }else{
            for(int i=0;i<rws;i++){
                for(int j=0;j<cls;j++){
                    vertices[index++] = (i-halfx)/halfx;
                    vertices[index++] = (j-halfy)/halfy;
                    vertices[index++] = ((float)gray_image.get(i,j)[0]-128f)/128f;
                }
            }
        }
        return vertices;
    }
    /**
     * Produces exactly the same indices as getArr.
     */
    public int[]  getArrWithColorSegmentation(){

        int[] indices = new int[6*(rws-1)*(cls-1)];
        int index = 0;
        for(int i=0;i<rws-1;i++){
            for(int j=0;j<cls-1;j++){
                indices[index++] = i*cls+j;
                indices[index++] = (i+1)*cls+j;
                indices[index++] = (i+1)*cls+j+1;
                indices[index++] = i*cls+j;
                indices[index++] = (i+1)*cls+j+1;
                indices[index++] = i*cls+j+1;
            }
        }
        return indices;
    }
    /**
     * Returns 0..5 whatever pointType is.
     */
    public int[]  linePointOrder(int pointType){
        return new int[]{0,1,2,3,4,5};
    }

    /**
     * Celsius temperature per pixel, built from raw bytes in getRandomPoint. It is kept across
     * calls, so later byte arrays are ignored until an init method clears it.
     */
    private Mat tempMat=null;
    /**
     * RGBA of the chosen marker. This same array is put in the list getRandomPoint returns and is
     * overwritten on the next call.
     */
    private float[] pointColor = new float[4];
    /**
     * Half-length of each crosshair line, so the lines run from -1.3 to 1.3 and reach past the
     * -1..1 mesh.
     */
    float sacle = 1.3f;
    /**
     * Finds the hottest, coldest and selected pixels (x is the row, y the column) and returns
     * marker data for the one pointType names. The list holds the marker coordinate, its color,
     * its crosshair line vertices and 24 line colors. When x and y are both -1, a six-zero entry
     * comes first, so the list then has five entries instead of four.
     */
    public List<float[]> getRandomPoint(int x, int y, float maxTem, float minTem, int pointType, byte[] bytearr) {

        List<float[]> alldata = new ArrayList<>();

        // Holds three points as (x,y,z): the hottest at 0..2, the coldest at 3..5, the selected
        // one at 6..8.
        float[] linePoint = new float[3*3];
        float[] emptyPoint = new float[6];

        // type picks both the linePoint slot and the color offset; TYPE_HIDE_TEMP and unknown
        // values stay 0, the hottest point.
        int type=0;
        if (pointType == TYPE_HIGHT_TEMP) {
            type = 0;
        }else if (pointType == TYPE_LOW_TEMP) {
            type = 1;
        }else if (pointType == TYPE_SEL_TEMP) {
            type = 2;
        }

        int startAndEndColor = type*4;
        float segmentTem = maxTem-minTem;
        float segmentScale =1f;
        // Uses the same span-to-height scale as tem2TrianglesWithColorSegmentation, so the markers
        // sit on that surface.
        if(segmentTem<=5){
            segmentScale = 0.25f;
        }else if(segmentTem<=10){
            segmentScale = 0.5f;
        }else if(segmentTem<=20){
            segmentScale = 0.75f;
        }else{
            segmentScale = 1.0f;
        }

        pointColor[0] =  pointColors3[0+startAndEndColor];
        pointColor[1] =  pointColors3[1+startAndEndColor];
        pointColor[2] =  pointColors3[2+startAndEndColor];
        pointColor[3] =  pointColors3[3+startAndEndColor];

        // Linear gray-to-temperature map: grayK is minTem and grayB is (maxTem-minTem)/255. Gray
        // 0 gives minTem and gray 255 gives maxTem, as the markers take the brightest as hottest.
        float grayK = (minTem*255f-maxTem*0f)/255f;
        float grayB = (segmentTem)/255f;

        float maxGray = 0;
        float minGray = 255;

        // x and y of -1 mean no selection, and the selected point is placed at the origin.
        if(x==-1&&y==-1){
            linePoint[6] = 0;
            linePoint[7] = 0;
            linePoint[8] = 0;
            alldata.add(emptyPoint);
        }else{
            linePoint[6] = (x-halfx)/halfx;
            linePoint[7] = (y-halfy)/halfy;
            linePoint[8] = segmentScale*((float)gray_image.get(x,y)[0]-128f)/128f;
        }

        // Builds the temperature matrix only once, from raw bytes taken two per pixel in row-major
        // order.
        if(tempMat==null&&bytearr!=null) {
            double[] arr = new double[cls * rws];
            int index=0;
            for (int i = 0; i < bytearr.length; i++) {
                if(i%2==0) {
                    // little-endian raw value in 1/64 Kelvin, converted to Celsius
                    double temperature = (bytearr[i] & 0xFF) + (bytearr[i+1] & 0xFF) * 256f;
                    // Example: bytes 0x40 and 0x47 give 64+71*256 = 18240; dividing by 64 gives
                    // 285 K, which is 11.85 °C.
                    temperature/=64f;
                    temperature -= 273.15;
                    arr[index] = (float)temperature;
                    index++;
                }
            }

            tempMat = new Mat(rws,cls, CvType.CV_64FC1);
            tempMat.put(0,0,arr);
        }

        // With temperature data, this branch first finds the hottest and coldest values. Then,
        // among the pixels equal to each, it keeps the one closest to the grid center.
        if(tempMat!=null){
            // maxtemp starts at 0 and mintemp at 1000. The hottest slot is therefore set only when
            // some pixel is at 0 °C or above, and the coldest only when some pixel is at 1000 °C
            // or below; otherwise that slot stays 0.
            double maxtemp = 0;
            double mintemp = 1000;
            for(int i=0;i<rws;i++){
                for(int j=0;j<cls;j++){
                    if(maxtemp<tempMat.get(i,j)[0]){
                        maxtemp = tempMat.get(i,j)[0];
                    }
                    if(mintemp>tempMat.get(i,j)[0]){
                        mintemp = tempMat.get(i,j)[0];
                    }
                }
            }

            // 160 is the center-to-corner distance of a 192x256 grid, sqrt(96²+128²). Because d is
            // compared with 160*160, the first matching pixel of such a frame is always accepted,
            // and a later tie replaces it only when strictly closer to the center.
            double maxd = 160*160;
            double mind = 160*160;

            for(int i=0;i<rws;i++){
                for(int j=0;j<cls;j++){
                    if(tempMat.get(i,j)[0]==maxtemp){
                        double d = Math.sqrt((i-halfx)*(i-halfx)+(j-halfy)*(j-halfy));
                        if(d<maxd) {
                            linePoint[0] = (i - halfx) / halfx;
                            linePoint[1] = (j - halfy) / halfy;
                            linePoint[2] = segmentScale*((float)gray_image.get(i,j)[0]-128f)/128f;
                            maxd = d;
                        }
                    }
                    if(tempMat.get(i,j)[0]==mintemp){
                        double d = Math.sqrt((i-halfx)*(i-halfx)+(j-halfy)*(j-halfy));
                        if(d<mind) {
                            linePoint[3] = (i - halfx) / halfx;
                            linePoint[4] = (j - halfy) / halfy;
                            linePoint[5] = segmentScale*((float)gray_image.get(i,j)[0]-128f)/128f;
                            mind = d;
                        }
                    }
                }
            }
            // Reads tempMat at (x,y). With no selected point (-1,-1) selTemp stays as it was.
            if(x!=-1||y!=-1)
                selTemp = (float)tempMat.get(x,y)[0];
        }else{
            // Without temperature data, the first pass keeps the first brightest and the first
            // darkest pixel in row-major order, since its tests are strict.
            for(int i=0;i<rws;i++){
                for(int j=0;j<cls;j++){
                    if(gray_image.get(i,j)[0]>maxGray){
                        maxGray = (float)gray_image.get(i,j)[0];
                        linePoint[0] = (i-halfx)/halfx;
                        linePoint[1] = (j-halfy)/halfy;
                        linePoint[2] = segmentScale*((float)gray_image.get(i,j)[0]-128f)/128f;
                    }
                    if(gray_image.get(i,j)[0]<minGray){
                        minGray = (float)gray_image.get(i,j)[0];
                        linePoint[3] = (i-halfx)/halfx;
                        linePoint[4] = (j-halfy)/halfy;
                        linePoint[5] = segmentScale*((float)gray_image.get(i,j)[0]-128f)/128f;
                    }
                }
            }

            // The second pass recomputes z for every pixel with the same expression, so the float
            // comparison matches the extreme heights exactly. Among the matching pixels, it moves
            // each marker's x and y to the one closest to the center.
            double maxd = 160*160;
            double mind = 160*160;

            for(int i=0;i<rws;i++){
                for(int j=0;j<cls;j++){
                    float z = segmentScale*((float)gray_image.get(i,j)[0]-128f)/128f;
                    if(z==linePoint[2]){
                        double d = Math.sqrt((i-halfx)*(i-halfx)+(j-halfy)*(j-halfy));
                        if(d<maxd) {
                            linePoint[0] = (i - halfx) / halfx;
                            linePoint[1] = (j - halfy) / halfy;
                            maxd = d;
                        }
                    }
                    if(z==linePoint[5]){
                        double d = Math.sqrt((i-halfx)*(i-halfx)+(j-halfy)*(j-halfy));
                        if(d<mind) {
                            linePoint[3] = (i - halfx) / halfx;
                            linePoint[4] = (j - halfy) / halfy;
                            mind = d;
                        }
                    }
                }
            }
            // Derives selTemp from gray through the linear map above; for example, minTem 20,
            // maxTem 40 and gray 128 give 20 + 20/255*128, about 30.04.
            if(x!=-1||y!=-1)
                selTemp = grayK+grayB*(float)gray_image.get(x,y)[0];
        }

        // Copies the slot for type; for TYPE_SEL_TEMP that is linePoint[6..8].
        float[] pointCoord = new float[3];
        pointCoord[0] =  linePoint[0+type*3];
        pointCoord[1] =  linePoint[1+type*3];
        pointCoord[2] =  linePoint[2+type*3];
        alldata.add(pointCoord);

        alldata.add(pointColor);

        // Each point gets three axis-parallel lines through it, 6 vertices or 18 floats. With no
        // selection only the hottest and coldest points get lines, 36 floats instead of 54.
        int lineSize = 3;

        if(x==-1&&y==-1)
            lineSize=2;

        int arrSize = lineSize*6*3;

        float[] lineVertices = new float[arrSize];

        int index = 0;

        // For point i, the three lines vary x, then y, then z from -sacle to sacle while holding
        // the point's other two coordinates.
        for(int i=0;i<lineSize;i++){
            lineVertices[index++]  = -1f*sacle;
            lineVertices[index++]  = linePoint[1+3*i];
            lineVertices[index++]  = linePoint[2+3*i];

            lineVertices[index++]  = 1f*sacle;
            lineVertices[index++]  = linePoint[1+3*i];
            lineVertices[index++]  = linePoint[2+3*i];

            lineVertices[index++]  = linePoint[0+3*i];
            lineVertices[index++]  = -1f*sacle;
            lineVertices[index++]  = linePoint[2+3*i];

            lineVertices[index++]  = linePoint[0+3*i];
            lineVertices[index++]  = 1f*sacle;
            lineVertices[index++]  = linePoint[2+3*i];

            lineVertices[index++]  = linePoint[0+3*i];
            lineVertices[index++]  = linePoint[1+3*i];
            lineVertices[index++]  = -1f*sacle;

            lineVertices[index++]  = linePoint[0+3*i];
            lineVertices[index++]  = linePoint[1+3*i];
            lineVertices[index++]  = 1f*sacle;
        }

        // Slices out the 18 floats of the chosen point. TYPE_HIDE_TEMP keeps the empty array, and
        // so does TYPE_SEL_TEMP with no selection, because its range 36..36 is empty.
        float[] selectedLines = new float[0];

        if (pointType == TYPE_HIGHT_TEMP)
            selectedLines = Arrays.copyOfRange(lineVertices, 0, 6*3);
        else if (pointType == TYPE_LOW_TEMP)
            selectedLines = Arrays.copyOfRange(lineVertices, 6*3, 6*3*2);
        else if (pointType == TYPE_SEL_TEMP)
            selectedLines = Arrays.copyOfRange(lineVertices, 6*3*2, arrSize);

        alldata.add(selectedLines);

        linePointInt = linePointOrder(pointType);

        // Repeats the one type color from pointColors3 for each of the 6 line vertices.
        float[] lineColors = new float[6*4];
        int colorIndex=0;

        for(int i=0;i<6;i++){
            for(int j=0;j<4;j++){
                lineColors[colorIndex++]= pointColors3[j+startAndEndColor];
            }
        }
        alldata.add(lineColors);
        return alldata;
    }


    // Maps a gray image to a BGR pseudo-color image with piecewise linear color maps
    public  Mat psuColor(Mat mat,int colortype){
        // Starts all white (255), which is what any colortype outside 1..5 returns. Each branch
        // computes every channel as k*gray+b with coefficients from colorMap, truncates it to int,
        // and writes the channels in BGR order.
        Mat real = new Mat(rws,cls,CvType.CV_8UC3, Scalar.all(255));
        //色温函数映射
        if(colortype==1){
            float[] kab = colorMap(0, 255, 0, 0, 255, 0, 0, 128);
            float kr1 = kab[0];
            float br1 = kab[1];
            float kg1 = kab[2];
            float bg1 = kab[3];
            float kb1 = kab[4];
            float bb1 = kab[5];
            float[] kab2 = colorMap(0, 255, 0, 0, 255, 0, 0, 128);
            float kr2 = kab2[0];
            float br2 = kab2[1];
            float kg2 = kab2[2];
            float bg2 = kab2[3];
            float kb2 = kab2[4];
            float bb2 = kab2[5];
            for (int i = 0; i < rws; i++) {
                for (int j = 0; j < cls; j++) {
                    if(mat.get(i,j)[0]<=128) {
                        int r = (int) (kr1 * mat.get(i, j)[0] + br1);
                        int g = (int) (kg1 * mat.get(i, j)[0] + bg1);
                        int b = (int) (kb1 * mat.get(i, j)[0] + bb1);
                        double[] rgb = {b,g,r};
                        real.put(i, j, rgb);
                    }else{
                        int r = (int) (kr2 * mat.get(i, j)[0] + br2);
                        int g = (int) (kg2 * mat.get(i, j)[0] + bg2);
                        int b = (int) (kb2 * mat.get(i, j)[0] + bb2);
                        double[] rgb = {b,g,r};
                        real.put(i, j, rgb);
                    }
                }
            }
        }

        // Type 2 goes from black to white over gray 0..128, then from white to red over 128..255.
        // Gray 64 gives 255/128*64 = 127.5, stored as 127 in every channel.
        if(colortype==2){
            float[] kab = colorMap(0, 255, 0, 255, 0, 255, 0, 128);
            float kr1 = kab[0];
            float br1 = kab[1];
            float kg1 = kab[2];
            float bg1 = kab[3];
            float kb1 = kab[4];
            float bb1 = kab[5];

            float[] kab2 = colorMap(255, 255, 255, 0, 255, 0, 128, 255);
            float kr2 = kab2[0];
            float br2 = kab2[1];
            float kg2 = kab2[2];
            float bg2 = kab2[3];
            float kb2 = kab2[4];
            float bb2 = kab2[5];

            for (int i = 0; i < rws; i++) {
                for (int j = 0; j < cls; j++) {
                    if(mat.get(i,j)[0]<=128) {
                        int r = (int) (kr1 * mat.get(i, j)[0] + br1);
                        int g = (int) (kg1 * mat.get(i, j)[0] + bg1);
                        int b = (int) (kb1 * mat.get(i, j)[0] + bb1);
                        double[] rgb = {b,g,r};
                        real.put(i, j, rgb);
                    }else{
                        int r = (int) (kr2 * mat.get(i, j)[0] + br2);
                        int g = (int) (kg2 * mat.get(i, j)[0] + bg2);
                        int b = (int) (kb2 * mat.get(i, j)[0] + bb2);
                        double[] rgb = {b,g,r};
                        real.put(i, j, rgb);
                    }
                }
            }
        }
        // Type 3 uses three bands: blue to green up to 85, green to yellow up to 170, and yellow
        // to red above that. Gray 85 falls in the first band and gray 170 in the second.
        if(colortype==3){
            float[] kab = colorMap(0, 0, 0, 255, 255, 0, 0, 85);
            float kr1 = kab[0];
            float br1 = kab[1];
            float kg1 = kab[2];
            float bg1 = kab[3];
            float kb1 = kab[4];
            float bb1 = kab[5];

            float[] kab2 = colorMap(0, 255, 255, 255, 0, 0, 85, 170);
            float kr2 = kab2[0];
            float br2 = kab2[1];
            float kg2 = kab2[2];
            float bg2 = kab2[3];
            float kb2 = kab2[4];
            float bb2 = kab2[5];

            float[] kab3 = colorMap(255, 255, 255, 0, 0, 0, 170, 255);
            float kr3 = kab3[0];
            float br3 = kab3[1];
            float kg3 = kab3[2];
            float bg3 = kab3[3];
            float kb3 = kab3[4];
            float bb3 = kab3[5];

            for (int i = 0; i < rws; i++) {
                for (int j = 0; j < cls; j++) {
                    if(mat.get(i,j)[0]<=170) {
                        if(mat.get(i,j)[0]>85) {
                            int r = (int) (kr2 * mat.get(i, j)[0] + br2);
                            int g = (int) (kg2 * mat.get(i, j)[0] + bg2);
                            int b = (int) (kb2 * mat.get(i, j)[0] + bb2);
                            double[] rgb = {b,g,r};
                            real.put(i, j, rgb);
                        }else {
                            int r = (int) (kr1 * mat.get(i, j)[0] + br1);
                            int g = (int) (kg1 * mat.get(i, j)[0] + bg1);
                            int b = (int) (kb1 * mat.get(i, j)[0] + bb1);
                            double[] rgb = {b,g,r};
                            real.put(i, j, rgb);
                        }
                    }else{
                        int r = (int) (kr3 * mat.get(i, j)[0] + br3);
                        int g = (int) (kg3 * mat.get(i, j)[0] + bg3);
                        int b = (int) (kb3 * mat.get(i, j)[0] + bb3);
                        double[] rgb = {b,g,r};
                        real.put(i, j, rgb);
                    }
                }
            }
        }
        // Type 4 sets red equal to the gray value (slope 1, intercept 0), with green and blue at
        // 0.
        if(colortype==4){
            float[] kab = colorMap(0, 255, 0, 0, 0, 0, 0, 255);
            float kr1 = kab[0];
            float br1 = kab[1];
            float kg1 = kab[2];
            float bg1 = kab[3];
            float kb1 = kab[4];
            float bb1 = kab[5];

            for (int i = 0; i < rws; i++) {
                for (int j = 0; j < cls; j++) {
                    int r = (int) (kr1 * mat.get(i, j)[0] + br1);
                    int g = (int) (kg1 * mat.get(i, j)[0] + bg1);
                    int b = (int) (kb1 * mat.get(i, j)[0] + bb1);
                    double[] rgb = {b,g,r};
                    real.put(i, j, rgb);
                }
            }
        }
        // Type 5 runs from blue at gray 0 to yellow at gray 255: red and green rise with gray
        // while blue falls, so gray 255 gives red 255, green 255 and blue 0.
        if(colortype==5){
            float[] kab = colorMap(0, 255, 0, 255, 255, 0, 0, 255);
            float kr1 = kab[0];
            float br1 = kab[1];
            float kg1 = kab[2];
            float bg1 = kab[3];
            float kb1 = kab[4];
            float bb1 = kab[5];

            for (int i = 0; i < rws; i++) {
                for (int j = 0; j < cls; j++) {
                    int r = (int) (kr1 * mat.get(i, j)[0] + br1);
                    int g = (int) (kg1 * mat.get(i, j)[0] + bg1);
                    int b = (int) (kb1 * mat.get(i, j)[0] + bb1);
                    double[] rgb = {b,g,r};
                    real.put(i, j, rgb);
                }
            }
        }

        return real;
    }

    /**
     * Null until getRandomPoint first runs.
     */
    public int[] getLinePointInt() {
        return linePointInt;
    }

    public void setLinePointInt(int[] linePointInt) {
        this.linePointInt = linePointInt;
    }

    /**
     * Returns the live array that getRandomPoint writes into.
     */
    public float[] getPointColor() {
        return pointColor;
    }

    /**
     * getRandomPoint writes four entries into whatever array is set here, so that array needs a
     * length of 4 or more.
     */
    public void setPointColor(float[] pointColor) {
        this.pointColor = pointColor;
    }

    private float selTemp;

    /**
     * Temperature of the last selected pixel. It is 0 until a selection is made or a value is set,
     * and calls with x and y at -1 leave it unchanged.
     */
    public float getSelTemp() {
        return selTemp;
    }

    public void setSelTemp(float selTemp) {
        this.selTemp = selTemp;
    }

    /**
     * Returns {kr, br, kg, bg, kb, bb}: slope and intercept for red, green and blue, each mapping
     * gray linearly over the range grayFrom..grayTo.
     */
    public float[] colorMap(int redFrom, int redTo, int greenFrom, int greenTo, int blueFrom, int blueTo, int grayFrom, int grayTo) {

        // Line through (grayFrom, redFrom) and (grayTo, redTo): slope (redTo-redFrom)/(grayTo-grayFrom),
        // intercept (redFrom*grayTo - redTo*grayFrom)/(grayTo-grayFrom), so gray grayFrom maps to
        // redFrom and grayTo maps to redTo. Example: (0,255,...,0,128) gives slope 255/128 and
        // intercept 0. grayFrom equal to grayTo divides by zero.
        float kr1 = (redTo - redFrom) / (float) (grayTo - grayFrom);
        float br1 = (redFrom *grayTo- redTo * grayFrom) / (float) (grayTo - grayFrom);

        float kg1 = (greenTo - greenFrom) / (float) (grayTo - grayFrom);
        float bg1 = (greenFrom *grayTo- greenTo *grayFrom) / (float) (grayTo - grayFrom);

        float kb1 = (blueTo - blueFrom) / (float) (grayTo - grayFrom);
        float bb1 = (blueFrom *grayTo- blueTo * grayFrom) / (float) (grayTo - grayFrom);

        return new float[]{kr1, br1, kg1, bg1, kb1, bb1};
    }
}
