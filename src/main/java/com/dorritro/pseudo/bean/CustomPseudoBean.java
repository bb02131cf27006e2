package com.dorritro.pseudo.bean;

import com.dorritro.lib.core.common.SharedManager;
import com.google.gson.Gson;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The user's own pseudo-colour palette: whether it is in use, the temperatures it spans and its
 * colours (ARGB, from the hottest to the coolest). Saved as JSON in the preferences, and as a
 * fixed block of peseudoLeght bytes in a picture's .ir header (FrameStruct):
 * byte 0 in use (1/0), 1..4 maxTemp, 5..8 minTemp (float), 9..20 the three colours (int), all
 * little-endian, the rest zero.
 */
public class CustomPseudoBean {
    /**
     * Only 21 bytes are used (1 + 4 + 4 + 3 × 4); the rest stays zero.
     */
    public static final int peseudoLeght = 50;

    public boolean useCustomPseudo = false;
    public float maxTemp = 40f;
    public float minTemp = 20f;
    public int[] colors = {0xFFFF0000, 0xFFFFFF00, 0xFF0000FF};

    public boolean isUseCustomPseudo() {
        return useCustomPseudo;
    }

    public void setUseCustomPseudo(boolean useCustomPseudo) {
        this.useCustomPseudo = useCustomPseudo;
    }

    public void saveToShared() {
        SharedManager.INSTANCE.saveCustomPseudo(new Gson().toJson(this));
    }

    public byte[] toByteArray() {
        ByteBuffer buffer = ByteBuffer.allocate(peseudoLeght).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) (useCustomPseudo ? 1 : 0)).putFloat(maxTemp).putFloat(minTemp);
        // With the default three colours this fills bytes 9..20.
        for (int color : colors) buffer.putInt(color);
        return buffer.array();
    }

    /**
     * Reads only the first 21 bytes; a shorter array throws BufferUnderflowException.
     */
    public static CustomPseudoBean toCustomPseudoBean(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        CustomPseudoBean bean = new CustomPseudoBean();
        // Any byte other than 1 reads as not in use.
        bean.useCustomPseudo = buffer.get() == 1;
        bean.maxTemp = buffer.getFloat();
        bean.minTemp = buffer.getFloat();
        // The colour count comes from the default array's length (3), not from the bytes.
        for (int i = 0; i < bean.colors.length; i++) bean.colors[i] = buffer.getInt();
        return bean;
    }
}
