/*
 * Builds the data for a two-column battery rating picker, with a standard name (CCA, DIN, JIS, GB
 * and others) in the first column and that standard's selectable values in the second. getMapData
 * rebuilds the name-to-values map on every call. setPickerData copies that map into static lists
 * once and hands them to the picker. setCurrentPositions reads those same static lists, so before
 * setPickerData has run it finds nothing and passes -1 for every column. getData turns picker
 * positions back into a PickerData, while getSelectNumber and checkValue describe and enforce each
 * standard's numeric range.
 */
package com.dorritro.lib.ui.picker.data;

import android.text.TextUtils;

import com.dorritro.lib.core.bean.data.JISBean;
import com.dorritro.lib.core.bean.data.JISData;
import com.dorritro.lib.ui.picker.CharacterPickerView;
import com.dorritro.lib.ui.picker.CharacterPickerWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OptionsWindowHelper {

    /**
     * Static cache filled by setPickerData; options2Items.get(i) holds the values belonging to the
     * name at options1Items.get(i).
     */
    private static List<String> options1Items;
    private static List<List<String>> options2Items;
    /**
     * Read only by setCurrentPositions, which looks up a third position only while this is
     * non-null.
     */
    private static List<List<List<String>>> options3Items;

    private OptionsWindowHelper() {

    }

    /**
     * Builds the cache only while options1Items is null, so later calls hand the picker the same
     * list instances again.
     */
    public static void setPickerData(CharacterPickerView pvOptions) {
        if (options1Items == null) {
            options1Items = new ArrayList<>();
            options2Items = new ArrayList<>();
            for (Map.Entry<String, List<String>> entry : getMapData().entrySet()) {
                options1Items.add(entry.getKey());
                options2Items.add(entry.getValue());
            }
        }
        pvOptions.setPicker(options1Items, options2Items);
    }

    /**
     * Returns the matching value list, or a new empty list when type matches no key, null
     * included. For example "GB" gives 35 entries, "30Ah" through "200Ah".
     */
    public static List<String> getListData(String type){
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : getMapData().entrySet()){
            if (TextUtils.equals(type,entry.getKey())) {
                list = entry.getValue();
                break;
            }
        }
        return list;
    }

    /**
     * Each lookup depends on the one before it, and a miss makes every later position -1. For
     * example "DIN" with unit "105" gives option1 1 and option2 1 (100 is at index 0).
     */
    public static void setCurrentPositions(CharacterPickerWindow pickerWindow, String classType, String unit, String resistance) {
        int option1 = indexOf(options1Items, classType);
        int option2 = option1 >= 0 ? indexOf(options2Items.get(option1), unit) : -1;
        int option3 = option2 >= 0 && options3Items != null ? indexOf(options3Items.get(option1).get(option2), resistance) : -1;
        pickerWindow.setCurrentPositions(option1, option2, option3);
    }

    /**
     * Returns -1 for a null or empty list or an empty key; otherwise List.indexOf, which is also
     * -1 when the key is absent.
     */
    private static int indexOf(List<String> list, String key) {
        if (list == null || list.isEmpty()) {
            return -1;
        }else {
            if (TextUtils.isEmpty(key)){
                return -1;
            }else{
                return list.indexOf(key);
            }
        }
    }

    /**
     * The LinkedHashMap keeps insertion order, which fixes the first-column order and the position
     * numbers that getData switches on.
     */
    private static HashMap<String, List<String>> getMapData() {
        HashMap<String, List<String>> hashMap = new LinkedHashMap<>();
        hashMap.put("CCA", getCCAItemData(100, 2000));
        hashMap.put("DIN", getCCAItemData(100, 1400));
        hashMap.put("JIS", getJISItemData());
        hashMap.put("EN", getCCAItemData(100, 2000));
        hashMap.put("IEC", getCCAItemData(100, 1400));
        hashMap.put("GB", getGBItemData());
        hashMap.put("SAE", getCCAItemData(100, 2000));
        hashMap.put("BCI", getCCAItemData(100, 2000));
        hashMap.put("CA", getCCAItemData(100, 2000));
        hashMap.put("MCA", getCCAItemData(100, 2000));
        return hashMap;
    }

    /**
     * Text of the accepted range. A null type gets the widest range, and an unknown type gets an
     * empty string.
     */
    public static String getSelectNumber(String type) {
        if (type == null) {
            return "100 ~ 2000";
        }
        String str;
        switch (type) {
            case "CCA":
            case "EN":
            case "JIS":
            case "SAE":
            case "BCI":
            case "CA":
            case "MCA":
                str = "100 ~ 2000";
                break;
            case "DIN":
            case "IEC":
                str = "100 ~ 1400";
                break;
            case "GB":
                str = "30 ~ 200";
                break;
            default:
                str = "";
                break;
        }
        return str;
    }

    /**
     * True when value lies inside the type's inclusive range; a null or unknown type accepts any
     * value. For example DIN with 1500 fails, and GB with 30 passes.
     */
    public static boolean checkValue(String type,int value){
        boolean state = true;
        if (type == null) {
            return state;
        }
        switch (type) {
            case "CCA":
            case "EN":
            case "JIS":
            case "SAE":
            case "BCI":
            case "CA":
            case "MCA":
                if (value < 100 || value > 2000){
                    state = false;
                }
                break;
            case "DIN":
            case "IEC":
                if (value < 100 || value > 1400){
                    state = false;
                }
                break;
            case "GB":
                if (value < 30 || value > 200){
                    state = false;
                }
                break;
            default:
                break;
        }
        return state;
    }

    /**
     * Values from startValue to endValue in steps of 5, as plain strings. For example 100 to 2000
     * gives 381 entries ("100", "105" … "2000"), and 100 to 1400 gives 261.
     */
    private static List<String> getCCAItemData(int startValue, int endValue) {
        List<String> item = new ArrayList<>();
        for (int i = startValue; i <= endValue; i += 5) {
            item.add(String.valueOf(i));
        }
        return item;
    }

    /**
     * GB values carry an "Ah" suffix, unlike the other standards, which getData strips for the
     * stored item but keeps for display.
     */
    private static List<String> getGBItemData() {
        List<String> gbItems = new ArrayList<>();
        for (int i = 30; i <= 200; i += 5) {
            gbItems.add(i + "Ah");
        }
        return gbItems;
    }

    /**
     * Labels follow the order of JISData's list, so a picker position here indexes the same
     * JISBean that getData reads for case 2.
     */
    private static List<String> getJISItemData() {
        List<String> jisItems = new ArrayList<>();
        for (JISBean jis : new JISData().getJIS()) {
            jisItems.add(jis.getJis());
        }
        return jisItems;
    }

    /**
     * Column indexes follow the insertion order of getMapData (CCA, DIN, JIS, EN, IEC, GB, SAE,
     * BCI, CA, MCA), the order the picker shows. A position2 outside the chosen list throws
     * IndexOutOfBoundsException, and an unknown position1 returns a PickerData with nothing set.
     */
    public static PickerData getData(int position1, int position2){
        PickerData pickerData = new PickerData();
        HashMap<String, List<String>> mapData = getMapData();
        switch (position1){
            case 0:
                pickerData.setFirstItem("CCA");
                pickerData.setSecondItem(mapData.get("CCA").get(position2));
                pickerData.setSecondShow(mapData.get("CCA").get(position2));
                break;
            case 7:
                pickerData.setFirstItem("BCI");
                pickerData.setSecondItem(mapData.get("BCI").get(position2));
                pickerData.setSecondShow(mapData.get("BCI").get(position2));
                break;
            case 8:
                pickerData.setFirstItem("CA");
                pickerData.setSecondItem(mapData.get("CA").get(position2));
                pickerData.setSecondShow(mapData.get("CA").get(position2));
                break;
            case 1:
                pickerData.setFirstItem("DIN");
                pickerData.setSecondItem(mapData.get("DIN").get(position2));
                pickerData.setSecondShow(mapData.get("DIN").get(position2));
                break;
            case 3:
                pickerData.setFirstItem("EN");
                pickerData.setSecondItem(mapData.get("EN").get(position2));
                pickerData.setSecondShow(mapData.get("EN").get(position2));
                break;
            case 5:
                pickerData.setFirstItem("GB");
                // For example "45Ah" stores "45" as the item and shows "45Ah".
                pickerData.setSecondItem(mapData.get("GB").get(position2).replace("Ah",""));
                pickerData.setSecondShow(mapData.get("GB").get(position2));
                break;
            case 4:
                pickerData.setFirstItem("IEC");
                pickerData.setSecondItem(mapData.get("IEC").get(position2));
                pickerData.setSecondShow(mapData.get("IEC").get(position2));
                break;
            case 2:
                pickerData.setFirstItem("JIS");
                // JIS stores the CCA value of the JISBean at this index, while the shown text is
                // its JIS label.
                pickerData.setSecondItem(new JISData().getJIS().get(position2).getCca());
                pickerData.setSecondShow(mapData.get("JIS").get(position2));
                break;
            case 9:
                pickerData.setFirstItem("MCA");
                pickerData.setSecondItem(mapData.get("MCA").get(position2));
                pickerData.setSecondShow(mapData.get("MCA").get(position2));
                break;
            case 6:
                pickerData.setFirstItem("SAE");
                pickerData.setSecondItem(mapData.get("SAE").get(position2));
                pickerData.setSecondShow(mapData.get("SAE").get(position2));
                break;
            default:
                break;
        }
        return pickerData;
    }

    /**
     * Callback for a finished selection, receiving the chosen text of each picker column.
     */
    public interface OnOptionsSelectListener {

        void onOptionsSelect(String options1, String option2, String option3);
    }
}
